package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;

import java.io.IOException;
import java.io.Writer;

import matrix.db.Context;
import matrix.db.RelationshipType;

/**
 * This class describes a conversion SIMPLE_MULTIVALUATED.
 */
public class Mapping_VPLM_SIMPLE_MULTIVALUATED extends
		Mapping_VPLM_SIMPLE implements IMappingHoldingM1RelationshipType {

	protected final String m1RelationshipTypeName;

	
	/**
	 * Builds a multivalued mapping of a VPLM simple attribute carried by an M1 attribute on the
	 * named M1 relationship.
	 */
	Mapping_VPLM_SIMPLE_MULTIVALUATED(MappingManager mappingManager,
			IVPLMCoreDictionaryAttribute attribute, String m1RelationshipTypeName,
			String m1AttributeTypeName, Mapping father) {
		
		// The false passed here is the local flag, so this pattern's attribute is never local; the
		// M1 id joins both relationship and attribute names.
		super(mappingManager, attribute, m1AttributeTypeName, father, false,
				getM1Id(m1RelationshipTypeName, m1AttributeTypeName));
		
		this.m1RelationshipTypeName = m1RelationshipTypeName;
	}
	
	/**
	 * Key of the form "matt@rel@att", for example "matt@R1@A1"; it differs from the "vol@att" key
	 * so the same attribute on a relationship stays distinct.
	 */
	static String getM1Id(String m1RelationshipTypeName, String m1AttributeTypeName) {
		return "matt" + '@' + m1RelationshipTypeName + '@' + m1AttributeTypeName;
	}

	/**
	 * Writes this mapping as an XML fragment; names are written unescaped, so a quote in a name
	 * breaks the output.
	 */
	void dump(Context context, Writer out, String prefix) throws IOException {

		out.write(prefix + "<!-- Simple Multivaluated -->" + "\n");
		out.write(prefix + "<pattern.VPLM_SIMPLE_MULTIVALUATED>" + "\n");
		out.write(prefix + "  " + "<vplm.Simple name=\"" + getVplmSimple(context).getName(context) + "\" />" + "\n");
		out.write(prefix + "  " + "<m1.attribute name=\"" + this.m1AttributeTypeName + "\" />" + "\n");
		out.write(prefix + "  " + "<m1.relationship name=\"" + this.m1RelationshipTypeName + "\" />" + "\n");
		dumpOtherElems(out, prefix + "  ");
		out.write(prefix + "</pattern.VPLM_SIMPLE_MULTIVALUATED>" + "\n");
		out.write("\n");
	}

	
	/**
	 * Get the enumeration representing this conversion type.
	 * @param context a valid user context.
	 * @return the VPLM_SIMPLE_MULTIVALUATED conversion pattern.
	 */
	public int getPattern(Context context) {
		return Mapping.VPLM_SIMPLE_MULTIVALUATED;
	}

	
	/**
	 * Get the pattern name.
	 * @param context a valid user context.
	 * @return the "VPLM_SIMPLE_MULTIVALUATED" String
	 */
	public String getPatternName(Context context) {
		return "VPLM_SIMPLE_MULTIVALUATED";
	}
	
	/**
	 * Get the M1 relationship side.
	 * @param context a valid user context.
	 * @return the M1 relationship representing the M1 multivaluated side of a {@link #getVplmSimple(Context)} object.
	 */
	public RelationshipType getM1Relationship(Context context) {
		// A new handle is built on each call from the stored name, so callers must not rely on
		// identity.
		return new RelationshipType(this.m1RelationshipTypeName);
	}

	public void accept(MappingVisitor mappingVisitor) {
		mappingVisitor.visit_Mapping_VPLM_SIMPLE_MULTIVALUATED(this);
	}
}
