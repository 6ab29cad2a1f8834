package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryVolatile;

import java.io.IOException;
import java.io.Writer;

import matrix.db.AttributeType;
import matrix.db.Context;

/**
 * This class describes a conversion VPLM_VOLATILE.
 */
public class Mapping_VPLM_VOLATILE extends Mapping implements
		IMappingHoldingVPLMVolatile,
		IMappingHoldingM1AttributeType {

	protected final String m1AttributeTypeName;
	protected final boolean m1LocalAtt;

	/**
	 * Takes an explicit M1 id so that a subclass can give its own key instead of the default
	 * "vol@" form.
	 */
	Mapping_VPLM_VOLATILE(MappingManager mappingManager, IVPLMCoreDictionaryVolatile vplmVolatile,
			String m1AttributeTypeName, Mapping father, boolean m1LocalAtt, String m1Id) {
		super(mappingManager, vplmVolatile, father, m1Id);
		this.m1AttributeTypeName = m1AttributeTypeName;
		this.m1LocalAtt = m1LocalAtt;
	}
	
	/**
	 * Default form, which keys the mapping by attribute name alone.
	 */
	Mapping_VPLM_VOLATILE(MappingManager mappingManager, IVPLMCoreDictionaryVolatile vplmVolatile,
			String m1AttributeTypeName, Mapping father, boolean m1LocalAtt) {
		this(mappingManager, vplmVolatile, m1AttributeTypeName, father, m1LocalAtt,
			getM1Id(m1AttributeTypeName));
	}

	/**
	 * Key of the form "vol@name", for example "vol@A1"; two volatiles mapped onto the same M1
	 * attribute get the same id.
	 */
	static String getM1Id(String m1AttributeTypeName) {
		return "vol" + '@' + m1AttributeTypeName;
	}

	void dump(Context context, Writer out, String prefix) throws IOException {

		out.write(prefix + "<!-- Volatile -->" + "\n");
		out.write(prefix + "<pattern.VPLM_VOLATILE>" + "\n");
		out.write(prefix + "  " + "<vplm.Volatile name=\"" + getVplmVolatile(context).getName(context) + "\" />" + "\n");
		// The element is left open so that the optional local flag can be added before it is
		// closed.
		out.write(prefix + "  " + "<m1.attribute name=\"" + this.m1AttributeTypeName + "\"");
		// The attribute is written only when the flag is true; its absence means not local.
		if (this.m1LocalAtt)
			out.write(" local=\"yes\"");
		out.write(" />" + "\n");
		out.write(prefix + "</pattern.VPLM_VOLATILE>" + "\n");
		out.write("\n");
	}

	
	/**
	 * Get the enumeration representing this conversion type.
	 * @param context a valid user context.
	 * @return the VPLM_VOLATILE conversion pattern.
	 */
	public int getPattern(Context context) {
		// Pattern code 14; it must stay unique among the mapping patterns.
		return Mapping.VPLM_VOLATILE;
	}

	
	/**
	 * Get the pattern name.
	 * @param context a valid user context.
	 * @return the "VPLM_VOLATILE" String
	 */
	public String getPatternName(Context context) {
		return "VPLM_VOLATILE";
	}

	
	/**
	 * Get the VPLM Volatile object of this mapping.
	 * @param context a valid user context.
	 * @return a VPLM Volatile object.
	 */
	public IVPLMCoreDictionaryVolatile getVplmVolatile(Context context) {
		return (IVPLMCoreDictionaryVolatile) vplmObj;
	}

	
	/**
	 * Get the M1 attributetype of this mapping.
	 * @param context a valid user context.
	 * @return an attributetype of {@link IVPLMCoreDictionaryVolatile} object.
	 */
	public AttributeType getM1Attribute(Context context) {
		// A new handle is built on each call from the stored name.
		return new AttributeType(this.m1AttributeTypeName);
	}
	
	
	/**
	 * Is the attributetype local to a business object.
	 * @param context a valid user context.
	 * @return a boolean true if the attributetype is local.
	 */
	public boolean isM1AttributeLocal(Context context) {
		return m1LocalAtt;
	}

	
	/**
	 * Allow an external object to inspect this object.
	 * @param mappingVisitor an external object.
	 */
	public void accept(MappingVisitor mappingVisitor) {
		mappingVisitor.visit_Mapping_VPLM_VOLATILE(this);
	}
}
