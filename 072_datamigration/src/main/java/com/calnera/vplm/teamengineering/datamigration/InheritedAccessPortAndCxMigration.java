/*
 * Drives one pass of the access migration for ports or connections. init turns the job arguments
 * into a core type, a list of _NoIA policies, a where clause and a cap on objects.
 * createObjectIterator then queries PLMReference objects, including subtypes, whose V_Owner
 * relationship leads to a child under one of those policies, and returns no more than the cap.
 * createObjectProcessor passes the core type and the policies on to the processor. When the query
 * is empty, the shared completion flag is set, so the processor records completion when it closes.
 */
package com.calnera.vplm.teamengineering.datamigration;

import com.calnera.datamigration.mt.IDataMigration;
import com.calnera.datamigration.mt.IDataMigrationProcessor;
import com.calnera.datamigration.mt.MTParameters;

import java.util.Iterator;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.StringList;

public class InheritedAccessPortAndCxMigration implements IDataMigration<BusinessObjectWithSelect>{

    private String _sCoreType = "";
    private String _sPolicies = "";
    private String _sWhereClause = "";
    private String _sMaxNbrOfRef = "";

    public InheritedAccessPortAndCxMigration() {
    }
    
    @Override
    public boolean supportMultiThreading() {
        // Single-threaded, so the static completion flag and the creation of the completion
        // expression are not exercised concurrently by this job.
        return false;
    }

    @Override
    public IDataMigrationProcessor<BusinessObjectWithSelect> createObjectProcessor() {
        // The processor depends on the order of this array: core type first, then policies. If
        // init saw no core type, both are empty strings.
        return new InheritedAccessPortAndCxProcessor(new String[]{_sCoreType,_sPolicies});
    }

    @Override
    public Iterator<BusinessObjectWithSelect> createObjectIterator(Context ctx) throws Exception {
        QueryIterator queryIterator = null;

        try {
            Query boQuery = new Query();
            boQuery.setBusinessObjectType("PLMReference");
            boQuery.setBusinessObjectName("*");
            boQuery.setBusinessObjectRevision("*");
            boQuery.setVaultPattern("vplm*");
            // Expanding the type means subtypes of PLMReference match as well.
            boQuery.setExpandType(true);
            boQuery.setWhereExpression(_sWhereClause);
            StringList slSelectable = new StringList();
            slSelectable.add("id");
            // Only "id" is selected, which is the single value the processor reads from each
            // object; 1024 is the page size passed to the query iterator.
            queryIterator = boQuery.getIterator(ctx, slSelectable, (short)1024);

            // nothing left to migrate: mark this core type as completed
            if (!queryIterator.hasNext()){
                CompletedInheritedAccessPortAndCxMigration.getInstance();
                CompletedInheritedAccessPortAndCxMigration.setMigrationFlag(_sCoreType, "true");
            }
            IteratorAdapterForMaxNbrBO adapterForMaxNbrBO = new IteratorAdapterForMaxNbrBO(queryIterator);
            // Throws NumberFormatException when no MaxNbrOfRef_ argument was given, because
            // _sMaxNbrOfRef is then empty; the catch below wraps this in a plain Exception.
            adapterForMaxNbrBO.init(Integer.parseInt(_sMaxNbrOfRef));
            return adapterForMaxNbrBO;
        }
        catch (Exception e) {
            throw new Exception(e);
        }
    }

    @Override
    public void init(Context context, MTParameters mtParameters, String[] strings) throws Exception {
        
        // Arguments are read in order, and a later one overrides an earlier one. For example,
        // {"PLMPort","MaxNbrOfRef_500"} gives core type PLMPort and cap "500".
        if ((strings != null) && (strings.length > 0)){

            for (String sNewArg : strings){
                if ("PLMPort".equalsIgnoreCase(sNewArg)){
                    _sCoreType = "PLMPort";
                    _sPolicies = "VPLM_SMB_PORT_Definition_NoIA,VPLM_SMB_PORT_Evaluation_NoIA,VPLM_SMB_PORT_Resource_NoIA";
                    // For PLMPort this gives: relationship[VPLMrel/PLMPort/V_Owner].to.policy
                    // matchlist '<three policies>' ',' and the comma-joined policy list doubles as
                    // the matchlist argument.
                    _sWhereClause =
                            "relationship[VPLMrel/" + _sCoreType
                            + "/V_Owner].to.policy matchlist '"
                            + _sPolicies + "' ','";
                }
                else if ("PLMConnection".equalsIgnoreCase(sNewArg)){
                    _sCoreType = "PLMConnection";
                    _sPolicies = "VPLM_SMB_CX_ActionApplicability_NoIA,VPLM_SMB_CX_ActionAttachments_NoIA,VPLM_SMB_CX_ActionImplementation_NoIA,VPLM_SMB_CX_ActionInputs_NoIA,VPLM_SMB_CX_Definition_NoIA,VPLM_SMB_CX_DesignPrj_NoIA,VPLM_SMB_CX_DesignWS_NoIA,VPLM_SMB_CX_Evaluation_NoIA,VPLM_SMB_CX_Management_NoIA,VPLM_SMB_CX_PostIt_Management_NoIA,VPLM_SMB_CX_PostIt_Management_WithRevSeq_NoIA,VPLM_SMB_CX_Resource_NoIA,VPLM_SMB_CX_Task_Management_NoIA,VPLM_SMB_CX_Task_Management_WithRevSeq_NoIA,VPLM_PosDeliverableCnx_NoIA";
                    _sWhereClause =
                            "relationship[VPLMrel/" + _sCoreType
                            + "/V_Owner].to.policy matchlist '"
                            + _sPolicies + "' ','";
                }
                else if (sNewArg.indexOf("MaxNbrOfRef_") != -1){
                    // Keeps the text after the prefix unparsed, e.g. "MaxNbrOfRef_500" gives
                    // "500"; it is parsed only in createObjectIterator.
                    _sMaxNbrOfRef = sNewArg.substring("MaxNbrOfRef_".length());
                }
                else{
                    // An argument that is neither a core type nor a cap clears all four fields,
                    // including values set by earlier arguments, so {"PLMPort","other"} leaves
                    // nothing configured.
                    _sCoreType = "";
                    _sPolicies = "";
                    _sWhereClause = "";
                    _sMaxNbrOfRef = "";
                }
                
            }
            System.out.println("******* _sCoreType = " + _sCoreType);
            System.out.println("******* _sPolicies = " + _sPolicies);
            System.out.println("******* _sWhereClause = " + _sWhereClause);
            System.out.println("******* _sMaxNbrOfRef = " + _sMaxNbrOfRef);
        }
    }

    @Override
    public void close(Context context) {
        // NOTHING TO DO HERE
    }
    
}
