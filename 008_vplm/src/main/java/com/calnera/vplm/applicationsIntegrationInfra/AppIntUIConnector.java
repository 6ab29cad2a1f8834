package com.calnera.vplm.applicationsIntegrationInfra;

import com.calnera.vplm.ParameterizationInfrastructure.IXPParameter;
import com.calnera.vplm.applicationsIntegrationInfra.ui.AppIntExchangeDomain;
import com.calnera.vplm.parameterizationDefinition.DomainDefinition;
import com.calnera.vplm.parameterizationDefinition.ParameterizationDefinition;
import com.calnera.vplm.parameterizationDefinition.centralConfiguration.CentralConfigurationManager;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;

import matrix.db.Context;

/**
 * Application Integration UI Connector
 * Gives the solution's widget managers access to the configured domains, parameters and their values,
 * and stores and deploys the values modified through the UI.
 */
public class AppIntUIConnector
{
    /**
     * Note that S_SUCCESS is 2, not 0, so callers must compare against the constant instead of
     * testing for zero.
     */
    public static final int S_SUCCESS = 2;
    public static final int E_INTERNAL_ERROR = 11;

    public static final int PARAM_STORED_AND_DEPLOYED = 0;
    public static final int PARAM_STORED_ONLY = 1;
    /**
     * PARAM_NOT_STORED has the same numeric value as S_SUCCESS; the two sets of codes must not be
     * mixed.
     */
    public static final int PARAM_NOT_STORED = 2;

    public static final String CHECKED = "Enabled";
    public static final String UNCHECKED = "Disabled";

    // argument types
    public final static String TYPE_STRING = "string";
    public final static String TYPE_INTEGER = "integer";
    public final static String TYPE_NATURAL = "natural";
    public final static String TYPE_REAL = "real";
    public final static String TYPE_BOOLEAN = "boolean";
    public final static String TYPE_DATE = "date";
    public final static String TYPE_TIMESTAMP = "timestamp";

    // input types (widgets) that can be used
    public static final String INPUT_COMBOBOX = "combobox";
    public static final String INPUT_TEXTFIELD = "textfield";
    public static final String INPUT_CHECKBOX = "checkbox";
    public static final String INPUT_CALENDAR = "calendar";
    public static final String INPUT_CLEARCAL = "clearableCalendar";
    public static final String INPUT_COMBOBOXMULTISELECT = "comboboxmultiselect";

    final private static ParameterizationTrace _trace = ParameterizationTrace.get("ParameterizationApplicationIntegration");
    private static void debug(final String iMessage) { _trace.traceText("AppIntUIConnector::" + iMessage); }

    /**
     * All definition loading, storage and deployment go through this handler and its context.
     */
    final private AppIntHandler 			_handler;
	/**
	 * Domains are loaded lazily by getDomain and dropped again after each deployment. The array is
	 * replaced, never modified in place.
	 */
	private IExchangeDomain[] 				_domains = new IExchangeDomain[0];
	

    public AppIntUIConnector(final Context ictx) {
        debug("constructor");
        _handler = new AppIntHandler(ictx);
    }

    /**
     * Get the localized name for a given command.
     *
     * @param iCommandID - The command ID.
     * @return The command name, or an empty string if not found.
     */
    public String getCommandName(final String iCommandID) {
        final String retVal = CentralConfigurationManager.getCommandName(_handler.getContext(), iCommandID);
        if (retVal != null)
            return retVal;
        return "";
    }
    
    /**
     * Get the value of a central configuration property.
     *
     * @param iPropertyName
     * 		The property name.
     * @return The property value as a String.
     */
    public String getProperty(final String iPropertyName) {
    	return ParameterizationDefinition.getProperty(_handler.getContext(), iPropertyName);
    }
    
    /**
     * Get the value of a central configuration property, with a default value.
     *
     * @param iPropertyName
     * 		The property name.
     * @param iDefaultValue
     * 		The default value.
     * @return The property value as a String.
     */
    public String getProperty(final String iPropertyName, final String iDefaultValue) {
    	return ParameterizationDefinition.getProperty(_handler.getContext(), iPropertyName, iDefaultValue);
    }
    
    /*
     * ------------------------------------------------------------------------------------------------------------------------------
	 * GENERAL OBJECT NAVIGATION
	 * ------------------------------------------------------------------------------------------------------------------------------ 
     */
    
	/**
     * Exchange UI Value Check
     * Definition of a UI Value Check: Javascript code run on the client side, with its error messages.
     */
    public static interface IExchangeUIValueCheck extends IExchangeItem
	{
    	public String getJS();
    	public String[] getErrorsList();
    	public String[] getErrorsNLSKeyList();
    	public String[] getErrorsTooltipNLSKeyList();
    	public String[] getErrorsNLSFileName();
	}
    
    /**
     * Exchange Constant
     * Definition of a Constant.
     */
    public static interface IExchangeConstant extends IExchangeItem
	{
    	public String getValue();
	}
    
    /**
     * Exchange Argument
     * Definition of an Argument: its input widget, type, default and current value, and list of values.
     */
    public static interface IExchangeArgument extends IExchangeItem
	{
		public String getInput();
		public String getArgumentType();
		public int getMaxLength();
		public String getDefault();
		public String[] getValuesList();
		public String[] getValuesNLSKeyList();
		public String[] getValuesTooltipNLSKeyList();
		public String[] getValuesNLSFileName();
		public String getValue();
		public boolean getEditable();
		public boolean getInactive();
	}
    
    /**
     * Exchange Parameter
     * Definition of a Parameter and its arguments.
     */
    public static interface IExchangeParameter extends IExchangeItem
	{
    	public boolean isDeployed();
    	public IExchangeArgument[] getArguments();
    	public IExchangeArgument getArgument(final String iArgumentID);
    }
    
    /**
     * Exchange Column
     * Definition of a Column of a family.
     */
	public static interface IExchangeColumn extends IExchangeItem
	{
		public int getWidgetSize();
	}
	
    /**
     * Exchange Family
     * Definition of a Family: a set of parameters, with extra functions to customize the look of the family widget.
     */
	public static interface IExchangeFamily extends IExchangeItem
	{
		/**
		 * returns the name of an icon that is to be displayed in the family header.
		 */
		public String getIcon();
		
		/**
		 * returns the size of the parameter / argument text.
		 */
		public int getParameterTextSize();
		public int getArgumentTextSize();
		
		/**
		 * returns the size of the entity to be used for the left hand side of the parameters, i.e. the label & status.
		 */
		public int getWidgetSize();
		public int getStatusSize();
		
		/**
		 * Indicates whether the family is to be started collapsed.
		 */
		public boolean startCollapsed();
		
	    /* 
		 * ------------------------------------------------------------------------------------------------------------------------------
		 * COLUMN NAVIGATION
		 * ------------------------------------------------------------------------------------------------------------------------------ 
	     */
		public IExchangeColumn[] getColumns();
		public IExchangeColumn getColumn(final String iColumnID);
		
	    /* 
		 * ------------------------------------------------------------------------------------------------------------------------------
		 * PARAMETER NAVIGATION 
		 * ------------------------------------------------------------------------------------------------------------------------------ 
	     */
		public IExchangeParameter[] getParameters();
		public IExchangeParameter getParameter(final String iParameterID);
	}
	
    /**
     * Exchange Domain
     * Definition of a Domain.
     * This is a specific sub-class of IExchangeItem.
     */
	public static interface IExchangeDomain extends IExchangeItem
	{
		/**
		 * Checks whether this domain requires that the parameters cache is reloaded.
		 * @return true if this domain requires reloading the cache.
		 */
		public boolean requiresReloadCache();
		
		/**
		 * Returns a list (an array of Strings) of the JS files to be loaded for the UI checks.
		 */
		public String[] getCheckJSFiles();
		
		/**
		 * Returns a list of UI value checks (or an empty array).
		 * UI Checks are to be executed on the client side (not the server).
		 */
		public IExchangeUIValueCheck[] getUIValueChecks();
		public IExchangeUIValueCheck getUIValueCheck(final String iUICheckID);
	    
	    /* ------------------------------------------------------------------------------------------------------------------------------
		 * FAMILY NAVIGATION
		 * ------------------------------------------------------------------------------------------------------------------------------ */ 
	    public IExchangeFamily[] getFamilies();
	    public IExchangeFamily getFamily(final String iFamilyID);
	}
	
	/**
	 * Exchange Item
     * A base interface that can be used by all objects in the parameterization definition model.
     * Contains the most common accessors (for the id, NLS, solutions, constants and child items).
     */
    public static interface IExchangeItem
	{
    	/* 
		 * ------------------------------------------------------------------------------------------------------------------------------
		 * ID of a contained object
		 * ------------------------------------------------------------------------------------------------------------------------------ 
	     */
		public String     getID();

	    /* 
		 * ------------------------------------------------------------------------------------------------------------------------------
		 * NLS Identifiers used to translate the name of the object (label, tooltip)
		 * ------------------------------------------------------------------------------------------------------------------------------
	     */
		public String     getNLSFileName();
	    public String     getNLSKey();
	    public String     getTooltipNLSKey();
	    
	    /* 
		 * ------------------------------------------------------------------------------------------------------------------------------
		 * SOLUTIONS THAT CAN USE THIS ITEM / ARGUMENT / METHOD
		 * ------------------------------------------------------------------------------------------------------------------------------ 
	     */
	    public String[]   getSolutions();
	    
	    /* 
		 * ------------------------------------------------------------------------------------------------------------------------------
		 * CONSTANT NAVIGATION
		 * ------------------------------------------------------------------------------------------------------------------------------
	     */
	    public IExchangeConstant[] getConstants();
	    public IExchangeConstant getConstant(final String iConstantID);
	    
	    /* 
		 * ------------------------------------------------------------------------------------------------------------------------------
		 * GENERIC OBJECT NAVIGATION
	     * Given an item type (and an id), leads to child objects directly, whatever their type.
		 * ------------------------------------------------------------------------------------------------------------------------------
	     */
	    public IExchangeItem[] getItems(final String iItemType);
	    public IExchangeItem getItem(final String iItemType, final String iID);
	}
	
	/**
	 * Exchange Domain
	 * Returns the domain with the given id, loading it into the cached domains if needed.
	 * 
	 * @param iDomainID the domain id.
	 * @return the domain, or null if it could not be found.
	 */
	public IExchangeDomain getDomain(final String iDomainID) {
		// addDomain returns silently when no definition is found, so the loop below then finds
		// nothing and null is returned.
		addDomain(iDomainID);
		for (final IExchangeDomain aDom : _domains)
			if (aDom.getID().equals(iDomainID))
				return aDom;
		return null;
	}
	
	/**
	 * Returns the currently cached domains; traces the configured application domain ids.
	 * @return the cached domains.
	 */
	public IExchangeDomain[] getAvailableDomains(final Context ictx) {
		if (_domains == null || _domains.length == 0)
			debug("_domains is empty or null");
		final String[] aDomainIDs = CentralConfigurationManager.getApplicationsDomainIDs(ictx);
		if (aDomainIDs != null)
			for (int i=0; i<aDomainIDs.length; i++)
				debug("domainIDs::" + aDomainIDs[i]);
		return _domains;
	}
	
	/**
	 * Add a domain to the list if it does not exist. Does nothing if the domain already exists. Silent fails if the domain definition cannot be found. 
	 * @param iDomainID
	 */
	private void addDomain(final String iDomainID) {
		// Works on a snapshot of the array and builds a new array one element longer, so
		// references obtained earlier stay unchanged.
		final IExchangeDomain[] domains = _domains;
		for (final IExchangeDomain aDom : domains)
			if (aDom.getID().equals(iDomainID))
				return;
		// The loader's result is ignored; a missing domain shows up only as a null definition
		// below.
		ParameterizationDefinition.loadAllFilesFromDomain(_handler.getContext(), iDomainID);
		// -2: domain definition
		final ParameterizationDefinition aPipDefSet = ParameterizationDefinition.getFirstDefinition(_handler.getContext(), -2, iDomainID);
		if (aPipDefSet == null) {
			return;
		}
		_domains = new IExchangeDomain[domains.length+1];
		for(int i=0; i<domains.length; i++) _domains[i] = domains[i];
		_domains[domains.length] = new AppIntExchangeDomain(_handler, (DomainDefinition)aPipDefSet); // every domain is an Exchange Domain
	}
    
	/**
	 * Remove a domain from the list. Does nothing if the domain does not exist in the current domains list. 
	 * @param iDomainID
	 */
	private void removeDomain(final String iDomainID) {
		// Rebuilds the array one element at a time and skips every entry with the given id, so
		// duplicates are removed too.
		final IExchangeDomain[] domains = _domains;
		_domains = new IExchangeDomain[0];
		for (final IExchangeDomain aDom : domains)
			if (!aDom.getID().equals(iDomainID)) {
				final IExchangeDomain[] tmp = _domains;
				_domains = new IExchangeDomain[tmp.length+1];
				for(int i=0; i<tmp.length; i++) _domains[i] = tmp[i];
				_domains[tmp.length] = aDom;
			}
	}
	
	/**
	 * Return a boolean indicating whether the domain of the parameter requires reloading the cache.
	 * @param iDomainID
	 * @param iParameterID
	 * @return true if the domain exists and requires reloading the cache.
	 */
	public boolean parameterRequiresReloadCache(final String iDomainID, final String iParameterID) {
		final IExchangeDomain aDom = getDomain(iDomainID);
		return aDom != null && aDom.requiresReloadCache();
	}
	
	/*
     * ------------------------------------------------------------------------------------------------------------------------------
	 * SPECIFIC TO APPINT PARAMETERS
	 * ------------------------------------------------------------------------------------------------------------------------------ 
     */
	
	/**
	 * The cache for the modified values.
	 * The flushValues function is called after deployment so that the data is refreshed for the next editing activity.
	 */
	AppIntParameter[] _parameters = new AppIntParameter[0];
	
	/**
	 * Contains the corresponding domain ids
	 */
	String[] _domainIDs = new String[0];
	
	public void flushValues() {
		_parameters = new AppIntParameter[0];
		_domainIDs = new String[0];
	}
	
	/**
	 * Set the argument value of a parameter in the cache.
	 *  
	 * @param iDomainID
	 * @param iParameterID
	 * @param iArgumentID
	 * @param iValue
	 */
	public void setValues(final String iDomainID, final String iParameterID, final String iArgumentID, final String iValue) {
		// update the parameter if it is already cached
		for (final AppIntParameter aParam : _parameters)
			if (aParam != null && aParam.getDomainID().equals(iDomainID) && aParam.getParameterID().equals(iParameterID)) {
				aParam.setArgument(iArgumentID, iValue);
				if (!StringUtilities.stringIsIn(iDomainID, _domainIDs))
					_domainIDs = StringUtilities.addString(_domainIDs, iDomainID);
				return;
			}
		// if not in cache, create it and cache it
		if (!StringUtilities.stringIsIn(iDomainID, _domainIDs))
			_domainIDs = StringUtilities.addString(_domainIDs, iDomainID);
		// A new parameter starts from the definition defaults, then the one argument is changed.
		// An unknown argument id leaves it unchanged, but the parameter is still cached.
		AppIntParameter aParam = new AppIntParameter(_handler.getContext(), iDomainID, iParameterID);
		aParam.setArgument(iArgumentID, iValue);
		// Fills the first free slot before growing the array by one.
		for (int i=0; i<_parameters.length; i++)
			if (_parameters[i] == null) {
				_parameters[i] = aParam;
				return;
			}
		final AppIntParameter[] tmp = _parameters;
		_parameters = new AppIntParameter[tmp.length+1];
		for(int i=0; i<tmp.length; i++) _parameters[i] = tmp[i];
		_parameters[tmp.length] = aParam;
	}
	
	
	
	/*
     * ------------------------------------------------------------------------------------------------------------------------------
	 * SAVE FUNCTIONS. METHODS USED TO CHECK AND (SUB)SET THE VALUES
	 * ------------------------------------------------------------------------------------------------------------------------------ 
     */
    
  	public int deploy() {
  		int retVal = S_SUCCESS;
  		// deploy for each domain
  		for (final String aDomainID : _domainIDs)
  			if (aDomainID != null) {
  				final int deployStatus = deploy(aDomainID);
  				if (deployStatus != S_SUCCESS)
  					retVal = E_INTERNAL_ERROR;
  			}
  		// flush the cache after deployment
  		flushValues();
  		return retVal;
   	}

   	/**
   	 * Stores every cached parameter of the domain, then deploys the domain once even if a store
   	 * failed. The cached parameters stay in _parameters until flushValues.
   	 */
   	public int deploy(final String iDomainID) {
  		int retVal = S_SUCCESS;
  		// store the elements
  		for (final AppIntParameter aParam : _parameters)
  			if (aParam != null && iDomainID.equals(aParam.getDomainID())) {
  	  	  		if (_handler.store(aParam, false) != 0)
  	  				retVal = E_INTERNAL_ERROR;
  			}
  		// deploy
  		if (_handler.deploy(iDomainID) != 0)
  			retVal = E_INTERNAL_ERROR;
  		// remove the domain from the list of modified domains
   		for (int i=0; i<_domainIDs.length; i++)
   			if (iDomainID.equals(_domainIDs[i]))
   	   			_domainIDs[i] = null;
   		// because the parameterization has changed, each domain needs to be updated when the user will ask for its UI
   	  	removeDomain(iDomainID);
  		return retVal;
   	}

   	/**
   	 * Stores and deploys only the matching parameter. Deployment is skipped when storing fails,
   	 * but the cache slot is cleared either way.
   	 */
   	public int deploy(final String iDomainID, final String iParameterID) {
  		int retVal = S_SUCCESS;
  		// store the elements
  		for (int i=0; i<_parameters.length; i++)
  			if (	_parameters[i] != null 
  				 && _parameters[i].getDomainID().equals(iDomainID)
  				 && _parameters[i].getParameterID().equals(iParameterID)) {
  		  		if (_handler.store(_parameters[i], false) != 0)
  		  			retVal = E_INTERNAL_ERROR;
  		  		else
  	  				if (_handler.deploy(_parameters[i]) != 0)
  	  					retVal = E_INTERNAL_ERROR;
  		  		_parameters[i] = null;
  		  		// because the parameterization has changed, each domain needs to be updated when the user will ask for its UI
  		  	  	removeDomain(iDomainID);
  			}
  		return retVal;
   	}
    
   	/**
   	 * deploy
   	 * @param iDomainID
   	 * @param iParameterID
   	 * @param iInteractiveAtDeployment: if true, the parameter is deployed in interactive mode.
   	 * @return S_SUCCESS or E_INTERNAL_ERROR
   	 */
   	public int deploy(final String iDomainID, final String iParameterID, final boolean iInteractiveAtDeployment) {
  		int retVal = S_SUCCESS;
  		// store the elements
  		for (int i=0; i<_parameters.length; i++)
  			if (	_parameters[i] != null 
  				 && _parameters[i].getDomainID().equals(iDomainID)
  				 && _parameters[i].getParameterID().equals(iParameterID)) {
  		  		if (_handler.store(_parameters[i], false) != 0)
  		  			retVal = E_INTERNAL_ERROR;
  		  		else if (iInteractiveAtDeployment) {
  	  				if (_handler.deploy(_parameters[i], true) != 0)
  	  					retVal = E_INTERNAL_ERROR;
  	  			} else {
  		  			if (_handler.deploy(_parameters[i]) != 0)
  		  				retVal = E_INTERNAL_ERROR;
  	  			}
  		  		_parameters[i] = null;
  		  		// because the parameterization has changed, each domain needs to be updated when the user will ask for its UI
  		  	  	removeDomain(iDomainID);
  			}
  		return retVal;
   	}
    
   	/**
   	 * Returns the status of a parameter:
   	 * 		PARAM_STORED_AND_DEPLOYED	: the parameter is stored and deployed
   	 * 		PARAM_STORED_ONLY			: the parameter is stored but not deployed
   	 * 		PARAM_NOT_STORED			: the parameter could not be found
   	 * @param iDomainID
   	 * @param iParameterID
   	 * @return the deploy status
   	 */
   	public int getDeployStatus(final String iDomainID, final String iParameterID) {
   		// no direct search is available, so the whole list is scanned
  		for (final IXPParameter aParam : _handler.read())
  			if (aParam instanceof AppIntParameter) {
  				if (	((AppIntParameter)aParam).getDomainID().equals(iDomainID)
  					 && ((AppIntParameter)aParam).getParameterID().equals(iParameterID)) 
  					return ((AppIntParameter)aParam).isDeployed() ? PARAM_STORED_AND_DEPLOYED : PARAM_STORED_ONLY;
  			}
  		return PARAM_NOT_STORED;
   	}
   	

	/**
	 * returns a Boolean value indicating whether all stored parameters of the domain are deployed.
	 * @param iDomainID
	 * @return false if a stored parameter of the domain is not deployed.
	 */
	public boolean getGlobalDeployStatus(final String iDomainID) {
		debug("getGlobalDeployStatus::");
		for (final IXPParameter aParam : _handler.read())
			if (aParam instanceof AppIntParameter) 
				if (	((AppIntParameter)aParam).getDomainID().equals(iDomainID)
					 && !((AppIntParameter)aParam).isDeployed())  {
					debug("getGlobalDeployStatus::A param is not deployed --> false");
					return false;
				}
   		debug("getGlobalDeployStatus::All params are deployed --> true");
		return true;
	}
	
   	
}
