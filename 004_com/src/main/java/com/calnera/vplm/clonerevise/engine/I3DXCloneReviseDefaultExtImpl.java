/*
 * Supplies the fallback extension for the clone revise engine. Each of the six abstract hooks of
 * I3DXCloneReviseExtImpl only writes one info line with the size of the collection it gets, plus
 * the owner output for the path hooks. No hook reads or changes the elements, so the engine's data
 * passes through untouched. The default methods, including the attribute reset rule of
 * isResetOnOperation, are inherited unchanged.
 */
package com.calnera.vplm.clonerevise.engine;

import com.calnera.vplm.clonerevise.model.I3DXCloneReviseBoInput;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseBoOutput;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseOutput;
import com.calnera.vplm.clonerevise.model.I3DXCloneRevisePathOutput;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseRelInput;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseRelOutput;

import java.util.Collection;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class I3DXCloneReviseDefaultExtImpl implements I3DXCloneReviseExtImpl {

    /**
     * Keyed on the interface class rather than this class, so these lines appear under the
     * interface's logger name; static and shared, and the only state the class holds.
     */
    private static final XLogger LOGGER = XLoggerFactory.getXLogger(I3DXCloneReviseExtImpl.class);

    @Override
    public void preProcessInputObjects(Context context, Collection<I3DXCloneReviseBoInput> inputObjects)
            throws MatrixException {
        // Calling size() makes a null collection throw NullPointerException instead of being
        // logged; an empty one logs 0.
        LOGGER.info("I3DXCloneReviseDefaultExtImpl::preProcessInputObjects: nbObjects = {}", inputObjects.size());
    }

    @Override
    public void postProcessOutputObjects(Context context, Collection<I3DXCloneReviseBoOutput> outputObjects)
            throws MatrixException {
        LOGGER.info("I3DXCloneReviseDefaultExtImpl::postProcessOutputObjects: nbObjects = {}", outputObjects.size());
    }

    @Override
    public void preProcessInputRelationships(Context context, Collection<I3DXCloneReviseRelInput> inputRelationships)
            throws MatrixException {
        LOGGER.info("I3DXCloneReviseDefaultExtImpl::preProcessOutputRelationships: inputRelationships = {}",
                inputRelationships.size());
    }

    @Override
    public void postProcessOutputRelationships(Context context,
            Collection<I3DXCloneReviseRelOutput> outputRelationships) throws MatrixException {
        LOGGER.info("I3DXCloneReviseDefaultExtImpl::postProcessOutputRelationships: outputRelationships = {}",
                outputRelationships.size());
    }

    @Override
    public void preProcessOutputPaths(Context context, I3DXCloneReviseOutput ownerOutput,
            Collection<I3DXCloneRevisePathOutput> pathOutputs) throws MatrixException {
        // toString() runs before SLF4J checks the level, so a null ownerOutput throws
        // NullPointerException even with info logging off.
        LOGGER.info("I3DXCloneReviseDefaultExtImpl::preProcessOutputPaths: ownerOutput = {}, nbPathOutputs = {}",
                ownerOutput.toString(), pathOutputs.size());
    }

    @Override
    public void postProcessOutputPaths(Context context, I3DXCloneReviseOutput ownerOutput,
            Collection<I3DXCloneRevisePathOutput> pathOutputs) throws MatrixException {
        LOGGER.info("I3DXCloneReviseDefaultExtImpl::postProcessOutputPaths: ownerOutput = {}, nbPathOutputs = {}",
                ownerOutput.toString(), pathOutputs.size());
    }
}
