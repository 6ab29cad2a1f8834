/*
 * Migrates the children of each queried parent. For every V_Owner child under a listed _NoIA
 * policy, it moves the child to the matching policy without that suffix and grants read, checkout
 * and show access tied to the parent. The core type and the policy list come from the migration
 * through the constructor. On close, the processor reads the shared completion flag, and when the
 * flag is "true" it creates or updates a database expression named after the core type.
 */
package com.calnera.vplm.teamengineering.datamigration;

import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.datamigration.mt.IDataMigrationProcessor;

import java.util.List;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;

class InheritedAccessPortAndCxProcessor implements IDataMigrationProcessor<BusinessObjectWithSelect>{

    private String _sCoreType = "";
    private String _sPolicies = "";
    
    public InheritedAccessPortAndCxProcessor(){
    }
    
    /**
     * With fewer than two elements both fields stay empty, and then isListedPolicy never matches,
     * so process changes nothing.
     */
    public InheritedAccessPortAndCxProcessor(String[] strings){
        if ((strings != null) && (strings.length > 1)){
            _sCoreType = strings[0];
            _sPolicies = strings[1];
        }
    }

    @Override
    public void init(Context context) throws Exception {
    }

    @Override
    public void close(Context context) {
        // The flag is "true" only if the migration's query returned nothing, so completion is
        // recorded on the pass after the last objects were migrated.
        CompletedInheritedAccessPortAndCxMigration.getInstance();
        String sMigrationFlag =
            CompletedInheritedAccessPortAndCxMigration.getMigrationFlag(_sCoreType);

        if ((null != sMigrationFlag) && ("true".equals(sMigrationFlag))){
            MigrationCompleted(context, _sCoreType);
        }
    }    

    @Override
    public void process(Context context, List<BusinessObjectWithSelect> objectList) throws Exception {
        String sId = "";
        boolean bErrorsEncountered = false;
        String sErrorMsg = "";
        for (BusinessObjectWithSelect obj : objectList) {
            sId = obj.getSelectData("id").trim();

            String sPolicies = "";
            String sIds = "";
            String sExists = "";
            
            // Selects policy, id and existence of every V_Owner child, with "|" as the output
            // separator.
            String sCmd = "print bus $1 select $2 $3 $4 dump $5";
            String sTokens = MqlUtil.mqlCommand(context, sCmd, new String[]{sId,
                                                                             "relationship[VPLMrel/" +
                                                                             _sCoreType +
                                                                             "/V_Owner].to.policy",
                                                                             "relationship[VPLMrel/" +
                                                                             _sCoreType +
                                                                             "/V_Owner].to.id",
                                                                             "relationship[VPLMrel/" +
                                                                             _sCoreType +
                                                                             "/V_Owner].to.exists",
                                                                             "|"});
            
            // tokens come as: all policies, then all ids, then all exists flags
            String[] asTokens = sTokens.split("\\|");
            
            // Splitting groups the values by selectable. With two children,
            // "P1|P2|id1|id2|TRUE|TRUE" gives six tokens and i=2, so j=0 pairs P1, id1 and TRUE.
            // An object with no children prints nothing, which splits to one empty token, so i=0
            // and the loop is skipped.
            int i = asTokens.length/3;
            for (int j=0; j<i; j++){
                sPolicies = asTokens[j];
                sPolicies = sPolicies.trim();
                sIds = asTokens[j+i];
                sIds = sIds.trim();
                sExists = asTokens[j+(2*i)];
                sExists = sExists.trim();

                try {
                    
                    // The policy must equal one non-empty entry of the comma-joined list.
                    if (isListedPolicy(_sPolicies, sPolicies)){
                        if ("TRUE".equals(sExists)) {
                            
                            // For example, VPLM_SMB_PORT_Definition_NoIA becomes
                            // VPLM_SMB_PORT_Definition.
                            String sNewPolicy = sPolicies.replace("_NoIA","");
                            sCmd = "mod bus $1 policy $2 add access bus $3 for $4 as $5, $6, $7";
                            // The child (sIds) is the object modified; the parent (sId) is named
                            // in the access grant under the key FromRelationshipKernel.
                            MqlUtil.mqlCommand(context, sCmd, new String[]{sIds, sNewPolicy, sId, "FromRelationshipKernel", "read", "checkout", "show"});
                            
                        }
                        else{
                            System.out.println("*** INCOHERENT DATA *** : composee " + sIds + " under composer " + sId + " does not exist");
                        }
                        
                    }
                }
                catch (MatrixException e) {
                    // The failure is caught per child, so the other children and objects are still
                    // processed; only the last message is kept.
                    sErrorMsg = "ERROR encountered: " + e.toString() + "\nERROR occured while migrating object " + sIds +
                         " under parent object " + sId;
                    bErrorsEncountered = true;
                }
            } 
            
        }
        // Reported once the whole batch has been tried, so an error never stops the migration of
        // other objects in the same list.
        if (bErrorsEncountered)
            throw new Exception(sErrorMsg);
    }

    private static boolean isListedPolicy(String sList, String sPolicy){
        // An empty policy, as from a child with no value, never matches, even if the list has an
        // empty entry.
        if (sPolicy.isEmpty())
            return false;
        for (String sEntry : sList.split(",")){
            if (sEntry.trim().equals(sPolicy))
                return true;
        }
        return false;
    }

    private static synchronized void MigrationCompleted(Context context, String sCoreType){
        String sCmd = "";
        try {
            // find out whether the completion expression already exists
            String sExpr = "CompletedInheritedAccess" + sCoreType + "Migration"; 
            sCmd = "list expr $1";
            // list expr prints the name back only when the expression exists, so equality with
            // sExpr means "already there".
            String sExistExpression = MqlUtil.mqlCommand(context, sCmd, new String[]{sExpr}).trim();

            if (sExpr.equals(sExistExpression))
            {
                // change the corresponding expression to make it TRUE
                sCmd = "mod expr $1 value $2";
                MqlUtil.mqlCommand(context, sCmd, new String[]{sExpr, "true"}).trim();

            }
            else
            {
                // create the expression with value true
                sCmd = "add expr $1 value $2";
                MqlUtil.mqlCommand(context, sCmd, new String[]{sExpr, "true"}).trim();
            }
        }
        catch (Exception e) {
            // Failures are only printed, never thrown, so close completes even when the flag
            // cannot be written.
            System.out.println("ERROR encountered: " + e.toString() +
                                           "\nERROR occured while setting complete flag for " +
                                           sCoreType);
        }
    }
    
}
