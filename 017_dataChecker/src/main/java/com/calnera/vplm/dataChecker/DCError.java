package com.calnera.vplm.dataChecker;

import java.util.Hashtable;

/**
 *  The <code> DCError</code> class represents an error detected by the DataChecker.
 *  An error is represented by:
 *  <ul>
 *  <li>a name: the DataChecker Rule that detected this error</li>
 *  <li>a Hashtable: The Hashtable describes the error</li>
 *  </ul>
 *
 */

public class DCError 
{
    /** 
     * The name of the DataChecker Rule than detected that error
     */
    public String Name = null;

	/** 
     * The PLMID of the Business Object for which the error was detected
     */
    public String PLMID = null;
	
	/**
	 * objectId is filled either from the PLMID or given directly; it stays null when the PLMID
	 * does not match the expected layout.
	 */
	public String objectId = null;
	public String type = null;
	public AdminObjectKind adminobjectKind = AdminObjectKind.UNDEFINED;
	/** 
     * The Hashtable that describes the error
     */
    public Hashtable       hashError = new Hashtable();
	
	/**
	 * Creates a DCError object, representing a DataChecker error
	 * @param  name the name of the rule
	 * @param  plmid the PLMID of the object; the object id is extracted from it
	 * @param  table the Hashtable that describes the error
	 */
    public DCError(String name, String plmid, Hashtable table)
    {
        Name    = name;
        PLMID   = plmid;
        hashError = table;
		// The id is the 32 characters after the 8-character prefix, ending just before a comma at
		// index 40; PLMID must not be null or this throws.
		if((PLMID.startsWith("PLMIDv2(") || PLMID.startsWith("PLMIDv0(")) && PLMID.length()>40 && PLMID.charAt(40) == ',')
	        objectId= PLMID.substring(8, 40);
		else
			System.err.println("DCError: invalid PLMID:"+PLMID);
    }
    
	public DCError(String name, String objectId, String type, AdminObjectKind adminobjectKind, Hashtable table){
		Name    = name;
		this.objectId = objectId;
		this.type=type;
		this.adminobjectKind = adminobjectKind;
		hashError = table;
	}

	/**
	 * Returns the Hashtable that describes the error
	 * @param  No argument.
	 * @return Hastable
	 */
    public Hashtable getHashtableError() 
    {
    	return hashError;
    }
    
	/**
	 * Returns the name of the Rule that has detected the error
	 * @param  No argument.
	 * @return String 
	 */
    public String getName() 
    {
        return Name;
    }
    
	/**
	 * Returns the expected value (set by the check phase some time)
	 * @param  No argument.
	 * @return String 
	 */
    public String getExpectedValue()
	{
		// A missing key and an empty value both give "", so callers cannot tell them apart.
		if( false == hashError.containsKey("ExpectedValue"))
		{
			if(true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 1 )
			{
				System.out.println("getExpectedValue: no ExpectedValue key");
			}
			return "" ;
		}
		else
		{
			// A non-String value stored under ExpectedValue makes this cast throw
			// ClassCastException.
			String str = (String) hashError.get("ExpectedValue");
			if( str.isEmpty())
				return "";
			
			return str;
		}
	}

};
