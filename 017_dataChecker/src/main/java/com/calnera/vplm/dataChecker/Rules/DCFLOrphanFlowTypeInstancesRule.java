package com.calnera.vplm.dataChecker.Rules;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.calnera.plmql.cmd.PLMID;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCMappingMngt;
import com.calnera.vplm.dataChecker.DCRule;
import com.calnera.vplm.dataChecker.IDCRule;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Hashtable;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.PathQuery;
import matrix.db.PathQueryIterator;
import matrix.db.Relationship;
import matrix.db.RelationshipQuery;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipWithSelect;
import matrix.db.RelationshipWithSelectItr;
import matrix.db.RelationshipWithSelectList;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * This rule detects orphan flow type relation instances i.e. relation instances whose physical id
 * is not targeted by any VPMSemanticRelation with the expected port role.
 * The source of the analyzed instances is an instance of the aggregating reference
 * (RFLVPMLogicalReference for RFLVPMSystemTypeInstance, RFLPLMFunctionalReference otherwise).
 * 
 * This rule can manage MIDAM with/without the presence of the SR on path (environment variable SRonPATH set)
 */
public class DCFLOrphanFlowTypeInstancesRule extends DCRule implements IDCRule 
{
    final private static String m_relationshipTypePrefix = "VPLMrel/";
    final private static String m_businessObjectTypePrefix = "VPLMtyp/";
    
    /**
     * Static and rewritten on every check call, so two instances checking different types
     * concurrently would overwrite each other's value.
     */
    private static String m_aggregatingReferenceTypeName = null;
    /**
     * Role value compared against the semantic relation role attribute; set by check before any
     * lookup uses it.
     */
    private static String m_PortRelationRoleValue =  null;
    
    private static final String MX_ID_TAG = "MX_ID";
    
    /* Enovia Path object identification constants 
    ********************************************* */
    // ENOVIA Relationship identification constants
    private static final String _PATH_TYPE_AS_STRING_ = "SemanticRelation";
    private static final String _REL_TYPE_AS_STRING_  = "VPLMrel/VPMSemanticRelation";
    
        //! MQL attributes names on ENOVIA path
    private static final String MX_Path_Role_ATTR         = "Role"; 
    private static final String MX_Role_ATTR              = "VPLMatt/VPMSemanticRelation/V_Role"; 
    private static final String MX_TargetPIDs_ATTR        = "VPLMatt/VPMSemanticRelation/V_TargetPIDs";
    private static final String MX_PLMExternalID_ATTR     = "VPLMatt/PLMEntity/PLM_ExternalID";
    
    private static final String MX_ID_SELECTABLE            = "id"; 
    private static final String MX_Path_Role_SELECTABLE     = "attribute[" + MX_Path_Role_ATTR + "]";
    private static final String MX_Role_SELECTABLE          = "attribute[" + MX_Role_ATTR +"]";
    private static final String MX_TargetPIDs_SELECTABLE    = "attribute[" + MX_TargetPIDs_ATTR +"]";
    private static final String MX_PLMExternalID_SELECTABLE = "attribute[" + MX_PLMExternalID_ATTR +"]"; 

    //add for messages conditioned by option -v (verbose)
    private static boolean m_verboseMode = true; //true by default
    
    //set when the environment variable SRonPATH is defined: semantic relations are then queried as paths
    private static boolean m_isSRonPathActivated = false;
    
    /**
     * Read once at class load; changing SRonPATH afterwards has no effect within the same process.
     */
    static
    {
        if (null != System.getenv("SRonPATH"))
        {
            m_isSRonPathActivated = true;
        }        
    }

    
    public void init (String error, String type, boolean fullCheckOption) throws VPMDataCheckerException
    {
        super.setErrorName (error);
        super.setTypeName (type);
        super.setfullCheck(fullCheckOption);
        
        //add for messages conditioned by option -v (verbose)
        m_verboseMode = VPMDataChecker.getVerboseMode();
    }

    
    
    /**
     * (non-Javadoc)
     * @see com.calnera.vplm.dataChecker.IDCRule#check(matrix.db.Context, java.io.BufferedWriter)
     */
    public void check(Context context, BufferedWriter writer) throws VPMDataCheckerException 
    {
        // The rule's type name is given without prefix, so "VPLMrel/" is prepended to form the
        // relationship type queried.
        String relationshipType = m_relationshipTypePrefix + this.getTypeName();
        
        if (m_verboseMode)
        {
            System.out.println("type to analyze = "+relationshipType);
        }
        // The comparison ignores case, so "rflvpmsysteminstance"-style spellings of the system
        // type also select the logical reference and role 176.
        if(this.getTypeName().equalsIgnoreCase("RFLVPMSystemTypeInstance"))
        {
            m_aggregatingReferenceTypeName = m_businessObjectTypePrefix + "RFLVPMLogicalReference";
            m_PortRelationRoleValue = "176";
        }
        else 
        {
            //otherwise type to analyze is related to FL
            m_aggregatingReferenceTypeName = m_businessObjectTypePrefix + "RFLPLMFunctionalReference";
            m_PortRelationRoleValue = "4";
        }
        
        RelationshipQuery relationshipQuery = new RelationshipQuery();
        RelationshipQueryIterator relationshipQueryIterator = null;
        
        try
        {
            relationshipQuery.open(context);
            relationshipQuery.setVaultPattern("*");
            relationshipQuery.setRelationshipType(relationshipType);

            StringList relationshipSelectList = getDetectSelectList();
            // "id" is appended to the rule's detect select list so the MX id of each hit can be
            // reported and later used by fix.
            relationshipSelectList.add(MX_ID_SELECTABLE);
            
            // select relationships whose source object is an instance of the Aggregating Reference
            String strWhereClause = "from.type.kindof[" + m_aggregatingReferenceTypeName + "]==true";
            
            /* set the where clause */
            relationshipQuery.setWhereExpression(strWhereClause);
        
            // A read transaction is started only when none is active; the finally block resumes
            // the context either way.
            if (false== context.isTransactionActive())
            {
                context.start(false);   
            }

            // Fetch size 0 retrieves all matching instances in one call, so memory grows with the
            // number of relationships of this type.
            relationshipQueryIterator = relationshipQuery.getIterator(context, 
                                                                    relationshipSelectList, 
                                                                    (short)0 //retrieve all instances in a single call
                                                                    );
            
            /* dump query result */
            while (relationshipQueryIterator.hasNext())
            {   
                /* get next relation instance details */
                RelationshipWithSelect relationshipWithSelectItem = relationshipQueryIterator.next();
                
                /* get the MXid of the current relationship instance */
                String mxId = relationshipWithSelectItem.getSelectData(MX_ID_SELECTABLE);
                // physicalid, type, logicalid and majorid are read below but only "id" is added
                // here, so they must come from getDetectSelectList.
                String physicalId = relationshipWithSelectItem.getSelectData("physicalid");
                String externalId = relationshipWithSelectItem.getSelectData(MX_PLMExternalID_SELECTABLE);                
               
                // Okay, now look if the expected instance is pointed by a SR with the port role
                boolean isAnyInstanceWithTheSameName = isInstancePointedByRelation(context, physicalId, m_PortRelationRoleValue);
                /* Object must be the end of a Port relation for at least one instance
                 * Otherwise it is an orphan.
                 */
                if (false == isAnyInstanceWithTheSameName)
                {                     

                    // The stored M1 type is mapped back to its dictionary type to build the
                    // modeler-qualified type name used in the PLMID.
                    IVPLMCoreDictionaryType        coreDictionnaryType = DCMappingMngt.mapM1Rel (relationshipWithSelectItem.getSelectData("type"));
                    String typeWithModelerName = coreDictionnaryType.getModeler(context).getName(context)+ "/" + coreDictionnaryType.getName(context);
                    String logicalId = relationshipWithSelectItem.getSelectData("logicalid");
                    //fall back on the physical id when no major id is returned
                    String majorId = relationshipWithSelectItem.getSelectData("majorid"); 
                    // A non-null majorid is assumed; an empty one is replaced by the physical id
                    // so the PLMID always carries a major id.
                    if (0 == majorId.length())
                    {
                        majorId=physicalId;
                    }
                
                    
                    // The PLMID line lets the error be identified in PLMQL form independently of
                    // the MX id.
                    PLMID plmid = new PLMID(typeWithModelerName,  physicalId, logicalId, majorId); 

                    //one more ERROR found
                    oneMoreErrorFound ();

                    startWriteError (writer);

                    // The error block writes both MX_ID and an ATTRIBUTE/VALUE pair with the same
                    // id; fix accepts either form.
                    writer.write("\tPLMID=\"" + plmid.toPLMQLFormat() + "\"" + "\n");                    

                    // write the TYPE of the inconsistent object
                    writer.write( "\tTYPE=\"" + normalize (relationshipType) + "\"" +  "\n");
                        
                    // write the MX_ID of the inconsistent object
                    writer.write( "\tMX_ID=\"" +mxId + "\"" +  "\n");

                    //MX_ID attribute and his value 
                    writer.write("\tATTRIBUTE=\"" + normalize(MX_ID_TAG) + "\"" + "\n");
                    writer.write("\tVALUE=\"" + normalize(mxId) + "\"" + "\n");
                    // Closes the header of the error entry before endWriteError finishes it.
                    writer.write ("\t>\n"); 
                    
                    if (m_verboseMode)
                    {
                        System.out.println("===> Object (PLMExternalID = "+externalId+", mxid = "+mxId+") must be deleted.");
                    }

                    //end of writing error protocol
                    endWriteError(writer);
                }
                else
                {
                    if (m_verboseMode)
                    {
                        System.out.println("===> Object (PLMExternalID = "+externalId+", mxid = "+mxId+") is valid.");
                    }
                }
            }
        }// end of try
        catch (IOException e) 
        {
            // Only the first failure sets the global return code; 20 marks an I/O failure while
            // writing the report.
            if (0 == VPMDataChecker.getGlobalRc())
            {
                VPMDataChecker.setGlobalRc(20); 
            }                
            e.printStackTrace(System.err);
            // not a real BC: we just want to transmit a detailed error message to the VPMDataChecker
            throw new VPMDataCheckerException (e.getMessage()); 
        } 
        catch (MatrixException matrixException) 
        {
            if (0 == VPMDataChecker.getGlobalRc())
            {
                // 26 marks a database failure; an earlier non-zero code is kept.
                VPMDataChecker.setGlobalRc(26); 
            }                
            matrixException.printStackTrace(System.err);
            // not a real BC: we just want to transmit a detailed error message to the VPMDataChecker
            throw new VPMDataCheckerException (matrixException.getMessage()); 
        }
        finally
        {
            /* free matrix objects */
            if (null != relationshipQueryIterator)
            {
                // The iterator is closed before the query it belongs to.
                relationshipQueryIterator.close();
                relationshipQueryIterator = null;
            }
            
            try
            {
                relationshipQuery.close(context);
                relationshipQuery = null;
                // Resumes the context whether or not this method started the transaction.
                if(null != context ) context.resume();
            } catch (MatrixException matrixException) 
            {
                // A close failure in finally replaces any exception already propagating from the
                // try block.
                if (0 == VPMDataChecker.getGlobalRc())
                {
                    VPMDataChecker.setGlobalRc(26); 
                }                
                matrixException.printStackTrace(System.err);
                // not a real BC: we just want to transmit a detailed error message to the VPMDataChecker
                throw new VPMDataCheckerException (matrixException.getMessage()); 
            }
        }
    }

    
    /**
     * Tells whether a semantic relation with the given role targets the given physical id.
     * @param context
     * @param physicalId physical id looked for in the target PIDs
     * @param role role value of the semantic relation
     * @return true if at least one such semantic relation exists
     * @throws MatrixException
     */
    private boolean isInstancePointedByRelation (Context context, String physicalId, String role) throws MatrixException
    {
        boolean returnValue = false;
  
        // With SRonPATH set, semantic relations are searched as paths by contained id instead of
        // by attribute pattern.
        if (m_isSRonPathActivated) /* SRonPATH option available ; use optimized query */
        {
            // look for a semantic relation path with this role containing the physical id
            StringList pidList = new StringList(1);
            pidList.add(physicalId);   

            PathQuery pathQuery = new PathQuery();
            pathQuery.setPathType(_PATH_TYPE_AS_STRING_);
            // CONTAINS matches paths that include the physical id; the role filter narrows them to
            // the expected port role.
            pathQuery.setCriterion(PathQuery.CONTAINS, pidList);
            pathQuery.setWhereExpression( new StringBuffer(MX_Path_Role_SELECTABLE +".value==" +role).toString());

            StringList selectList = new StringList();
            selectList.add(MX_TargetPIDs_SELECTABLE);
            
            PathQueryIterator pQueryItr = pathQuery.getIterator (context,
                                                                 selectList,
                                                                 (short) 0, // fetch bloc
                                                                 null,
                                                                 false);
            // Only existence matters; the selected target PIDs are never read.
            if (pQueryItr.hasNext())
            {
                returnValue = true;
            }
            // Iterator and query are not closed if getIterator or hasNext throws.
            pQueryItr.close();
            pathQuery.close(context);
        }
        else //SRonPath not activated, use standard non optimized request
        {
            // look for a semantic relation with this role whose target PIDs contain the physical id
            StringList selectList = new StringList();
            selectList.add(MX_TargetPIDs_SELECTABLE);

            // The role is compared unquoted as a value, e.g.
            // "attribute[VPLMatt/VPMSemanticRelation/V_Role].value==4".
            StringBuffer strbuf = new StringBuffer(MX_Role_SELECTABLE +".value==" +role);
            strbuf.append(" && " +
                    MX_TargetPIDs_SELECTABLE + 
                    ".value ~~ \'");
            // The id is wrapped in wildcards, so it matches when it appears anywhere in the target
            // PID list string.
            strbuf.append("*"+physicalId+"*\'");
            // Queries all VPMSemanticRelation connections in the "vplm" vault with no limit, once
            // per checked instance.
            RelationshipWithSelectList rwsl = Relationship.query(context, 
                                                                _REL_TYPE_AS_STRING_, 
                                                                "vplm", 
                                                                strbuf.toString(), 
                                                                (short)0, 
                                                                selectList, 
                                                                new StringList());
 
            
            RelationshipWithSelectItr itr = new RelationshipWithSelectItr(rwsl);
            // One result is enough to mark the instance as pointed to.
            if (itr.next())
            {
                returnValue = true;
            }
        }
        return returnValue;
    }    

    /*
     *  Delete the orphan relationship instance reported by the error.
     * The mql command used is "delete connection".
     * 
     ** The MX_ID of the offending instance is read from the error
     * (MX_ID entry, or ATTRIBUTE/VALUE pair when ATTRIBUTE is MX_ID).
    */
    public void fix(Context context, DCError dcError) throws VPMDataCheckerException 
    {
        String mxId=null;
        Hashtable hashtableError = dcError.getHashtableError();
        // Prefers the MX_ID entry written by check; falls back to the ATTRIBUTE/VALUE pair.
        mxId = (String)hashtableError.get(MX_ID_TAG);

        if (null== mxId)
        {
            String attribute = (String)hashtableError.get("ATTRIBUTE");
            String valueAttribute = (String)hashtableError.get("VALUE");

            // If the ATTRIBUTE entry is missing this throws NullPointerException; if it names
            // another attribute mxId stays null.
            if (attribute.equalsIgnoreCase(MX_ID_TAG)) mxId = valueAttribute;
        }

        boolean result = false;
        MQLCommand mqlCommand = new MQLCommand();     

        try 
        {
            // The command is not closed when executeCommand throws.
            mqlCommand.open(context);

            // delete the offending relationship instance
            result = mqlCommand.executeCommand(context,
                                               "delete connection $1",
                                               new String[] { mxId});          

            mqlCommand.close(context);
            
            if (m_verboseMode)
            {
                if (result == true)
                {
                    System.out.println("Relationship instance identified by mxid = "+mxId+" sucessfully deleted");
                }
                else 
                {
                    System.out.println("Unable to delete the relationship instance identified by mxid = "+mxId);
                }
            }
            
            // A false result becomes an exception so the caller sees the deletion as failed,
            // whatever the verbose setting.
            if (!result) throw new VPMDataCheckerException("Unable to delete the relationship instance identified by mxid = "+mxId);
            
        } catch (MatrixException matrixException) 
        {
            // Only the first failure sets the global return code; 26 marks a database failure.
            if (0 == VPMDataChecker.getGlobalRc())
            {
                VPMDataChecker.setGlobalRc(26); 
            }                
            matrixException.printStackTrace(System.err);
            // not a real BC: we just want to transmit a detailed error message to the VPMDataChecker
            throw new VPMDataCheckerException (matrixException.getMessage()); 
        } 
    }
}
