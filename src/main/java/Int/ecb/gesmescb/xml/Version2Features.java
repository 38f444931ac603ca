/*
 * Supplies fixed SDMX 2.0 names and namespaces. Namespace handling and the schema location match
 * the 1.0 class with v2_0 URIs, while attribute, type and action names match 2.1 (agencyID,
 * conceptRef, String, BigInteger, Replace). The root element stays "MessageGroup".
 */
package Int.ecb.gesmescb.xml;

import Int.ecb.gesmescb.KeyFamily;

class Version2Features implements SDMXVersionFeatures {

	/**
	 * The unprefixed default namespace means message elements carry no prefix.
	 */
	public String getXmlnsAttributeName() {
		return "xmlns";
	}
	
	public String getFurtherNamespaces() {
		return "";
	}
	
	public String getDataStructureNamespace(String maintenanceAgency, String id) {
		return "";
	}
	
	/**
	 * Only the message location is used; if it is null the attribute value is empty.
	 */
	public String getSchemaLocation(String messageSchemaLocation, String structureSchemaLocation, String maintenanceAgency, KeyFamily keyFamily, String dsdSchemaLocation) {
		return (messageSchemaLocation != null) ? getXmlnsSdmxMessage() + ' ' + messageSchemaLocation : "";
	}
	
	public String getXmlnsDsd(String maintenanceAgency, KeyFamily keyFamily) {
		return "";
	}
	
	public String getXmlnsSdmxMessage() {
		return "http://www.SDMX.org/resources/SDMXML/schemas/v2_0/message";
	}
	
	public String getXmlnsSdmxStructure() {
		return "http://www.SDMX.org/resources/SDMXML/schemas/v2_0/structure";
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
	
	/**
	 * Alphanumeric and alphabetic codes both map to the same "String" type.
	 */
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
		return "MessageGroup";
	}

	public String getTimePeriodFormat() {
		return "ObservationalTimePeriod";
	}

}
