package com.calnera.vplm.ParamInterfaces;

/**
 * set definition of file attribute.xml
 * 
 */
public class ParamLiveAttributeDefinition {
	
	/**
	 * All fields start null except itfParamIdentifier, which starts empty; callers treat null and
	 * empty alike, so either means "not set".
	 */
	private String interfaceID                   = null;
    private String appType                       = null;
    private String packageID                     = null;
    private String typeID                        = null;
    private String regSuite                      = null;
    private String nlsKey                        = null;
    private String collabApps                    = null;
    /**
     * When left empty, addAttributeConfigurationResource fills this from the interface ID with
     * spaces turned into underscores, e.g. "My Itf" gives "My_Itf".
     */
    private String itfParamIdentifier            = "";

    /**
     * Stores the arguments as given; defaults for empty values are applied later by
     * ParamResourceInterfaces.addAttributeConfigurationResource, not here.
     */
    public ParamLiveAttributeDefinition(String iterfaceId, String pItfParamIdentifier, String appType, String packageId, String typeId, String regSuite, 
			String nlskey, String collabApps){
        this.interfaceID = iterfaceId;
		this.typeID = typeId;
		this.itfParamIdentifier = pItfParamIdentifier;
		this.appType = appType;
		this.packageID = packageId;
		this.regSuite = regSuite;
		this.nlsKey = nlskey;
		this.collabApps = collabApps;
	}
    /**
     * No-argument form leaves every field unset; setters must supply at least interfaceID and
     * typeID before the object is passed for registration.
     */
    public ParamLiveAttributeDefinition(){
    	
    }
    /**
     * get InterfaceID
     * @return: String
     */
	public String getInterfaceID() {
		return interfaceID;
	}
	/**
     * set Interface ID
     * @param interfaceID : String
     * @return:void
     */
	public void setInterfaceID(String interfaceID) {
		this.interfaceID = interfaceID;
	}
	/**
     * get Application Type
     * @return: String
     */
	public String getAppType() {
		return appType;
	}
	/**
     * set Application Type
     * @param appType :String
     * @return: void
     */
	public void setAppType(String appType) {
		this.appType = appType;
	}
	
	/**
     * get Package ID
     * @return: String
     */
	public String getPackageID() {
		return packageID;
	}
	/**
     * set Package ID
     * @param packageID : String
     * @return: void
     */
	public void setPackageID(String packageID) {
		this.packageID = packageID;
	}
	/**
     * get type ID
     * @return: String
     */
	public String getTypeID() {
		return typeID;
	}
	/**
     * set Type ID
     * @param typeID : String
     * @return :void
     */
	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}
	/**
     * get Registration Keys suit
     * @return : String
     */
	public String getRegSuite() {
		return regSuite;
	}
	/**
     * set Registration KEys suit
     * @param regSuite : String
     * @return: void
     */
	public void setRegSuite(String regSuite) {
		this.regSuite = regSuite;
	}
	/**
     * @return :String
     */
	public String getNlsKey() {
		return nlsKey;
	}
	/**
     * set NLSkey
     * @param nlsKey : String
     * @return: void
     */
	public void setNlsKey(String nlsKey) {
		this.nlsKey = nlsKey;
	}
	/**
     * get Collaborative Application
     * 
     * @return:String 
     */
	public String getCollabApps() {
		return collabApps;
	}
	/**
     * set Collaborative Application
     * @param collabApps : String
     * @return: void
     */
	public void setCollabApps(String collabApps) {
		this.collabApps = collabApps;
	}

	public String getItfParamIdentifier() {
		return itfParamIdentifier;
	}
	/**
	 * Null or empty here makes the registering code derive the identifier from the interface ID.
	 */
	public void setItfParamIdentifier(String itfParamIdentifier) {
		this.itfParamIdentifier = itfParamIdentifier;
	}
}
