/*
 * Defines the phase 1 skill create-or-update command, which is unsupported and is only reported as
 * a warning when executed.
 */
package com.calnera.vplm.posimport.enovia.phase1;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

public class SkillCommandDefinition {
    public static final String COMMAND_SKILL = "skill";

    public static final String KEYWORD_SKILL = "SKILL";

    public static final String ATTRIBUTE_SKILL_DESCRIPTION = "skill.description";

    public static final String ATTRIBUTE_SKILL_EXPIRATIONDATE = "skill.expirationdate";

    public static final String ATTRIBUTE_SKILL_ID = "skill.id";

    public static final String ATTRIBUTE_SKILL_PARENT = "skill.parent";

    /**
     * Accepts CREATEUPDATE under keyword SKILL, with no previous commands; getId supplies the
     * skill id for the warning.
     */
    public static class CreateUpdateSkillCommandDefinition extends
            UnsupportedPhase1CommandDefinition {
        public CreateUpdateSkillCommandDefinition() {
            super(COMMAND_SKILL, new String[] {KEYWORD_SKILL},
                    new Operation[] {Operation.CREATEUPDATE}, null);
        }

        @Override
        protected String getId(Command command) throws ImportException {
            return getValue(command, ATTRIBUTE_SKILL_ID, false);
        }

        /**
         * Registers id with a true second argument and parent, description and expiration date
         * with false; description is the only one with the final flag set to true.
         */
        @Override
        protected void internalInitializeAttributeDefinitions()
                throws ImportException {
            addAttributeDefinition(ATTRIBUTE_SKILL_ID, true, null, false);
            addAttributeDefinition(ATTRIBUTE_SKILL_PARENT, false, null, false);
            addAttributeDefinition(ATTRIBUTE_SKILL_DESCRIPTION, false, null,
                    true);
            addAttributeDefinition(ATTRIBUTE_SKILL_EXPIRATIONDATE, false, null,
                    false);
        }
    }
}
