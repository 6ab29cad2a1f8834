/*
 * Common base for the Phase2 definitions: it fixes the version range they apply to and lists every
 * definition this package supplies. The constructor passes name, keywords, operations and parent
 * commands on to CommandDefinition, together with the lowest and highest Phase2 versions, so
 * subclasses only supply their own identity. getDefinitions creates one instance of each
 * create/update, delete, add/remove and warning-only definition from the entity classes and
 * returns them all in one array.
 */
package com.calnera.vplm.posimport.enovia.phase2;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.CommandDefinition;

/**
 * Base for phase2 related command definitions.
 * Provides the list of supported commands.
 */
public abstract class Phase2CommandDefinition extends CommandDefinition {
    
    //-------------------------------------------------------------
    // CONSTANTS
    //-------------------------------------------------------------
    
    public static final int VERSION_ENOVIA_PHASE2_LOWEST = 202;
    /**
     * Version bounds 202 and 203, passed by every definition built through this constructor;
     * changing either one changes the range for all of them.
     */
    public static final int VERSION_ENOVIA_PHASE2_HIGHEST = 203;
    
    //-------------------------------------------------------------
    // CONSTRUCTION/INITIALIZATION
    //-------------------------------------------------------------
    
    public Phase2CommandDefinition(String name, String[] keywords, Operation[] operations, String[] parentCommands) {
        // The casts widen the int constants to long before they are handed to CommandDefinition,
        // ahead of the keywords.
        super(name, (long) VERSION_ENOVIA_PHASE2_LOWEST, (long) VERSION_ENOVIA_PHASE2_HIGHEST, keywords, operations, parentCommands);
    }

    /**
     * Builds a new array of new instances on every call, so each caller gets its own definition
     * objects. An entity with separate create/update and delete entries appears twice under the
     * same name and keyword, told apart by operation; person, for example, is listed once for
     * CREATEUPDATE and once for DELETE. Warning-only definitions, such as both security level
     * ones, are listed alongside those that emit replacements.
     */
    public static CommandDefinition[] getDefinitions() {
        return new CommandDefinition[] {
            new ACICommandDefinition.CreateUpdateACICommandDefinition(),
            new ACICommandDefinition.AddRemoveACIGranteeCommandDefinition(),
            new ACICommandDefinition.AddRemoveACIRevokeeCommandDefinition(),
            new ACICommandDefinition.AddRemoveACIAssignmentCommandDefinition(),
            new ACICommandDefinition.AddRemoveACIPublicAssignmentCommandDefinition(),
            new AgreementCommandDefinition.CreateUpdateAgreementCommandDefinition(),
            new AgreementCommandDefinition.DeleteAgreementCommandDefinition(),
            new AgreementCommandDefinition.AddRemoveAgreementCountryCommandDefinition(),
            new BuddyListCommandDefinition.CreateUpdateBuddyListCommandDefinition(),
            new BuddyListCommandDefinition.DeleteBuddyListCommandDefinition(),
            new BuddyListCommandDefinition.AddRemoveBuddyListBuddyCommandDefinition(),
            new ConditionCommandDefinition.CreateUpdateConditionCommandDefinition(),
            new ContextCommandDefinition.CreateUpdateContextCommandDefinition(),
            new ContextCommandDefinition.DeleteContextCommandDefinition(),
            new ContextCommandDefinition.AddRemoveContextPersonCommandDefinition(),
            new ContextCommandDefinition.RemoveAllContextPersonsCommandDefinition(),
            new FunctionCommandDefinition.CreateUpdateFunctionCommandDefinition(),
            new FunctionGroupCommandDefinition.CreateUpdateFunctionGroupCommandDefinition(),
            new FunctionGroupCommandDefinition.AddRemoveFunctionGroupFunctionCommandDefinition(),
            new MaskCommandDefinition.CreateUpdateMaskCommandDefinition(),
            new MaskCommandDefinition.AddRemoveMaskAssignmentCommandDefinition(),
            new MaskCommandDefinition.AddRemoveMaskPublicAssignmentCommandDefinition(),
            new ModeCommandDefinition.CreateUpdateModeCommandDefinition(),
            new OrganizationCommandDefinition.CreateUpdateOrganizationCommandDefinition(),
            new OrganizationCommandDefinition.DeleteOrganizationCommandDefinition(),
            new OrganizationCommandDefinition.AddOrganizationManagerCommandDefinition(),
            new PersonCommandDefinition.CreateUpdatePersonCommandDefinition(),
            new PersonCommandDefinition.DeletePersonCommandDefinition(),
            new PersonCommandDefinition.AddPersonManagerCommandDefinition(),
            new PersonCommandDefinition.AddRemovePersonContextCommandDefinition(),
            new PersonCommandDefinition.RemoveAllPersonContextsCommandDefinition(),
            new PersonCommandDefinition.AddPersonPropertyCommandDefinition(),
            new PersonCommandDefinition.RemovePersonPropertyCommandDefinition(),
            new ProjectCommandDefinition.CreateUpdateProjectCommandDefinition(),
            new ProjectCommandDefinition.DeleteProjectCommandDefinition(),
            new RoleCommandDefinition.CreateUpdateRoleCommandDefinition(),
            new RoleCommandDefinition.DeleteRoleCommandDefinition(),
            new SecurityLevelCommandDefinition.CreateUpdateSecurityLevelCommandDefinition(),
            new SecurityLevelCommandDefinition.DeleteSecurityLevelCommandDefinition(),
            new WorkgroupCommandDefinition.CreateUpdateWorkgroupCommandDefinition(),
            new WorkgroupCommandDefinition.DeleteWorkgroupCommandDefinition(),
            new WorkgroupCommandDefinition.AddWorkgroupManagerCommandDefinition()            
        };
    }
    
}
