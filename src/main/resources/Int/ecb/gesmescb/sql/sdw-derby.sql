-- Schema DATAMGMT of an SDW database on Derby: the update lock used by
-- Int.ecb.gesmescb.sql.SDWLocker and the integration procedure called by
-- Int.ecb.gesmescb.sql.SDWWriter. The routines are static methods of
-- Int.ecb.gesmescb.sql.DataManagement (a stand-in in stubs/ for the SDW's own routines), so
-- the project's classes must be on the class path of the JVM that runs the database (ij, the
-- loader, or the Derby network server).
-- The tables of each data set are created separately (see sdw-dataset-derby.sql).

CREATE SCHEMA DATAMGMT;

-- Components queued for updating a data set of a schema; the one registered first holds the
-- update lock.
CREATE TABLE DATAMGMT.UPDATE_REGISTER (
    REGISTRATION_ID INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY,
    SCHEMA_NAME VARCHAR(128) NOT NULL,
    DATASET VARCHAR(128) NOT NULL,
    COMPONENT VARCHAR(128) NOT NULL,
    REGISTERED TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (REGISTRATION_ID),
    UNIQUE (SCHEMA_NAME, DATASET, COMPONENT)
);

-- One row for each integration of a data set.
CREATE TABLE DATAMGMT.RELEASES (
    SCHEMA_NAME VARCHAR(128),
    DATASET VARCHAR(128) NOT NULL,
    REFRESH_LEVEL INTEGER NOT NULL,
    DATA_VERSION VARCHAR(128),
    RELEASE_DATE TIMESTAMP NOT NULL,
    DATASET_POSITION INTEGER NOT NULL,
    INTEGRATED TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE PROCEDURE DATAMGMT.REGISTER_UPDATE (
    IN SCHEMA_NAME VARCHAR(128), IN DATASET VARCHAR(128), IN COMPONENT VARCHAR(128) )
    LANGUAGE JAVA PARAMETER STYLE JAVA MODIFIES SQL DATA
    EXTERNAL NAME 'Int.ecb.gesmescb.sql.DataManagement.registerUpdate';

-- Returns '1' if the component holds the lock, '0' otherwise.
CREATE FUNCTION DATAMGMT.REQUEST_UPDATE (
    SCHEMA_NAME VARCHAR(128), DATASET VARCHAR(128), COMPONENT VARCHAR(128) )
    RETURNS VARCHAR(1)
    LANGUAGE JAVA PARAMETER STYLE JAVA READS SQL DATA
    EXTERNAL NAME 'Int.ecb.gesmescb.sql.DataManagement.requestUpdate';

CREATE PROCEDURE DATAMGMT.UNREGISTER_UPDATE (
    IN SCHEMA_NAME VARCHAR(128), IN DATASET VARCHAR(128), IN COMPONENT VARCHAR(128) )
    LANGUAGE JAVA PARAMETER STYLE JAVA MODIFIES SQL DATA
    EXTERNAL NAME 'Int.ecb.gesmescb.sql.DataManagement.unregisterUpdate';

-- REFRESH_LEVEL: 0=value, 1=dataset, 2=series; RELEASE_DATE as yyyy-MM-dd'T'HH:mm:ss.
CREATE PROCEDURE DATAMGMT.SP_INTEGRATE_CHANGES (
    IN SCHEMA_NAME VARCHAR(128), IN DATASET VARCHAR(128), IN REFRESH_LEVEL INTEGER,
    IN DATA_VERSION VARCHAR(128), INOUT RELEASE_DATE VARCHAR(19), IN DATASET_POSITION INTEGER )
    LANGUAGE JAVA PARAMETER STYLE JAVA MODIFIES SQL DATA
    EXTERNAL NAME 'Int.ecb.gesmescb.sql.DataManagement.integrateChanges';
