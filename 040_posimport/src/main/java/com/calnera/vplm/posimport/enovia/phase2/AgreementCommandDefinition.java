/*
 * Defines the import command definitions for agreements. Two top-level definitions share the name
 * "agreement" and the keyword "AGREEMENT", one for CREATEUPDATE and one for DELETE. A child
 * "agreementcountry" definition names "agreement" as its parent and passes ADD and REMOVE. Each
 * definition registers its attributes and returns one attribute value as its id.
 */
package com.calnera.vplm.posimport.enovia.phase2;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

/**
 * Base classes for agreement commands.
 *
 * @see Phase2CommandDefinition
 */
public class AgreementCommandDefinition
{
    // -----------------------
    // Command/keyword symbols
    // -----------------------

    public static final String COMMAND_AGREEMENT             = "agreement";
    /**
     * Child command name; the country definition lists COMMAND_AGREEMENT as its parent.
     */
    public static final String COMMAND_AGREEMENTCOUNTRY      = "agreementcountry";

    /**
     * The country keyword is "COUNTRY", not a name carrying the agreement prefix; only the command
     * name carries it.
     */
    public static final String KEYWORD_AGREEMENT             = "AGREEMENT";
    public static final String KEYWORD_AGREEMENTCOUNTRY      = "COUNTRY";

    // -----------------
    // Attribute symbols
    // -----------------

    public static final String ATTRIBUTE_AGREEMENT_DESCRIPTION           = "agreement.description";
    /**
     * The agreement.id value is the id for both the create/update and the delete definition.
     */
    public static final String ATTRIBUTE_AGREEMENT_ID                    = "agreement.id";
    public static final String ATTRIBUTE_AGREEMENT_ORGANIZATIONID        = "agreement.organizationid";
    public static final String ATTRIBUTE_AGREEMENT_PROJECTID             = "agreement.projectid";
    public static final String ATTRIBUTE_AGREEMENT_PURCHASERID           = "agreement.purchaserid";
    public static final String ATTRIBUTE_AGREEMENTCOUNTRY_ID             = "agreement.country.id";

    // Creates or updates an agreement.
    public static class CreateUpdateAgreementCommandDefinition
    extends UnsupportedPhase2CommandDefinition
    {
        //--------------------------
        // Command agreement-->AGREEMENT
        //--------------------------

        public CreateUpdateAgreementCommandDefinition()
        {
            // Top-level (null parents) definition for CREATEUPDATE only; deletion is handled by
            // the separate definition below with the same name and keyword.
            super(COMMAND_AGREEMENT, new String[] { KEYWORD_AGREEMENT }, new Operation[] { Operation.CREATEUPDATE }, null);
        }

        @Override
        protected void internalInitializeAttributeDefinitions()
        throws ImportException
        {
            // Id, purchaser, organization and project are all registered with true as the second
            // argument and false as the last; description is the only one with false, then true.
            addAttributeDefinition(ATTRIBUTE_AGREEMENT_ID,
                                   true,
                                   null,
                                   false);

            addAttributeDefinition(ATTRIBUTE_AGREEMENT_PURCHASERID,
                                   true,
                                   null,
                                   false);

            addAttributeDefinition(ATTRIBUTE_AGREEMENT_ORGANIZATIONID,
                                   true,
                                   null,
                                   false);

            addAttributeDefinition(ATTRIBUTE_AGREEMENT_PROJECTID,
                                   true,
                                   null,
                                   false);

            addAttributeDefinition(ATTRIBUTE_AGREEMENT_DESCRIPTION,
                                   false,
                                   null,
                                   true);
        }

        @Override
        protected String getId(Command command)
        throws ImportException
        {
            // The agreement id alone forms the id.
            return getValue(command, ATTRIBUTE_AGREEMENT_ID, false);
        }
    }

    // Deletes an agreement.
    public static class DeleteAgreementCommandDefinition
    extends UnsupportedPhase2CommandDefinition
    {
        //---------------------------
        // Command agreement-->AGREEMENT
        //---------------------------

        public DeleteAgreementCommandDefinition()
        {
            // Same name and keyword as the create/update definition, but only DELETE is passed, so
            // the two definitions differ by operation alone.
            super(COMMAND_AGREEMENT, new String[] { KEYWORD_AGREEMENT }, new Operation[] { Operation.DELETE }, null);
        }

        @Override
        protected void internalInitializeAttributeDefinitions()
        throws ImportException
        {
            // Only the id is registered for delete, using the same flags as in the create/update
            // definition, so both definitions compute the same id for the same agreement.
            addAttributeDefinition(ATTRIBUTE_AGREEMENT_ID,
                                   true,
                                   null,
                                   false);
        }

        @Override
        protected String getId(Command command)
        throws ImportException
        {
            return getValue(command, ATTRIBUTE_AGREEMENT_ID, false);
        }
    }

    // Adds or removes a country of an agreement.
    public static class AddRemoveAgreementCountryCommandDefinition
    extends UnsupportedPhase2CommandDefinition
    {
        //---------------------------------
        // Command agreement-->AGREEMENTCOUNTRY
        //---------------------------------

        public AddRemoveAgreementCountryCommandDefinition()
        {
            // Country child: keyword "COUNTRY", operations ADD and REMOVE, parent "agreement".
            super(COMMAND_AGREEMENTCOUNTRY, new String[] { KEYWORD_AGREEMENTCOUNTRY }, new Operation[] { Operation.ADD, Operation.REMOVE }, new String[] { COMMAND_AGREEMENT });
        }

        @Override
        protected void internalInitializeAttributeDefinitions()
        throws ImportException
        {
            addAttributeDefinition(ATTRIBUTE_AGREEMENTCOUNTRY_ID,
                                   true,
                                   null,
                                   false);
        }

        @Override
        protected String getId(Command command)
        throws ImportException
        {
            // The country id alone forms the id of this child command.
            return getValue(command, ATTRIBUTE_AGREEMENTCOUNTRY_ID, false);
        }
    }
}
