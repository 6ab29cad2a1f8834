/*
 * Compares a relationship-interface mapping (side 0) with a relationship mapping (side 1), holding
 * both in a two-slot array that the index-taking accessors read. A mode field decides whether the
 * hierarchical M1 entity is the relationship or the interface. In relationship mode, side 0 is
 * treated as non-abstract and contributes no attributes. Whether side 0's super type uses a
 * mapping pattern other than 2 or 3 decides two things: which native objects side 0 owns, and
 * whether its relationship ends resolve to target mappings.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryVolatile;
import com.calnera.vplm.m1mapping.IMappingHoldingM1BusinessInterface;
import com.calnera.vplm.m1mapping.IMappingHoldingM1RelationshipType;
import com.calnera.vplm.m1mapping.IMappingHoldingVPLMType;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.MappingManager;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.Mapping_VPLM_REL;
import com.calnera.vplm.m1mapping.Mapping_VPLM_RELATIONSHIP_END;
import com.calnera.vplm.m1mapping.Mapping_VPLM_REL_ITF;

import java.util.ArrayList;
import java.util.List;

import matrix.db.ErrorObject;

class MappingDiff_VPLM_REL_ITF_TO_REL extends MappingDiff_VPLM_ENTITY_REL {

    /**
     * Slot 0 holds the interface mapping a and slot 1 the relationship mapping b, so index
     * arguments here must be 0 or 1.
     */
    private final Mapping_VPLM_ENTITY[] map;
    
    /*
     * 
     * These fields can be set if there is only one ..
     * 
     */
    M1Interface m1Interface;
    
    /**
     * These are the only two values setMode accepts.
     */
    static final int RELATIONSHIP_MODE = 0;
    static final int INTERFACE_MODE = 1;
    
    static final int DEFAULT_MODE = RELATIONSHIP_MODE;
    
    /**
     * Starts as DEFAULT_MODE (relationship) in the constructor. It picks the entity returned by
     * getM1Entity and the id lookup. It also switches on the side-0 special cases for abstractness
     * and attributes.
     */
    int mode;
    
    /**
     * m1Interface starts null, so until it is assigned, interface-mode getM1Entity returns null
     * and getOwnedM1AdminObjects leaves the interface out.
     */
    MappingDiff_VPLM_REL_ITF_TO_REL (MQLGenerator gen, Mapping_VPLM_REL_ITF a, Mapping_VPLM_REL b) {
        super(gen);
        mode = DEFAULT_MODE;
        
        map = new Mapping_VPLM_ENTITY[2];
        map [0] = a;
        map [1] = b;
        m1Interface = null;
    } /* MappingDiff_VPLM_REL_ITF_TO_REL() */
    
    /**
     * Exposes the inherited m1Relationship field.
     */
    M1Relationship getM1Relationship() {
        return m1Relationship;
    }
    
    
    /**
     * Stores 0 or 1 only; for example, setMode(2) throws MQLGeneratorException and leaves the
     * current mode unchanged.
     */
    void setMode (int mode) {
        switch (mode) {
        case  RELATIONSHIP_MODE:
        case  INTERFACE_MODE:
            this.mode = mode;
            break;
        default :
            throw new MQLGeneratorException("unsupported input mode "+mode);
        }
    } /* setMode() */
    
    /**
     * Double dispatch that sends the visitor to its method for this diff type.
     */
    void accept (MappingDiffVisitor visitor) {
        visitor.visit_MappingDiff_VPLM_REL_ITF_TO_REL(this);
    }
    
    @Override
    Mapping_VPLM_ENTITY getMapping(int i) {
        return map[i];
    }

    
    @Override
    ErrorObject[] getOwnedM1NativeObjects(int i) {
        // Side 0 owns its M1 interface, plus its M1 relationship when its super type uses another
        // mapping pattern. Side 1 owns only its M1 relationship. The casts assume each slot holds
        // the matching kind of mapping.
        if ( i == 0 ) {
            
            if ( hasSuperTypeAnotherMappingPattern(i) ) {
                return new ErrorObject [] {
                        ((IMappingHoldingM1BusinessInterface) map[0]).getM1Interface(),
                        ((IMappingHoldingM1RelationshipType) map[0]).getM1Relationship()
                    };
            } else {
                return new ErrorObject [] { ((IMappingHoldingM1BusinessInterface) map[0]).getM1Interface() };
            }            
        } else {
            return new ErrorObject [] { ((IMappingHoldingM1RelationshipType) map[1]).getM1Relationship() };
        }
    } /* getOwnedM1NativeObjects() */

    @Override
    IVPLMCoreDictionaryType getOwnedVplmObject(int i) {
        // No null check here, so map[i] must be present.
        return ((IMappingHoldingVPLMType) map[i]).getVplmClass();
    } /* getOwnedVplmObject () */
    
    /*
     * (non-Javadoc)
     * 
     * @see com.calnera.vplm.mqljgenerator.MappingDiff#getOwnedM1AdminObjects()
     */
    @Override
    M1AdminObject[] getOwnedM1AdminObjects() {
        
        // Returns only the admin objects already set, interface before relationship; with both
        // null the result is an empty array, not null.
        if ( (m1Relationship != null) && (m1Interface != null) ) {
            return new M1AdminObject [] {m1Interface, m1Relationship};
        } else if ( m1Relationship != null ) {
           return new M1AdminObject [] {m1Relationship};
        } else if ( m1Interface != null ) {
           return new M1AdminObject [] {m1Interface};
        } else {
            return new M1AdminObject [0];
        }
    } /* getOwnedM1AdminObjects() */
    
    
    
    protected List<IVPLMCoreDictionaryAttribute> getAttributes ( int i ) {
        // An absent mapping yields an empty list; otherwise the VPLM class supplies the
        // attributes, with inheritance handling chosen per side by doProcessInheritedAttributes.
        if ( map[i] == null )
            return new ArrayList<IVPLMCoreDictionaryAttribute>();
        else
            return ((IMappingHoldingVPLMType) map[i]).getVplmClass().getAttributes(doProcessInheritedAttributes(i));
    } /* getAttributes() */

    /**
     * Same null handling as getAttributes, applied to volatiles.
     */
    protected List<IVPLMCoreDictionaryVolatile> getVolatiles ( int i ) {
        if ( map[i] == null )
            return new ArrayList<IVPLMCoreDictionaryVolatile>();
        else
            return ((IMappingHoldingVPLMType) map[i]).getVplmClass().getVolatiles(doProcessInheritedAttributes(i));
    } /* getVolatiles() */

    
    
    @Override
    M1HierarchicalEntity getM1Entity() {
        // In interface mode this is m1Interface, which may still be null.
        return ( mode == RELATIONSHIP_MODE ) ? m1Relationship : m1Interface;
    }

    
    @Override
    IVPLMCoreDictionaryType processHierarchy_getSuperType(int i) {
        // Requires map[i] to be present; null means the VPLM class has no super type.
        return ((IMappingHoldingVPLMType) map[i]).getVplmClass().getSuperType();
    } /* processHierarchy_getSuperType() */
    
    
    protected boolean processHierarchy_isAbstract ( int index ) {
        
        // Only side 0 in relationship mode is forced non-abstract; side 1, or side 0 in interface
        // mode, asks its VPLM class.
        if ( ( index == 0 ) && ( mode == DEFAULT_MODE ) ) 
            /* a relationship cannot be abstract */
            return false;
        else
            return ((IMappingHoldingVPLMType) map[index]).getVplmClass().isAbstract();
    } /* processHierarchy_isAbstract() */
    
    /**
     * The parameter map hides the map field. Relationship mode takes the id of the mapping's M1
     * relationship. Interface mode returns an interface id only for a pattern 3 mapping and null
     * for any other pattern.
     */
    protected M1Id processHierarchy_getM1HierarchicalEntityId ( Mapping map ) {
        if ( mode == RELATIONSHIP_MODE ) {
            return gen.getM1Id(((IMappingHoldingM1RelationshipType) map).getM1Relationship());
        } else {
            if ( map.getPattern() == 3)
                return gen.getM1Id(((IMappingHoldingM1BusinessInterface) map).getM1Interface());
            else
                return null;
        }
    } /* processHierarchy_getM1HierarchicalEntityId () */
    
    
    void getM1Attributes(int i,  List<M1Id> m1AttIds, List<M1Id> m1LocalAttIds, List<M1Id> m1RealmAttIds ) {
        // Side 0 in relationship mode leaves all three output lists untouched; every other case
        // lets the superclass fill them.
        if ( ( i == 0 ) && ( mode == DEFAULT_MODE ) ) {
            /* relationship mappings does not have local attributes ... */
            return;
        } else
            super.getM1Attributes(i, m1AttIds, m1LocalAttIds, m1RealmAttIds);
    } /* getM1Attributes() */
    
    @Override
    boolean hasSuperTypeAnotherMappingPattern(int i) {
        
        // Side 1 uses the inherited rule unchanged.
        if ( i == 1) { /* for real this is seen as super type both to rel_itf & rel */
            return super.hasSuperTypeAnotherMappingPattern(i);
        } else {
            // Side 0 answers true only if its mapping exists, its VPLM class has a super type, and
            // that super type's mapping has a pattern other than 2 or 3; for example, a super type
            // mapped with pattern 3 gives false.
            if ( getMapping(i)!= null ) {
                IVPLMCoreDictionaryType itf = processHierarchy_getSuperType(i);
                if ( itf != null) {
                    Mapping map = gen.env[i].mappingManager.getEntityMapping(itf);
                    
                    int mapping = map.getPattern();
                    
                    if ( ( mapping != 3 ) && 
                            ( mapping != 2 ) ) {
                        return true;
                    }
                }
            }
        }
        /* default case */
        return false;
    }  /* hasSuperTypeAnotherMappingPattern () */  
    
    
    /**
     * Resolves the entity mapping of the VPLM type that relationship end endNum targets, or
     * returns null when there is none.
     */
    Mapping_VPLM_ENTITY getPointedVplmTypeMapping ( int index, int endNum ) {
        
        if ( index == 0) {
            
            
            Mapping_VPLM_REL_ITF itfMap = ((Mapping_VPLM_REL_ITF) map[index]);
            // Side 0 resolves a target only when its super type has another mapping pattern; a
            // missing mapping also yields null.
            if ( (itfMap == null) || (hasSuperTypeAnotherMappingPattern(index) == false) ) {
                return null;
            } else {
                
                MappingManager manager = gen.env[index].mappingManager;

                // Goes from the M1 relationship and end number to the end mapping, then to that
                // end's VPLM target type.
                Mapping_VPLM_RELATIONSHIP_END rel = (Mapping_VPLM_RELATIONSHIP_END) 
                    manager.getRelationshipMapping(itfMap.getM1Relationship(), endNum);
                
                IVPLMCoreDictionaryType type = rel.getVplmRelationship().getTargetType();
                if ( type != null )
                    return (Mapping_VPLM_ENTITY) manager.getEntityMapping(type);
                else
                    return null;
            }
            
        } else {
            
            // Side 1 keeps a target only if it differs from the one its super type already
            // declares on the same end.
            Mapping_VPLM_REL relMap = ((Mapping_VPLM_REL) map[index]);
            
            if ( relMap == null ) {
                return null;
            } else {
                MappingManager manager = gen.env[index].mappingManager;

                Mapping_VPLM_RELATIONSHIP_END rel = (Mapping_VPLM_RELATIONSHIP_END) 
                manager.getRelationshipMapping(relMap.getM1Relationship(), endNum);
            
                IVPLMCoreDictionaryBaseObject targetType = rel.getVplmRelationship().getTargetType();
                
                IVPLMCoreDictionaryType inheritedType = processHierarchy_getSuperType(index);
                if ( inheritedType != null) {
                    Mapping inheritedTypeMap = manager.getEntityMapping(inheritedType);
                    
                    // Only a super type mapped with the same pattern is cast to a relationship
                    // mapping and has its same end compared.
                    if ( relMap.getPattern() == inheritedTypeMap.getPattern() ) {
                        
                        
                        Mapping_VPLM_RELATIONSHIP_END inheritedRel = (Mapping_VPLM_RELATIONSHIP_END) 
                            manager.getRelationshipMapping( 
                                    ((Mapping_VPLM_REL) inheritedTypeMap).getM1Relationship(), 
                                    endNum);
                        
                        IVPLMCoreDictionaryBaseObject inheritedTargetType = inheritedRel.getVplmRelationship().getTargetType(); 
                        
                        /*
                         * we need to manually set the target type pointed by the end to null if
                         * this end points to the same target of the inherited type. 
                         */
                        if ( ( targetType != null ) && ( inheritedTargetType != null ) 
                                && targetType.getUuid().equals(inheritedTargetType.getUuid()) ) {
                            targetType = null;
                        }
                        
                    }
                }
                
                // A cleared or absent target gives null instead of an entity mapping.
                if ( targetType != null )
                    return (Mapping_VPLM_ENTITY) manager.getEntityMapping(targetType);
                else
                    return null;
            }
        }
    }
    
} /* class MappingDiff_VPLM_REL_ITF_TO_REL */
