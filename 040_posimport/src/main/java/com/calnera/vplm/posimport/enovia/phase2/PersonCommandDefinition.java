/*
 * Maps person-related Phase2 import commands either onto replacement commands or onto a no-op that
 * only reports a warning. Each nested definition registers a command name, a keyword, the
 * operations it accepts and, for sub-commands, the parent command "person". It then declares its
 * attribute keys and picks one of them as the id. Creating or updating a person fans out, in
 * order, into one PERSON replacement, one MEMBER modifier carrying the parent id, and one
 * ATTRIBUTE modifier for each optional field that is present. Deleting a person and changing its
 * contexts each forward a single replacement, while the manager and property commands extend
 * UnsupportedPhase2CommandDefinition.
 */
package com.calnera.vplm.posimport.enovia.phase2;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;
import com.calnera.vplm.posimport.matrix.CompanyCommandDefinition;

/**
 * Encapsulates Phase2 related person-ish commands.
 */
public abstract class PersonCommandDefinition {
    
    //-------------------------------------------------------------
    // DEFINITION
    //-------------------------------------------------------------

    public static final String COMMAND_PERSON = "person";
    
    /**
     * Names of the sub-commands; every definition registered under these names passes
     * COMMAND_PERSON as its single parent command.
     */
    public static final String COMMAND_PERSONALLCONTEXTS = "personallcontexts";
    public static final String COMMAND_PERSONCONTEXT = "personcontext";
    public static final String COMMAND_PERSONMANAGER = "personmanager";
    public static final String COMMAND_PERSONPROPERTY = "personproperty";
    
    /**
     * Keyword shared by the create/update and delete definitions; KEYWORD_REPLACEMENT_PERSON
     * reuses it for the emitted replacement.
     */
    public static final String KEYWORD_PERSON = "PERSON";
    
    /**
     * Keywords of the sub-commands. "ALL" is reused unchanged as the replacement keyword, whereas
     * "CTX" is forwarded as "CONTEXT".
     */
    public static final String KEYWORD_PERSONALLCONTEXTS = "ALL";
    public static final String KEYWORD_PERSONCONTEXT = "CTX";
    public static final String KEYWORD_PERSONMANAGER = "MANAGER";
    public static final String KEYWORD_PERSONPROPERTY = "PROPERTY";
    
    /**
     * Keys read from incoming person commands, all qualified with "person.". The id and parentid
     * feed the PERSON and MEMBER replacements. When present, firstname, lastname, phonenumber,
     * address, email and distinguishedname each become one ATTRIBUTE modifier.
     */
    public static final String ATTRIBUTE_PERSON_ADDRESS = "person.address";
    public static final String ATTRIBUTE_PERSON_DISTINGUISHEDNAME = "person.distinguishedname";
    public static final String ATTRIBUTE_PERSON_EMAIL = "person.email";
    public static final String ATTRIBUTE_PERSON_FIRSTNAME = "person.firstname";
    public static final String ATTRIBUTE_PERSON_ID = "person.id";
    public static final String ATTRIBUTE_PERSON_LASTNAME = "person.lastname";
    public static final String ATTRIBUTE_PERSON_PARENTID = "person.parentid";
    public static final String ATTRIBUTE_PERSON_PHONENUMBER = "person.phonenumber";
    public static final String ATTRIBUTE_PERSON_PHOTOGRAPH = "person.photograph";
    public static final String ATTRIBUTE_PERSON_SECURITYLEVEL = "person.securitylevel";
    
    /**
     * Holds the context id for add/remove-context and is forwarded as the only argument of the
     * CONTEXT replacement.
     */
    public static final String ATTRIBUTE_PERSONCONTEXT_ID = "person.context.id";
    
    /**
     * Read only by the warning-only manager command, which uses it as the id shown in the report.
     */
    public static final String ATTRIBUTE_PERSONMANAGER_ID = "person.manager.id";

    /**
     * Keys of the warning-only property commands; the name doubles as the id in the warning
     * report.
     */
    public static final String ATTRIBUTE_PERSONPROPERTY_NAME = "person.property.name";
    public static final String ATTRIBUTE_PERSONPROPERTY_POSITION = "person.property.position";
    public static final String ATTRIBUTE_PERSONPROPERTY_VALUE = "person.property.value";
    
    //-------------------------------------------------------------
    // REPLACEMENT
    //-------------------------------------------------------------
    
    public static final String COMMAND_REPLACEMENT_PERSON = COMMAND_PERSON;
    
    /**
     * ATTRIBUTE and MEMBER are emitted through internalExecuteModifierReplacementCommand together
     * with COMMAND_PERSON. PERSON, ALL and CONTEXT are emitted through
     * internalExecuteReplacementCommand.
     */
    public static final String KEYWORD_REPLACEMENT_OBJECTATTRIBUTE = "ATTRIBUTE";
    public static final String KEYWORD_REPLACEMENT_PERSON = KEYWORD_PERSON;
    public static final String KEYWORD_REPLACEMENT_PERSONALLCONTEXTS = KEYWORD_PERSONALLCONTEXTS;
    public static final String KEYWORD_REPLACEMENT_PERSONCONTEXT = "CONTEXT";
    public static final String KEYWORD_REPLACEMENT_PERSONMEMBERSHIP = "MEMBER";
    
    /**
     * Attribute names placed first in an ATTRIBUTE modifier, followed by the incoming value. For
     * example, person.phonenumber "555" is forwarded as {"Work Phone Number", "555"}, and
     * person.email as {"Email Address", value}.
     */
    public static final String VALUE_REPLACEMENT_PERSON_ATTRIBUTE_ADDRESS = "Address";
    public static final String VALUE_REPLACEMENT_PERSON_ATTRIBUTE_DISTINGUISHEDNAME = "Distinguished Name";
    public static final String VALUE_REPLACEMENT_PERSON_ATTRIBUTE_EMAIL = "Email Address";
    public static final String VALUE_REPLACEMENT_PERSON_ATTRIBUTE_FIRSTNAME = "First Name";
    public static final String VALUE_REPLACEMENT_PERSON_ATTRIBUTE_LASTNAME = "Last Name";
    public static final String VALUE_REPLACEMENT_PERSON_ATTRIBUTE_PHONENUMBER = "Work Phone Number";
    
    //-------------------------------------------------------------
    // PUBLIC NESTED COMMANDS AND UTILITIES
    //-------------------------------------------------------------
    
    public static class CreateUpdatePersonCommandDefinition extends DeprecatedPhase2CommandDefinition {
        
        /**
         * Registers the name "person" and keyword PERSON for the CREATEUPDATE operation only, with
         * a null parent list. DeletePersonCommandDefinition registers the same name and keyword
         * for DELETE, so the two are told apart only by operation.
         */
        public CreateUpdatePersonCommandDefinition() {
            super(COMMAND_PERSON, new String[] { KEYWORD_PERSON }, new Operation[] { Operation.CREATEUPDATE }, null);
        }
        
        //-------------------------------------------------------------
        // INHERITED
        //-------------------------------------------------------------
        
        protected String getId(Command command) throws ImportException {
            // The id is read with the three-argument getValue and false, as in every getId of
            // these files, while the execution methods use the two-argument form.
            return getValue(command, ATTRIBUTE_PERSON_ID, false);
        }
        
        /**
         * The id and parentid share the flags (true, null, false), while every optional person
         * field uses (false, null, true).
         */
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            addAttributeDefinition(ATTRIBUTE_PERSON_ID, true, null, false);
            addAttributeDefinition(ATTRIBUTE_PERSON_PARENTID, true, null, false);
            addAttributeDefinition(ATTRIBUTE_PERSON_FIRSTNAME, false, null, true);
            addAttributeDefinition(ATTRIBUTE_PERSON_LASTNAME, false, null, true);
            addAttributeDefinition(ATTRIBUTE_PERSON_PHONENUMBER, false, null, true);
            addAttributeDefinition(ATTRIBUTE_PERSON_ADDRESS, false, null, true);
            addAttributeDefinition(ATTRIBUTE_PERSON_EMAIL, false, null, true);
            addAttributeDefinition(ATTRIBUTE_PERSON_DISTINGUISHEDNAME, false, null, true);
            addAttributeDefinition(ATTRIBUTE_PERSON_PHOTOGRAPH, false, null, true);
            addAttributeDefinition(ATTRIBUTE_PERSON_SECURITYLEVEL, false, null, true);
        }
        
        /**
         * Replacements are emitted in a fixed order: first the PERSON create/update, then the
         * MEMBER modifier, then the ATTRIBUTE modifiers, each modifier passed COMMAND_PERSON. The
         * PERSON arguments are the id followed by
         * CompanyCommandDefinition.GetDefaultCompanyName(), so the company argument comes from
         * that call and not from the command's attributes.
         */
        protected void internalExecuteCommand(Command command) throws ImportException {
            
            // Execute PERSON
            internalExecuteReplacementCommand(
                command,
                KEYWORD_REPLACEMENT_PERSON,
                Operation.CREATEUPDATE,
                Integer.MAX_VALUE,
                null,
                new String[] {
                    getValue(command, ATTRIBUTE_PERSON_ID),
                    CompanyCommandDefinition.GetDefaultCompanyName()
                }
            );
            
            // Execute "MEMBER" modifier
            internalExecuteModifierReplacementCommand(
                command,
                KEYWORD_REPLACEMENT_PERSONMEMBERSHIP,
                Operation.ADD,
                Integer.MAX_VALUE,
                COMMAND_PERSON,
                new String[] {
                    getValue(command, ATTRIBUTE_PERSON_PARENTID)
                }
            );
            
            // Optional fields are forwarded only when getValue returns non-null, so an absent
            // first name adds no ATTRIBUTE modifier. The MEMBER modifier above is emitted without
            // such a check.
            String firstName = getValue(command, ATTRIBUTE_PERSON_FIRSTNAME);
            if(firstName != null) {
                internalExecuteModifierReplacementCommand(
                    command,
                    KEYWORD_REPLACEMENT_OBJECTATTRIBUTE,
                    Operation.ADD,
                    Integer.MAX_VALUE,
                    COMMAND_PERSON,
                    new String[] {
                        VALUE_REPLACEMENT_PERSON_ATTRIBUTE_FIRSTNAME,
                        firstName
                    }
                );
            }
            
            String lastName = getValue(command, ATTRIBUTE_PERSON_LASTNAME);
            if(lastName != null) {
                internalExecuteModifierReplacementCommand(
                    command,
                    KEYWORD_REPLACEMENT_OBJECTATTRIBUTE,
                    Operation.ADD,
                    Integer.MAX_VALUE,
                    COMMAND_PERSON,
                    new String[] {
                        VALUE_REPLACEMENT_PERSON_ATTRIBUTE_LASTNAME,
                        lastName
                    }
                );
            }
            
            // The phone number goes out under "Work Phone Number", a name that is not derived from
            // its key.
            String phoneNumber = getValue(command, ATTRIBUTE_PERSON_PHONENUMBER);
            if(phoneNumber != null) {
                internalExecuteModifierReplacementCommand(
                    command,
                    KEYWORD_REPLACEMENT_OBJECTATTRIBUTE,
                    Operation.ADD,
                    Integer.MAX_VALUE,
                    COMMAND_PERSON,
                    new String[] {
                        VALUE_REPLACEMENT_PERSON_ATTRIBUTE_PHONENUMBER,
                        phoneNumber
                    }
                );
            }
            
            String address = getValue(command, ATTRIBUTE_PERSON_ADDRESS);
            if(address != null) {
                internalExecuteModifierReplacementCommand(
                    command,
                    KEYWORD_REPLACEMENT_OBJECTATTRIBUTE,
                    Operation.ADD,
                    Integer.MAX_VALUE,
                    COMMAND_PERSON,
                    new String[] {
                        VALUE_REPLACEMENT_PERSON_ATTRIBUTE_ADDRESS,
                        address
                    }
                );
            }
            
            String email = getValue(command, ATTRIBUTE_PERSON_EMAIL);
            if(email != null) {
                internalExecuteModifierReplacementCommand(
                    command,
                    KEYWORD_REPLACEMENT_OBJECTATTRIBUTE,
                    Operation.ADD,
                    Integer.MAX_VALUE,
                    COMMAND_PERSON,
                    new String[] {
                        VALUE_REPLACEMENT_PERSON_ATTRIBUTE_EMAIL,
                        email
                    }
                );
            }
            
            // The distinguished name is checked last, so its ATTRIBUTE modifier, when present, is
            // the final replacement emitted for this command.
            String distinguishedName = getValue(command, ATTRIBUTE_PERSON_DISTINGUISHEDNAME);
            if(distinguishedName != null) {
                internalExecuteModifierReplacementCommand(
                    command,
                    KEYWORD_REPLACEMENT_OBJECTATTRIBUTE,
                    Operation.ADD,
                    Integer.MAX_VALUE,
                    COMMAND_PERSON,
                    new String[] {
                        VALUE_REPLACEMENT_PERSON_ATTRIBUTE_DISTINGUISHEDNAME,
                        distinguishedName
                    }
                );
            }
        }
    }
    
    /**
     * Deletes a person through a single DELETE PERSON replacement. Unlike create/update, it passes
     * only the id, with no company name, and emits no modifiers.
     */
    public static class DeletePersonCommandDefinition extends DeprecatedPhase2CommandDefinition {
        
        public DeletePersonCommandDefinition() {
            super(COMMAND_PERSON, new String[] { KEYWORD_PERSON }, new Operation[] { Operation.DELETE }, null);
        }
        
        //-------------------------------------------------------------
        // INHERITED
        //-------------------------------------------------------------
        
        protected String getId(Command command) throws ImportException {
            return getValue(command, ATTRIBUTE_PERSON_ID, false);
        }
        
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            // The id is the only declared key and the sole argument forwarded on delete.
            addAttributeDefinition(ATTRIBUTE_PERSON_ID, true, null, false);
        }
        
        protected void internalExecuteCommand(Command command) throws ImportException {
            internalExecuteReplacementCommand(
                command,
                KEYWORD_REPLACEMENT_PERSON,
                Operation.DELETE,
                Integer.MAX_VALUE,
                null,
                new String[] {
                    getValue(command, ATTRIBUTE_PERSON_ID)
                }
            );
        }
    }
    
    /**
     * Registered for ADD beneath a person. Because UnsupportedPhase2CommandDefinition makes
     * internalExecuteCommand final, running it only reports a warning, identified by the manager
     * id that getId returns.
     */
    public static class AddPersonManagerCommandDefinition extends UnsupportedPhase2CommandDefinition {
        
        public AddPersonManagerCommandDefinition() {
            super(COMMAND_PERSONMANAGER, new String[] { KEYWORD_PERSONMANAGER }, new Operation[] { Operation.ADD }, new String[] { COMMAND_PERSON });
        }
        
        //-------------------------------------------------------------
        // INHERITED
        //-------------------------------------------------------------
        
        protected String getId(Command command) throws ImportException {
            return getValue(command, ATTRIBUTE_PERSONMANAGER_ID, false);
        }
        
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            addAttributeDefinition(ATTRIBUTE_PERSONMANAGER_ID, true, null, false);
        }
    }
    
    /**
     * One definition covers both ADD and REMOVE by forwarding the incoming operation unchanged. An
     * ADD CTX becomes an ADD CONTEXT replacement, and a REMOVE CTX becomes a REMOVE CONTEXT one.
     */
    public static class AddRemovePersonContextCommandDefinition extends DeprecatedPhase2CommandDefinition {
        
        public AddRemovePersonContextCommandDefinition() {
            super(COMMAND_PERSONCONTEXT, new String[] { KEYWORD_PERSONCONTEXT }, new Operation[] { Operation.ADD, Operation.REMOVE }, new String[] { COMMAND_PERSON });
        }
        
        //-------------------------------------------------------------
        // INHERITED
        //-------------------------------------------------------------
        
        protected String getId(Command command) throws ImportException {
            return getValue(command, ATTRIBUTE_PERSONCONTEXT_ID, false);
        }
        
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            addAttributeDefinition(ATTRIBUTE_PERSONCONTEXT_ID, true, null, false);
        }
        
        protected void internalExecuteCommand(Command command) throws ImportException {
            // The guard runs before command.getOperation() is evaluated as an argument, so a null
            // command fails with IllegalArgumentException instead of a NullPointerException.
            if (command == null) {
                throw new IllegalArgumentException("Command must not be null");
            }
            internalExecuteReplacementCommand(
                command,
                KEYWORD_REPLACEMENT_PERSONCONTEXT,
                command.getOperation(),
                Integer.MAX_VALUE,
                COMMAND_PERSON,
                new String[] {
                    getValue(command, ATTRIBUTE_PERSONCONTEXT_ID),
                }
            );
        }
    }
    
    /**
     * Accepts only REMOVE beneath a person and forwards an ALL replacement with an empty argument
     * array, so no context id is involved.
     */
    public static class RemoveAllPersonContextsCommandDefinition extends DeprecatedPhase2CommandDefinition {
        
        public RemoveAllPersonContextsCommandDefinition() {
            super(COMMAND_PERSONALLCONTEXTS, new String[] { KEYWORD_PERSONALLCONTEXTS }, new Operation[] { Operation.REMOVE }, new String[] { COMMAND_PERSON });
        }
        
        //-------------------------------------------------------------
        // INHERITED
        //-------------------------------------------------------------
        
        protected String getId(Command command) throws ImportException {
            // No attributes are declared, so there is no value to read, and an empty string is
            // returned as the id.
            return "";
        }
        
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            // No attribute definitions
        }
        
        protected void internalExecuteCommand(Command command) throws ImportException {
            internalExecuteReplacementCommand(
                command,
                KEYWORD_REPLACEMENT_PERSONALLCONTEXTS,
                Operation.REMOVE,
                Integer.MAX_VALUE,
                COMMAND_PERSON,
                new String[] {}
            );
        }
    }
    
    /**
     * Warning-only ADD of a person property. It shares its name and keyword with the REMOVE
     * definition below and differs in operation and in how value is flagged: (true, null, true)
     * here, (false, null, false) there.
     */
    public static class AddPersonPropertyCommandDefinition extends UnsupportedPhase2CommandDefinition {
        
        public AddPersonPropertyCommandDefinition() {
            super(COMMAND_PERSONPROPERTY, new String[] { KEYWORD_PERSONPROPERTY }, new Operation[] { Operation.ADD }, new String[] { COMMAND_PERSON });
        }
        
        //-------------------------------------------------------------
        // INHERITED
        //-------------------------------------------------------------
        
        protected String getId(Command command) throws ImportException {
            // The property name is the id that appears in the warning report.
            return getValue(command, ATTRIBUTE_PERSONPROPERTY_NAME, false);
        }
        
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            addAttributeDefinition(ATTRIBUTE_PERSONPROPERTY_NAME, true, null, true);
            addAttributeDefinition(ATTRIBUTE_PERSONPROPERTY_POSITION, false, null, false);
            addAttributeDefinition(ATTRIBUTE_PERSONPROPERTY_VALUE, true, null, true);
        }
    }
    
    /**
     * Warning-only REMOVE of a person property, where both position and value are declared with
     * (false, null, false).
     */
    public static class RemovePersonPropertyCommandDefinition extends UnsupportedPhase2CommandDefinition {
        
        public RemovePersonPropertyCommandDefinition() {
            super(COMMAND_PERSONPROPERTY, new String[] { KEYWORD_PERSONPROPERTY }, new Operation[] { Operation.REMOVE }, new String[] { COMMAND_PERSON });
        }
        
        //-------------------------------------------------------------
        // INHERITED
        //-------------------------------------------------------------
        
        protected String getId(Command command) throws ImportException {
            return getValue(command, ATTRIBUTE_PERSONPROPERTY_NAME, false);
        }
        
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            addAttributeDefinition(ATTRIBUTE_PERSONPROPERTY_NAME, true, null, true);
            addAttributeDefinition(ATTRIBUTE_PERSONPROPERTY_POSITION, false, null, false);
            addAttributeDefinition(ATTRIBUTE_PERSONPROPERTY_VALUE, false, null, false);
        }
    }
}
