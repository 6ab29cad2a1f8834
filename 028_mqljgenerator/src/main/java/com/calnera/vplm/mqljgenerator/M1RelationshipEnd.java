package com.calnera.vplm.mqljgenerator;

/**
 * An end of a Relationship element.
 * 
 */
class M1RelationshipEnd extends M1ScopeRef {
	/**
	 * End cardinality: UNKNOWN (default).
	 */
	static final int UNKNOWN = 0;

	/**
	 * End cardinality: 1.
	 * 
	 */
	static final int ONE = 1;

	/**
	 * End cardinality: n.
	 * 
	 */
	static final int MANY = 2;

	/**
	 * End cardinality.
	 * 
	 */
	private int cardinality = 0;

	/**
	 * Propagate Modify property.
	 * 
	 */
	private Boolean propagateModify = null;

	/**
	 * Propagate Connection property.
	 * 
	 */
	private Boolean propagateConnection = null;

	/**
	 * Construct M1RelationshipEnd element.
	 */
	M1RelationshipEnd(MQLGenerator gen) {
		super(gen);
	}

	/**
	 * Set cardinality.
	 */
	void setCardinality(int c) {
		this.cardinality = c;
	}

	/**
	 * Access cardinality.
	 */
	int getCardinality() {
		return this.cardinality;
	}

	/**
	 * Access cardinality as string.
	 */
	String getCardinalityName() {
		// Maps to the tokens "unknown", "1" and "n"; any value set outside the three constants
		// throws.
		switch (this.cardinality) {
		case UNKNOWN:
			return "unknown";
		case ONE:
			return "1";
		case MANY:
			return "n";
		}
		throw new MQLGeneratorException("Unknown cardinality " + this.cardinality);
	}

	/**
	 * Set Propagate Modify property.
	 */
	void setPropagateModify(Boolean propagate) {
		this.propagateModify = propagate;
	}

	/**
	 * Access Propagate Modify property.
	 */
	Boolean getPropagateModify() {
		return this.propagateModify;
	}

	/**
	 * Set Propagate Connection property.
	 */
	void setPropagateConnection(Boolean propagate) {
		this.propagateConnection = propagate;
	}

	/**
	 * Access Propagate Connection property.
	 */
	Boolean getPropagateConnection() {
		return this.propagateConnection;
	}

	/**
	 * Access configured Propagate properties as space-separated tokens, or null
	 * if none is set.
	 */
	String getPropagateNames() {
		// Example: modify false and connection true give "notpropagatemodify propagateconnection";
		// when both are null the result is null, not an empty string.
		StringBuffer ret = new StringBuffer(64);
		if (propagateModify != null) {
			if (!propagateModify)
				ret.append("not");
			ret.append("propagatemodify");
		}
		if (propagateConnection != null) {
			// The separator is added only when the modify token was written first.
			if (ret.length() > 0)
				ret.append(" ");
			if (!propagateConnection)
				ret.append("not");
			ret.append("propagateconnection");
		}
		if (ret.length() > 0)
			return ret.toString();
		return null;
	}

	@Override
	void accept(M1ElementVisitor visitor) {
		visitor.visit_M1RelationshipEnd(this);
	}

}
