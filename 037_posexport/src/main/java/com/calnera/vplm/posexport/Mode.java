package com.calnera.vplm.posexport;

/**
 * Defines the supported mode types to export objects, i.e.,
 * local, partial, or global.
 */
public final class Mode {

	// The various mode types
	public static final Mode LOCAL		= new Mode(1);		// P&O mode: export object only
	/**
	 * The values 1 to 3 order the modes by how far referenced objects are followed, so compareTo
	 * gives LOCAL < PARTIAL < GLOBAL.
	 */
	public static final Mode PARTIAL	= new Mode(2);		// P&O mode: export object with all connected objects at 1st level
	public static final Mode GLOBAL	= new Mode(3);		// P&O mode: export object with all connected objects at all levels
	/**
	 * Alias of GLOBAL, not a separate instance, so identity comparison with GLOBAL holds.
	 */
	public static final Mode DEFAULT = GLOBAL;

	// Mode value: integer usable for comparison operation
	private int _value = 0;

	/**
	 * Constructor.
	 * Only usable within this class for static helpers.
	 */
	private Mode(int value) {
		_value = value;
	}

	/**
	 * Compare to a mode.
	 * @result Like the java Comparable method
	 */
	public int compareTo(Mode mode) {
		// A null argument throws instead of being treated as smaller or equal.
		if (mode != null) {
			return new Integer(_value).compareTo(new Integer(mode.getValue()));
		} else {
			throw new IllegalArgumentException("Mode must not be null");
		}
	}

	/**
	 * Gets value to compare mode types.
	 */
	private int getValue() {
		return _value;
	}

	/**
	 * Returns standard string representation.
	 */
	public String toString() {
		// Any value outside 1 and 2 prints as GLOBAL, matching the DEFAULT alias.
		String name = "GLOBAL";
		switch(_value) {
			case 1:
				name ="LOCAL";
				break;
			case 2:
				name = "PARTIAL";
				break;
			case 3:
			default:
				break;
		}
		return name;
	}

}
