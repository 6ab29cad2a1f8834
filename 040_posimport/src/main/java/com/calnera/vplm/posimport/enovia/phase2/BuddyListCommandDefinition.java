/*
 * Defines the import command definitions for buddy lists. Two top-level definitions share the name
 * "buddylist" and the keyword "BUDDYLIST", one for CREATEUPDATE and one for DELETE. A child
 * "buddylistbuddy" definition names "buddylist" as its parent and passes ADD and REMOVE. Each
 * definition registers its attributes and returns the value of one id attribute as the command id.
 */
package com.calnera.vplm.posimport.enovia.phase2;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

/**
 * Base classes for buddylist commands.
 *
 * @see Phase2CommandDefinition
 */
public class BuddyListCommandDefinition
{
    // -----------------------
    // Command/keyword symbols
    // -----------------------

    public static final String COMMAND_BUDDYLIST         = "buddylist";
    /**
     * Child command name, linked to the buddy list through the parents array { COMMAND_BUDDYLIST
     * }.
     */
    public static final String COMMAND_BUDDYLISTBUDDY    = "buddylistbuddy";

    public static final String KEYWORD_BUDDYLIST         = "BUDDYLIST";
    /**
     * The child keyword is "BUDDY"; the "buddylist" prefix appears only in the command name.
     */
    public static final String KEYWORD_BUDDYLISTBUDDY    = "BUDDY";

    // -----------------
    // Attribute symbols
    // -----------------

    public static final String ATTRIBUTE_BUDDYLIST_DESCRIPTION           = "buddylist.description";
    /**
     * buddylist.id forms the id of both the create/update and the delete definition.
     */
    public static final String ATTRIBUTE_BUDDYLIST_ID                    = "buddylist.id";
    public static final String ATTRIBUTE_BUDDYLIST_OWNER                 = "buddylist.owner";
    public static final String ATTRIBUTE_BUDDYLIST_ROLE                  = "buddylist.role";
    public static final String ATTRIBUTE_BUDDYLISTBUDDY_ID               = "buddylist.buddy.id";

    // Creates or updates a buddy list.
    public static class CreateUpdateBuddyListCommandDefinition
    extends UnsupportedPhase2CommandDefinition
    {
        //--------------------------
        // Command buddylist
        //--------------------------

        public CreateUpdateBuddyListCommandDefinition()
        {
            // Top-level (null parents) definition for CREATEUPDATE only.
            super(COMMAND_BUDDYLIST, new String[] { KEYWORD_BUDDYLIST }, new Operation[] { Operation.CREATEUPDATE }, null);
        }

        @Override
        protected void internalInitializeAttributeDefinitions()
        throws ImportException
        {
            // Id and owner pass true as the second argument. Role passes false in both flag
            // positions, unlike description, which passes false then true.
            addAttributeDefinition(ATTRIBUTE_BUDDYLIST_ID,
                                   true,
                                   null,
                                   false);

            addAttributeDefinition(ATTRIBUTE_BUDDYLIST_OWNER,
                                   true,
                                   null,
                                   false);

            addAttributeDefinition(ATTRIBUTE_BUDDYLIST_ROLE,
                                   false,
                                   null,
                                   false);

            addAttributeDefinition(ATTRIBUTE_BUDDYLIST_DESCRIPTION,
                                   false,
                                   null,
                                   true);
        }

        @Override
        protected String getId(Command command)
        throws ImportException
        {
            // The buddy list id alone forms the id.
            return getValue(command, ATTRIBUTE_BUDDYLIST_ID, false);
        }
    }

    // Deletes a buddy list.
    public static class DeleteBuddyListCommandDefinition
    extends UnsupportedPhase2CommandDefinition
    {
        //--------------------------------------------------------
        // DELETE buddylist
        //--------------------------------------------------------

        public DeleteBuddyListCommandDefinition()
        {
            // Same name and keyword as the create/update definition, but only DELETE is passed, so
            // the two definitions are told apart by operation.
            super(COMMAND_BUDDYLIST, new String[] { KEYWORD_BUDDYLIST }, new Operation[] { Operation.DELETE }, null);
        }

        @Override
        protected void internalInitializeAttributeDefinitions()
        throws ImportException
        {
            // Delete registers only the id, with the same flags as create/update, so both yield
            // the same id for one list.
            addAttributeDefinition(ATTRIBUTE_BUDDYLIST_ID,
                                   true,
                                   null,
                                   false);
        }

        @Override
        protected String getId(Command command)
        throws ImportException
        {
            return getValue(command, ATTRIBUTE_BUDDYLIST_ID, false);
        }
    }

    // Adds or removes a buddy of a buddy list.
    public static class AddRemoveBuddyListBuddyCommandDefinition
    extends UnsupportedPhase2CommandDefinition
    {
        //---------------------------------
        // Command buddylist-->buddylistbuddy
        //---------------------------------

        public AddRemoveBuddyListBuddyCommandDefinition()
        {
            // Buddy child: keyword "BUDDY", operations ADD and REMOVE, parent "buddylist".
            super(COMMAND_BUDDYLISTBUDDY, new String[] { KEYWORD_BUDDYLISTBUDDY }, new Operation[] { Operation.ADD, Operation.REMOVE }, new String[] { COMMAND_BUDDYLIST });
        }

        @Override
        protected void internalInitializeAttributeDefinitions()
        throws ImportException
        {
            addAttributeDefinition(ATTRIBUTE_BUDDYLISTBUDDY_ID,
                                   true,
                                   null,
                                   false);
        }

        @Override
        protected String getId(Command command)
        throws ImportException
        {
            // The buddy id alone forms the id of the child command.
            return getValue(command, ATTRIBUTE_BUDDYLISTBUDDY_ID, false);
        }
    }
}
