/*
 * Defines the import command definitions for ACI objects: one top-level definition named "aci"
 * that creates or updates an ACI, and four child definitions (grantee, revokee, assignment, public
 * assignment) that each name "aci" as their only parent and pass ADD and REMOVE as their
 * operations. Each definition registers its attributes in internalInitializeAttributeDefinitions
 * and reports an id through getId. For all but the public assignment, getId reads a single
 * attribute from the command. The string constants carry the command names, keywords, attribute
 * names and value lists shared by these definitions. The grantee, revokee and assignment type
 * lists all alias one set of five "someone" values.
 */
package com.calnera.vplm.posimport.enovia.phase2;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

/**
 * Base classes for ACI commands.
 *
 * @see Phase2CommandDefinition
 */
public class ACICommandDefinition
{
    // -----------------------
    // Command/keyword symbols
    // -----------------------

    public static final String COMMAND_ACI                       = "aci";
    /**
     * The four child command names below are each used as the name of one definition whose parents
     * array is { COMMAND_ACI }, so a definition is linked to its parent through this "aci" string
     * rather than by class.
     */
    public static final String COMMAND_ACIASSIGNMENT             = "aciassignment";
    public static final String COMMAND_ACIGRANTEE                = "acigrantee";
    public static final String COMMAND_ACIPUBLICASSIGNMENT       = "acipublicassignment";
    public static final String COMMAND_ACIREVOKEE                = "acirevokee";

    /**
     * Each definition passes exactly one of these keywords, wrapped in a one-element array. The
     * keyword differs from the command name: for example, the "acigrantee" definition is paired
     * with "GRANT" and the "aci" definition with "ACI".
     */
    public static final String KEYWORD_ACI                       = "ACI";
    public static final String KEYWORD_ACIASSIGNMENT             = "ASSIGN";
    public static final String KEYWORD_ACIGRANTEE                = "GRANT";
    public static final String KEYWORD_ACIPUBLICASSIGNMENT       = "PUBLIC";
    public static final String KEYWORD_ACIREVOKEE                = "REVOKE";

    // -----------------
    // Attribute symbols
    // -----------------

    public static final String ATTRIBUTE_ACI_CONDITIONID         = "aci.conditionid";
    /**
     * Attribute names of the top-level "aci" definition, all in the "aci." namespace; the child
     * definitions use a second level such as "aci.grantee.".
     */
    public static final String ATTRIBUTE_ACI_CONDITIONTYPE       = "aci.conditiontype";
    public static final String ATTRIBUTE_ACI_DESCRIPTION         = "aci.description";
    public static final String ATTRIBUTE_ACI_ENTITY              = "aci.entity";
    public static final String ATTRIBUTE_ACI_FUNCTION            = "aci.function";
    public static final String ATTRIBUTE_ACI_ID                  = "aci.id";
    public static final String ATTRIBUTE_ACI_TYPE                = "aci.type";

    /**
     * Each child definition registers the type/id pair with its own prefix and returns the id
     * member from getId; the type member is registered but not part of the id.
     */
    public static final String ATTRIBUTE_ACIGRANTEE_ID           = "aci.grantee.id";
    public static final String ATTRIBUTE_ACIGRANTEE_TYPE         = "aci.grantee.type";
    public static final String ATTRIBUTE_ACIREVOKEE_ID           = "aci.revokee.id";
    public static final String ATTRIBUTE_ACIREVOKEE_TYPE         = "aci.revokee.type";
    public static final String ATTRIBUTE_ACIASSIGNMENT_ID        = "aci.assignment.id";
    public static final String ATTRIBUTE_ACIASSIGNMENT_TYPE      = "aci.assignment.type";

    // ----------------
    // Attribute values
    // ----------------

    public static final String VALUE_SOMEONE_CONTEXT             = "ctx";
    /**
     * Shared pool of "someone" kinds. The grantee, revokee and assignment type constants below are
     * aliases of these five, so editing one of these strings changes all three value lists at
     * once.
     */
    public static final String VALUE_SOMEONE_ORGANIZATION        = "org";
    public static final String VALUE_SOMEONE_PERSON              = "person";
    public static final String VALUE_SOMEONE_PROJECT             = "prj";
    public static final String VALUE_SOMEONE_ROLE                = "role";

    /**
     * The three values given as the value array of aci.conditiontype in
     * CreateUpdateACICommandDefinition.
     */
    public static final String VALUE_ACI_CONDITIONTYPE_POSTFILTER= "postfilter";
    public static final String VALUE_ACI_CONDITIONTYPE_PREFILTER = "prefilter";
    public static final String VALUE_ACI_CONDITIONTYPE_PRIVILEGE = "privilege";

    /**
     * The five values given, in this order, as the value array of aci.type in
     * CreateUpdateACICommandDefinition.
     */
    public static final String VALUE_ACI_TYPE_EXPAND             = "expand";
    public static final String VALUE_ACI_TYPE_GLOBAL             = "global";
    public static final String VALUE_ACI_TYPE_GROUP              = "group";
    public static final String VALUE_ACI_TYPE_OBJECT             = "object";
    public static final String VALUE_ACI_TYPE_QUERY              = "query";

    /**
     * Grantee type values; each is the same String as the matching VALUE_SOMEONE_* constant, e.g.
     * VALUE_ACIGRANTEE_TYPE_ROLE is "role".
     */
    public static final String VALUE_ACIGRANTEE_TYPE_CONTEXT     = VALUE_SOMEONE_CONTEXT;
    public static final String VALUE_ACIGRANTEE_TYPE_ORGANIZATION= VALUE_SOMEONE_ORGANIZATION;
    public static final String VALUE_ACIGRANTEE_TYPE_PERSON      = VALUE_SOMEONE_PERSON;
    public static final String VALUE_ACIGRANTEE_TYPE_PROJECT     = VALUE_SOMEONE_PROJECT;
    public static final String VALUE_ACIGRANTEE_TYPE_ROLE        = VALUE_SOMEONE_ROLE;

    /**
     * Revokee type values; identical strings to the grantee ones, taken from the same
     * VALUE_SOMEONE_* pool.
     */
    public static final String VALUE_ACIREVOKEE_TYPE_CONTEXT     = VALUE_SOMEONE_CONTEXT;
    public static final String VALUE_ACIREVOKEE_TYPE_ORGANIZATION= VALUE_SOMEONE_ORGANIZATION;
    public static final String VALUE_ACIREVOKEE_TYPE_PERSON      = VALUE_SOMEONE_PERSON;
    public static final String VALUE_ACIREVOKEE_TYPE_PROJECT     = VALUE_SOMEONE_PROJECT;
    public static final String VALUE_ACIREVOKEE_TYPE_ROLE        = VALUE_SOMEONE_ROLE;

    /**
     * Assignment type values; again the same five VALUE_SOMEONE_* strings in the same order as the
     * grantee and revokee lists.
     */
    public static final String VALUE_ACIASSIGNMENT_TYPE_CONTEXT     = VALUE_SOMEONE_CONTEXT;
    public static final String VALUE_ACIASSIGNMENT_TYPE_ORGANIZATION= VALUE_SOMEONE_ORGANIZATION;
    public static final String VALUE_ACIASSIGNMENT_TYPE_PERSON      = VALUE_SOMEONE_PERSON;
    public static final String VALUE_ACIASSIGNMENT_TYPE_PROJECT     = VALUE_SOMEONE_PROJECT;
    public static final String VALUE_ACIASSIGNMENT_TYPE_ROLE        = VALUE_SOMEONE_ROLE;

    /**
     * A base class for ACI commands.
     *
     * @see Phase2CommandDefinition
     */
    public abstract static class ACIModifierCommandDefinition
    extends UnsupportedPhase2CommandDefinition
    {
        //---------------
        // Initialization
        //---------------

        /**
         * Constructs a new command definition with the given settings.
         *
         * @param name The command name.
         * @param keywords The keywords supported by this command.
         * @param operations The operations supported by this command.
         * @param parents The parent commands required by this command.
         */
        public ACIModifierCommandDefinition(String name,
                                            String[] keywords,
                                            Operation[] operations,
                                            String[] parents)
        {
            // All four settings go to the superclass unchanged. The class declares nothing else,
            // so it serves as the common supertype of the four child definitions in this file
            // (grantee, revokee, assignment and public assignment).
            super(name, keywords, operations, parents);
        }
    }

    // -----------------------------------------------------------
    // This type of command creates or updates an access control
    // list (ACI) object.
    // -----------------------------------------------------------
    public static class CreateUpdateACICommandDefinition
    extends UnsupportedPhase2CommandDefinition
    {
        //-----------------
        // Command aci ACI
        //-----------------

        public CreateUpdateACICommandDefinition()
        {
            // Parents are null, which makes "aci" the top-level command that the four children
            // name as their parent. Only CREATEUPDATE is passed. This class extends
            // UnsupportedPhase2CommandDefinition directly instead of ACIModifierCommandDefinition.
            super(COMMAND_ACI, new String[] { KEYWORD_ACI }, new Operation[] { Operation.CREATEUPDATE }, null);
        }

        /**
         * Registers seven attributes. The second argument is true for id, type and function and
         * false for entity, conditionid, conditiontype and description. The last argument is true
         * for all but conditiontype.
         */
        @Override
        protected void internalInitializeAttributeDefinitions()
        throws ImportException
        {
            addAttributeDefinition(ATTRIBUTE_ACI_ID,
                                   true,
                                   null,
                                   true);

            // The type attribute receives the five VALUE_ACI_TYPE_* strings as its value array;
            // the other attributes here pass null in that position, apart from conditiontype.
            addAttributeDefinition(ATTRIBUTE_ACI_TYPE,
                                   true,
                                   new String[] { VALUE_ACI_TYPE_EXPAND, VALUE_ACI_TYPE_GLOBAL, VALUE_ACI_TYPE_GROUP, VALUE_ACI_TYPE_OBJECT, VALUE_ACI_TYPE_QUERY },
                                   true);

            addAttributeDefinition(ATTRIBUTE_ACI_ENTITY,
                                   false,
                                   null,
                                   true);

            addAttributeDefinition(ATTRIBUTE_ACI_FUNCTION,
                                   true,
                                   null,
                                   true);

            addAttributeDefinition(ATTRIBUTE_ACI_CONDITIONID,
                                   false,
                                   null,
                                   true);

            // The only attribute in this definition that gets both a value array and false as its
            // last argument.
            addAttributeDefinition(ATTRIBUTE_ACI_CONDITIONTYPE,
                                   false,
                                   new String[] { VALUE_ACI_CONDITIONTYPE_POSTFILTER, VALUE_ACI_CONDITIONTYPE_PREFILTER, VALUE_ACI_CONDITIONTYPE_PRIVILEGE },
                                   false);

            addAttributeDefinition(ATTRIBUTE_ACI_DESCRIPTION,
                                   false,
                                   null,
                                   true);
        }

        /**
         * The id of an "aci" command is the plain value of aci.id, the first attribute registered
         * above.
         */
        @Override
        protected String getId(Command command)
        throws ImportException
        {
            // The same third argument, false, is used in every getId in this file.
            return getValue(command, ATTRIBUTE_ACI_ID, false);
        }
    }

    // --------------------------------------------------------
    // This type of command adds or removes an ACI grantee from
    // the object's ACI.
    // --------------------------------------------------------
    public static class AddRemoveACIGranteeCommandDefinition
    extends ACIModifierCommandDefinition
    {
        //--------------------------
        // Command aci-->ACIGRANTEE
        //--------------------------

        public AddRemoveACIGranteeCommandDefinition()
        {
            // Grantee child: keyword "GRANT", operations ADD and REMOVE, parent "aci".
            super(COMMAND_ACIGRANTEE, new String[] { KEYWORD_ACIGRANTEE }, new Operation[] { Operation.ADD, Operation.REMOVE }, new String[] { COMMAND_ACI });
        }

        @Override
        protected void internalInitializeAttributeDefinitions()
        throws ImportException
        {
            // Both grantee attributes pass true as the second argument and false as the last. The
            // type gets the five grantee type values (ctx, org, person, prj, role).
            addAttributeDefinition(ATTRIBUTE_ACIGRANTEE_TYPE,
                                   true,
                                   new String[] { VALUE_ACIGRANTEE_TYPE_CONTEXT, VALUE_ACIGRANTEE_TYPE_ORGANIZATION, VALUE_ACIGRANTEE_TYPE_PERSON, VALUE_ACIGRANTEE_TYPE_PROJECT, VALUE_ACIGRANTEE_TYPE_ROLE },
                                   false);

            addAttributeDefinition(ATTRIBUTE_ACIGRANTEE_ID,
                                   true,
                                   null,
                                   false);
        }

        @Override
        protected String getId(Command command)
        throws ImportException
        {
            // Only the id is returned, so for example a grantee of type "person" with id "X" and
            // one of type "role" with id "X" yield the same id "X".
            return getValue(command, ATTRIBUTE_ACIGRANTEE_ID, false);
        }
    }

    // ---------------------------------------------------------
    // This type of command adds or removes an ACI revokee from
    // the object's ACI.
    // ---------------------------------------------------------
    public static class AddRemoveACIRevokeeCommandDefinition
    extends ACIModifierCommandDefinition
    {
        //---------------------------------
        // Command aci-->ACIRevokee-->REVOKE
        //---------------------------------

        public AddRemoveACIRevokeeCommandDefinition()
        {
            // Revokee child: keyword "REVOKE", operations ADD and REMOVE, parent "aci"; set up
            // exactly like the grantee definition apart from its names.
            super(COMMAND_ACIREVOKEE, new String[] { KEYWORD_ACIREVOKEE }, new Operation[] { Operation.ADD, Operation.REMOVE }, new String[] { COMMAND_ACI });
        }

        @Override
        protected void internalInitializeAttributeDefinitions()
        throws ImportException
        {
            // Same shape as the grantee attributes: a type with the five revokee type values, then
            // an id, both with true as the second argument and false as the last.
            addAttributeDefinition(ATTRIBUTE_ACIREVOKEE_TYPE,
                                   true,
                                   new String[] { VALUE_ACIREVOKEE_TYPE_CONTEXT, VALUE_ACIREVOKEE_TYPE_ORGANIZATION, VALUE_ACIREVOKEE_TYPE_PERSON, VALUE_ACIREVOKEE_TYPE_PROJECT, VALUE_ACIREVOKEE_TYPE_ROLE },
                                   false);

            addAttributeDefinition(ATTRIBUTE_ACIREVOKEE_ID,
                                   true,
                                   null,
                                   false);
        }

        @Override
        protected String getId(Command command)
        throws ImportException
        {
            // As with grantees, only the revokee id makes up the id; the type is left out.
            return getValue(command, ATTRIBUTE_ACIREVOKEE_ID, false);
        }
    }

    // ---------------------------------------------------------------
    // This type of command adds or removes an assignment in the
    // object's ACI.
    // ---------------------------------------------------------------
    public static class AddRemoveACIAssignmentCommandDefinition
    extends ACIModifierCommandDefinition
    {
        //---------------------------
        // Command aci-->ACIASSIGNMENT
        //---------------------------

        public AddRemoveACIAssignmentCommandDefinition()
        {
            // Assignment child: keyword "ASSIGN", operations ADD and REMOVE, parent "aci".
            super(COMMAND_ACIASSIGNMENT, new String[] { KEYWORD_ACIASSIGNMENT }, new Operation[] { Operation.ADD, Operation.REMOVE }, new String[] { COMMAND_ACI });
        }

        @Override
        protected void internalInitializeAttributeDefinitions()
        throws ImportException
        {
            // A type with the five assignment type values and an id, registered with the same
            // flags as the grantee and revokee pairs.
            addAttributeDefinition(ATTRIBUTE_ACIASSIGNMENT_TYPE,
                                   true,
                                   new String[] { VALUE_ACIASSIGNMENT_TYPE_CONTEXT, VALUE_ACIASSIGNMENT_TYPE_ORGANIZATION, VALUE_ACIASSIGNMENT_TYPE_PERSON, VALUE_ACIASSIGNMENT_TYPE_PROJECT, VALUE_ACIASSIGNMENT_TYPE_ROLE },
                                   false);

            addAttributeDefinition(ATTRIBUTE_ACIASSIGNMENT_ID,
                                   true,
                                   null,
                                   false);
        }

        @Override
        protected String getId(Command command)
        throws ImportException
        {
            // The assignment id alone forms the id; the type is not included.
            return getValue(command, ATTRIBUTE_ACIASSIGNMENT_ID, false);
        }
    }

    // ---------------------------------------------------------------
    // This type of command adds or removes the assignment of the
    // object's ACI to the PUBLIC group.
    // ---------------------------------------------------------------
    public static class AddRemoveACIPublicAssignmentCommandDefinition
    extends ACIModifierCommandDefinition
    {
        //--------------------------------
        // Command aci-->ACIPUBLICASSIGNMENT
        //--------------------------------

        public AddRemoveACIPublicAssignmentCommandDefinition()
        {
            // Public assignment child: keyword "PUBLIC", operations ADD and REMOVE, parent "aci";
            // unlike the other children it carries no data of its own.
            super(COMMAND_ACIPUBLICASSIGNMENT, new String[] { KEYWORD_ACIPUBLICASSIGNMENT }, new Operation[] { Operation.ADD, Operation.REMOVE }, new String[] { COMMAND_ACI });
        }

        @Override
        protected void internalInitializeAttributeDefinitions()
        throws ImportException
        {
            // No attributes are supported.
        }

        /**
         * Every public assignment command gets the same constant id, because no attribute is
         * registered that an id could be read from.
         */
        @Override
        protected String getId(Command command)
        throws ImportException
        {
            // No IDs are needed.
            return "";
        }
    }
}
