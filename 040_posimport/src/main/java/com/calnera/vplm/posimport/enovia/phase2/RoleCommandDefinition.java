/*
 * Translates Phase2 role commands into ROLE replacement commands, using the same keyword for input
 * and output. Create/update forwards id, parent id and description by position, and delete
 * forwards only the id. Both definitions register under the name "role" with a null parent list
 * and are told apart by operation. Their keys are prefixed with "role.".
 */
package com.calnera.vplm.posimport.enovia.phase2;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

/**
 * Encapsulates Phase2 related role-ish commands.
 */
public class RoleCommandDefinition {

    
    //-------------------------------------------------------------
    // DEFINITION
    //-------------------------------------------------------------
    
    public static final String COMMAND_ROLE = "role";
     
    /**
     * KEYWORD_REPLACEMENT_ROLE aliases this constant, so changing it renames both the accepted
     * keyword and the emitted one.
     */
    public static final String KEYWORD_ROLE = "ROLE";
    
    /**
     * Keys read from incoming role commands; id, parentid and description are forwarded, in that
     * order, by create/update.
     */
    public static final String ATTRIBUTE_ROLE_DESCRIPTION = "role.description";
    public static final String ATTRIBUTE_ROLE_ID = "role.id";
    public static final String ATTRIBUTE_ROLE_PARENTID = "role.parentid";
    public static final String ATTRIBUTE_ROLE_SECURITYLEVELID = "role.securitylevelid";
    
    //-------------------------------------------------------------
    // REPLACEMENT
    //-------------------------------------------------------------
    
    public static final String KEYWORD_REPLACEMENT_ROLE = KEYWORD_ROLE;
  
    //-------------------------------------------------------------
    // PUBLIC NESTED COMMANDS AND UTILITIES
    //-------------------------------------------------------------
  
    public static class CreateUpdateRoleCommandDefinition extends DeprecatedPhase2CommandDefinition {
        
        public CreateUpdateRoleCommandDefinition() {
            // Accepts only CREATEUPDATE, with no parent command.
            super(COMMAND_ROLE, new String[] { KEYWORD_ROLE }, new Operation[] { Operation.CREATEUPDATE }, null);
        }
        
        //-------------------------------------------------------------
        // INHERITED
        //-------------------------------------------------------------
        
        protected String getId(Command command) throws ImportException {
            return getValue(command, ATTRIBUTE_ROLE_ID, false);
        }
        
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            // Only the id carries the leading true flag; parent and security level use (false,
            // null, false), and description uses (false, null, true).
            addAttributeDefinition(ATTRIBUTE_ROLE_ID, true, null, false);
            addAttributeDefinition(ATTRIBUTE_ROLE_PARENTID, false, null, false);
            addAttributeDefinition(ATTRIBUTE_ROLE_DESCRIPTION, false, null, true);
            addAttributeDefinition(ATTRIBUTE_ROLE_SECURITYLEVELID, false, null, false);
        }
        
        /**
         * The argument order {id, parentid, description} matches the project definition, with each
         * value passed as getValue returns it.
         */
        protected void internalExecuteCommand(Command command) throws ImportException {
            internalExecuteReplacementCommand(
                command,
                KEYWORD_REPLACEMENT_ROLE,
                Operation.CREATEUPDATE,
                Integer.MAX_VALUE,
                null,
                new String[] {
                    getValue(command, ATTRIBUTE_ROLE_ID),
                    getValue(command, ATTRIBUTE_ROLE_PARENTID),
                    getValue(command, ATTRIBUTE_ROLE_DESCRIPTION)
                }
            );
        }
    }
    
    public static class DeleteRoleCommandDefinition extends DeprecatedPhase2CommandDefinition {
        
        public DeleteRoleCommandDefinition() {
            // Same name and keyword as the create/update definition, but only the DELETE
            // operation.
            super(COMMAND_ROLE, new String[] { KEYWORD_ROLE }, new Operation[] { Operation.DELETE }, null);
        }
        
        //-------------------------------------------------------------
        // INHERITED
        //-------------------------------------------------------------
        
        protected String getId(Command command) throws ImportException {
            return getValue(command, ATTRIBUTE_ROLE_ID, false);
        }
        
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            addAttributeDefinition(ATTRIBUTE_ROLE_ID, true, null, false);
        }
        
        /**
         * Delete forwards the role id as the single argument of a DELETE ROLE replacement.
         */
        protected void internalExecuteCommand(Command command) throws ImportException {
            internalExecuteReplacementCommand(
                command,
                KEYWORD_REPLACEMENT_ROLE,
                Operation.DELETE,
                Integer.MAX_VALUE,
                null,
                new String[] {
                    getValue(command, ATTRIBUTE_ROLE_ID)
                }
            );
        }
    }
}
