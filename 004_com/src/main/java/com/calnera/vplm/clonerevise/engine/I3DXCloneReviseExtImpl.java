package com.calnera.vplm.clonerevise.engine;

import com.calnera.vplm.clonerevise.model.I3DXCloneReviseBoInput;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseBoOutput;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseOptions;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseOutput;
import com.calnera.vplm.clonerevise.model.I3DXCloneRevisePathOutput;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseRelInput;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseRelOutput;

import java.util.Collection;

import matrix.db.Attribute;
import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * The goal of this class is define custom extension points to customize the clone revise engine.
 * The default implementation {@link I3DXCloneReviseDefaultExtImpl} only logs the processed elements.
 */
public interface I3DXCloneReviseExtImpl {

    /**
     * This method is called before the execution of the clone revise engine and
     * give the possibility to do custom checks or process on the input objects.
     * @param context Current Matrix Context
     * @param inputObjects list of input objects
     * @throws MatrixException This exception indicates an error.
     */
    void preProcessInputObjects(Context context, Collection<I3DXCloneReviseBoInput> inputObjects) throws MatrixException;

    /**
     * This method is called after the execution of the clone revise engine and
     * give the possibility to do custom process on the output objects.
     * @param context Current Matrix Context
     * @param outputObjects list of output objects
     * @throws MatrixException This exception indicates an error.
     */
    void postProcessOutputObjects(Context context, Collection<I3DXCloneReviseBoOutput> outputObjects) throws MatrixException;

    /**
     * This method is called before the execution of the clone revise engine and
     * give the possibility to do custom checks or process on the input relationships.
     * @param context Current Matrix Context
     * @param inputRelationships list of input relationships
     * @throws MatrixException This exception indicates an error.
     */
    void preProcessInputRelationships(Context context, Collection<I3DXCloneReviseRelInput> inputRelationships) throws MatrixException;

    /**
     * This method is called after the execution of the clone revise engine and
     * give the possibility to do custom process on the output relationships.
     * @param context Current Matrix Context
     * @param outputRelationships list of output relationships
     * @throws MatrixException This exception indicates an error.
     */
    void postProcessOutputRelationships(Context context, Collection<I3DXCloneReviseRelOutput> outputRelationships) throws MatrixException;

    /**
     * This method is called before the output paths of a cloned structure node are processed.
     * @param context Current Matrix Context
     * @param ownerOutput Cloned structure node (i.e source bo of the path)
     * @param pathOutputs list of path outputs
     * @throws MatrixException This exception indicates an error.
     */
    void preProcessOutputPaths(Context context, I3DXCloneReviseOutput ownerOutput, Collection<I3DXCloneRevisePathOutput> pathOutputs) throws MatrixException;

    /**
     * This method is called after the output paths of a cloned structure node are processed.
     *
     * @param context Current Matrix Context
     * @param ownerOutput Cloned structure node (i.e source bo of the path)
     * @param pathOutputs list of path outputs
     * @throws MatrixException This exception indicates an error.
     */
    void postProcessOutputPaths(Context context, I3DXCloneReviseOutput ownerOutput, Collection<I3DXCloneRevisePathOutput> pathOutputs) throws MatrixException;

    /**
     * This method is called once the input objects and their target objects are loaded in the clone revise engine,
     * it can be used to do post processing on them.
     * @param context Current Matrix Context
     * @param inputObjects list of loaded objects
     * @throws MatrixException This exception indicates an error.
     */
    default void postProcessInputObjects(Context context, Collection<I3DXCloneReviseBoOutput> inputObjects) throws MatrixException {
        // Nothing to do here.
    }

    /**
     * This method is called before processing one relationship.
     * @param context Current Matrix Context
     * @param output Relationship to be processed
     * @throws MatrixException This exception indicates an error.
     */
    default void preProcessInputRelationship(Context context, I3DXCloneReviseRelOutput output) throws MatrixException {
        // Nothing to do here.
    }

    /**
     * This method is called after processing one output relationship, can be used to do post processing on one
     * relationship basis (as opposed to
     * {@link I3DXCloneReviseExtImpl#postProcessOutputRelationships(Context, Collection)} method)
     * @param context Current Matrix Context
     * @param output Relationship to be processed
     * @throws MatrixException This exception indicates an error.
     */
    default void postProcessOutputRelationship(Context context, I3DXCloneReviseRelOutput output) throws MatrixException {
        // Nothing to do here.
    }

    /**
     * Indicates if the given attribute has reset on operation
     * @param context Current Matrix Context
     * @param attribute MQL Attribute to be processed
     * @param options Options of the clone or revise operation
     * @return True if attribute must be reset else False
     */
    default boolean isResetOnOperation(Context context, Attribute attribute, I3DXCloneReviseOptions options) throws MatrixException {
        // A revise reads the attribute's reset-on-revision flag, and any other operation reads its
        // reset-on-clone flag. An override that returns true makes the engine reset that attribute
        // on the target.
        return options.isReviseOperation()
                ? attribute.hasResetOnRevision()
                : attribute.hasResetOnClone();
    }

}
