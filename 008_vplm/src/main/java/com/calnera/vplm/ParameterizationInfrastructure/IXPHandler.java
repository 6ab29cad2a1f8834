package com.calnera.vplm.ParameterizationInfrastructure;

import matrix.db.Context;

/**
 * 
 * @ingroup Parameterization
 */
public interface IXPHandler
{	
 	/**
	 * Returned Status - S_OK
	 **/	
	public static final int S_OK = 0;

	/**
	 * Returned Status - S_ERROR
	 **/	
	public static final int S_ERROR = 1;
	
	/**
	 * getLogs log types
	 **/	
	public static final int ALL = -100;
    /**
     * Log type codes for log() and getLogs(); they sit apart from the status codes so a type is
     * never mistaken for S_OK or S_ERROR.
     */
    public static final int DEFAULT = 100;
    /**
     * ParameterizationLogger labels INFO, WARNING and ERROR by name and prints any other code,
     * DEFAULT included, as "DEFAULT".
     */
    public static final int INFO = 101;
    public static final int WARNING = 102;
    public static final int ERROR = 103;

    /**
     * Read implementation parameter data.
     * @return list non-null of any IXPParameter found
     */
	public IXPParameter[] read();
	
    /**
     * Store all implementation parameter data (only these).
     * @param iPs non-null list of IXPParameter to set up
     * @return S_OK(0) => tranquility all OK, NOT S_OK (1) => ouch!
     */
	public int store(IXPParameter[] iPs);

    /**
     * Check data and set up parameters infrastructure
     * @return S_OK(0) => infrastructure all OK, NOT S_OK(1) => ouch!
     */
    public int deploy();

    /**
     * Reset implementation parameter data.
     * @return S_OK(0) => infrastructure all OK, NOT S_OK(1) => ouch!
     */
    public int reset();
    
    /**
     * Reformat data from a previous version.
     * @return S_OK(0) => infrastructure all OK, NOT S_OK(1) => ouch!
     */
	public int upgrade(String version);
	
    /**
     * Build default implementation parameters data (OOTB data)
     * @param iReferenceParameterImpl non null implementation handler instance used to access data
     * @return null or list non-null of IXPParameter to set up
     */
	public IXPParameter[] getDefault(IXPHandler iReferenceParameterImpl);
	
    /**
     * Get all pre requests.
     * @return list non-null of any pre-requests (0 any)
     */
	public String[] getHandlerPrereqImpl();
	
    /**
     * Get current handler implementation OOTB data: useful for reset operation.
     * @return list non-null of any implementation parameter data belonging to this handler type default form
     */
	public IXPParameter[] getParametersInOOTB();
	
	// Migration Methods
	
    /**
     * Get implementation data definition (usefull for data upgrade and getData method).
     * <BR>Get all implementation parameter data from DB and put them in a structure reflecting a starc configuration file.
     * @return S_OK(0) => infrastructure all OK, NOT S_OK(1) => ouch!
     */
	public int getData();
	
    /**
     * Set up a context per Thread Id
     */
	public void setContext(Context iContext);
	
    /**
     * Get the current context per Thread Id
     * @return the current context
     */
	public Context getContext();

    /**
     * Is the context is frozen 
     * @return true => mean context has to be kept in control by handler
     *      NOT true => mean up to each new handler call context has to be set up
     */
	public boolean isFrozen();
	
	// internal utilities to switch user
	
    /**
     * Set admin mode.
     * @param iAdminStatus null or "admin" => easy way to switch on admin mode
     *      NOT null or NOT "admin" => easy way to switch off admin mode
     */
	public void setAdminUser(String iAdminStatus);

	// Logs management methods
	
    /**
     * Add new log item defined by given parameters.
     * @param iType the item type
     * @param iText the item default text
     */
	public void log(int iType, String iText);
	
    /**
     * Flush all items.
     */
	public void flushLog();
	
    /**
     * Get a copy of all existing items defined by given parameters.
     * @param iType the item type
     * @return null or non-null arrays of item full text representation.
     */
	public String[] getLogs(int iType);
}
