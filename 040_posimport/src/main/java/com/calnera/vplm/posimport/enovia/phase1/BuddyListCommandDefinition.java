/*
 * Defines the "buddylist" create-or-update and delete commands and the "buddylistbuddy" add/remove
 * command on top of DeprecatedPhase1CommandDefinition. Each definition declares its attributes,
 * and its internalExecuteCommand reads them back through getValue and forwards them, as a
 * positional string array, to a replacement command chosen by a replacement keyword, an operation
 * and the constant 203L. The two "buddylist" classes register the same command name and keyword
 * and differ only in the operation they accept. The buddy command is only allowed with "buddylist"
 * as modifier and is forwarded against its parent command rather than against itself.
 */
package com.calnera.vplm.posimport.enovia.phase1;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

/**
 * This class defines ENOVIA buddy list creation, modification and deletion commands.
 * <p>These commands are deprecated in ENOVIA Phase 1. They are executed through the corresponding replacement
 * commands.
 * </p>
 */
public class BuddyListCommandDefinition {

    /** Command "buddylist". */
    public static final String COMMAND_BUDDYLIST = "buddylist";

    /** Command "buddylistbuddy". */
    public static final String COMMAND_BUDDYLISTBUDDY = "buddylistbuddy";


    /** Keyword BUDDIES. */
    public static final String KEYWORD_BUDDYLIST = "BUDDIES";

    /** Keyword BUDDY. */
    public static final String KEYWORD_BUDDYLISTBUDDY = "BUDDY";


    /** Attribute "buddylist.description". */
    public static final String ATTRIBUTE_BUDDYLIST_DESCRIPTION = "buddylist.description";

    /** Attribute "buddylist.id". */
    public static final String ATTRIBUTE_BUDDYLIST_ID = "buddylist.id";

    /** Attribute "buddylist.parentid". */
    public static final String ATTRIBUTE_BUDDYLIST_PARENTID = "buddylist.parentid";

    /** Attribute "buddylist.buddy.id". */
    public static final String ATTRIBUTE_BUDDYLISTBUDDY_ID = "buddylist.buddy.id";


    /** Replacement for command "buddylist". */
    public static final String COMMAND_REPLACEMENT_BUDDYLIST = "buddylist";

    /** Replacement for command "buddylistbuddy". */
    public static final String COMMAND_REPLACEMENT_BUDDYLISTBUDDY = "buddylistbuddy";


    /** Replacement keyword BUDDYLIST. */
    public static final String KEYWORD_REPLACEMENT_BUDDYLIST = "BUDDYLIST";

    /** Replacement keyword BUDDY. */
    public static final String KEYWORD_REPLACEMENT_BUDDYLISTBUDDY = "BUDDY";


    /**
     * Creates the "buddylist" command definition.
     */
    public static class CreateUpdateBuddyListCommandDefinition extends DeprecatedPhase1CommandDefinition {

        /**
         * Constructor.
         */
        public CreateUpdateBuddyListCommandDefinition() {
            // Accepts only CREATEUPDATE and no modifiers; the delete class below registers the
            // same command name and keyword with DELETE, so the two definitions differ only in
            // their allowed operation.
            super(COMMAND_BUDDYLIST, new String[] { KEYWORD_BUDDYLIST }, new Operation[] { Operation.CREATEUPDATE }, null);
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#getId(com.calnera.vplm.posimport.Command)
         */
        protected String getId(Command command) throws ImportException {
            // The buddy list id names this command in reports; the create-or-update and delete
            // classes use the same attribute, so both label the same list the same way.
            return this.getValue(command, ATTRIBUTE_BUDDYLIST_ID, false);
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#internalInitializeAttributeDefinitions()
         */
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            // The id and parent id are declared with true as second and false as fourth argument,
            // the description the other way round; internalExecuteCommand below reads all three.
            this.addAttributeDefinition(ATTRIBUTE_BUDDYLIST_ID, true, null, false);
            this.addAttributeDefinition(ATTRIBUTE_BUDDYLIST_PARENTID, true, null, false);
            this.addAttributeDefinition(ATTRIBUTE_BUDDYLIST_DESCRIPTION, false, null, true);
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#internalExecuteCommand(com.calnera.vplm.posimport.Command)
         */
        protected void internalExecuteCommand(Command command) throws ImportException {
            // Builds the replacement values in a fixed order: id, parent id, an explicit null in
            // the third slot and the description in the fourth, e.g. id "L1", parent "P" and
            // description "Team" become {"L1", "P", null, "Team"}; null is passed where the buddy
            // command below passes a modifier name.
            this.internalExecuteReplacementCommand(command, KEYWORD_REPLACEMENT_BUDDYLIST, Operation.CREATEUPDATE, 203L, null, new String[] { this.getValue(command, ATTRIBUTE_BUDDYLIST_ID), this.getValue(command, ATTRIBUTE_BUDDYLIST_PARENTID), null, this.getValue(command, ATTRIBUTE_BUDDYLIST_DESCRIPTION) });
        }
    }

    /**
     * Creates the "buddylist" command definition.
     *
     * <p><i>See {@linkplain BuddyListCommandDefinition.CreateUpdateBuddyListCommandDefinition CreateUpdate "buddylist"} definition.</i>
     */
    public static class DeleteBuddyListCommandDefinition extends DeprecatedPhase1CommandDefinition {

        /**
         * Constructor.
         */
        public DeleteBuddyListCommandDefinition() {
            // Same command name and keyword as the create-or-update class, but only DELETE is
            // accepted.
            super(COMMAND_BUDDYLIST, new String[] { KEYWORD_BUDDYLIST }, new Operation[] { Operation.DELETE }, null);
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#getId(com.calnera.vplm.posimport.Command)
         */
        protected String getId(Command command) throws ImportException {
            return this.getValue(command, ATTRIBUTE_BUDDYLIST_ID, false);
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#internalInitializeAttributeDefinitions()
         */
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            // Only the id is needed to delete, declared with the same flags as in the
            // create-or-update class.
            this.addAttributeDefinition(ATTRIBUTE_BUDDYLIST_ID, true, null, false);
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#internalExecuteCommand(com.calnera.vplm.posimport.Command)
         */
        protected void internalExecuteCommand(Command command) throws ImportException {
            // Forwards DELETE with a one-element array holding only the id, so a list "L1" is sent
            // as {"L1"}.
            this.internalExecuteReplacementCommand(command, KEYWORD_REPLACEMENT_BUDDYLIST, Operation.DELETE, 203L, null, new String[] { this.getValue(command, ATTRIBUTE_BUDDYLIST_ID) });
        }
    }

    /**
     * Creates the "buddylistbuddy" command definition.
     *
     * <p><i>See {@linkplain BuddyListCommandDefinition.CreateUpdateBuddyListCommandDefinition CreateUpdate "buddylist"} definition.</i>
     */
    public static class AddRemoveBuddyListBuddyCommandDefinition extends DeprecatedPhase1CommandDefinition {

        /**
         * Constructor.
         */
        public AddRemoveBuddyListBuddyCommandDefinition() {
            // Accepts ADD and REMOVE and is only allowed with "buddylist" as modifier.
            super(COMMAND_BUDDYLISTBUDDY, new String[] { KEYWORD_BUDDYLISTBUDDY }, new Operation[] { Operation.ADD, Operation.REMOVE }, new String[] { COMMAND_BUDDYLIST });
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#getId(com.calnera.vplm.posimport.Command)
         */
        protected String getId(Command command) throws ImportException {
            return this.getValue(command, ATTRIBUTE_BUDDYLISTBUDDY_ID, false);
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#internalInitializeAttributeDefinitions()
         */
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            // The buddy id is the only attribute and also serves as the identifier in getId above.
            this.addAttributeDefinition(ATTRIBUTE_BUDDYLISTBUDDY_ID, true, null, false);
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#internalExecuteCommand(com.calnera.vplm.posimport.Command)
         */
        protected void internalExecuteCommand(Command command) throws ImportException {
            // The command is checked for null here because its parent and operation are read
            // before any value is fetched; a null command ends in IllegalArgumentException.
            if (command != null) {
                // Unlike the other definitions in this file, this calls
                // internalExecuteModifierReplacementCommand on the parent command, passing the
                // incoming operation unchanged (ADD stays ADD, REMOVE stays REMOVE) with the
                // replacement "buddylist" command name and a one-element array holding the buddy
                // id.
                this.internalExecuteModifierReplacementCommand(command.getParent(), KEYWORD_REPLACEMENT_BUDDYLISTBUDDY, command.getOperation(), 203L, COMMAND_REPLACEMENT_BUDDYLIST, new String[] { this.getValue(command, ATTRIBUTE_BUDDYLISTBUDDY_ID) });
            }
            else {
                throw new IllegalArgumentException("Command must not be null");
            }
        }
    }
}
