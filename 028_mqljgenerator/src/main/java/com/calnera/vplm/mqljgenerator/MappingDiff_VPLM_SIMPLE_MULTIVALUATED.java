/*
 * Handles the diff for a multivalued simple attribute mapping, reusing the simple-attribute diff's
 * constructor and mapping storage. On each side it owns both an M1 attribute and an M1
 * relationship.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE_MULTIVALUATED;

import matrix.db.ErrorObject;

class MappingDiff_VPLM_SIMPLE_MULTIVALUATED extends MappingDiff_VPLM_SIMPLE {

    /*
     * 
     * These field can be set if there is only one ..
     * 
     */
    
    MappingDiff_VPLM_SIMPLE_MULTIVALUATED (MQLGenerator gen, Mapping_VPLM_SIMPLE_MULTIVALUATED a, Mapping_VPLM_SIMPLE_MULTIVALUATED b) {
        
        super(gen, a, b);
    } /* MappingDiff_VPLM_SIMPLE_MULTIVALUATED() */
    
    void accept (MappingDiffVisitor visitor) {
        visitor.visit_MappingDiff_VPLM_SIMPLE_MULTIVALUATED(this);
    }
    
    @Override
    ErrorObject[] getOwnedM1NativeObjects(int i) {
        // Each side lists its attribute first, then its relationship.
        return new ErrorObject [] {
                getMapping(i).getM1Attribute(),
                getMapping(i).getM1Relationship()
        };
    } /* getOwnedM1NativeObjects() */

    @Override
    IVPLMCoreDictionaryAttribute getOwnedVplmObject(int i) {
        return getMapping(i).getVplmSimple();
    }

    @Override
    M1AdminObject[] getOwnedM1AdminObjects() {
        // Always a two-element array with the attribute first, even if either inherited field is
        // still null.
        return new M1AdminObject [] {m1Attribute, m1Relationship};
    } /* getOwnedM1AdminObjects() */

    @Override
    Mapping_VPLM_SIMPLE_MULTIVALUATED getMapping(int i) {
        // Narrows the inherited mapping by cast, so the accessors above reach attribute,
        // relationship and VPLM simple directly.
        return (Mapping_VPLM_SIMPLE_MULTIVALUATED)(Mapping_VPLM_SIMPLE_MULTIVALUATED) super.getMapping(i);
    }

    
} /* class MappingDiff_VPLM_SIMPLE_MULTIVALUATED */
