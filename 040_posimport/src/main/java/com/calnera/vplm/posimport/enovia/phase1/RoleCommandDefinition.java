/*
 * Defines phase 1 role commands: create-or-update and delete of a role, adding or removing persons
 * and masks on a role, and removing all persons from a role. Create-or-update and delete are
 * deprecated and forward to a ROLE replacement command. The three child commands name role as
 * their previous command and are unsupported, so running them only writes a warning.
 */
package com.calnera.vplm.posimport.enovia.phase1;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

public class RoleCommandDefinition {
    public static final String COMMAND_ROLE = "role";

    public static final String COMMAND_ROLEALLPERSONS = "roleallpersons";

    public static final String COMMAND_ROLEMASK = "rolemask";

    public static final String COMMAND_ROLEPERSON = "roleperson";

    public static final String KEYWORD_ROLE = "ROLE";

    public static final String KEYWORD_ROLEALLPERSONS = "ALL";

    public static final String KEYWORD_ROLEMASK = "MASK";

    public static final String KEYWORD_ROLEPERSON = "PERSON";

    public static final String ATTRIBUTE_ROLE_DESCRIPTION = "role.description";

    public static final String ATTRIBUTE_ROLE_ID = "role.id";

    public static final String ATTRIBUTE_ROLE_PARENTID = "role.parentid";

    public static final String ATTRIBUTE_ROLE_ORGANIZATIONID = "role.organizationid";

    public static final String ATTRIBUTE_ROLEMASK_NAME = "rolemask.name";

    public static final String ATTRIBUTE_ROLEPERSON_ID = "roleperson.id";

    /**
     * Holds the same text as KEYWORD_ROLE but is a separate literal, so changing one does not
     * change the other.
     */
    public static final String KEYWORD_REPLACEMENT_ROLE = "ROLE";

    public static final String VALUE_PROJECT_ID_DEFAULT = "Default";

    public static class CreateUpdateRoleCommandDefinition extends
            DeprecatedPhase1CommandDefinition {
        public CreateUpdateRoleCommandDefinition() {
            super(COMMAND_ROLE, new String[] {KEYWORD_ROLE},
                    new Operation[] {Operation.CREATEUPDATE}, null);
        }

        /**
         * The id comes from the role id read with the three-argument getValue, while execution
         * reads its values with the two-argument form.
         */
        @Override
        protected String getId(Command command) throws ImportException {
            return getValue(command, ATTRIBUTE_ROLE_ID, false);
        }

        /**
         * Only the id uses a true second argument; organization, parent and description use false,
         * and only description sets the final flag.
         */
        @Override
        protected void internalInitializeAttributeDefinitions()
                throws ImportException {
            addAttributeDefinition(ATTRIBUTE_ROLE_ID, true, null, false);
            addAttributeDefinition(ATTRIBUTE_ROLE_ORGANIZATIONID, false, null,
                    false);
            addAttributeDefinition(ATTRIBUTE_ROLE_PARENTID, false, null, false);
            addAttributeDefinition(ATTRIBUTE_ROLE_DESCRIPTION, false, null,
                    true);
        }

        /**
         * Forwards id, parent id and description in that order, with 203 and null as in the other
         * deprecated definitions; the organization id is registered but not included in the
         * forwarded array.
         */
        @Override
        protected void internalExecuteCommand(Command command)
                throws ImportException {
            internalExecuteReplacementCommand(
                    command,
                    KEYWORD_REPLACEMENT_ROLE,
                    Operation.CREATEUPDATE,
                    203L,
                    null,
                    new String[] {getValue(command, ATTRIBUTE_ROLE_ID),
                            getValue(command, ATTRIBUTE_ROLE_PARENTID),
                            getValue(command, ATTRIBUTE_ROLE_DESCRIPTION)});
        }
    }

    /**
     * Deletes by id only: one attribute is registered and one value is forwarded with operation
     * DELETE.
     */
    public static class DeleteRoleCommandDefinition extends
            DeprecatedPhase1CommandDefinition {
        public DeleteRoleCommandDefinition() {
            super(COMMAND_ROLE, new String[] {KEYWORD_ROLE},
                    new Operation[] {Operation.DELETE}, null);
        }

        @Override
        protected String getId(Command command) throws ImportException {
            return getValue(command, ATTRIBUTE_ROLE_ID, false);
        }

        @Override
        protected void internalInitializeAttributeDefinitions()
                throws ImportException {
            addAttributeDefinition(ATTRIBUTE_ROLE_ID, true, null, false);
        }

        @Override
        protected void internalExecuteCommand(Command command)
                throws ImportException {
            internalExecuteReplacementCommand(command,
                    KEYWORD_REPLACEMENT_ROLE, Operation.DELETE,
                    203L, null, new String[] {getValue(command,
                            ATTRIBUTE_ROLE_ID)});
        }
    }

    /**
     * Adds or removes a person on a role; accepts both ADD and REMOVE and names role as its
     * previous command. The warning id is the person id.
     */
    public static class AddRemoveRolePersonCommandDefinition extends
            UnsupportedPhase1CommandDefinition {
        public AddRemoveRolePersonCommandDefinition() {
            super(COMMAND_ROLEPERSON, new String[] {KEYWORD_ROLEPERSON},
                    new Operation[] {Operation.ADD, Operation.REMOVE},
                    new String[] {COMMAND_ROLE});
        }

        @Override
        protected String getId(Command command) throws ImportException {
            return getValue(command, ATTRIBUTE_ROLEPERSON_ID, false);
        }

        @Override
        protected void internalInitializeAttributeDefinitions()
                throws ImportException {
            addAttributeDefinition(ATTRIBUTE_ROLEPERSON_ID, true, null, false);
        }
    }

    /**
     * Removes every person from a role under keyword ALL; only REMOVE is accepted.
     */
    public static class RemoveAllRolePersonsCommandDefinition extends
            UnsupportedPhase1CommandDefinition {
        public RemoveAllRolePersonsCommandDefinition() {
            super(COMMAND_ROLEALLPERSONS, new String[] {KEYWORD_ROLEALLPERSONS},
                    new Operation[] {Operation.REMOVE},
                    new String[] {COMMAND_ROLE});
        }

        /**
         * No attribute is read, so the id is a constant empty string.
         */
        @Override
        protected String getId(Command command) throws ImportException {
            return "";
        }

        /**
         * Left empty: the command defines no attributes, and getId reads none.
         */
        @Override
        protected void internalInitializeAttributeDefinitions()
                throws ImportException {
        }
    }

    /**
     * Adds or removes a mask on a role, identified in the warning by the mask name, which is its
     * only attribute.
     */
    public static class AddRemoveRoleMaskCommandDefinition extends
            UnsupportedPhase1CommandDefinition {
        public AddRemoveRoleMaskCommandDefinition() {
            super(COMMAND_ROLEMASK, new String[] {KEYWORD_ROLEMASK},
                    new Operation[] {Operation.ADD, Operation.REMOVE},
                    new String[] {COMMAND_ROLE});
        }

        @Override
        protected String getId(Command command) throws ImportException {
            return getValue(command, ATTRIBUTE_ROLEMASK_NAME, false);
        }

        @Override
        protected void internalInitializeAttributeDefinitions()
                throws ImportException {
            addAttributeDefinition(ATTRIBUTE_ROLEMASK_NAME, true, null, false);
        }
    }
}
