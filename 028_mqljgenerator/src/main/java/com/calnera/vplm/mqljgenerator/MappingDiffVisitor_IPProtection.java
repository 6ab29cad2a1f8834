/*
 * Turns each kind of mapping difference into a change to the member list of the application object
 * that the generator's getVplmApplication returns. Each visit method first reads the M1 object
 * attached to the diff and does nothing when it is null. It then chooses by diff state: state 0
 * adds a member with a computed role, state 1 modifies the member only when the old and new roles
 * differ, and state 2 removes the member by M1 id alone. The role comes from the attribute
 * exposition, from a fixed value of 1, or from the diff's native attribute access, depending on
 * the diff kind.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.calnera.vplm.m1mapping.Mapping_VPLM_REL;
import com.calnera.vplm.m1mapping.Mapping_VPLM_REL_ITF;

/**
 * A visitor that will add/remove/modify members of the VPLM application
 * based on the current DIFF between two V+ dictionaries.
 */
class MappingDiffVisitor_IPProtection extends MappingDiffVisitor {
	
	/**
	 * Generator whose application object receives every member change; each visit method fetches
	 * it again instead of caching it.
	 */
	private final MQLGenerator gen;
	
	/**
	 * Indexes passed to getVplmSimple, getMapping and getM1NativeAttributeAccess to read the old
	 * or new side of a diff.
	 */
	final static int OLD = 0;
	final static int NEW = 1;	

	
	MappingDiffVisitor_IPProtection(MQLGenerator gen) {
		this.gen = gen;
	}

	/**
	 * Returns role 1 for an exposition of External or Free and role 2 for any other value; for
	 * example, an attribute going from Free to any other exposition yields roles 1 and 2, which
	 * triggers a modify.
	 */
	private int getIPPAccess(IVPLMCoreDictionaryAttribute att) {
		if (att.getPLMExposition().equals("External") || att.getPLMExposition().equals("Free"))
			return 1;
		else
			return 2;
	}

	/**
	 * Ignores its argument and returns 1 for every type, so in the state 1 branches for classes
	 * and relationships 1 is compared with 1 and no modify is issued.
	 */
	private int getIPPAccess(IVPLMCoreDictionaryType type) {
		return 1;
	}
	
	@Override
	void visit_MappingDiff_VPLM_ATTRIBUTE(MappingDiff_VPLM_ATTRIBUTE mappingDiff_VPLM_ATTRIBUTE) {

		M1Application app = gen.getVplmApplication();
		
		M1Attribute m1Att = mappingDiff_VPLM_ATTRIBUTE.m1Attribute;
		
		if (m1Att != null) {
			
			switch (mappingDiff_VPLM_ATTRIBUTE.getState()) {
			
			case 0:
				{
					IVPLMCoreDictionaryAttribute newAtt = mappingDiff_VPLM_ATTRIBUTE.getVplmSimple(NEW);
					int role = getIPPAccess(newAtt);
					app.addMember(new M1Application.Member(m1Att.getM1Id(), role));
				}
				break;
			
			// Both sides are read so that an exposition change within the same role group, such as
			// External to Free, leaves the member untouched.
			case 1:
				{
					IVPLMCoreDictionaryAttribute oldAtt = mappingDiff_VPLM_ATTRIBUTE.getVplmSimple(OLD);
					IVPLMCoreDictionaryAttribute newAtt = mappingDiff_VPLM_ATTRIBUTE.getVplmSimple(NEW);
					int oldRole = getIPPAccess(oldAtt);
					int newRole = getIPPAccess(newAtt);
					if (oldRole != newRole)
					{
						app.modifyMember(new M1Application.Member(m1Att.getM1Id(), newRole));
					}
				}
				break;
			
			case 2:
				// Removal carries only the M1 id; no role is computed because no dictionary side
				// is read.
				app.removeMember(new M1Application.Member(m1Att.getM1Id()));
				break;
				
			}
		}
		
	}
	
	@Override
	void visit_MappingDiff_VPLM_CLASS(MappingDiff_VPLM_CLASS mappingDiffClass) {

		M1Application app = gen.getVplmApplication();
		
		M1Type m1Type = mappingDiffClass.m1Type;
		
		if (m1Type != null) {
			
			// A state other than 0, 1 or 2 falls through the switch and changes nothing.
			switch (mappingDiffClass.getState()) {
			
			case 0:
				{
					IVPLMCoreDictionaryType newType = mappingDiffClass.getMapping(NEW).getVplmClass();
					int role = getIPPAccess(newType);
					app.addMember(new M1Application.Member(m1Type.getM1Id(), role));
				}
				break;
			
			case 1:
				{
					IVPLMCoreDictionaryType oldType = mappingDiffClass.getMapping(OLD).getVplmClass();
					IVPLMCoreDictionaryType newType = mappingDiffClass.getMapping(NEW).getVplmClass();
					int oldRole = getIPPAccess(oldType);
					int newRole = getIPPAccess(newType);
					if (oldRole != newRole)
					{
						app.modifyMember(new M1Application.Member(m1Type.getM1Id(), newRole));
					}
				}
				break;
			
			case 2:
				app.removeMember(new M1Application.Member(m1Type.getM1Id()));
				break;
				
			}
		}
		
	}
	
	@Override
	void visit_MappingDiff_VPLM_REL(MappingDiff_VPLM_REL mappingDiffRel) {

		M1Application app = gen.getVplmApplication();
		
		M1Relationship m1Relationship = mappingDiffRel.m1Relationship;
		
		if (m1Relationship != null) {
			
			switch (mappingDiffRel.getState()) {
			
			case 0:
				{
					IVPLMCoreDictionaryType newRel = mappingDiffRel.getMapping(NEW).getVplmClass();
					int role = getIPPAccess(newRel);
					app.addMember(new M1Application.Member(m1Relationship.getM1Id(), role));
				}
				break;
			
			case 1:
				{
					IVPLMCoreDictionaryType oldRel = mappingDiffRel.getMapping(OLD).getVplmClass();
					IVPLMCoreDictionaryType newRel = mappingDiffRel.getMapping(NEW).getVplmClass();
					int oldRole = getIPPAccess(oldRel);
					int newRole = getIPPAccess(newRel);
					if (oldRole != newRole)
					{
						app.modifyMember(new M1Application.Member(m1Relationship.getM1Id(), newRole));
					}
				}
				break;
			
			case 2:
				app.removeMember(new M1Application.Member(m1Relationship.getM1Id()));
				break;
				
			}
		}
		
	}
	
	@Override
	void visit_MappingDiff_VPLM_REL_ITF_TO_REL(MappingDiff_VPLM_REL_ITF_TO_REL mappingDiff_VPLM_REL_ITF_TO_REL) {

		M1Application app = gen.getVplmApplication();
		
		M1Relationship m1Rel = mappingDiff_VPLM_REL_ITF_TO_REL.m1Relationship;
		
		// Only a diff in state 1 is handled; the choice between add and modify then comes from the
		// relationship's own command rather than from the diff state.
		if (m1Rel != null && mappingDiff_VPLM_REL_ITF_TO_REL.getState() == 1) {
			
			switch (m1Rel.getCommand()) {
			
			case 0:
				{
					// The cast goes through Object, so the compiler does not check it against
					// getMapping's declared type; a new side that is not a Mapping_VPLM_REL fails
					// with ClassCastException at run time.
					IVPLMCoreDictionaryType type = ((Mapping_VPLM_REL) (Object) mappingDiff_VPLM_REL_ITF_TO_REL.getMapping(NEW)).getVplmClass();
					int role = getIPPAccess(type);
					app.addMember(new M1Application.Member(m1Rel.getM1Id(), role));
				}
				break;
			
			case 1:
				{
					// The old side is read as a relationship interface mapping and the new side as
					// a relationship mapping; both roles come from the type overload and are
					// therefore equal.
					IVPLMCoreDictionaryType fromType = ((Mapping_VPLM_REL_ITF) (Object) mappingDiff_VPLM_REL_ITF_TO_REL.getMapping(OLD)).getVplmClass();
					IVPLMCoreDictionaryType toType = ((Mapping_VPLM_REL) (Object) mappingDiff_VPLM_REL_ITF_TO_REL.getMapping(NEW)).getVplmClass();
					int oldRole = getIPPAccess(fromType);
					int newRole = getIPPAccess(toType);
					if (oldRole != newRole)
					{
						app.modifyMember(new M1Application.Member(m1Rel.getM1Id(), newRole));
					}
				}
				break;
			
			// Unlike the state switches elsewhere, an unknown command is not ignored but throws
			// MQLGeneratorException naming the command.
			default:
				throw new MQLGeneratorException("Object has an unexpected command : "+m1Rel.getCommandName());
			}
		}		
	}
	
	@Override
	void visit_MappingDiff_VPLM_HARDCODED_SIMPLE(MappingDiff_VPLM_HARDCODED_SIMPLE mappingDiff_VPLM_HARDCODED_SIMPLE) {
		M1Application app = gen.getVplmApplication();
		
		M1Attribute m1Att = mappingDiff_VPLM_HARDCODED_SIMPLE.m1Attribute;
		
		if (m1Att != null) {
			
			switch (mappingDiff_VPLM_HARDCODED_SIMPLE.getState()) {
			
			case 0:
				{
					// The role comes from the diff's native attribute access rather than from
					// getIPPAccess, so the exposition rule does not apply to hardcoded attributes.
					int newRole = mappingDiff_VPLM_HARDCODED_SIMPLE.getM1NativeAttributeAccess(NEW);
					app.addMember(new M1Application.Member(m1Att.getM1Id(), newRole));
				}
				break;
			
			case 1:
				{
					int oldRole = mappingDiff_VPLM_HARDCODED_SIMPLE.getM1NativeAttributeAccess(OLD);
					int newRole = mappingDiff_VPLM_HARDCODED_SIMPLE.getM1NativeAttributeAccess(NEW);
					if (oldRole != newRole)
					{
						app.modifyMember(new M1Application.Member(m1Att.getM1Id(), newRole));
					}
				}
				break;
			
			case 2:
				app.removeMember(new M1Application.Member(m1Att.getM1Id()));
				break;
				
			}
		}
	}
	
	void visit_MappingDiff_VPLM_VOLATILE(MappingDiff_VPLM_VOLATILE mappingDiff_VPLM_VOLATILE) {
		M1Application app = gen.getVplmApplication();
		
		M1Attribute m1Att = mappingDiff_VPLM_VOLATILE.m1Attribute;
		
		if (m1Att != null) {
			
			switch (mappingDiff_VPLM_VOLATILE.getState()) {
			
			case 0:
				{
					// A volatile attribute is added with role 1 regardless of any dictionary data.
					int newRole = 1;
					app.addMember(new M1Application.Member(m1Att.getM1Id(), newRole));
				}
				break;
			
			case 1:
				/* modification is not handled */
				break;
			
			case 2:
				app.removeMember(new M1Application.Member(m1Att.getM1Id()));
				break;
				
			}
		}
	}
}
