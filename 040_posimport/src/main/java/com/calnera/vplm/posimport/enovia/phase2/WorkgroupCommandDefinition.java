package com.calnera.vplm.posimport.enovia.phase2;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

/**
 * This class contains workgroup command definitions.
 */
public class WorkgroupCommandDefinition {

	/**
	 * Workgroup command.
	 */
	static public final String COMMAND_WORKGROUP = "workgroup"; //$NON-NLS-1$
	/**
	 * Workgroup keyword.
	 */
	static public final String KEYWORD_WORKGROUP = "WORKGROUP"; //$NON-NLS-1$
	//
	// Attributes keys.
	//
	/**
	 * Workgroup id attribute key.
	 */
	static public final String ATTRIBUTE_WORKGROUP_ID = "workgroup.id"; //$NON-NLS-1$
	/**
	 * Workgroup parent id attribute key.
	 */
	static public final String ATTRIBUTE_WORKGROUP_PARENTID = "workgroup.parentid"; //$NON-NLS-1$
	/**
	 * Workgroup description attribute key.
	 */
	static public final String ATTRIBUTE_WORKGROUP_DESCRIPTION = "workgroup.description"; //$NON-NLS-1$
	/**
	 * Workgroup security level id attribute key.
	 */
	static public final String ATTRIBUTE_WORKGROUP_SECURITYLEVELID = "workgroup.securitylevelid"; //$NON-NLS-1$
	/**
	 * Create/update definition for workgroups, accepted only for the WORKGROUP keyword with the
	 * CREATEUPDATE operation; the null last argument means no parent command is declared.
	 */
	static public class CreateUpdateWorkgroupCommandDefinition extends UnsupportedPhase2CommandDefinition {
		public CreateUpdateWorkgroupCommandDefinition() {
			super(COMMAND_WORKGROUP, new String [] { KEYWORD_WORKGROUP }, new Operation [] {Operation.CREATEUPDATE }, null);
		}
		/** {@inheritDoc} */
		@Override protected String getId(Command command) throws ImportException {
			// The id is read with the flag false; the workgroup id is declared mandatory below, so
			// a command reaching this point is expected to carry it.
			return getValue(command, ATTRIBUTE_WORKGROUP_ID, false);
		}
		/** {@inheritDoc} */
		@Override protected void internalInitializeAttributeDefinitions() throws ImportException {
			// Only the id is mandatory; parent, description and security level may be absent and
			// have no default value.
			addAttributeDefinition(
					ATTRIBUTE_WORKGROUP_ID, // attributeId
					true, // mandatory
					null, //defaultValue
					false //isRegularExpression
					);
			addAttributeDefinition(
					ATTRIBUTE_WORKGROUP_PARENTID, // attributeId
					false, // mandatory
					null, //defaultValue
					false //isRegularExpression
					);
			// The description alone is flagged as a regular expression among the workgroup
			// attributes.
			addAttributeDefinition(
					ATTRIBUTE_WORKGROUP_DESCRIPTION, // attributeId
					false, // mandatory
					null, //defaultValue
					true //isRegularExpression
					);
			addAttributeDefinition(
					ATTRIBUTE_WORKGROUP_SECURITYLEVELID, // attributeId
					false, // mandatory
					null, //defaultValue
					false //isRegularExpression
					);
		}
	}
	/**
	 * Delete definition for workgroups; it only needs the workgroup id.
	 */
	static public class DeleteWorkgroupCommandDefinition extends UnsupportedPhase2CommandDefinition {
		public DeleteWorkgroupCommandDefinition() {
			super(COMMAND_WORKGROUP, new String [] { KEYWORD_WORKGROUP }, new Operation [] {Operation.DELETE }, null);
		}
		/** {@inheritDoc} */
		@Override protected String getId(Command command) throws ImportException {
			return getValue(command, ATTRIBUTE_WORKGROUP_ID, false);
		}
		/** {@inheritDoc} */
		@Override protected void internalInitializeAttributeDefinitions() throws ImportException {
			addAttributeDefinition(
					ATTRIBUTE_WORKGROUP_ID, // attributeId
					true, // mandatory
					null, //defaultValue
					false //isRegularExpression
					);
		}
	}
	/**
	 * Workgroup Manager command.
	 */
	static public final String COMMAND_WORKGROUPMANAGER = "workgroupmanager"; //$NON-NLS-1$
	/**
	 * Workgroup Manager keyword.
	 */
	static public final String KEYWORD_WORKGROUPMANAGER = "MANAGER"; //$NON-NLS-1$
	/**
	 * Workgroup Manager id attribute key.
	 */
	static public final String ATTRIBUTE_WORKGROUPMANAGER_ID = "workgroup.manager.id"; //$NON-NLS-1$
	/**
	 * Manager commands declare "workgroup" as their parent command, so a MANAGER line belongs
	 * under a WORKGROUP command, and only the ADD operation is accepted.
	 */
	static public class AddWorkgroupManagerCommandDefinition extends UnsupportedPhase2CommandDefinition {
		public AddWorkgroupManagerCommandDefinition() {
			super(COMMAND_WORKGROUPMANAGER, new String [] { KEYWORD_WORKGROUPMANAGER }, new Operation [] {Operation.ADD }, new String [] { COMMAND_WORKGROUP });
		}
		/** {@inheritDoc} */
		@Override protected String getId(Command command) throws ImportException {
			// The object id reported for this command is the manager id, not the workgroup id.
			return getValue(command, ATTRIBUTE_WORKGROUPMANAGER_ID, false/*required*/);
		}
		/** {@inheritDoc} */
		@Override protected void internalInitializeAttributeDefinitions() throws ImportException {
			addAttributeDefinition(
					ATTRIBUTE_WORKGROUPMANAGER_ID, // attributeId
					true, // mandatory
					null, //defaultValue
					false //isRegularExpression
					);
		}
	}
}
