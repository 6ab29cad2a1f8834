/*
 * Records the requested changes to one attribute definition: its type code, default value, boxed
 * option settings, value ranges to add or remove, a dimension change and an owner change. Values
 * that were never set stay null or UNKNOWN. The static getTypeName maps type codes to lowercase
 * names. setDefaultValue checks its type against the attribute type. accept sends the object to
 * visit_M1Attribute.
 */
package com.calnera.vplm.mqljgenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing a M1 Attribute.
 */
class M1Attribute extends M1AdminObject
{
    /** M1 Attribute types */
    final static int	UNKNOWN   = -1;
    final static int	INTEGER   =  0;
    final static int	STRING    =  1;
    final static int	REAL      =  2;
    final static int	BOOLEAN   =  3;
    final static int	DATE      =  4;
    /**
     * One past the last valid code, so valid type codes run from 0 to 4.
     */
    final static int	_NB_TYPES =  5;

    /**
     * Codes for the operation passed to setDimension, which stores the code without checking it
     * against these values.
     */
    final static int	DIM_ADD     = 0;
    final static int	DIM_MODIFY  = 1;
    final static int	DIM_REMOVE  = 2;

    /**
     * Maps a code to its name, e.g. 2 gives "real"; UNKNOWN, _NB_TYPES or any other code reaches
     * the exception.
     */
    static String getTypeName(int type)
    {
        switch (type)
        {
        case INTEGER:   return "integer";
        case STRING:    return "string";
        case REAL:      return "real";
        case BOOLEAN:   return "boolean";
        case DATE:      return "date";
        }
        throw new MQLGeneratorException("Unknown M1 attribute type "+type);
    }

    private int          type                 = UNKNOWN;
    private String       defaultValue         = null;
    private int          defaultValueType     = UNKNOWN;
    /**
     * These boxed settings stay null until their setter runs, so callers can tell an unset value
     * from false or zero.
     */
    private Integer      maxLength            = null;
    private Boolean      multiValue           = null;
    private Boolean      resetOnCloning	      = null;
    private Boolean      resetOnNewVersion    = null;
    private List<M1ValueRange> addedValueRanges    = new ArrayList<M1ValueRange>();
    private List<M1ValueRange> removedValueRanges  = new ArrayList<M1ValueRange>();
    private M1Id         dimension            = null;
    private int          dimensionOperation   = UNKNOWN;
    private M1Id         owner                = null;
    /**
     * Set by setOwner even for a null id, so clearing the owner still counts as a change.
     */
    private boolean	     ownerUpdated         = false;

    M1Attribute(MQLGenerator _gen, M1Id id, int version)
    {
        super(_gen, id, version);
    }

    void setType(int type) { this.type = type; }
    int getType() { return type; }

    void setDefaultValue(String value, int type)
    {
        defaultValue = value;
        defaultValueType = type;
        // Skipped while the attribute type is UNKNOWN, so setType must run first for a mismatch to
        // be caught; the value and type are stored even when this throws.
        if (this.type != UNKNOWN && this.type != type)
        {
            throw new MQLGeneratorException(this+" : type ("+getTypeName()+") and "+
                                            "default value type ("+getTypeName(type)+") cannot be different");
        }
    }
    String getDefaultValue() { return defaultValue; }
    int getDefaultValueType() { return defaultValueType; }
    void setMaxLength(int maxLength) { this.maxLength = new Integer(maxLength); }
    Integer getMaxLength() { return maxLength; }
    void setResetOnCloning(boolean value) { resetOnCloning = value? Boolean.TRUE : Boolean.FALSE; }
    Boolean getResetOnCloning() { return resetOnCloning; }
    void setResetOnNewVersion(boolean value) { resetOnNewVersion = value? Boolean.TRUE : Boolean.FALSE; }
    Boolean getResetOnNewVersion() { return resetOnNewVersion; }
    void setMultiValue(boolean value) { multiValue = value? Boolean.TRUE : Boolean.FALSE; }
    Boolean getMultiValue() { return multiValue; }
    
    /**
     * Throws MQLGeneratorException until setType has been called.
     */
    String getTypeName() { return getTypeName(this.type); }

    /**
     * Both lists only grow and keep duplicates; the getters return the lists themselves.
     */
    void addValueRange(M1ValueRange range) { addedValueRanges.add(range); }
    void removeValueRange(M1ValueRange range) { removedValueRanges.add(range); }
    List<M1ValueRange> getAddedValueRanges() { return addedValueRanges; }
    List<M1ValueRange> getRemovedValueRanges() { return removedValueRanges; }

    void setDimension(M1Id id, int operation)
    {
        dimension = id;
        dimensionOperation = operation;
    }
    int getDimensionOperation() { return dimensionOperation; }
    M1Id getDimension() { return dimension; }

    void setOwner(M1Id id) { ownerUpdated = true; this.owner = id; }
    boolean isOwnerUpdated() { return ownerUpdated; }
    M1Id getOwner() { return owner; }

    void accept(M1ElementVisitor visitor) { visitor.visit_M1Attribute(this); }
}
