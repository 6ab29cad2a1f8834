/*
 * Keeps parameter records as business objects of one type and revision in the database, issuing
 * MQL through MatrixUtilities with the handler's context. A handler first receives a context
 * through setContext, which also loads the definition files for its category, and every later
 * query and update runs through that context. Reads go through one synchronized static query that
 * builds a where clause from category, deploy flag and a marker appended to the arguments
 * attribute, then turns each result line into a parameter instance sorted by ID. Storing compares
 * a parameter with stored ones, marks conflicting ones, revives marked copies or adds a new object
 * named from a counter object. Deploy, getData, reset and redeploy chain these steps, and the
 * counter and name prefix are static fields shared by every handler.
 */
package com.calnera.vplm.ParameterizationInfrastructure;

import com.calnera.vplm.applicationsIntegrationInfra.AppIntHandler;
import com.calnera.vplm.applicationsIntegrationInfra.AppIntParameter;
import com.calnera.vplm.parameterizationDefinition.DefinitionFilter;
import com.calnera.vplm.parameterizationDefinition.ParameterizationDefinition;
import com.calnera.vplm.parameterizationDefinition.centralConfiguration.CentralConfigurationManager;
import com.calnera.vplm.parameterizationUtilities.MatrixUtilities;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

/**
 * Subclasses inherit the read, store, deploy and delete steps. The database-touching helpers are
 * static synchronized methods that take the handler as an argument, so calls from every handler
 * instance serialize on the class lock while they query or change parameter objects and the
 * counter.
 */
public abstract class XPHandlerBase implements IXPHandler{
	// Constants
	// Definitions of String constants used in various methods throughout the class
	public static final String MQL_RET_LINE_SEP = "\n"; // Separator used for lines of MQL return value

	public static final String PARAM_OBJ_TYPE = "XP_Parameter"; // Parameter object type
	public static final String PARAM_ATTR_ARGS = "XP_Arguments"; // Parameter Arguments
	public static final String PARAM_ATTR_CATEGORY = "XP_Category"; // Parameter Category
	public static final String PARAM_ATTR_ALIAS = "XP_Alias"; // Parameter Alias

	public static final String PARAM_ATTR_DEPL_FLAG = "XP_DeployFlag"; // Parameter deploy flag
	public static final String PARAM_OBJ_REV = "1"; // Parameter Revision
	public static final String PARAM_POLICY = "XP_Policy";
	/**
	 * Not final because setNamesForODT swaps this name and the prefix, so the counter object that
	 * getNewId reads and increments changes with them.
	 */
	public static String PARAM_COUNTER_NAME = "Counter"; // Parameter Counter name (allow to generate a new name)
	/**
	 * Padded counter values are appended to this prefix in getNewId, for example "Param_" plus 42
	 * gives "Param_000042".
	 */
	public static String PARAM_NAME_PREFIX = "Param_"; // Parameter name prefix

	public static final String PARAM_VAULT = "vplm"; // Parameter Vault

	/**
	 * Written exactly as "TRUE" and "FALSE" into the deploy flag, but read back with a
	 * case-insensitive comparison in getParameters.
	 */
	private static final String MQL_TRUE = "TRUE"; // String representation of "TRUE" on DB
	private static final String MQL_FALSE = "FALSE"; // String representation of "FALSE" on DB
	/**
	 * Appended to the arguments attribute to mark a parameter as planned for deletion.
	 * getParameters tests whether each dump line ends with it and strips it, and reviveParameter
	 * writes the raw arguments back without it.
	 */
	private static final String TO_BE_DELETED_FLAG = "xxxTOxxxBExxxDELETEDxxx";

	// Debug tools
	// Use this trace
	private static final ParameterizationTrace _trace = ParameterizationTrace
			.get("ParameterizationInfrastructure");

	/**
	 * Static variant with a fixed "HandlerBase::" prefix, used by the static helpers that have no
	 * instance whose class name could be printed.
	 */
	private static void debug(String method){
		_trace.traceText("HandlerBase::" + method);
	}

	// method called only when testing within an ODT
	// used to suffix PARAM_COUNTER_NAME and PARAM_NAME_PREFIX if needed
	public static final synchronized void setNamesForODT(Context context,
			String parameterizationPropertyName) {
		// A null property name restores the default names. The test-only counter object is deleted
		// first, and only while the current name has the test prefix, so the normal "Counter"
		// object is never removed here. A name "X" instead gives counter "ODTCounter_X" and prefix
		// "ODTParam_X", so new IDs look like "ODTParam_X000001".
		if (parameterizationPropertyName == null) {
			if (PARAM_COUNTER_NAME.startsWith("ODTCounter_"))
				MatrixUtilities.executeMQL(context, "del bus $1 $2 $3",
						PARAM_OBJ_TYPE, PARAM_COUNTER_NAME, PARAM_OBJ_REV);
			PARAM_COUNTER_NAME = "Counter";
			PARAM_NAME_PREFIX = "Param_";
		} else {
			PARAM_COUNTER_NAME = "ODTCounter_" + parameterizationPropertyName;
			PARAM_NAME_PREFIX = "ODTParam_" + parameterizationPropertyName;
		}
	}

	public ParameterizationProperties getParameterizationProperties(){
		return ParameterizationProperties.getInstance(_context);
	}

	protected String debug(ParameterizationTrace iTrace, String iText){
		return debug(iTrace, iText, null);
	}

	/**
	 * Returns the text unchanged, so a caller can log a message and reuse it in one expression.
	 * The exception text is only appended when it is not null.
	 */
	protected String debug(ParameterizationTrace iTrace, String iText, String iException){
		if(iException == null){
			iTrace.traceText(getClass().getSimpleName() + "::" + iText);
		} else {
			iTrace.traceText(getClass().getSimpleName() + "::" + iText + " - " + iException);
		}
		return iText;
	}

	// Infrastructure
	// Configuration data
	private Context _context = null;
	/**
	 * Becomes the owner of objects created in storeParameter and getNewId when it is not empty.
	 */
	private String _adminUserName = "";
	/**
	 * Tenant of the context, never null after setContext. finalize uses it to release the
	 * definition filter.
	 */
	private String _tenant = "";

	// Constructors
	public XPHandlerBase() {
		super();
	}

	public XPHandlerBase(Context iContext) {
		setContext(iContext);
	}

	/**
	 * Releases the tenant's definition filter only when a context was set, because before
	 * setContext no filter was loaded for this handler.
	 */
	@Override
	public void finalize() throws Throwable{
		try{
			if(_context != null){
				DefinitionFilter.releaseFilter(_tenant);
			}
		} finally {
			super.finalize();
		}
	}

	// deploy To Distrib flag (0 : not yet read, 1 : true, -1 : false)
	private int deployToDistrib = 0;

	/**
	 * An explicit setting replaces the property lookup: once deployToDistrib is 1 or -1,
	 * getDeployToDistrib never reads DEPLOY_TO_DISTRIB again.
	 */
	public void setDeployToDistrib(boolean iDeploy){
		if (iDeploy)
			deployToDistrib = 1;
		else
			deployToDistrib = -1;
	}

	// To be overridden if needed on a specific case
	protected boolean getDeployToDistrib() {
		// Reads DEPLOY_TO_DISTRIB lazily on the first call and caches it. Only "true" in any case
		// gives 1; a missing property falls back to "false", and that or any other value gives -1.
		if (deployToDistrib == 0) {
			if ("true".equalsIgnoreCase(ParameterizationDefinition
					.getProperty(getContext(), "DEPLOY_TO_DISTRIB", "false")))
				deployToDistrib = 1;
			else
				deployToDistrib = -1;
		}
		return (deployToDistrib == 1);
	}

	// not possible to overide CATNLS_DIRECTORIES to add others
	protected final String[] getCATNlsDirectories(){
		// The property holds a comma-separated list of directories.
		return StringUtilities.splitString(ParameterizationDefinition
				.getProperty(getContext(), "CATNLS_DIRECTORIES", ""), ",");
	}

	// useful to test if installation is server side or distrib side
	public boolean stagingExists() {
		// True when the server path contains a STAGING directory, for example
		// "<serverPath>/STAGING".
		return new File(MatrixUtilities.getServerPath(getContext())
				+ File.separator + "STAGING").isDirectory();
	}

	protected String getHandlerConstant(String iConstantName){
		String fieldsRequirements = "<?>";
		String category = getParameterizationProperties().getCategory(getClass().getName());
		// The lookup key combines the handler's category and the constant name with a "<?>" value
		// pattern, for example category "Foo" and constant "MAX" give "Domain=Foo|MAX=<?>".
		String[] constantValues = getParameterizationProperties().get("Domain=" + category + "|" + iConstantName + "=" + fieldsRequirements);
		// Exactly one match returns its value; no match or several matches give null.
		return (constantValues.length == 1) ? constantValues[0] : null;
	}

	// Configuration methods
	public void setContext(Context iContext){
		// Initializes only when no context is held yet or the definitions are empty, so later
		// calls with another context are ignored while definitions stay loaded.
		if((_context == null) || ParameterizationDefinition.isEmpty()){
			_context = iContext;
			String tenant = iContext.getTenant();
			if(tenant == null)
				_tenant = "";
			else
				_tenant = tenant;
			ParameterizationDefinition.addPropertiesResource("VPLMXPParamInfra");
			ParameterizationDefinition.addPropertiesResource("VPLMXPParamAppli", "ALL", "TEAM", "ALL", "ALL");
			// An application-integration handler loads the files of every application domain. Any
			// other handler loads only its own category, and does nothing when the category is
			// empty.
			if(AppIntHandler.class.isInstance(this)){
				String[] appliCategories = CentralConfigurationManager.getApplicationsDomainIDs(_context);
				for (String domainId : appliCategories) {
					ParameterizationDefinition.loadAllFilesFromDomain(_context, domainId);
				}
			} else {
				String category = getCategory();
				if(category != null && !"".equals(category))
					ParameterizationDefinition.loadAllFilesFromDomain(_context, category);
			}
		}
	}

	public final String getCategory(){
		// The category comes from the properties keyed by the concrete class name, and null is
		// mapped to "" so callers can compare strings directly.
		String category = ParameterizationProperties.getInstance(_context).getCategory(getClass().getName());
		return category == null ? "" : category;
	}

	public final Context getContext(){
		return _context;
	}

	/**
	 * Default state is not frozen; subclasses can override this.
	 */
	public boolean isFrozen(){
		debug("isFrozen");
		return false;
	}

	public void setAdminUser(String iAdminUser){
		if(iAdminUser == null)
			_adminUserName = "";
		_adminUserName = iAdminUser;
	}

	/**
	 * A null stored name reads back as "", so the owner clause is skipped when no admin user was
	 * given.
	 */
	protected String getAdminUser(){
		return _adminUserName == null ? "" : _adminUserName;
	}

	// Static method used by all methods for parameters retrieval
	private static synchronized IXPParameter[] getParameters(XPHandlerBase iHandlerBase, boolean iFilterType, boolean iCheckNotDeployed, boolean iCheckDeployed, boolean iCheckToBeDeleted){
		debug("getParameters(boolean iFilterType, boolean iCheckNotDeployed)");

		// MQL strings declaration
		String query = "";
		String queryHead = "temp query bus $1 $2 $3 where $4";
		// The eleven placeholders are filled in order from queryHeadParams: type, name pattern,
		// revision, where clause, six selected fields and the dump separator.
		String queryEnd = " select $5 $6 $7 $8 $9 $10 dump $11";

		// Lists for parameters string arrays computations
		List<String> queryHeadParams = new ArrayList<String>();

		// Database query type
		queryHeadParams.add(PARAM_OBJ_TYPE);
		// The "*" name pattern matches every object of the type and revision, and the where clause
		// then narrows the result.
		queryHeadParams.add("*");
		queryHeadParams.add(PARAM_OBJ_REV);

		// Query computation
		// Initialize the where clause
		String whereClause = "attribute[" + PARAM_ATTR_CATEGORY + "]!=\"\"";
		// Category where clause
		if(iFilterType){
			if(AppIntHandler.class.isInstance(iHandlerBase)){
				String[] appliCategories = CentralConfigurationManager.getApplicationsDomainIDs(iHandlerBase.getContext());
				// With no application domain there is nothing to match, so the query is skipped
				// and an empty array is returned.
				if(appliCategories == null || appliCategories.length == 0){
					debug("getParameters - No domain specified -> returning 0 elements");
					return new IXPParameter[0];
				} else if(appliCategories.length == 1){
					whereClause += (" && (attribute[" + PARAM_ATTR_CATEGORY + "]==" + appliCategories[0] + ")");
				} else {
					// Several domains are joined into one matchlist with a comma separator. For
					// example domains A and B give ` && (attribute[XP_Category] matchlist "A,B"
					// ",")`.
					whereClause += (" && (attribute[" + PARAM_ATTR_CATEGORY + "] matchlist \"" + appliCategories[0]);
					for(int i=1; i<appliCategories.length; i++){
						whereClause += ("," + appliCategories[i]);
					}
					whereClause += "\"";
					whereClause += " ";
					whereClause += "\",\")";
				}
			} else {
				// Other handlers match only their own category, looked up from their class name.
				whereClause += " && attribute[" + PARAM_ATTR_CATEGORY + "]==" + iHandlerBase.getParameterizationProperties().getCategory(iHandlerBase.getClass().getName());
			}
		}
		// Deploy Flag
		if(iCheckNotDeployed){
			whereClause += " && attribute[" + PARAM_ATTR_DEPL_FLAG + "]==" + MQL_FALSE;
		}
		if(iCheckDeployed){
			whereClause += " && attribute[" + PARAM_ATTR_DEPL_FLAG + "]==" + MQL_TRUE;
		}
		// Add to head parameters list
		queryHeadParams.add(whereClause);

		// Parameters to retrieve
		queryHeadParams.add("name");
		queryHeadParams.add("description");
		queryHeadParams.add("attribute[" + PARAM_ATTR_ALIAS + "]");
		queryHeadParams.add("attribute[" + PARAM_ATTR_CATEGORY + "]");
		queryHeadParams.add("attribute[" + PARAM_ATTR_DEPL_FLAG + "]");
		queryHeadParams.add("attribute[" + PARAM_ATTR_ARGS + "]");
		// Dump separator, so every result line reads type|name|revision followed by the six
		// selected fields.
		queryHeadParams.add("|");

		// Apply computation of query string
		query = queryHead + queryEnd;

		// MQL command execution
		String result = MatrixUtilities.executeMQL(iHandlerBase.getContext(), query, queryHeadParams.toArray(new String[0]));
		// Result treatment
		if(result == null){
			debug("getParameters - Issue with mql command -> Returning 0 elements");
			return new IXPParameter[0];
		} else if("".equals(result.trim()) || (!result.startsWith(PARAM_OBJ_TYPE + "|"))){
			debug("getParameters - Returning " + 0 + " elements");
			return new IXPParameter[0];
		} else {
			// Field layout per line: 0 type, 1 name, 2 revision, 3 name again, 4 description, 5
			// alias, 6 category, 7 deploy flag, 8 onward the arguments, which may themselves
			// contain "|".
			String[] results = StringUtilities.splitString(result, MQL_RET_LINE_SEP);
			IXPParameter[] resultParameters = new IXPParameter[0];
			for(String resultLineInit : results){
				String resultLine = resultLineInit;
				// In normal mode, lines that end with the marker are skipped. In to-be-deleted
				// mode, unmarked lines are skipped and the marker is cut off, so the arguments
				// parse as they did before marking.
				if(iCheckToBeDeleted || !resultLine.endsWith(TO_BE_DELETED_FLAG)){
					if(iCheckToBeDeleted){
						if(!resultLine.endsWith(TO_BE_DELETED_FLAG)){
							continue;
						} else {
							resultLine = StringUtilities.splitString(resultLine, TO_BE_DELETED_FLAG)[0];
						}
					}
					String[] resultSplit = StringUtilities.splitString(resultLine, "|");
					// Fewer than eight fields is malformed and skipped. Exactly eight fields gives
					// an empty argument array.
					if(resultSplit == null || resultSplit.length < 8){
						debug("getParameters - resultList length error");
						continue;
					} else {
						String parameterId = resultSplit[3];
						String parameterDescription = resultSplit[4];
						String parameterInstanceClass = "";
						String parameterInstanceHandlerClass = "";
						// An application-integration handler always builds application parameters.
						// Other handlers look up classes by category (field 6) and alias (field
						// 5), and fall back to the application classes when both lookups return
						// "".
						if(AppIntHandler.class.isInstance(iHandlerBase)){
							parameterInstanceClass = AppIntParameter.class.getName();
							parameterInstanceHandlerClass = AppIntHandler.class.getName();
						} else {
							parameterInstanceClass = iHandlerBase.getParameterizationProperties().getImplementation(resultSplit[6], resultSplit[5]);
							parameterInstanceHandlerClass = iHandlerBase.getParameterizationProperties().getHandlerImplementation(resultSplit[6]);
							if("".equals(parameterInstanceClass) && "".equals(parameterInstanceHandlerClass)){
								parameterInstanceClass = AppIntParameter.class.getName();
								parameterInstanceHandlerClass = AppIntHandler.class.getName();
							}
						}
						String parameterDeployFlag = resultSplit[7];

						// Every field after the deploy flag becomes one argument. For example
						// "...|FALSE|a|b" gives arguments {"a","b"}.
						String[] valuesString = new String[resultSplit.length-8];
						for(int i=0; i<valuesString.length; i++){
							valuesString[i] = resultSplit[8+i];
						}

						if((parameterInstanceClass == null) || ("".equals(parameterInstanceClass))){
							debug("getParameters - parameter " + resultSplit[0] + " " + resultSplit[1] + " " + resultSplit[2] + " has no implementation");
							continue;
						}
						IXPParameter newParam = XPParameterBase.getInstance(iHandlerBase.getContext(), parameterInstanceClass);
						if(newParam == null){
							continue;
						}
						// Application parameters carry their category and alias as identifiers
						// instead of a dedicated implementation class.
						if(AppIntParameter.class.isInstance(newParam)){
							((AppIntParameter)newParam).setIDs(resultSplit[6], resultSplit[5]);
						}
						// Arguments the instance rejects drop only that line, and the remaining
						// lines are still processed.
						try{
							newParam.setArguments(valuesString);
						} catch(Exception e){
							debug("getParameters - setArguments exception");
							continue;
						}
						newParam.setID(parameterId);
						newParam.setHandlerImplementation(parameterInstanceHandlerClass);
						newParam.setDescription(parameterDescription);
						if(MQL_TRUE.equalsIgnoreCase(parameterDeployFlag))
							newParam.setIsDeployed(true);
						else
							newParam.setIsDeployed(false);
						// The to-be-deleted state comes from the query mode, because lines of the
						// other kind were filtered out above.
						newParam.setIsToBeDeleted(iCheckToBeDeleted);
						resultParameters = newParam.addMeTo(resultParameters);
					}
				}
			}

			debug("getParameters - Returning " + resultParameters.length + " elements");
			// sorting
			for(int i=0; i<resultParameters.length-1; i++){
				for(int j=i+1; j<resultParameters.length; j++){
					if(resultParameters[i].getID().compareTo(resultParameters[j].getID()) > 0){
						IXPParameter tmpParam = resultParameters[j];
						resultParameters[j] = resultParameters[i];
						resultParameters[i] = tmpParam;
					}
				}
			}
			return resultParameters;
		}
	}

	// Get all parameters
	protected IXPParameter[] getParameters(){
		debug("getParameters()");
		// Flag order is filter by category, not deployed, deployed, to be deleted. The wrappers
		// below only vary these four flags.
		return getParameters(this, true, false, false, false);
	}

	// Get all deployed parameters
	protected IXPParameter[] getDeployedParameters(){
		debug("getDeployedParameters()");
		return getParameters(this, true, false, true, false);
	}

	// Get all NON deployed parameters
	protected IXPParameter[] getNotDeployedParameters(){
		debug("getNotDeployedParameters()");
		return getParameters(this, true, true, false, false);
	}

	// Get all categories parameters
	protected IXPParameter[] getAllCategoriesParameters(){
		debug("getAllCategoriesParameters()");
		return getParameters(this, false, false, false, false);
	}

	// Get all categories to be deleted parameters
	protected IXPParameter[] getAllCategoriesToBeDeletedParameters(){
		debug("getAllCategoriesToBeDeletedParameters()");
		return getParameters(this, false, false, false, true);
	}

	// Get all categories NON deployed parameters
	protected IXPParameter[] getAllCategoriesNotDeployedParameters(){
		debug("getNotDeployedAllCategoriesParameters()");
		return getParameters(this, false, true, false, false);
	}

	// Get all categories deployed parameters
	protected IXPParameter[] getAllCategoriesDeployedParameters(){
		debug("getNotDeployedAllCategoriesParameters()");
		return getParameters(this, false, false, true, false);
	}

	// Get all categories to be deleted deployed parameters
	protected IXPParameter[] getAllCategoriesToBeDeletedDeployedParameters(){
		debug("getNotDeployedAllCategoriesParameters()");
		return getParameters(this, false, false, true, true);
	}

	// Get all to be deleted parameters
	protected IXPParameter[] getToBeDeletedParameters(){
		debug("getToBeDeletedParameters()");
		// Category-limited parameters whose arguments end with the deletion marker, deployed or
		// not.
		return getParameters(this, true, false, false, true);
	}

	// Get all to be deleted deployed parameters
	protected IXPParameter[] getToBeDeletedDeployedParameters(){
		debug("getToBeDeletedParametersDeployedParameters()");
		return getParameters(this, true, false, true, true);
	}

	// Get all to be deleted NON deployed parameters
	protected IXPParameter[] getToBeDeletedNotDeployedParameters(){
		debug("getToBeDeletedParametersNotDeployedParameters()");
		return getParameters(this, true, true, false, true);
	}

	// Get all parameters equivalent to those in OOB version of file
	public IXPParameter[] getParametersInOOTB(){
		debug("getParametersInOOTB()");
		// Deployed parameters plus deployed ones marked for deletion, which together give the
		// state that was deployed before pending changes.
		return XPParameterBase.appendTabs(getDeployedParameters(),
				getToBeDeletedDeployedParameters());
	}




	// Store and related methods
	protected int storeParameter(IXPParameter iParameter){
		debug("storeParameter(IParameter iParameter)");
		// Null implementations tell the static store to use the parameter's and this handler's
		// class names.
		return storeParameter(this, iParameter, null, null, false);
	}

	protected int storeParameters(IXPParameter[] iParameters){
		debug("storeParameter(IParameter[] iParameters)");
		// A null array fails with 1. Otherwise every element is tried, and the result is 1 if any
		// single store failed.
		if(iParameters == null){
			return 1;
		}
		int ret = 0;
		for(IXPParameter parameter : iParameters){
			if(storeParameter(parameter) != 0)
				ret = 1;
		}
		return ret;
	}
	// method used when no Implementation update is needed
	protected int storeParameterNoImplementationUpdate(IXPParameter iParameter){
		debug("storeParametersNoImplementationUpdate(IParameter iParameter)");
		// Passes the parameter's own implementation names, so the handler implementation is not
		// replaced by this handler's class name.
		return storeParameter(this, iParameter, iParameter.getImplementation(), iParameter.getHandlerImplementation(), false);
	}

	protected int storeParametersNoImplementationUpdate(IXPParameter[] iParameter){
		debug("storeParametersNoImplementationUpdate(IParameter[] iParameter)");
		if(iParameter == null){
			return 1;
		}
		int ret = 0;
		for(IXPParameter parameter : iParameter){
			if(storeParameterNoImplementationUpdate(parameter) != 0)
				ret = 1;
		}
		return ret;
	}

	protected int storeParameter(IXPParameter iParameter, String iImplementation,
			String iHandlerImplementation){
		debug("storeParameter(IParameter iParameter, String iImplementation, String iHandlerImplementation)");
		return storeParameter(this, iParameter, iImplementation, iHandlerImplementation, false);
	}

	protected int storeParameters(IXPParameter[] iParameters, String iImplementation,
			String iHandlerImplementation){
		debug("storeParameter(IParameter[] iParameters, String iImplementation, String iHandlerImplementation)");
		if(iParameters == null){
			return 1;
		}
		int ret = 0;
		for(IXPParameter parameter : iParameters){
			if(storeParameter(parameter, iImplementation, iHandlerImplementation) != 0)
				ret = 1;
		}
		return ret;
	}

	protected int storeParameterStoredAndDeployedPriority(IXPParameter iParameter){
		debug("storeParameterStoredAndDeployedPriority(IParameter iParameter, String iImplementation, String iHandlerImplementation)");
		// With this flag, a deployed stored parameter that conflicts with the new one wins, and
		// the new one is not stored.
		return storeParameter(this, iParameter, null, null, true);
	}

	protected int storeParametersStoredAndDeployedPriority(IXPParameter[] iParameters){
		debug("storeParameterStoredAndDeployedPriority(IParameter[] iParameters)");
		if(iParameters == null){
			return 1;
		}
		int ret = 0;
		for(IXPParameter parameter : iParameters){
			if(storeParameterStoredAndDeployedPriority(parameter) != 0)
				ret = 1;
		}
		return ret;
	}

	private static synchronized int storeParameter(XPHandlerBase iHandlerBase, IXPParameter iParameter, String iImplementation,
			String iHandlerImplementation, boolean iStoredAndDeployedPriority){
		debug("storeParameter(IParameter iParameter, String iImplementation, String iHandlerImplementation)");
		/* treatment of a new parameter iParameter:
		 * 1 - check if this parameter already exists (equals method):
		 *      -> if yes, set iParameter ID read from DB and return
		 * 1' - check if this parameter already exists except its description (equalsExceptDescription method):
		 *      -> if yes, mod description then same as 1
		 * 1'' - check if a conflictual parameter exists:
		 *      -> if stored and deployed one has priority and it is deployed, return without storing ;
		 *      -> else, plan it to be deleted
		 * 2 - check if this parameter exists among those planned to be deleted:
		 * 		-> if yes, revive it (and update description if needed) and return
		 * 3 - check authorized values
		 * 4 - Add the parameter
		 */

		// NULL parameter check
		if(iParameter == null){
			debug("storeParameter - iParameter is null.");
			return 1;
		}

		// NULL Implementation check
		String implementation = iImplementation;
		// Defaults for the implementation names: the parameter's class and the calling handler's
		// class.
		if(implementation == null)
			implementation = iParameter.getClass().getName();

		// NULL handler implementation check
		String handlerImplementation = iHandlerImplementation;
		if(handlerImplementation == null)
			handlerImplementation = iHandlerBase.getClass().getName();

		iParameter.setHandlerImplementation(handlerImplementation);

		// 1 : check exists in DB
		// ----------------------
		IXPParameter[] dbParameters = iHandlerBase.getParameters();
		for(IXPParameter param : dbParameters){
			if(param.equals(iParameter)){
				debug("storeParameter - iParameter already exists in DB");
				copyInfrastructureData(iParameter, param);
				iParameter.setIsToBeDeleted(false);
				return 0;
			} else if(param.equalsExceptDescription(iParameter)){
				debug("storeParameter - iParameter already exists in DB with a different description : update description");
				MatrixUtilities.executeMQL(iHandlerBase.getContext(), "mod bus $1 $2 $3 description $4", PARAM_OBJ_TYPE, param.getID(),
						PARAM_OBJ_REV, iParameter.getDescription());
				copyInfrastructureData(iParameter, param);
				iParameter.setIsToBeDeleted(false);
				return 0;
			} else if(param.isConflictual(iParameter)){
				// The loop keeps going after a conflict is marked, so several conflicting stored
				// parameters can be marked for one new parameter.
				if(iStoredAndDeployedPriority&&param.isDeployed()){
					debug("storeParameter - A conflictual parameter exists - " +
					"Priority to the stored one - iParameter not stored");
					return 0;
				} else {
					debug("storeParameter - A conflictual parameter exists - " +
					"Priority to the new one - conflictual in DB planned to be deleted");
					setToBeDeleted(iHandlerBase, param);
				}
			}
		}

		// 2 : check exists in DB and has to be deleted in DB -> revive it
		// (possibly with a different description)
		// -----------------------------------------------------------------------
		dbParameters = iHandlerBase.getToBeDeletedParameters();
		for(IXPParameter param : dbParameters){
			if(param.equals(iParameter)){
				debug("storeParameter - iParameter already exists in DB and is supposed to be deleted -> revive");
				reviveParameter(iHandlerBase, param);
				copyInfrastructureData(iParameter, param);
				iParameter.setIsToBeDeleted(false);
				return 0;
			} else if(param.equalsExceptDescription(iParameter)){
				debug("storeParameter - iParameter already exists in DB with a different description and " +
				"is supposed to be deleted -> revive and update description");
				reviveParameter(iHandlerBase, param);
				MatrixUtilities.executeMQL(iHandlerBase.getContext(), "mod bus $1 $2 $3 description $4", PARAM_OBJ_TYPE, param.getID(),
						PARAM_OBJ_REV, iParameter.getDescription());
				copyInfrastructureData(iParameter, param);
				iParameter.setIsToBeDeleted(false);
				return 0;
			}
		}
		// 3 : check authorizations
		// ------------------------
		if(!(AppIntParameter.class.isInstance(iParameter))){
			// Application parameters skip the value authorization check. Others fail with 1 when
			// any argument value is not allowed for this implementation pair.
			if(!iHandlerBase.getParameterizationProperties().areAuthorizedValues(implementation, handlerImplementation, iParameter.getArgumentsLabels(), iParameter.getArguments())){
				debug("storeParameter - Exiting (not authorized value(s) exist)");
				return 1;
			}
		}

		// 4 : Parameter has to be added
		// -----------------------------
		String newID = getNewId(iHandlerBase);
		String paramValue = iParameter.getRawArguments();
		String paramCategory = "";
		String paramAlias = "";
		if(AppIntParameter.class.isInstance(iParameter)){
			paramCategory = ((AppIntParameter)iParameter).getDomainID();
			paramAlias = ((AppIntParameter)iParameter).getParameterID();
		} else {
			paramCategory = iHandlerBase.getParameterizationProperties().getCategory(handlerImplementation);
			paramAlias = iHandlerBase.getParameterizationProperties().getParameterName(paramCategory, implementation);
		}
		// A placeholder text keeps the category attribute non-empty, so the new object still
		// matches the non-empty category clause that getParameters always adds.
		if(paramCategory == null || "".equals(paramCategory)){
			paramCategory = "Category was not retrieved";
		}
		final String paramDescription = iParameter.getDescription();

		// Fourteen values follow in listAddBus. A non-empty admin user appends "$15 $16", filled
		// with "owner" and the user name.
		final String addBusMQL = "add bus $1 $2 $3 policy $4 vault $5 description $6 $7 $8 $9 $10 $11 $12 $13 $14";

		List<String> listAddBus = new ArrayList<String>();
		listAddBus.add(PARAM_OBJ_TYPE);
		listAddBus.add(newID);
		listAddBus.add(PARAM_OBJ_REV);
		listAddBus.add(PARAM_POLICY);
		listAddBus.add(PARAM_VAULT);
		listAddBus.add(paramDescription);
		listAddBus.add(PARAM_ATTR_CATEGORY);
		listAddBus.add(paramCategory);
		listAddBus.add(PARAM_ATTR_ALIAS);
		listAddBus.add(paramAlias);
		listAddBus.add(PARAM_ATTR_DEPL_FLAG);
		listAddBus.add(MQL_FALSE);
		listAddBus.add(PARAM_ATTR_ARGS);
		listAddBus.add(paramValue);
		String allMQL = addBusMQL;
		if(!"".equals(iHandlerBase.getAdminUser())){
			allMQL = allMQL + " $15 $16";
			listAddBus.add("owner");
			listAddBus.add(iHandlerBase.getAdminUser());
		}
		MatrixUtilities.executeMQL(iHandlerBase.getContext(), allMQL, listAddBus.toArray(new String[0]));


		iParameter.setIsToBeDeleted(false);
		// A new object starts with deploy flag FALSE, so the caller's object receives the new ID
		// and is recorded as not deployed.
		return setInfrastructureData(iParameter, newID, implementation, handlerImplementation, false);
	}

	// method used to put Infrastructure data in iDestinationParameter
	// Infrastructure data : ID, HandlerImplementation and DeployFlag
	private static int setInfrastructureData(IXPParameter iDestinationParameter, String iID, String iImpl, String iHdlImpl, boolean iIsDeployed){
		// Sets the ID, the handler implementation and the deploy state on the destination; it
		// returns 1 only for a null destination.
		debug("setInfrastructureData(IParameter iDestination, String iID, String iImpl, String iHdlImpl, boolean iIsDeployed)");
		if(iDestinationParameter == null){
			debug("copyInfrastructureData - iDestination is null.");
			return 1;
		}
		iDestinationParameter.setID(iID);
		iDestinationParameter.setHandlerImplementation(iHdlImpl);
		iDestinationParameter.setIsDeployed(iIsDeployed);
		return 0;
	}

	// method used to copy Infrastructure data from iSourceParameter to iDestinationParameter
	// Infrastructure data : ID, HandlerImplementation and DeployFlag
	private static int copyInfrastructureData(IXPParameter iDestinationParameter, IXPParameter iSourceParameter){
		// Copies the database identity of a matched stored parameter into the caller's object, so
		// later updates, deletions and deploys address the stored object.
		debug("copyInfrastructureData(IParameter iDestination, IParameter iSource, boolean iIsdeployed)");
		if(iDestinationParameter == null || iSourceParameter == null){
			debug("copyInfrastructureData - iDestination or/and iSource is(are) null.");
			return 1;
		}
		return setInfrastructureData(iDestinationParameter, iSourceParameter.getID(),
				iSourceParameter.getImplementation(), iSourceParameter.getHandlerImplementation(),
				iSourceParameter.isDeployed());
	}


	// Methods used to execute the complete handler parameter maintenance
	protected int setAllToBeDeleted(){
		debug("setAllToBeDeleted()");
		// Marks every unmarked parameter of the handler's category for deletion. reset then relies
		// on storeParameter reviving the ones that come back.
		return setToBeDeleted(getParameters());
	}

	// Methods used to mark input iParameters as to be deleted
	protected int setToBeDeleted(IXPParameter[] iParameters){
		debug("setToBeDeleted(IParameter[] iParameters)");
		if(iParameters == null){
			return 1;
		}
		int ret = 0;
		for(IXPParameter parameter : iParameters){
			if(setToBeDeleted(this, parameter) != 0)
				ret = 1;
		}
		return ret;
	}

	protected int setToBeDeleted(IXPParameter iParameter){
		return setToBeDeleted(this, iParameter);
	}

	/**
	 * A null parameter or an empty ID means nothing is stored, and the result is 1. Otherwise the
	 * marker is appended to the raw arguments, for example raw "a|b" is written as "a|b" followed
	 * by the marker.
	 */
	private static synchronized int setToBeDeleted(XPHandlerBase iHandlerBase, IXPParameter iParameters){
		debug("setToBeDeleted(IXPParameter iParameters)");
		String paramID = "";
		if(iParameters != null){
			paramID = iParameters.getID();
		}
		if(!"".equals(paramID)){
			MatrixUtilities.executeMQL(iHandlerBase.getContext(),	"mod bus $1 $2 $3 $4 $5", PARAM_OBJ_TYPE, paramID,
					PARAM_OBJ_REV, PARAM_ATTR_ARGS, iParameters.getRawArguments() + TO_BE_DELETED_FLAG);
			iParameters.setIsToBeDeleted(true);
			return 0;
		} else {
			return 1;
		}
	}

	// method used to revive input iParameters planned to be deleted
	protected int reviveParameters(IXPParameter[] iParameters){
		debug("reviveParameter(IParameter[] iParameters)");
		if(iParameters == null){
			return 1;
		}
		int ret = 0;
		for(IXPParameter parameter : iParameters){
			if(reviveParameter(this, parameter) != 0)
				ret = 1;
		}
		return ret;
	}

	/**
	 * Writes the raw arguments back without the marker. Marked parameters were parsed after the
	 * marker was cut off, so their raw arguments no longer contain it.
	 */
	private static synchronized int reviveParameter(XPHandlerBase iHandlerBase, IXPParameter iParameters){
		debug("reviveParameter(IParameter iParameters)");
		String paramID = "";
		if(iParameters != null){
			paramID = iParameters.getID();
		}
		if(!"".equals(paramID)){
			MatrixUtilities.executeMQL(iHandlerBase.getContext(),
					"mod bus $1 $2 $3 $4 $5", PARAM_OBJ_TYPE, paramID, PARAM_OBJ_REV, PARAM_ATTR_ARGS, iParameters.getRawArguments());
			iParameters.setIsToBeDeleted(false);
			return 0;
		} else {
			return 1;
		}
	}

	// Method used to delete the whole parameters stored
	// (all deployed and present versions of all parameters planned to be deleted)
	protected int deleteAllParameters(){
		debug("deleteAllParameters()");
		// Both lists are read before any deletion, so deleting the unmarked set does not change
		// which marked objects are deleted next.
		IXPParameter[] params = getParameters();
		IXPParameter[] toBeDeleted = getToBeDeletedParameters();
		int ret = 0;
		if(deleteParameters(params) != 0)
			ret = 1;
		if(deleteParameters(toBeDeleted) != 0)
			ret = 1;
		return ret;
	}

	// Method used to delete the whole parameters sets in input list
	protected int deleteParameters(IXPParameter[] iParameters){
		debug("deleteParameter(IParameter[] iParameters)");
		if(iParameters == null){
			return 1;
		}
		int ret = 0;
		for(IXPParameter param : iParameters){
			if(deleteParameter(this, param) != 0)
				ret = 1;
		}
		return ret;
	}

	// method used to delete a parameter
	protected int deleteParameter(IXPParameter iParameter){
		return deleteParameter(this, iParameter);
	}
	// Even if the parameter was not stored in DB, there can be one equal (equals or equalsExceptDes-
	// cription in DB). In this case, this equivalent one must be deleted.
	private static synchronized int deleteParameter(XPHandlerBase iHandlerBase, IXPParameter iParameter){
		debug("deleteParameter(IParameter iParameter)");
		if(iParameter == null){
			debug("deleteParameter - iParameter is null");
			return 1;
		}
		if(iParameter.isStored()){
			MatrixUtilities.executeMQL(iHandlerBase.getContext(), "delete bus $1 $2 $3",
					PARAM_OBJ_TYPE, iParameter.getID(), PARAM_OBJ_REV);
			iParameter.setID("");
		} else {
			debug("deleteParameter - parameter is not stored...");
			IXPParameter[] dbParameters = iHandlerBase.getParameters();
			for(IXPParameter param : dbParameters){
				if(param.equals(iParameter) || param.equalsExceptDescription(iParameter)){
					debug("deleteParameter - ...but one in DB is equal -> delete it");
					deleteParameter(iHandlerBase, param);
				}
			}
			dbParameters = iHandlerBase.getToBeDeletedDeployedParameters();
			for(IXPParameter param : dbParameters){
				if(param.equals(iParameter) || param.equalsExceptDescription(iParameter)){
					debug("deleteParameter - ...but one in DB is equal (and planned to be deleted) -> delete it");
					deleteParameter(iHandlerBase, param);
				}
			}
		}
		return 0;
	}

	protected int setIsDeployed(IXPParameter[] iParameters, boolean iIsDeployed){
		debug("setIsDeployed(IParameter[] iParameters, boolean iIsDeployed)");
		if(iParameters == null){
			return 1;
		}
		int ret = 0;
		for(IXPParameter parameter : iParameters){
			if(setIsDeployed(this, parameter, iIsDeployed) != 0)
				ret = 1;
		}
		return ret;
	}

	protected int setIsDeployed(IXPParameter iParameter, boolean iIsDeployed){
		return setIsDeployed(this, iParameter, iIsDeployed);
	}

	private static synchronized int setIsDeployed(XPHandlerBase iHandlerBase, IXPParameter iParameter, boolean iIsDeployed){
		debug("setIsDeployed(IParameter iParameter, boolean iIsDeployed)");
		if(iParameter == null){
			return 1;
		}
		String paramID = iParameter.getID();
		// An empty ID means the parameter was never stored, so there is no object whose flag could
		// change.
		if("".equals(paramID)){
			return 1;
		}

		// Set previous version to null
		iParameter.setPreviousVersion(null);
		// Clears the previous-version link and then writes TRUE or FALSE into the deploy flag; the
		// in-memory flag is updated afterwards to match.
		MatrixUtilities.executeMQL(iHandlerBase.getContext(), "mod bus $1 $2 $3 $4 $5", PARAM_OBJ_TYPE, paramID,
				PARAM_OBJ_REV, PARAM_ATTR_DEPL_FLAG, (iIsDeployed)?MQL_TRUE:MQL_FALSE);
		iParameter.setIsDeployed(iIsDeployed);
		return 0;
	}

	// method used to get modified parameters
	protected IXPParameter[] getModifiedParameters(){
		// Pairs each not-deployed parameter with the first deployed, marked parameter it conflicts
		// with. That marked one becomes its previous version, and unmatched parameters are left
		// out.
		IXPParameter[] notDeployedParameters = getNotDeployedParameters();
		IXPParameter[] toBeDeletedDeployedParameters = getToBeDeletedDeployedParameters();
		IXPParameter[] result = new IXPParameter[0];

		for(IXPParameter notDepParameter : notDeployedParameters){
			for(IXPParameter toBeDelDepParameter : toBeDeletedDeployedParameters){
				if(notDepParameter.isConflictual(toBeDelDepParameter)){
					notDepParameter.setPreviousVersion(toBeDelDepParameter);
					result = notDepParameter.addMeTo(result);
					break;
				}
			}
		}
		return result;
	}

	protected int parametersModificationDone(IXPParameter[] iParameters){
		debug("parameterModificationDone(IParameter[] iParameters, boolean iIsDeployed)");
		if(iParameters == null){
			return 1;
		}
		int ret = 0;
		for(IXPParameter parameter : iParameters){
			if(parameterModificationDone(parameter) != 0)
				ret = 1;
		}
		return ret;
	}

	/**
	 * Deletes the previous version, if any, then flags the parameter as deployed. It returns 1 if
	 * either step failed, and the second step runs even when the first one fails.
	 */
	protected int parameterModificationDone(IXPParameter iParameter){
		int ret = 0;
		IXPParameter previousVersion = iParameter.getPreviousVersion();
		if(previousVersion != null){
			ret = (deleteParameter(this, previousVersion) == 0) ? ret : 1;
		}
		return (setIsDeployed(this, iParameter, true) == 0) ? ret : 1;
	}


	// Methods used to generate a new unique external identifier for a parameter
	// numeric value of the counter attribute PARAM_ATTR_ARGS is initially "0"
	// the returned value is stored in a string in the following form:
	// Param_000001 where 000001 is the incrementing number
	// CAUTION : SYNCHRONIZED METHOD because creation of different counters MUST BE LINEAR
	private static synchronized String getNewId(XPHandlerBase iHandlerBase){
		return getNewId(iHandlerBase, false);
	}
	// iCreateAutoCounter is just used to avoid infinite loop if no Counter can be
	// found (even after creation) --> in this case, get the PARAM_NAME_PREFIX + "XXX" ID
	private static synchronized String getNewId(XPHandlerBase iHandlerBase, boolean iCreateAutoCounter){
		debug("String getNewId(" + iCreateAutoCounter + ")");

		// Search of the counter
		String result = "";
		// A blank query result means no counter object exists in the database.
		String wsExists = MatrixUtilities.executeMQL(iHandlerBase.getContext(), "temp query bus $1 $2 $3", PARAM_OBJ_TYPE,
				PARAM_COUNTER_NAME, PARAM_OBJ_REV);

		if( wsExists != null && (!"".equals(wsExists.trim())) ){ // workspace contains the counter
			result = MatrixUtilities.executeMQL(iHandlerBase.getContext(),
					"print bus $1 $2 $3 select $4 dump;", PARAM_OBJ_TYPE, PARAM_COUNTER_NAME,
					PARAM_OBJ_REV, "attribute[" + PARAM_ATTR_ARGS + "]");
		}

		int digitNb = 0;
		// A non-numeric counter value returns the first ID without writing to the counter.
		if(result != null && (!"".equals(result.trim())) ){ // A counter exists
			// take the value from the counter and increment it
			try{
				digitNb = Integer.parseInt(result);
			} catch(NumberFormatException nfe){
				digitNb = 0;
				return PARAM_NAME_PREFIX + "000001";
			}
			// The counter is written before the ID is checked, so each retry through the recursive
			// call consumes one more number.
			digitNb++;
			// Write the new value
			MatrixUtilities.executeMQL(iHandlerBase.getContext(),
					"mod bus $1 $2 $3 $4 $5", PARAM_OBJ_TYPE, PARAM_COUNTER_NAME, PARAM_OBJ_REV,
					PARAM_ATTR_ARGS, String.valueOf(digitNb));
			// Generate the return value depending on the length of the digitNb

			result = "" + digitNb;
			String queryResult;

			// Pads to six digits: 7 gives "Param_000007", 42 gives "Param_000042", and values from
			// 100000 up are used unpadded, for example 1234567 gives "Param_1234567".
			if(digitNb < 10){
				result = PARAM_NAME_PREFIX + "00000" + digitNb;
			} else if(digitNb < 100){
				result = PARAM_NAME_PREFIX + "0000" + digitNb;
			} else if(digitNb < 1000){
				result = PARAM_NAME_PREFIX + "000" + digitNb;
			} else if(digitNb < 10000){
				result = PARAM_NAME_PREFIX + "00" + digitNb;
			} else if(digitNb < 100000){
				result = PARAM_NAME_PREFIX + "0" + digitNb;
			} else {
				result = PARAM_NAME_PREFIX + digitNb;
			}

			// CAUTION : avoid creating already existing IDs : just increment
			// one more time (indeed, the "result" is the one of a new parameter)
			queryResult = MatrixUtilities.executeMQL(iHandlerBase.getContext(), "print bus $1 $2 $3 select $4 dump",
					PARAM_OBJ_TYPE, result, PARAM_OBJ_REV, "exists");
			// If an object with this name already exists, the method calls itself again, which
			// increments the counter once more.
			if(queryResult != null && "TRUE".equalsIgnoreCase(queryResult.trim())){
				return getNewId(iHandlerBase, iCreateAutoCounter);
			} else {
				return result;
			}
		} else { // Counter does not exist
			// Reached only on the second pass after the counter was created and still not found,
			// and it returns the prefix plus "XXX" to stop the recursion.
			if(iCreateAutoCounter){
				return PARAM_NAME_PREFIX + "XXX";
			}
			// need to create a new one before returning "result" (here, after the "else")
			// create a counter object having attribute "result", whose value is 0
			final String addBusMQL = "add bus $1 $2 $3 policy $4 vault $5 $6 $7 $8 $9 $10 $11";
			List<String> listAddBus = new ArrayList<String>();
			listAddBus.add(PARAM_OBJ_TYPE);
			listAddBus.add(PARAM_COUNTER_NAME);
			listAddBus.add(PARAM_OBJ_REV);
			listAddBus.add(PARAM_POLICY);
			listAddBus.add(PARAM_VAULT);
			listAddBus.add(PARAM_ATTR_CATEGORY);
			listAddBus.add("");
			listAddBus.add(PARAM_ATTR_ALIAS);
			listAddBus.add("");
			listAddBus.add(PARAM_ATTR_ARGS);
			listAddBus.add("0");
			String allMQL = addBusMQL;
			if(!"".equals(iHandlerBase.getAdminUser())){
				// Here the owner keyword is written literally in the command and only the user
				// name is a placeholder.
				allMQL = allMQL + " owner $12";
				listAddBus.add(iHandlerBase.getAdminUser());
			}

			MatrixUtilities.executeMQL(iHandlerBase.getContext(), allMQL, listAddBus.toArray(new String[0]));
			return getNewId(iHandlerBase, true);
		}
	}



	// Design methods
	// Instance creation, SortUniq, init
	protected static IXPHandler getInstance(Context iContext, String iImplementation){
		// The context is set only on a successfully created handler, so a bad class name returns
		// null.
		debug("getInstance(Context iContext, String iImplementation)");
		IXPHandler ret = getInstance(iImplementation);
		if(ret != null)
			ret.setContext(iContext);
		return ret;
	}

	private static IXPHandler getInstance(String iImplementation){
		debug("getInstance(String iImplementation)");
		try{
			Class<?> theClass = Class.forName(iImplementation);
			// Any failure, such as a missing class, no accessible no-argument constructor or a
			// class that is not a handler, is caught and returns null.
			return (IXPHandler)theClass.newInstance();
		} catch (Exception e) {
			return null;
		}
	}

	// Methods used to sort parameters properly
	protected static IXPParameter[][] sortByHandlerImplementation(IXPParameter[] iParams){
		// Groups parameters by handler implementation in first-seen order. For example handlers
		// H1, H2, H1 give groups [[p1,p3],[p2]], with each group keeping the input order; a null
		// input gives an empty array.
		debug("sortByHandlerImplementation(IParameter[] iParameter)");
		IXPParameter[][] result = new IXPParameter[0][];
		if(iParams == null){
			return result;
		}
		String[] hdlImpls = new String[0];
		// get all different values encountered
		for(IXPParameter p : iParams){
			int i = 0;
			for(i=0; i<hdlImpls.length; i++){
				if(hdlImpls[i].equals(p.getHandlerImplementation())){
					break;
				}
			}
			if(i >= hdlImpls.length){
				String[] tmp = hdlImpls;
				hdlImpls = new String[tmp.length+1];
				for(i=0; i<tmp.length; i++){
					hdlImpls[i] = tmp[i];
				}
				hdlImpls[tmp.length] = p.getHandlerImplementation();
			}
		}

		// sort
		result = new IXPParameter[hdlImpls.length][];
		for(int i=0; i<result.length; i++){
			result[i] = new IXPParameter[0];
			for(IXPParameter p : iParams){
				if(hdlImpls[i].equals(p.getHandlerImplementation())){
					IXPParameter[] tmp = result[i];
					result[i] = new IXPParameter[result[i].length+1];
					for(int j=0; j<tmp.length; j++){
						result[i][j] = tmp[j];
					}
					result[i][tmp.length] = p;
				}
			}
		}
		return result;
	}

	protected static IXPParameter[][] sortByImplementation(IXPParameter[] iParams){
		// Same grouping as above, keyed on the parameter implementation instead of the handler
		// implementation.
		debug("sortByImplementation(IParameter[] iParameter)");
		IXPParameter[][] result = new IXPParameter[0][];
		if(iParams == null){
			return result;
		}
		String[] impls = new String[0];
		// get all different values encountered
		for(IXPParameter p : iParams){
			int i = 0;
			for(i=0; i<impls.length; i++){
				if(impls[i].equals(p.getImplementation())){
					break;
				}
			}
			if(i >= impls.length){
				String[] tmp = impls;
				impls = new String[tmp.length+1];
				for(i=0; i<tmp.length; i++){
					impls[i] = tmp[i];
				}
				impls[tmp.length] = p.getImplementation();
			}
		}

		// sort
		result = new IXPParameter[impls.length][];
		for(int i=0; i<result.length; i++){
			result[i] = new IXPParameter[0];
			for(int j=0; j<iParams.length; j++){
				if(impls[i].equals(iParams[j].getImplementation())){
					IXPParameter[] tmp = result[i];
					result[i] = new IXPParameter[result[i].length+1];
					for(int k=0; k<tmp.length; k++){
						result[i][k] = tmp[k];
					}
					result[i][tmp.length] = iParams[j];
				}
			}
		}
		return result;
	}

	// sort parameters first by Handler implementation and then by
	// Implementation
	protected static IXPParameter[][][] sortByHandlerImplementationThenByImplementation(
			IXPParameter[] iParams){
		// Groups by handler implementation first, then splits each group by implementation, so
		// result[h][i] holds the parameters of one handler and one implementation pair.
		debug("sortByHandlerImplementationThenByImplementation(IParameter[] iParameter)");
		IXPParameter[][] tmpParams = sortByHandlerImplementation(iParams);
		IXPParameter[][][] result = new IXPParameter[tmpParams.length][][];
		for(int i=0; i<result.length; i++){
			result[i] = sortByImplementation(tmpParams[i]);
		}
		return result;
	}


	public String[] getHandlerPrereqImpl(){
		debug("getHandlerPrereqImpl");
		String[] result = new String[1];
		// The application-integration handler is the only declared prerequisite.
		result[0] = AppIntHandler.class.getName();
		return result;
	}

	// Default usages methods
	// Read
	protected IXPParameter[] read(XPHandlerBase iHandlerBase){
		return iHandlerBase.getParameters();
	}

	// Store
	protected int store(XPHandlerBase iHandlerBase, IXPParameter[] iParameters){
		return iHandlerBase.storeParameters(iParameters);
	}

	// Deploy
	protected int deploy(XPHandlerBase iHandlerBase){
		int ret = 0;
		// Deletes marked parameters first, then flags the remaining not-deployed ones as deployed.
		// Both steps run and the result is 1 if either failed.
		if(iHandlerBase.deleteParameters(iHandlerBase.getToBeDeletedParameters()) != 0)
			ret = 1;
		if(iHandlerBase.setIsDeployed(iHandlerBase.getNotDeployedParameters(), true) != 0)
			ret = 1;
		return ret;
	}

	// GetData
	protected int getData(XPHandlerBase iHandlerBase){
		int ret = 0;
		// Drops undeployed changes: it deletes not-deployed objects, marked and unmarked, then
		// revives deployed ones that were marked, which restores the last deployed state.
		if(iHandlerBase.deleteParameters(iHandlerBase.getNotDeployedParameters()) != 0)
			ret = 1;
		if(iHandlerBase.deleteParameters(iHandlerBase.getToBeDeletedNotDeployedParameters()) != 0)
			ret = 1;
		if(iHandlerBase.reviveParameters(iHandlerBase.getToBeDeletedDeployedParameters()) != 0)
			ret = 1;
		return ret;
	}

	// GetData with params
	protected int getData(XPHandlerBase iHandlerBase, IXPParameter[] iParameters){
		int ret = 0;
		// Replaces everything in the category with the given parameters: it deletes all objects,
		// stores the given ones and flags them as deployed.
		if(iHandlerBase.deleteParameters(iHandlerBase.getParameters()) != 0)
			ret = 1;
		if(iHandlerBase.deleteParameters(iHandlerBase.getToBeDeletedParameters()) != 0)
			ret = 1;
		if(iHandlerBase.storeParameters(iParameters) != 0)
			ret = 1;
		if(iHandlerBase.setIsDeployed(iParameters, true) != 0)
			ret = 1;

		return ret;
	}

	// Reset
	protected int reset(XPHandlerBase iHandlerBase){
		debug("reset");
		int ret = 0;
		// Marks all current parameters, then stores the defaults. Defaults equal to a marked
		// parameter are revived by storeParameter, and the others are added as new.
		if(iHandlerBase.setToBeDeleted(iHandlerBase.getParameters()) != 0){
			ret = 1;
		}
		if(storeParametersNoImplementationUpdate(getDefault(iHandlerBase)) != 0){
			ret = 1;
		}
		return ret;
	}

	// upgrade and getDefault (defaults overridable)
	public int upgrade(String previousVersion){
		debug("    Upgrade : Nothing to do");
		return 0;
	}

	protected int redeploy(IXPHandler handler, IXPParameter[] allParamsIn, IXPParameter[] deployedParamsIn,
			IXPParameter[] toBeMaintainedParamsIn, IXPParameter[] toBeDeletedParamsIn){
		// Deletion results are ignored here. The following steps stop at the first failure and
		// return 1.
		deleteParameters(allParamsIn);
		deleteParameters(deployedParamsIn);
		deleteParameters(toBeMaintainedParamsIn);
		deleteParameters(toBeDeletedParamsIn);

		// The maintained and all sets are stored and deployed together, then the maintained set is
		// marked. The deployed and to-be-deleted sets are then stored as undeployed, and the
		// to-be-deleted set is marked as well.
		if(handler.store(toBeMaintainedParamsIn) != 0) return 1;
		if(handler.store(allParamsIn) != 0) return 1;
		if(handler.deploy() != 0) return 1;
		if(setToBeDeleted(toBeMaintainedParamsIn) != 0) return 1;

		if(handler.store(deployedParamsIn) != 0) return 1;
		if(handler.store(toBeDeletedParamsIn) != 0) return 1;
		if(setToBeDeleted(toBeDeletedParamsIn) != 0) return 1;
		return 0;
	}

	public IXPParameter[] getDefault(IXPHandler iHandler){
		debug("getDefault");
		// Application-integration handlers have no default parameters.
		if(AppIntHandler.class.isInstance(iHandler)){
			return new IXPParameter[0];
		}
		String handlerImpl = iHandler.getClass().getName();
		String[] implementations = getParameterizationProperties().getAllParameterImplementations(handlerImpl);
		IXPParameter[] result = new IXPParameter[0];
		for(String implementation : implementations){
			// One instance per implementation only supplies the argument labels used to look up
			// default value sets. Each value set then gets a fresh instance, so the parameters in
			// the result do not share state.
			IXPParameter parameter = XPParameterBase.getInstance(iHandler.getContext(), implementation);
			if(parameter== null){
				debug("getDefault - Error while instanciating parameter " + implementation);
				continue;
			}
			String[][] valuesSets = getParameterizationProperties().getDefaultValuesSets(
					implementation,
					handlerImpl,
					parameter.getArgumentsLabels());
			for(String[] values : valuesSets){
				parameter = XPParameterBase.getInstance(iHandler.getContext(), implementation);
				if(parameter == null)
					continue;
				parameter.setHandlerImplementation(handlerImpl);
				try{
					// A value set the instance rejects is skipped, and the other sets and
					// implementations still produce parameters.
					parameter.setArguments(values);
				} catch(Exception e) {
					debug("getDefault - setArguments exception");
					continue;
				}
				result = parameter.addMeTo(result);
			}
		}
		return result;
	}


	// Logger update
	private ParameterizationLogger _logger = new ParameterizationLogger();

	public void log(int iLevel, String iText){
		// Logging goes to a logger owned by this handler instance, so getLogs and flushLog act
		// only on this handler's messages.
		_logger.log(iLevel, iText);
	}

	public String[] getLogs(int iLevel){
		return _logger.getLogs(iLevel);
	}

	public void flushLog(){
		_logger.flush();
	}
}
