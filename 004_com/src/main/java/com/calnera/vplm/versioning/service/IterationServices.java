package com.calnera.vplm.versioning.service;

import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.calnera.plmql.cmd.ErrorManager;
import com.calnera.plmql.cmd.MatrixPLMQL;
import com.calnera.plmql.cmd.PLMAdmin;
import com.calnera.plmql.cmd.PLMID;
import com.calnera.plmql.cmd.PLMMatrixCoreServices;
import com.calnera.plmql.cmd.VPLMAbortException;
import com.calnera.plmql.cmd.stream.CEStampWriter;
import com.calnera.plmql.cmd.stream.PLMDataSetSaveWriter;
import com.calnera.vplm.CloningServices.VPLMCloneVersionOptions;
import com.calnera.vplm.CloningServices.VPLMCloningFactory;
import com.calnera.vplm.CloningServices.VPLMCloningInput;
import com.calnera.vplm.CloningServices.VPLMCloningPerimeter;
import com.calnera.vplm.CloningServices.VPLMCloningProcessor;
import com.calnera.vplm.CloningServices.VPLMCompositionVisitor;
import com.calnera.vplm.CloningServices.VPLMOptionsForPLMCopy;
import com.calnera.vplm.CloningServices.VPLMPendingReroutes;
import com.calnera.vplm.ENOVPLMModel.ENOVDrivenExpandServices;
import com.calnera.vplm.restrictedservices.PLMCoreServices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.AttributeTypeItr;
import matrix.db.AttributeTypeList;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.ErrorObject;
import matrix.db.Policy;
import matrix.db.Relationship;
import matrix.util.MatrixException;
import matrix.util.StringList;
import matrix.util.UUID;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class IterationServices extends MatrixPLMQL {

    /** logger. */
    private static final XLogger LOGGER = XLoggerFactory.getXLogger(IterationServices.class);

    /**
     * default constructor
     *
     * @param ctx context
     * @throws IOException
     * @throws MatrixException
     */
    public IterationServices(Context ctx) throws IOException, MatrixException {
        super(ctx);
    }

    /**
     * initialize
     * @param ctx
     * @return
     * @throws IOException
     */
    private ErrorManager init(final Context ctx) throws IOException {
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        final PLMDataSetSaveWriter pdw = new PLMDataSetSaveWriter(ctx, data);
        return new ErrorManager(this, pdw);
    }

    private String getCestamp() {
        return _CEStamp != null ? CEStampWriter.toString(_CEStamp) : null;
    }

    /**
     * commit iteration with default options
     * @param ctx matrix context
     * @param ids list of business object ids (with headId semantic)
     * @throws Exception
     */
    public Map<String, String> commit(final Context ctx, final Set<String> ids) throws Exception {
        VPLMOptionsForPLMCopy commitOptions = getCommitOptions();
        VPLMCloningPerimeter perimeter = new VPLMCloningPerimeter(ctx, null, null, commitOptions, ids.size());
        return createIteration(ctx, ids, perimeter, commitOptions);
    }

    /**
     * Commit with a perimeter pre-filled from a first cloning pass
     * @param ctx matrix context
     * @param resultMap map of ids resulting of the first pass of the cloning a->b
     * @throws Exception
     */
    public Map<String, String> commit(final Context ctx, final Set<String> resultSet, Map<String, String> resultMap) throws Exception {
        // This overload uses the branching options rather than getCommitOptions, even though it is
        // named commit.
        VPLMOptionsForPLMCopy commitOptions = getBranchingOptions();
        // The perimeter is sized for both the new ids and the already-cloned pairs.
        VPLMCloningPerimeter perimeter = new VPLMCloningPerimeter(ctx, null, null, commitOptions, resultSet.size() + resultMap.size());
        fillCloningPerimeter(ctx, perimeter, resultMap);
        return createIteration(ctx, resultSet, perimeter, commitOptions);
    }

    /**
     * change iteration number for a given ids, this will create a new object
     * @param ctx matrix context
     * @param ids list of business object ids (with headId semantic)
     * @throws Exception
     */
    public Map<String, String> branch(final Context ctx, final Set<String> ids) throws Exception {
        VPLMOptionsForPLMCopy branchingOptions = getBranchingOptions();
        VPLMCloningPerimeter perimeter = new VPLMCloningPerimeter(ctx, null, null, branchingOptions, ids.size());
        return createIteration(ctx, ids, perimeter, branchingOptions);
    }

    /**
     * create a new iteration
     *
     * @param ctx      matrix context
     * @param ids      list of business object ids (with headId semantic)
     * @param perimeter perimeter
     * @param options  options
     * @throws Exception
     */
    private Map<String, String> createIteration(final Context ctx, final Set<String> ids, VPLMCloningPerimeter perimeter, VPLMOptionsForPLMCopy options) throws Exception {
        // Null or empty input returns an empty, mutable map without touching the database or the
        // perimeter.
        if (ids == null || ids.isEmpty()) {
            return new HashMap<>();
        }
        // converts business object id to PLMID
        List<PLMID> listBOs = Arrays.stream(getPlmidsFromPids(ctx, ids)).filter(plmid -> plmid != null).map(PLMID::new).collect(Collectors.toList());
        // A missing conversion makes the counts differ. This aborts the whole iteration instead of
        // cloning a partial set.
        if (listBOs.size() != ids.size()) {
            LOGGER.error("[createIteration] Internal Error: Could not query input objects, listBOs=" + ids + ", listPLMID="+listBOs);
            throw new MatrixException("Could not query input objects");
        }
        return createIteration(ctx, listBOs, init(ctx), perimeter, options);
    }


    /**
     * Converts physical ids to PLMID strings in batches of at most 500 ids per call to
     * convertPIDinPLMID. The result array has one slot per input id, and each batch is copied to
     * its own offset. Example: with 1200 ids, the batches are [0,500), [500,1000) and [1000,1200).
     */
    public static String[] getPlmidsFromPids(Context ctx, Collection<String> ids) throws Exception {
        final int MAX_WORK_SIZE = 500;
        final int nbObjects = ids.size();
        String[] allResArray = new String[nbObjects];
        for (int i = 0; i < nbObjects; i += MAX_WORK_SIZE) {
            int endRange = i + MAX_WORK_SIZE;
            if (endRange >= nbObjects) {
                endRange = nbObjects;
            }
            // The stream is re-traversed with skip and limit for each batch, so the collection's
            // iteration order must stay the same between passes. A HashSet that is not modified
            // meanwhile keeps its order.
            final String[] ids2work = ids.stream().skip(i).limit(endRange-i).collect(Collectors.toList()).toArray(new String[endRange - i]);
            final String[] resArray = PLMCoreServices.convertPIDinPLMID(ctx, ids2work);
            // A batch that returns fewer entries than it was sent leaves null slots at the end of
            // its range. The caller leaves the nulls out, so it sees a count mismatch.
            System.arraycopy(resArray, 0, allResArray, i, resArray.length);
        }
        return allResArray;
    }


    /**
     * create a new iteration
     *
     * @param ctx      matrix context
     * @param listBOs  list of business object ids (with headId semantic)
     * @param em       error manager
     * @param perimeter perimeter
     * @param options  options
     * @throws Exception
     */
    private Map<String, String> createIteration(final Context ctx, final List<PLMID> listBOs, final ErrorManager em, final VPLMCloningPerimeter perimeter, final VPLMOptionsForPLMCopy options) throws MatrixException, IOException {
        // The clone input carries this instance's CE stamp, so the clones are stamped with the
        // same change event the caller holds.
        final VPLMCloningInput input = new VPLMCloningInput(options, _CEStamp);
        fillCloningInput(ctx, listBOs, input, options);

        final PLMDataSetSaveWriter pdw = (PLMDataSetSaveWriter) em.getWriter();
        final VPLMCloningFactory factory = new VPLMCloningFactory(input, em, pdw, null, null,
                options, null, null);

        VPLMPendingReroutes reroutes = new VPLMPendingReroutes(_CEStamp, factory, options, null);
        VPLMCloningProcessor processor = new VPLMCloningProcessor(factory, input, perimeter, reroutes, options);
        VPLMCompositionVisitor visitor = new VPLMCompositionVisitor(processor, options, em);

        // The clone runs under the pushed user-agent context. The finally block pops it even when
        // the clone or processError throws, so the caller's context is always restored.
        PLMSecurityManager securityManager = new PLMSecurityManager(ctx);
        try {
            securityManager.pushUserAgentContext();
            boolean logic = factory.CloneWithPerimeter(ctx, perimeter, reroutes, visitor);
            this.processError(em, logic);
        } catch (VPLMAbortException e) {
            this.processError(em, false);
            throw new MatrixException(e);
        } finally {
            securityManager.popUserAgentContext();
        }

        // Maps each origin physical id to its clone's id. Entries pre-filled through
        // fillCloningPerimeter are included as well.
        return perimeter.getMapPidOriginToClone();
    }

    /**
     * Fill VPLMCloningInput object to be ready to clone iteration objects
     *
     * @param ctx     matrix context
     * @param listBOs list of business object ids
     * @param input   incomplete object
     * @param options operation options
     * @throws MatrixException matrix error
     * @throws IOException     vplm error
     */
    private void fillCloningInput(final Context ctx, final List<PLMID> listBOs, final VPLMCloningInput input, final VPLMOptionsForPLMCopy options) throws MatrixException, IOException {
        for (PLMID plmid : listBOs) {
            final String tnr = plmid.getTypeName();
            // Ports and connections are skipped entirely and are never added to the clone input.
            if (!ENOVDrivenExpandServices.IsAKindOf(ctx, "PLMPort", tnr) && !ENOVDrivenExpandServices.IsAKindOf(ctx, "PLMConnection", tnr)) {
                // no consistency verification
                final ErrorObject errorObject = PLMMatrixCoreServices.newMatrixObject(ctx, plmid);
                if (errorObject instanceof BusinessObject) {
                    final BusinessObject obj = (BusinessObject) errorObject;
                    obj.open(ctx);
                    final Policy policy = obj.getPolicy(ctx);
                    policy.open(ctx);
                    // New business-object clones start at the policy's first revision string
                    // (index 0, 0).
                    final String state0 = PLMAdmin.getRevisionString(ctx, policy.getName(), 0, 0);
                    input.Add(plmid, obj, null, UUID.getNewUUIDHEXString(), state0, null, getResetOnCloningAttributes(ctx, obj), options);
                } else {
                    final Relationship obj = (Relationship) errorObject;
                    obj.open(ctx);
                    input.Add(obj, getResetOnCloningAttributes(ctx, obj), options);
                }
            }
        }
    }

    /**
     * Check error in error buffer
     *
     * @param em      error manager
     * @param logic   true if input is correct, false otherwise
     * @throws MatrixException iteration operation failed
     */
    private void processError(final ErrorManager em, boolean logic) throws MatrixException {
        // && binds tighter than ||, so this fails when logic is false, or when the transaction is
        // aborted and an error was recorded. An aborted transaction with no recorded error passes.
        if (!logic || em.isTransactionAborted() && em.isRecordError()) {
            String err = em.getGlobalError();
            if (err == null) {
                err = "[processError] Internal Error: Iteration operation failed unexpectedly";
            }
            throw new MatrixException(err);
        }

    }

    /**
     * Get business object commit options for iteration services
     *
     * @return return operation options
     */
    private VPLMOptionsForPLMCopy getCommitOptions() {
        // The commit options are set identically to getBranchingOptions. Changing one does not
        // change the other.
        final VPLMCloneVersionOptions versionOptions = new VPLMCloneVersionOptions(false, false);
        versionOptions.setKeepFamily();
        versionOptions.setPLMCopy();

        final VPLMOptionsForPLMCopy options = new VPLMOptionsForPLMCopy(versionOptions);
        options.setKeepVersioning();
        options.setKeepLock();
        options.setKeepOwnership();
        options.setKeepMaturity();
        return options;
    }


    /**
     * Get business object change iteration options for iteration services
     *
     * @return return operation options
     */
    private VPLMOptionsForPLMCopy getBranchingOptions() {
        final VPLMCloneVersionOptions versionOptions = new VPLMCloneVersionOptions(false, false);
        versionOptions.setKeepFamily();
        versionOptions.setPLMCopy();

        final VPLMOptionsForPLMCopy options = new VPLMOptionsForPLMCopy(versionOptions);
        options.setKeepVersioning();
        options.setKeepLock();
        options.setKeepOwnership();
        options.setKeepMaturity();
        return options;
    }

    /**
     * create a new iteration
     *
     * @param ctx      matrix context
     * @param ids      list of business object ids (with headId semantic)
     * @param idsMap   elements already cloned (origin, clone)
     * @throws Exception
     */
    public Map<String, String> addIterationContent(final Context ctx, final Set<String> ids, Map<String, String> idsMap) throws Exception {
        VPLMOptionsForPLMCopy branchingOptions = getBranchingOptions();
        VPLMCloningPerimeter perimeter = new VPLMCloningPerimeter(ctx, null, null, branchingOptions, ids.size() + idsMap.size());
        fillCloningPerimeter(ctx, perimeter, idsMap);
        return createIteration(ctx, ids, perimeter, branchingOptions);
    }

    /**
     * Fill cloning perimeter
     *
     * @param ctx      matrix context
     * @param perimeter  cloning perimeter
     * @param idsMap  elements to be cloned (origin, clone)
     * @throws Exception
     */
    private void fillCloningPerimeter(Context ctx, VPLMCloningPerimeter perimeter, Map<String, String> idsMap) throws Exception {
        // Null or empty maps leave the perimeter untouched.
        if (idsMap == null || idsMap.isEmpty()) {
            return;
        }

        Map<String, PLMID> map_id_PLMID = new HashMap<>();
        Map<String, ErrorObject> map_id_Obj = new HashMap<>();

        // Keys and values are converted in a single call, and a set removes ids that appear on
        // both sides. Unlike getPlmidsFromPids, this call is not batched.
        final Set<String> listPidToGetPLMIDs = new HashSet<>(idsMap.keySet());
        listPidToGetPLMIDs.addAll(idsMap.values());

        final String[] _plmids = PLMCoreServices.convertPIDinPLMID(ctx, listPidToGetPLMIDs.toArray(new String[listPidToGetPLMIDs.size()]));
        final List<PLMID> listPLMIDs =  Arrays.stream(_plmids).map(PLMID::new).collect(Collectors.toList());
        for (PLMID plmid : listPLMIDs) {
            map_id_PLMID.put(plmid.getPid(), plmid);
            final ErrorObject errorObject = PLMMatrixCoreServices.newMatrixObject(ctx, plmid);
            errorObject.open(ctx);
            map_id_Obj.put(plmid.getPid(), errorObject);
        }

        for (Map.Entry<String, String> item : idsMap.entrySet()) {
            // A pid that was not converted gives a null PLMID and null object here, and these are
            // passed to perimeter.Add as they are.
            final PLMID origin_plmid = map_id_PLMID.get(item.getKey());
            final PLMID target_plmid = map_id_PLMID.get(item.getValue());
            perimeter.Add(origin_plmid, map_id_Obj.get(item.getKey()), target_plmid, map_id_Obj.get(item.getValue()));
        }
    }

    /**
     * List the attributes who can be resetted when cloning
     *
     * @param ctx context object
     * @param obj object to get attributes from
     * @return
     * @throws MatrixException
     */
    private AttributeList getResetOnCloningAttributes(Context ctx, ErrorObject obj) throws MatrixException {
        AttributeList atl = null;
        StringList lst_atrr = new StringList();

        AttributeTypeList attributeTypes = null;
        if (obj instanceof BusinessObject) {
            // The business type is resolved with the instance field _context, while the attribute
            // types are read with the ctx argument.
            attributeTypes = ((BusinessObject) obj).getBusinessType(_context).getAttributeTypes(ctx, true);
        } else {
            attributeTypes = ((Relationship) obj).getRelationshipType().getAttributeTypes(ctx, true);
        }

        AttributeTypeItr iAttrType = new AttributeTypeItr(attributeTypes);
        while (iAttrType.next()) {
            AttributeType attrType = iAttrType.obj();
            attrType.open(ctx);
            // Only attribute types flagged reset-on-clone are collected. Each type is opened and
            // closed around the check.
            if (attrType.hasResetOnClone()) {
                lst_atrr.add(attrType.getName());
            }
            attrType.close(ctx);
        }

        if (obj instanceof BusinessObject) {
            // The values come from the source object, restricted to the collected names.
            atl = ((BusinessObject) obj).getAttributeValues(ctx, lst_atrr, true);
        } else {
            atl = ((Relationship) obj).getAttributeValues(ctx, lst_atrr,true);

        }
        return atl;
    }
}
