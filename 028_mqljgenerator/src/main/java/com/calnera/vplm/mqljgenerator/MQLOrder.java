package com.calnera.vplm.mqljgenerator;

/**
 * Extension of MQLText allowing comment and postpone possibility
 */
class MQLOrder extends MQLText {
	private boolean isCommented = false;
	private boolean isPostponed = false;
	
	/**
	 * Getter if order is commented
	 */
	boolean isCommented() {	return isCommented;	}

	/**
	 * Setter if order is commented
	 */
	void setCommented(boolean isCommented) { this.isCommented = isCommented; }

	/**
	 * Getter if order is postponed
	 */
	boolean isPostponed() { return isPostponed; }

	/**
	 * Setter if order is postponed
	 */
	void setPostponed(boolean isPostponed) { this.isPostponed = isPostponed; }

    /**
     * Says if order needs the "escape" keyword.
     * @return True if "escape" is needed.
     */
    public boolean needEscape() {
        // Only literal STRING elements are scanned. Names resolved from M1 ids are not checked for
        // backslashes.
        for (Elem elem : getElemList()) {
            if (elem.type == TokenType.STRING && elem.string.indexOf("\\") >= 0) {
                return true;
            }
        }
        return false;
    }

}
