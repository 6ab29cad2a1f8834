/*
 * Merges attribute types and flat table column types into one value-type enum, so code handling
 * either can switch on a single type. Each get maps a source type to the constant of the same name
 * and returns null for a null input.
 */
package com.calnera.vplm.mqljgenerator;

enum M1ValueType {
    BINARY,
    BOOLEAN,
    DATE,
    INTEGER,
    REAL,
    STRING;

    static M1ValueType get (M1Attribute.Type type) {
        if (type != null) {
            M1ValueType valueType;
            switch (type) {
            case BINARY:
                valueType = M1ValueType.BINARY;
                break;
            case BOOLEAN:
                valueType = M1ValueType.BOOLEAN;
                break;
            case DATE:
                valueType = M1ValueType.DATE;
                break;
            case INTEGER:
                valueType = M1ValueType.INTEGER;
                break;
            case REAL:
                valueType = M1ValueType.REAL;
                break;
            case STRING:
                valueType = M1ValueType.STRING;
                break;
            // Reached only if M1Attribute.Type gains a constant without a case here.
            default:
                throw new IncompatibleClassChangeError();
            }
            return valueType;
        }
        return null;
    }

    /**
     * Same mapping as for attributes, except that REFERENCE columns map to STRING.
     */
    static M1ValueType get (M1FlatTableColumn.Type type) {
        if (type != null) {
            M1ValueType valueType;
            switch (type) {
            case BINARY:
                valueType = M1ValueType.BINARY;
                break;
            case BOOLEAN:
                valueType = M1ValueType.BOOLEAN;
                break;
            case DATE:
                valueType = M1ValueType.DATE;
                break;
            case INTEGER:
                valueType = M1ValueType.INTEGER;
                break;
            case REAL:
                valueType = M1ValueType.REAL;
                break;
            case REFERENCE:
                valueType = M1ValueType.STRING;
                break;
            case STRING:
                valueType = M1ValueType.STRING;
                break;
            // Reached only if M1FlatTableColumn.Type gains a constant without a case here.
            default:
                throw new IncompatibleClassChangeError();
            }
            return valueType;
        }
        return null;
    }
}
