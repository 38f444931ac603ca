/*
 * Declares the strings that change between SDMX versions: namespace URIs, attribute, type and
 * element names, the update action and the schemaLocation value. A writer asks one implementation
 * for each piece, so the same document-building code can emit any supported version.
 */
package Int.ecb.gesmescb.xml;

import Int.ecb.gesmescb.KeyFamily;

interface SDMXVersionFeatures {
	
	public String getXmlnsAttributeName();
	public String getFurtherNamespaces();
	public String getDataStructureNamespace(String maintenanceAgency, String id);
	/**
	 * Builds the schemaLocation attribute value as space-separated namespace and location pairs;
	 * in the implementations shown, a null message location drops that pair.
	 */
	public String getSchemaLocation(String messageSchemaLocation, String structureSchemaLocation, String maintenanceAgency, KeyFamily keyFamily, String dsdSchemaLocation);
	public String getXmlnsDsd(String maintenanceAgency, KeyFamily keyFamily);
	public String getXmlnsSdmxMessage();
	public String getXmlnsSdmxStructure();
	public String getAgencyRefAttributeName();
	public String getConceptRefAttributeName();
	public String getTextTypeAttributeName();
	public String getAlphanumericType();
	public String getAlphabeticType();
	public String getNumericType();
	public String getUpdateReplaceAction();
	public String getDataDocumentElement();
	public String getTimePeriodFormat();
	
}
