/*
 * Carries a clone/revise failure as a MatrixException that also holds a category, an ErrorObject
 * and a list of string parameters. Either a message or a wrapped cause can be given.
 */
package com.calnera.vplm.clonerevise.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import matrix.db.ErrorObject;
import matrix.util.MatrixException;

public class I3DXCloneReviseException extends MatrixException {

    private String category;
    private ErrorObject object;
    /**
     * Starts as an empty ArrayList, so an exception built without parameters still returns a
     * non-null list.
     */
    private List<String> parameters = new ArrayList<>();

    public I3DXCloneReviseException(String message, String category, ErrorObject object, String... parameters) {
        super(message);
        this.category = category;
        this.object = object;
        // When varargs are given, Arrays.asList yields a fixed-size list backed by the array, so
        // callers of getParameters cannot add to or remove from it.
        if(parameters != null && parameters.length > 0) {
            this.parameters = Arrays.asList(parameters);
        }
    }

    public I3DXCloneReviseException(Exception cause, String category, ErrorObject object, String... parameters) {
        super(cause);
        this.category = category;
        this.object = object;
        // Same rule as the message constructor: null or empty varargs keep the default empty list.
        if(parameters != null && parameters.length > 0) {
            this.parameters = Arrays.asList(parameters);
        }
    }

    public String getCategory() {
        return category;
    }

    public ErrorObject getObject() {
        return object;
    }

    public List<String> getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        return "I3DXCloneReviseException{" +
                "message='" + getMessage() + '\'' +
                "category='" + category + '\'' +
                ", object=" + object +
                ", parameters=" + parameters +
                '}';
    }
}
