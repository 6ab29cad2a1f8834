/*
 * Holds helper types for the parameterization page. The nested FamilyXMLAttrDefinition is a
 * mutable bean with one getter and one setter per field, four for the Family attributes and four
 * for its Constants.
 */
package com.calnera.vplm.parameterizationUtilities;

/**
 * Helpers of ParameterizationPageXML.
 */
public final class ParameterizationPageXMLUtilities {

	/**
	 * One Family of the attribute definition page: the Family attributes (id, regSuite,
	 * collabApps, nlsKey) and its Constants (appType, package, interfaceID, type).
	 */
	public static class FamilyXMLAttrDefinition {
		/**
		 * Every field starts as an empty string, so an unset value reads as "" rather than null.
		 */
		private String _familyID = "";
		private String _regSuite = "";
		private String _collabApps = "";
		private String _nlsKey = "";
		private String _appType = "";
		private String _packageID = "";
		private String _interfaceID = "";
		private String _typeID = "";

		public String getFamilyID() { return _familyID; }
		/**
		 * Setters store the value as given, with no check; setting null makes the matching getter
		 * return null.
		 */
		public void setFamilyID(String familyID) { _familyID = familyID; }
		public String getRegSuite() { return _regSuite; }
		public void setRegSuite(String regSuite) { _regSuite = regSuite; }
		public String getCollabApps() { return _collabApps; }
		public void setCollabApps(String collabApps) { _collabApps = collabApps; }
		public String getNlsKey() { return _nlsKey; }
		public void setNlsKey(String nlsKey) { _nlsKey = nlsKey; }
		public String getAppType() { return _appType; }
		public void setAppType(String appType) { _appType = appType; }
		public String getPackageID() { return _packageID; }
		public void setPackageID(String packageID) { _packageID = packageID; }
		public String getInterfaceID() { return _interfaceID; }
		public void setInterfaceID(String interfaceID) { _interfaceID = interfaceID; }
		public String getTypeID() { return _typeID; }
		public void setTypeID(String typeID) { _typeID = typeID; }
	}
}
