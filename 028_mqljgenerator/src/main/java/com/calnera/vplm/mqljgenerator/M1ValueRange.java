/*
 * Stores one value condition: a type code, an operator and its parameter strings. It renders them
 * as an MQL condition and orders them for sorting. Only the equals operator exists, so rendering
 * uses just the first parameter.
 */
package com.calnera.vplm.mqljgenerator;

/**
 * Models a Value Range.
 * 
 */
class M1ValueRange extends M1Element implements java.lang.Comparable<M1ValueRange> {

	static enum Operator {
		equals
	};

	private final int type;

	private final Operator operator;

	/**
	 * Starts with the single constructor argument; getParam hands out this same list.
	 */
	private final java.util.List<String> param = new java.util.ArrayList<String>();

	M1ValueRange(MQLGenerator gen, final int type, final Operator operator, String param) {
		super(gen);
		this.type = type;
		this.operator = operator;
		this.param.add(param);
	}

	int getType() {
		return this.type;
	}

	Operator getOperator() {
		return operator;
	}

	java.util.List<String> getParam() {
		return param;
	}

	@Override
	void accept(M1ElementVisitor visitor) {
		visitor.visit_M1ValueRange(this);
	}

	/**
	 * Render as an MQL condition.
	 */
	String toMQLString() {
		switch (this.operator) {
		case equals:
			// For parameter abc this yields = "abc".
			return "= \"" + this.param.get(0) + "\"";
		default:
			throw new MQLGeneratorException("Unsupported operator " + this.operator);
		}
	}

	/**
	 * To compare value ranges.
	 */
	public int compareTo(M1ValueRange o) {
		// Compares operator ordinal first, then parameter count; the type field never takes part.
		int ret = (new Integer(this.operator.ordinal())).compareTo((new Integer(o.operator.ordinal())));
		if (ret == 0)
			ret = (new Integer(this.param.size())).compareTo((new Integer(o.param.size())));
		// Steps both lists only while still equal, and equal counts keep i2 in step with i1; for
		// [a] versus [b] the result is negative.
		for (java.util.Iterator i1 = this.param.iterator(), i2 = o.param.iterator(); ret == 0
				&& i1.hasNext(); ret = (((String) i1.next()).compareTo(((String) i2.next()))))
			;
		return ret;
	}

}
