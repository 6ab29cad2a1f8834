/*
 * Records how one source path was reproduced for a cloned structure node. The constructor takes
 * the source path and its id, path type, target owner pid and target attributes; the target path
 * and id arrive later through setTargetObject. Result path elements are then added one by one,
 * each flagged as updated or not. getTargetPid and getTargetObject return null until
 * setTargetObject runs. The preProcessOutputPaths and postProcessOutputPaths hooks of
 * I3DXCloneReviseExtImpl receive collections of these together with their owner output.
 */
package com.calnera.vplm.clonerevise.model;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import matrix.db.AttributeList;
import matrix.db.Path;
import matrix.db.PathWithSelect;

/**
 * Contains input and output infos related to input paths.
 */
public class I3DXCloneRevisePathOutput implements I3DXCloneReviseOutput {

    /**
     * Element contained in the result path including the info
     * to know if the object was updated or not.
     */
    public class Element {
        /**
         * The wrapped result element; isUpdated is the flag passed to addElement for it.
         */
        private Path.Element pathElement;
        private boolean isUpdated = false;

        public Element(Path.Element pathElement, boolean isUpdated) {
            this.pathElement = pathElement;
            this.isUpdated = isUpdated;
        }

        public Path.Element getElement(){
            return pathElement;
        }

        public boolean isUpdated() {
            return isUpdated;
        }
    }

    private String sourceId;
    private String targetId;
    private PathWithSelect sourceObject;
    private Path targetObject;
    private String pathType;
    private String targetOwnerPid;
    /**
     * The constructor overwrites this empty default with its argument, storing that reference.
     */
    private AttributeList targetAttributes = new AttributeList();
    private List<I3DXCloneRevisePathOutput.Element> pathElements = new ArrayList<I3DXCloneRevisePathOutput.Element>();

    public I3DXCloneRevisePathOutput(String sourceId, PathWithSelect sourceObject, String pathType, String targetOwnerPid, AttributeList targetAttributes) {
        this.sourceId = sourceId;
        this.sourceObject = sourceObject;
        this.pathType = pathType;
        this.targetOwnerPid = targetOwnerPid;
        this.targetAttributes = targetAttributes;
    }

    public void setTargetObject(String targetId, Path targetObject) {
        this.targetId = targetId;
        this.targetObject = targetObject;
    }

    public void addElement(Path.Element element, boolean isUpdated) {
        Element wrapper = new Element(element, isUpdated);
        // Inserts at index element.order instead of appending, so each order must be at most the
        // current list size or List.add throws IndexOutOfBoundsException. For example, orders 0,
        // 1, 2 added in that sequence fill indices 0 to 2, while adding order 1 first to an empty
        // list throws. An order equal to an occupied index shifts the later wrappers right.
        pathElements.add(element.order, wrapper);
    }

    @Override
    public PathWithSelect getSourceObject() {
        return sourceObject;
    }

    @Override
    public Path getTargetObject() {
        return this.targetObject;
    }

    @Override
    public String getSourcePid() {
        return sourceId;
    }

    @Override
    public String getTargetPid() {
        return this.targetId;
    }

    /**
     * Returns the list of result elements including
     * the status of the modification (updated or not).
     *
     * @return Resulted elements
     */
    public List<Element> getElements() {
        return pathElements;
    }

    /**
     * Return the list of path elements of the resulted path.
     *
     * @return Resulted path elements
     */
    public List<Path.Element> getPathElements() {
        // Builds a new list in index order on each call, so changes to it do not reach
        // pathElements, unlike the live list returned by getElements.
        return pathElements.stream()
                .map(Element::getElement)
                .collect(Collectors.toList());
    }

    public AttributeList getTargetAttributes() {
        return targetAttributes;
    }

    public String getPathType() {
        return pathType;
    }

    @Override
    public String toString() {
        return "I3DXCloneRevisePathOutput{" +
                "sourceId='" + sourceId + '\'' +
                ", targetId='" + targetId + '\'' +
                ", sourceObject=" + sourceObject +
                ", targetObject=" + targetObject +
                ", pathType='" + pathType + '\'' +
                ", targetOwnerPid='" + targetOwnerPid + '\'' +
                ", targetAttributes=" + targetAttributes.size() +
                ", pathElements=" + pathElements.size() +
                '}';
    }
}
