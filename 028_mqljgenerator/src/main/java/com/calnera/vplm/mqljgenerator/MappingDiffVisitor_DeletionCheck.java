/*
 * A visitor that rejects deletions. The overridden visit_MappingDiff throws for any diff in the
 * DELETED state, while the overrides below turn many kinds into no-ops so that they never reach
 * that check. Tracing the forwarding chain, the diffs still checked are plain entities,
 * ENTITY_REL, dimensions and flat tables, plus packages outside a fixed list.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;

import matrix.db.Context;

class MappingDiffVisitor_DeletionCheck extends MappingDiffVisitor {
	static final Context NCTX = null;
	static final int OLD = 0;
	static final int NEW = 1; 
        
	private final MQLGenerator gen;
	
	MappingDiffVisitor_DeletionCheck(MQLGenerator gen) {
    	this.gen = gen;
    }

	@Override
	void visit_MappingDiff(MappingDiff mappingDiff) {
		// Only DELETED raises an error, and ADDED and UPDATED pass. getState itself throws when
		// neither side has a mapping.
		switch (mappingDiff.getState()) {
		case MappingDiff.DELETED :
			// A deleted diff has only an old side, so the object is taken from OLD to name it in
			// the message.
			IVPLMCoreDictionaryBaseObject object = mappingDiff.getOwnedVplmObject(OLD);
			throw new MQLGeneratorException("Error on " + mappingDiff
					+ " : \""+object.getName(NCTX)+"\" deletion is unsupported");
		default:
			break;
		}
	}

	/**
	 * This no-op also covers SIMPLE and SIMPLE_BASIC, because their visits forward to this method.
	 */
	@Override
	void visit_MappingDiff_VPLM_ATTRIBUTE(MappingDiff_VPLM_ATTRIBUTE mdVplmAttribute) {
		// no checks on attributes
	}

	@Override
	void visit_MappingDiff_VPLM_CLASS(MappingDiff_VPLM_CLASS mdVplmClass) {
		// no checks on classes
	}

	@Override
	void visit_MappingDiff_VPLM_REL(MappingDiff_VPLM_REL mdVplmRel) {
		// no checks on rels
	}

	@Override
	void visit_MappingDiff_VPLM_RELATIONCLASS(MappingDiff_VPLM_RELATIONCLASS mdVplmRelationClass) {
		// no checks on rels and classes
	}

	@Override
	void visit_MappingDiff_VPLM_PATHTYPE(MappingDiff_VPLM_PATHTYPE mdVplmPathType) {
		// no checks on path types
	}

	@Override
	void visit_MappingDiff_VPLM_EXTENSION(MappingDiff_VPLM_EXTENSION mdVplmExt) {
		// no checks on extensions
	}

	@Override
	void visit_MappingDiff_VPLM_VOLATILE(MappingDiff_VPLM_VOLATILE mdVplmVolatile) {
		// no checks on volatiles
	}
	
	@Override
	void visit_MappingDiff_VPLM_RELATIONSHIP_END(MappingDiff_VPLM_RELATIONSHIP_END mdVplmRelEnd) {
		// no checks on relationship ends
	}

	@Override
	void visit_MappingDiff_VPLM_RELATIONSHIP(MappingDiff_VPLM_RELATIONSHIP mdVplmRelationship) {
		// no checks on relationships
	}
	
	@Override
	void visit_MappingDiff_VPLM_UNIQUEKEY(MappingDiff_VPLM_UNIQUEKEY mdVplmUniqueKey) {
		// no checks on unique keys
	}
	
	@Override
	void visit_MappingDiff_VPLM_PACKAGE(MappingDiff_VPLM_PACKAGE mdvplmpackage) {
		// Added and updated packages pass without any check.
		if ( mdvplmpackage.getState() == MappingDiff.DELETED ) {
			IVPLMCoreDictionaryBaseObject vplmPackage = mdvplmpackage.getOwnedVplmObject(MappingDiff.OLD);
			String pUuid = vplmPackage.getUuid();
			// these packages may be removed in V6R2017x
			if ( "V6R2017x".equals(gen.getVersionName()) && 
			(		"C24CF6A2B5954E57B7A62617393AA2C6".equals(pUuid) ||
					"D57823277BA24CF39348BDF0F6B0233A".equals(pUuid) ||
					"A6366627211B475180B394BB5AD394DA".equals(pUuid) ||
					"6FE7CA2F8CD24C1697E5C74A44C33E9E".equals(pUuid) ||
					"B952988CA17C4C1C8273AF7F581ED1B1".equals(pUuid) ||
					"EB803F1160C34CDE8963AB1EC4ACAAC7".equals(pUuid) ||
					"DCFBF35AD098435CB87B5BA2D13CB29D".equals(pUuid) ||
					"001165AB76904A4B8468074EA81201B8".equals(pUuid)
			)) {
				// A deletion matching the version name and one of the listed UUIDs only prints a
				// warning on stderr and is allowed.
				System.err.println("WARNING: Removing package "+vplmPackage.getName());
			} else {
				// Any other deleted package goes to the base method, which forwards to the
				// overridden visit_MappingDiff above, and that call throws.
				super.visit_MappingDiff_VPLM_PACKAGE(mdvplmpackage);
			}
		}
	}
}
