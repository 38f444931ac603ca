/*
 * Supplies SDMX 2.1 structure-specific names. The message namespace is bound to the "message"
 * prefix, the common and data namespaces are declared, and a "dsd" namespace is derived as a URN
 * from the agency and key family id. The same URN appears both in the dsd declaration and as the
 * last schemaLocation pair, so the two always match.
 */
package Int.ecb.gesmescb.xml;

import Int.ecb.gesmescb.KeyFamily;

class Version21Features implements SDMXVersionFeatures {

	public String getXmlnsAttributeName() {
		return "xmlns:message";
	}
	
	/**
	 * The leading space lets the result be appended directly after the preceding attribute.
	 */
	public String getFurtherNamespaces() {
		return " xmlns:common=\"http://www.sdmx.org/resources/sdmxml/schemas/v2_1/common\" xmlns:data=\"http://www.sdmx.org/resources/sdmxml/schemas/v2_1/data/structurespecific\"";
	}
	
	/**
	 * For agency "ECB" and id "EXR" the result is
	 * "urn:sdmx:org.sdmx.infomodel.datastructure.DataStructure=ECB:EXR(1.0):ObsLevelDim:TIME_PERIOD";
	 * the version is always 1.0 and observations are fixed at the TIME_PERIOD dimension.
	 */
	public String getDataStructureNamespace(String maintenanceAgency, String id) {
		return "urn:sdmx:org.sdmx.infomodel.datastructure.DataStructure=" + maintenanceAgency + ':' + id + "(1.0):ObsLevelDim:TIME_PERIOD";
	}
	
	/**
	 * Each optional pair ends with a space, so the next pair or the DSD pair follows cleanly.
	 * keyFamily must be non-null because its id is read on every call.
	 */
	public String getSchemaLocation(String messageSchemaLocation, String structureSchemaLocation, String maintenanceAgency, KeyFamily keyFamily, String dsdSchemaLocation) {
		String location = "";
		if (messageSchemaLocation != null) {
			location += getXmlnsSdmxMessage() + ' ' + messageSchemaLocation + ' ';
		}
		if (structureSchemaLocation != null) {
			// The structure location is paired with the common namespace URI.
			location += getXmlnsSdmxCommon() + ' ' + structureSchemaLocation + ' ';
		}
		location += getDataStructureNamespace(maintenanceAgency, keyFamily.getId()) + ' ' + dsdSchemaLocation;
		return location;
	}
	
	/**
	 * The leading space lets this be appended after other namespace declarations.
	 */
	public String getXmlnsDsd(String maintenanceAgency, KeyFamily keyFamily) {
		return " xmlns:dsd=\"" + getDataStructureNamespace(maintenanceAgency, keyFamily.getId()) + "\"";
	}
	
	private String getXmlnsSdmxCommon() {
		return "http://www.sdmx.org/resources/sdmxml/schemas/v2_1/common";
	}
	
	public String getXmlnsSdmxMessage() {
		return "http://www.sdmx.org/resources/sdmxml/schemas/v2_1/message";
	}
	
	public String getXmlnsSdmxStructure() {
		return "http://www.sdmx.org/resources/sdmxml/schemas/v2_1/structure";
	}
	
	public String getAgencyRefAttributeName() {
		return "agencyID";
	}
	
	public String getConceptRefAttributeName() {
		return "conceptRef";
	}
	
	public String getTextTypeAttributeName() {
		return "textType";
	}
	
	public String getAlphanumericType() {
		return "String";
	}
	
	public String getAlphabeticType() {
		return "String";
	}
	
	public String getNumericType() {
		return "BigInteger";
	}
	
	public String getUpdateReplaceAction() {
		return "Replace";
	}
	
	public String getDataDocumentElement() {
		return "StructureSpecificData";
	}

	public String getTimePeriodFormat() {
		return "ObservationalTimePeriod";
	}

}
