/*
 * Supplies fixed SDMX 1.0 names and namespaces. The default xmlns is bound to the message
 * namespace, no extra namespaces or DSD namespace are declared, and the schema location covers
 * only the message schema.
 */
package Int.ecb.gesmescb.xml;

import Int.ecb.gesmescb.KeyFamily;

class Version1Features implements SDMXVersionFeatures {

	/**
	 * Binding the plain default namespace means message elements are written without a prefix.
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
	 * Uses only the message location; for "msg.xsd" the result is the v1_0 message URI, a space,
	 * then "msg.xsd", and with null it is empty.
	 */
	public String getSchemaLocation(String messageSchemaLocation, String structureSchemaLocation, String maintenanceAgency, KeyFamily keyFamily, String dsdSchemaLocation) {
		return (messageSchemaLocation != null) ? getXmlnsSdmxMessage() + ' ' + messageSchemaLocation : "";
	}
	
	public String getXmlnsDsd(String maintenanceAgency, KeyFamily keyFamily) {
		return "";
	}
	
	public String getXmlnsSdmxMessage() {
		return "http://www.SDMX.org/resources/SDMXML/schemas/v1_0/message";
	}
	
	public String getXmlnsSdmxStructure() {
		return "http://www.SDMX.org/resources/SDMXML/schemas/v1_0/structure";
	}
	
	public String getAgencyRefAttributeName() {
		return "agency";
	}
	
	public String getConceptRefAttributeName() {
		return "concept";
	}
	
	public String getTextTypeAttributeName() {
		return "TextType";
	}
	
	public String getAlphanumericType() {
		return "AlphaNum";
	}
	
	public String getAlphabeticType() {
		return "Alpha";
	}
	
	public String getNumericType() {
		return "Num";
	}
	
	/**
	 * Version 1.0 names the replacing action "Update", whereas the 2.0 and 2.1 classes return
	 * "Replace".
	 */
	public String getUpdateReplaceAction() {
		return "Update";
	}
	
	public String getDataDocumentElement() {
		return "MessageGroup";
	}
	
	public String getTimePeriodFormat() {
		return "ObservationalTimePeriod";
	}
	
}
