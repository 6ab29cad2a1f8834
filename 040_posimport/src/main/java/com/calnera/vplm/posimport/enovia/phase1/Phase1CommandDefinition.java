/*
 * Supplies the version range shared by all phase 1 command definitions and the one place that
 * lists every phase 1 definition the importer can use. Each concrete definition in the document
 * passes through the constructor here, so all of them get the same lowest and highest version
 * before reaching CommandDefinition. getDefinitions builds the registry by creating one object per
 * nested definition class, grouped by command family.
 */
package com.calnera.vplm.posimport.enovia.phase1;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.CommandDefinition;

public abstract class Phase1CommandDefinition extends CommandDefinition {
    /**
     * Lower bound passed as the minimum version by the constructor below; every phase 1 subclass
     * shares it, so changing it shifts the range of all 42 listed definitions at once.
     */
    public static final int VERSION_ENOVIA_PHASE1_LOWEST = 0;

    /**
     * Upper bound passed with the lower one; the deprecated definitions forward to replacement
     * commands with the constant 203, which lies above this value.
     */
    public static final int VERSION_ENOVIA_PHASE1_HIGHEST = 201;

    /**
     * Fixes the version range, so subclasses supply only their name, keywords, operations and the
     * list of previous command names; the concrete definitions in this document pass either null
     * or a single parent command name for that list.
     */
    public Phase1CommandDefinition(String name, String[] keywords,
            Operation[] operations, String[] previous) {
        super(name, VERSION_ENOVIA_PHASE1_LOWEST, VERSION_ENOVIA_PHASE1_HIGHEST,
                keywords, operations, previous);
    }

    /**
     * Returns a new array on every call, holding 42 newly constructed definitions, so a caller can
     * keep or change it without touching another caller's copy. Families appear in alphabetical
     * order, and classes within a family appear alphabetically. Some families share keywords, such
     * as PROCESS for both the process and the process-group-process definitions, so a keyword
     * alone does not pick out one entry.
     */
    public static CommandDefinition[] getDefinitions() {
        return new CommandDefinition[] {
            new AttributeCommandDefinition.AddRemoveAttributeACICommandDefinition(),
            new AttributeCommandDefinition.AddRemoveAttributeValueCommandDefinition(),
            new AttributeCommandDefinition.CreateUpdateAttributeCommandDefinition(),

            new BuddyListCommandDefinition.AddRemoveBuddyListBuddyCommandDefinition(),
            new BuddyListCommandDefinition.CreateUpdateBuddyListCommandDefinition(),
            new BuddyListCommandDefinition.DeleteBuddyListCommandDefinition(),

            // Creation of context
            new ContextCommandDefinition.AddRemoveContextMaskCommandDefinition(),
            new ContextCommandDefinition.AddRemoveContextPersonCommandDefinition(),
            new ContextCommandDefinition.CreateUpdateContextCommandDefinition(),
            new ContextCommandDefinition.DeleteContextCommandDefinition(),
            new ContextCommandDefinition.RemoveAllContextPersonsCommandDefinition(),

            new DataCommandDefinition.CreateUpdateDataCommandDefinition(),

            new DDLCommandDefinition.CreateUpdateDDLCommandDefinition(),

            // Creation of entity
            new EntityCommandDefinition.AddEntityFilterCommandDefinition(),
            new EntityCommandDefinition.CreateUpdateEntityCommandDefinition(),
            new EntityCommandDefinition.RemoveEntityFilterCommandDefinition(),

            // Creation of masks
            new MaskCommandDefinition.AddRemoveMaskAssignmentCommandDefinition(),
            new MaskCommandDefinition.AddRemoveMaskPublicAssignmentCommandDefinition(),
            new MaskCommandDefinition.CreateUpdateMaskCommandDefinition(),
            new MaskCommandDefinition.DeleteMaskCommandDefinition(),

            // Creation of modes
            new ModeCommandDefinition.CreateUpdateModeCommandDefinition(),

            // Creation of organization
            new OrganizationCommandDefinition.AddOrganizationManagerCommandDefinition(),
            new OrganizationCommandDefinition.CreateUpdateOrganizationCommandDefinition(),
            new OrganizationCommandDefinition.DeleteOrganizationCommandDefinition(),

            new PersonCommandDefinition.AddPersonManagerCommandDefinition(),
            new PersonCommandDefinition.AddRemovePersonSkillCommandDefinition(),
            new PersonCommandDefinition.CreateUpdatePersonCommandDefinition(),
            new PersonCommandDefinition.DeletePersonCommandDefinition(),

            new PrivilegeCommandDefinition.CreateUpdatePrivilegeCommandDefinition(),

            new ProcessCommandDefinition.CreateUpdateProcessCommandDefinition(),

            new ProcessGroupCommandDefinition.AddProcessGroupProcessCommandDefinition(),
            new ProcessGroupCommandDefinition.CreateUpdateProcessGroupCommandDefinition(),

            // Creation of projects
            new ProjectCommandDefinition.CreateUpdateProjectCommandDefinition(),
            new ProjectCommandDefinition.DeleteProjectCommandDefinition(),

            // Creation of roles
            new RoleCommandDefinition.AddRemoveRoleMaskCommandDefinition(),
            new RoleCommandDefinition.AddRemoveRolePersonCommandDefinition(),
            new RoleCommandDefinition.CreateUpdateRoleCommandDefinition(),
            new RoleCommandDefinition.DeleteRoleCommandDefinition(),
            new RoleCommandDefinition.RemoveAllRolePersonsCommandDefinition(),

            // Creation and deletion of security levels
            new SecurityLevelCommandDefinition.CreateUpdateSecurityLevelCommandDefinition(),
            new SecurityLevelCommandDefinition.DeleteSecurityLevelCommandDefinition(),

            // Creation of skills
            new SkillCommandDefinition.CreateUpdateSkillCommandDefinition(),};
    }

}
