/*
 * Declares the Phase2 security level commands, given with the keyword LEVEL, whose create/update
 * and delete forms both extend UnsupportedPhase2CommandDefinition. Neither form emits a
 * replacement, and running one reports a warning identified by the security level id. Their
 * attribute declarations still determine which keys each command may carry.
 */
package com.calnera.vplm.posimport.enovia.phase2;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

/**
 * Encapsulates Phase2 related securitylevel-ish commands.
 */
public class SecurityLevelCommandDefinition {
    
    //-------------------------------------------------------------
    // DEFINITION
    //-------------------------------------------------------------
    
    public static final String COMMAND_SECURITYLEVEL = "securitylevel";
    
    /**
     * The incoming keyword is "LEVEL", while the command name is "securitylevel".
     */
    public static final String KEYWORD_SECURITYLEVEL = "LEVEL";
    
    /**
     * Keys are prefixed with "securitylevel.", and the id is the value that appears in warning
     * reports.
     */
    public static final String ATTRIBUTE_SECURITYLEVEL_DESCRIPTION = "securitylevel.description";
    public static final String ATTRIBUTE_SECURITYLEVEL_ID = "securitylevel.id";
    public static final String ATTRIBUTE_SECURITYLEVEL_PARENTID = "securitylevel.parentid";
  
    //-------------------------------------------------------------
    // PUBLIC NESTED COMMANDS AND UTILITIES
    //-------------------------------------------------------------
  
    // Not supported: only reports a warning
    public static class CreateUpdateSecurityLevelCommandDefinition extends UnsupportedPhase2CommandDefinition {
        
        public CreateUpdateSecurityLevelCommandDefinition() {
            // Accepts CREATEUPDATE at top level, with a null parent list.
            super(COMMAND_SECURITYLEVEL, new String[] { KEYWORD_SECURITYLEVEL }, new Operation[] { Operation.CREATEUPDATE }, null);
        }
        
        //-------------------------------------------------------------
        // INHERITED
        //-------------------------------------------------------------
        
        protected String getId(Command command) throws ImportException {
            // The id read here labels the warning entry in the report.
            return getValue(command, ATTRIBUTE_SECURITYLEVEL_ID, false);
        }
        
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            // Only the id uses (true, null, false); parentid uses (false, null, false), and
            // description uses (false, null, true).
            addAttributeDefinition(ATTRIBUTE_SECURITYLEVEL_ID, true, null, false);
            addAttributeDefinition(ATTRIBUTE_SECURITYLEVEL_PARENTID, false, null, false);
            addAttributeDefinition(ATTRIBUTE_SECURITYLEVEL_DESCRIPTION, false, null, true);
        }
    }
    
    // Not supported: only reports a warning
    public static class DeleteSecurityLevelCommandDefinition extends UnsupportedPhase2CommandDefinition {
        
        public DeleteSecurityLevelCommandDefinition() {
            // Shares the name and keyword with the create/update form and accepts only DELETE.
            super(COMMAND_SECURITYLEVEL, new String[] { KEYWORD_SECURITYLEVEL }, new Operation[] { Operation.DELETE }, null);
        }
        
        //-------------------------------------------------------------
        // INHERITED
        //-------------------------------------------------------------
        
        protected String getId(Command command) throws ImportException {
            // Same id source as the create/update form, so both report under the security level
            // id.
            return getValue(command, ATTRIBUTE_SECURITYLEVEL_ID, false);
        }
        
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            addAttributeDefinition(ATTRIBUTE_SECURITYLEVEL_ID, true, null, false);
        }
    }
}
