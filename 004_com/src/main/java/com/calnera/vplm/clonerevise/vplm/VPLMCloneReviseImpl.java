package com.calnera.vplm.clonerevise.vplm;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionary;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryEnum;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryEnumerator;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.lanvebex.vplmsecurity.PLMSecurityToken;
import com.calnera.ipml.util.chooser.ChooserServices;
import com.calnera.itf.ItfVPLMCloneVersionOptions;
import com.calnera.jsystem.util.Sys;
import com.calnera.plmql.cmd.BusinessObjectEditabilityServices;
import com.calnera.plmql.cmd.PLMAdmin;
import com.calnera.plmql.cmd.PLMID;
import com.calnera.plmql.cmd.PLMMatrixCoreServices;
import com.calnera.plmql.cmd.SimpleAttribute;
import com.calnera.plmql.cmd.save.ChangeLogAccessForTriggerServices;
import com.calnera.plmql.cmd.save.SimpleConditionObject;
import com.calnera.plmql.cmd.save.WorkspaceMappingServices;
import com.calnera.plmql.cmd.unicorn.dictionary.IPLMDicoServices;
import com.calnera.plmql.cmd.unicorn.dictionary.IPLMDictionaryAttributeAdapter;
import com.calnera.plmql.cmd.unicorn.dictionary.IPLMDictionaryEntityAdapter;
import com.calnera.util.ActiveFeatures;
import com.calnera.vplm.CloningServices.VPLMCloningPerimeter;
import com.calnera.vplm.CloningServices.VPLMCloningServices;
import com.calnera.vplm.Initializer;
import com.calnera.vplm.clonerevise.engine.I3DXCloneReviseExtImpl;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseBoInput;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseBoOutput;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseOptions;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseOutput;
import com.calnera.vplm.clonerevise.model.I3DXCloneRevisePathOutput;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseRelInput;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseRelOutput;
import com.calnera.vplm.clonerevise.util.I3DXCloneReviseException;
import com.calnera.vplm.clonerevise.util.I3DXCloneReviseUtil;
import com.calnera.vplm.clonerevise.util.I3DXSelectable;
import com.calnera.vplm.computeLinks;

import java.io.UnsupportedEncodingException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.AttributeTypeList;
import matrix.db.BusinessInterface;
import matrix.db.BusinessInterfaceList;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessType;
import matrix.db.Context;
import matrix.db.ErrorObject;
import matrix.db.MQLCommand;
import matrix.db.Path;
import matrix.db.Policy;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.db.Vault;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * VPLM extension of the clone/revise engine.
 * 
 * Applies VPLM business rules on input objects, output objects, relationships and paths.
 */
public class VPLMCloneReviseImpl implements I3DXCloneReviseExtImpl {

    /**
     * logger instantiation
     */
    private static final XLogger LOGGER = XLoggerFactory.getXLogger(VPLMCloneReviseImpl.class);

    /**
     * Types used by implementation
     */
    private static final String V_IS_VPLM_CONTROLLED = "V_isVPLMControlled";

    /**
     * Constants on out-of-scope handling
     */
    private static final String PATH_SEMANTIC_RELATION = "SemanticRelation";
    private static final String PATH_INITIAL_STATUS = "0";
    private static final String PATH_OUT_OF_SCOPE_STATUS = "1";
    private static final String FILE_FORMAT_NAME = "format.file.name";
    private static final String SEMANTICS_REFERENCE_7 = "Reference7";

    /**
     * Constants
     */
    private static final String VPM_CFG_EFFECTIVITY = "VPMCfgEffectivity";
    private static final String VPM_CFG_INSTANCE_CONFIGURATION = "VPMCfgInstanceConfiguration";

    /**
     * Clone perimeter
     */
    private VPLMCloningPerimeter perimeter;

    /**
     * Options
     */
    private ItfVPLMCloneVersionOptions vplmOptions;

    /**
     * Map Out Of Scope
     */
    private Map<String, Relationship> OutOfScopeMap = new HashMap<String, Relationship>();


    /**
     * Variables used for Workspace operation
     */
    private PLMID workspacePLMID;
    private HashMap transactionParameters;
    private WorkspaceMappingServices workspaceMapping;           // Used to store workspace mapping table globally throughout operation

    /**
     * Caches
     */
    private final Map<String, PLMID> pidToPlmidCache = new HashMap<>();
    private final Map<String, String> pathCategoryByValue = new HashMap<>();
    private final Map<String, AttributeType> mapAttributeTypeToAttribute = new HashMap<String, AttributeType>();
    private final Map<String, AttributeTypeList> mapTypeToAttributeList = new HashMap<String, AttributeTypeList>();
    private final Map<String, String> mapAttributeToDicoAttribute = new HashMap<String, String>();

    /**
     * Constructor
     * 
     * @param vplmOptions
     * @param perimeter
     */
    public VPLMCloneReviseImpl(ItfVPLMCloneVersionOptions vplmOptions, VPLMCloningPerimeter perimeter) {
        this.vplmOptions = vplmOptions;
        this.perimeter = perimeter;
    }

    /**
     * Set Out Of Scope Map
     * 
     * @param outOfScopeMap
     */
    public void setOutOfScopeMap(Map<String, Relationship> outOfScopeMap) {
        OutOfScopeMap = outOfScopeMap;
    }

    /**
     * Set Optional parameters:
     * - workspace MQL parameters
     * - workspace mapping table
     */
    public void setOptionalParameters(WorkspaceMappingServices workspaceMapping,
            PLMID workspacePLMID, HashMap transactionParameters) {

        this.transactionParameters = transactionParameters;
        this.workspacePLMID = workspacePLMID;
        this.workspaceMapping = workspaceMapping;
    }

    /**
     * Function called to pre-process list of objects
     * 
     * @param context
     * @param inputObjects
     * @throws MatrixException
     */
    @Override
    public void preProcessInputObjects(Context context, Collection<I3DXCloneReviseBoInput> inputObjects) throws MatrixException {
        Instant timePre = Instant.now();
        LOGGER.debug("VPLMCloneReviseImpl::preProcessInputObjects: nbObjects={}", inputObjects.size());

        for (I3DXCloneReviseBoInput inputObject : inputObjects) {
            String name = inputObject.getTargetName();

            // Target name limited to 128 bytes
            try {
                // The limit counts UTF-8 bytes, not characters: a name of 50 characters that each
                // take 3 bytes is 150 bytes and is rejected, while 128 ASCII characters pass. The
                // error carries "IdentifierSet" and "128" as its parameters.
                if (name.getBytes("UTF8").length > 128) {
                    throw new I3DXCloneReviseException("Target Name exceeds the maxsize limit", "ERR005:NAME_MAX_SIZE",
                            (ErrorObject) inputObject.getObject(), "IdentifierSet", "128");
                }
            } catch (UnsupportedEncodingException e) {
                // If the encoding is unavailable, the size check is skipped for this name and only
                // a warning is logged. The writability check below still runs.
                LOGGER.warn("VPLMCloneReviseImpl::preCheckInput: UnsupportedEncodingException has been caught and is ignored for name {}", name);
            }

            // Check writability of the target type
            BusinessType targetType = new BusinessType(inputObject.getType(), null);
            PLMMatrixCoreServices.validateWritability(context, targetType);
        }

        // Check workspace rules
        checkWorkspaceRules(context, inputObjects);

        LOGGER.info("VPLMCloneReviseImpl::preProcessInputObjects: nbObjects = {}, duration = {}ms", inputObjects.size(), Duration.between(timePre, Instant.now()).toMillis());
    }

    /**
     * On new version, revises the source objects, resets their last version flags
     * and restores their modified dates.
     * 
     * @param context
     * @param outputObjects
     * @throws MatrixException
     */
    @Override
    public void postProcessInputObjects(Context context, Collection<I3DXCloneReviseBoOutput> outputObjects)
            throws MatrixException {

        Instant timePre = Instant.now();
        LOGGER.debug("VPLMCloneReviseImpl::postProcessInputObjects: nbObjects = {}", outputObjects.size());

        // The map is keyed by target PID, so a duplicate target PID makes toMap throw an
        // IllegalStateException. Outputs without an input object are left out, so they are never
        // revised, flagged or re-dated.
        Map<String, I3DXCloneReviseBoInput> sourcePidToInpObject = outputObjects.stream()
        		.filter(b -> b.getInputObject() != null)
        		.collect(Collectors.toMap(I3DXCloneReviseBoOutput::getTargetPid, I3DXCloneReviseBoOutput::getInputObject));
        

        // Revise operation
        if (vplmOptions.isNewVersion()) {
            boolean isMinor = vplmOptions.isMinorVersion();
            
            Map<String, String> sourcePidToModD = new HashMap<String, String>();
            
            for (Map.Entry<String, I3DXCloneReviseBoInput> inputPidAndInpObject : sourcePidToInpObject.entrySet()) {
                I3DXCloneReviseBoInput inputObject = inputPidAndInpObject.getValue();
                BusinessObject targetObject = new BusinessObject(inputPidAndInpObject.getKey());
                
                // VPLM inputs can name a different object to revise or clone than the one they
                // wrap. The same choice is repeated in the second loop so that both loops act on
                // the same object.
                BusinessObject businessObject = inputObject instanceof VPLMCloneReviseBoInput
                		? ((VPLMCloneReviseBoInput)inputObject).getObjectToReviseOrClone() : inputObject.getObject();
                
                // The modified date is captured before any change to the source so that it can be
                // written back after the last-version flags are reset below.
                sourcePidToModD.put(businessObject.getObjectId(context), businessObject.getModified(context));
                try {
                    // When the new version is mapped to a revise operation, no revise is issued
                    // here. The source's last-version flags are still reset and its date is still
                    // restored.
                    if(!vplmOptions.isMappedToReviseOperation()) {
                        businessObject.revise(context, null, targetObject, true, isMinor, true);
                    }
                } catch (MatrixException e) {
                    // The error is attached to the wrapped input object, even when a different
                    // object was the one being revised.
                    throw new I3DXCloneReviseException(e, "ERR001:REVISE_OPERATION", (ErrorObject) inputObject.getObject());
                }
            }

            // Update Last version attribute on latest version
            PLMSecurityManager plmm = new PLMSecurityManager(context);
            try {
                // The flag updates and the date restore run under the user agent context. The
                // finally block pops it again, even when an update or the MQL command fails.
                plmm.pushUserAgentContext();
                for (I3DXCloneReviseBoInput inputObject : sourcePidToInpObject.values()) {
                    AttributeList linkedAtr = new AttributeList();
                    // The source stops being the last version, and on a minor version also stops
                    // being the last minor version.
                    linkedAtr.addElement(new Attribute(I3DXSelectable.V_IS_LAST_VERSION.getAttributeType(), "0"));
                    if (isMinor) {
                        linkedAtr.addElement(new Attribute(I3DXSelectable.V_IS_LAST_MINOR_VERSION.getAttributeType(), "0"));
                    }
                    
                    BusinessObject businessObject = inputObject instanceof VPLMCloneReviseBoInput
                    		? ((VPLMCloneReviseBoInput)inputObject).getObjectToReviseOrClone() : inputObject.getObject();
                    
                    businessObject.setAttributeValues(context, linkedAtr);
                    
                    // Looks up the date captured for this object in the first loop.
                    String modified = sourcePidToModD.get(businessObject.getObjectId());
                    MQLCommand mql = new MQLCommand();
                    // Setting the attributes above changes the source's modified date, so the
                    // captured date is written back. If any object fails, the exception leaves the
                    // rest of the loop unprocessed.
                    mql.executeCommand(context, "mod bus $1 modified $2", new String[] {businessObject.getObjectId(), modified});
                    if (mql.getError().length() > 0) {
                        throw new MatrixException(mql.getError());
                    }
                }
            } finally {
                plmm.popUserAgentContext();
            }
        }
        LOGGER.info("VPLMCloneReviseImpl::postProcessInputObjects: nbObjects = {}, duration = {}", sourcePidToInpObject.size(), Duration.between(timePre, Instant.now()).toMillis());
    }

    /**
     * Process all output objects to manage some services: <br>
     * - Reset attributes <br>
     * - Policy processing <br>
     * - File processing: copy files to target object <br>
     * - VPLM services: Snapshot of iteration <br>
     * 
     * @param context
     * @param outputObjects
     * @throws MatrixException
     */
    @Override
    public void postProcessOutputObjects(Context context, Collection<I3DXCloneReviseBoOutput> outputObjects)
            throws MatrixException {

        Instant timePre = Instant.now();
        LOGGER.debug("VPLMCloneReviseImpl::postProcessOutputObjects: nbOutputObjects = {}", outputObjects.size());

        // Cache content of the output objects with a large select on objects
        Map<String, String> sourcePidToTargetPid = outputObjects.stream().collect(
                Collectors.toMap(I3DXCloneReviseBoOutput::getSourcePid, I3DXCloneReviseBoOutput::getTargetPid, (e1, e2) -> e1));

        // The source content is reused for attributes, policy and files. This fetch also fills the
        // PLMID cache for the sources. The second fetch is done only to fill the cache for the
        // targets.
        Map<String, BusinessObjectWithSelect> boWithSelects = fetchBosContentAndUpdateCache(context, sourcePidToTargetPid.keySet(), postProcessOutputObjects());

        // Cache target objects content to avoid multiple PLMID computation on the target objects
        fetchBosContentAndUpdateCache(context, sourcePidToTargetPid.values(), prefetchPidToPlmidCache());

        // Attributes and policy are handled before files. Both steps read the same prefetched
        // source content, which includes the file format selectable.
        postProcessOutputObjectsAttributes(context, outputObjects, boWithSelects);

        postProcessOutputFiles(context, outputObjects, boWithSelects);
        LOGGER.info("VPLMCloneReviseImpl::postProcessOutputObjects: nbOutputObjects={}, duration={}ms", outputObjects.size(), Duration.between(timePre, Instant.now()).toMillis());
    }

    /**
     * No specific process here
     * 
     * @param context
     * @param input
     * @throws MatrixException
     */
    @Override
    public void preProcessInputRelationships(Context context, Collection<I3DXCloneReviseRelInput> input)
            throws MatrixException {
        LOGGER.debug("VPLMCloneReviseImpl::preProcessOutputRelationships: inputRelationships = {}", input.size());

    }

    /**
     * Filling the perimeter at end of the Clone operation for relation unicity at end of the transaction
     * 
     * @param context
     * @param outputRels
     * @throws MatrixException
     */
    @Override
    public void postProcessOutputRelationships(Context context,
            Collection<I3DXCloneReviseRelOutput> outputRels) throws MatrixException {

        Instant timePre = Instant.now();
        LOGGER.debug("VPLMCloneReviseImpl::postProcessOutputRelationships: nbOutputRelationships = {}", outputRels.size());

        // Cache relationships and connectables content
        Set<String> toBePrefetchedPids = new HashSet<>();
        Set<String> toBePrefetchedRidPids = new HashSet<>();
        // Both the source and target relationships are prefetched, along with the To object, so
        // that the PLMID lookups in the loop below are cache hits.
        for (I3DXCloneReviseRelOutput relOutput : outputRels) {
            toBePrefetchedPids.add(relOutput.getSourcePid());
            toBePrefetchedPids.add(relOutput.getTargetPid());
            toBePrefetchedRidPids.add(relOutput.getToPid());
        }
           // Small select for relationships
        fetchRelsContentAndUpdateCache(context, toBePrefetchedPids, prefetchPidToPlmidCache());
            // Large versions of Select - for connectables
        Map<String, BusinessObjectWithSelect> toBosWithSelect = I3DXCloneReviseUtil.fetchBosContent(context, toBePrefetchedRidPids, postProcessOutputRelationshipsSelect());

        // Keep perimeter up to date by looping over all output relationships
        for (I3DXCloneReviseRelOutput outputRel : outputRels) {
            // Workspace access rules for To objects
            BusinessObjectWithSelect toBoWithSelect = toBosWithSelect.get(outputRel.getToPid());
            // The current workspace is tried first, then the parent workspace. Otherwise the
            // connection is refused, and the error is reported on the origin From object.
            if (BusinessObjectEditabilityServices.belongsToWorkspace(context, toBoWithSelect, this.workspacePLMID)) {
                // Ok to connect - dealing with current workspace
            } else if (checkObjectInParentWorkspace(context, toBoWithSelect)) {
                // Ok to connect - the object is in the parent workspace
            } else {
                throw new I3DXCloneReviseException(
                        "The instantiated object is not in the current nor in the parent workspace",
                        "ERR006:WSP_CHECK_REL_OWNER_BELONGING", (ErrorObject) new BusinessObject(outputRel.getOriginFromPid()));
            }

            // Update perimeter with the source and target relationships and their connected objects
            PLMID targetPlmid = getPLMIDFromRelationshipPid(context, outputRel.getTargetPid());
            PLMID fromPlmid = getPLMIDFromRelationshipPid(context, outputRel.getSourcePid());
            PLMID toPlmid = getPLMIDFromObjectPid(context, outputRel.getToPid());
            PLMID originPlmid = getPLMIDFromObjectPid(context, outputRel.getFromPid());
            // Registers the pair of relationships together with their From and To objects, so
            // relation uniqueness can be checked at the end of the transaction.
            perimeter.Add(fromPlmid, outputRel.getSourceObject(), targetPlmid, outputRel.getTargetObject(), originPlmid, toPlmid);

        }
        LOGGER.debug("VPLMCloneReviseImpl::postProcessOutputRelationships: nbOutputRelationships={}, duration={}ms", outputRels.size(), Duration.between(timePre, Instant.now()).toMillis());
    }

    /**
     * Process all Paths objects
     * 
     * @param context
     * @param ownerOutputObject
     * @param outputObjectPaths
     * @throws MatrixException
     */
    @Override
    public void preProcessOutputPaths(Context context,
            I3DXCloneReviseOutput ownerOutputObject,
            Collection<I3DXCloneRevisePathOutput> outputObjectPaths) throws MatrixException {

        Instant timePre = Instant.now();
        LOGGER.debug("VPLMCloneReviseImpl::preProcessOutputPaths: ownerSource = {}, ownerTarget = {}, nbPaths = {}",
                ownerOutputObject.getSourcePid(), ownerOutputObject.getTargetPid(), outputObjectPaths.size());

        // Only semantic relation paths get an out-of-scope attribute; other path types are left as
        // they are.
        List<I3DXCloneRevisePathOutput> semanticPaths = outputObjectPaths.stream().filter(opath -> opath.getPathType().equals(PATH_SEMANTIC_RELATION)).collect(Collectors.toList());
        for (I3DXCloneRevisePathOutput outputPath : semanticPaths) {
            preProcessOutputPath(context, outputPath);
        }

        LOGGER.debug("VPLMCloneReviseImpl::preProcessOutputPaths: ownerSource = {}, ownerTarget = {}, nbPaths = {}, duration={}ms",
                ownerOutputObject.getSourcePid(), ownerOutputObject.getTargetPid(), outputObjectPaths.size(), Duration.between(timePre, Instant.now()).toMillis());
    }

    /**
     * Verify out-of-scope attribute and remove specific configuration objects on PLM copy.
     * 
     * @param context
     * @param ownerOutputObject
     * @param outputObjectPaths
     * @throws MatrixException
     */
    @Override
    public void postProcessOutputPaths(Context context,
            I3DXCloneReviseOutput ownerOutputObject,
            Collection<I3DXCloneRevisePathOutput> outputObjectPaths) throws MatrixException {

        Instant timePre = Instant.now();
        LOGGER.debug("VPLMCloneReviseImpl::postProcessOutputPaths: ownerSource = {}, ownerTarget = {}, nbPaths = {}",
                ownerOutputObject.getSourcePid(), ownerOutputObject.getTargetPid(), outputObjectPaths.size());

        for (I3DXCloneRevisePathOutput outputPath : outputObjectPaths) {
            final String pathType = outputPath.getPathType();
            AttributeList attrList = outputPath.getTargetAttributes();
            if (! pathType.equals(PATH_SEMANTIC_RELATION)) {
                continue;
            }

            Map<String, Attribute> attributes = attrList.getTypedList().stream().collect(
                    Collectors.toMap(attr -> attr.getName(), Function.identity()));

            // Check if the Path is a Prop Link (OOS = [0,...,1,...])
            String oosAtribute = attributes.get(I3DXSelectable.PATH_OUT_OF_SCOPE.getAttribute()).getValue();
            String semanticsAttribute = attributes.get(I3DXSelectable.PATH_SEMANTICS.getAttribute()).getValue();

            // The out-of-scope attribute holds one status per path element, joined by "|". For
            // example, "0|1|0" means the second of three elements is out of scope. The index into
            // the segments must therefore match the element index, as written by
            // preProcessOutputPath.
            List<String> segments = Arrays.asList(oosAtribute.split("\\|"));
            int nbElts = outputPath.getElements().size();
            int idx = 0;
            List<I3DXCloneRevisePathOutput.Element> pathOutputElement = outputPath.getElements();

            for (idx = 0; idx < nbElts; idx++) {
                // Elements already updated by the engine are not considered. Their status is "0"
                // anyway.
                if (! pathOutputElement.get(idx).isUpdated()) {
                    String segmentStatus = segments.get(idx);
                    if (vplmOptions.isPLMCopy() && ownerOutputObject instanceof I3DXCloneReviseBoOutput) {
                        BusinessObject ownerTargetBo = (BusinessObject)ownerOutputObject.getTargetObject();
                        // The semantics value is turned into its enumerator name through the
                        // cached C_SemanticsEnum map. An unknown value gives null and never
                        // matches.
                        String category = getCategory(context, semanticsAttribute);
                        // Remove Specific Effectivity on PLM Copy
                        if (segmentStatus.equals(PATH_OUT_OF_SCOPE_STATUS) && category!= null &&  category.equals(SEMANTICS_REFERENCE_7)) {

                            // The target must be opened before its type name can be read.
                            ownerTargetBo.open(context);
                            String typeName = ownerTargetBo.getTypeName();

                            if (typeName.equals(VPM_CFG_EFFECTIVITY) || typeName.equals(VPM_CFG_INSTANCE_CONFIGURATION)) {
                                // Add the source PID to the perimeter to say it should not be part of the plm copy
                                perimeter.addNonClonedPLMID(ownerOutputObject.getSourcePid());
                                LOGGER.warn("VPLMCloneReviseImpl::postProcessOutputPaths: Specific Config hardcoding, removing object {}", ownerOutputObject.getSourcePid());
                                ownerTargetBo.remove(context);
                                // Once the owner target is removed, no other path of this owner is
                                // processed, and the closing debug log is skipped.
                                return;
                            }
                        }
                    }
                }
            }

        }
        LOGGER.debug("VPLMCloneReviseImpl::postProcessOutputPaths: ownerSource = {}, ownerTarget = {}, nbPaths = {}, duration={}ms",
                ownerOutputObject.getSourcePid(), ownerOutputObject.getTargetPid(), outputObjectPaths.size(), Duration.between(timePre, Instant.now()).toMillis());
    }

    /**
     * Set the change log parameters before the relationship is processed
     * 
     * @param context system Matrix context
     * @param relOutput output representation of the relationship
     * @throws MatrixException in case of data management problem
     */
    @Override
    public void preProcessInputRelationship(Context context, I3DXCloneReviseRelOutput relOutput) throws MatrixException {
        // Set Modified Design and Changes And Deliverables changeOrder notification
        new ChangeLogAccessForTriggerServices(context).setChangeLogParamsForCloneOrNewversionOperation(vplmOptions.isNewVersion(),
                relOutput.getSourcePid(), relOutput.getTargetPid());

        LOGGER.debug("VPLMCloneReviseImpl::preProcessInputRelationship: relOutput = {}", relOutput.toString());
    }

    /**
     * Clean the change log after the relationship is processed
     * 
     * @param context system Matrix context
     * @param relOutput output representation of the relationship
     * @throws MatrixException in case of data management problem
     */
    @Override
    public void postProcessOutputRelationship(Context context,
            I3DXCloneReviseRelOutput relOutput)
            throws MatrixException {
        ChangeLogAccessForTriggerServices changeLogAccess = new ChangeLogAccessForTriggerServices(context);
        // Reset Modified Design and Changes And Deliverables changeOrder notification
        changeLogAccess.cleanChangeLog();
        changeLogAccess.cleanChangeLogIndex();

        LOGGER.debug("VPLMCloneReviseImpl::postProcessOutputRelationship: relOutput = {}",
                relOutput.toString());
    }

    /**
     * Tells whether the attribute is reset by the operation: reset on revision on new version,
     * reset on clone otherwise.
     * 
     * @param attr Attribute our engine decides to integrate in the clone/revise
     * @param inputObject clone/revise options
     * @return the attribute must be reset or not on clone/revise operation.
     * @throws MatrixException
     */
    @Override
    public boolean isResetOnOperation(Context context, Attribute attr, I3DXCloneReviseOptions inputObject)
            throws MatrixException {
        // On new version the revision reset flag applies; in any other operation the clone reset
        // flag applies.
        return (vplmOptions.isNewVersion() ? attr.hasResetOnRevision() : attr.hasResetOnClone());
    }

    /**
     * Process all output objects
     * 
     * @param outputObjects
     * @throws MatrixException
     */
    private void postProcessOutputObjectsAttributes(Context context, Collection<I3DXCloneReviseBoOutput> outputObjects, Map<String, BusinessObjectWithSelect> boWithSelects)
            throws MatrixException {

        Instant timePre = Instant.now();
        LOGGER.debug("VPLMCloneReviseImpl::postProcessOutputObjectsAttributes: nbOutputObjects = {}", outputObjects.size());
        for (I3DXCloneReviseBoOutput outputObject : outputObjects) {
            // Get target object
            BusinessObject targetObject = outputObject.getTargetObject();
            // Get source business object
            BusinessObjectWithSelect sourceBoWithSel = boWithSelects.get(outputObject.getSourcePid());
            I3DXCloneReviseBoInput inputObject = outputObject.getInputObject();
            // Without an input object nothing is user specified, so every attribute goes through
            // the computed and reset rules.
            AttributeList specifiedAL = inputObject != null ? inputObject.getTargetAttributes() : new AttributeList();

            // The policy is updated before the attributes. This can change the target's revision
            // and name via MQL.
            updatePolicy(context, inputObject, sourceBoWithSel, targetObject);

            List<SimpleAttribute> resetAttList = new ArrayList<SimpleAttribute>();

            // Compute VPLM attributes
            String realSourceType = sourceBoWithSel.getSelectData(I3DXSelectable.TYPE.getSelectable());
            // The attributes are computed from the actual source type read from the database, not
            // from the input's type.
            AttributeList computedAttributes = computeVPLMAttributes(context, realSourceType, specifiedAL, this.transactionParameters);

            // Reset attributes with specific rules
            computeResetBoAttributes(context, sourceBoWithSel, specifiedAL, computedAttributes, resetAttList);

            // VPLM Services
            if (vplmOptions.isSnapshotOfIteration() &&
                    (I3DXCloneReviseUtil.isReference(context, realSourceType) || I3DXCloneReviseUtil.isPort(context, realSourceType))) {
                // Retrieve all required data at once
            	String sourcePid = sourceBoWithSel.getSelectData(I3DXSelectable.PID.getSelectable());
            	String sourceLid = sourceBoWithSel.getSelectData(I3DXSelectable.LID.getSelectable());
            	String sourceMid = sourceBoWithSel.getSelectData(I3DXSelectable.MID.getSelectable());
            	String sourceType = sourceBoWithSel.getSelectData(I3DXSelectable.TYPE.getSelectable());
            	String sourceName = sourceBoWithSel.getSelectData(I3DXSelectable.NAME.getSelectable());
                
            	// The interface must be on the target before its attributes can be set with the
            	// others below.
            	targetObject.addBusinessInterface(context, new BusinessInterface("ItfSnapshotOfIteration", new Vault("")));
                computedAttributes.add(new Attribute(new AttributeType("ItfSnapshotOfIteration.V_originalPhysicalid"), sourcePid));
                computedAttributes.add(new Attribute(new AttributeType("ItfSnapshotOfIteration.V_originalLogicalid"), sourceLid));
                computedAttributes.add(new Attribute(new AttributeType("ItfSnapshotOfIteration.V_originalMajorid"), sourceMid));
                computedAttributes.add(new Attribute(new AttributeType("ItfSnapshotOfIteration.V_originalType"), sourceType));
                computedAttributes.add(new Attribute(new AttributeType("ItfSnapshotOfIteration.V_originalIterationDate"), sourceBoWithSel.getModified(context)));
                computedAttributes.add(new Attribute(new AttributeType("ItfSnapshotOfIteration.V_originalName"), sourceName));
                // The iteration reason depends only on the global feature flag.
                String value = ActiveFeatures.isIterationODTMode ? "ODT" : "Automatic";
                computedAttributes.add(new Attribute(new AttributeType("ItfSnapshotOfIteration.V_iterationReason"), value));
            }
            // All computed, reset and snapshot values are written in one call, and the call is
            // skipped when there is nothing to set.
            if (! computedAttributes.isEmpty()) {
                targetObject.setAttributeValues(context, computedAttributes);
            }

            // Get corresponding PLMIDs
            PLMID fromPLMID = getPLMIDFromObjectPid(context, outputObject.getSourcePid());
            PLMID targetPLMID = getPLMIDFromObjectPid(context, outputObject.getTargetPid());

            // Set cestamp status to OFF at beginning of Clone operation
            perimeter.updateCEStampStatus(targetPLMID, false);
            // Keep the reset attributes of the source
            perimeter.setResetAttrs(fromPLMID,resetAttList);
            // Update perimeter with the new created element
            perimeter.Add(fromPLMID, sourceBoWithSel, targetPLMID, targetObject);
        }
        LOGGER.debug("VPLMCloneReviseImpl::postProcessOutputObjectsAttributes: nbOutputObjects={}, duration={}ms", outputObjects.size(), Duration.between(timePre, Instant.now()).toMillis());
    }

    /**
     * Clone the files of the source objects onto the target objects under the user agent context.
     * 
     * @param context
     * @param outputObjects
     * @throws MatrixException
     */
    private void postProcessOutputFiles(Context context, Collection<I3DXCloneReviseBoOutput> outputObjects, Map<String, BusinessObjectWithSelect> outputObjectsWithSelect) throws MatrixException {
        Instant timePre = Instant.now();
        LOGGER.debug("I3DXCloneReviseEngine::postProcessOutputFiles: nbObjects = {}", outputObjects.size());
        PLMSecurityManager plmm = new PLMSecurityManager(context);
        try {
            // Files are copied under the user agent context. The finally block restores the
            // previous context and logs, even if a copy fails.
            plmm.pushUserAgentContext();
            for (I3DXCloneReviseBoOutput inputObjectInformations : outputObjects) {

                BusinessObjectWithSelect outputObjectWithSel = outputObjectsWithSelect.get(inputObjectInformations.getSourcePid());

                // The source type name passed to the file copy comes from the cached PLMID.
                PLMID sourcePlmID = getPLMIDFromObjectPid(context, inputObjectInformations.getSourcePid());

                VPLMCloningServices.processCloneFilesWithSelect(context, outputObjectWithSel, inputObjectInformations.getTargetObject(), inputObjectInformations.getTargetPid(), sourcePlmID.getTypeName());
            }
        } finally {
            plmm.popUserAgentContext();
            LOGGER.debug("I3DXCloneReviseEngine::postProcessOutputFiles: nbOutputObjects={}, duration={}ms", outputObjects.size(), Duration.between(timePre, Instant.now()).toMillis());
        }
    }


    /**
     * Pre-process objects path elements and compute Out of Scope segments.
     * 
     * @param context
     * @param outputRelPath
     * @throws MatrixException
     */
    private void preProcessOutputPath(Context context, I3DXCloneRevisePathOutput outputRelPath) throws MatrixException {

        AttributeList attrList = outputRelPath.getTargetAttributes();
        Map<String, Attribute> attributes = attrList.getTypedList().stream().collect(Collectors.toMap(attr -> attr.getName(), Function.identity()));

        // Get path attributes
        Attribute pathRole = attributes.get(I3DXSelectable.PATH_ROLE.getAttribute());
        Attribute pathOutOfScope = attributes.get(I3DXSelectable.PATH_OUT_OF_SCOPE.getAttribute());
        Attribute pathPkLastPidRole = attributes.get(I3DXSelectable.PATH_LAST_PID_ROLE.getAttribute());

        StringJoiner oosAttrJoiner = new StringJoiner("|");
        int nbElts = outputRelPath.getElements().size();
        for (I3DXCloneRevisePathOutput.Element elt : outputRelPath.getElements()) {
            // Every element starts as "0" (in scope). Updated elements always stay "0".
            String roleValue = "0";
            if (! elt.isUpdated()) {
                Path.Element realElt = elt.getElement();
                Boolean isPkageNode = false;
                if (ActiveFeatures.ir0613945) {
                    // A package node is recognised by role "2", and only while the feature flag is
                    // on.
                    isPkageNode = pathRole.getValue().equals("2");
                }
                // This branch is intentionally empty. Workspace, snapshot-of-iteration and
                // minor-version operations never mark package nodes out of scope, although the PLM
                // copy rule below can still mark them.
                if (vplmOptions.isWorkspaceOperation() || vplmOptions.isSnapshotOfIteration() ||
                        vplmOptions.isMinorVersion()) {
                } else if (isPkageNode) {
                    roleValue = PATH_OUT_OF_SCOPE_STATUS;
                }

                // PLMCoreCopy Mode
                if ( vplmOptions.isPLMCopy() && !vplmOptions.isSnapshot() && ! vplmOptions.isSnapshotOfIteration() && 
                        I3DXCloneReviseUtil.isInstanceOrRepInstanceOrUnicorn(context, realElt.Type)) {

                    // An instance is out of scope exactly when its physical id is a key of the
                    // out-of-scope map.
                    Relationship isOutOfScopeRel = OutOfScopeMap.get(realElt.PhysicalId);

                    if (isOutOfScopeRel != null) { // Instance is out of scope
                        roleValue = PATH_OUT_OF_SCOPE_STATUS;
                    }
                }
            }

            // Add propagation status for the current segment
            oosAttrJoiner.add(roleValue);
        }

        // Add the out of scope attribute of the path
        String outOfScope = oosAttrJoiner.toString();
        // The previous out-of-scope attribute is replaced, not appended, so the path keeps a
        // single value.
        attrList.remove(pathOutOfScope);
        attrList.addElement(new Attribute(I3DXSelectable.PATH_OUT_OF_SCOPE.getAttributeType(), outOfScope));
        // Get the last Element's PID of the path
        Path.Element lastElt = outputRelPath.getPathElements().get(nbElts - 1);
        String PID = lastElt.PhysicalId;
        // Add the last Element's PID and its Role of the path
        if (ActiveFeatures.isSRLastPIDAndRoleWriteOnlyEnabled || ActiveFeatures.isSRLastPIDAndRoleEnabled) {
            // Stored as "<pid>|<role>", for example "ABC|2" for the last element ABC with role 2.
            String concatenatePathLastPidAndRole = PID + "|" + pathRole.getValue();
            attrList.remove(pathPkLastPidRole);
            attrList.addElement(new Attribute(new AttributeType(I3DXSelectable.PATH_LAST_PID_ROLE.getAttribute()), concatenatePathLastPidAndRole));
        }
        LOGGER.debug("VPLMCloneReviseImpl::preProcessOutputPath: sourcePathId = {}, nbPathElements = {}, nbAttributes = {}", outputRelPath.getSourcePid(), nbElts, attributes.size());
    }

    /**
     * Workspace and parent workspace rules on new version
     * 
     * @param context
     * @param inputObjects
     * @throws MatrixException
     */
    private void checkWorkspaceRules(Context context, Collection<I3DXCloneReviseBoInput> inputObjects)
            throws MatrixException {

        // Check if it is a new version operation
        if (! vplmOptions.isNewVersion()) {
            // Workspace rules apply only to new versions; clones pass without these checks.
            return;
        }
        
        // Entries are keyed by the id of the object to revise, and duplicates keep the first
        // entry. Inputs that are not VPLM inputs skip the workspace checks.
        Map<String, VPLMCloneReviseBoInput> vplmInputById = inputObjects.stream()
        		.filter(i -> i instanceof VPLMCloneReviseBoInput)
        		.map(VPLMCloneReviseBoInput.class::cast)
        		.collect(Collectors.toMap(v -> v.getObjectToReviseOrClone().getObjectId(), Function.identity(), (e1, e2) -> e1));
        
        Map<String, BusinessObjectWithSelect> boWithSelects = I3DXCloneReviseUtil.fetchBosContent(context, vplmInputById.keySet(), preProcessInputSelect(), I3DXSelectable.ID.getSelectable());

        // Process each object to check workspace rules
        for (VPLMCloneReviseBoInput vplmInput : vplmInputById.values()) {
            BusinessObjectWithSelect boWithSelect = boWithSelects.get(vplmInput.getObjectToReviseOrClone().getObjectId());
            boolean isInCurrentWsp = BusinessObjectEditabilityServices.belongsToWorkspace(boWithSelect, this.workspacePLMID);
            // A workspace operation bypasses the belonging check, but it does not bypass the
            // minor-version check below.
            if (isInCurrentWsp || vplmOptions.isWorkspaceOperation()) {
                // OK, the object belongs to the current workspace
            } else {
                // Error because the revise source is not in the current workspace we are working with
                throw new I3DXCloneReviseException(
                        "The source object is not in the current workspace",
                        "ERR007:WSP_CHECK_BELONGING", (ErrorObject) vplmInput.getObject());
            }

            // A minor version is refused whenever a workspace is set, even for an object that
            // belongs to it.
            if (vplmOptions.isMinorVersion() && workspacePLMID != null) {
                // No minor version is allowed in a workspace
                throw new I3DXCloneReviseException(
                        "Minor version is not allowed in a workspace",
                        "ERR008:WSP_CHECK_MINOR", (ErrorObject) vplmInput.getObject());
            }

            PLMID sourcePLMID = getPLMIDFromObjectPid(context, vplmInput.getPid());
            PLMID targetPLMID = getPLMIDFromObject(context, boWithSelect);

            // The source is always logged as updated by the system. The update is logged on the
            // current mapping or on the parent mapping, depending on where the object lives.
            this.workspaceMapping.addSytemUpdatedObjectForWorkspace(sourcePLMID);
            if (isInCurrentWsp) {
                this.workspaceMapping.logUpdateOperation(targetPLMID);
            } else {
                // Revise operation is allowed on an object defined in the parent workspace
                this.workspaceMapping.getParentWorkspaceMappingServices().logUpdateOperation(targetPLMID);
            }
        }
    }

    /**
     * Compute the attributes to reset for the type and the interfaces of the source object,
     * and collect the attributes reset by the operation.
     * 
     * @param context system Matrix context
     * @param sourceObject Source object we have to clone attributes from
     * @param specifiedAL User specified attributes that must have the priority
     * @param computedAL Computed attributes, completed with the reset values
     * @param resetAttList Attributes reset by the operation
     * @throws MatrixException
     */
    private void computeResetBoAttributes(Context context, BusinessObjectWithSelect sourceObject,
            AttributeList specifiedAL, AttributeList computedAL,
            List<SimpleAttribute> resetAttList) throws MatrixException {

        // Type of Source Object
        String sourceType = sourceObject.getSelectData(I3DXSelectable.TYPE.getSelectable());


        // Build Attributes map for user specified and computed attributes
        Set<String> specifiedAttrNames = specifiedAL.getTypedList().stream().map(a -> a.getAttributeType().getName()).collect(Collectors.toSet());
        Set<String> computedAttrNames = computedAL.getTypedList().stream().map(a -> a.getAttributeType().getName()).collect(Collectors.toSet());

        //first add all attributes on the object type
        AttributeTypeList attributeTypes = new AttributeTypeList();
        attributeTypes.addAll(getAttributeTypeList(context, sourceType));

        //Now add the attributes of the interfaces on this object
        BusinessInterfaceList interfaceList = sourceObject.getBusinessInterfaces(context, true);
        if (interfaceList != null && !interfaceList.isEmpty()) {
            for (BusinessInterface i : interfaceList.getTypedList()) {
                attributeTypes.addAll(i.getAttributeTypes(context));
            }
        }

        StringList omittedAttributes = new StringList();
        //for all attributes, check if they have been specified/or reset and prepare for the reset operation
        for (AttributeType at : attributeTypes.getTypedList()) {
            String atName = at.getName();

            // Skip attributes specified by the user or already computed
            if (specifiedAttrNames.contains(atName) || computedAttrNames.contains(atName)) {
                continue;
            }

            AttributeType attr = null;
            // Open the attribute type once and cache it
            if (mapAttributeTypeToAttribute.containsKey(atName)) {
                attr = mapAttributeTypeToAttribute.get(atName);
            } else {
                at.open(context);
                attr = at;
                mapAttributeTypeToAttribute.put(atName, at);
            }

            // Attributes whose reset differs between clone and revision
            if (needResetProcessing(context, attr)) {
                if (isResetOnOperation(context, attr)) {
                    // Reset must be done by setting default value
                    String defaultValue = attr.getDefaultValue(context);
                    computedAL.addElement(new Attribute(attr, defaultValue));
                } else {
                    // Keep the value of the source object
                    omittedAttributes.add(attr.getName());
                }
            }


            // Record the attributes reset by the operation
            if (isResetOnOperation(context, attr)) {
                String dicoAttrName = getDicoName(context, atName);
                resetAttList.add(new SimpleAttribute(dicoAttrName, "", "", "attribute[" + atName + "]"));
            }
        }

        if (!omittedAttributes.isEmpty()) {
            // Source values that are kept are read in a single call after the loop.
            AttributeList omittedList = sourceObject.getAttributes(context, omittedAttributes, true);
            computedAL.addAll(omittedList);
        }
    }

    /**
     * Compute the VPLM controlled attribute when it is not specified, except on new version
     * and on VPMSynchro operation.
     * 
     * @param context
     * @param realSourceType
     * @param inAL
     * @param transactionParameters
     * @return
     * @throws MatrixException
     */
    private AttributeList computeVPLMAttributes(Context context, String realSourceType, AttributeList inAL, HashMap transactionParameters) throws MatrixException {

        AttributeList computedAttributes = new AttributeList();
        IPLMDictionaryAttributeAdapter vplmAttr = null;


        IPLMDictionaryEntityAdapter dicoEntAdapter =
                IPLMDicoServices.M1Type2DicoType(context, realSourceType, false, 2);

        if (dicoEntAdapter != null) {
            vplmAttr = dicoEntAdapter.getAttribute(context, V_IS_VPLM_CONTROLLED);
        }

        // The flag is computed only when the dictionary type has the attribute and the operation
        // is not a new version.
        if (vplmAttr != null && ! vplmOptions.isNewVersion()) { // Attribute is present on type or interface and we are not in a new version mode

            boolean isVPMSynchroOp = false;
            if (transactionParameters != null && transactionParameters.containsKey("OPERATION")) {
                // The OPERATION parameter is compared case-insensitively; a VPMSynchro operation
                // leaves the flag untouched.
                isVPMSynchroOp = transactionParameters.get("OPERATION").toString().equalsIgnoreCase("VPMSynchro");
            }
            if (isVPMSynchroOp) {
                return computedAttributes; //No update in the case of VPMSynchro
            }

            // Check if a value is specified in input AL
            Attribute vplmCtrl = null;
            for (Attribute attr : inAL.getTypedList()) {
                if (attr.getAttributeType().getName().equalsIgnoreCase(V_IS_VPLM_CONTROLLED)) {
                    vplmCtrl = attr;
                    break;
                }
            }
            if (vplmCtrl == null) {
                // With no user value, the flag is set to TRUE under the attribute's Matrix name,
                // not its dictionary name.
                String vplmCtrlV = "TRUE"; 

                // Value not provided, we must set the default value on the Matrix name of the attribute
                String vplmAttrMx = PLMAdmin.getAttribute(context, realSourceType, vplmAttr.getName(context)).getMxName();
                AttributeType vplmCtrlType = new AttributeType(vplmAttrMx);
                computedAttributes.addElement(new Attribute(vplmCtrlType, vplmCtrlV));
            }
        }
        return computedAttributes;
    }

    /**
     * Update the policy, and the revision when needed, of the target object.
     * 
     * @param context
     * @param boInput
     * @param source
     * @param target
     * @throws MatrixException
     */
    private void updatePolicy(Context context, I3DXCloneReviseBoInput boInput, BusinessObjectWithSelect source, BusinessObject target)
            throws MatrixException {

        // Snapshot, snapshot of iteration, new version, workspace and CCM operations keep the
        // source policy.
        if (! needPolicyProcessing(vplmOptions)) {
            return;
        }

        // Only VPLM inputs carry a target policy; other inputs keep the source policy.
        if (boInput != null && boInput instanceof VPLMCloneReviseBoInput) {
            VPLMCloneReviseBoInput vplmInput = (VPLMCloneReviseBoInput) boInput;
            String processedPolicy = null;
            String sourcePolicyName = source.getSelectData(I3DXSelectable.POLICY.getSelectable());



            // An explicit target policy has priority. Otherwise the source policy is kept under
            // new typing, or a policy is chosen from the attributes.
            if (vplmInput.getTargetPolicy() != null) {
                processedPolicy = vplmInput.getTargetPolicy();
            } else {
                // With new typing the source policy is kept
                if (new IPLMDictionaryPublicFactory().getDictionary().isNewTypingActivated(context)) {
                    processedPolicy = sourcePolicyName;
                } else {
                    processedPolicy = processPolicy(context, source, vplmInput.getTargetAttributes());
                }
            }
            if (null == processedPolicy)
                throw new MatrixException("UpdatePolicy: No policy corresponding to: source="
                        + source.getObjectId() + ", target=" + target.getObjectId()
                        + ", sourcePolicy=" + sourcePolicyName);
            // When the policy is unchanged, neither the policy nor the revision is touched.
            if (processedPolicy.equals(sourcePolicyName)) {
                return;
            }
            // Update policy
            target.setPolicy(context, new Policy(processedPolicy));

            // Update Revision
            String oid = target.getObjectId(context);
            String targetName = vplmInput.getTargetName();

            String version = null;
            String sourceType = source.getSelectData(I3DXSelectable.TYPE.getSelectable());
            int targetMinor = boInput.getTargetMinorOrder();
            int targetMajor = boInput.getTargetMajorOrder();
            try {
                // The revision is derived from the new policy's sequence at the target major and
                // minor orders.
                version = PLMAdmin.getRevisionString(context, processedPolicy, targetMajor, targetMinor);
            } catch (MatrixException e) {
                throw new I3DXCloneReviseException(e, "ERR003:POLICY_PROCESSING", (ErrorObject) vplmInput.getObject(), sourceType, processedPolicy);
            }
            // The MQL update runs only when the revision differs from the one the engine assigned.
            // It sets policy, revision and name together.
            if (! version.equals(boInput.getTargetRevision())) {
                String updObjMql = "mod bus $1 policy $2 revision $3 name $4;";
                MQLCommand mql = new MQLCommand();
                mql.executeCommand(context, updObjMql, new String[] {oid, processedPolicy, version, targetName});
                if (mql.getError().length() > 0) {
                    throw new MatrixException(mql.getError());
                }
            }
        }

    }

    /**
     * Choose the target policy from the source attributes overridden by the target attributes.
     * 
     * @param context
     * @param source
     * @param targetAttributes
     * @return
     * @throws MatrixException
     */
    private String processPolicy(Context context, BusinessObjectWithSelect source, AttributeList targetAttributes)
            throws MatrixException {
        // Get Type adapter
        String surcetType = source.getSelectData(I3DXSelectable.TYPE.getSelectable());
        IPLMDictionaryEntityAdapter typeAdapter = IPLMDicoServices.M1Type2DicoType(context, surcetType, false,
                2);

        // Instantiate the SimpleconditionObject
        AttributeList dicoAttrValues = source.getAttributeValues(context, true);

        // Build a Map of the computed attributes in order to override and add new one.
        Map<String, String> attrNameToValue = targetAttributes.getTypedList().stream().collect(
                Collectors.toMap(a -> a.getAttributeType().getName(), Attribute::getValue));

        // Keys are dictionary names. Target values override source values that have the same
        // Matrix name.
        Map<String, String> attrMap = new HashMap<>();
        for (Attribute attr : dicoAttrValues.getTypedList()) {
            String attName = attr.getAttributeType().getName();
            attrMap.put(getDicoName(context, attName), attrNameToValue.containsKey(attName) ? attrNameToValue.get(attName) : attr.getValue());
        }

        PLMSecurityToken token = new PLMSecurityToken(context);
        SimpleConditionObject simpleConditionObject = new SimpleConditionObject(context,
                token, typeAdapter, attrMap);

        // Check attributes value against dictionary specification
        StringBuffer check = simpleConditionObject.checkAttributes(context);
        // Attribute values that break the dictionary rules prevent a policy from being chosen.
        if (check.length() > 0) {
            throw new I3DXCloneReviseException("Error instantiating a policy for target object",
                    "ERR009:POLICY_PROCESSING_FORMER_TYPING", (ErrorObject) source, check.toString());
        }

        return ChooserServices.getPolicy(context, simpleConditionObject);
    }

    // ---------------------------------------------------------------------
    // Section of utlity methods
    // ---------------------------------------------------------------------

    /**
     * Query relationships content and prefetch PLM IDs.
     * 
     * @param context
     * @param relIds
     * @param selectables
     * @return
     * @throws MatrixException
     */
    private Map<String, RelationshipWithSelect> fetchRelsContentAndUpdateCache(Context context, Collection<String> relIds, StringList selectables) throws MatrixException {
        Map<String, RelationshipWithSelect> result = I3DXCloneReviseUtil.fetchRelsContent(context, relIds, selectables);
        for (RelationshipWithSelect relWithSelect : result.values()) {
            getPLMIDFromRelationship(context, relWithSelect);
        }
        return result;
    }

    /**
     * Query Bos content and prefetch PLM IDs.
     * 
     * @param context
     * @param bosIds
     * @param selectables
     * @return
     * @throws MatrixException
     */
    private Map<String, BusinessObjectWithSelect> fetchBosContentAndUpdateCache(Context context, Collection<String> bosIds, StringList selectables) throws MatrixException {
        Map<String, BusinessObjectWithSelect> result = I3DXCloneReviseUtil.fetchBosContent(context, bosIds, selectables);
        for (BusinessObjectWithSelect boWithSelect : result.values()) {
            getPLMIDFromObject(context, boWithSelect);
        }
        return result;
    }

    /**
     * Get the attribute types of a type with cache.
     * 
     * @param context
     * @param type
     * @return
     * @throws MatrixException
     */
    private AttributeTypeList getAttributeTypeList(Context context, String type) throws MatrixException {
        if (mapTypeToAttributeList.containsKey(type)) {
            return mapTypeToAttributeList.get(type);
        }

        BusinessType bustype = new BusinessType(type, new Vault(""));
        AttributeTypeList attrList = bustype.getAttributeTypes(context, true);
        mapTypeToAttributeList.put(type, attrList);
        return attrList;
    }

    /**
     * Get PLM IDs with cache for optimization.
     * 
     * @param context
     * @param pid
     * @return
     * @throws MatrixException
     */
    private PLMID getPLMIDFromObjectPid(Context context, String pid) throws MatrixException {
        // Cached by PID, so each object's PLMID is computed once per instance.
        if (pidToPlmidCache.containsKey(pid)) {
            return pidToPlmidCache.get(pid);
        }
        PLMID result = computeLinks.PlmIdOf(context, new BusinessObject(pid), 2);
        pidToPlmidCache.put(pid, result);
        return result;
    }
    /**
     * Compute the PLM ID of an object and put it in the cache.
     * 
     * @param context
     * @param bo
     * @return
     * @throws MatrixException
     */
    private PLMID getPLMIDFromObject(Context context, BusinessObject bo) throws MatrixException {

        PLMID result = computeLinks.PlmIdOf(context, bo, 2);
        // The entry is keyed by the PID of the result, which lets later PID lookups hit the cache.
        pidToPlmidCache.put(result.getPid(), result);
        return result;
    }

    /**
     * Get PLM IDs with cache for optimization.
     * 
     * @param context
     * @param relPid
     * @return
     * @throws MatrixException
     */
    private PLMID getPLMIDFromRelationshipPid(Context context, String relPid) throws MatrixException {
        if (pidToPlmidCache.containsKey(relPid)) {
            return pidToPlmidCache.get(relPid);
        }
        PLMID result = computeLinks.PlmIdOf(context, new Relationship(relPid),
                2);
        pidToPlmidCache.put(relPid, result);
        return result;
    }

    /**
     * Compute the PLM ID of a relationship and put it in the cache.
     * 
     * @param context
     * @param rel
     * @return
     * @throws MatrixException
     */
    private PLMID getPLMIDFromRelationship(Context context, Relationship rel) throws MatrixException {

        // The entry is keyed by the relationship's resulting PID, so getPLMIDFromRelationshipPid
        // finds it.
        PLMID result = computeLinks.PlmIdOf(context, rel, 2);
        pidToPlmidCache.put(result.getPid(), result);
        return result;
    }

    /**
     * Get Dico Name with cache for optimization.
     * 
     * @param context
     * @param attrName
     * @return
     * @throws MatrixException
     */
    private String getDicoName(Context context, String attrName) throws MatrixException {
        if (mapAttributeToDicoAttribute.containsKey(attrName)) {
            return mapAttributeToDicoAttribute.get(attrName);
        }

        MQLCommand mql = new MQLCommand();
        mql.executeCommand(context, "print attribute $1 select $2 dump", new String[] {attrName, "name"});
        if (mql.getError().length() > 0) {
            throw new MatrixException(mql.getError());
        }
        // The dump output is trimmed before it is cached.
        String dicoName = mql.getResult().trim();
        mapAttributeToDicoAttribute.put(attrName, dicoName);
        return dicoName;
    }

    /**
     * Check if the object belongs to a parent workspace of the current one.
     * 
     * @param context
     * @param boWithSelect
     * @return
     * @throws MatrixException
     */
    private boolean checkObjectInParentWorkspace(Context context, BusinessObjectWithSelect boWithSelect)
            throws MatrixException {

        boolean isInParent = false;
        String wkpCurrent = boWithSelect.getSelectData(I3DXSelectable.WORKSPACE_ENTITY.getSelectable());
        // With the mapping table enabled, the parent relation is resolved against the current
        // workspace PID.
        if (ActiveFeatures.isWorkspaceMappingTableEnabled && null != this.workspacePLMID) {
            String expectedWspName = this.workspacePLMID.getPid();
            isInParent = WorkspaceMappingServices.isParentWorkspace(context, wkpCurrent, expectedWspName);
        } else {
            // Without workspace mapping table
            isInParent = "".equals(wkpCurrent);
        }
        return isInParent;
    }

    // ---------------------------------------------------------------------
    // Section of conditional methods
    // ---------------------------------------------------------------------

    /**
     * Check if the policy must be processed on input object
     * 
     * @param vplmOptions
     * @return
     */
    private static boolean needPolicyProcessing(ItfVPLMCloneVersionOptions vplmOptions) {
        return ! vplmOptions.isSnapshot() &&
                ! vplmOptions.isSnapshotOfIteration() &&
                ! vplmOptions.isNewVersion() &&
                ! vplmOptions.isWorkspaceOperation() &&
                ! vplmOptions.isCCMCommand();
    }

    /**
     * Reset is processed on new version not mapped to a revise operation, for attributes
     * whose reset differs between clone and revision.
     * 
     * @param context
     * @param attr
     * @return
     */
    private boolean needResetProcessing(Context context, AttributeType attr) {
        return vplmOptions.isNewVersion() && !vplmOptions.isMappedToReviseOperation() &&
                attr.hasResetOnClone() != attr.hasResetOnRevision();
    }

    /**
     * Tells whether the attribute is reset on revision on new version, or reset on clone otherwise.
     * 
     * @param context
     * @param attr
     * @return
     * @throws MatrixException
     */
    public boolean isResetOnOperation(Context context, AttributeType attr)
            throws MatrixException {
        return (vplmOptions.isNewVersion()) ? attr.hasResetOnRevision() : attr.hasResetOnClone();
    }

    /**
     * Query the path category based on cache.
     * 
     * @param context
     * @param pathId
     * @return
     */
    private String getCategory(Context context, String pathId) {
        // The map is filled on first use. If the enum yields nothing, the fill is retried on each
        // call.
        if (pathCategoryByValue.size() == 0) {
            fillMap(context, "RELATION_ENUMS", "C_SemanticsEnum", pathCategoryByValue);
        }
        return pathCategoryByValue.get(pathId);
    }

    /**
     * Fill the map with the value and name of each enumerator of the given dictionary enum.
     * 
     * @param context
     * @param moduleName
     * @param enumName
     * @param category
     */
    private void fillMap(Context context, String moduleName, String enumName, Map<String, String> category) {
        IVPLMCoreDictionary model = Initializer.getDictionary();
        Sys.Assert(model != null);

        IVPLMCoreDictionaryModeler vplmModel = model.getModeler(context, moduleName);
        Sys.Assert(vplmModel != null);

        List<IVPLMCoreDictionaryEnum> listEnum = vplmModel.getEnums(context);
        for (IVPLMCoreDictionaryEnum vplmdicoEnum : listEnum) {
            String enumObjectName = vplmdicoEnum.getName(context);
            // List all enum type
            if (!enumObjectName.equals(enumName)) {
                continue;
            }
            // We find the enum and store a map from enumerator value to enumerator name
            List<IVPLMCoreDictionaryEnumerator> vplmdicoEnumerators = vplmdicoEnum.getEnumerators();
            for (IVPLMCoreDictionaryEnumerator vplmdicoEnumerator : vplmdicoEnumerators) {
                // The map goes from enumerator value to enumerator name, so a semantics value maps
                // to a category name.
                category.put(vplmdicoEnumerator.getValue(), vplmdicoEnumerator.getName());
            }
            // Only the first enum with the requested name is read.
            break;
        }
    }

    // ---------------------------------------------------------------------
    // List of Selectables management to be done prior to fetch content
    // ---------------------------------------------------------------------
    /**
     * 
     * @return
     */
    private StringList postProcessOutputObjects() {
        // These selects feed attributes, policy, PLMID computation and file copying for the source
        // objects.
        StringList selects = new StringList();
        selects.add(I3DXSelectable.TYPE.getSelectable());
        selects.add(I3DXSelectable.PID.getSelectable());
        selects.add(I3DXSelectable.LID.getSelectable());
        selects.add(I3DXSelectable.MID.getSelectable());
        selects.add(I3DXSelectable.NAME.getSelectable());
        selects.add(I3DXSelectable.POLICY.getSelectable());
        selects.add(FILE_FORMAT_NAME);
        return selects;
    }

    /**
     * This is the minimal select set needed to compute a PLMID.
     */
    private StringList prefetchPidToPlmidCache() {
        StringList selects = new StringList();
        selects.add(I3DXSelectable.TYPE.getSelectable());
        selects.add(I3DXSelectable.PID.getSelectable());
        selects.add(I3DXSelectable.LID.getSelectable());
        selects.add(I3DXSelectable.MID.getSelectable());
        return selects;
    }

    /**
     * 
     * @return
     */
    private StringList preProcessInputSelect() {
        // The workspace entity is added for the belonging checks.
        StringList selects = new StringList();
        selects.add(I3DXSelectable.TYPE.getSelectable());
        selects.add(I3DXSelectable.PID.getSelectable());
        selects.add(I3DXSelectable.LID.getSelectable());
        selects.add(I3DXSelectable.MID.getSelectable());
        selects.add(I3DXSelectable.WORKSPACE_ENTITY.getSelectable());
        return selects;
    }

    /**
     * 
     * @return
     */
    private StringList postProcessOutputRelationshipsSelect() {
    	// The workspace entity is needed for the To object's workspace checks.
    	StringList selects = new StringList();
    	selects.add(I3DXSelectable.TYPE.getSelectable());
    	selects.add(I3DXSelectable.PID.getSelectable());
        selects.add(I3DXSelectable.LID.getSelectable());
        selects.add(I3DXSelectable.MID.getSelectable());
        selects.add(I3DXSelectable.WORKSPACE_ENTITY.getSelectable());
        return selects;
    }
}
