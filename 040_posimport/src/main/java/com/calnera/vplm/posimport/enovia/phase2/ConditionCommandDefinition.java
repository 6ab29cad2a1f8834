/*
 * Defines the one import command definition for conditions: a top-level "condition" command,
 * keyword "COND", that only creates or updates. It registers id, contents, predefined and
 * description attributes and uses the condition id as the command id.
 */
package com.calnera.vplm.posimport.enovia.phase2;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

/**
 * Base classes for condition commands.
 *
 * @see Phase2CommandDefinition
 */
public class ConditionCommandDefinition
{
    // -----------------------
    // Command/keyword symbols
    // -----------------------

    public static final String COMMAND_CONDITION         = "condition";

    /**
     * The keyword "COND" differs from the command name "condition".
     */
    public static final String KEYWORD_CONDITION         = "COND";

    // -----------------
    // Attribute symbols
    // -----------------

    public static final String ATTRIBUTE_CONDITION_ID                = "condition.id";
    /**
     * Contents and description are the other attributes besides the id; predefined takes one of
     * the two flag values below.
     */
    public static final String ATTRIBUTE_CONDITION_CONTENTS          = "condition.contents";
    public static final String ATTRIBUTE_CONDITION_PREDEFINED        = "condition.predefined";
    public static final String ATTRIBUTE_CONDITION_DESCRIPTION       = "condition.description";

    // ----------------
    // Attribute values
    // ----------------

    public static final String VALUE_CONDITION_PREDEFINED_NO         = "N";
    /**
     * Value array for condition.predefined, passed in the order N then Y.
     */
    public static final String VALUE_CONDITION_PREDEFINED_YES        = "Y";

    // --------------------------------------------------------
    // This type of command creates or updates a condition.
    // --------------------------------------------------------
    public static class CreateUpdateConditionCommandDefinition
    extends UnsupportedPhase2CommandDefinition
    {
        //-------------------------
        // Command condition-->COND
        //-------------------------

        public CreateUpdateConditionCommandDefinition()
        {
            // Top-level (null parents) definition for CREATEUPDATE only; this file has no delete
            // definition.
            super(COMMAND_CONDITION, new String[] { KEYWORD_CONDITION }, new Operation[] { Operation.CREATEUPDATE }, null);
        }

        @Override
        protected void internalInitializeAttributeDefinitions()
        throws ImportException
        {
            // Id and contents both pass true in both flag positions.
            addAttributeDefinition(ATTRIBUTE_CONDITION_ID,
                                   true,
                                   null,
                                   true);
            addAttributeDefinition(ATTRIBUTE_CONDITION_CONTENTS,
                                   true,
                                   null,
                                   true);

            // Predefined is the only attribute here with a value array, and the only one that
            // passes false in both flag positions.
            addAttributeDefinition(ATTRIBUTE_CONDITION_PREDEFINED,
                                   false,
                                   new String[] { VALUE_CONDITION_PREDEFINED_NO, VALUE_CONDITION_PREDEFINED_YES },
                                   false);

            addAttributeDefinition(ATTRIBUTE_CONDITION_DESCRIPTION,
                                   false,
                                   null,
                                   true);
        }

        @Override
        protected String getId(Command command)
        throws ImportException
        {
            // The condition id alone forms the id.
            return getValue(command, ATTRIBUTE_CONDITION_ID, false);
        }
    }
}
