/*
 * Visitor that stops generation when a mapping diff would delete a dictionary object. A deleted
 * diff reaching visit_MappingDiff raises an error naming the old object. A deleted package passes
 * with a warning only for one version name and one package identifier, and is otherwise handed to
 * the superclass visit. The overrides with empty bodies do nothing for their diff kinds here.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;

import matrix.db.Context;

class MappingDiffVisitor_DeletionCheck extends MappingDiffVisitor {
	
	/**
	 * Null context for the name and identifier lookups on old dictionary objects.
	 */
	final static Context NCTX = null;

	final static int OLD = 0;
	final static int NEW = 1;

	private final MQLGenerator gen;
	
	MappingDiffVisitor_DeletionCheck(MQLGenerator _gen) {		
		gen = _gen;
	}

	@Override void visit_MappingDiff(MappingDiff mappingDiff) {
		
		// Only DELETED diffs are rejected; ADDED and UPDATED diffs pass without any output.
		if (mappingDiff.getState() == MappingDiff.State.DELETED) {
			
			IVPLMCoreDictionaryBaseObject oldObj = mappingDiff.getOwnedVplmObject(OLD);
			
			throw new MQLGeneratorException("Error on "+mappingDiff+" : \""+oldObj.getName(NCTX)+"\" deletion is unsupported");
		}
	}
	
	@Override void visit_MappingDiff_VPLM_ATTRIBUTE(MappingDiff_VPLM_ATTRIBUTE mappingDiff_ATTRIBUTE) {
	}

	@Override void visit_MappingDiff_VPLM_PACKAGE(MappingDiff_VPLM_PACKAGE mappingDiff_VPLM_PACKAGE) {

		// Packages that are not deleted need no check.
		if (mappingDiff_VPLM_PACKAGE.getState() == MappingDiff.State.DELETED) {
			
			IVPLMCoreDictionaryBaseObject oldObj = mappingDiff_VPLM_PACKAGE.getOwnedVplmObject(OLD);			
			String oldVPLMID = oldObj.getUuid(NCTX);
			
			// The exception is matched on the generator's version name together with the old
			// object's UUID string.
			if ("V6R2024x".equals(gen.getVersionName()) && "2F269E39633A4519B6BEECA96150F4D3".equals(oldVPLMID)) {				
				System.out.println("WARNING: Removing package "+oldObj.getName(NCTX));
				
			} else {
				super.visit_MappingDiff_VPLM_PACKAGE(mappingDiff_VPLM_PACKAGE);
			}
		}
	}

	@Override void visit_MappingDiff_VPLM_CLASS(MappingDiff_VPLM_CLASS mappingDiff_VPLM_CLASS) {
	}
	
	@Override void visit_MappingDiff_VPLM_REL(MappingDiff_VPLM_REL mappingDiff_VPLM_REL) {
	}

	@Override void visit_MappingDiff_VPLM_RELATIONCLASS(MappingDiff_VPLM_RELATIONCLASS mappingDiff_VPLM_RELATIONCLASS) {
	}

	@Override void visit_MappingDiff_VPLM_PATHTYPE(MappingDiff_VPLM_PATHTYPE mappingDiff_VPLM_PATHTYPE) {
	}
	
	@Override void visit_MappingDiff_VPLM_EXTENSION(MappingDiff_VPLM_EXTENSION mappingDiff_VPLM_EXTENSION) {
	}
	
	@Override void visit_MappingDiff_VPLM_VOLATILE(MappingDiff_VPLM_VOLATILE mappingDiff_VPLM_VOLATILE) {
	}

	@Override void visit_MappingDiff_VPLM_RELATIONSHIP_END(MappingDiff_VPLM_RELATIONSHIP_END mappingDiff_VPLM_RELATIONSHIP_END) {
	}

	@Override void visit_MappingDiff_VPLM_RELATIONSHIP(MappingDiff_VPLM_RELATIONSHIP mappingDiff_VPLM_RELATIONSHIP) {
	}

	@Override void visit_MappingDiff_VPLM_UNIQUEKEY(MappingDiff_VPLM_UNIQUEKEY mappingDiff_VPLM_UNIQUEKEY) {
	}

	@Override void visit_MappingDiff_VPLM_FLATTABLE(MappingDiff_VPLM_FLATTABLE mappingDiff_VPLM_FLATTABLE) {
	}
}
