-- Tables of one data set of an SDW database on Derby, here data set EXAMPLE_DS (key family
-- ECB EXAMPLE1 with the pre-break cell OBS_PRE_BREAK, which Int.ecb.gesmescb.sql.SDWLayout
-- needs) in schema SDW, the "schema" preference of Int.ecb.gesmescb.sql.SDWWriter.
-- SDWWriter fills the loading tables <data set>_OBS_TMP, _SERIES_TMP and _DEL_TMP; the
-- procedure DATAMGMT.SP_INTEGRATE_CHANGES (sdw-derby.sql) moves their rows into <data set>_OBS
-- and _SERIES. Columns: FREQUENCY for the frequency dimension, one column for each other key
-- dimension, cell and attribute, named after its concept; the data set tables have the columns
-- of the loading tables but SEQ_ID. OBS_VALUE and OBS_PRE_BREAK are VARCHAR(24), the longest
-- text of a Java double: SDWLayout sends a missing value "-" as NaN, which Derby's DOUBLE
-- cannot hold, so the values are stored as text ("1.5", "NaN").

CREATE SCHEMA SDW;

CREATE TABLE SDW.EXAMPLE_DS_OBS_TMP (
    FREQUENCY VARCHAR(1),
    OBS_DATE TIMESTAMP,
    REF_AREA VARCHAR(2),
    SERIES_KEY VARCHAR(50),
    OBS_VALUE VARCHAR(24),
    OBS_STATUS VARCHAR(1),
    OBS_CONF VARCHAR(1),
    OBS_PRE_BREAK VARCHAR(24),
    OBS_COM VARCHAR(50),
    SEQ_ID INTEGER,
    DT TIMESTAMP
);

CREATE TABLE SDW.EXAMPLE_DS_SERIES_TMP (
    FREQUENCY VARCHAR(1),
    REF_AREA VARCHAR(2),
    TITLE VARCHAR(70),
    UNIT VARCHAR(3),
    SEQ_ID INTEGER,
    DT TIMESTAMP,
    SERIES_KEY VARCHAR(50),
    SIBLING_KEY VARCHAR(50)
);

CREATE TABLE SDW.EXAMPLE_DS_DEL_TMP (
    OBS_DATE TIMESTAMP,
    "KEY" VARCHAR(50),
    ISSIBLING BOOLEAN,
    SEQ_ID INTEGER,
    DT TIMESTAMP
);

CREATE TABLE SDW.EXAMPLE_DS_OBS (
    FREQUENCY VARCHAR(1),
    OBS_DATE TIMESTAMP NOT NULL,
    REF_AREA VARCHAR(2),
    SERIES_KEY VARCHAR(50) NOT NULL,
    OBS_VALUE VARCHAR(24),
    OBS_STATUS VARCHAR(1),
    OBS_CONF VARCHAR(1),
    OBS_PRE_BREAK VARCHAR(24),
    OBS_COM VARCHAR(50),
    DT TIMESTAMP,
    PRIMARY KEY (SERIES_KEY, OBS_DATE)
);

CREATE TABLE SDW.EXAMPLE_DS_SERIES (
    FREQUENCY VARCHAR(1),
    REF_AREA VARCHAR(2),
    TITLE VARCHAR(70),
    UNIT VARCHAR(3),
    DT TIMESTAMP,
    SERIES_KEY VARCHAR(50) NOT NULL,
    SIBLING_KEY VARCHAR(50),
    PRIMARY KEY (SERIES_KEY)
);
