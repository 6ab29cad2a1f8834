/*
 * Turns a cloning request (source objects, source relationships, options and a perimeter
 * collection) into inputs for the generic clone/revise engine and runs it. The perimeter step
 * fetches the source objects with their relationship lists, classifies each relationship,
 * re-points instance targets to fetched objects or matching minor revisions, and adds
 * once-instantiable aggregated objects to the cloning input before object attributes are computed
 * from that input. Attribute steps then fill target attributes, revision orders, vaults and
 * options; user exits may replace some objects outright, and the rest go to I3DXCloneReviseEngine
 * together with the out-of-scope relationships and the user-exit old-to-new physical id map. The
 * options field set by the public entry point is read by many private methods, so that call must
 * come first; clone/revise exceptions reaching the five-argument entry point become logged fatal
 * errors followed by an abort.
 */
package com.calnera.vplm.clonerevise.vplm;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryIdentifierSet;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.calnera.ipml.util.chooser.ChooserServices;
import com.calnera.itf.ItfVPLMCloneVersionOptions;
import com.calnera.itf.ItfVPLMCmdCloneVersion;
import com.calnera.jsystem.util.UUID;
import com.calnera.plmql.cmd.ErrorManager;
import com.calnera.plmql.cmd.PLMAdmin;
import com.calnera.plmql.cmd.PLMID;
import com.calnera.plmql.cmd.VPLMAbortException;
import com.calnera.plmql.cmd.bridge.VPLMCmdModelerExitDefinition;
import com.calnera.plmql.cmd.save.WorkspaceMappingServices;
import com.calnera.plmql.cmd.unicorn.dictionary.IPLMDicoServices;
import com.calnera.plmql.cmd.unicorn.dictionary.IPLMDictionaryEntityAdapter;
import com.calnera.util.ActiveFeatures;
import com.calnera.vplm.CloningServices.VPLMCloningInput;
import com.calnera.vplm.CloningServices.VPLMCloningInputEntryInst;
import com.calnera.vplm.CloningServices.VPLMCloningInputEntryObj;
import com.calnera.vplm.CloningServices.VPLMCloningPerimeter;
import com.calnera.vplm.Initializer;
import com.calnera.vplm.clonerevise.engine.I3DXCloneReviseEngine;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseBoInput;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseInput;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseOptions;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseRelInput;
import com.calnera.vplm.clonerevise.util.I3DXCloneReviseException;
import com.calnera.vplm.clonerevise.util.I3DXCloneReviseUtil;
import com.calnera.vplm.clonerevise.util.I3DXSelectable;
import com.calnera.vplm.computeLinks;
import com.calnera.vplm.m1mapping.Mapping_VPLM_CLASS;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessType;
import matrix.db.Context;
import matrix.db.ErrorObject;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.db.Relationship;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Holds per-run state: the constructor stores the collaborators, and executeCloneReviseOperations
 * stores the options that the private steps read, so one instance runs one operation at a time.
 */
public class VPLMCloneReviseEngine
{
   private static final XLogger LOGGER = XLoggerFactory.getXLogger(VPLMCloneReviseEngine.class);



   // Field Names

   private static final String TO_RELATIONSHIP_ID                  = "from.id";
   /**
    * Each select below returns one value per relationship of the selected object, so index i of
    * every returned list describes the same relationship; completeRelationshipsPerimeter,
    * computeTargetObjectFromDynamicRelationship and fetchAggregatedObjects rely on that alignment.
    */
   private static final String TO_RELATIONSHIP_TYPE                = "from.type";
   private static final String TO_RELATIONSHIP_PHYSICAL_ID         = "from.physicalid";
   private static final String TO_RELATIONSHIP_COMPOSITIONAL       = "from.type.compositional";
   private static final String TO_RELATIONSHIP_INSTANCE            = "from.type.kindof[PLMInstance]";
   private static final String TO_RELATIONSHIP_REP_INSTANCE        = "from.type.kindof[PLMCoreRepInstance]";
   private static final String TO_OBJECT_MINOR_ORDER               = "from.to.minororder";
   private static final String TO_OBJECT_PHYSICAL_ID               = "from.to.physicalid";
   private static final String TO_OBJECT_MAJOR_ID                  = "from.to.majorid";
   private static final String TO_OBJECT_IS_ONCE_INSTANTIABLE      = "from.to.attribute[PLMCoreRepReference.V_isOnceInstantiable]";

   /**
    * Selected on an aggregated object to list every minor revision of its major, with physical ids
    * and minor orders aligned by index, so fetchAggregatedObjects can pick the revision whose
    * minor order matches the aggregating object.
    */
   private static final String MINOR_REVISIONS_PID                 = "majorid.minorrevisions.physicalid";
   private static final String MINOR_REVISIONS_MINOR_ORDER         = "majorid.minorrevisions.minororder";

   /**
    * Assigned only in executeCloneReviseOperations; until then it is null and every helper that
    * reads it would fail, and getOptions may also set the policy on this shared instance.
    */
   private ItfVPLMCloneVersionOptions vplmOptions;

   private WorkspaceMappingServices workspaceMappingServices;

   private PLMID workspacePLMID;

   /**
    * Raw parameter map; only the "OPERATION" key is read here, by isResetOnSynchro, and the whole
    * map is handed on to the implementation object.
    */
   private HashMap _Parameters = null;

   private ErrorManager errorManager = null;


   /**
    * Stores collaborators only; the workspace id may be null, in which case the workspace
    * attributes are written with an empty value.
    */
   public VPLMCloneReviseEngine(ErrorManager errorManager, WorkspaceMappingServices workspaceMappingServices, HashMap _Parameters, PLMID workspacePLMID)
   {
      this.workspaceMappingServices = workspaceMappingServices;
      this.errorManager = errorManager;

      this._Parameters = _Parameters;
      this.workspacePLMID = workspacePLMID;
   }

   /**
    * Entry point that converts a clone/revise failure into an error record: the label passed on is
    * "NewVersion" when a new version is asked for, else "Copy" for a PLM copy, else "Clone", and
    * handleException either aborts or rethrows.
    */
   public void executeCloneReviseOperations(Context context, VPLMCloningInput vcIn, ItfVPLMCloneVersionOptions vplmOptions, VPLMCloningPerimeter vcPerim, ErrorManager errorManager) throws MatrixException, IOException
   {
      try {
         this.executeCloneReviseOperations(context, vcIn, vplmOptions, vcPerim);
      }
      catch (I3DXCloneReviseException e) {
         handleException(context, e, vplmOptions.isNewVersion() ? "NewVersion" : (vplmOptions.isPLMCopy() ? "Copy" : "Clone"), errorManager);
      }
   }

   /**
    * Runs the whole pipeline without translating I3DXCloneReviseException, so callers of this
    * overload receive the raw category and message.
    */
   public void executeCloneReviseOperations(Context context, VPLMCloningInput vcIn, ItfVPLMCloneVersionOptions vplmOptions, VPLMCloningPerimeter vcPerim) throws MatrixException, IOException
   {
      // Must be set before anything else, because the perimeter, attribute and selects helpers all
      // read these options.
      this.vplmOptions = vplmOptions;

      // Compute perimeter and collections
      List<VPLMCloneReviseRelInput> relationships = this.computeCloneRevisePerimeter(context, vcIn);

      // Runs before the scope filter below because, for a PLM copy, it marks relationships that
      // have no entry in the cloning input as out of scope.
      this.computeInputRelationshipAttributes(context, vcIn, relationships);
      // Compute BOs input attributes
      List<I3DXCloneReviseBoInput> bos = this.computeInputAttributes(context, vcIn);

      // Cherry pick relationships to be revised (RW)
      List<I3DXCloneReviseInput> objectsToRevise = relationships.stream().filter(f -> !f.isOutOfScope()).collect(Collectors.toList());

      // Execute ExternalProgram
      Map<String, String> piFromPiTo = this.executeExternalOperations(context, bos, vcIn, vcPerim);

      // At this point bos holds only objects without a user exit; objects handled by an exit were
      // removed, and their old-to-new physical ids travel in piFromPiTo instead.
      objectsToRevise.addAll(bos);

      I3DXCloneReviseOptions options = this.computeCloneReviseOptions();

      VPLMCloneReviseImpl impl = new VPLMCloneReviseImpl(vplmOptions, vcPerim);
      // Out-of-scope relationships are passed to the implementation as a physical id to object
      // map; Collectors.toMap throws IllegalStateException if two of them share a physical id.
      impl.setOptionalParameters(workspaceMappingServices, workspacePLMID, _Parameters);

      // Out of scope relationships
      impl.setOutOfScopeMap(relationships.stream().filter(VPLMCloneReviseRelInput::isOutOfScope)
                                          .collect(Collectors.toMap(I3DXCloneReviseInput::getPid,
                                                                    I3DXCloneReviseRelInput::getObject)));

      // Generic Clone Revise Engine
      I3DXCloneReviseEngine engine = new I3DXCloneReviseEngine(options, impl);
      // The generic engine receives the in-scope relationships followed by the object inputs, the
      // exit replacement map and a fresh empty map.
      engine.executeCloneReviseOperations(context, objectsToRevise, piFromPiTo, new HashMap<>());
   }

   /**
    * Chooses a revise operation when the options map to one, passing the minor-version flag and
    * linearity as the negation of the non-linear flag; every other case becomes a clone operation.
    */
   private I3DXCloneReviseOptions computeCloneReviseOptions()
   {
      I3DXCloneReviseOptions options = new I3DXCloneReviseOptions(true, true, true);
      if (vplmOptions.isMappedToReviseOperation()) {
         options.setReviseOperation(vplmOptions.isMinorVersion(), !vplmOptions.isNonLinear());

      } else
         options.setCloneOperation();
      return options;
   }

   /**
    * Maps the exception category to a resource message key and writes it as a fatal error through
    * writeErrorAndAbort, which throws, so a matched case ends the method; categories or messages
    * not matched reach the final rethrow.
    */
   private void handleException(Context context, I3DXCloneReviseException e, String operation, ErrorManager errorManager) throws MatrixException, IOException
   {
      // The PLMID is null when the failing object is neither a business object nor a relationship;
      // it is still passed to the error writer.
      PLMID plmid = this.computePLMIDFromErrorObject(context, e.getObject(), 2);
      switch (e.getCategory()) {
         case "ERR001:REVISE_OPERATION":
            // Both words must appear somewhere in the message; a message matching neither test
            // here falls to the break and is rethrown unchanged.
            if (e.getMessage().contains("No") && e.getMessage().contains("access")) {
               this.writeErrorAndAbort(errorManager, plmid, operation, "PLM_SecurityDenied", "PLMServerActionErrors", e.getParameters());
            }
            if (e.getMessage().contains("Business object is not revisionable")) {
               this.writeErrorAndAbort(errorManager, plmid, operation, "PLM_NotVersionableBecauseNotLast", "PLMServerActionErrors", e.getParameters());
            }
            break;

         // The same uniqueness category is reported as "not last version" for a new version and as
         // identifiers already used for other operations, since logObjectToCloneRevise raises it
         // for both.
         case "ERR002:TNR_CONSTRAINT":
            if (vplmOptions.isNewVersion()) {
               this.writeErrorAndAbort(errorManager, plmid, operation, "PLM_NotVersionableBecauseNotLast", "PLMServerActionErrors", e.getParameters());
            } else {
               this.writeErrorAndAbort(errorManager, plmid, operation, "PLM_IdentifiersAlreadyUsed", "PLMServerActionErrors", e.getParameters());
            }
            break;

         case "ERR003:POLICY_PROCESSING":
            if (e.getMessage().contains("policy") && e.getMessage().contains("does not exist")) {
               this.writeErrorAndAbort(errorManager, plmid, operation, "PLM_NotExistingPolicy", "PLMServerActionErrors", e.getParameters());
            }
            break;

         // From here on each case calls writeErrorAndAbort, which always throws, so control does
         // not continue into the following case despite the missing break statements.
         case "ERR004:MISSING_LAST_VERSION":
            this.writeErrorAndAbort(errorManager, plmid, operation, "PLM_LastVersionNotOnSite", "PLMServerActionErrors", e.getParameters());

         case "ERR005:NAME_MAX_SIZE":
            this.writeErrorAndAbort(errorManager, plmid, operation, "PLM_MaxArgumentLengthForIdSet", "PLMServerActionErrors", e.getParameters());

         case "ERR006:WSP_CHECK_REL_OWNER_BELONGING":
            // This category uses the overload without the operation label, so the record is opened
            // only with the PLMID.
            this.writeErrorAndAbort(errorManager, plmid, "PLM_ObjectInstanciatedNotInCurrentOrParentWorkspace", "PLMServerActionErrors", e.getParameters());

         case "ERR007:WSP_CHECK_BELONGING":
            this.writeErrorAndAbort(errorManager, plmid, operation, "PLM_ObjectNotInCurrentWorkspace", "PLMServerActionErrors", e.getParameters());

         case "ERR008:WSP_CHECK_MINOR":
            this.writeErrorAndAbort(errorManager, plmid, operation, "PLM_DesignerWorkspaceMinorVersionForbidden", "PLMServerActionErrors", e.getParameters());

         case "ERR009:POLICY_PROCESSING_FORMER_TYPING":
            this.writeErrorAndAbort(errorManager, plmid, operation, "PLM_CannotInitLifeCycleWithoutAttr", "PLMServerActionErrors", e.getParameters());
         case "ERR010:MISSING_TARGET_OBJECT":
            this.writeErrorAndAbort(errorManager, plmid, operation, "PLM_InstantiatedObjectNotFound", "PLMServerActionErrors", e.getParameters());

      }
      // Reached for unmapped categories and for mapped categories whose message text did not
      // match.
      throw e;
   }


   /**
    * Fetches the source objects with their relationship lists, builds the relationship inputs,
    * re-targets instance relationships and registers aggregated objects, all under the user agent
    * context when the operation is a PLM copy.
    */
   private List<VPLMCloneReviseRelInput> computeCloneRevisePerimeter(Context context, VPLMCloningInput vcIn) throws MatrixException
   {
      Instant start = Instant.now();

      List<VPLMCloneReviseRelInput> relationships = new ArrayList<>();
      // Only a PLM copy runs the perimeter queries under the user agent; the same flag drives the
      // push and the pop so they stay paired.
      boolean requiredUserAgent = this.vplmOptions.isPLMCopy();

      PLMSecurityManager sm = new PLMSecurityManager(context);
      try {
         this.pushUserAgentIfParam(sm, requiredUserAgent);
         
         // One database fetch returns each source object together with the per-relationship lists
         // defined by expandBoSelects; the resulting map is reused by the three steps below as the
         // set of objects in the perimeter.
         Map<String, BusinessObjectWithSelect> bosToRevise = I3DXCloneReviseUtil.fetchBosContent(context, vcIn.getSourceObjectsIds(), this.expandBoSelects());
         relationships = this.completeRelationshipsPerimeter(context, bosToRevise);
         this.computeTargetObjectFromDynamicRelationship(context, relationships, vcIn, bosToRevise);
         this.completeAggregatedObjects(context, relationships, vcIn, bosToRevise);
      }
      finally {
         // The finally block logs and pops the user agent even when a step throws, so the security
         // context is restored on failure.
         LOGGER.info("VPLMCloneReviseEngine::computeCloneRevisePerimeter: nbRelationships = {}, duration = {}ms", relationships.size(),
                    Duration.between(start, Instant.now()).toMillis());
         this.popUserAgentIfParam(sm, requiredUserAgent);
      }
      return relationships;
   }

   /**
    * Fills each relationship input with target attributes, per-entity options and, for a PLM copy,
    * the cloning input's attributes and entity.
    */
   private void computeInputRelationshipAttributes(Context context, VPLMCloningInput vcIn, List<VPLMCloneReviseRelInput> relationships) throws MatrixException
   {
      for (VPLMCloneReviseRelInput relInput : relationships) {
         AttributeList attributes = relInput.getTargetAttributes();

         // For Cloning Input : plmID, attlist and relshipName
         if (this.vplmOptions.isPLMCopy()) {
            // For a PLM copy the relationship must have an entry in the cloning input; its
            // attributes are appended to the target list and its entity replaces the relationship.
            VPLMCloningInputEntryInst vciRel = vcIn.findRelEntry(relInput.getId());
            if (null != vciRel) {
               attributes.addAll(vciRel.getAttributeList());
               relInput.setRelationship(vciRel.getEntity());
            }
            // Else case means relInput will be out of perimeter
            else {
               // No entry means the relationship is not copied; it is later separated into the
               // out-of-scope map instead of being revised.
               relInput.setOutOfScope(true);
            }
         }

         // Retrieve Cloning Options
         ItfVPLMCloneVersionOptions options = this.getOptions(context, vcIn, (ErrorObject) relInput.getObject());
         // Options are resolved per relationship because a PLM copy may carry different options
         // for each entity, as getOptions shows.
         relInput.setOptions(options);

         // Add V_Resource... and Reset attributes
         if (relInput.isInstance()) {
            // Instance relationships get the workspace physical id, or an empty value when no
            // workspace PLMID was given.
            String wsID = workspacePLMID != null ? workspacePLMID.getPid() : "";
            attributes.add(new Attribute(I3DXSelectable.WORKSPACE_INSTANCE.getAttributeType(), wsID));
            // The controlled-instance flag is added only when isResetOnSynchro holds, that is for
            // operations that are not a new version and not run with OPERATION set to
            // "VPMSynchro".
            if (this.isResetOnSynchro()) {
               attributes.add(new Attribute(I3DXSelectable.V_VPLM_CONTROLLED_INSTANCE.getAttributeType(), "TRUE"));
            }
         }
      }
   }

   /**
    * For each object input, looks up a user exit by PLM type, "UserExitForNewVersion" for a new
    * version and "UserExitForClone" otherwise; when one exists it produces the result object, the
    * pair is recorded in the perimeter and in the returned map, and the input is removed so the
    * generic engine does not process it again.
    */
   private Map<String, String> executeExternalOperations(Context context, List<I3DXCloneReviseBoInput> bos, VPLMCloningInput vcIn, VPLMCloningPerimeter vcPerim) throws MatrixException, IOException
   {
      Map<String, String> piFromPiTo = new HashMap<>();
      for (Iterator<I3DXCloneReviseBoInput> it = bos.iterator(); it.hasNext();) {
         I3DXCloneReviseBoInput bo = it.next();
         BusinessObject o1 = bo.getObject();
         String iName = bo.getTargetName();
         String iRev = bo.getTargetRevision();
         AttributeList attributes = bo.getTargetAttributes();
         ItfVPLMCloneVersionOptions options = this.getOptions(context, vcIn, (ErrorObject) o1);

         String m1Type = bo.getType();
         String plmType = IPLMDicoServices.M1Type2PLMType(context, m1Type, false, 2);

         // The PLM type comes from the object's M1 type; a null implementation means no exit is
         // configured and the object stays in the list.
         ItfVPLMCmdCloneVersion extProg = (ItfVPLMCmdCloneVersion) VPLMCmdModelerExitDefinition.getImplementationFor(context, options.isNewVersion() ? "UserExitForNewVersion" : "UserExitForClone", plmType);
         if (null != extProg) {
            // The exit receives the target name, revision and attributes already computed, plus
            // the object's own options.
            BusinessObject o2 = extProg.executeCommand(context, o1, iName, iRev, attributes, options);
            PLMID oID1 = computeLinks.PlmIdOf(context, o1, 2);
            PLMID oID2 = computeLinks.PlmIdOf(context, o2, 2);

            // Add in Remplacement Collection
            vcPerim.Add(oID1, o1, oID2, o2);
            // The map is keyed by the source physical id and holds the exit result's physical id,
            // for example an exit turning object A into B yields A -> B.
            piFromPiTo.put(oID1.getPid(), oID2.getPid());

            // Extract from BusinessObjects
            it.remove();
         }
      }
      return piFromPiTo;
   }

   /**
    * Builds one relationship input per relationship entry of each fetched object, keeping instance
    * relationships and non-compositional relationships that pass the blacklist and rerouting
    * checks; compositional non-instance relationships are dropped.
    */
   private List<VPLMCloneReviseRelInput> completeRelationshipsPerimeter(Context context, Map<String, BusinessObjectWithSelect> bosFromParents) throws MatrixException
   {
      List<VPLMCloneReviseRelInput> relInputs = new ArrayList<>();
      for (BusinessObjectWithSelect parentBo : bosFromParents.values()) {
         String fromPid = parentBo.getSelectData(I3DXSelectable.PID.getSelectable());

         // The relationship physical id list drives the loop length, and the other lists are read
         // at the same index; an object with no relationships yields a null or empty list and
         // contributes nothing.
         StringList tlArray = parentBo.getSelectDataList(TO_RELATIONSHIP_PHYSICAL_ID);
         StringList relIdArray = parentBo.getSelectDataList(TO_RELATIONSHIP_ID);
         StringList relTypeArray = parentBo.getSelectDataList(TO_RELATIONSHIP_TYPE);

         StringList toObjectCompoArray = parentBo.getSelectDataList(TO_RELATIONSHIP_COMPOSITIONAL);
         StringList toObjectInstantiationArray = parentBo.getSelectDataList(TO_RELATIONSHIP_INSTANCE);
         StringList toObjectRepInstantiationArray = parentBo.getSelectDataList(TO_RELATIONSHIP_REP_INSTANCE);
         StringList isOnceInstantiableArray = parentBo.getSelectDataList(TO_OBJECT_IS_ONCE_INSTANTIABLE);
         StringList toObjectPidArray = parentBo.getSelectDataList(TO_OBJECT_PHYSICAL_ID);

         int index;
         // Null lists are treated as zero length, so objects without relationships skip the loop.
         int length = tlArray != null ? tlArray.size() : 0;
         for (index = 0; index < length; index++) {
            String relId = relIdArray.get(index);
            String toPid = tlArray.get(index);
            String relType = relTypeArray.get(index);
            // Flags come back as text, so comparison is case-insensitive against "true"; any other
            // value, including an empty one, counts as false.
            boolean compositional = "true".equalsIgnoreCase(toObjectCompoArray.get(index));
            boolean isInstanciation = "true".equalsIgnoreCase(toObjectInstantiationArray.get(index));
            boolean isRepInstantiation = "true".equalsIgnoreCase(toObjectRepInstantiationArray.get(index));

            // Filter Rel From Reference
            if (isInstanciation) {
               String pToPid = toObjectPidArray.get(index);
               // An instance whose type is a kind of PLMCoreRepInstance and whose target is once
               // instantiable becomes AGGREGATED; for example a rep instance to a target with
               // V_isOnceInstantiable "false" stays INSTANCE.
               VPLMCloneReviseRelInput.RelationshipCategory category = (isRepInstantiation && "true".equalsIgnoreCase(isOnceInstantiableArray.get(index)))
                     ? VPLMCloneReviseRelInput.RelationshipCategory.AGGREGATED
                     : VPLMCloneReviseRelInput.RelationshipCategory.INSTANCE;
               relInputs.add(new VPLMCloneReviseRelInput(relId, toPid, relType, fromPid, pToPid, category));
            }
            else if (!compositional && !this.isBlacklisted(context, relType)) {
               String pToPid = toObjectPidArray.get(index);
               relInputs.add(new VPLMCloneReviseRelInput(relId, toPid, relType, fromPid, pToPid, VPLMCloneReviseRelInput.RelationshipCategory.RELATIONSHIP));
            }
         }
      }
      return relInputs;
   }

   /**
    * Points instance relationships to the target object found among the fetched objects,
    * by physical id or by major id.
    */
   private void computeTargetObjectFromDynamicRelationship(Context context, List<VPLMCloneReviseRelInput> relInputs, VPLMCloningInput vcIn, Map<String, BusinessObjectWithSelect> bosFromChildren) throws MatrixException
   {
      // Filter relationships to change target From Source in Target
      Set<String> objectsFromRel2Filter = vcIn.getSourceRelationshipsIds();

      // Indexes the fetched objects by major id so a relationship pointing at another minor
      // revision can still be matched; when two fetched objects share a major id, the first one is
      // kept.
      Map<String, BusinessObjectWithSelect> filterMap = bosFromChildren.values().stream()
                                                                       .collect(Collectors.toMap(bo -> bo.getSelectData(I3DXSelectable.MID.getSelectable()), Function.identity(),(
                                                                             bo1, bo2) -> bo1));

      for (VPLMCloneReviseRelInput relInput : relInputs) {
         if (relInput.isInstance()) {
            // The aggregating object is looked up by the relationship's from physical id, and the
            // major id of the target is read from the list entry at the position of this
            // relationship's id.
            BusinessObjectWithSelect fromBo = bosFromChildren.get(relInput.getFromPid());
            String currentTo = relInput.getToPid();
            StringList fromRelIds = fromBo.getSelectDataList(TO_RELATIONSHIP_ID);
            String fromTo = fromBo.getSelectDataList(TO_OBJECT_MAJOR_ID).get(fromRelIds.indexOf(relInput.getId()));

            // A target already among the fetched objects keeps its physical id.
            if (bosFromChildren.containsKey(currentTo)) {
               relInput.setToPid(currentTo);
            }
            else if (filterMap.containsKey(fromTo)) {
               // Otherwise a fetched object of the same major id becomes the target, so the
               // relationship follows the revision being cloned or revised.
               String initialObject = filterMap.get(fromTo).getSelectData(I3DXSelectable.PID.getSelectable());
               relInput.setToPid(initialObject);
            }
            else if (relInput.isAggregatedInstance() && objectsFromRel2Filter.contains(relInput.getId()) && this.vplmOptions.isPLMCopy()) {
               // Only a PLM copy of an aggregated instance listed among the source relationships
               // fails here; in other cases the target is left unchanged for
               // completeAggregatedObjects to handle.
               String message = "The Aggregated RepRef associated with the RepInst " + relInput.getPid() + " is missing";
               throw new I3DXCloneReviseException(message, "ERR010:MISSING_TARGET_OBJECT", (ErrorObject) relInput.getObject());
            }
         }
      }
   }

   /**
    * Finds aggregated instances whose target is not among the fetched objects, aligns their
    * targets to the right minor revision, then fetches those targets and registers each one in the
    * cloning input.
    */
   private void completeAggregatedObjects(Context context, List<VPLMCloneReviseRelInput> relationships, VPLMCloningInput vcIn, Map<String, BusinessObjectWithSelect> bosFromChildren) throws MatrixException
   {
      // Filter relationships to change target From Source in Target
      Set<String> objectsFromRel2Filter = vcIn.getSourceRelationshipsIds();

      // Objects refence by P:RepRep not found in Relationships Query
      // Only Once Instantiable, and for PLM Copy only those of the source relationships
      List<VPLMCloneReviseRelInput> aggregatedObjectsMapToReplace = relationships.stream()
                                                                                 .filter(VPLMCloneReviseRelInput::isAggregatedInstance)
                                                                                 .filter(f -> !bosFromChildren.containsKey(f.getToPid()))
                                                                                 .filter(f -> (!this.vplmOptions.isPLMCopy()) || ( objectsFromRel2Filter.contains(f.getId())))
                                                                                 .collect(Collectors.toList());

      // Version or Minor Revision If Needed
      // For 1st Request, only Needed attr
      this.fetchAggregatedObjects(context, aggregatedObjectsMapToReplace, bosFromChildren);

      // Read after fetchAggregatedObjects because that call may have replaced target physical ids
      // with the matching minor revisions.
      List<String> objectsToFetch = aggregatedObjectsMapToReplace.stream().map(VPLMCloneReviseRelInput::getToPid).collect(Collectors.toList());
      // The full selects for the aggregated targets are only requested in this second fetch, since
      // the first one needed just the revision lists.
      Map<String, BusinessObjectWithSelect> completeBosFromChildren = I3DXCloneReviseUtil.fetchBosContent(context, objectsToFetch, this.aggregatedObjectSelects());

      // Iterates the fetched map, so a target shared by several relationships is processed once.
      for (BusinessObjectWithSelect bo : completeBosFromChildren.values()) {
         this.processAggregatedObject(context, bo, vcIn);
      }
   }

   /**
    * For each aggregated relationship whose target minor order differs from the aggregating
    * object's minor order, loads the target's minor revisions and re-points the relationship to
    * the revision with the same minor order; a missing match raises ERR010.
    */
   private void fetchAggregatedObjects(Context context, List<VPLMCloneReviseRelInput> aggregatedObjectsMapToReplace, Map<String, BusinessObjectWithSelect> bosFromChildren) throws MatrixException
   {
      // Compute Collection by Objects to replace
      Map<String, VPLMCloneReviseRelInput> objectsToFetch = new HashMap<>();

      for (VPLMCloneReviseRelInput rel : aggregatedObjectsMapToReplace) {
         String sCurrentObjectPid = rel.getToPid();

         // Get the aggregating object from Map
         BusinessObjectWithSelect currentObject = bosFromChildren.get(rel.getFromPid());

         // Check if the aggregated object Minor Revision Number matches
         // the aggregating object one
         String sCurrentVersionOrder = currentObject.getSelectData(I3DXSelectable.MINOR_ORDER.getSelectable());
         StringList fromRelIds = currentObject.getSelectDataList(TO_RELATIONSHIP_ID);
         // The target's minor order is taken from the aggregating object's list at the index of
         // this relationship id, so both lists must come from the same fetch.
         String sLastVersionOrder = currentObject.getSelectDataList(TO_OBJECT_MINOR_ORDER).get(fromRelIds.indexOf(rel.getId()));

         // If Not, get Minor Revisions information from P:Rep
         if (!sCurrentVersionOrder.equalsIgnoreCase(sLastVersionOrder)) {
            // Keyed by target physical id, so when two relationships share a target only the last
            // one put is re-pointed by the loop below.
            objectsToFetch.put(sCurrentObjectPid, rel);
         }
      }

      // Heavy method to count in Terms of DB
      for (BusinessObjectWithSelect bo : I3DXCloneReviseUtil.fetchBosContent(context, objectsToFetch.keySet(), this.aggregatedObjectsToReplaceSelects()).values()) {
         // The fetched object's physical id leads back to the relationship that requested it.
         VPLMCloneReviseRelInput dObject = objectsToFetch.get(bo.getSelectData(I3DXSelectable.PID.getSelectable()));
         // The wanted minor order is the aggregating object's own, for example aggregating order 3
         // selects the target revision with minor order 3.
         String sCurrentVersionOrder = bosFromChildren.get(dObject.getFromPid()).getSelectData(I3DXSelectable.MINOR_ORDER.getSelectable());

         StringList repInstanceRevisionsPid = bo.getSelectDataList(MINOR_REVISIONS_PID);
         StringList repInstanceRevisionsMinorOrder = bo.getSelectDataList(MINOR_REVISIONS_MINOR_ORDER);

         boolean bFoundRepRef = false;

         // TODO Recompute with VPLM Id
         int tLength = repInstanceRevisionsPid != null ? repInstanceRevisionsPid.size() : 0;
         // Stops at the first revision whose minor order equals the wanted one; comparison is
         // exact string equality.
         for (int j = 0; j < tLength && !bFoundRepRef; j++) {
            // Find the same Minor Version that the user has.
            String sTempObjectMinorVersion = repInstanceRevisionsMinorOrder.get(j);
            if (sTempObjectMinorVersion.equals(sCurrentVersionOrder)) {
               dObject.setToPid(repInstanceRevisionsPid.get(j));
               bFoundRepRef = true;
            }
         }
         // No revision with that minor order among those returned fails the whole operation with
         // ERR010.
         if (!bFoundRepRef) {
            String message = "The Aggregated RepRef associated with the RepInst " + dObject.getPid() + " cannot be found";
            throw new I3DXCloneReviseException(message, "ERR010:MISSING_TARGET_OBJECT", (ErrorObject) dObject.getObject());

         }
      }
      LOGGER.debug("VPLMCloneReviseEngine::fetchAggregatedObjects: nbAggregatingRelationship = {} , nbAggregatedObjectsReplaced = {}",
                   aggregatedObjectsMapToReplace.size(), objectsToFetch.size());
   }

   /**
    * Builds the target name, then registers the object in the cloning input: for a clone with a
    * fresh or kept revision and an identifier attribute list, otherwise as a new version based on
    * the last version when the object is not already last.
    */
   private void processAggregatedObject(Context context, BusinessObjectWithSelect bo, VPLMCloningInput vcIn) throws MatrixException
   {
      String name = bo.getSelectData(I3DXSelectable.NAME.getSelectable());
      String type = bo.getSelectData(I3DXSelectable.TYPE.getSelectable());
      String rev = bo.getSelectData(I3DXSelectable.REVISION.getSelectable());

      // For a clone the name gets a new draft or clone id suffix; for other operations the name is
      // unchanged.
      String targetName = this.computeAggregatedObjectName(name);

      PLMID oID = computeLinks.PlmIdOf(context, bo, 2);
      // The outer options decide the branch, while the per-object options only decide whether a
      // PLM copy keeps the source revision.
      if (this.vplmOptions.isClone()) {
         ItfVPLMCloneVersionOptions options = this.getOptions(context, vcIn, (ErrorObject) bo);
         boolean reuseRevision = this.vplmOptions.isPLMCopy() && options.KeepVersioning();
         // Without reuse the revision string is built from the policy for major 0 and minor 0.
         String builtRev = reuseRevision ? rev : this.getRevisionFromBo(context, bo, 0, 0);
         vcIn.Add(oID, bo, bo, targetName, builtRev, this.computeAggregatedObjectIdSet(context, type, targetName));
      }
      else {
         boolean majorVersion = this.vplmOptions.isMajorVersion();
         boolean minorVersion = this.vplmOptions.isMinorVersion();

         // The flags are parsed with Boolean.parseBoolean, so anything other than "true" in any
         // case, including a missing value, counts as not last.
         boolean importVersion = Boolean.parseBoolean(bo.getSelectData(I3DXSelectable.V_IS_LAST_VERSION.getSelectable()));
         boolean importMinorVersion = Boolean.parseBoolean(bo.getSelectData(I3DXSelectable.V_IS_LAST_MINOR_VERSION.getSelectable()));

         // A minor version may look for the last minor revision only outside a workspace
         // operation; otherwise getLastVersion searches for the last major version.
         boolean authorizedMinorVersion = minorVersion && !this.vplmOptions.isWorkspaceOperation();
         boolean needLastVersion = (majorVersion && !importVersion) || (minorVersion && !importMinorVersion);
         // Example: a major version of an object whose last-version flag is false loads the last
         // version and bases the revision on it; an object already last is used as is.
         BusinessObjectWithSelect boLast = needLastVersion ? getLastVersion(context, bo, authorizedMinorVersion) : bo;

         // A major version bumps the major order and resets the minor order; otherwise only the
         // minor order grows.
         String builtRev = this.getRevisionFromBo(context, boLast, majorVersion);
         vcIn.Add(oID, bo, boLast, targetName, builtRev, new AttributeList());
      }
   }

   /**
    * Queries for the single last version sharing the object's LID and VID, and also its major id
    * when the last minor version is wanted; returns the first hit or raises ERR004.
    */
   private static BusinessObjectWithSelect getLastVersion(Context context, BusinessObjectWithSelect bo, boolean authorizedMinorVersion) throws MatrixException
   {
      String npwhere = null;

      // The minor case adds the major id so only the last minor revision within the same major
      // matches.
      if (authorizedMinorVersion) {
         npwhere = I3DXSelectable.LID.getSelectable() + " == '" + bo.getSelectData(I3DXSelectable.LID.getSelectable()) + "' AND " +
                   I3DXSelectable.VID.getSelectable() + " == '" + bo.getSelectData(I3DXSelectable.VID.getSelectable()) + "' AND " +
                   I3DXSelectable.V_IS_LAST_MINOR_VERSION.getSelectable() + " == 'TRUE' AND " +
                   I3DXSelectable.MID.getSelectable() + " == '" + bo.getSelectData(I3DXSelectable.MID.getSelectable()) + "'";
      } else {
         npwhere = I3DXSelectable.LID.getSelectable() + " == '" + bo.getSelectData(I3DXSelectable.LID.getSelectable()) + "' AND " +
                   I3DXSelectable.VID.getSelectable() + " == '" + bo.getSelectData(I3DXSelectable.VID.getSelectable()) + "' AND " +
                   I3DXSelectable.V_IS_LAST_VERSION.getSelectable() + " == 'TRUE'";

      }
      // Retrieve the vault pattern
      String vaultPattern = ChooserServices.getQueryVaults(context, bo.getSelectData(I3DXSelectable.TYPE.getSelectable()));

      // The query expands subtypes and overrides case sensitivity, and is limited to the vaults
      // chosen for the object's type.
      Query query = new Query();
      query.setExpandType(true);
      query.setCaseSensitiveOverride(true);
      query.setWhereExpression(npwhere);
      query.setVaultPattern(vaultPattern);

      StringList bSel = new StringList();
      bSel.add("minororder");
      bSel.add("majororder");

      // Only minor and major orders are selected on the result, which is what getRevisionFromBo
      // reads from it.
      QueryIterator qi = query.getIterator(context, bSel, (short) 10);

      try {
         if (qi.hasNext()) {
            return qi.next();
         }
         // No match raises ERR004, which handleException reports as the last version not being on
         // site.
         throw new I3DXCloneReviseException("The Last version of the object " + bo + " is not found", "ERR004:MISSING_LAST_VERSION", (ErrorObject) bo);
      }
      finally {
         qi.close();
      }
   }

   /**
    * Returns an attribute list setting the first String attribute of the type's identifier set to
    * the given name, or an empty list when there is none.
    */
   private AttributeList computeAggregatedObjectIdSet(Context context, String type, String finalValue) throws MatrixException
   {
      AttributeList attributeList = new AttributeList();
      BusinessType bType = new BusinessType(type, null);
      // Resolves the M1 type to its dictionary class through the mapping manager to reach the
      // identifier set.
      Mapping_VPLM_CLASS mapping = (Mapping_VPLM_CLASS) Initializer.getMappingManager().getEntityMapping(context, bType);
      IVPLMCoreDictionaryType coreType = mapping.getVplmClass(context);
      IVPLMCoreDictionaryIdentifierSet coreIDSet = coreType.getIdentifierSet(context, true);
      try {
         Iterable<IVPLMCoreDictionaryAttribute> rootAttributes = coreIDSet.getAttributes(context, true);
         LOGGER.debug("VPLMCloneReviseEngine::computeAggregatedObjectIdSet: IDSet processing on OnceInst Rep Type={} ; IDSet={} ; attributes={}", coreType,
                      coreIDSet, rootAttributes);
         for (IVPLMCoreDictionaryAttribute rootAttribute : rootAttributes) {
            // Only the first attribute of type "String" is set, then the loop stops; other
            // identifier attributes keep no value here.
            if ("String".equalsIgnoreCase(rootAttribute.getAttributeType(context))) {
               Mapping_VPLM_SIMPLE attributeMapping = (Mapping_VPLM_SIMPLE) mapping.getAttributeMapping(context, rootAttribute);
               AttributeType m1Attribute = attributeMapping.getM1Attribute(context);
               attributeList.addElement(new Attribute(m1Attribute, finalValue));
               LOGGER.debug("VPLMCloneReviseEngine::computeAggregatedObjectIdSet: Setting value on String att={}, value={}", m1Attribute, finalValue);
               break;
            }
         }
      }
      catch (Exception e) {
         // Any exception while reading the identifier set is logged and the list built so far is
         // returned, so callers may receive an empty list.
         LOGGER.catching(e);
      }
      return attributeList;
   }

   /**
    * For a clone, strips any previous suffix and appends a new one: "(DraftId:" when keeping the
    * family, else "(CloneId:", then a new hex UUID and ")".
    */
   private String computeAggregatedObjectName(String value)
   {
      StringBuilder buffer = new StringBuilder();
      if (this.vplmOptions.isClone()) {
         int tStart;
         if (this.vplmOptions.KeepFamily()) {
            // The suffix is cut only when found after the first character; a name starting with
            // the marker, or without it, is kept whole before the new suffix is appended.
            tStart = value.indexOf("(DraftId:");
            buffer.append(tStart > 0 ? value.substring(0, tStart) : value);
            buffer.append("(DraftId:");
         }
         else {
            tStart = value.indexOf("(CloneId:");
            buffer.append(tStart > 0 ? value.substring(0, tStart) : value);
            buffer.append("(CloneId:");
         }
         // Example: "Part(CloneId:x)" becomes "Part(CloneId:" plus a new UUID plus ")".
         buffer.append(UUID.getNewUUIDHEXString());
         buffer.append(")");
      }
      else {
         // Non-clone operations keep the name so the new version shares the source name.
         buffer.append(value);
      }
      String computedValue = buffer.toString();
      LOGGER.debug("VPLMCloneReviseEngine::computeAggregatedObjectName: computedValue={}", computedValue);
      return computedValue;
   }

   /**
    * Fetches every object entry of the cloning input once, replaces each entry's entity with the
    * fetched data, then computes revision, vault and attributes, checks name uniqueness and builds
    * one object input per entry.
    */
   private List<I3DXCloneReviseBoInput> computeInputAttributes(Context context, VPLMCloningInput vcIn) throws MatrixException
   {
      Instant start = Instant.now();

      List<I3DXCloneReviseBoInput> boInputs = new ArrayList<>();

      // Keyed by the object id of the entity to revise or clone; duplicate ids keep the first
      // entry, so each object is fetched once.
      Map<String, VPLMCloningInputEntryObj> objectsToRevise = vcIn.getObjectEntities().stream()
                                                                  .collect(Collectors.toMap(obj -> obj.getEntityToReviseOrClone().getObjectId(),
                                                                                            Function.identity(), (bo1, bo2) -> bo1));
      // The results are keyed by object id to match the keys above.
      Map<String, BusinessObjectWithSelect> bosToFetch = I3DXCloneReviseUtil.fetchBosContent(context, objectsToRevise.keySet(),
                                                                                             this.computeAttributeSelects(),
                                                                                             I3DXSelectable.ID.getSelectable());
      for (VPLMCloningInputEntryObj obj : vcIn.getObjectEntities()) {
         // Must precede the attribute steps, which cast this entity to BusinessObjectWithSelect
         // and read the fetched selects.
         obj.setEntityToRevise(bosToFetch.get(obj.getEntityToReviseOrClone().getObjectId()));
         ItfVPLMCloneVersionOptions options = this.getOptions(context, vcIn, (ErrorObject) obj.getEntity());
         this.computeInputAttributes(context, obj, options);
         this.logObjectToCloneRevise(context, obj);
         // Each entry gets its own options, which may differ per entity for a PLM copy.
         boInputs.add(new VPLMCloneReviseBoInput(obj, options));
      }
      LOGGER.debug("VPLMCloneReviseEngine::computeInputAttributes: nbObjects = {}, duration = {}ms", boInputs.size(), Duration.between(start, Instant.now()).toMillis());
      return boInputs;
   }

   /**
    * Sets type, orders, vault and workspace attribute for any object, and version attributes only
    * for PLMReference types.
    */
   private void computeInputAttributes(Context context, VPLMCloningInputEntryObj obj, ItfVPLMCloneVersionOptions options) throws MatrixException
   {
      BusinessObjectWithSelect bo = (BusinessObjectWithSelect) obj.getEntityToReviseOrClone();
      AttributeList attributes = obj.getAttributeList();
      String pid = obj.getPLMID().getPid();
      String type = bo.getSelectData(I3DXSelectable.TYPE.getSelectable());
      this.computeBasicAttributes(context, obj, options);

      // Snapshots do not get the workspace entity attribute; others get the workspace physical id
      // or an empty value.
      if (!options.isSnapshot()) {
         String wsID = workspacePLMID != null ? workspacePLMID.getPid() : "";
         attributes.add(new Attribute(I3DXSelectable.WORKSPACE_ENTITY.getAttributeType(), wsID));
      }
      
      // PLMReference-only processing
      if (I3DXCloneReviseUtil.isReference(context, type)) {
         // Non-reference types are logged and skip the version attributes, but they still reach
         // the object inputs.
         this.computePLMReferenceAttributes(obj, options);
      } else {
         LOGGER.warn("VPLMCloneReviseEngine::computeInputAttributes: the object {} of type {} is ignored since it's not a PLMReference", pid, type);
      }
   }

   /**
    * Computes the target major and minor orders from the fetched orders and options, records the
    * kept revision when versioning is kept, and picks an archiving vault for snapshots or a
    * creation vault otherwise.
    */
   private void computeBasicAttributes(Context context, VPLMCloningInputEntryObj obj, ItfVPLMCloneVersionOptions options)
   {
      BusinessObjectWithSelect bo = (BusinessObjectWithSelect) obj.getEntityToReviseOrClone();
      String type = bo.getSelectData(I3DXSelectable.TYPE.getSelectable());
      String rev = bo.getSelectData(I3DXSelectable.REVISION.getSelectable());
      String minorOrder = bo.getSelectData(I3DXSelectable.MINOR_ORDER.getSelectable());
      String majorOrder = bo.getSelectData(I3DXSelectable.MAJOR_ORDER.getSelectable());
      boolean isNewVersion = options.isNewVersion();
      boolean isMinorVersion = options.isMinorVersion();
      boolean isMajorVersion = options.isMajorVersion();
      boolean isKeepVersioning = options.KeepVersioning();

      obj.setType(type);
      // Orders are parsed as integers, so an empty or non-numeric value throws
      // NumberFormatException.
      int iMinorOrder = Integer.parseInt(minorOrder);
      int iMajorOrder = Integer.parseInt(majorOrder);

      // Example with major 2 and minor 3: a new major version yields 3 and 0.
      if (isNewVersion && isMajorVersion) {
         iMinorOrder = 0;
         iMajorOrder += 1;
      }
      else if (isNewVersion && isMinorVersion) {
         // A new minor version of the same object yields 2 and 4.
         iMinorOrder += 1;
      }
      else if ((isKeepVersioning)) {
         // Keeping versioning retains 2 and 3 and reuses the source revision string.
         obj.setCloneRevision(rev);
      }
      else {
         // Any other clone starts from 0 and 0.
         iMinorOrder = 0;
         iMajorOrder = 0;
      }
      obj.setMinororder(iMinorOrder);
      obj.setMajororder(iMajorOrder);

      // The snapshot choice uses the engine-wide options, not the per-object ones.
      String myVault = vplmOptions.isSnapshot() ? ChooserServices.getVaultForArchiving(context, type) : ChooserServices.getVaultForCreation(context, type);
      obj.setVault(myVault);
   }

   /**
    * Adds the last-version flags, derived-from link and version id and order attributes that
    * PLMReference objects carry, depending on new version, minor version, snapshot and
    * keep-versioning options.
    */
   private void computePLMReferenceAttributes(VPLMCloningInputEntryObj obj, ItfVPLMCloneVersionOptions options)
   {
      BusinessObjectWithSelect bo = (BusinessObjectWithSelect) obj.getEntityToReviseOrClone();
      AttributeList attributes = obj.getAttributeList();
      String pid = obj.getPLMID().getPid();
      boolean isKeepVersioning = options.KeepVersioning();
      boolean isMinorVersion = options.isMinorVersion();
      boolean isSnapShotOfIteration = options.isSnapshotOfIteration();
      Attribute _V_IS_LAST_MINOR_VERSION = new Attribute(I3DXSelectable.V_IS_LAST_MINOR_VERSION.getAttributeType(), "1");
      Attribute _V_IS_LAST_VERSION = new Attribute(I3DXSelectable.V_IS_LAST_VERSION.getAttributeType(), "1");

      // The last minor version flag is always set; the last version flag only when versioning is
      // not kept.
      attributes.addElement(_V_IS_LAST_MINOR_VERSION);
      if (!isSnapShotOfIteration) {
         attributes.addElement(new Attribute(I3DXSelectable.V_DERIVED_FROM.getAttributeType(), pid));
      }
      // This same attribute instance is the one removed further down, so removal works on identity
      // with what was added here.
      if (!isKeepVersioning) {
         attributes.addElement(_V_IS_LAST_VERSION);
      }

      // New Version or New Minor Version Case Only
      if (options.isNewVersion()) {
         // A new version keeps the source version id so the result joins the same version family.
         String id = bo.getSelectData(I3DXSelectable.VID.getSelectable());
         // A major new version writes the next order, for example V_order 4 becomes 5; a minor new
         // version keeps the order.
         int order = Integer.parseInt(bo.getSelectData(I3DXSelectable.V_ORDER.getSelectable())) + 1;
         attributes.addElement(new Attribute(I3DXSelectable.V_VERSION_ID.getAttributeType(), id));

         if (!isMinorVersion) attributes.addElement(new Attribute(I3DXSelectable.V_ORDER.getAttributeType(),new Integer(order).toString()));
         // A new minor version of an object that is not the last version does not become last
         // version, so the flag added above is taken back.
         if (isMinorVersion && !Boolean.parseBoolean(bo.getSelectData(I3DXSelectable.V_IS_LAST_VERSION.getSelectable()))) 
                                attributes.remove(_V_IS_LAST_VERSION);
      }

      else { //  Get a new Version ID; the order is reset except if Keep Versioning

         // Clones get a fresh version id, stored also on the entry, and the order restarts at "1"
         // unless versioning is kept.
         String v_VersionId = UUID.getNewUUIDHEXString();
         attributes.addElement(new Attribute(I3DXSelectable.V_VERSION_ID.getAttributeType(), v_VersionId));
         obj.setVersionId(v_VersionId);
         if (!isKeepVersioning)
            attributes.addElement(new Attribute(I3DXSelectable.V_ORDER.getAttributeType(), "1"));
      }
   }

   /**
    * Registers the target name and revision with the error manager under the operation label and
    * treats a refusal as a uniqueness violation.
    */
   private void logObjectToCloneRevise(Context context, VPLMCloningInputEntryObj obj) throws MatrixException
   {
      String cmd = this.vplmOptions.isNewVersion() ? "NewVersion" : (this.vplmOptions.isPLMCopy() ? "Copy" : "Clone");
      // Without an error manager no check is made; a false return raises ERR002, which
      // handleException maps according to whether a new version was requested.
      if ((errorManager != null) && !errorManager.logObjectName(context, obj.getPLMID(), obj.getType(), obj.getCloneName(), obj.getCloneRevision(), cmd)) {
         throw new I3DXCloneReviseException("TNR uniqueness constraint is violated for " + obj.getPLMID().getPid(), "ERR002:TNR_CONSTRAINT",
                                            (ErrorObject) obj.getEntity());
      }
   }

   /**
    * Opens a record for the id, posts the fatal message, closes the record and then throws
    * VPLMAbortException, so callers never continue after it.
    */
   private void writeErrorAndAbort(ErrorManager em, PLMID id, String message, String resourceFile, List<String> params) throws MatrixException, IOException
   {
      em.getWriter().openRecordForWrite(id);
      em.internalPostFatalError(message, resourceFile, params, null);
      em.getWriter().closeRecord();
      throw new VPLMAbortException();
   }

   /**
    * Same as above with the operation label attached to the record.
    */
   private void writeErrorAndAbort(ErrorManager em, PLMID id, String cmd, String message, String resourceFile, List<String> params) throws MatrixException, IOException
   {
      em.getWriter().openRecordForWrite(id, cmd);
      em.internalPostFatalError(message, resourceFile, params, null);
      em.getWriter().closeRecord();
      throw new VPLMAbortException();
   }


   /**
    * Returns true for excluded names and for types that fail the rerouting check; only a type
    * passing both tests is kept.
    */
   private boolean isBlacklisted(Context context, String relationshipTypeName) throws MatrixException
   {
      boolean filtered = true;
      // Matches exact names "Clone" and "V_Owner", names containing the listed fragments, and
      // names with more than two slash-separated parts, for example "a/b/c" splits into three and
      // is excluded.
      if (relationshipTypeName.equals("Clone") || 
          (relationshipTypeName.equals("V_Owner") || 
          (relationshipTypeName.contains("Publish Subscribe") || 
          (relationshipTypeName.contains("VPLMrel/VPMSemanticRelation") || 
          (relationshipTypeName.contains("Active Version") || 
          (relationshipTypeName.contains("Latest Version") || (relationshipTypeName.split("/").length > 2))))))) {
         LOGGER.warn("VPLMCloneReviseEngine::isBlacklisted: ignoring relationship {}", relationshipTypeName);
         filtered = true;
      } else {
         // The rerouting check uses the command name from the engine options.
         if (this.isReroutable(context, relationshipTypeName, this.vplmOptions.getCommandName())) {
            filtered = false;
         }
      }
      return filtered;
   }

   /**
    * When the relationship white list feature is off every type counts as reroutable; when on, a
    * type unknown to the dictionary or not reroutable for the command is rejected.
    */
   private boolean isReroutable(Context context, String relationshipTypeName, String command) throws MatrixException
   {
      // The dictionary lookup happens only when the feature is on, so the feature flag also
      // decides whether this call costs a dictionary access.
      if (ActiveFeatures.isRelWhiteListEnabled) {
         IPLMDictionaryEntityAdapter relationshipType = IPLMDicoServices.M1Type2DicoType(context, relationshipTypeName, true,
                                                                                          2);
         if ((relationshipType == null) || !relationshipType.isReroutable(context, command))
            return false;
      }
      return true;
   }

   /**
    * Returns true only when the operation is not a new version and the OPERATION parameter is not
    * "VPMSynchro", compared case-insensitively.
    */
   private boolean isResetOnSynchro()
   {
      boolean reset = false;

      if ((_Parameters != null) && _Parameters.containsKey("OPERATION")) {
         reset = _Parameters.get("OPERATION").toString().equalsIgnoreCase("VPMSynchro");
      }
      // A missing map or missing key leaves the synchro flag false, so only the new-version option
      // decides.
      return (!this.vplmOptions.isNewVersion() && !reset);
   }

   /**
    * Derives the next revision from the object's orders: with the flag set, major 2 and minor 3
    * give 3 and 0, otherwise 2 and 4.
    */
   private String getRevisionFromBo(Context context, BusinessObjectWithSelect bo, boolean resetMinorOrder) throws MatrixException
   {
      int majorOrder = Integer.parseInt(bo.getSelectData(I3DXSelectable.MAJOR_ORDER.getSelectable()));
      int minorOrder = Integer.parseInt(bo.getSelectData(I3DXSelectable.MINOR_ORDER.getSelectable()));
      // The flag passed by the caller is the major-version option.
      if (resetMinorOrder) {
         minorOrder = 0;
         majorOrder++;
      }
      else {
         minorOrder++;
      }
      return this.getRevisionFromBo(context, bo, majorOrder, minorOrder);
   }

   /**
    * The revision string comes from the object's policy for the given orders, so two objects with
    * different policies may get different strings for the same orders.
    */
   private String getRevisionFromBo(Context context, BusinessObject bo, int majorOrder, int minorOrder) throws MatrixException
   {
      String sPolicyName = bo.getPolicy(context).getName();
      return PLMAdmin.getRevisionString(context, sPolicyName, majorOrder, minorOrder);
   }

   /**
    * Returns null for any error object that is neither a business object nor a relationship.
    */
   private PLMID computePLMIDFromErrorObject(Context context, ErrorObject error, int plmIdContextLevel) throws MatrixException
   {
      PLMID plmid = null;
      if (error instanceof BusinessObject) {
         plmid = computeLinks.PlmIdOf(context, (BusinessObject) error, plmIdContextLevel);
      }
      else if (error instanceof Relationship) {
         plmid = computeLinks.PlmIdOf(context, (Relationship) error, plmIdContextLevel);
      }
      return plmid;
   }

   /**
    * Pushes the user agent context only when asked, which must be matched by popUserAgentIfParam
    * with the same flag.
    */
   private void pushUserAgentIfParam(PLMSecurityManager securityManager, boolean requiredUserAgent) throws MatrixException
   {
      if (requiredUserAgent) {
         LOGGER.debug("Pushing User Agent");
         securityManager.pushUserAgentContext();
      }
   }

   /**
    * Pops only when the same flag pushed, keeping the security stack balanced.
    */
   private void popUserAgentIfParam(PLMSecurityManager securityManager, boolean requiredUserAgent) throws MatrixException
   {
      if (requiredUserAgent) {
         LOGGER.debug("Popping User Agent");
         securityManager.popUserAgentContext();
      }
   }

   /**
    * Selects on the source objects: their own physical id, major id and minor order, plus the
    * per-relationship lists read by the perimeter steps.
    */
   private StringList expandBoSelects()
   {
      StringList bSelectsOfParents = new StringList();

      bSelectsOfParents.add(I3DXSelectable.PID.getSelectable());
      bSelectsOfParents.add(I3DXSelectable.MID.getSelectable());
      bSelectsOfParents.add(I3DXSelectable.MINOR_ORDER.getSelectable());

      bSelectsOfParents.add(TO_RELATIONSHIP_ID);
      bSelectsOfParents.add(TO_RELATIONSHIP_PHYSICAL_ID);
      bSelectsOfParents.add(TO_RELATIONSHIP_TYPE);
      bSelectsOfParents.add(TO_RELATIONSHIP_COMPOSITIONAL);

      bSelectsOfParents.add(TO_RELATIONSHIP_INSTANCE);
      bSelectsOfParents.add(TO_RELATIONSHIP_REP_INSTANCE);
      bSelectsOfParents.add(TO_OBJECT_PHYSICAL_ID);

      bSelectsOfParents.add(TO_OBJECT_MAJOR_ID);
      bSelectsOfParents.add(TO_OBJECT_MINOR_ORDER);

      bSelectsOfParents.add(TO_OBJECT_IS_ONCE_INSTANTIABLE);
      return bSelectsOfParents;
   }

   /**
    * Selects for aggregated targets; the version id and last-version flags are added only for a
    * new version.
    */
   private StringList aggregatedObjectSelects()
   {
      StringList bSelects = new StringList();
      // aggregated
      bSelects.add(I3DXSelectable.PID.getSelectable());
      bSelects.add(I3DXSelectable.LID.getSelectable());
      bSelects.add(I3DXSelectable.MID.getSelectable());
      bSelects.add(I3DXSelectable.TYPE.getSelectable());
      bSelects.add(I3DXSelectable.NAME.getSelectable());
      bSelects.add(I3DXSelectable.REVISION.getSelectable());
      bSelects.add(I3DXSelectable.MAJOR_ORDER.getSelectable());
      bSelects.add(I3DXSelectable.MINOR_ORDER.getSelectable());
      // Objects fetched outside a new-version run lack these values, so code reading them must run
      // only in that case.
      if (vplmOptions.isNewVersion()) {
         bSelects.add(I3DXSelectable.VID.getSelectable());
         bSelects.add(I3DXSelectable.V_IS_LAST_VERSION.getSelectable());
         bSelects.add(I3DXSelectable.V_IS_LAST_MINOR_VERSION.getSelectable());
      }
      return bSelects;
   }

   /**
    * Minimal selects for the minor revision lookup: the physical id used as key and the two
    * aligned revision lists.
    */
   private StringList aggregatedObjectsToReplaceSelects()
   {
      StringList bSelects = new StringList();
      bSelects.add(I3DXSelectable.PID.getSelectable());
      bSelects.add(MINOR_REVISIONS_PID);
      bSelects.add(MINOR_REVISIONS_MINOR_ORDER);
      return bSelects;
   }

   /**
    * Selects for the object entries; order and last-version selects are added only for a new
    * version, where computePLMReferenceAttributes reads the order.
    */
   private StringList computeAttributeSelects()
   {
      StringList bSelects = new StringList();
      bSelects.add(I3DXSelectable.PID.getSelectable());
      bSelects.add(I3DXSelectable.VID.getSelectable());
      bSelects.add(I3DXSelectable.TYPE.getSelectable());
      bSelects.add(I3DXSelectable.REVISION.getSelectable());
      bSelects.add(I3DXSelectable.MODIFIED.getSelectable());
      bSelects.add(I3DXSelectable.MAJOR_ORDER.getSelectable());
      bSelects.add(I3DXSelectable.MINOR_ORDER.getSelectable());
      // The flag tested is the engine-wide option, while the code reading these values tests the
      // per-object options.
      if (this.vplmOptions.isNewVersion()) {
         bSelects.add(I3DXSelectable.V_ORDER.getSelectable());
         bSelects.add(I3DXSelectable.V_IS_LAST_VERSION.getSelectable());
         bSelects.add(I3DXSelectable.V_IS_LAST_MINOR_VERSION.getSelectable());
      }
      return bSelects;
   }

   /**
    * Starts from the engine options, uses the cloning input's per-entity options for a PLM copy
    * when one exists, then sets the entity's policy on the options returned.
    */
   private ItfVPLMCloneVersionOptions getOptions(Context context, VPLMCloningInput vcIn, ErrorObject selectable) throws MatrixException
   {
      ItfVPLMCloneVersionOptions options = this.vplmOptions;
      // A null result from the cloning input falls back to the engine options.
      if (this.vplmOptions.isPLMCopy()) {
         ItfVPLMCloneVersionOptions vpmTemp = vcIn.GetOptionsForPLMCopy(context, selectable);
         if (null != vpmTemp) options = vpmTemp;
      }
      // When the engine options are returned, the policy is written onto that shared instance, so
      // each call replaces the policy left by the previous one.
      options.setPolicy(vcIn.GetPolicy(context, selectable));
      return options;
   }
   
}
