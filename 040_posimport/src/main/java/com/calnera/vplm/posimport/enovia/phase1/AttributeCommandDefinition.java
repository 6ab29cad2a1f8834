/*
 * Declares the command, keyword and attribute names for three definitions built on
 * UnsupportedPhase1CommandDefinition: the create-or-update "attribute" command and the add/remove
 * "attributeaci" and "attributevalue" commands, which both take "attribute" as their only allowed
 * modifier. Each class hands its command name, a single keyword and its allowed operations to the
 * base constructor, names its identifier through getId, and lists its attributes in
 * internalInitializeAttributeDefinitions. None of the three classes overrides
 * internalExecuteCommand, so what running such a command does is left entirely to the base class.
 * Each attribute name starts with the name of the command it belongs to, such as
 * "attributeaci.operation".
 */
package com.calnera.vplm.posimport.enovia.phase1;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

/**
 * This class defines the ENOVIA attribute definition creation and modification command, as well as the attribute
 * ACI and attribute value add and remove commands.
 *
 */
public class AttributeCommandDefinition {

    /** Command "attribute". */
    public static final String COMMAND_ATTRIBUTE = "attribute";

    /** Command "attributeaci". */
    public static final String COMMAND_ATTRIBUTEACI = "attributeaci";

    /** Command "attributevalue". */
    public static final String COMMAND_ATTRIBUTEVALUE = "attributevalue";

    /** Keyword ATTR. */
    public static final String KEYWORD_ATTRIBUTE = "ATTR";

    /** Keyword ACI. */
    public static final String KEYWORD_ATTRIBUTEACI = "ACI";

    /** Keyword VALUE. */
    public static final String KEYWORD_ATTRIBUTEVALUE = "VALUE";


    /** Attribute "attribute.alias". */
    public static final String ATTRIBUTE_ATTRIBUTE_ALIAS = "attribute.alias";

    /** Attribute "attribute.authorizedrequired". */
    public static final String ATTRIBUTE_ATTRIBUTE_AUTHORIZEDREQUIRED = "attribute.authorizedrequired";

    /** Attribute "attribute.defaultvalue". */
    public static final String ATTRIBUTE_ATTRIBUTE_DEFAULTVALUE = "attribute.defaultvalue";

    /** Attribute "attribute.entity". */
    public static final String ATTRIBUTE_ATTRIBUTE_ENTITY = "attribute.entity";

    /** Attribute "attribute.group". */
    public static final String ATTRIBUTE_ATTRIBUTE_GROUP = "attribute.group";

    /** Attribute "attribute.mandatory". */
    public static final String ATTRIBUTE_ATTRIBUTE_MANDATORY = "attribute.mandatory";

    /** Attribute "attribute.name". */
    public static final String ATTRIBUTE_ATTRIBUTE_NAME = "attribute.name";

    /** Attribute "attribute.order". */
    public static final String ATTRIBUTE_ATTRIBUTE_ORDER = "attribute.order";

    /** Attribute "attribute.sensitive". */
    public static final String ATTRIBUTE_ATTRIBUTE_SENSITIVE = "attribute.sensitive";

    /** Attribute "attributeaci.modifiable". */
    public static final String ATTRIBUTE_ATTRIBUTEACI_MODIFIABLE = "attributeaci.modifiable";

    /** Attribute "attributeaci.operation". */
    public static final String ATTRIBUTE_ATTRIBUTEACI_OPERATION = "attributeaci.operation";

    /** Attribute "attributevalue.value". */
    public static final String ATTRIBUTE_ATTRIBUTEVALUE_VALUE = "attributevalue.value";

    /**
     * Creates the "attribute" command definition.
     *
     */
    public static class CreateUpdateAttributeCommandDefinition extends UnsupportedPhase1CommandDefinition {

        /**
         * Constructor.
         */
        public CreateUpdateAttributeCommandDefinition() {
            // Only CREATEUPDATE is accepted, and the modifier list is null, which the constructor
            // contract of the common base definitions allows; the two add/remove definitions below
            // list "attribute" in that position instead.
            super(COMMAND_ATTRIBUTE, new String[] { KEYWORD_ATTRIBUTE }, new Operation[] { Operation.CREATEUPDATE }, null);
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#getId(com.calnera.vplm.posimport.Command)
         */
        protected String getId(Command command) throws ImportException {
            // The identifier for this command is the value of attribute.name, read with the same
            // three-argument getValue form (false as last argument) that every getId in these
            // definitions uses.
            return this.getValue(command, ATTRIBUTE_ATTRIBUTE_NAME, false);
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#internalInitializeAttributeDefinitions()
         */
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            // Registers nine attributes: name, entity and mandatory are declared with true as the
            // second argument and the other six with false, while the fourth argument is true for
            // all nine.
            this.addAttributeDefinition(ATTRIBUTE_ATTRIBUTE_NAME, true, null, true);
            this.addAttributeDefinition(ATTRIBUTE_ATTRIBUTE_ENTITY, true, null, true);
            this.addAttributeDefinition(ATTRIBUTE_ATTRIBUTE_MANDATORY, true, null, true);
            this.addAttributeDefinition(ATTRIBUTE_ATTRIBUTE_ALIAS, false, null, true);
            this.addAttributeDefinition(ATTRIBUTE_ATTRIBUTE_GROUP, false, null, true);
            this.addAttributeDefinition(ATTRIBUTE_ATTRIBUTE_ORDER, false, null, true);
            this.addAttributeDefinition(ATTRIBUTE_ATTRIBUTE_SENSITIVE, false, null, true);
            this.addAttributeDefinition(ATTRIBUTE_ATTRIBUTE_AUTHORIZEDREQUIRED, false, null, true);
            this.addAttributeDefinition(ATTRIBUTE_ATTRIBUTE_DEFAULTVALUE, false, null, true);
        }
    }

    /**
     * Defines the "attributeaci" add/remove command.
     *
     */
    public static class AddRemoveAttributeACICommandDefinition extends UnsupportedPhase1CommandDefinition {
     
        /**
         * Constructor.
         */
        public AddRemoveAttributeACICommandDefinition() {
            // Accepts both ADD and REMOVE, so this one definition serves either direction, and
            // lists "attribute" as its only allowed modifier, which ties it to the command defined
            // above.
            super(COMMAND_ATTRIBUTEACI, new String[] { KEYWORD_ATTRIBUTEACI }, new Operation[] { Operation.ADD, Operation.REMOVE }, new String[] { COMMAND_ATTRIBUTE });
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#getId(com.calnera.vplm.posimport.Command)
         */
        protected String getId(Command command) throws ImportException {
            // Returns an empty string instead of reading an attribute, so anything that labels
            // this command through getId, such as the Report calls used by other definitions here,
            // gets no object identifier.
            return "";
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#internalInitializeAttributeDefinitions()
         */
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            // The operation attribute is declared with true as the second argument and modifiable
            // with false; both use true as the fourth argument.
            this.addAttributeDefinition(ATTRIBUTE_ATTRIBUTEACI_OPERATION, true, null, true);
            this.addAttributeDefinition(ATTRIBUTE_ATTRIBUTEACI_MODIFIABLE, false, null, true);
        }
    }

    /**
     * Defines the "attributevalue" add/remove command.
     *
     */
    public static class AddRemoveAttributeValueCommandDefinition extends UnsupportedPhase1CommandDefinition {
     
        /**
         * Constructor.
         */
        public AddRemoveAttributeValueCommandDefinition() {
            // Registers under COMMAND_ATTRIBUTEVALUE,
            // using its own keyword VALUE.
            super(COMMAND_ATTRIBUTEVALUE, new String[] { KEYWORD_ATTRIBUTEVALUE }, new Operation[] { Operation.ADD, Operation.REMOVE }, new String[] { COMMAND_ATTRIBUTE });
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#getId(com.calnera.vplm.posimport.Command)
         */
        protected String getId(Command command) throws ImportException {
            // Same empty identifier as the ACI command: the value attribute is declared but not
            // used to name the command.
            return "";
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#internalInitializeAttributeDefinitions()
         */
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            // A single attribute, declared with the same flags as the attribute names above that
            // use true in both positions.
            this.addAttributeDefinition(ATTRIBUTE_ATTRIBUTEVALUE_VALUE, true, null, true);
        }
    }
}
