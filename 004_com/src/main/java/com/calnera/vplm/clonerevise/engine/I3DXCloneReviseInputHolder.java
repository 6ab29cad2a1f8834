package com.calnera.vplm.clonerevise.engine;

import com.calnera.vplm.clonerevise.model.I3DXCloneReviseBoInput;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseBoOutput;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseInput;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseOutput;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseRelInput;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseRelOutput;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Aggregates objects from clone or revise in a common object providing ways to share common information like owner map pid.
 */
public final class I3DXCloneReviseInputHolder {

    // Contains inputs {object, relationship}
    private Map<String, I3DXCloneReviseInput> inputEntries = new HashMap<>();
    // Contains inputs object entries
    private Map<String, I3DXCloneReviseBoInput> inputBoEntries = new HashMap<>();
    // Contains inputs relationship entries
    private Map<String, I3DXCloneReviseRelInput> inputRelEntries = new HashMap<>();
    // Contains output {object, relationship}
    private Map<String, I3DXCloneReviseOutput> outputEntries = new HashMap<>();
    // Contains output objects
    private Map<String, I3DXCloneReviseBoOutput> outputBoEntries = new HashMap<>();
    // Contains output relationships
    private Map<String, I3DXCloneReviseRelOutput> outputRelEntries = new HashMap<>();
    // Contains mapping input pid to target pid
    private Map<String, String> sourcePidToTargetPid = new HashMap<>();
    // Contains mapping input pid to target pid only for object entries
    private Map<String, String> sourcePidToTargetBoPid = new HashMap<>();
    // Contains mapping input pid to target pid only for relationship entries
    private Map<String, String> sourcePidToTargetRelPid = new HashMap<>();
    // Cached objects (source or target)
    private Map<String, BusinessObject> pidToObject = new HashMap<>();

    /**
     * Register inputs in holder
     * @param inputs list of inputs
     */
    public void registerInput(Collection<I3DXCloneReviseInput> inputs) {
        // Entries are keyed by pid, so a later input with the same pid replaces an earlier one in
        // every map. An input that is neither an object nor a relationship is kept only in
        // inputEntries.
        inputs.forEach(input -> {
            inputEntries.put(input.getPid(), input);
            if (input instanceof I3DXCloneReviseBoInput) {
                inputBoEntries.put(input.getPid(), (I3DXCloneReviseBoInput)input);
                // Cache the input object by its pid
                pidToObject.put(input.getPid(), ((I3DXCloneReviseBoInput)input).getObject());
            }else if( input instanceof I3DXCloneReviseRelInput) {
                inputRelEntries.put(input.getPid(), (I3DXCloneReviseRelInput)input);
            }
        });
    }


    /**
     * Register output to holder
     * @param output Output to be registered
     */
    public void registerOutput(I3DXCloneReviseOutput output) {
        // Outputs are keyed by target pid, but the lookup maps are keyed by source pid. Two
        // outputs from one source leave only the last target in the lookup.
        outputEntries.put(output.getTargetPid(), output);
        sourcePidToTargetPid.put(output.getSourcePid(), output.getTargetPid());
        // Path outputs fall through both branches, so they are kept only in outputEntries and
        // sourcePidToTargetPid.
        if (output instanceof I3DXCloneReviseBoOutput) {
            outputBoEntries.put(output.getTargetPid(), (I3DXCloneReviseBoOutput)output);
            sourcePidToTargetBoPid.put(output.getSourcePid(), output.getTargetPid());
        } else if (output instanceof I3DXCloneReviseRelOutput) {
            outputRelEntries.put(output.getTargetPid(), (I3DXCloneReviseRelOutput)output);
            sourcePidToTargetRelPid.put(output.getSourcePid(), output.getTargetPid());
        }
    }

    /**
     * Register mapping between perimeter source pids and target pids.
     * @param perimeterObject Mapping between source perimeter pids on target objects pids.
     * @param perimeterRel Mapping between source perimeter relationship pids and target relationship pids.
     */
    public void registerPerimeter(Map<String, String> perimeterObject, Map<String, String> perimeterRel) {
        // Object and relationship perimeters share one combined map. A pid present in both maps
        // resolves to the relationship target in getTargetPid.
        sourcePidToTargetPid.putAll(perimeterObject);
        sourcePidToTargetPid.putAll(perimeterRel);
        sourcePidToTargetBoPid.putAll(perimeterObject);
        sourcePidToTargetRelPid.putAll(perimeterRel);
    }

    /**
     * Get collection of object input entries.
     * @return Not null collection of object inputs.
     */
    public Collection<I3DXCloneReviseBoInput> getCloneReviseBoInputs() {
        // The returned views are live, so they change as entries are registered or cleared.
        return inputBoEntries.values();
    }

    /**
     * Get collection of relationships inputs entries
     * @return Not null collection of relationships inputs.
     */
    public Collection<I3DXCloneReviseRelInput> getCloneReviseRelInputs() {
        return inputRelEntries.values();
    }

    /**
     * Get collection of object output entries
     * @return Not null collection of object output.
     */
    public Collection<I3DXCloneReviseBoOutput> getCloneReviseBoOutputs() {
        return outputBoEntries.values();
    }

    /**
     * Get collection of relationships outputs entries
     * @return Not null collection of relationships outputs.
     */
    public Collection<I3DXCloneReviseRelOutput> getCloneReviseRelOutputs() {
        return outputRelEntries.values();
    }

    /**
     * Get collection of outputs entries
     * @return Not null collection of outputs entries (i.e {@link I3DXCloneReviseOutput}
     */
    public Collection<I3DXCloneReviseOutput> getCloneReviseOutputs() {
        return outputEntries.values();
    }


    /**
     * Get target pid of source pid if found
     * @param pid Source pid to lookup
     * @return Target pid if found else null.
     */
    public String getTargetPid(String pid) {
        return sourcePidToTargetPid.get(pid);
    }

    /**
     * The returned map is the internal one, so a caller's changes alter later lookups.
     */
    public Map<String, String> getSourcePidToTargetBoPid() {
        return sourcePidToTargetBoPid;
    }

    public Map<String, String> getSourcePidToTargetRelPid() {
        return sourcePidToTargetRelPid;
    }

    /**
     * True for any pid that has a registered output or a perimeter mapping, including pure
     * perimeter entries.
     */
    public boolean isCloneOrRevised(String sourcePid){
          return sourcePidToTargetPid.containsKey(sourcePid);
    }

    /**
     * Load an object using the given pid, if the object
     * is loaded then it should be in the cache.
     * @param context Matrix Context
     * @param pid pid of object to loaded
     * @return Loaded object
     * @throws MatrixException this exception indicates an error.
     */
    public BusinessObject loadObject(Context context, String pid) throws MatrixException {
        // Any unknown pid gets a BusinessObject that is created and cached on first request. Later
        // calls for the same pid share that instance.
        if (pidToObject.containsKey(pid)){
            return pidToObject.get(pid);
        } else {
            BusinessObject obj = new BusinessObject(pid);
            pidToObject.put(pid, obj);
            return obj;
        }
    }

    /**
     * Only the input maps are emptied. Outputs, pid mappings and the object cache stay, so results
     * remain readable after clear().
     */
    public void clear() {
        inputEntries.clear();
        inputBoEntries.clear();
        inputRelEntries.clear();
    }

}
