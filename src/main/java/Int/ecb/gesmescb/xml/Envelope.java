package Int.ecb.gesmescb.xml;

import java.util.Date;

/**
 * Values collected from one level of a GESMES/TS-XML envelope by the
 * {@link EnvelopeReader}. A nested envelope keeps its outer envelope as
 * <code>parent</code> and takes over any value it does not set itself.
 * The string getters return "" for a value that is not set at any level.
 */
final class Envelope {
    /**
     * The outer envelope, or null for the outermost one.
     */
    final Envelope parent;

    String ref;
    boolean test;
    String name;
    Date prepared;
    String senderId;
    String receiverId;
    String dataSetId;
    String action;
    Date reportingBegin;
    Date reportingEnd;
    String maintenanceAgencyId;
    String keyFamilyId;

    /**
     * Creates the outermost envelope.
     */
    Envelope() {
	this(null);
    }

    /**
     * Creates a nested envelope inside the given one.
     */
    Envelope(Envelope parent) {
	this.parent = parent;
    }

    String getRef() {
	return ref != null ? ref : parent != null ? parent.getRef() : "";
    }

    boolean isTest() {
	return test || (parent != null && parent.isTest());
    }

    String getName() {
	return name != null ? name : parent != null ? parent.getName() : "";
    }

    Date getPrepared() {
	return prepared != null ? prepared
	    : parent != null ? parent.getPrepared() : null;
    }

    String getSenderId() {
	return senderId != null ? senderId
	    : parent != null ? parent.getSenderId() : "";
    }

    String getReceiverId() {
	return receiverId != null ? receiverId
	    : parent != null ? parent.getReceiverId() : "";
    }

    String getDataSetId() {
	return dataSetId != null ? dataSetId
	    : parent != null ? parent.getDataSetId() : "";
    }

    String getAction() {
	return action != null ? action
	    : parent != null ? parent.getAction() : "";
    }

    Date getReportingBegin() {
	return reportingBegin != null ? reportingBegin
	    : parent != null ? parent.getReportingBegin() : null;
    }

    Date getReportingEnd() {
	return reportingEnd != null ? reportingEnd
	    : parent != null ? parent.getReportingEnd() : null;
    }

    String getMaintenanceAgencyId() {
	return maintenanceAgencyId != null ? maintenanceAgencyId
	    : parent != null ? parent.getMaintenanceAgencyId() : "";
    }

    String getKeyFamilyId() {
	return keyFamilyId != null ? keyFamilyId
	    : parent != null ? parent.getKeyFamilyId() : "";
    }
}
