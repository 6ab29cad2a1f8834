package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryUK;

import java.io.IOException;
import java.io.Writer;

import matrix.db.Context;

/**
 * This class describes a conversion VPLM_UNIQUEKEY.
 */
public class Mapping_VPLM_UNIQUEKEY extends Mapping implements
		IMappingHoldingVPLMUK,
		IMappingHoldingM1UniqueKeyType {

	private final String m1UniqueKeyName;

	/**
	 * Maps a VPLM unique key onto the M1 unique key of the given name.
	 */
	Mapping_VPLM_UNIQUEKEY(MappingManager mappingManager,
			IVPLMCoreDictionaryUK vplmUniqueKey, String m1UniqueKeyName,
			Mapping father) {
		super(mappingManager, vplmUniqueKey, father, getM1Id(m1UniqueKeyName));
		this.m1UniqueKeyName = m1UniqueKeyName;
	}
	
	/**
	 * Key of the form "uk@name", for example "uk@K1"; the prefix keeps unique-key ids apart from
	 * unit, volatile and attribute ids that share a name.
	 */
	static String getM1Id(String m1UniqueKeyName) {
		return "uk" + '@' + m1UniqueKeyName;
	}
	
	/**
	 * Unlike the other patterns, there is no dumpOtherElems call, so this fragment carries only
	 * the two name elements.
	 */
	void dump(Context context, Writer out, String prefix) throws IOException {

		out.write(prefix + "<!-- UniqueKey -->" + "\n");
		out.write(prefix + "<pattern.VPLM_UNIQUEKEY>" + "\n");
		out.write(prefix + "  " + "<vplm.UniqueKey name=\"" + getVplmUniqueKey(context).getName(context) + "\" />" + "\n");
		out.write(prefix + "  " + "<m1.uniquekey name=\"" + m1UniqueKeyName + "\" />" + "\n");
		out.write(prefix + "</pattern.VPLM_UNIQUEKEY>" + "\n");
		out.write("\n");

	}
	
	/**
	 * Get the enumeration representing this conversion type.
	 * @param context a valid user context.
	 * @return the VPLM_UNIQUEKEY conversion pattern.
	 */
	public int getPattern(Context context) {
		// Pattern code 15; it must stay unique among the mapping patterns, since callers can tell
		// patterns apart by this number.
		return Mapping.VPLM_UNIQUEKEY;
	}

	/**
	 * Get the pattern name.
	 * @param context a valid user context.
	 * @return the "VPLM_UNIQUEKEY" String
	 */
	public String getPatternName(Context context) {
		return "VPLM_UNIQUEKEY";
	}
	
	/**
	 * Get the VPLM UniqueKey object of this representation.
	 * @param context a valid user context.
	 * @return a VPLM UniqueKey object.
	 */
	public IVPLMCoreDictionaryUK getVplmUniqueKey(Context context) {
		// The cast holds because the constructor only accepts an IVPLMCoreDictionaryUK as the
		// stored VPLM object.
		return (IVPLMCoreDictionaryUK) vplmObj;
	}

	/**
	 * Get the M1 UniqueKeyType object of this representation.
	 * @param context a valid user context.
	 * @return a M1 UniqueKeyType.
	 */
	public UniqueKeyType getM1UniqueKey(Context context) {
		return new UniqueKeyType(this.m1UniqueKeyName);
	}
	
	/**
	 * Allow an external object to inspect this object.
	 * @param mappingVisitor an external object.
	 */
	public void accept(MappingVisitor mappingVisitor) {
		mappingVisitor.visit_Mapping_VPLM_UNIQUEKEY(this);
	}

}
