package com.calnera.vplm.mqljgenerator;

/**
 * Models a Trigger.
 * 
 */
class M1Trigger extends M1Element {
	/**
	 * Holds one of the event constants; it is not checked until getEventTypeName runs.
	 */
	private final int eventType;

	/**
	 * Holds one of the trigger-type constants. UNDEFINED (-1) is accepted here but makes
	 * getTriggerTypeName throw.
	 */
	private final int triggerType;

	private final String programName;

	private final String input;

	/**
	 * triggerType UNDEFINED.
	 */
	final static int UNDEFINED = -1;

	/**
	 * triggerType: Action.
	 */
	final static int ACTION = 0;

	/**
	 * triggerType: Check.
	 */
	final static int CHECK = 1;

	/**
	 * triggerType: Override.
	 */
	final static int OVERRIDE = 2;

	/**
	 * eventType Changevault.
	 */
	final static int CHANGEVAULT = 0;

	/**
	 * eventType Changename.
	 */
	final static int CHANGENAME = 1;

	/**
	 * eventType Changeowner.
	 */
	final static int CHANGEOWNER = 2;

	/**
	 * eventType Changepolicy.
	 */
	final static int CHANGEPOLICY = 3;

	/**
	 * eventType Changetype.
	 */
	final static int CHANGETYPE = 4;

	/**
	 * eventType Checkin.
	 */
	final static int CHECKIN = 5;

	/**
	 * eventType Checkout.
	 */
	final static int CHECKOUT = 6;

	/**
	 * eventType Connect.
	 */
	final static int CONNECT = 7;

	/**
	 * eventType Copy.
	 */
	final static int COPY = 8;

	/**
	 * eventType Create.
	 */
	final static int CREATE = 9;

	/**
	 * eventType Delete.
	 */
	final static int DELETE = 10;

	/**
	 * eventType Disconnect.
	 */
	final static int DISCONNECT = 11;

	/**
	 * eventType Grant.
	 */
	final static int GRANT = 12;

	/**
	 * eventType Lock.
	 */
	final static int LOCK = 13;

	/**
	 * eventType Majorrevision.
	 */
	final static int MAJORREVISION = 14;

	/**
	 * eventType Modify.
	 */
	final static int MODIFY = 15;

	/**
	 * eventType Modifyattribute.
	 */
	final static int MODIFYATTRIBUTE = 16;

	/**
	 * eventType Modifydescription.
	 */
	final static int MODIFYDESCRIPTION = 17;

	/**
	 * eventType Removefile.
	 */
	final static int REMOVEFILE = 18;

	/**
	 * eventType revision.
	 */
	final static int REVISION = 19;

	/**
	 * eventType revoke.
	 */
	final static int REVOKE = 20;

	/**
	 * eventType Transaction.
	 */
	final static int TRANSACTION = 21;

	/**
	 * eventType unlock.
	 */
	final static int UNLOCK = 22;

	/**
	 * Get the Event type name from the event type.
	 * 
	 */
	static String getEventTypeName(int eventType) {
		// Valid event types in MQL specs:
		switch (eventType) {
		case CHANGENAME:
			return "changename";
		case CHANGEOWNER:
			return "changeowner";
		case MODIFY:
			return "modify";
		case MODIFYATTRIBUTE:
			return "modifyattribute";
		case MODIFYDESCRIPTION:
			return "modifydescription";
		case CHANGEPOLICY:
			return "changepolicy";
		case CHANGETYPE:
			return "changetype";
		case CHANGEVAULT:
			return "changevault";
		case CHECKIN:
			return "checkin";
		case CHECKOUT:
			return "checkout";
		case COPY:
			return "copy";
		case CREATE:
			return "create";
		case DELETE:
			return "delete";
		case GRANT:
			return "grant";
		case LOCK:
			return "lock";
		case MAJORREVISION:
			return "majorrevision";
		case REMOVEFILE:
			return "removefile";
		case REVISION:
			return "revision";
		case REVOKE:
			return "revoke";
		case TRANSACTION:
			return "transaction";
		case UNLOCK:
			return "unlock";
		case CONNECT:
			return "connect";
		case DISCONNECT:
			return "disconnect";
		default:
			throw new MQLGeneratorException(eventType + " is an invalid trigger event");
		}
	}

	/**
	 * Get the Trigger type name from the trigger type.
	 * 
	 */
	static String getTriggerTypeName(int trigType) {
		switch (trigType) {
		case ACTION:
			return "action";
		case CHECK:
			return "check";
		case OVERRIDE:
			return "override";
		}
		throw new MQLGeneratorException(trigType + " is an invalid trigger type");
	}

	/**
	 * Construct M1 Trigger object.
	 */
	M1Trigger(MQLGenerator gen, int eventType, int triggerType, String programName) {
		// The trigger input defaults to null.
		this(gen, eventType, triggerType, programName, null);
	}

	/**
	 * Construct M1 Trigger object.
	 */
	M1Trigger(MQLGenerator gen, int eventType, int triggerType, String programName, String input) {
		super(gen);
		this.eventType = eventType;
		this.triggerType = triggerType;
		this.programName = programName;
		this.input = input;
	}

	/**
	 * Get event type.
	 * 
	 */
	int getEventType() {
		return this.eventType;
	}

	/**
	 * Get trigger type.
	 * 
	 */
	int getTriggerType() {
		return this.triggerType;
	}

	/**
	 * Get trigger program name.
	 * 
	 */
	String getProgramName() {
		return this.programName;
	}

	/**
	 * Get trigger program input argument.
	 * 
	 */
	String getInput() {
		return this.input;
	}

	/**
	 * Get trigger type as token.
	 * 
	 */
	String getTriggerTypeName() {
		return M1Trigger.getTriggerTypeName(this.triggerType);
	}

	/**
	 * Get event type as token.
	 * 
	 */
	String getEventTypeName() {
		return M1Trigger.getEventTypeName(this.eventType);
	}

	@Override
	void accept(M1ElementVisitor visitor) {
		visitor.visit_M1Trigger(this);
	}

}
