/*
 * Translates Phase2 project commands, given with the keyword PRJ, into PROJECT replacement
 * commands. The create/update definition forwards the id, parent and description in that order,
 * and the delete definition forwards only the id. Both register under the name "project" with a
 * null parent list, are told apart by operation, and take their id from the attribute "id".
 */
package com.calnera.vplm.posimport.enovia.phase2;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

/**
 * Encapsulates Phase2 related project-ish commands.
 */
public class ProjectCommandDefinition {
    
    //-------------------------------------------------------------
    // DEFINITION
    //-------------------------------------------------------------
    
    public static final String COMMAND_PROJECT = "project";
     
    /**
     * The incoming keyword is "PRJ", but the emitted replacement uses KEYWORD_REPLACEMENT_PROJECT,
     * "PROJECT", so the two must not be merged.
     */
    public static final String KEYWORD_PROJECT = "PRJ";
    
    /**
     * These keys are bare names such as "id" and "parent", unlike the prefixed "person.id" or
     * "role.id" of the other entities.
     */
    public static final String ATTRIBUTE_PROJECT_DESCRIPTION = "description";
    public static final String ATTRIBUTE_PROJECT_ID = "id";
    public static final String ATTRIBUTE_PROJECT_PARENTID = "parent";
    public static final String ATTRIBUTE_PROJECT_SECURITYLEVELID = "securitylevel";
    
    public static final String VALUE_PROJECT_ID_DEFAULT = "Default";
    
    //-------------------------------------------------------------
    // REPLACEMENT
    //-------------------------------------------------------------
    
    public static final String KEYWORD_REPLACEMENT_PROJECT = "PROJECT";
  
    //-------------------------------------------------------------
    // PUBLIC NESTED COMMANDS AND UTILITIES
    //-------------------------------------------------------------
 
    public static class CreateUpdateProjectCommandDefinition extends DeprecatedPhase2CommandDefinition {
        
        public CreateUpdateProjectCommandDefinition() {
            // Accepts only CREATEUPDATE; DeleteProjectCommandDefinition shares the name and
            // keyword but accepts DELETE.
            super(COMMAND_PROJECT, new String[] { KEYWORD_PROJECT }, new Operation[] { Operation.CREATEUPDATE }, null);
        }
        
        //-------------------------------------------------------------
        // INHERITED
        //-------------------------------------------------------------
        
        protected String getId(Command command) throws ImportException {
            return getValue(command, ATTRIBUTE_PROJECT_ID, false);
        }
        
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            // The id is flagged (true, null, false), parent and securitylevel (false, null,
            // false), and description (false, null, true), the same flags person gives its
            // free-text fields.
            addAttributeDefinition(ATTRIBUTE_PROJECT_ID, true, null, false);
            addAttributeDefinition(ATTRIBUTE_PROJECT_PARENTID, false, null, false);
            addAttributeDefinition(ATTRIBUTE_PROJECT_DESCRIPTION, false, null, true);
            addAttributeDefinition(ATTRIBUTE_PROJECT_SECURITYLEVELID, false, null, false);
        }
        
        /**
         * The replacement takes its arguments by position as {id, parent, description}. Parent and
         * description are optional keys, and whatever getValue returns for them is passed straight
         * into the array, with no null check.
         */
        protected void internalExecuteCommand(Command command) throws ImportException {
            internalExecuteReplacementCommand(
                command,
                KEYWORD_REPLACEMENT_PROJECT,
                Operation.CREATEUPDATE,
                Integer.MAX_VALUE,
                null,
                new String[] {
                    getValue(command, ATTRIBUTE_PROJECT_ID),
                    getValue(command, ATTRIBUTE_PROJECT_PARENTID),
                    getValue(command, ATTRIBUTE_PROJECT_DESCRIPTION)
                }
            );
        }
    }
    
    public static class DeleteProjectCommandDefinition extends DeprecatedPhase2CommandDefinition {
        
        public DeleteProjectCommandDefinition() {
            super(COMMAND_PROJECT, new String[] { KEYWORD_PROJECT }, new Operation[] { Operation.DELETE }, null);
        }
        
        //-------------------------------------------------------------
        // INHERITED
        //-------------------------------------------------------------
        
        protected String getId(Command command) throws ImportException {
            return getValue(command, ATTRIBUTE_PROJECT_ID, false);
        }
        
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            addAttributeDefinition(ATTRIBUTE_PROJECT_ID, true, null, false);
        }
        
        /**
         * The delete replacement carries just the project id in a one-element array.
         */
        protected void internalExecuteCommand(Command command) throws ImportException {
            internalExecuteReplacementCommand(
                command,
                KEYWORD_REPLACEMENT_PROJECT,
                Operation.DELETE,
                Integer.MAX_VALUE,
                null,
                new String[] {
                    getValue(command, ATTRIBUTE_PROJECT_ID)
                }
            );
        }
    }
}
