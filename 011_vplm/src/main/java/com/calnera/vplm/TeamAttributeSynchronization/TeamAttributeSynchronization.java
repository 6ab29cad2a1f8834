package com.calnera.vplm.TeamAttributeSynchronization;

import com.calnera.vplm.ParameterizationInfrastructure.IXPParameter;
import com.calnera.vplm.ParameterizationInfrastructure.XPHandlerBase;
import com.calnera.vplm.TeamAttributeCustomize.AttributeProperties;
import com.calnera.vplm.TeamAttributeCustomize.TeamAttributeCustomize;
import com.calnera.vplm.applicationsIntegrationInfra.AppIntHandler;
import com.calnera.vplm.parameterizationUtilities.MatrixUtilities;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;

import matrix.db.Context;

/**
 * Class used to handle synchronization between Product attributes and Part
 * attributes.<BR>
 * 
 */
public class TeamAttributeSynchronization extends XPHandlerBase {
    // ODT mode
    private static boolean _odtMode = false;

    public static void setODTMode(boolean odtMode) {
        _odtMode = odtMode;
    }

    public static boolean getODTMode() {
        return _odtMode;
    }

    /**
     * read the synchronization parameters
     * 
     * @returns the list of named synchronization parameters
     */
    public IXPParameter[] read() {
        final String methodName = "read";
        debug(_trace, methodName);
        return super.read(this);
    }

    /**
     * store a the synchronization parameters
     * 
     * @param paramList
     *            the list of synchronization parameters to store
     */
    public int store(IXPParameter[] paramList) {
        final String methodName = "store";
        debug(_trace, methodName);

        return super.store(this, paramList);
    }

    public int deploy() {
        final String methodName = "deploy";
        // 0 on success, 1 on error
        int toReturn = 0;

        debug(_trace, methodName);
        IXPParameter[] toBeDeletedParametersList;

        // Parameters marked for deletion but never deployed have no relation in the model, so they
        // are just deleted.
        toBeDeletedParametersList = getToBeDeletedNotDeployedParameters();
        if (deleteParameters(toBeDeletedParametersList) != 0)
            toReturn = 1;

        // Deployed parameters marked for deletion have their relation removed first; the parameter
        // is deleted only if that removal succeeded.
        toBeDeletedParametersList = getToBeDeletedDeployedParameters();
        for (int i = 0; i < toBeDeletedParametersList.length; i++) {
            if (removeSynchroRelation((SynchronizationParameter) toBeDeletedParametersList[i]) == 0) {
                if (deleteParameter(toBeDeletedParametersList[i]) != 0) {
                    toReturn = 1;
                    // We put back the relation since the parameter could not be deleted
                    addSynchroRelation((SynchronizationParameter) toBeDeletedParametersList[i]);
                }
            } else {
                toReturn = 1;
            }
        }

        IXPParameter[] parameters = getNotDeployedParameters();
        AttributeDescription[] attributesDescriptions = new AttributeDescription[0];
        AttributeDescription[] partDescriptions = new AttributeDescription[0];
        // Attribute lists are loaded only when there is something to deploy.
        if (parameters.length > 0) {
            attributesDescriptions = getProductAttributes(getContext());
            partDescriptions = getPartAttributes(getContext());
        }
        for (int i = 0; i < parameters.length; i++) {
            SynchronizationParameter synchronizationParameter = (SynchronizationParameter) parameters[i];
            boolean isPresent = false;
            String internalProductName = getMatchingM1Name(synchronizationParameter.getProductAttributeName(),
                    attributesDescriptions);
            for (AttributeDescription description : attributesDescriptions) {
                if (internalProductName.equals(description.getMatrix1Name())) {
                    isPresent = true;
                    break;
                }
            }
            // A parameter is deployed only if both its product and part attributes are still
            // available; otherwise it is silently left not deployed and the result is unaffected.
            if (isPresent) {
                isPresent = false;
                String internalPartName = getMatchingM1Name(synchronizationParameter.getPartAttributeName(),
                        partDescriptions);
                for (AttributeDescription description : partDescriptions) {
                    if (internalPartName.equals(description.getMatrix1Name())) {
                        isPresent = true;
                        break;
                    }
                }

                if (isPresent) {
                    if (addSynchroRelation(synchronizationParameter) == 0) {
                        // If the deployed flag cannot be set, the relation just added is removed
                        // so the model does not hold a relation for an undeployed parameter.
                        if (setIsDeployed(parameters[i], true) != 0) {
                            removeSynchroRelation(synchronizationParameter);
                            toReturn = 1;
                        }
                    } else
                        toReturn = 1;

                }
            }
        }
        // Returns 0 on success and 1 if any step failed; processing continues past failures.
        return toReturn;
    }

    /**
     * get the synchronization parameters and fill the node tree accordingly
     * 
     * @returns the error number
     */
    public int getData() {
        final String methodName = "getData";

        debug(_trace, methodName);

        // First, we get attributes names, metrix1 names
        AttributeDescription[] productAttributeDescription = getProductAttributes(getContext());
        AttributeDescription[] partAttributesDescription = getPartAttributes(getContext());

        // we get the current synchronizations defined on the M1 model
        SynchronizationParameter[] m1CurrentSynchro = getCurrentSynchronizations(getContext());

        // Synchonizations to be sent in XPCTeam, internal names are translated in names
        SynchronizationParameter[] mParameters = new SynchronizationParameter[0];

        for (SynchronizationParameter aSynchro : m1CurrentSynchro) {
            String dsParameter1Name = aSynchro.getProductAttributeName();
            String dsParameter2Name = aSynchro.getPartAttributeName();

            // Stored relations hold M1 names; these lookups go by display name, so an M1 name with
            // no description passes through unchanged.
            dsParameter1Name = getMatchingM1Name(dsParameter1Name, productAttributeDescription);
            dsParameter2Name = getMatchingM1Name(dsParameter2Name, partAttributesDescription);
            // Do not display the attributes that are synchronized but that are not available in customization (typically K attributes per example)
            boolean isInProductList = false;
            for (AttributeDescription description : productAttributeDescription) {
                if (description.getMatrix1Name().equals(dsParameter1Name)) {
                    isInProductList = true;
                    break;
                }
            }

            // Synchronizations whose product attribute is not in the custom product list are
            // hidden.
            if (isInProductList) {
                dsParameter1Name = getCustomNameFromM1Name(dsParameter1Name, productAttributeDescription);
                dsParameter2Name = getCustomNameFromM1Name(dsParameter2Name, partAttributesDescription);

                SynchronizationParameter[] old = mParameters;
                mParameters = new SynchronizationParameter[old.length + 1];
                System.arraycopy(old, 0, mParameters, 0, old.length);

                // The parameter object read from the model is reused and its names are overwritten
                // with display names.
                mParameters[old.length] = aSynchro;
                mParameters[old.length].setProductAttributeName(dsParameter1Name);
                mParameters[old.length].setPartAttributeName(dsParameter2Name);
                mParameters[old.length].setSynchroDirection(aSynchro.getSynchroDirection());
            }
        }

        return super.getData(this, mParameters);
    }

    /**
 * Used in order to clean all existing data and store the list of parameters passed as argument. 
 * @param ctx the context to use to get the data list.
 * @param paramList list of the parameters to store.
 * @return S_SUCCESS or E_INTERNAL_ERROR
 */
    public int resetAndStore(Context ctx, SynchronizationParameter[] paramList) {
        final String methodName = "resetAndStore";
        debug(_trace, methodName);

        int toReturn = S_SUCCESS;
        // The context is set before reset and store, which work on the current context.
        super.setContext(ctx);

        // Parameters are only marked for deletion here; nothing is deployed, so the model
        // relations stay as they are until deploy runs.
        if (reset() == 0) {
            if (store(paramList) == 0) {
                debug(_trace, "store = S_OK");

            } else
                toReturn = E_INTERNAL_ERROR;
        } else {
            toReturn = E_INTERNAL_ERROR;
        }

        return toReturn;
    }

    /**
     * Marks all the synchronization parameters as to be deleted
     * 
     * @return 0 on success, 1 otherwise
     */
    public int reset() {
        final String methodName = "reset";
        debug(_trace, methodName);
        int toReturn = 0;

        IXPParameter[] paramList = getParameters();

        if (setToBeDeleted(paramList) != 0)
            toReturn = 1;
        return toReturn;
    }

    /**
     * Used by the infrastructure to declare handlers the current handler relies on.
     * 
     * @see com.calnera.vplm.ParameterizationInfrastructure.XPHandlerBase#getHandlerPrereqImpl()
     */
    public String[] getHandlerPrereqImpl() {

        // This handler relies on the application integration handler and the attribute
        // customization handler.
        String[] handlersToReturn = { AppIntHandler.class.getName(), TeamAttributeCustomize.class.getName() };
        debug(_trace, "getHandlerPrereqImpl : returns \"" + handlersToReturn[0] + " / " + handlersToReturn[1] + "\"");
        return handlersToReturn;
    }

    /**
     * Constructor
     * 
     * @param ctx
     *            the initialization context
     */
    public TeamAttributeSynchronization(Context ctx) {
        super(ctx);
        debug(_trace, "Constructor(Context iContext)");
    }

    public TeamAttributeSynchronization() {
        debug(_trace, "Constructor()");
    }

    private boolean _objectAccessIsGranted = false;

    /**
     * These codes differ from the 0 / 1 convention used by reset, store and deploy.
     */
    public static final int S_SUCCESS = 2;
    public static final int E_INTERNAL_ERROR = 11;

    /**
     * Runs the access program once per instance; later calls skip it because of the flag.
     */
    private final void grantObjectAccess(Context ctx) {
        if (!_objectAccessIsGranted) {
            String[] executeArgs = new String[2];
            executeArgs[0] = "ENOParameterizationInit";
            executeArgs[1] = "VpmCbpMapping";

            MatrixUtilities.executeMQL(ctx, "exec prog $1 $2", executeArgs);
            // The flag is set even if the command failed, so it is not retried on this instance.
            _objectAccessIsGranted = true;
        }
    }

    private static final String T_syncObject = "VPLMInteg-SynchParameters"; // Type of the synchronization parameters object
    private static final String N_syncObject = "vplm"; // Name of the synchronization parameters object
    private static final String R_syncObject = "NewTypingTeam"; // Revision of the synchronization parameters object
    private static final String VPMToM1Attribute = "VPLMInteg-VPMtoMxItfAttrMapping";
    private static final String M1ToVPMAttributeItf = "VPLMInteg-MxtoVPMItfAttrMapping";
    private static final String M1ToVPMTypeItf = "VPLMInteg-MxToVPMExtensionTypeMapping";
    private static final String PRODUCT_COLLECTIONID = "VPMReference";
    private static final String PRODUCT_TYPE_M1 = "XP_VPMReference_Ext";
    private static final String PRODUCT_EXTENSION = "XP_VPMReference_Ext";
    private static final String PACKAGE_EXTENSION = "OtbIRPCConfiguration" + "/" + PRODUCT_EXTENSION;
    private static final String PART_COLLECTIONID = "Part";
    private static final String PART_TYPE_M1 = "Part";

    public static final String getProductCollectionID() {
        return PRODUCT_COLLECTIONID;
    }

    public static final String getPartCollectionID() {
        return PART_COLLECTIONID;
    }

    private static final String[] AUTHORIZED_ATTRIBUTES = { "Part Classification", "Estimated Cost",
            "Production Make Buy Code", "Unit of Measure", "Target Cost", "Service Make Buy Code", "Weight",
            "Material Category" };

    private final static ParameterizationTrace _trace = ParameterizationTrace.get("TeamAttributeSynchronization");

    /**
     * Define the bi-directionnal transformation constant
     */
    public static final int BIDIRECTIONAL = 0;
    /**
     * Define the from BOM to VPM transformation constant
     */
    public static final int PART_TO_PRODUCT = 1;
    /**
     * Define the from VPM to BOM transformation constant
     */
    public static final int PRODUCT_TO_PART = 2;

    /**
     * Define the bi-directionnal transformation constant for presentation
     */
    public static final String STR_BIDIRECTIONAL = "BIDIRECTIONAL";
    /**
     * Define the from BOM to VPM transformation constant for presentation
     */
    public static final String STR_PART_TO_PRODUCT = "PART_TO_PRODUCT";
    /**
     * Define the from VPM to BOM transformation constant for presentation
     */
    public static final String STR_PRODUCT_TO_PART = "PRODUCT_TO_PART";

    /**
     * get the synchronization parameters
     * 
     * @param ctx
     *            the application context
     * @return list of CXP parameters
     */
    public SynchronizationParameter[] getSynchronizationParameters(Context ctx) {
        final String methodName = "getSynchronizationParameters";
        String tmp = debug(_trace, methodName);

        super.setContext(ctx);
        IXPParameter[] paramList = read();
        SynchronizationParameter[] toSend = new SynchronizationParameter[paramList.length];
        for (int i = 0; i < paramList.length; i++) {
            toSend[i] = (SynchronizationParameter) paramList[i];
        }

        debug(_trace, tmp, "Sending " + toSend.length + " element(s)");
        return toSend;
    }

    /**
     * Set the synchronization parameters
     * 
     * @param ctx
     *            the application context
     * @param toSend
     *            list of parameters to set
     * @return return the error number
     */
    public int setSynchronizationParameters(Context ctx, SynchronizationParameter[] toSend) {
        final String methodName = "setSynchronizationParameters";
        
        debug(_trace, methodName);
        super.setContext(ctx);
        
        // Order matters: every existing parameter is marked for deletion, the new list is stored,
        // then deploy removes old relations and adds new ones.
        if (reset() != 0)
            return E_INTERNAL_ERROR;
        if (store(toSend) != 0)
            return E_INTERNAL_ERROR;
        if (deploy() != 0)
            return E_INTERNAL_ERROR;
        
        return S_SUCCESS;
    }

    private TeamAttributeCustomize _teamAttributeCustomize = null;

    /**
     * identify the attributes that are locally defined(custom add by the user in RDE)
     * 
     * @param ctx
     *            the application context
     * @param internalBOMType
     *            the internal BOM type
     * @return list of the deployed custom attributes
     */
    private AttributeDescription[] getCustomAttributes(Context ctx, String internalBOMType) {
        final String methodName = "getCustomAttributes";

        debug(_trace, methodName);
        super.setContext(ctx);
        AttributeDescription m1CustomAttributes[] = new AttributeDescription[0];

        // The customization handler is created once and reused for later lookups.
        if (_teamAttributeCustomize == null)
            _teamAttributeCustomize = new TeamAttributeCustomize(ctx);

        AttributeProperties[] dsAttributes = _teamAttributeCustomize.getAddedAttributes(internalBOMType);

        for (int i = 0; i < dsAttributes.length; i++) {
            if (dsAttributes[i].isDeployed()) {
                AttributeDescription[] old = m1CustomAttributes;
                m1CustomAttributes = new AttributeDescription[old.length + 1];
                System.arraycopy(old, 0, m1CustomAttributes, 0, old.length);
                m1CustomAttributes[old.length] = new AttributeDescription();

                m1CustomAttributes[old.length].setName(dsAttributes[i].getUserName());
                m1CustomAttributes[old.length].setMatrix1Name(dsAttributes[i].getM1Name());
                m1CustomAttributes[old.length].setType(dsAttributes[i].getAttributeType());
                m1CustomAttributes[old.length].setLength(dsAttributes[i].getAttributeLength());
                // Allowed values are copied only when the attribute restricts its values.
                if (dsAttributes[i].getAuthorizedValues()) {
                    m1CustomAttributes[old.length].setAuthorizedValues(dsAttributes[i].getValuesList());
                }
                m1CustomAttributes[old.length].setIsCustomAttribute(true);
                m1CustomAttributes[old.length].setIsReadOnly(dsAttributes[i].getReadOnly());
                m1CustomAttributes[old.length].setIsMandatory(dsAttributes[i].getMandatory());
            }
        }

        return m1CustomAttributes;
    }

    private AttributeDescription[] _productAttributes = null;

    /**
     * Returns the list of custom attributes defined on Products
     * 
     * @param ctx
     *            the application context
     * @return list of attributes names of type AttributeDescription
     */
    public final AttributeDescription[] getProductAttributes(Context ctx) {
        final String methodName = "getProductAttributes";

        debug(_trace, methodName);
        super.setContext(ctx);

        // Cached on first call; later calls return the same array even with another context.
        if (_productAttributes == null) {
            // Search for custom product attributes defined in RDE
            _productAttributes = getCustomAttributes(ctx, getProductCollectionID());
        }

        return _productAttributes;
    }

    private AttributeDescription[] _partAttributes = null;

    /**
     * Returns the list of attributes defined on Part both Standard and Custom attributes
     * 
     * @param ctx
     *            the application context
     * @return list of attributes names of type AttributeDescription
     */
    public final AttributeDescription[] getPartAttributes(Context ctx) {
        String methodName = "getPartAttributes";
        String tmp = debug(_trace, methodName);
        super.setContext(ctx);

        // we get the current synchronizations defined on the M1 model
        SynchronizationParameter[] currentSynchronizations = getCurrentSynchronizations(ctx);

        // get the product attributes
        AttributeDescription[] mAttributesDescriptionArrayTmp = getProductAttributes(ctx);

        // get attributes Names, Types and Lengths for the Part type

        // enumerate the Standard and/or Custom attribute names
        // check whether a one of them is already defined as a part
        // if not, add this standard attribute to the list of attributes to make available for the VPM Product

        _partAttributes = new AttributeDescription[0];

        // Row 0 holds names, row 1 types and row 2 lengths, indexed alike.
        String[][] mPartAttributes = MatrixUtilities.getMatrixAttributes(ctx, PART_TYPE_M1);
        _partAttributes = new AttributeDescription[0];
        for (int i = 0; i < mPartAttributes[0].length; i++) {
            // Outside ODT mode only the attributes in AUTHORIZED_ATTRIBUTES are offered.
            if (getODTMode() || StringUtilities.stringIsIn(mPartAttributes[0][i], AUTHORIZED_ATTRIBUTES)) {
                // and if attribute is not currently synchronized to a product attribute
                boolean shouldBeAdded = true;
                String partFoundFullName = mPartAttributes[0][i];
                for (SynchronizationParameter currentSynchronization : currentSynchronizations) {
                    // A Part attribute synchronized to a product attribute no longer in the
                    // customization is left out of the list.
                    if (partFoundFullName.equals(currentSynchronization.getPartAttributeName())) {
                        // We check if the product attribute is available (current attribute is synchronized
                        // to a product attribute removed from customization)
                        boolean isProductAttributeAvailable = false;
                        String dsParameter1Name = currentSynchronization.getProductAttributeName();
                        dsParameter1Name = getMatchingM1Name(dsParameter1Name, mAttributesDescriptionArrayTmp);
                        for (AttributeDescription aAttributesDescriptionTmp : mAttributesDescriptionArrayTmp) {
                            if (aAttributesDescriptionTmp.getMatrix1Name().equals(dsParameter1Name)) {
                                isProductAttributeAvailable = true;
                                break;
                            }
                        }

                        if (!isProductAttributeAvailable) {
                            shouldBeAdded = false;
                            break;
                        }
                    }
                }
                if (shouldBeAdded) {
                    AttributeDescription[] old = _partAttributes;
                    _partAttributes = new AttributeDescription[old.length + 1];
                    System.arraycopy(old, 0, _partAttributes, 0, old.length);
                    _partAttributes[old.length] = new AttributeDescription();
                    _partAttributes[old.length].setName(mPartAttributes[0][i]);
                    _partAttributes[old.length].setMatrix1Name(mPartAttributes[0][i]);
                    _partAttributes[old.length].setType(mPartAttributes[1][i]);

                    String length = mPartAttributes[2][i];
                    // A length of "0" is stored as an empty length.
                    if ("0".equals(length)) {
                        _partAttributes[old.length].setLength("");
                    } else {
                        _partAttributes[old.length].setLength(length);
                    }
                }
            } else {
                debug(_trace, tmp, "Attribute " + mPartAttributes[0][i] + "is not authorized to be synchronized");
            }
        }

        // Deployed custom Part attributes are added after the standard ones, with the same
        // exclusion rule.
        AttributeDescription[] m1CustomAttributes = getCustomAttributes(ctx, getPartCollectionID());

        // enumerate again in order to get the maximum number of attributes for BOM
        for (AttributeDescription aStructurePartAttributes : m1CustomAttributes) {

            // check that attribute is not synchronized to an unavailable product attribute
            boolean shouldBeAdded = true;

            for (SynchronizationParameter currentSynchronization : currentSynchronizations) {
                if (aStructurePartAttributes.getMatrix1Name().equals(currentSynchronization.getPartAttributeName())) {
                    // We check if the product attribute is available (current attribute is synchronized
                    // to a product attribute removed from customization)
                    boolean isProductAttributeAvailable = false;
                    String dsParameter1Name = currentSynchronization.getProductAttributeName();
                    dsParameter1Name = getMatchingM1Name(dsParameter1Name, mAttributesDescriptionArrayTmp);
                    for (AttributeDescription aAttributesDescriptionTmp : mAttributesDescriptionArrayTmp) {
                        if (aAttributesDescriptionTmp.getMatrix1Name().equals(dsParameter1Name)) {
                            isProductAttributeAvailable = true;
                            break;
                        }
                    }

                    if (!isProductAttributeAvailable) {
                        shouldBeAdded = false;
                        break;
                    }
                }
            }

            if (shouldBeAdded) {
                AttributeDescription[] old = _partAttributes;
                _partAttributes = new AttributeDescription[old.length + 1];
                System.arraycopy(old, 0, _partAttributes, 0, old.length);
                _partAttributes[old.length] = new AttributeDescription();

                _partAttributes[old.length].setName(aStructurePartAttributes.getName());
                _partAttributes[old.length].setMatrix1Name(aStructurePartAttributes.getMatrix1Name());
                _partAttributes[old.length].setType(aStructurePartAttributes.getType());
                _partAttributes[old.length].setLength(aStructurePartAttributes.getLength());
                _partAttributes[old.length].setAuthorizedValues(aStructurePartAttributes.getAuthorizedValues());
                _partAttributes[old.length].setIsCustomAttribute(aStructurePartAttributes.isCustomAttribute());
                _partAttributes[old.length].setIsReadOnly(aStructurePartAttributes.isReadOnly());
                _partAttributes[old.length].setIsMandatory(aStructurePartAttributes.isMandatory());
            }
        }

        // Unlike product attributes this list is rebuilt on every call and the field is
        // overwritten.
        return _partAttributes;
    }

    /**
     * removes a synchronization between a product attribute and a Part attribute.
     * 
     * @param pSynchronization
     *            the synchronization parameter to remove
     * @return 0 if the synchronization has been correctly removed, a positive value otherwise
     */
    private int removeSynchroRelation(SynchronizationParameter pSynchronization) {
        return removeSynchroRelation(getContext(), pSynchronization);
    }

    /**
     * removes a synchronization between a product attribute and a Part attribute.
     * 
     * @param pContext
     *            the application context
     * @param pSynchronization
     *            the synchronization parameter to remove
     * @return 0 if the synchronization has been correctly removed, a positive value otherwise
     */
    private int removeSynchroRelation(Context pContext, SynchronizationParameter pSynchronization) {
        debug(_trace, "removeSynchroRelation");

        grantObjectAccess(pContext);

        int returnValue = 0;

        super.setContext(pContext);

        // BIDIRECTIONAL and any other value fall to the default, which removes both directions;
        // the counts add, so any failure gives a positive result.
        switch (pSynchronization.getSynchroDirection()) {
        case PART_TO_PRODUCT:
            // Remove a Part to Product synchro
            returnValue += removePartToProductSynchroRelation(pContext, pSynchronization.getProductAttributeName(),
                    pSynchronization.getPartAttributeName());
            break;

        case PRODUCT_TO_PART:
            // remove a product to part synchro
            returnValue += removeProductToPartSynchroRelation(pContext, pSynchronization.getProductAttributeName(),
                    pSynchronization.getPartAttributeName());
            break;

        default:
            // remove all for safety
            returnValue += removePartToProductSynchroRelation(pContext, pSynchronization.getProductAttributeName(),
                    pSynchronization.getPartAttributeName());
            returnValue += removeProductToPartSynchroRelation(pContext, pSynchronization.getProductAttributeName(),
                    pSynchronization.getPartAttributeName());
            break;
        }

        return returnValue;
    }

    /**
     * Creates the synchronization between a product attribute and a Part attribute.
     * 
     * @param pSynchronization
     *            the synchronization parameter to add
     * @return 0 if the synchronization has been correctly done, a positive value otherwise
     */
    private int addSynchroRelation(SynchronizationParameter pSynchronization) {
        return addSynchroRelation(getContext(), pSynchronization);
    }

    /**
     * Creates the synchronization between a product attribute and a Part attribute.
     * 
     * @param pContext
     *            the application's context
     * @param pSynchronization
     *            the synchronization parameter to add
     * @return 0 if the synchronization has been correctly done, a positive value otherwise
     */
    private int addSynchroRelation(Context pContext, SynchronizationParameter pSynchronization) {
        debug(_trace, "addSynchroRelation");

        grantObjectAccess(pContext);

        int returnValue = 0;

        super.setContext(pContext);

        // BIDIRECTIONAL and any other value add both directions; the result is the sum of both
        // failures.
        switch (pSynchronization.getSynchroDirection()) {
        case PART_TO_PRODUCT:
            // Add a Part to Product synchro
            returnValue += addPartToProductSynchroRelation(pContext, pSynchronization.getProductAttributeName(),
                    pSynchronization.getPartAttributeName());
            break;

        case PRODUCT_TO_PART:
            // add a product to part synchro
            returnValue += addProductToPartSynchroRelation(pContext, pSynchronization.getProductAttributeName(),
                    pSynchronization.getPartAttributeName());
            break;

        default:
            // add all for safety
            returnValue += addPartToProductSynchroRelation(pContext, pSynchronization.getProductAttributeName(),
                    pSynchronization.getPartAttributeName());
            returnValue += addProductToPartSynchroRelation(pContext, pSynchronization.getProductAttributeName(),
                    pSynchronization.getPartAttributeName());
            break;
        }
        return returnValue;
    }

    /**
     * removes a synchronization Part to Product between a product attribute and a Part attribute.
     * 
     * @param pContext
     *            the application context
     * @param  pProductAttrName the product attribute name
     * @param  pPartAttrName the Part attribute name
     * @return 0 if the synchronization has been correctly removed, 1 otherwise
     */
    private int removePartToProductSynchroRelation(Context pContext, String pProductAttrName, String pPartAttrName) {
        String methodName = "removePartToProductSynchroRelation";
        String tmp = debug(_trace, methodName);

        super.setContext(pContext);

        // Null arguments fail with 1 without touching the model.
        if (pContext == null || pProductAttrName == null || pPartAttrName == null) {
            debug(_trace, tmp, "One of the arguments is null (1)");
            return 1;
        } else {
            // translate Product attribute and Part attribute to M1 attribute names

            String productAttrName = getMatchingM1Name(pProductAttrName, getProductAttributes(pContext));
            String partAttrName = getMatchingM1Name(pPartAttrName, getPartAttributes(pContext));
            String synchroLineToRemove = getPartToProductRelation(partAttrName, productAttrName);
            // Obtain the actual list of synchronization
            String synchroList = MatrixUtilities.executeMQL(pContext, "print bus $1 $2 $3 select $4 dump",
                    new String[] { T_syncObject, N_syncObject, R_syncObject, "attribute[" + M1ToVPMAttributeItf + "]" });

            // The stored value is a newline-separated list of lines; a line is removed only as a
            // whole line, checking the only-line, first, last and middle cases so a line that is a
            // prefix of another is never cut. Example: removing "A" from "A\nAB" keeps "AB".
            if (synchroList.equals(synchroLineToRemove)) {
                synchroList = "";
            } else if (synchroList.startsWith(synchroLineToRemove + "\n")) {
                synchroList = synchroList.substring((synchroLineToRemove + "\n").length(), synchroList.length());
            } else if (synchroList.endsWith("\n" + synchroLineToRemove)) {
                synchroList = synchroList.substring(0, synchroList.length() - ("\n" + synchroLineToRemove).length());
            } else {
                int relationIndex = synchroList.indexOf("\n" + synchroLineToRemove + "\n");
                if (relationIndex >= 0) {
                    synchroList = synchroList.substring(0, relationIndex) + synchroList.substring(
                            relationIndex + ("\n" + synchroLineToRemove).length(), synchroList.length());
                } else {
                    debug(_trace, tmp, "trying to remove a relation that does not exist: " + synchroLineToRemove);
                    // Removing a line that is absent counts as success, so deploy can still delete
                    // the parameter.
                    return 0;
                }
            }
            // update M1ToVPMAttributeItf
            if (synchroList == null) {
                return 1;
            }

            debug(_trace, tmp, "Remove synchro  : " + synchroLineToRemove);
            MatrixUtilities.executeMQL(pContext, "mod bus $1 $2 $3 $4 $5", new String[] { T_syncObject, N_syncObject,
                    R_syncObject, M1ToVPMAttributeItf, synchroList });

            // verify the request is well handled
            if (synchroList.equals(MatrixUtilities.executeMQL(pContext, "print bus $1 $2 $3 select $4 dump",
                    new String[] { T_syncObject, N_syncObject, R_syncObject, "attribute[" + M1ToVPMAttributeItf + "]" }))) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * removes a synchronization Product to Part between a product attribute and a Part attribute.
     * 
     * @param pContext
     *            the application context
     * @param  pProductAttrName the product attribute name
     * @param  pPartAttrName the Part attribute name
     * @return 0 if the synchronization Product to Part has correctly been removed, 1 otherwise
     */
    private int removeProductToPartSynchroRelation(Context pContext, String pProductAttrName, String pPartAttrName) {
        String methodName = "removeProductToPartSynchroRelation";
        String tmp = debug(_trace, methodName);

        super.setContext(pContext);

        if (pContext == null || pProductAttrName == null || pPartAttrName == null) {
            debug(_trace, tmp, "One of the arguments is null (2)");
            return 1;
        } else {

            // translate Product attribute and Part attribute to M1 attribute names
            String productAttrName = getMatchingM1Name(pProductAttrName, getProductAttributes(pContext));
            String partAttrName = getMatchingM1Name(pPartAttrName, getPartAttributes(pContext));
            String synchroLineToRemove = getProductToPartRelation(productAttrName, partAttrName);
            // Obtain the actual list of synchronization
            String synchroList = MatrixUtilities.executeMQL(pContext, "print bus $1 $2 $3 select $4 dump",
                    new String[] { T_syncObject, N_syncObject, R_syncObject, "attribute[" + VPMToM1Attribute + "]" });

            // Same whole-line removal as for the Part to Product list, applied to the Product to
            // Part attribute.
            if (synchroList.equals(synchroLineToRemove)) {
                synchroList = "";
            } else if (synchroList.startsWith(synchroLineToRemove + "\n")) {
                synchroList = synchroList.substring((synchroLineToRemove + "\n").length(), synchroList.length());
            } else if (synchroList.endsWith("\n" + synchroLineToRemove)) {
                synchroList = synchroList.substring(0, synchroList.length() - ("\n" + synchroLineToRemove).length());
            } else {
                int relationIndex = synchroList.indexOf("\n" + synchroLineToRemove + "\n");
                if (relationIndex >= 0) {
                    synchroList = synchroList.substring(0, relationIndex) + synchroList.substring(
                            relationIndex + ("\n" + synchroLineToRemove).length(), synchroList.length());
                } else {
                    debug(_trace, tmp, "trying to remove a relation that does not exist: " + synchroLineToRemove);
                    // An absent line is treated as already removed and reported as success.
                    return 0;
                }
            }
            // update VPMToM1Attribute
            if (synchroList == null)
                return 1;

            debug(_trace, tmp, "Remove synchro : " + synchroLineToRemove);
            MatrixUtilities.executeMQL(pContext, "mod bus $1 $2 $3 $4 $5", new String[] { T_syncObject, N_syncObject,
                    R_syncObject, VPMToM1Attribute, synchroList });

            // verify the request is well handled
            if (synchroList.equals(MatrixUtilities.executeMQL(pContext, "print bus $1 $2 $3 select $4 dump",
                    new String[] { T_syncObject, N_syncObject, R_syncObject, "attribute[" + VPMToM1Attribute + "]" }))) {
                return 0;
            } else {
                return 1;
            }

        }
    }

    /**
     * Creates a synchronization Part to Product between a product attribute and a Part attribute.
     * 
     * @param pContext
     *            the application context
     * @param  pProductAttrName the product attribute name
     * @param  pPartAttrName the Part attribute name
     * @return 0 if the synchronization Part to Product has been correctly created, 1 otherwise
     */
    private int addPartToProductSynchroRelation(Context pContext, String pProductAttrName, String pPartAttrName) {
        String methodName = "addPartToProductSynchroRelation";
        String tmp = debug(_trace, methodName);

        super.setContext(pContext);

        if (pContext == null || pProductAttrName == null || pPartAttrName == null) {
            debug(_trace, tmp, "One of the arguments is null (3)");
            return 1;
        } else {
            // We must create Extension synchro VPM Product -> VPM Product Class before
            declareProductExtension(pContext);

            // translate Product attribute name to M1 name
            String productAttrName = getMatchingM1Name(pProductAttrName, getProductAttributes(pContext));
            // translate Part attribute name to M1 name
            String partAttrName = getMatchingM1Name(pPartAttrName, getPartAttributes(pContext));

            String synchroLineToAdd = getPartToProductRelation(partAttrName, productAttrName);
            // Obtain the actual list of synchronization
            String synchroList = MatrixUtilities.executeMQL(pContext, "print bus $1 $2 $3 select $4 dump",
                    new String[] { T_syncObject, N_syncObject, R_syncObject, "attribute[" + M1ToVPMAttributeItf + "]" });

            // the new synchro relation is not here, we add it
            if (!(synchroList.startsWith(synchroLineToAdd + "\n") || synchroList.endsWith("\n" + synchroLineToAdd)
                    || synchroList.indexOf("\n" + synchroLineToAdd + "\n") >= 0 || synchroList.equals(synchroLineToAdd))) {

                // An empty or blank list becomes just the new line, so the stored list never
                // starts with a newline.
                synchroList = "".equals(synchroList.trim()) ? synchroLineToAdd : synchroList + "\n" + synchroLineToAdd;
                debug(_trace, tmp, "Add synchro : " + synchroLineToAdd);
                // Execute the mql request that encompasses list of extended/registered attributes and types
                MatrixUtilities.executeMQL(pContext, "mod bus $1 $2 $3 $4 $5", new String[] { T_syncObject,
                        N_syncObject, R_syncObject, M1ToVPMAttributeItf, synchroList });
                // verify the request is well handled
                if (synchroList.equals(MatrixUtilities.executeMQL(pContext, "print bus $1 $2 $3 select $4 dump",
                        new String[] { T_syncObject, N_syncObject, R_syncObject,
                                "attribute[" + M1ToVPMAttributeItf + "]" }))) {
                    return 0;
                } else {
                    return 1;
                }
            } else {
                debug(_trace, tmp, "Synchro relation is already here : " + synchroLineToAdd);
            }
        }
        // An already present line counts as success, so re-deploying the same parameter is
        // harmless.
        return 0;
    }

    /**
     * Creates a VPM Product to VPM Product class. As we declare extension from VPM Product to Part, we also need to declare the Product Class - Product Extension
     * 
     * @param pContext
     *            the application's context
     * @return 0 if the declare product extension has been correctly done, 1 otherwise
     */
    private int declareProductExtension(Context pContext) {
        String methodName = "declareProductExtension";
        String tmp = debug(_trace, methodName);

        // Obtain the actual list of synchronization
        String synchroList = MatrixUtilities.executeMQL(pContext, "print bus $1 $2 $3 select $4 dump",
                new String[] { T_syncObject, N_syncObject, R_syncObject, "attribute[" + M1ToVPMTypeItf + "]" });
        // Example of the stored line: "Part|OtbIRPCConfiguration/XP_VPMReference_Ext".
        String synchroLineToAdd = PART_TYPE_M1 + "|" + PACKAGE_EXTENSION;
        // Appended only once; the same whole-line check as for attribute lines.
        if (!(synchroList.startsWith(synchroLineToAdd + "\n") || synchroList.endsWith("\n" + synchroLineToAdd)
                || synchroList.indexOf("\n" + synchroLineToAdd + "\n") >= 0 || synchroList.equals(synchroLineToAdd))) {
            synchroList = "".equals(synchroList.trim()) ? synchroLineToAdd : synchroList + "\n" + synchroLineToAdd;
            debug(_trace, tmp, "Add line : " + synchroLineToAdd);
            MatrixUtilities.executeMQL(pContext, "mod bus $1 $2 $3 $4 $5", new String[] { T_syncObject, N_syncObject,
                    R_syncObject, M1ToVPMTypeItf, synchroList });
            if (synchroList.equals(MatrixUtilities.executeMQL(pContext, "print bus $1 $2 $3 select $4 dump",
                    new String[] { T_syncObject, N_syncObject, R_syncObject, "attribute[" + M1ToVPMTypeItf + "]" }))) {
                return 0;
            } else {
                return 1;
            }

        } else {
            debug(_trace, tmp, "Line relation is already here : " + synchroLineToAdd);
        }
        return 0;
    }

    /**
     * Creates a synchronization Product to Part between a product attribute and a Part attribute.
     * 
     * @param pContext
     *            the application context
     * @param  pProductAttrName the product attribute name
     * @param  pPartAttrName the Part attribute name
     * @return 0 if the synchronization Product to Part has been correctly created, 1 otherwise
     */
    private int addProductToPartSynchroRelation(Context pContext, String pProductAttrName, String pPartAttrName) {
        String methodName = "addProductToPartSynchroRelation";
        String tmp = debug(_trace, methodName);

        super.setContext(pContext);

        if (pContext == null || pProductAttrName == null || pPartAttrName == null) {
            debug(_trace, tmp, "One of the arguments is null (4)");
            return 1;
        } else {
            // translate Product attribute and Part to M1 attribute names
            String productAttrName = getMatchingM1Name(pProductAttrName, getProductAttributes(pContext));
            String partAttrName = getMatchingM1Name(pPartAttrName, getPartAttributes(pContext));
            String synchroLineToAdd = getProductToPartRelation(productAttrName, partAttrName);

            // Obtain the actual list of synchronization
            String synchroList = MatrixUtilities.executeMQL(pContext, "print bus $1 $2 $3 select $4 dump",
                    new String[] { T_syncObject, N_syncObject, R_syncObject, "attribute[" + VPMToM1Attribute + "]" });
            // the new synchro relation is not here, we add it
            if (!(synchroList.startsWith(synchroLineToAdd + "\n") || synchroList.endsWith("\n" + synchroLineToAdd)
                    || synchroList.indexOf("\n" + synchroLineToAdd + "\n") >= 0 || synchroList.equals(synchroLineToAdd))) {

                // An empty or blank list is replaced by the new line rather than getting a leading
                // newline.
                synchroList = "".equals(synchroList.trim()) ? synchroLineToAdd : synchroList + "\n" + synchroLineToAdd;
                debug(_trace, tmp, "Add synchro : " + synchroLineToAdd);
                // execute the mql request to add the synchro relation to VPMToM1Attribute
                MatrixUtilities.executeMQL(pContext, "mod bus $1 $2 $3 $4 $5", new String[] { T_syncObject,
                        N_syncObject, R_syncObject, VPMToM1Attribute, synchroList });

                // verify the request is well handled
                if (synchroList.equals(MatrixUtilities.executeMQL(pContext, "print bus $1 $2 $3 select $4 dump",
                        new String[] { T_syncObject, N_syncObject, R_syncObject, "attribute[" + VPMToM1Attribute + "]" }))) {
                    return 0;
                } else {
                    return 1;
                }

            } else {
                debug(_trace, tmp, "Synchro relation is already here : " + synchroLineToAdd);
            }
        }

        return 0;
    }

    /**
     * Get the current synchronization between product attribute and part attributes, with their M1 names
     * 
     * @param ctx
     *            the application context
     * @return list of CXP parameters
     */
    private SynchronizationParameter[] getCurrentSynchronizations(Context ctx) {
        String methodName = "getCurrentSynchronizations";
        String tmp = debug(_trace, methodName);

        super.setContext(ctx);

        // We begin by Bom to VPM direction
        String synchroList = MatrixUtilities.executeMQL(ctx, "print bus $1 $2 $3 select $4 dump",
                new String[] { T_syncObject, N_syncObject, R_syncObject, "attribute[" + M1ToVPMAttributeItf + "]" });
        // Each line has the form "Part,<part attr>|XP_VPMReference_Ext,<product attr>"; lines
        // without exactly one "|" or with another prefix are skipped.
        String[] relations = StringUtilities.splitString(synchroList, "\n");
        SynchronizationParameter[] bomToVpm = new SynchronizationParameter[0];
        for (String aRelationInList : relations) {
            String[] aRelationInListSplit = StringUtilities.splitString(aRelationInList, "|");
            if (aRelationInListSplit.length == 2) {
                if (aRelationInListSplit[0].startsWith(PART_TYPE_M1 + ",")) {
                    String matrix1BOMName = aRelationInListSplit[0].substring((PART_TYPE_M1 + ",").length(),
                            aRelationInListSplit[0].length());
                    // Part attribute names may be wrapped in "$$"; the markers are stripped so
                    // names compare with plain names. Example: "Part,$$Weight$$" gives "Weight".
                    if (matrix1BOMName.startsWith("$$")) {
                        matrix1BOMName = matrix1BOMName.substring(("$$").length(), matrix1BOMName.length());
                    }
                    if (matrix1BOMName.endsWith("$$")) {
                        matrix1BOMName = matrix1BOMName.substring(0, matrix1BOMName.length() - ("$$").length());
                    }

                    String matrix1VPMName = null;
                    // Both branches test the same prefix, so the second never matches; lines whose
                    // product side lacks this prefix are skipped.
                    if (aRelationInListSplit[1].startsWith(PRODUCT_TYPE_M1 + ",")) {
                        matrix1VPMName = aRelationInListSplit[1].substring((PRODUCT_TYPE_M1 + ",").length(),
                                aRelationInListSplit[1].length());
                    } else if (aRelationInListSplit[1].startsWith(PRODUCT_TYPE_M1 + ",")) {
                        matrix1VPMName = aRelationInListSplit[1].substring((PRODUCT_TYPE_M1 + ",").length(),
                                aRelationInListSplit[1].length());
                    } else {
                        continue;
                    }
                    SynchronizationParameter[] old = bomToVpm;
                    bomToVpm = new SynchronizationParameter[old.length + 1];
                    System.arraycopy(old, 0, bomToVpm, 0, old.length);
                    bomToVpm[old.length] = new SynchronizationParameter();
                    debug(_trace, tmp, "Found synchro BOM TO VPM : " + matrix1BOMName + " -> " + matrix1VPMName);
                    bomToVpm[old.length].setProductAttributeName(matrix1VPMName);
                    bomToVpm[old.length].setPartAttributeName(matrix1BOMName);
                    bomToVpm[old.length].setSynchroDirection(PART_TO_PRODUCT);
                }
            }
        }

        // and Then Vpm to Bom
        synchroList = MatrixUtilities.executeMQL(ctx, "print bus $1 $2 $3 select $4 dump",
                new String[] { T_syncObject, N_syncObject, R_syncObject, "attribute[" + VPMToM1Attribute + "]" });
        // Product to Part lines have the sides reversed: "XP_VPMReference_Ext,<product
        // attr>|Part,<part attr>".
        relations = StringUtilities.splitString(synchroList, "\n");
        SynchronizationParameter[] vpmToBom = new SynchronizationParameter[0];
        for (String aRelationInList : relations) {
            String[] aRelationInListSplit = StringUtilities.splitString(aRelationInList, "|");
            if (aRelationInListSplit.length == 2) {
                if (aRelationInListSplit[1].startsWith(PART_TYPE_M1 + ",")) {
                    String matrix1BOMName = aRelationInListSplit[1].substring((PART_TYPE_M1 + ",").length(),
                            aRelationInListSplit[1].length());
                    if (matrix1BOMName.startsWith("$$")) {
                        matrix1BOMName = matrix1BOMName.substring(("$$").length(), matrix1BOMName.length());
                    }
                    if (matrix1BOMName.endsWith("$$")) {
                        matrix1BOMName = matrix1BOMName.substring(0, matrix1BOMName.length() - ("$$").length());
                    }

                    String matrix1VPMName = null;
                    if (aRelationInListSplit[0].startsWith(PRODUCT_TYPE_M1 + ",")) {
                        matrix1VPMName = aRelationInListSplit[0].substring((PRODUCT_TYPE_M1 + ",").length(),
                                aRelationInListSplit[0].length());
                    } else {
                        continue;
                    }
                    SynchronizationParameter[] old = vpmToBom;
                    vpmToBom = new SynchronizationParameter[old.length + 1];
                    System.arraycopy(old, 0, vpmToBom, 0, old.length);
                    vpmToBom[old.length] = new SynchronizationParameter();
                    debug(_trace, tmp, "Found synchro VPM TO BOM : " + matrix1VPMName + " -> " + matrix1BOMName);
                    vpmToBom[old.length].setProductAttributeName(matrix1VPMName);
                    vpmToBom[old.length].setPartAttributeName(matrix1BOMName);
                    vpmToBom[old.length].setSynchroDirection(PRODUCT_TO_PART);
                }
            }
        }
        // We may have in both list the same relation, so we check this and we set BIDIRECTIONNAL
        for (int i = 0; i < bomToVpm.length; i++) {
            for (int j = 0; j < vpmToBom.length; j++) {
                if (vpmToBom[j].getProductAttributeName().equals(bomToVpm[i].getProductAttributeName())
                        && vpmToBom[j].getPartAttributeName().equals(bomToVpm[i].getPartAttributeName())) {
                    bomToVpm[i].setSynchroDirection(BIDIRECTIONAL);
                    vpmToBom[j].setSynchroDirection(BIDIRECTIONAL);
                    break;
                }
            }
        }
        // Add the content of vpmToBom in bomToVpm list, exepcted the ones which are already set of BIDIRECTIONNAL

        for (SynchronizationParameter aVpmToBom : vpmToBom) {
            if (aVpmToBom.getSynchroDirection() != BIDIRECTIONAL) {
                SynchronizationParameter[] old = bomToVpm;
                bomToVpm = new SynchronizationParameter[old.length + 1];
                System.arraycopy(old, 0, bomToVpm, 0, old.length);
                bomToVpm[old.length] = aVpmToBom;
            }
        }

        debug(_trace, tmp, "Found : " + bomToVpm.length + " Synchronization relations:");
        for (SynchronizationParameter aBomToVpm : bomToVpm) {
            aBomToVpm.debug(_trace);
        }

        return (bomToVpm);
    }

    /**
     * Get the Matrix1 name corresponding to the given attribute internal name
     * 
     * @param internalNameToFind
     *            the Indisp name
     * @param m1Name
     *            the array of matrix1 names
     * @return the Matrix1 name
     */
    private String getMatchingM1Name(String internalNameToFind, AttributeDescription[] m1Name) {
        final String methodName = "getMatchingM1Name";

        debug(_trace, methodName);

        // A null name maps to "", which matches no attribute description, so callers treat it as
        // absent.
        if (internalNameToFind == null)
            return "";

        for (AttributeDescription aM1Name : m1Name) {
            if (internalNameToFind.equals(aM1Name.getName())) {
                return aM1Name.getMatrix1Name();
            }
        }
        // A name with no matching description is returned unchanged, so an already internal M1
        // name passes through.
        return internalNameToFind;
    }

    /**
     * Get the Custom Name corresponding to the given Matrix1 internal name
     * 
     * @param pMatrix1Name
     *            the given Matrix 1 name
     * @param m1Name
     *            the array of matrix1 names
     * @return the Custom Name
     */
    private String getCustomNameFromM1Name(String pMatrix1Name, AttributeDescription[] m1Name) {

        final String methodName = "getNameFromInternalName";

        debug(_trace, methodName);

        if (pMatrix1Name == null)
            return "";
        for (AttributeDescription aM1Name : m1Name) {
            if (pMatrix1Name.equals(aM1Name.getMatrix1Name())) {
                return aM1Name.getName();
            }
        }
        // An M1 name with no description is returned unchanged.
        return pMatrix1Name;
    }

    /**
     * Gets Part - Product value to store into m1 attribute
     * 
     * @param pBuildSyncName
     *            the Part attribute
     * @param pDSItargetName
     *            the Product attribute
     * @return the translated value to store in M1
     */
    private String getPartToProductRelation(String pBuildSyncName, String pDSItargetName) {
        // Example: parts "Weight" and product "W1" give "Part,Weight|XP_VPMReference_Ext,W1".
        // Removal matches this exact text, so it must stay in step with the parsing in
        // getCurrentSynchronizations.
        return (PART_TYPE_M1 + "," + pBuildSyncName + "|" + PRODUCT_TYPE_M1 + "," + pDSItargetName);
    }

    /**
     * Gets Product - Part value to store into m1 attribute
     * 
     * @param pDSItargetName
     *            the Product attribute
     * @param pBuildSyncName
     *            the Part attribute
     * @return the translated value to store in M1
     */
    private String getProductToPartRelation(String pDSItargetName, String pBuildSyncName) {
        // Example: product "W1" and part "Weight" give "XP_VPMReference_Ext,W1|Part,Weight".
        return (PRODUCT_TYPE_M1 + "," + pDSItargetName + "|" + PART_TYPE_M1 + "," + pBuildSyncName);
    }

    public int upgrade(String str) {
        final String methodName = "upgrade";
        debug(_trace, methodName);
        // All four parameter groups are handed to redeploy together.
        IXPParameter[] deployed = getDeployedParameters();
        IXPParameter[] notDeployed = getNotDeployedParameters();
        IXPParameter[] toBeDeletedDeployed = getToBeDeletedDeployedParameters();
        IXPParameter[] toBeDeletedNotDeployed = getToBeDeletedNotDeployedParameters();
        return redeploy(this, deployed, notDeployed, toBeDeletedDeployed, toBeDeletedNotDeployed);
    }
}
