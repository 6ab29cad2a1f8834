/*
 * Holds the selectable expressions read on each business object, and the separator used to join
 * policy and ownership values into one key. TEEngineChecker adds these to a caller's selectable
 * list, and TEEngineObject reads them back.
 */
package com.calnera.vplm.teamengineering.security;

/**
 * The <code>TEEngineSelectables</code> class defines the list of pre-selectables used all over the Engineering services
 */

public class TEEngineSelectables {
	
	protected static final String PIPE_SEP                  = "|";
	protected static final String PHYSICALID_SELECTABLE     = "physicalid";
	protected static final String ID_SELECTABLE             = "id";
	protected static final String TYPE_SELECTABLE           = "type";
	protected static final String OWNER_SELECTABLE          = "owner";
	protected static final String PROJECT_SELECTABLE        = "project";
	protected static final String ORGANIZATION_SELECTABLE   = "organization";
	protected static final String KINDOF_PLMENTITY_SELECTABLE = "type.kindof[PLMEntity]";
	protected static final String RESERVED_BY_SELECTABLE    = "reservedby";
	protected static final String POLICY_SELECTABLE         = "policy";
	protected static final String INTERFACE_NAME_SELECTABLE = "interface.name";
	protected static final String CURRENT_SELECTABLE        = "current";
	/**
	 * When this reads TRUE, the change maturity control skips its checks for that object.
	 */
	protected static final String MIB_SELECTABLE        	= "branch.policy.mibpolicy";
}
