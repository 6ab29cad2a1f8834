package com.calnera.vplm.mqljgenerator;

/**
 * Models a Trigger.
 * 
 */
class M1Trigger extends M1Element {
	/**
	 * Holds one of the event constants; it is not checked until getEventTypeName runs.
	 */
	private final TriggerEvent eventType;

	/**
	 * Holds one of the trigger-type constants. UNDEFINED (-1) is accepted here but makes
	 * getTriggerTypeName throw.
	 */
	private final TriggerType triggerType;

	private final String programName;

	private final String input;

	enum TriggerType {
	/**
	 * triggerType UNDEFINED.
	 */
	UNDEFINED,

	/**
	 * triggerType: Action.
	 */
	ACTION,

	/**
	 * triggerType: Check.
	 */
	CHECK,

	/**
	 * triggerType: Override.
	 */
	OVERRIDE }

	enum TriggerEvent {
	/**
	 * eventType Changevault.
	 */
	CHANGEVAULT,

	/**
	 * eventType Changename.
	 */
	CHANGENAME,

	/**
	 * eventType Changeowner.
	 */
	CHANGEOWNER,

	/**
	 * eventType Changepolicy.
	 */
	CHANGEPOLICY,

	/**
	 * eventType Changetype.
	 */
	CHANGETYPE,

	/**
	 * eventType Checkin.
	 */
	CHECKIN,

	/**
	 * eventType Checkout.
	 */
	CHECKOUT,

	/**
	 * eventType Connect.
	 */
	CONNECT,

	/**
	 * eventType Copy.
	 */
	COPY,

	/**
	 * eventType Create.
	 */
	CREATE,

	/**
	 * eventType Delete.
	 */
	DELETE,

	/**
	 * eventType Disconnect.
	 */
	DISCONNECT,

	/**
	 * eventType Grant.
	 */
	GRANT,

	/**
	 * eventType Lock.
	 */
	LOCK,

	/**
	 * eventType Majorrevision.
	 */
	MAJORREVISION,

	/**
	 * eventType Modify.
	 */
	MODIFY,

	/**
	 * eventType Modifyattribute.
	 */
	MODIFYATTRIBUTE,

	/**
	 * eventType Modifydescription.
	 */
	MODIFYDESCRIPTION,

	/**
	 * eventType Removefile.
	 */
	REMOVEFILE,

	/**
	 * eventType revision.
	 */
	REVISION,

	/**
	 * eventType revoke.
	 */
	REVOKE,

	/**
	 * eventType Transaction.
	 */
	TRANSACTION,

	/**
	 * eventType unlock.
	 */
	UNLOCK }

	/**
	 * Get the Event type name from the event type.
	 * 
	 */
	static String getEventTypeName(TriggerEvent eventType) {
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
	static String getTriggerTypeName(TriggerType trigType) {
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
	M1Trigger(MQLGenerator gen, TriggerEvent eventType, TriggerType triggerType, String programName) {
		// The trigger input defaults to null.
		this(gen, eventType, triggerType, programName, null);
	}

	/**
	 * Construct M1 Trigger object.
	 */
	M1Trigger(MQLGenerator gen, TriggerEvent eventType, TriggerType triggerType, String programName, String input) {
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
	TriggerEvent getEventType() {
		return this.eventType;
	}

	/**
	 * Get trigger type.
	 * 
	 */
	TriggerType getTriggerType() {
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
	String getTriggerEventName() {
		return M1Trigger.getEventTypeName(this.eventType);
	}

	@Override
	void accept(M1ElementVisitor visitor) {
		visitor.visit_M1Trigger(this);
	}

}
