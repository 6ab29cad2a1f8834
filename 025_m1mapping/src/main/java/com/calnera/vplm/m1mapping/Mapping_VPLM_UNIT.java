package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryUnit;

import java.io.IOException;
import java.io.Writer;

import matrix.db.Context;

/**
 * Maps a VPLM unit onto an M1 unit given by name.
 */
public class Mapping_VPLM_UNIT extends Mapping implements IMappingHoldingM1Unit, IMappingHoldingVPLMUnit {

	protected final String m1UnitName;

	Mapping_VPLM_UNIT(MappingManager mappingManager, IVPLMCoreDictionaryUnit vplmUnit, String m1UnitName, Mapping father) {
		super(mappingManager, vplmUnit, father, getM1Id(m1UnitName));
		this.m1UnitName = m1UnitName;
	}

	/**
	 * Key of the form "unt@name", for example "unt@mm"; the prefix keeps unit ids apart from ids
	 * of other patterns with the same name.
	 */
	static String getM1Id(String m1UnitName) {
		return "unt" + '@' + m1UnitName;
	}

	void dump(Context context, Writer out, String prefix) throws IOException {

		out.write(prefix + "<!-- Unit -->" + "\n");
		out.write(prefix + "<pattern.VPLM_UNIT>" + "\n");
		out.write(prefix + "  " + "<vplm.Unit name=\"" + getVplmUnit(context).getName(context) + "\" />" + "\n");
		out.write(prefix + "  " + "<m1.unit name=\"" + this.m1UnitName + "\" />" + "\n");
		out.write(prefix + "</pattern.VPLM_UNIT>" + "\n");
		out.write("\n");
	}

	
	/**
	 * Get the enumeration representing this conversion type.
	 * @param context a valid user context.
	 * @return the VPLM_UNIT conversion pattern.
	 */
	public int getPattern(Context context) {
		// Pattern code 17; it must stay unique among the mapping patterns.
		return Mapping.VPLM_UNIT;
	}

	
	/**
	 * Get the pattern name.
	 * @param context a valid user context.
	 * @return the "VPLM_UNIT" String
	 */
	public String getPatternName(Context context) {
		return "VPLM_UNIT";
	}

	/**
	 * Get the M1 Unit object of this mapping.
	 * @param context a valid user context.
	 * @return Unit object.
	 */
	public Unit getM1Unit(Context context) {
		return new Unit(this.m1UnitName);
	}

	/**
	 * Get the VPLM Unit object of this mapping.
	 * @param context a valid user context.
	 * @return an Unit object.
	 */
	public IVPLMCoreDictionaryUnit getVplmUnit(Context context) {
		// The cast holds because the constructor only takes an IVPLMCoreDictionaryUnit.
		return (IVPLMCoreDictionaryUnit) vplmObj;
	}

	public void accept(MappingVisitor mappingVisitor) {
		mappingVisitor.visit_Mapping_VPLM_UNIT(this);
	}
}
