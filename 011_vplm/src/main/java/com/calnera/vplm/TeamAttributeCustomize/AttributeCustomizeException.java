/*
 * Exception for attribute customization errors; it only passes its message to MatrixException.
 */
package com.calnera.vplm.TeamAttributeCustomize;

import matrix.util.MatrixException;

public class AttributeCustomizeException extends MatrixException {

    public AttributeCustomizeException(String message){
        super(message);
    }

}
