package com.calnera.vplm.TeamAttributeCustomize;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.calnera.vplm.LifecycleTopology.LifecycleCheckBase;
import com.calnera.vplm.ParameterizationInfrastructure.IXPParameter;
import com.calnera.vplm.ParameterizationInfrastructure.XPHandlerBase;
import com.calnera.vplm.TeamAttributeCustomize.managers.IManager;
import com.calnera.vplm.TeamAttributeCustomize.managers.ManagerFactory;
import com.calnera.vplm.applicationsIntegrationInfra.AppIntHandler;
import com.calnera.vplm.parameterizationUtilities.MatrixUtilities;
import com.calnera.vplm.parameterizationUtilities.NTParamUtilities;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import matrix.db.Context;

public class TeamAttributeCustomize extends XPHandlerBase
{
    /**
     * Forces the use of a page for NLS data
     */
    public final static boolean FORCE_PAGE_FOR_NLS = true;
    /**
     * Domain for internationalization file 
     */
    public final static String DOMAIN = "AttributeDef";
    
    /** enables the use of the attributes order
     */
    private boolean ENABLE_ORDER = true;


    /**
     * Available languages codes
     */
    public final static String[] LOCAL_CODES = {
	"", "en", "de", "es", "fr", "it", "ja", "zh_CN"
    };

    /**
     * Attribute types
     */
    public final static String STR_BOOLEAN = "Boolean";
    public final static String STR_STRING = "String";
    public final static String STR_REAL = "Real";
    public final static String STR_INTEGER = "Integer";
    public final static String STR_DATE = "Date";
    
    public final static String TRUE_VALUE = "TRUE";
    public final static String FALSE_VALUE = "FALSE";

    /**
     * return codes
     */
    public final static int SUCCESS = 0;
    public final static int ONLY_STORE_OK = 1;
    public final static int ERROR = -1;

    /** to allow use in ODT */
    private static boolean _odtMode = false;
    public static final synchronized void setODTMode(boolean newODTMode) { _odtMode = newODTMode; }
    public static final synchronized boolean getODTMode() { return _odtMode; }

    /** 
     * trace
     */
    private final static ParameterizationTrace _trace
	= ParameterizationTrace.get("TeamAttributeCustomize");
    private static void debug(String action)
    {
	_trace.traceText("TeamAttributeCustomize::" + action);
    }

    /**
     * Reads the parameters and returns them
     * @return the Parameters read
     */
    public IXPParameter[] read()
    {
	debug("read()");
	return this.getParameters();
    }

    /**
     * Reads the attributes properties of the given collection
     * @param <i>collectionID</i> ID of collection
     * @return the read attributes
     */
    public AttributeProperties[] readAttributeProperties(final String collectionID)
    {
	debug("readAttributeProperties("+collectionID+")");
	return AttributeProperties.getAttributeProperties(collectionID, this.getParameters());
    }

    /**
     * Reads the attributes order of the given collection
     * @param <i>collectionID</i> ID of collection
     * @return the read attributes orders
     */
    public AttributesOrder[] readAttributesOrder(final String collectionID)
    {
	debug("readAttributesOrder("+collectionID+")");
	return AttributesOrder.getAttributesOrder(collectionID, this.getParameters());
    }


    /**
     * Stores the given attributes parameters, but doesn't deploy them (<i>SUCCESS</i> or <i>ONLY_STORE_OK</i> on error)
     * @param <i>newParameters</i> Parameters to store (All the parameters to be stored).
     */
    public int store(final IXPParameter[] newParameters)
    {
	debug("store");

	AttributeProperties[][] tabOfAttributes
	    = AttributeProperties.getSortedAttributeProperties(newParameters);

	int result = SUCCESS;

	// store in files the attributes
	for (AttributeProperties[] collectionAttributes : tabOfAttributes) {
	    collectionAttributes[0].getCollectionID();
	    final IXPParameter params[] = collectionAttributes;
	    if (this.storeParametersStoredAndDeployedPriority(params) != SUCCESS) {
		result = ONLY_STORE_OK;
	    }
	}
	AttributesOrder[][] tabOfOrders = AttributesOrder.getSortedAttributesOrder(newParameters);

	// store in files the order of the attributes
	for (AttributesOrder[] collectionOrders : tabOfOrders) {
	    collectionOrders[0].getCollectionID();
	    final IXPParameter params[] =  collectionOrders;
	    if (this.storeParameters(params) != SUCCESS) {
		result = ONLY_STORE_OK;
	    }
	}
	return result;
    }

    /** number of modified attributes */
    private int _nbOfModifiedAttributes = -1;

    /** manager operation : add attributes */
    private final static int MANAGERS_ADD = 1;
    /** manager operation : remove attributes */
    private final static int MANAGERS_REMOVE = 2;
    /** manager operation : deploy attributes */
    private final static int MANAGERS_DEPLOY = 3;
    /** manager operation : rollback attributes */
    private final static int MANAGERS_ROLLBACK = 4;

    /**
     * Deploys the already stored parameters that aren't deployed (0 on success, 1 on error)
     */
    public int deploy()
    {
	debug("deploy()");
	String[] tabOfCollectionsID = this.getAllCollectionIDs();

	int result = SUCCESS;  // on success

	for (String collectionID : tabOfCollectionsID)
	    if (this.deploy(collectionID) != SUCCESS) {result = 1;}
	
	return result;
    }

    /**
     * Deploys the modifications with creation/update/deletion (0 on success, 1 on error)
     * @param <i>collectionID</i> the collection name
     */
    public int deploy(String collectionID)
    {
	debug("deploy("+collectionID+")");

	// check if distrib is installed
        boolean hb = false;
	try
	{
	    AttributeCustomizeFile file = new AttributeCustomizeFile(getContext(), "distrib");
	    if (file.exists()) hb = true;
	}
	catch (Exception e) {hb = false;}
	final boolean bo = getDeployToDistrib() && hb;
	debug("deployToDistrib == " + bo);

	// get collection(s) of attributes
	AttributeCollection collection = AttributeCollection.getCollection(this.getContext(), collectionID);

	if (collection == null)
	{
	    debug("collection == null !");
	    return 1;
	}

	int result = SUCCESS;  // on success

	// get modified parameters

	final IXPParameter[] modifiedParameters = this.getModifiedParameters();

	// A caller that passes a count to setAddedAttributes must match the number of modified
	// parameters exactly. A value of -1 turns this check off. Any mismatch aborts before any
	// manager runs.
	if (_nbOfModifiedAttributes >=0 && (_nbOfModifiedAttributes != modifiedParameters.length))
	{
	    // an error in internal..
	    debug("ERROR in number of added attributes");
	    return 1;
	}

	// The count is cleared once it has been checked, so a later deploy of another collection in
	// the same call to deploy() skips the check. If the check fails, the early return above leaves
	// the count set.
	_nbOfModifiedAttributes = -1;  // the first time only..

	// get the attributes from the parameters
	final AttributeProperties[] modificationsData
	    = AttributeProperties.getAttributeProperties(collectionID, modifiedParameters);

	for (AttributeProperties one : modificationsData) {
	    // Each modified attribute is compared with its previous version, so the managers can act
	    // only on what changed.
	    one.setWhatChanged((AttributeProperties)one.getPreviousVersion());
	    debug(">>>> Modify attribute : " + one.getUserName()+ " What changed: " + one.whatChanged());
	}

	// run manager : update
	boolean update = runManagers(collection, modificationsData, MANAGERS_ADD, hb, collection.getModificationManagerList());
        
	if (update)
	{
	    // confirm the parametrers
	    this.parametersModificationDone(modificationsData);

	    // go ahead even if there is an error

	    // run manager : update distrib
	    if (bo)
		runManagers(collection, modificationsData, MANAGERS_DEPLOY, hb, collection.getModificationManagerList());

	    // delete the ToBeDeleted parameters that are not deployed
	    final IXPParameter[] deletedNotDeployedParameters
		= this.getToBeDeletedNotDeployedParameters();

	    // The order parameters are deleted before the attribute parameters of the same set, and
	    // the same order is used for the deployed deletions below.
	    if (this.deleteParameters(AttributesOrder.getAttributesOrder(collectionID, deletedNotDeployedParameters))
		!= SUCCESS) {
		result = 1;
	    }
	    if (this.deleteParameters(AttributeProperties.getAttributeProperties(collectionID, deletedNotDeployedParameters))
		!= SUCCESS) {
		result = 1;
	    }

	    // delete the ToBeDeleted already deployed parameters
	    IXPParameter[] deletedDeployedParameters
		= this.getToBeDeletedDeployedParameters();

	    // remove order information for deleted attributes
	    if (this.deleteParameters(AttributesOrder.getAttributesOrder(collectionID, deletedDeployedParameters))
		!= SUCCESS) {
		result = 1;
	    }

	    final AttributeProperties[] deletionsData
		= AttributeProperties.getAttributeProperties(collectionID, deletedDeployedParameters);

	    for (AttributeProperties one : deletionsData)
		debug(">>>> Delete attribute : " + one.getUserName());

	    // run manager
	    boolean delete = runManagers(collection, deletionsData, MANAGERS_REMOVE, hb, collection.getDeploymentManagerTypeList());
        
	    if (delete)
	    {
		// go ahead even if there are errors
		this.deleteParameters(deletionsData);
	    }
	    else
	    {
		result = 1;
	    }

	    // run manager : delete distrib
	    if (bo)
		runManagers(collection, deletionsData, MANAGERS_DEPLOY, hb, collection.getDeploymentManagerTypeList());


	    // register the non-Deployed parameters that aren't ToBeDeleted parameters
	    final IXPParameter[] newParameters = this.getNotDeployedParameters();

	    // deploy the order information, dropping the empty ones
	    for (AttributesOrder one : AttributesOrder.getAttributesOrder(collectionID, newParameters)) {
		// An order with no names is never deployed. It is deleted, so an empty order cannot be
		// read back by getAddedAttributes.
		if (one.getAttributeUserNames().length == 0) {
		    if (this.deleteParameter(one) != SUCCESS) {
			result = 1;
		    }
		} else {
		    if (this.setIsDeployed(one, true) != SUCCESS) {
			result = 1;
		    }
		}
	    }


	    // get the attributes from the parameters
	    final AttributeProperties[] creationsData
		= AttributeProperties.getAttributeProperties(collectionID, newParameters);

	    for (AttributeProperties one : creationsData)
		debug(">>>> Add attribute : " + one.getUserName());

	    // run manager
	    boolean create = runManagers(collection, creationsData, MANAGERS_ADD, hb, collection.getDeploymentManagerTypeList());

	    if (create)
	    {
		// go ahead even if there are errors
		this.setIsDeployed(creationsData, true);
	    }
	    else
	    {
		result = 1;
	    }

	    // run manager : create distrib
	    if (bo)
		runManagers(collection, creationsData, MANAGERS_DEPLOY, hb, collection.getDeploymentManagerTypeList());
	}
	else
	{
	    return 1;
	}

	// as close as possible to deployment
	debug("Calling invalidateDicoCache");
	// The cache is invalidated after all creations and deletions, so the dictionary reloads the
	// final state.
	if (this.invalidateDicoCache(getContext()) == 1)
	{result = 1;}

	debug("deploy::returning::"+result);
	return result;
    }
    /**
     * call dico invalidation fron other jpo
     */
    public int invalidateDicoCacheJPO(Context ctx)
    {
        return(invalidateDicoCache(ctx));
    }
    

    /**
     * Invalidate dico cache (0 on success, 1 on error)
     */
    private int invalidateDicoCache(Context context)
    {
        debug("invalidateDicoCache::");
            
        try {
            // The meaning of the 2 passed to invalidate is not shown here, and the value is kept
            // as is.
            new IPLMDictionaryPublicFactory().getDictionary().invalidate(context, 2, null);
            return SUCCESS;
        }
        catch (Exception e) {
            debug("invalidateDicoCache::MatrixException while calling dico!");
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Runs the given managers, for the given collections and parameters
     * @param <i>parent</i> parent collection of the given collections
     * @param <i>params</i> AttributeProperties parameters (all same collection)
     * @param <i>operation</i> <i>MANAGERS_ADD</i>, <i>MANAGERS_REMOVE</i>, <i>MANAGERS_DEPLOY</i> or <i>MANAGERS_ROLLBACK</i>
     * @param <i>distribInstalled</i> if <i>true</i> the deploy and rollback operations are run
     * @param <i>typeTab</i> types of the managers to create
     * @return if successful returns <i>true</i>. Returns <i>false</i> if an error occurred
     */
    public boolean runManagers(AttributeCollection parent, AttributeProperties[] params, int operation, boolean distribInstalled, int[] typeTab)
    {
	debug("runManagers");
	// A null collection or a null parameter array counts as a failure. An empty array counts as
	// success with nothing to do.
	if (parent == null || params == null) {
	    return false;
	} else if (params.length == 0) {
	    // no modification. 
	    return true;
	} else if (!distribInstalled && (operation == MANAGERS_DEPLOY || operation == MANAGERS_ROLLBACK)) {
	    return true;
	}

	IManager[] tabOfManagers = null;

	// get the managers
	boolean result = true; // on success
	try {
	    tabOfManagers  = new ManagerFactory(this.getContext(), parent).createManagerArray(typeTab);
	} catch (Exception e) {
	    // problems in matrix trying to get the managers
	    return false;
	}

	// run managers (OK if one)
	int i = 0;
	for (; i < tabOfManagers.length; ++i)
	{
	    // update/remove problems are handled by the managers
	    switch (operation)
	    {
	    case MANAGERS_ADD :
		// checkDone filters the parameters before update. Each manager's result is ANDed in, so
		// one failure makes the whole run fail.
		result &= (!(tabOfManagers[i].update(tabOfManagers[i].checkDone(params)) != SUCCESS));
		break;
	    case MANAGERS_REMOVE :
		result &= (tabOfManagers[i].remove(params) == SUCCESS);
		break;
	    case MANAGERS_DEPLOY :
		tabOfManagers[i].deploy();
		break;
	    case MANAGERS_ROLLBACK :
		tabOfManagers[i].rollback();
		break;
	    default:
		break;
	    }
	    if (!result)
	    {
		this.setErrorMessage("ERROR - COLLECTION='" + parent.getID() + "' - MANAGER='" + ManagerFactory.getManagerTypeName(tabOfManagers[i]) + "'");
		debug("error - manager = " + ManagerFactory.getManagerTypeName(tabOfManagers[i]) + "'");

		// On failure with distribInstalled set, managers i back to 0 are rolled back in reverse order and
		// the loop stops. Without distribInstalled the loop goes on with the remaining managers.
		if (distribInstalled)
		{
		    for (int j = i; j >= 0; --j)
		    {
			tabOfManagers[j].rollback();
		    }
		    break;
		}
	    }
	}
	// if one of managers error, the result is error !
	if (result)
	{
	    debug("runManagers OK");
	    // get all sub collections and repeat the same
	    AttributeCollection[] tabOfSubCollections = parent.getSubCollections();
	    // go ahead even if you have problems   
	    for (int j = 0; j < tabOfSubCollections.length; ++j)
	    {
		// Add and remove recurse into subcollections and roll back subcollections j back to 0 when
		// one fails. Deploy and rollback recurse best-effort, and their results are ignored.
		if (operation != MANAGERS_DEPLOY && operation != MANAGERS_ROLLBACK)
		{
		    boolean local = this.runManagers(tabOfSubCollections[j], params, operation, distribInstalled, typeTab);
		    if (!local)
		    {
			// an error occured with this manager, must go back
			for (int k = j; k >= 0; --k)
			{
			    this.runManagers(tabOfSubCollections[k], params, MANAGERS_ROLLBACK, distribInstalled, typeTab);
			}
			result = false;
			break;            
		    }
		}
		else
		{
		    // ignore result for these 2 operations..go ahead for the next manager..
		    this.runManagers(tabOfSubCollections[j], params, operation, distribInstalled, typeTab);
		}
	    }
	}

	debug("runManagers returns : " + result);

	return result;
    }

    /** same as reset() */
    public int getData() {return this.reset();}
    /**
     * Deletes all the New attributes and revives the ToBeDeleted attributes (0 on success, 1 on error)
     */
    public int reset()
    {    
	String[] tabOfCollectionsID = this.getAllCollectionIDs();

	int result = SUCCESS; // on success

	for (String collectionID : tabOfCollectionsID)
	    if (this.reset(collectionID) != SUCCESS) {result = 1;}

	return result;
    }

    /**
     * "Absolute" reset of the attributes (always <i>SUCCESS</i>)
     * @param <i>collectionID</i> the collection name
     */
    public int reset(String collectionID)
    {
	// delete the new parameters
	IXPParameter[] newParameters = this.getNotDeployedParameters();
	// Order parameters are handled before attribute properties in each step, matching deploy. The
	// results are discarded, so reset always returns SUCCESS.
	this.deleteParameters(AttributesOrder.getAttributesOrder(collectionID, newParameters));
	this.deleteParameters(AttributeProperties.getAttributeProperties(collectionID, newParameters));

	// reset the toBeDeleted parameters
	newParameters = this.getToBeDeletedDeployedParameters();
	this.reviveParameters(AttributesOrder.getAttributesOrder(collectionID, newParameters));
	this.reviveParameters(AttributeProperties.getAttributeProperties(collectionID, newParameters));

	// delete the nonDeployed but toBeDeleted parameters
	newParameters = this.getToBeDeletedNotDeployedParameters();
	this.deleteParameters(AttributesOrder.getAttributesOrder(collectionID, newParameters));
	this.deleteParameters(AttributeProperties.getAttributeProperties(collectionID, newParameters));

	return SUCCESS; // errors are not reported
    }

    /**
     * Returns the dependencies on other applications Handlers
     */
    public String[] getHandlerPrereqImpl()
    {
	String[] prereqs = {AppIntHandler.class.getName()};

	return prereqs;
    }

    /** 
     * Constructors
     */
    public TeamAttributeCustomize() {super(); AttributeCollection.reinitCollections();}
    /**
     * Both constructors reset the AttributeCollection cache, so each instance sees the current
     * collections.
     */
    public TeamAttributeCustomize(Context ctx) {super(ctx); AttributeCollection.reinitCollections();}

    // spec methods

    /**
     * Returns the attributes added by customize, and not deleted according to the given collection
     * @param <i>collectionID</i> attributes collection ID
     * @return an array containing the attributes AttributeProperties information
     */
    public AttributeProperties[] getAddedAttributes(String collectionID)
    {
	debug("getAddedAttributes("+collectionID+")");
	return getAddedAttributes(collectionID, false);
    }

    /**
     * Returns the attributes added by customize, including all non-deleted attributes from the collection
     * @param <i>collectionID</i> attributes collection ID
     * @param <i>forJSP</i> if <i>true</i> the UI data of the attributes is set
     * @return a list containing the attributes AttributeProperties information
     */
    public AttributeProperties[] getAddedAttributes(String collectionID, boolean forJSP){
	debug("getAddedAttributes("+collectionID+","+forJSP+")");
	AttributeProperties[] attrs = this.readAttributeProperties(collectionID);
	AttributesOrder[] attrOrders = this.readAttributesOrder(collectionID);
	// Reordering happens only when exactly one order parameter exists. With none, or with more
	// than one, the stored order is kept.
	if (ENABLE_ORDER && attrOrders.length == 1) {
	    String[] names = attrOrders[0].getAttributeUserNames();
	    // now, names contains the list of names in the right order
	    for (int i = 0; i < attrs.length; i++) {
		// This is a pairwise pass. Whichever of p1 or p2 is met first in names wins. If p2 appears
		// earlier in the list, or p1 is absent and p2 is present, they are swapped. For example,
		// with names [b,a] and attrs [a,b], k=0 matches b, so the two are swapped to give [b,a].
		// Attributes not in names sink to the end.
		for (int j = i + 1; j < attrs.length; j++) {
		    boolean foundI = false;
		    boolean foundJ = false;
		    AttributeProperties p1 = attrs[i];
		    AttributeProperties p2 = attrs[j];
		    for (int k = 0; k < names.length; k++) {
			// Attributes are matched by user name, or by VPM name when the user name is null or
			// empty.
			if (names[k].equals((p1.getUserName() != null && !p1.getUserName().isEmpty()) ? p1.getUserName() : p1.getVPMName())) {
			    foundI = true;
			    break;
			}

			if (names[k].equals((p2.getUserName() != null && !p2.getUserName().isEmpty()) ? p2.getUserName() : p2.getVPMName())) {
			    foundJ = true;
			    break;
			}
		    }

		    if (!foundI && foundJ) {
			AttributeProperties tempPtr = attrs[i];
			attrs[i] = attrs[j];
			attrs[j] = tempPtr;
		    }
		}
	    }
	}
	if (forJSP)
	{
	    final IXPParameter[] params = this.getAllCategoriesParameters();
	    for (AttributeProperties one : attrs)
		one.setUIData(params);
	}
	return attrs;
    }

    /**
     * Set the attributes added by customize, and deploy them
     * @param <i>collectionID</i> attributes collection ID
     * @param <i>attrs</i> attributes to be added
     * @return <i>SUCCESS</i>, 1 if the deployment failed, <i>ERROR</i> if the save failed
     */
    public int setAddedAttributes(final String collectionID,
					final AttributeProperties[] attrs)
    {
	return this.setAddedAttributes(collectionID, attrs, -1);
    }

    /**
     * Set the attributes added by customize, and number of modified attributes, and deploy them
     * @param <i>collectionID</i> attributes collection ID
     * @param <i>attrs</i> attributes to be added
     * @param <i>nbOfModified</i> number of modified attributes (has to be correct). -1 if not provided
     * @return <i>SUCCESS</i>, 1 if the deployment failed, <i>ERROR</i> if the save failed
     */
    public int setAddedAttributes(final String collectionID,
					final AttributeProperties[] attrs,
					final int nbOfModified)
    {
	debug("getAddedAttributes("+collectionID+", ...)");
	// This is stored before saving so that deploy(collectionID) can check it. -1 turns the check
	// off.
	_nbOfModifiedAttributes = nbOfModified;

	int result = saveAddedAttributes(collectionID, attrs);
	
	// if OK the parameters are at same version (future or working versions)

	// if everything is fine, deploy!
	if (result == SUCCESS)
	{
	    result = this.deploy(collectionID);

	    // success or error to be correctly returned
	    return (result == SUCCESS) ? SUCCESS
		: ONLY_STORE_OK;
	}
	
	return result;
    }

    /**
     * Save the given added attributes to the given attributes collection
     * @param <i>collectionID</i> attributes collection ID
     * @param <i>attrs</i> attributes to be added
     * @return if successful returns <i>SUCCESS</i> or <i>ERROR</i>
     */
    public int saveAddedAttributes(String collectionID, 
					 AttributeProperties[] attrs) {
	debug("saveAddedAttributes("+collectionID+", ...)");
	int result = SUCCESS; // on success
	this.setErrorMessage("");
        
	// get the previously added attributes
	AttributeProperties[] prevAttrs = this.getAddedAttributes(collectionID);

	// set the internal name for each attribute, based on the former ones
	for (AttributeProperties attr : attrs) {
	    attr.setContext(this.getContext());
	    // Attributes of other collections get a context but keep their internal names.
	    if (attr.getCollectionID().equals(collectionID)) { // must do it only for the corresponding collection..
		// reuse the internal names of a matching previously added attribute
		for (AttributeProperties prevAttr : prevAttrs) {
		    // if the new attribute has the same VPM name than one of the existing attributes => copy internal names
		    if (attr.getVPMName().equals(prevAttr.getVPMName())) {
			// The internal names are reused from the first previous attribute with the same VPM
			// name, or failing that, from one that is equal except for its internal names. The
			// first match wins.
			attr.copyInternalNames(prevAttr);
			break;
		    }
		    // handle the case where an attribute was deleted, and we are trying to recreate another one with a different VPMName but the same display name
		    else if (attr.equalsExceptInternalNames(prevAttr))
		    {
			attr.copyInternalNames(prevAttr);
			break;
		    }
		}

		// set internal names when needed
		if (!attr.setInternalNames(attrs, this))
		{
		    debug("error creating internal names for attribute: " + attr.getUserName());

		    result = ERROR;
		    return result;
		}
	    }
	}

	// delete the existing parameters
	this.setToBeDeleted(prevAttrs);

	// if everything is fine, save the attributes to the parameter file
	if (this.storeParameters(attrs) == SUCCESS) {
	    // The order parameter is stored only after the attributes were stored, and its own result
	    // is not checked.
	    if (ENABLE_ORDER) {
		AttributesOrder ao = new AttributesOrder(collectionID, attrs);
		this.storeParameter(ao);
		// TOTHINK : if order file creation fails, need to delete attributesFile?
	    }
	}
	else {result = ERROR;}

	return result;
    }

    /**
     * Last error message
     */
    private String _errorMessage = "";
    public void setErrorMessage(String errorMessage) {_errorMessage = errorMessage;}
    public String getErrorMessage() {return _errorMessage;}

    /**
     * Returns the available attributes collections ID
     * @return Array containing the list of all collections
     */
    public String[] getAllCollectionIDs()
    {
	AttributeCollection[] tabOfCollections = AttributeCollection.getCollections(this.getContext());
	String[] tabOfCollectionsID = new String[tabOfCollections.length];
	for (int i = 0; i < tabOfCollections.length; ++i)
	    tabOfCollectionsID[i] = tabOfCollections[i].getID();

	return tabOfCollectionsID;
    }

    /**
     * Returns the Parameter ID in which this interface can be found
     * @param <i>context used to log in the BD</i>
     * @param <i>interface name (ex : Part, DELFmiFunctionIdentifier...)</i>
     * @return if successfull, returns the ID (real ID found in the BD), and null otherwise
     */
    public String getItfParamIDFromItfName(Context context, String itfName)
    {
	AttributeCollection[] tabOfCollections = AttributeCollection.getCollections(context);
	for (int i = 0; i < tabOfCollections.length; ++i)
	{
	    if (tabOfCollections[i].getInterfaceName().equalsIgnoreCase(itfName))
	    {
		debug("Interface found ::" + itfName+" <-> "+tabOfCollections[i].getID());
		return tabOfCollections[i].getID();
	    }
	}
    
	return null;
    }

    /**
     * Returns the maximum quantity of new attributes, according to the given attributes collection
     * @param <i>collectionID</i> attributes collection ID
     * @param <i>type</i> searched type
     * @param <i>length</i> searched length
     * @return the maximum quantity of new attributes, according to the given attributes collection
     */
    public int getMaxQuantityOfAttributes(String collectionID,
					  String type,
					  String length) {
    
	AttributeCollection ac = AttributeCollection.getCollection(getContext(),
								   collectionID);
	if (ac == null)
	{
	    return 0;
	}
	else
	{
	    return (ac.getAvailableAttributes().getAttributeQuantity(type,
								     length));
	}
    }

    /**
     * Returns the quantity of already deployed attributes, according to the given attributes collection
     * @param <i>collectionID</i> attributes collection ID
     * @return the quantity of already deployed attributes, according to the given attributes collection
     */
    public int getQuantityOfDeployedAttributes(String collectionID)
    {
	int result = 0;
	AttributeProperties[] attrs = this.getAddedAttributes(collectionID);
	for (AttributeProperties one : attrs)
	    if (one.isDeployed()) {++result;}

	return result;
    }

    /**
     * Returns a String array describing the quantity of deployed attributes, according to the given attributes collection.
     * The array is made of triples : quantity, type, length
     * @param <i>collectionID</i> attributes collection ID
     * @return the description of the deployed attributes, according to the given attributes collection (or an empty array)
     */
    public String[] getDescriptionOfDeployedAttributes(String collectionID)
    {
	// format will be :
	// String[] = [quantity, type, length, quantity, type, length ..]

	String[] result = new String[0];
	AttributeProperties[] attrs = this.getAddedAttributes(collectionID);
	for (AttributeProperties one : attrs)
	{
	    if (one.isDeployed())
	    {
		String type = one.getAttributeType();
		String length = one.getAttributeLength();

		// check if already
		boolean ok = true;
		// Entries are triples of (count, type, length). A deployed attribute whose type and length
		// are already listed only increments its count. For example, two String/40 attributes give
		// ["2","String","40"].
		for (int i = 0; i < result.length; i += 3) // entries are triples
		{
		    if (type.equals(result[i + 1]) && length.equals(result[i + 2]))
		    {
			result[i] = String.valueOf(Integer.valueOf(result[i])
								   .intValue() + 1);
			ok = false;
			break;
		    }
		}
		if (ok) // must add it
		{
		    result = StringUtilities.addString(result, "1");
		    result = StringUtilities.addString(result, type);
		    result = StringUtilities.addString(result, length);
		}
	    }
	}

	return result;
    }

    /**
     * Returns the authorized attributes types according to the given collectionID
     * @param <i>collectionID</i> the attribute collection ID
     * @return Array containing the list of authorized types
     */
    public String[] getAttributeTypes(String collectionID)
    {
	AttributeCollection ac = AttributeCollection.getCollection(this.getContext(), collectionID);
	if (ac == null)
	{
	    return new String[0]; // nothing
	}
	return ac.getAvailableAttributes().getTypes();
    }

    /**
     * Returns the authorized attributes lengths corresponding to the given type
     * @param <i>type</i> the type corresponding to the wanted available lengths
     * @param <i>collectionID</i> the attribute collection ID
     * @return Array containing the list of authorized lengths
     */
    public String[] getAttributeLengths(String collectionID, String type) {
	AttributeCollection ac = AttributeCollection.getCollection(this.getContext(), collectionID);
	if (ac == null)
	{
	    return new String[0]; // nothing
	}

	return ac.getAvailableAttributes().getLengths(type);
    }

    /**
     * Returns the list of Matrix attributes names
     * @param <i>collectionID</i> the collection ID
     * @return the list of Matrix attributes names (empty list if none, or error)
     */
    public String[] getM1AttributeNames(final String collectionID)
    {
	try
	{
	    AttributeCollection ac = AttributeCollection.getCollection(this.getContext(), collectionID);

	    // VPM collections have no Matrix attributes and get an empty array. Only the first row
	    // returned by getMatrixAttributes is used.
	    if (ac == null || ac.isVPM()) {return new String[0];}

	    String[][] tabOfNames
		= MatrixUtilities.getMatrixAttributes(getContext(),
						      ac.getType());
            
	    if (tabOfNames.length > 0) {return tabOfNames[0];}
	    else                       {return new String[0];}
	}
	catch (Exception e) {return new String[0];}
    }

 
    /**
     * Check whether objects exist associated with the interface and its extension
     * @param <i>interfaceName</i> interface name
     * @return 1 if object exist with defined value
     * 0 if non object exist with defined value
     * -1 error
     */
    public int isObjectExistWithConfiguredAttribue(String interfaceName)
    {
	try
	{    	    	    		
	    int result = MatrixUtilities.isObjectsExistAssociatedWithInterface(getContext(), interfaceName, NTParamUtilities.getExtensionName(interfaceName));
        	
	    // Any value other than 0 or 1 is returned unchanged after logging.
	    if (result == 1 || result == 0) {return result;}
	    else
	    {
		debug("Error isObjectExistWithConfiguredAttribue result for : "+interfaceName+ " is : " + result);
		return result;
	    }
	}
	catch (Exception ex)
	{
	    debug("isObjectExistWithConfiguredAttribue Failed for : "+interfaceName);
	    return -1; // error
	}
    }

    /**
     * Returns the interface name according to the given collection
     * @param <i>collectionID</i> attributes collection ID
     * @return the interface name linked to the collection
     */
    public String getInterfaceName(final String collectionID)
    {
	AttributeCollection ac = AttributeCollection.getCollection(this.getContext(), collectionID);
	if (ac == null)
	{
	    return "";          // interface name cant be null..
	}

	return ac.getInterfaceName();  
    }

    /**
     * Returns the server NLS File Name  according to the given collection
     * @param <i>collectionID</i> attributes collection ID
     * @return the server NLS File Name
     */
    public String getNLSFileName(final String collectionID)
    {
	final AttributeCollection ac = AttributeCollection.getCollection(this.getContext(), collectionID);
	if (ac == null) {
	    return ""; // no NLS..
	}

	return MatrixUtilities.getStringResource(ac.getNLSRegSuite());
    }
    /**
     * Returns the NLS key name  according to the given collection
     * @param <i>collectionID</i> attributes collection ID
     * @return the NLS key name
     */
    public String getNLSKey(final String collectionID)
    {
	final AttributeCollection ac = AttributeCollection.getCollection(getContext(), collectionID);

	if (ac == null) {
	    return ""; // no NLS
	}
	return ac.getNLSKey();
    }

    @Override
    public void finalize() throws Throwable
    {
	super.finalize();
    }
  
    /**
     * Converts the stored Matrix hard coded name to the stored vpmNames for VPDO attributes
     * @param <i>collectionID</i> directory containing the configuration files
     */
    public int upgrade(final String collectionID)
    {
	// upgrade the names
	TeamAttributeCustomizeNTTransition.removePrefixesFromNames(this.getContext());

	// get the parameters
	final IXPParameter[] deply = getDeployedParameters(),
	    notDeply = getNotDeployedParameters(),
	    deplyDel = getToBeDeletedDeployedParameters(),
	    notDeplyDel = getToBeDeletedNotDeployedParameters();

	// no parameters exists (is a new installation)
	if (deply.length == 0 && notDeply.length == 0 && deplyDel.length == 0 && notDeplyDel.length == 0)
	{
	    // load the parameters from the files and set them into parameters
	    final AttributeProperties[] tabAttrProp = getParametersFromFiles(collectionID);
	    if (tabAttrProp.length > 0)
	    {
		// store the parameters
		if (this.store(tabAttrProp) == SUCCESS) {
		    return this.deploy(); // deploy
		}
		else                                    {return 1;}
	    }
	}
	
	TeamAttributeCustomizeNTTransition.cleanWebForms(this.getContext()); // Initialize all webforms to remove references to attributes removed by cleanup

	// deploy (will create/delete attributes, and correctly set the version of the parameters)
	return this.redeploy(this, deply, notDeply, deplyDel, notDeplyDel);
    }

    /**
     * Loads the parameters information from the files
     * @param <i>suiteHome</i> directory containing the files
     * @return an array containing the loaded Parameters
     */
    private static AttributeProperties[] getParametersFromFiles(final String suiteHome)
    {

        AttributeProperties[] parametersLoaded = new AttributeProperties[0];

        // Only these three collections are imported. VPMEBOMPartReference is stored under the
        // collection ID "Part".
        final String[] tabOfCollectionIDs = {"ENOSTProductReference", "ENOSTRepresentation", "VPMEBOMPartReference"};
        for (String collectionID : tabOfCollectionIDs)
        {
	    System.out.println("collectionID = "+collectionID);
            // get the configuration file
            final File tabFile = new File(suiteHome + File.separator + "STAGING" + File.separator + "ematrix" + File.separator + "properties" + File.separator + "TeamAttributeCustomization_" + collectionID + ".properties");
	    final File tabFileEnovia = new File(suiteHome + File.separator + "STAGING" + File.separator + "enovia" + File.separator + "properties" + File.separator + "TeamAttributeCustomization_" + collectionID + ".properties");

            File aFile;
	    File customFile;
            if(tabFile.exists()) {
                aFile = tabFile;
		customFile = new File(suiteHome + File.separator + "STAGING" + File.separator + "ematrix" + File.separator + "properties" + File.separator + "TeamAttributeCustomization_" + collectionID + "_custom.properties");
	    }
            else if (tabFileEnovia.exists()) {
                aFile = tabFileEnovia; 
		customFile = new File(suiteHome + File.separator + "STAGING" + File.separator + "enovia" + File.separator + "properties" + File.separator + "TeamAttributeCustomization_" + collectionID + "_custom.properties");
	    }
            else {
                System.out.println("No configuration file for collection : "+collectionID);
		continue;
            }

            // A collection is imported only when both the base file and its _custom file exist.
            if(customFile.exists()==false){
                // no customization of this attribute collection
                System.out.println("No attribute for collection : "+collectionID);
                continue;
            }

            Properties propFile = new Properties();
	    Properties propFileCustom = new Properties();
            final int nbMax;
            try {
                FileInputStream file = new FileInputStream(aFile);
		FileInputStream customfile = new FileInputStream(customFile);
		
                propFile.load(file);
		propFileCustom.load(customfile);

                file.close();
		customfile.close();

                // A missing NbrOfAttributes means 0 attributes. Any load or parse failure skips
                // the collection.
                nbMax = Integer.parseInt(propFile.getProperty("NbrOfAttributes", "0"));
            }
            catch (Exception ex) {
                // to be considered as no parameter modification done -> skip to next collection
                continue;
            }

            for (int i = 1; i <= nbMax; ++i)
            {
		// Rows are numbered from 1 to NbrOfAttributes. A missing ActiveStatus counts as "0", so
		// the row is skipped.
		if ("0".equals(propFileCustom.getProperty("ActiveStatus"+i,"0"))) {
		    // skip unactive rows
		    continue;
		}

	System.out.println("    found attribute n="+i);
                // get the data
                final String backUserName    = propFileCustom.getProperty("CustomName" + i);
                final String backDefaultValue    = propFileCustom.getProperty("DefaultValue" + i);
                final String attribute    = propFile.getProperty("Attribute" + i);
                final String M1Name    = propFile.getProperty("M1Name" + i);
                final String type = propFile.getProperty("Type" + i);
                String length = propFile.getProperty("Length" + i);
                // An empty length becomes "0". A missing Length property stays null.
                if ("".equals(length)) {
                    length = "0";
                }

                // set the parameter
                final AttributeProperties newParameter = new AttributeProperties();
                newParameter.setUserName(backUserName);
                if ("VPMEBOMPartReference".equals(collectionID))
                {
                    newParameter.setCollectionID("Part");
                    newParameter.setVPMName(StringUtilities.splitString(M1Name, "|")[0]);
                }
                else
                {
                    newParameter.setCollectionID(collectionID);
                    newParameter.setVPMName(attribute);
                }
                newParameter.setM1Name(StringUtilities.splitString(M1Name, "|")[0]);
                // M1Name must contain a '|' separator: the part before it is the M1 name and the
                // part after it is the admin name.
                newParameter.setM1AdminName(StringUtilities.splitString(M1Name, "|")[1]);
                newParameter.setAttributeType(type);
                newParameter.setAttributeLength(length);
                newParameter.setReadOnly(false);
		if (STR_BOOLEAN.equalsIgnoreCase(type))
		{
		    newParameter.setAuthorizedValues(true);
		    newParameter.setValuesList(new String[] {"TRUE", "FALSE"});
		    // Boolean defaults are upper-cased to match the TRUE/FALSE values list.
		    newParameter.setDefaultValue(backDefaultValue.toUpperCase());
		}
		else
		{
		    newParameter.setAuthorizedValues(false);
		    newParameter.setValuesList(new String[0]);
		    newParameter.setDefaultValue(backDefaultValue);
		}

                // append the parameter to the loaded ones
                final AttributeProperties[] previousLoaded = parametersLoaded;
                // The array grows by one element for each attribute that is kept.
                parametersLoaded = new AttributeProperties[previousLoaded.length + 1];
                for (int j = 0; j < previousLoaded.length; j++) {
                    parametersLoaded[j] = previousLoaded[j];
                }
                parametersLoaded[previousLoaded.length] = newParameter;
            }

        }

        return parametersLoaded;
    }

    public boolean isAttributeMappedWithOther(final String collectionID, final String key, final String key2)
    {
	boolean result = false;

	// get the InterfaceParameter
	final IXPParameter[] params = this.getAllCategoriesParameters();
	
	for (IXPParameter one : params)
	{
	    // could have the two names used
	    String usage = one.isUsedBy(collectionID, key);

	    // try second name
	    if (usage.trim().isEmpty() && LifecycleCheckBase.class.isInstance(one) && !key2.trim().isEmpty())
	    {
		usage = one.isUsedBy(collectionID, key2);
	    }

	    // Only the usages Synchro, LifeCycle and XCAD count as a mapping, and the search stops at
	    // the first match.
	    if ("Synchro".equals(usage)) 
		result = true;
	    else if ("LifeCycle".equals(usage))
		result = true;
	    if ("XCAD".equals(usage))
		result=true;
	    
	    if (result) {break;}
	}

	return result;
    }
}
