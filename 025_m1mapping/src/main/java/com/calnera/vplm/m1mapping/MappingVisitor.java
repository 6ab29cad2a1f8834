/*
 * Defines a visitor over the mapping class tree whose default methods forward each specific visit
 * to the visit for its more general kind, ending at visit_Mapping, which does nothing. A subclass
 * can override one general method to handle a whole family, and a specific one to intercept that
 * kind; an override that does not call super stops the forwarding there. Mapping classes call the
 * matching method from accept, as Mapping_VPLM_ATTRIBUTE does.
 */
package com.calnera.vplm.m1mapping;

public abstract class MappingVisitor {
	/**
	 * Every default chain ends here, so overriding it catches each kind not stopped by a more
	 * specific override.
	 */
	public void visit_Mapping(Mapping mapping) {}
	/**
	 * Entity kinds forward here: class external, class, extension, rel, relation class and path
	 * type.
	 */
	public void visit_Mapping_VPLM_ENTITY(Mapping_VPLM_ENTITY mappingVplmEntity) { visit_Mapping(mappingVplmEntity); }
	public void visit_Mapping_VPLM_CLASS_EXTERNAL(Mapping_VPLM_CLASS_EXTERNAL mappingVplmClassExternal) { visit_Mapping_VPLM_ENTITY(mappingVplmClassExternal); }
	public void visit_Mapping_VPLM_CLASS(Mapping_VPLM_CLASS mappingVplmClass) { visit_Mapping_VPLM_ENTITY(mappingVplmClass); }
	public void visit_Mapping_VPLM_EXTENSION(Mapping_VPLM_EXTENSION mappingVplmExtension) { visit_Mapping_VPLM_ENTITY(mappingVplmExtension); }
	public void visit_Mapping_VPLM_REL(Mapping_VPLM_REL mappingVplmRel) { visit_Mapping_VPLM_ENTITY(mappingVplmRel); }
	public void visit_Mapping_VPLM_RELATIONCLASS(Mapping_VPLM_RELATIONCLASS mappingVplmRelationClass) { visit_Mapping_VPLM_ENTITY(mappingVplmRelationClass); }
	public void visit_Mapping_VPLM_PATHTYPE(Mapping_VPLM_PATHTYPE mappingVplmPathType) { visit_Mapping_VPLM_ENTITY(mappingVplmPathType); }
	/**
	 * Basic concat, relationship, relationship end and CBP SR go straight to visit_Mapping, with
	 * no intermediate group.
	 */
	public void visit_Mapping_VPLM_BASIC_CONCAT(Mapping_VPLM_BASIC_CONCAT mappingVplmBasicConcat) { visit_Mapping(mappingVplmBasicConcat); }
	public void visit_Mapping_VPLM_RELATIONSHIP(Mapping_VPLM_RELATIONSHIP mappingVplmRelationship) { visit_Mapping(mappingVplmRelationship); }
	public void visit_Mapping_VPLM_RELATIONSHIP_END(Mapping_VPLM_RELATIONSHIP_END mappingVplmRelationshipEnd) { visit_Mapping(mappingVplmRelationshipEnd); }
	public void visit_Mapping_VPLM_CBP_SR(Mapping_VPLM_CBP_SR mappingVplmCbpSr) { visit_Mapping(mappingVplmCbpSr); }
	/**
	 * Attribute kinds forward here: simple basic, simple constant, simple, and through simple also
	 * simple multivaluated.
	 */
	public void visit_Mapping_VPLM_ATTRIBUTE(Mapping_VPLM_ATTRIBUTE mappingVplmAttribute) { visit_Mapping(mappingVplmAttribute); }
	public void visit_Mapping_VPLM_SIMPLE_BASIC(Mapping_VPLM_SIMPLE_BASIC mappingVplmSimpleBasic) { visit_Mapping_VPLM_ATTRIBUTE(mappingVplmSimpleBasic); }
	public void visit_Mapping_VPLM_SIMPLE_CONSTANT(Mapping_VPLM_SIMPLE_CONSTANT mappingVplmSimpleConstant) { visit_Mapping_VPLM_ATTRIBUTE(mappingVplmSimpleConstant); }
	public void visit_Mapping_VPLM_SIMPLE(Mapping_VPLM_SIMPLE mappingVplmSimple) { visit_Mapping_VPLM_ATTRIBUTE(mappingVplmSimple); }
	/**
	 * A two-step chain: multivaluated goes to simple, then attribute, then visit_Mapping.
	 */
	public void visit_Mapping_VPLM_SIMPLE_MULTIVALUATED(Mapping_VPLM_SIMPLE_MULTIVALUATED mappingVplmSimpleMultivaluated) { visit_Mapping_VPLM_SIMPLE(mappingVplmSimpleMultivaluated); }
	/**
	 * The remaining kinds, from volatile to index, each forward directly to visit_Mapping.
	 */
	public void visit_Mapping_VPLM_VOLATILE(Mapping_VPLM_VOLATILE mappingVplmVolatile) { visit_Mapping(mappingVplmVolatile); }
	public void visit_Mapping_VPLM_PACKAGE(Mapping_VPLM_PACKAGE mappingVplmPackage) { visit_Mapping(mappingVplmPackage); }
	public void visit_Mapping_VPLM_UNIQUEKEY(Mapping_VPLM_UNIQUEKEY mappingVplmUniqueKey) { visit_Mapping(mappingVplmUniqueKey); }
	public void visit_Mapping_VPLM_DIMENSION(Mapping_VPLM_DIMENSION mappingVplmDimension) { visit_Mapping(mappingVplmDimension); }
	public void visit_Mapping_VPLM_FLATTABLE(Mapping_VPLM_FLATTABLE mappingVplmFlatTable) { visit_Mapping(mappingVplmFlatTable); }
	public void visit_Mapping_VPLM_UNIT(Mapping_VPLM_UNIT mappingVplmUnit) { visit_Mapping(mappingVplmUnit); }
	public void visit_Mapping_VPLM_COLUMN(Mapping_VPLM_COLUMN mappingVplmColumn) { visit_Mapping(mappingVplmColumn); }
	public void visit_Mapping_VPLM_INDEX(Mapping_VPLM_INDEX mappingVplmIndex) { visit_Mapping(mappingVplmIndex); }
}
