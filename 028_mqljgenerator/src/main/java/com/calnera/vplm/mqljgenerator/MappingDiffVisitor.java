/*
 * Forms the base of a double-dispatch visitor over the MappingDiff kinds, with every method empty
 * or forwarding. Each specific visit forwards to the visit of its more general kind, ending at the
 * empty visit_MappingDiff. A subclass that overrides a general method therefore also catches every
 * narrower kind that forwards to it, unless that narrower method is overridden as well.
 */
package com.calnera.vplm.mqljgenerator;

abstract class MappingDiffVisitor {
    
    /**
     * The empty default at the end of every forwarding chain.
     */
    void visit_MappingDiff(MappingDiff diff) {
    }

    void visit_MappingDiff_VPLM_ATTRIBUTE(MappingDiff_VPLM_ATTRIBUTE diff) {
        visit_MappingDiff(diff);
    }

    void visit_MappingDiff_VPLM_SIMPLE(MappingDiff_VPLM_SIMPLE diff) {
        visit_MappingDiff_VPLM_ATTRIBUTE(diff);
    }

    /**
     * SIMPLE_BASIC forwards directly to the attribute visit and does not pass through
     * visit_MappingDiff_VPLM_SIMPLE.
     */
    void visit_MappingDiff_VPLM_SIMPLE_BASIC(MappingDiff_VPLM_SIMPLE_BASIC diff) {
        visit_MappingDiff_VPLM_ATTRIBUTE(diff);
    }

    /**
     * This visit does not forward, so an override of visit_MappingDiff or the attribute visit is
     * never reached for this kind.
     */
    void visit_MappingDiff_VPLM_HARDCODED_SIMPLE(MappingDiff_VPLM_HARDCODED_SIMPLE diff) {
    }

    void visit_MappingDiff_VPLM_VOLATILE(MappingDiff_VPLM_VOLATILE diff) {
        visit_MappingDiff(diff);
    }

    void visit_MappingDiff_VPLM_ENTITY(MappingDiff_VPLM_ENTITY diff) {
        visit_MappingDiff(diff);
    }

    void visit_MappingDiff_VPLM_CLASS(MappingDiff_VPLM_CLASS diff) {
        visit_MappingDiff_VPLM_ENTITY(diff);
    }

    /**
     * This visit does not forward either, so entity-level overrides do not see this kind.
     */
    void visit_MappingDiff_VPLM_CLASS_EXTERNAL(MappingDiff_VPLM_CLASS_EXTERNAL diff) {
    }

    void visit_MappingDiff_VPLM_EXTENSION(MappingDiff_VPLM_EXTENSION diff) {
        visit_MappingDiff_VPLM_ENTITY(diff);
    }

    void visit_MappingDiff_VPLM_PATHTYPE(MappingDiff_VPLM_PATHTYPE diff) {
        visit_MappingDiff_VPLM_ENTITY(diff);
    }

    void visit_MappingDiff_VPLM_RELATIONCLASS(MappingDiff_VPLM_RELATIONCLASS diff) {
        visit_MappingDiff_VPLM_ENTITY(diff);
    }

    void visit_MappingDiff_VPLM_ENTITY_REL(MappingDiff_VPLM_ENTITY_REL diff) {
        visit_MappingDiff_VPLM_ENTITY(diff);
    }

    /**
     * REL and RELATIONSHIP forward through RELATIONCLASS, then ENTITY, then visit_MappingDiff.
     */
    void visit_MappingDiff_VPLM_REL(MappingDiff_VPLM_REL diff) {
        visit_MappingDiff_VPLM_RELATIONCLASS(diff);
    }

    void visit_MappingDiff_VPLM_RELATIONSHIP(MappingDiff_VPLM_RELATIONSHIP diff) {
        visit_MappingDiff_VPLM_RELATIONCLASS(diff);
    }

    void visit_MappingDiff_VPLM_RELATIONSHIP_END(MappingDiff_VPLM_RELATIONSHIP_END diff) {
        visit_MappingDiff(diff);
    }

    void visit_MappingDiff_VPLM_PACKAGE(MappingDiff_VPLM_PACKAGE diff) {
        visit_MappingDiff(diff);
    }

    void visit_MappingDiff_VPLM_DIMENSION(MappingDiff_VPLM_DIMENSION diff) {
        visit_MappingDiff(diff);
    }

    void visit_MappingDiff_VPLM_FLATTABLE(MappingDiff_VPLM_FLATTABLE diff) {
        visit_MappingDiff(diff);
    }

    void visit_MappingDiff_VPLM_UNIQUEKEY(MappingDiff_VPLM_UNIQUEKEY diff) {
        visit_MappingDiff(diff);
    }
}
