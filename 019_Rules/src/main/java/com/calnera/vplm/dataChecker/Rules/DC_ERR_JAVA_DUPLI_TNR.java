/*
 * Finds business objects that share one type, name and revision among the types that the mxTNR
 * unique key covers, and reports which copies can be deleted. check first reads the covered types.
 * It then collects the duplicated triplets, either from an MQL validate unique run or, in replay
 * mode, from a fixed list. Each triplet becomes a DCDuplicateTNRObject, whose constructor queries
 * the matching object ids. For each id, check gathers the attribute names, attribute values and
 * interfaces into a DCSingleTNRObject, compares the copies pairwise, and splits them into copies
 * proposed for deletion, copies to check by hand and non-VPLM copies. writeError writes one entry
 * per copy with its PLMID, and fix deletes the object whose physical id an entry carries.
 */
package com.calnera.vplm.dataChecker.Rules;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.calnera.plmql.cmd.PLMID;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCMappingMngt;
import com.calnera.vplm.dataChecker.DCRuleIRPC;
import com.calnera.vplm.dataChecker.IDCRule;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/**
 * Rule object. init must run before check. The result lists below are static, so every instance of
 * the rule shares them, and they keep what earlier calls of check added to them.
 */
public class DC_ERR_JAVA_DUPLI_TNR extends DCRuleIRPC implements IDCRule
{
    /**
     * Regex used to split pipe-dumped MQL rows. It is public and static, so it is shared by all
     * instances, and getSplitSeparator fills it on first use while it is still null.
     */
    public static String  _splitSeparator                     = null; 
    
    // Objets de la classe DCDuplicateTNRObject
    // ------------------------------------------------------
    private static List<DCDuplicateTNRObject> _ListOfDoublons = new ArrayList<DCDuplicateTNRObject>();
    /**
     * Non-VPLM copies of all triplets, minus the first copy of each triplet. In the shown code
     * this list is printed only in verbose mode and is not passed to writeError.
     */
    private static List<DCSingleTNRObject> _CBPObjectsList    = new ArrayList<DCSingleTNRObject>();
    /**
     * Copies proposed for deletion; check writes each one as an error entry through writeError.
     */
    private static List<DCSingleTNRObject> _objClientForDeletionList   = new ArrayList<DCSingleTNRObject>();
    /**
     * VPLM copies that differ from the others or are linked. check writes them through writeError,
     * but between XML comment markers after a banner.
     */
    private static List<DCSingleTNRObject> _objManualFixList = new ArrayList<DCSingleTNRObject>();
    // ------------------------------------------------------
    
    private static final String PLMENTITY                    = "PLMEntity";                                             
    /**
     * Selectable for the PLM_ExternalID attribute. writeError reads it for each copy and writes it
     * only when it is non-empty.
     */
    private static final String EXTID_ATT_PLMENTITY          = "attribute[PLMEntity.PLM_ExternalID]";
    private static final String PIPE_SEPARATOR               = "|";
    
    // TNR triplets (type, name, revision) simulated in replay mode
    private static List<String> _tnrDuplicateDataList      = new ArrayList<String>();
    
    /**
     * Type names covered by the mxTNR key, each mapped to itself so that containsKey works as a
     * set-membership test. setHashTNRTypeList fills it at the start of each check.
     */
    protected Hashtable<String,String> _hashTNRTypes       = new Hashtable<String, String>();
    /**
     * Replay switch: replay mode is on only when this environment value equals YES, ignoring case.
     * It is read once when the class loads, so a later change to the environment has no effect.
     */
    private static String tnr_odt_replay                   = null;
        
    static {tnr_odt_replay = System.getenv("DUPLI_TNR_ODT_REPLAY_YES");}
    
	/**
	 * Sets the error and type names the rule reports under, then calls the parent class init.
	 */
	public void init(String errorName,String typeName, boolean bWithVault) throws VPMDataCheckerException 
    {
		setErrorName(errorName);
		setTypeName(typeName);
        super.init();
	}
    
    @Override
    public  String getErrorName() 
    {
        return null;
    }
    
    
    // ------------------------------------------------------------------------------------------------
    
    private void setHashTNRTypeList(Context context) throws VPMDataCheckerException
    {
    	// Reads the type list of the mxTNR unique key as one pipe-dumped string, sorts it and
    	// stores each name in _hashTNRTypes. When the command returns false, the method returns
    	// with the set unchanged, so check then filters against whatever the set already held. A
    	// MatrixException records return code 42, unless a code is already set, and is rethrown as
    	// a VPMDataCheckerException.
    	try
    	{
    		MQLCommand mql = new MQLCommand();
    		mql.open(context);
            String strCmd      = "print uniquekey $1 select $2 dump  $3 ";
            String strResult   = null;
            String[] tmp       = null;
            
    		// The array fills $1, $2 and $3 in order: the key name, the selectable, then the dump
    		// separator.
    		if(true != mql.executeCommand(context, strCmd,new String[]{"mxTNR","type","|"}))
    		{
    			return;
    		}
    		strResult  = mql.getResult().trim();
    		mql.close(context);
    		
            if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
            {
                System.err.println("getHashTNRTypes:strResult=>>"+strResult+"<<<");
            }
    		
            // String.split drops trailing empty fields. So A|B gives two names, and an empty
            // result gives one empty string, which the test below rejects.
            tmp = strResult.split("\\|");
            
            
            // A single field (no "|" in the result) is a list of one type; an empty result is no list.
            if(null != tmp && tmp.length > 0 && false == tmp[0].isEmpty())
            {
                // The sort only changes the order of the trace lines; the Hashtable ends up with
                // the same content either way.
                Arrays.sort(tmp); 
                for(int j = 0;j <= (tmp.length-1); j++)
                {
                    if (VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() > 2))
                    {
                        System.err.println("getHashTNRTypes:tmp["+j+"]=>>"+tmp[j]+"<<<");
                    }
                    _hashTNRTypes.put(tmp[j],tmp[j]);
                }
            }
            else
            {
                // Placeholder entry used when the key lists no type. It keeps size() above zero
                // for the replay-mode test in check.
                _hashTNRTypes.put("NONE", "NONE");
            }
    	}
    	catch(MatrixException e)
    	{
    	    e.printStackTrace(System.err);
            
    		// A global return code is set only while it is still 0, so the first failure of a run
    		// keeps its code. Every handler in this class follows the same pattern.
    		if(0 == VPMDataChecker.getGlobalRc())
    		{
    			VPMDataChecker.setGlobalRc(42);
    		}
    		throw new VPMDataCheckerException(e.getMessage());
    	}
        return;
    }


    //-----------------------------------------------------------------------------------
    private boolean tnrConstEnableCheck(Context context) throws VPMDataCheckerException
    {
        // Asks whether the mxTNR key is enabled, and returns true only when the trimmed result
        // starts with true, ignoring case. check only prints a warning banner from the answer and
        // continues either way.
        try
        {
            MQLCommand mql = new MQLCommand();
            mql.open(context);
            String strCmd = "print uniquekey $1 select $2 dump  $3 ";
            
            // When the command fails and no return code is set yet, it sets 42 and throws. When a
            // code is already set, it returns false instead, which check treats like a disabled
            // key.
            if(true != mql.executeCommand(context, strCmd,new String[]{"mxTNR","enabled","|"}))
            {
                System.err.println("tnrConstEnableCheck: executeCommand FAILED.");
                if(0 == VPMDataChecker.getGlobalRc())
                {
                    VPMDataChecker.setGlobalRc(42);
                    throw new VPMDataCheckerException("DataChecker: DC_ERR_JAVA_DUPLI_TNR rule: tnrConstEnableCheck: executeCommand FAILED.");
                }
                return false;
            }
                
            String strResult  = mql.getResult().trim();
            if(VPMDataChecker.getVerboseMode())
            {
                System.err.println("tnrConstEnableCheck strResult=>>"+strResult+"<<<");
            }
            
            mql.close(context);
    
            if(true != strResult.toLowerCase().startsWith("true"))
            {
                return false;
            }
            return true;
        }
        catch(MatrixException e)
        {
            e.printStackTrace(System.err);
            if(0 == VPMDataChecker.getGlobalRc())
            {
                VPMDataChecker.setGlobalRc(42);
            }
            throw new VPMDataCheckerException(e.getMessage());
        }
    }
    
    /**
     * Sets the shared separator to the regex for a literal pipe. The backslash is needed because a
     * bare | is regex alternation between two empty patterns, which would split between every
     * character.
     */
    public void setSplitSeparaor()
    {
    	_splitSeparator = "\\|";
    }
    
    /**
     * Fills the separator on first use, so callers never see null. Every row split in this class
     * goes through this getter.
     */
    public String getSplitSeparator()
    {
    	if(null == _splitSeparator)
    	{
    		setSplitSeparaor();
    	}
    	return _splitSeparator;
    }
    
    //-----------------------------------------------------------------------------------
    private String buildAttributeSelectClause(Context context, String strName) throws VPMDataCheckerException
    {
        // Builds a space-separated list of attribute[...] selectables for the given object. The
        // names are sorted, and the seven stamp, modification and version attributes are left out,
        // so two copies that differ only in those still compare equal. Example: attributes
        // B|A|CESTAMP give "attribute[A] attribute[B] " with a trailing space. It returns null
        // when the object has at most one attribute, and an empty string when the print command
        // returns false.
        String strSelectClause = null;
        StringBuffer attBuffer = new StringBuffer();
        
        try
        {
            String strResAtt  = "";
            MQLCommand mql = new MQLCommand();
            mql.open(context);
            
            // At its only call site in check, strName is an object id, passed as $1.
            if(true ==  mql.executeCommand(context, "print bus $1  select attribute dump $2 ",new String[]{strName,"|"}))
            {
                strResAtt = mql.getResult().trim();
                mql.close(context);
                
                String[] tmp = strResAtt.split("\\|");
                // A dump with one field or none counts as nothing to compare, so an object with a
                // single attribute also yields null.
                if(null != tmp && tmp.length <= 1)
                {
                    return strSelectClause;
                }
                
                Arrays.sort(tmp); 
    
                for(int j = 0;j <= (tmp.length-1); j++)
                {
                    // The exclusion list holds both the path-style and the dotted forms of the
                    // same names, so either naming is skipped.
                    if(
                              (false == tmp[j].equals("VPLMsys/CESTAMP"))
                          &&  (false == tmp[j].equals("VPLMatt/PLMEntity/C_modified"))
                          &&  (false == tmp[j].equals("VPLMatt/PLMReference/V_VersionID"))
                          &&  (false == tmp[j].equals("CESTAMP"))
                          &&  (false == tmp[j].equals("PLMInstance.C_modified"))                   
                          &&  (false == tmp[j].equals("PLMEntity.C_modified"))
                          &&  (false == tmp[j].equals("PLMReference.V_VersionID"))
                    )
                    {
                        attBuffer.append("attribute[");
                        attBuffer.append(tmp[j]);
                        attBuffer.append("] ");
                    }
                }
            }
        }
        catch(MatrixException e)
        {
            e.printStackTrace(System.err);
            if(0 == VPMDataChecker.getGlobalRc())
            {
                VPMDataChecker.setGlobalRc(43);
            }
            throw new VPMDataCheckerException(e.getMessage());
        }
        if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
        {   
            System.err.println("buildAttributeSelectClause: strSelectClause=>"+attBuffer.toString()+"<");
        }
        strSelectClause = attBuffer.toString();
        
        return strSelectClause;
    }
    
    //-----------------------------------------------------------------------------------
    private String getAttributesValues(Context context, String objID) throws VPMDataCheckerException
    {
        // Returns the pipe-dumped values of the attributes that buildAttributeSelectClause lists,
        // in the same sorted order, so equal strings mean equal values attribute by attribute. It
        // runs two commands: one that lists the attribute names, then one parameterised print that
        // selects all the kept attributes at once.
        int argIt                   = 0;
        String strAttrValues        = null;
        StringBuffer sbSelectbuffer = new StringBuffer();
        List<String> mqlArgList     = new ArrayList<String> ();
        
        try
        {
            String strResAtt = "";
            MQLCommand mql   = new MQLCommand();
            mql.open(context);
            
            if(true ==  mql.executeCommand(context, "print bus $1 select attribute dump $2 ",new String[]{objID,"|"}))
            {
                strResAtt = mql.getResult().trim();
                if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  2))
                {
                    System.err.println("getAttributesValues:strResult=>>"+strResAtt+"<<<");
                }
                mql.close(context);
                
                String[] tmp = strResAtt.split("\\|");
                // Returns null when the object has at most one attribute, matching the null that
                // buildAttributeSelectClause gives for the same object.
                if(null != tmp && tmp.length <= 1)
                {
                    return strAttrValues;
                }
                
                // Builds the second command with one numbered placeholder per kept attribute, so
                // each attribute[...] expression is passed as an argument instead of being spliced
                // into the command text. Example: kept attributes A and B give "print bus $1
                // select  $2 $3 dump $4" with the arguments objID, attribute[A], attribute[B] and
                // |.
                sbSelectbuffer.append("print bus $1 select ");
                mqlArgList.add(objID);
                // Placeholder $1 is the object id, so the attribute placeholders start at 2. The
                // dump placeholder takes the number that follows the last attribute.
                argIt = 2;
                Arrays.sort(tmp); 
                
                for(int j = 0;j <= (tmp.length-1); j++)
                {
                    if(
                              (false == tmp[j].equals("VPLMsys/CESTAMP"))
                          &&  (false == tmp[j].equals("VPLMatt/PLMEntity/C_modified"))
                          &&  (false == tmp[j].equals("VPLMatt/PLMReference/V_VersionID"))
                          &&  (false == tmp[j].equals("CESTAMP"))
                          &&  (false == tmp[j].equals("PLMInstance.C_modified"))
                          &&  (false == tmp[j].equals("PLMEntity.C_modified"))
                          &&  (false == tmp[j].equals("PLMReference.V_VersionID"))
                    )
                    {
                        mqlArgList.add("attribute[" + tmp[j] +"]");
                        sbSelectbuffer.append(" $");
                        sbSelectbuffer.append(new Integer(argIt++).toString());
                    }
                }
                sbSelectbuffer.append(" dump $");
                sbSelectbuffer.append(new Integer(argIt++).toString());
                mqlArgList.add("|");
                
                if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  2))
                {   
                    System.err.println("getAttributesValues: buf=>>"+sbSelectbuffer.toString()+"<<");
                    
                    for(int i =0; i<mqlArgList.size(); i++)
                    {
                        System.err.println("getAttributesValues: args["+i+"] =>>"+mqlArgList.get(i)+"<<");
                    }
                    
                    for(int i =0; i<mqlArgList.size(); i++)
                    {
                        System.err.print(mqlArgList.get(i));
                        System.err.println(" ");
                    }
                }

                //-----
                mql.open(context);
                // The same MQLCommand is reopened after the close above. The argument list order
                // matches the $ numbers built into the command text.
                if(true ==  mql.executeCommand(context, sbSelectbuffer.toString(),mqlArgList ))
                {
                    strAttrValues = mql.getResult().trim();
                    if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  2))
                    {   
                        System.err.println("getAttributesValues:  mql.getResult().trim(): strAttrValues=>>"+strAttrValues+"<<");
                    }
                    mql.close(context);
                }
                else
                {
                    // On a false result the method only warns and returns null, so this copy's
                    // values are null when check compares them.
                    System.err.println("WARNING: mql returns FALSE in getAttributesValues:  mql.getResult().trim()");
                }
            }
        }
        catch(MatrixException e)
        {
            e.printStackTrace(System.err);
            if(0 == VPMDataChecker.getGlobalRc())
            {
                VPMDataChecker.setGlobalRc(43);
            }
            throw new VPMDataCheckerException(e.getMessage());
        }
        
        if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
        {   
            System.err.println("getAttributesValues: strAttrValues: >>"+strAttrValues+"<<");
        }
        return strAttrValues;
    }
    
    //-----------------------------------------------------------------------------------
    private String getInterfacesNames(Context context, String strName) throws VPMDataCheckerException
    {
        // Returns the object's interface names, sorted and each followed by a pipe, so two copies
        // with the same interfaces in any order give equal strings. Example: a dump of Y|X gives
        // X|Y|. A MatrixException records code 45 if no code is set and is rethrown.
        String strItfNames = null;
        
        try
        {
            MQLCommand mql      = new MQLCommand();
            mql.open(context);
            
            if(true ==  mql.executeCommand(context,"print bus $1 select $2 dump $3 ",new String[]{strName,"interface","|"}))
            {
                // Newlines are removed before splitting, so a dump spread over several lines is
                // read as one list.
                strItfNames     = mql.getResult().trim().replaceAll("\\n", "");
                if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  2))
                {   
                    System.err.println("getInterfacesNames: mql.getResult().trim().replaceAll >>"+strItfNames+"<<");
                }
            }
            mql.close(context);
            
            String[] tmp        = strItfNames.split("\\|");
            Arrays.sort(tmp); 
            StringBuffer buf    = new StringBuffer();
            
            for(int j = 0;j <= (tmp.length-1); j++)
            {
                buf.append(tmp[j]);
                buf.append("|");
            }
            strItfNames = buf.toString();
        }
        catch(MatrixException e)
        {
            e.printStackTrace(System.err);
            if(0 == VPMDataChecker.getGlobalRc())
            {
                VPMDataChecker.setGlobalRc(45);
            }
            throw new VPMDataCheckerException(e.getMessage());
        }   
        if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
        {   
            System.err.println("getInterfacesNames: strItfNames>>"+strItfNames+"<<");
        }
        
        return strItfNames;
    }
    
    //-----------------------------------------------------------------------------------
    private boolean isVPLMType(Context context, String stringType) throws VPMDataCheckerException
    {
        // Tells whether a type derives from PLMEntity by printing kindof[PLMEntity] for it. It
        // returns false, with a warning, for any result other than TRUE (case ignored). A failed
        // command records code 46 and throws. Because bRet is set to true again after the test,
        // the only way to return false is the early return.
        MQLCommand mql       = null;
        
        int var              = 0;
        boolean bRet         = true;
        String  strCmd       = "print type $1 select $2 dump $3 ";
        String  strResult    = "";
        
        try
        {
            mql = new MQLCommand();
            mql.open(context);
            if(false == mql.executeCommand(context,strCmd,new String[]{stringType,"kindof[PLMEntity]","|"}))
            {
                if(0 == VPMDataChecker.getGlobalRc())
                {
                    VPMDataChecker.setGlobalRc(46);
                }
                throw new MatrixException((mql.getError().trim()));
            }   
                
            strResult  = mql.getResult().trim().replaceAll("\n", "");
            if(VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() > 1))
            {
                System.err.println("isVPLMType:  strResult>>"+strResult+"<< stringType=>>"+stringType+"<<");
            }
                
            mql.close(context);
            
            if(true != strResult.equalsIgnoreCase("TRUE"))
            {
                System.err.println("WARNING: isVPLMType:  !!!!!!!!!!!!!!!!! strResult>>"+strResult+"<< stringType=>>"+stringType+"<<");
                return false;
            }
        }
        catch(MatrixException e)
        {
            e.printStackTrace(System.err);
            if(0 == VPMDataChecker.getGlobalRc())
            {
                VPMDataChecker.setGlobalRc(46);
            }
            throw new VPMDataCheckerException(e.getMessage());
        }
        bRet = true;
        
        if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
        {   
            System.err.println("isVPLMType:  return >>"+bRet+"<<");
        }
        return bRet;
    } 
    
    //-----------------------------------------------------------------------------------
    private boolean isPointedByOrPointsToAVPLMInstance(Context context, String strID) throws VPMDataCheckerException
    {
        // Selects, in one pipe-dumped line, the ids of the PLMInstance relationships leaving and
        // reaching the object. It returns true only when every field passes isM1ObjectId. A result
        // made only of separators splits into an empty array and gives false. A failed command
        // records code 46 before the catch, and the catch then keeps that code.
        boolean bRet              = true;
        MQLCommand mql            = null;
        // $2 and $3 are the from and to selectables, so both directions come back in one dump.
        String  mqlcmdStr         = "print bus $1 " + " select $2  $3 dump $4 ";
        String  strResult         = "";
        String  fromExpr          = "from[PLMInstance].id";
        String  toExpr            = "to[PLMInstance].id";
        String  dump              = "|";
        
        try
        {
            mql = new MQLCommand();
            mql.open(context);

            if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1)) 
            {   
                System.err.println("isPointedByOrPointsToAVPLMInstance:  mqlcmdStr>>"+mqlcmdStr+"<<");
                System.err.println("isPointedByOrPointsToAVPLMInstance:  mql.executeCommand>>print bus "+strID+" select " + fromExpr + " " +toExpr +" "+ "dump "+ dump+"<<");
            }
    
            if(false == mql.executeCommand(context,mqlcmdStr,new String[]{strID,fromExpr,toExpr,dump}))
           {
                if(0 == VPMDataChecker.getGlobalRc())
                {
                    VPMDataChecker.setGlobalRc(46);
                }
                throw new MatrixException((mql.getError().trim()));
            }   
                
            strResult         = mql.getResult().trim().replaceAll("\n", "");
            
            if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
            {   
                System.err.println("isPointedByOrPointsToAVPLMInstance:  strResult>>"+strResult+"<<");
            }
                
            mql.close(context);
            
            String[] tmp         = strResult.trim().split("\\|");
            if(null != tmp && tmp.length > 0)
            {
                for(int j = 0;j <= (tmp.length-1); j++)
                {
                    if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
                    {   
                        System.err.println("isPointedByOrPointsToAVPLMInstance:  tmp["+j+"]>>"+tmp[j]+"<<");
                    }
                        
                    // One failing field is enough to make the result false; the loop continues
                    // only to trace the remaining fields.
                    if(false == isM1ObjectId(tmp[j]))
                    {
                        bRet = false;
                    }
                }
            }
            else
            {
                bRet = false;
            }
        }
        catch(MatrixException e)
        {
            e.printStackTrace(System.err);
            if(0 == VPMDataChecker.getGlobalRc())
            {
                VPMDataChecker.setGlobalRc(47);
            }
            throw new VPMDataCheckerException(e.getMessage());
        }
        if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
        {   
            System.err.println("isPointedByOrPointsToAVPLMInstance:  return>>"+bRet+"<<");
        }
        return bRet;
    }
    
    //-----------------------------------------------------------------------------------
    private boolean isPointedByAnSR(Context context, String strIDX) throws VPMDataCheckerException
    {
        // Returns true when a query path of type SemanticRelation containing the given id returns
        // any text, and false when the result is empty. check passes a physical id here. A failed
        // command throws and records code 48 if no code is set.
        boolean bRet               = true;
        MQLCommand mql             = null;
        
        String strPID              = "";    
        String mqlcmdStr           = "query path type $1 containing $2 dump $3 ";

        try
        {
            mql = new MQLCommand();
            mql.open(context);

            if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
            {   
                System.err.println("isPointedByAnSR: 1 mqlcmdStr>>query path type SemanticRelation "+strIDX+" dump "+"|"+"<<");
            }
            if(true ==  mql.executeCommand(context,mqlcmdStr,new String[]{"SemanticRelation",strIDX,"|"}))
            {
                // Newlines are removed, so several paths count the same as one; only whether the
                // result is empty matters.
                strPID             = mql.getResult().trim().replaceAll("\n", "");
                
                if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
                {   
                    System.err.println("isPointedByAnSR:  strPID>>"+strPID+"<<");
                }
            }
            else
            {
                throw new MatrixException(mql.getError().trim());
            }
            
            if(strPID.length() <= 0)
            {
                bRet = false;
            }
        }
        catch(MatrixException e)
        {
            e.printStackTrace(System.err);
            if(0 == VPMDataChecker.getGlobalRc())
            {
                VPMDataChecker.setGlobalRc(48);
            }
            throw new VPMDataCheckerException(e.getMessage());
        }
        
        if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
        {   
            System.err.println("isPointedByAnSR: return >>"+bRet+"<<");
        }
        return bRet;
    }

    //-----------------------------------------------------------------------------------
    private boolean isPartOfThisList(List<DCSingleTNRObject> singleTNRObjList, DCSingleTNRObject singleObjParam) throws VPMDataCheckerException
    {
        // Membership test on a per-triplet list. It returns false without looking at the list when
        // the id is null, when the id fails isM1ObjectId, or when the list is empty. contains
        // relies on equals, which DCSingleTNRObject does not override, so only the same instance
        // matches, not another copy with the same id.
        boolean bRet            = true;
        String strID            = singleObjParam.getID();
        
        if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
        {   
            System.err.println("isPartOfThisList: strID>>"+strID+"<< isM1ObjectId(strID)>>"+isM1ObjectId(strID)+"");
        }
        
        if( (null == strID) || (false == isM1ObjectId(strID)))
        {
            return false;
        }
        
        if(singleTNRObjList.size() <= 0)
        {
            return false;
        }
        
        bRet =  singleTNRObjList.contains(singleObjParam);
        return bRet;
    }
    
    // IMPLEMENTED METHOD
	//-----------------------------------------------------------------------------------
	public void check(Context context, BufferedWriter bfw) throws VPMDataCheckerException
	{
        // Fills the covered-type set first. Both modes filter triplets against it, so it must be
        // ready before any DCDuplicateTNRObject is built.
        setHashTNRTypeList(context);
        
        // Normal mode gets the duplicates from the server. Replay mode gets them from the fixed
        // triplet list further down.
        if((null == tnr_odt_replay) || (true != tnr_odt_replay.equalsIgnoreCase("YES")))
        {
            if(false == tnrConstEnableCheck(context))
            {
                System.err.println("####################################################");
                System.err.println("# WARNING: mxTNR constraint is not enabled  !!!!!!!!!");
                System.err.println("####################################################");
            }
            else
            {
                System.err.println("####################################################");
                System.err.println("# WARNING: mxTNR constraint is enabled  !!!!!!!!!!!!!");
                System.err.println("####################################################");
            }
        
            try
            {
                String strResult        = "";
                MQLCommand mql          = new MQLCommand();
                mql.open(context);
                
                // The parsing below expects one triplet per line after the first, written as
                // pipe-separated type, name and revision.
                String mqlCmdStr        = "validate unique  TNR dump  $1 ";
                
                if(VPMDataChecker.getVerboseMode())
                {
                    System.err.println("check: mqlcmdStr=>>>"+mqlCmdStr+"<<<");
                }
                // A false result sets code 999 and ends the rule without writing any report entry.
                if(true != mql.executeCommand(context,mqlCmdStr,new String[]{"|"}))
                {
                    if(0 == VPMDataChecker.getGlobalRc())
                    {
                    	VPMDataChecker.setGlobalRc(999);
                    }
                    System.err.println("check: MQL command validate unique TNR return false: we stop here.");
                    mql.close(context);
                    return;
                }
                strResult = mql.getResult().trim();
                mql.close(context);
                
                if(VPMDataChecker.getVerboseMode())
                {
                    System.err.println("check: strResult=>>>"+strResult+"<<<");
                }
                
                // An empty result means there are no duplicates. The method returns before the
                // classification block, so nothing is written to the report.
                if(strResult.length() <= 0)
                {
                	return;
    	        }
                
                String[] struct = strResult.split("\\n");
                if(null != struct && struct.length < 1)
                {
                    return;
                }
                
                // the first line of the result is skipped
                for(int i = 1; i <= (struct.length-1); i++)
                {
                    // A name that contains a pipe gives more than three fields, and that line is
                    // skipped with a warning on standard output. Example: T|N|R gives three fields
                    // and is kept, while T|N|x|R gives four and is skipped.
                    String[] tmpTNR  = struct[i].split(getSplitSeparator());
                    
                    if(3 != tmpTNR.length)
                    {
                        System.out.println("WARNING: Problem of separator into the name of the object !!!");
                        System.out.println("WARNING: line =" + struct[i]);
                        continue;
                    }
                    else
                    {
                        if( VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
                        {
                            System.err.println("check: tmpTNR[0]=>>>"+tmpTNR[0]+"<<< tmpTNR[1]>>>"+tmpTNR[1]+"<<< tmpTNR[2]>>>"+tmpTNR[2]+"<<<");
                        }
                    }
                    
                    // Only types covered by mxTNR are kept; other duplicated triplets are ignored.
                    // Each kept line costs one more MQL query, because the constructor looks up
                    // the ids at once.
                    if(null != _hashTNRTypes && (true == _hashTNRTypes.containsKey(tmpTNR[0])))
                    {
                        if(VPMDataChecker.getVerboseMode())
                        {
                            System.err.println("check: type with mxTNR constraint ON=>>>"+tmpTNR[0]+"<<<");
                        }
                        
                        DCDuplicateTNRObject dupTNRObj = new DCDuplicateTNRObject(context, tmpTNR[0],tmpTNR[1],tmpTNR[2]);
                        _ListOfDoublons.add(dupTNRObj);
                    }
                }
            }
            catch(MatrixException e)
            { 
                if(0 == VPMDataChecker.getGlobalRc())
                {
                	VPMDataChecker.setGlobalRc(999);
                }
                e.printStackTrace(System.err);
                throw new VPMDataCheckerException(e.getMessage());
            }
        }
        else
        {                
            // Replay mode builds ten fixed triplets whose names end with the value of
            // ADL_ODT_UUID, or with nothing when it is unset. They are stored flat in
            // _tnrDuplicateDataList as type, name, revision in groups of three. Because the list
            // is static, a second call of check appends ten more triplets after the first ten.
            String tmpStr = "";
            String TNR_ODT_REPLAY_UUID = "";
            String  envValue = System.getenv("ADL_ODT_UUID");
            
            if(null != envValue)
            {
                TNR_ODT_REPLAY_UUID = envValue;
            }
            
            tmpStr             = "KKKK_1000_" + TNR_ODT_REPLAY_UUID;
            
            if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
            {   
                System.err.println("tnr_odt_uuid =>>>"+TNR_ODT_REPLAY_UUID + "<<<");
            }
            
            if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
            {   
                System.err.println("tmpStr       =>>>"+tmpStr + "<<<");
            }
            
            // The replay triplets use one revision and two types, so only the triplets whose type
            // is in the mxTNR set pass the filter below.
            _tnrDuplicateDataList.add("PLMProductDS");
            _tnrDuplicateDataList.add(tmpStr);
            _tnrDuplicateDataList.add("---.000");
            
            String kkkk_2000Str= "KKKK_2000_" + TNR_ODT_REPLAY_UUID;
            _tnrDuplicateDataList.add("PLMProductDS");
            _tnrDuplicateDataList.add(kkkk_2000Str);
            _tnrDuplicateDataList.add("---.000");
            
        	String kkkk_3000Str= "KKKK_3000_" + TNR_ODT_REPLAY_UUID;
        	_tnrDuplicateDataList.add("PLMProductDS");
        	_tnrDuplicateDataList.add(kkkk_3000Str);
        	_tnrDuplicateDataList.add("---.000");

    		String kkkk_4000Str= "KKKK_4000_" + TNR_ODT_REPLAY_UUID;
            _tnrDuplicateDataList.add("PLMProductDS");
            _tnrDuplicateDataList.add(kkkk_4000Str);
            _tnrDuplicateDataList.add("---.000");
            
            String kkkk_5000Str= "KKKK_5000_" + TNR_ODT_REPLAY_UUID;
            _tnrDuplicateDataList.add("PLMProductDS");
            _tnrDuplicateDataList.add(kkkk_5000Str);
            _tnrDuplicateDataList.add("---.000");
            
            String kkkk_6000Str= "KKKK_6000_" + TNR_ODT_REPLAY_UUID;
            _tnrDuplicateDataList.add("PLMProductDS");
            _tnrDuplicateDataList.add(kkkk_6000Str);
            _tnrDuplicateDataList.add("---.000");
            
            String kkkk_3dp_2000Str= "KKKK_3DP_2000_" + TNR_ODT_REPLAY_UUID;
            _tnrDuplicateDataList.add("PLMProductDS");
            _tnrDuplicateDataList.add(kkkk_3dp_2000Str);
            _tnrDuplicateDataList.add("---.000");
            
            String kkkk_3dp_3000Str= "KKKK_3DP_3000_" + TNR_ODT_REPLAY_UUID;
            _tnrDuplicateDataList.add("PLMProductDS");
            _tnrDuplicateDataList.add(kkkk_3dp_3000Str);
            _tnrDuplicateDataList.add("---.000");
            
            String kkkk_rep_2000Str= "KKKK_REP_2000_" + TNR_ODT_REPLAY_UUID;
            _tnrDuplicateDataList.add("PLMRepresentationDS");
            _tnrDuplicateDataList.add(kkkk_rep_2000Str);
            _tnrDuplicateDataList.add("---.000");
            
            String kkkk_rep_3000Str= "KKKK_REP_3000_" + TNR_ODT_REPLAY_UUID;
            _tnrDuplicateDataList.add("PLMRepresentationDS");
            _tnrDuplicateDataList.add(kkkk_rep_3000Str);
            _tnrDuplicateDataList.add("---.000");

            // listEnd is only traced; the loop below recomputes the same bound.
            int listEnd = _tnrDuplicateDataList.size() - 3;
            if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
            {   
                System.err.println("ERROR: _tnrDuplicateDataList.size() - 3 ="  + listEnd);
            }
            
            // Steps through the flat list three at a time. With the bound size - 3, the last i is
            // the start of the last full triplet; for example, with thirty entries i runs 0, 3,
            // ... 27.
            for(int i = 0; i <= (_tnrDuplicateDataList.size() - 3); i = (i + 3))
            {
                // pas de test ON/OFF de la contrainte mxTNR dans ce mode
                if(null != _hashTNRTypes && _hashTNRTypes.size() > 0 && (true == _hashTNRTypes.containsKey(_tnrDuplicateDataList.get(i))))
                {
                    if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
                    {   
                        System.err.println("check: _tnrDuplicateDataList.get(i)=>>>"+_tnrDuplicateDataList.get(i)+"<<<");
                    }
                    
                    DCDuplicateTNRObject dupTNRObj = new DCDuplicateTNRObject(context, _tnrDuplicateDataList.get(i),_tnrDuplicateDataList.get(i+1),_tnrDuplicateDataList.get(i+2));
                    _ListOfDoublons.add(dupTNRObj);
                    
                    if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
                    {   
                        System.err.println("_ListOfDoublons ONE MORE i=" + i);
                    }
                }
            }
                
            // In replay mode the validate run and the enable check only feed the trace; their
            // results do not change the triplet list.
            try
            {
                String strResult        = "";
                MQLCommand mql          = new MQLCommand();
                mql.open(context);
                String mqlCmdStr        = "validate unique  TNR dump  $1 ";
                
                if(VPMDataChecker.getVerboseMode())
                {
                    System.err.println("check: TNR mqlcmdStr=>>>"+mqlCmdStr+"<<<");
                }
                if(true == mql.executeCommand(context,mqlCmdStr,new String[]{"|"}))
                {
                    strResult = mql.getResult().trim();
                    mql.close(context);
                }
                if(VPMDataChecker.getVerboseMode())
                {
                    System.err.println("check: validate unique results=>>>"+strResult+"<<<");
                }
                    
                if(false == tnrConstEnableCheck(context))
                {
                    System.err.println("####################################################");
                    System.err.println("# WARNING: mxTNR constraint is not enabled  !!!!!!!!!");
                    System.err.println("####################################################");
                }
                else
                {
                    System.err.println("####################################################");
                    System.err.println("# WARNING: mxTNR constraint is enabled  !!!!!!!!!!!!!");
                    System.err.println("####################################################");
                }
            }
            catch(MatrixException e)
            { 
                if(0 == VPMDataChecker.getGlobalRc())
                {
                	VPMDataChecker.setGlobalRc(999);
                }
                e.printStackTrace(System.err);
                throw new VPMDataCheckerException(e.getMessage());
            }
        }
        //=================================================================================
        if((null != _ListOfDoublons) && _ListOfDoublons.size() > 0)
        {
            if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
            {   
                System.err.println("check: _ListOfDoublons.size=" + _ListOfDoublons.size());
            };
            
            DCDuplicateTNRObject dupTNRObj     = null;
            DCSingleTNRObject singleObj1       = null;
            DCSingleTNRObject singleObj2       = null;
            
            // Cette boucle prepare les donnees de chaque id: noms d'attributs, valeurs d'attributs, interfaces
            for(DCDuplicateTNRObject dupTNRObj2 : _ListOfDoublons )
            {
                // For every id of the triplet, this loads three comparison strings and adds a
                // DCSingleTNRObject to the triplet's own list. Any failure stops the rule: code
                // 999 is set only if the helper that failed has not already set its own code.
                try
                {   
                    dupTNRObj = dupTNRObj2;
                    if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
                    {   
                        System.err.println("check: dupTNRObj ==>" + dupTNRObj.getFullName() +"<==");
                    }
                    
                    List<String> idList         = dupTNRObj.getIdList();
                    String strAttributesNames   = "";
                    String strAttrValues        = "";
                    String strInterface         = "";
                    
                    for(String id : idList)
                    {
                        if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
                        {   
                            System.err.println("check: id ==== "+id   );
                        }
                            
                        // Each id costs four MQL commands here: one for the names, two for the
                        // values and one for the interfaces.
                        strAttributesNames   = buildAttributeSelectClause(context,id);
                        
                        if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
                        {   
                            System.err.println("check: selectAttributeClause ====>"+strAttributesNames +"<==");
                        }
                            
                        strAttrValues        = getAttributesValues(context,id);
                        
                        if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
                        {   
                            System.err.println("check: strAttributesValues   ====>"+strAttrValues +"<==");
                        }
                            
                        strInterface         = getInterfacesNames(context,id);
                        
                        if(VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() >  1))
                        {   
                            System.err.println("check: strInterfaceName ====>"+strInterface +"<==");
                        }
                            
                        DCSingleTNRObject singleObj = new DCSingleTNRObject(dupTNRObj,id);
                        singleObj.setAttributesNames(strAttributesNames);
                        singleObj.setAttributesValues(strAttrValues);
                        singleObj.setInterfacesNames(strInterface);
                        
                        // getSingleTNRList returns the live list, so this add fills the triplet
                        // object directly.
                        dupTNRObj.getSingleTNRList().add(singleObj);
                    }
                } 
                catch(VPMDataCheckerException e)
                {
                    if(0 == VPMDataChecker.getGlobalRc())
                    {
                    	VPMDataChecker.setGlobalRc(999);
                    }
                    e.printStackTrace(System.err);
                    throw new VPMDataCheckerException(e.getMessage());
                }
            }

            // Per-triplet work lists. They are recreated on each pass of the loop below and
            // appended to the static result lists at the end of that pass.
            List<DCSingleTNRObject> vpmObjWithSameTNR = null;
            List<DCSingleTNRObject> clientObjsForDeletion = null;
            List<DCSingleTNRObject> manualFixObjs = null;
            List<DCSingleTNRObject> CBPObjectsList = null;
            
            if(VPMDataChecker.getVerboseMode())
            {
                printTime(bfw, "check: before _ListOfDoublons.listIterator",2);
            }
            
            // The iterator is only read; nothing is removed from _ListOfDoublons while walking it.
            ListIterator<DCDuplicateTNRObject> tmpListIt = _ListOfDoublons.listIterator();

            if(VPMDataChecker.getVerboseMode())
            {
                printTime(bfw, "check: after  _ListOfDoublons.listIterator",2);
            }

            // Boucle sur les objets db des TNR dupliquees
            while (tmpListIt.hasNext())
            {
                // Fresh lists for each triplet, so the rule that keeps one copy (near the end of
                // the pass) applies to each triplet separately.
                vpmObjWithSameTNR = new ArrayList<DCSingleTNRObject>();
                clientObjsForDeletion = new ArrayList<DCSingleTNRObject>();
                manualFixObjs = new ArrayList<DCSingleTNRObject>();
                CBPObjectsList = new ArrayList<DCSingleTNRObject>();
                if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
                {
                    System.err.println("check: boucle sur les TRN dupliques");
                }   

                dupTNRObj = tmpListIt.next();
                
                // CBP: ids dont le type n'est pas un type VPLM
                // Boucle sur tous les ids
                int i = 0;
                // All copies of a triplet share the triplet's type through _family, so isVPLMType
                // gives the same answer for all of them. Either every copy goes to CBPObjectsList
                // or every copy goes to vpmObjWithSameTNR; the call is still made once per copy,
                // one MQL command each.
                for(i = 0; i<= dupTNRObj.getSingleTNRList().size() -1 ; i++)
                {
                    if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
                    {
                        System.err.println("check: inside for loop dupTNRObj.getSingleTNRList().size() -1:  i= " + i );
                    }   
                    
                    DCSingleTNRObject singleObji = dupTNRObj.getSingleTNRList().get(i);
                    
                    // isVPLMType returns false for a type that is not kindof PLMEntity, and that
                    // id is routed to the non-VPLM list.
                    if(false == isVPLMType(context,singleObji.getStrType()))
                    {
                        CBPObjectsList.add(singleObji);
                        if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
                        {
                            System.err.println("check: ADD Non VPLM Object >>>" + singleObji.getFullName() + "<<< id=>>" + singleObji.getID() + "<<");
                        }
                    }
                    else
                    {
                        vpmObjWithSameTNR.add(singleObji);
                        
                        if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
                        {
                            System.err.println("check: add VPLM Object>>>" + singleObji.getID() + " to vpmObjWithSameTNR list");
                        }
                    }
                } 
                
                if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
                {
                    System.err.println("check: vpmObjWithSameTNR.size() ="  +vpmObjWithSameTNR.size());
                }
                // Boucle sur les objets identiques ( nom type, revision, attribut Names attribute Values identiques, Interfaces identiques )
                for(i =0 ; i<= vpmObjWithSameTNR.size() -2 ; i++)
                {
                    if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
                    {
                        System.err.println("check: inside for loop i<= vpmObjWithSameTNR.size() -2:  i= " + i);
                    }
                
                    // Each unordered pair (i, k) with i < k is visited once; for example, three
                    // copies give the pairs (0,1), (0,2) and (1,2). With fewer than two VPLM
                    // copies the outer loop does not run, and nothing is proposed for deletion.
                    DCSingleTNRObject singleObji = vpmObjWithSameTNR.get(i);
                    
                    if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
                    {   
                        System.err.println("check: singleObji.getStrType()= "+singleObji.getStrType());
                        System.err.println("check: singleObji.getAttributesNames()= "+singleObji.getAttributesNames());
                        System.err.println("check: singleObji.getAttributesValues()= "+singleObji.getAttributesValues());
                    }   

                    // Boucle sur les ids a partir de i+1 : sert a eviter la boucle inverse
                    for(int k = (i+1); k<= vpmObjWithSameTNR.size() -1 ; k++)
                    {
                        if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
                        {
                            System.err.println("check: inside for(int k = i+1 ;k < vpmObjWithSameTNR.size() -1 ; k++ )  k=" + k + " i="+i);
                        }  
                        
                        DCSingleTNRObject singleObjk = vpmObjWithSameTNR.get(k);
                        if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
                        {   
                            System.err.println("check: singleObjk.getStrType()= "+singleObjk.getStrType());
                            System.err.println("check: singleObjk.getAttributesValues()= "+singleObjk.getAttributesValues());
                            System.err.println("check: singleObjk.getAttributesNames()= "+singleObjk.getAttributesNames());
                        }
                        
                        // A pair counts as identical only when the sorted attribute names, the
                        // values in that order and the sorted interfaces all match as strings. Any
                        // difference leaves both copies out of the deletion list for this pair.
                        if(singleObji.getAttributesNames().equals(singleObjk.getAttributesNames()) && singleObji.getAttributesValues().equals(singleObjk.getAttributesValues()))
                        {
                            if(singleObji.getInterfacesNames().equals(singleObjk.getInterfacesNames()))
                            {   
                                // In replay mode these SR lookups are only traced; the decision
                                // below makes its own lookups.
                                if (null != tnr_odt_replay && true == tnr_odt_replay.equalsIgnoreCase("YES"))
                                {
                                    boolean bk = isPointedByAnSR(context,singleObjk.getSelectable(context,"physicalid"));
                                    boolean bi = isPointedByAnSR(context,singleObji.getSelectable(context,"physicalid"));
                                    
                                    if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
                                    {   
                                        System.err.println("check: bk="+ bk +"   bi="+bi);
                                    }
                                }
                                
                                // only one object of the pair is proposed for deletion
                                if((false == isPointedByOrPointsToAVPLMInstance(context,singleObjk.getID())) && false == isPointedByAnSR(context,singleObjk.getSelectable(context,"physicalid")))
                                {
                                    if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
                                    {   
                                        System.err.println("check: "+ singleObjk.getFullName()+" pid= " + singleObjk.getSelectable(context,"physicalid") + " est PAS pointe par ou pointe PAS une instance !!! " );
                                    }
                                    // The later copy k is preferred. Copy i is proposed only when
                                    // k has a PLMInstance link or an SR but i has neither, and
                                    // when both are linked, this pair proposes nothing. Example:
                                    // identical, unlinked copies A, B and C give B from (A,B), C
                                    // from (A,C), and C again from (B,C). The membership test
                                    // stops C from being added twice when its id passes
                                    // isM1ObjectId.
                                    if(false == isPartOfThisList(clientObjsForDeletion,singleObjk))
                                    {
                                        clientObjsForDeletion.add(singleObjk);
                                    }
                                }
                                else if((false == isPointedByOrPointsToAVPLMInstance(context,singleObji.getID())) && false == isPointedByAnSR(context,singleObji.getSelectable(context,"physicalid")))
                                {
                                    if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
                                    {   
                                        System.err.println("check: "+ singleObji.getFullName()+" pid= " + singleObji.getSelectable(context,"physicalid") + " est PAS pointe par ou pointe PAS une instance !!! " );
                                    }
                                    if(false == isPartOfThisList(clientObjsForDeletion,singleObji))
                                    {
                                        clientObjsForDeletion.add(singleObji);
                                    }
                                }
                            }
                        }
                    }
                }   
                
                // Boucle sur les ids: le petit i est l'id la aussi
                for(i =0 ; i<= vpmObjWithSameTNR.size() -1 ; i++)
                {
                    if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
                    {
                        System.err.println("check: inside for loop i<= vpmObjWithSameTNR.size() -1:  i= " + i);
                    }
                
                    // Every VPLM copy not proposed for deletion goes to the manual list, whether
                    // it differs from the others, is linked, or was never part of an identical
                    // pair.
                    DCSingleTNRObject singleObji = vpmObjWithSameTNR.get(i);
                    if(!isPartOfThisList(clientObjsForDeletion,singleObji))
                    {
                        manualFixObjs.add(singleObji);
                    }
                }
                
                // When the triplet has any VPLM copy, exactly one copy is dropped from the lists
                // and so stays unreported: the first manual copy if there is one, otherwise the
                // first deletion candidate. In the A, B, C example, deletion holds B and C, manual
                // holds A, and removing A leaves B and C reported and A kept. If A and B differ
                // instead, deletion is empty, manual holds A and B, and only B is listed for a
                // manual check.
                if(manualFixObjs.size() > 0)
                {
                    manualFixObjs.remove(0);
                }
                else if(clientObjsForDeletion.size() > 0)
                {
                    clientObjsForDeletion.remove(0);
                }
                // The first non-VPLM copy of the triplet is dropped the same way, so the CBP list
                // holds only the extra copies.
                if(CBPObjectsList.size() > 0)
                {
                    CBPObjectsList.remove(0);
                }
                
                // The static result lists collect all triplets, and they also keep entries from
                // earlier calls of check.
                _objManualFixList.addAll(manualFixObjs);
                _objClientForDeletionList.addAll(clientObjsForDeletion);
                _CBPObjectsList.addAll(CBPObjectsList);
            }
            
            if (true == VPMDataChecker.getVerboseMode())
            {
                // These verbose listings go to standard output, while the trace goes to standard
                // error.
                System.out.println("Size of list of objects to delete ="+ _objClientForDeletionList.size());
                for(int i = 0; i <= (_objClientForDeletionList.size() -1) ;i++)
                {
                    System.out.println("Object to delete ="+ _objClientForDeletionList.get(i).getFullName() + "<< ID >>" + _objClientForDeletionList.get(i).getID());
                }
                
                System.out.println("Size of list of object to fix manualy ="+ _objManualFixList.size());
                for(int i = 0; i <= (_objManualFixList.size() -1) ;i++)
                {
                    System.out.println("Object to fix manualy ="+ _objManualFixList.get(i).getFullName() + "<< ID >>" + _objManualFixList.get(i).getID());
                }
                
                System.out.println("Size of CBP objects ="+ _CBPObjectsList.size());
                for(int i = 0; i <= (_CBPObjectsList.size() -1) ;i++)
                {
                    System.out.println("CBP object ="+ _CBPObjectsList.get(i).getFullName() + "<< ID >>" + _CBPObjectsList.get(i).getID());
                }
            }
            
            try 
            {     
            	// Deletion candidates are written as error entries, each through writeError, which
            	// writes nothing for a copy whose ids cannot be read.
            	for(int i =0; i <= (_objClientForDeletionList.size()-1); i++)
	            {
	               	writeError(context, bfw,_objClientForDeletionList.get(i));
	            }
        		
        		// Manual-check copies are written after the explanatory banner, between an opening
        		// <!-- and a closing -->. writeError is reused, so each entry has the same layout
        		// as a deletion entry.
        		if(_objManualFixList.size() > 0)
        		{
        		    bfw.write("\n<!-- ***************************************************************************************** -->\n");
        			bfw.write("<!-- ****************** START OF LIST OF VPLM OBJECTS TO CHECK MANUALY !!!! ****************** -->\n");
        			bfw.write("<!-- ***************************************************************************************** -->\n");
        			bfw.write("<!-- these objects have duplicated TYPE NAME REVISION but cannot be proposed for deletion without  -->\n");
        			bfw.write("<!-- a manual check because:  -->\n");
        			bfw.write("<!-- they may have different attributes or different attribute values  -->\n");
        			bfw.write("<!-- they may have different interfaces  -->\n");
        			bfw.write("<!-- they may point to or be pointed by an instance  -->\n");
        			bfw.write("<!-- they may be pointed by a SR (Semantic Relationship)  -->\n");
            				
        			bfw.write("\n<!-- \n");
        				
                  	for(int i =0; i <= (_objManualFixList.size()-1); i++)
                   	{
        			    writeError(context, bfw,_objManualFixList.get(i));
                   	}
        			bfw.write("\n  -->\n");
        				
        			bfw.write("<!-- *************************************************************************************** -->\n");
        			bfw.write("<!-- ****************** END OF LIST OF VPLM OBJECTS TO CHECK MANUALY !!!! ****************** -->\n");
        			bfw.write("<!-- *************************************************************************************** -->\n\n");
        		}
            }
            catch (IOException e)
            {
                // A write failure sets code 20 if no code is set and stops the rule.
                if(0 == VPMDataChecker.getGlobalRc())
                {
                	VPMDataChecker.setGlobalRc(20);
                }
                e.printStackTrace(System.err);
                throw new VPMDataCheckerException(e.getMessage());
            }
        }
	};

	// IMPLEMENTED METHOD
	//-----------------------------------------------------------------------------------
	protected void writeError(Context context, BufferedWriter bfw, DCSingleTNRObject dcSingleObj) throws VPMDataCheckerException
	{
        // Writes one error entry for a copy. It reads the physical, logical and major ids, and
        // returns without writing when any of them is null or empty. It then maps the M1 type to a
        // dictionary type for the PLMID and TYPE fields, and writes the external id, owner,
        // organization and project only when they are non-empty. A null writer throws with code
        // 12.
        if (null == bfw) 
            {
                if(0 == VPMDataChecker.getGlobalRc())
                {
                	VPMDataChecker.setGlobalRc(12);
                }
                throw new VPMDataCheckerException("no file opened for writing");
            }
            try 
            {
            	String strType                   = dcSingleObj.getStrType();
                // Each getSelectable call is one MQL print, so a full entry costs seven prints.
                String pid                       = dcSingleObj.getSelectable(context,"physicalid");
                String lid                       = dcSingleObj.getSelectable(context,"logicalid");
                String mid                       = dcSingleObj.getSelectable(context,"majorid");
                
                // getSelectable returns null when its print command returns false, so this test
                // catches copies that cannot be printed; the warning names the M1 id.
                if(null == pid || null == lid || null == mid)
                {
                    System.err.println("DC_ERR_JAVA_DUPLI_TNR: writeError null == pid || null == lid || null == mid for M1 id =" + dcSingleObj.getID());
                    return;
                }
            	String sOrganization             = dcSingleObj.getSelectable(context,"organization");
            	String sProject                  = dcSingleObj.getSelectable(context,"project");
            	String sOwner                    = dcSingleObj.getSelectable(context,"owner");
            	String strExternalLabel          = dcSingleObj.getSelectable(context,EXTID_ATT_PLMENTITY); 
            	// Chooses the key names written for owner, organization and project: owner,
            	// organization and project when true, and V_Owner, V_organization and V_project
            	// otherwise.
            	boolean doMapping                = _dicoMgr.getDictionary().isNoBasicMappingMode();
            	
            	// The mapped type gives both the TYPE value and the modeler/type label used to
            	// build the PLMID. The mapping runs before the empty-id test below, so it also
            	// runs for a copy that is then skipped.
            	IVPLMCoreDictionaryType newAttype = DCMappingMngt.mapM1Type(strType); 
                String StringattypeLabel          = null ;
                String StringattypeName            = newAttype.getName(VPMDataChecker.getCtx());

                StringattypeLabel = newAttype.getModeler(VPMDataChecker.getCtx()).getName(VPMDataChecker.getCtx()) + "/" +newAttype.getName(VPMDataChecker.getCtx());
                // When any id is empty, the copy is left out. The message about user privileges is
                // printed only in verbose mode; otherwise the copy is skipped silently.
                if(pid.length() <= 0 || lid.length() <= 0 || mid.length() <= 0)
                {
                    if(true == VPMDataChecker.getVerboseMode())
                    {
                        System.out.println("Physicalid, LogicalID or MajorID not valuated.... Check the user privileges !!!");
                    }
                    return;
                }
                
                // The PLMID combines the modeler/type label with the three ids. Its PLMQL text is
                // written as the PLMID field, and fix parses that text back to get the physical
                // id.
                PLMID oPLMID = new PLMID(StringattypeLabel, pid, lid, mid);
                
            	// call this method when a new error is found
                oneMoreErrorFound(); 
                // The error is counted before the entry is opened, so the count includes an entry
                // whose writing then fails with an IOException.
                startWriteError(bfw);
                // Each field line is a tab-indented key="value"; the entry is closed by the > line
                // and endWriteError.
                bfw.write("\tPLMID=\"" + oPLMID.toPLMQLFormat() + "\"\n");
                bfw.write("\tTYPE=\"" + normalize(StringattypeName) + "\"\n");
                if(null != strExternalLabel && strExternalLabel.length() > 0)
                {
                	bfw.write("\tPLM_ExternalID=\"" + normalize(strExternalLabel) + "\"\n");
                }  
                if(null != sOwner && sOwner.length() > 0)
                {
                	StringBuffer sbOwnerBuffer = new StringBuffer();
                	sbOwnerBuffer.append(doMapping?"\towner=\"":"\tV_Owner=\"");
                	sbOwnerBuffer.append(normalize(sOwner));
                	sbOwnerBuffer.append("\"\n");
                	
                	if( VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() >  1))
                    {
                        System.err.println("DC_ERR_JAVA_DUPLI_TNR: writeError sOwner =>>" + sbOwnerBuffer.toString() + "<<");
                    }
                	
                	bfw.write(sbOwnerBuffer.toString());
                }
                if(null != sOrganization && sOrganization.length() > 0)
                {
                	StringBuffer sbOrgaBuffer = new StringBuffer();
                	sbOrgaBuffer.append(doMapping?"\torganization=\"":"\tV_organization=\"");
                	sbOrgaBuffer.append(normalize(sOrganization));
                	sbOrgaBuffer.append("\"\n");
                	
                	if( VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() >  1))
                    {
                        System.err.println("DC_ERR_JAVA_DUPLI_TNR: writeError sOrganization =>>" + sbOrgaBuffer.toString() + "<<");
                    }
                	
                	bfw.write(sbOrgaBuffer.toString());
                }
                if(null != sProject && sProject.length() > 0)
                {
                 	StringBuffer sbProjectBuffer = new StringBuffer();
                	sbProjectBuffer.append(doMapping?"\tproject=\"":"\tV_project=\"");
                	sbProjectBuffer.append(normalize(sProject));
                	sbProjectBuffer.append("\"\n");
                	
                	bfw.write(sbProjectBuffer.toString());
                	
                	if( VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() >  1))
                    {
                        System.err.println("DC_ERR_JAVA_DUPLI_TNR: writeError sProject =>>" + sbProjectBuffer.toString() + "<<");
                    }
                }
            	bfw.write("\t>\n");
                endWriteError(bfw);
            } 
            catch (IOException e)
            {
                if(0 == VPMDataChecker.getGlobalRc())
                {
                	VPMDataChecker.setGlobalRc(20);
                }
                e.printStackTrace(System.err);
                throw new VPMDataCheckerException(e.getMessage());
            }
	}
	

    public void fix(Context context, DCError error) throws VPMDataCheckerException 
    {
        // Deletes the object whose physical id is carried in the error's PLMID string, inside a
        // write transaction opened by startWriteTransaction. An error without a physical id only
        // prints a message and returns, before any transaction is opened.
        PLMID dPLMID   = new PLMID(error.PLMID);
        String pid     = dPLMID.getPid();
        
        if ((null != pid) && !pid.isEmpty())
        {
        	if( VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >= 1))
        	{
            	System.err.println("DC_ERR_JAVA_DUPLI_TNR: fix physicalid = >"+pid + "<");
        	}
        }
        else
        {
        	if( (null == dPLMID.toPLMQLFormat()) && (true != dPLMID.toPLMQLFormat().isEmpty()) )
        	{
            	System.err.println("DC_ERR_JAVA_DUPLI_TNR: fix physicalid is null or empty.");
            	return;
        	}
        	else
        	{
            	System.err.println("DC_ERR_JAVA_DUPLI_TNR: fix PLMID is null or empty.");
            	return;
        	}
        }
        
    	startWriteTransaction(context);
    	
    	boolean bupdate=false;
    	
    	// delete bus takes the physical id as $1. A true return from executeCommand drives the
    	// commit in the finally block.
    	String  cmdStr       = "delete bus $1 ";
    	
    	MQLCommand mql = new MQLCommand();
    	
    	try
    	{
    	    mql.open(context);
    		bupdate = mql.executeCommand(context,cmdStr,new String[]{pid});
    		
    		// A false return, or any text in the error buffer, prints a failure message but does
    		// not throw.
    		if(false == bupdate || true != mql.getError().toString().equals("")) 
            {
    			System.err.println("DCDuplicateTNRObject:  delete bus "+pid+" FAILED.");
    			System.err.println("DCDuplicateTNRObject: " + mql.getError().toString());
            }
    	}
        catch(MatrixException e)
        {
        	if(0 == VPMDataChecker.getGlobalRc())
 			{
 				VPMDataChecker.setGlobalRc(999);
 			}
 			e.printStackTrace(System.err);
 			throw new VPMDataCheckerException(e.getMessage());
        } 
        finally
        {
        	try {
        		mql.close(context);
        		
        		// The commit runs only when executeCommand returned true. After a false return,
        		// the transaction opened above is not committed here.
        		if ((null != context) && (bupdate == true))
        		{
        			context.commitWithCheck();
                    System.err.println("delete bus " + pid +" is COMMITED.");
                    System.err.flush();
        		}
			} catch (MatrixException e) {
				// A failure to close or commit sets code 999 if no code is set, and is rethrown.
				if(0 == VPMDataChecker.getGlobalRc())
	 			{
	 				VPMDataChecker.setGlobalRc(999);
	 			}
	 			e.printStackTrace(System.err);
	 			throw new VPMDataCheckerException(e.getMessage());
			 }
        }
    }
    
    
    /**
     * One duplicated type/name/revision triplet: the three fixed strings, the ids found for them,
     * and the DCSingleTNRObject that check builds per id. It is a non-static inner class, so each
     * instance belongs to an enclosing rule object. Its constructor queries the database at once.
     */
    public class  DCDuplicateTNRObject
    {
    	// Donnees membres de la classe
        // ---------------------------------------------
        private final String  _strType;
        private final String  _strName;
        private final String  _strRevision;

        /**
         * Filled only by setIdList during construction. check walks it to build _singleTNRList,
         * which starts empty.
         */
        private List<String>  _idList                  = new ArrayList<String>();
        private List<DCSingleTNRObject> _singleTNRList = new ArrayList<DCSingleTNRObject>();
        
        /**
         * The quoted forms are used only to build the trace text in setIdList.
         */
        public String getQuotedStrType()
        {
        	return "\""+ _strType +"\"";
        }
    	public String getStrType()
        {
        	return _strType;
        }
        
    	public String getQuotedStrName()
        {
        	return "\""+ _strName +"\"";
        }
        public String getStrName()
        {
        	return _strName;
        }
        
        public String getQuotedStrRevision()
        {
        	return "\""+ _strRevision +"\"";
        }
        public String getStrRevision()
        {
        	return _strRevision;
        }
        
        /**
         * Example: type T, name N and revision R give "T" "N" "R"; the trailing space is trimmed
         * off.
         */
        public String getFullName()
        {
        	StringBuffer strBu = new StringBuffer();
        	strBu.append("\"");
        	strBu.append(getStrType());
        	strBu.append("\" \"");
        	strBu.append(getStrName());
        	strBu.append("\" \"");
        	strBu.append(getStrRevision());
        	strBu.append("\" ");
        	return strBu.toString().trim();
        }
    
        public List<String> getIdList()
        {
        	return _idList;
        }
        
        public List<DCSingleTNRObject> getSingleTNRList()
        {
        	return _singleTNRList;
        }
        
        public void setIdList(Context context) throws VPMDataCheckerException 
        {
            // Runs temp query bus with the type, name and revision as arguments and id as the
            // selectable. It expects one pipe-dumped row per matching object, for example
            // T|N|R|id1 and T|N|R|id2, with the id in the fourth field. A false return adds
            // nothing. An exception sets code 999 if no code is set and is rethrown.
            MQLCommand mql 			= new MQLCommand();
            
            try
    		{
                mql.open(context);
                
                String strId            	= null;
               
                String[] tmp            	= null;
                String[] tmp2              	= null;
                
                // in case of tnr_odt_replay, simulation of the behaviour by copying 5 times the id.
                String mqlCmdStr        = "temp query bus $1 $2 $3 select $4 dump $5 ";
                
                if(  VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
                {   
                    String logCmd = "temp query bus " + getQuotedStrType()+ " " + getQuotedStrName() + " " + getQuotedStrRevision() + " select id dump " + "|" + " ";
                    System.err.println("DCDuplicateTNRObject: setIdList mqlcmdStr =>>" + logCmd  + "<<" );
                }
                
                if(true == mql.executeCommand(context,mqlCmdStr,new String[]{getStrType(),getStrName(),getStrRevision(),"id","|"}))
                {
                    strId    = mql.getResult().trim();
                    
                    if( VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() >  1))
                    {   
                        System.err.println("DCDuplicateTNRObject: setIdList strId =>>" + strId  + "<<" );
                    }
                    
                    // When nothing matches, the list stays empty, so check builds no copies for
                    // this triplet.
                    if((null == strId) || strId.isEmpty())
                    {
                    	return;
                    }
                    
                    tmp = strId.split("\\n");
    
                    if (null != tnr_odt_replay && true == tnr_odt_replay.equalsIgnoreCase("YES"))
                    {
                        // Only the first row is read here, and the method returns before the
                        // normal loop, so the length filter below does not apply in this mode.
                        tmp2 = tmp[0].split(getSplitSeparator());
                        if( VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() >  1))
                        {   
                            System.err.println("DCDuplicateTNRObject: setIdList tmp2[3]=" + tmp2[3]);
                        }
                            
                        _idList.add(tmp2[3]);
                        _idList.add(tmp2[3]);
                        _idList.add(tmp2[3]);
                        _idList.add(tmp2[3]);
                        _idList.add(tmp2[3]);
                        
                        return;
                    }
                    
                    // When a single row comes back, only one object matches, so the list stays
                    // empty and the triplet yields no report entry.
                    if(null == tmp || tmp.length <= 1)
                    {
                        return;
                    }
                    for(int i = 0; i <= (tmp.length-1) ; i++)
                    {
                        if( VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() >  1))
                        {   
                            System.err.println("DCDuplicateTNRObject: setIdList tmp["+i+"] =>>>"+ tmp[i] + "<<<");
                        }
                            
                        tmp2 = tmp[i].split(getSplitSeparator());

                        if( VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() >  1))
                        {   
                            System.err.println("DCDuplicateTNRObject: setIdList tmp2[3] =>>>"+ tmp2[3] + "<<<");
                        }
                        
                        // Only ids longer than seven characters are kept.
                        if((null != tmp2[3]) && (tmp2[3].length() > 7))
                        {
                            _idList.add(tmp2[3]);
                        }
                    }
                }
    		}
            catch(MatrixException e)
            {
            	if(0 == VPMDataChecker.getGlobalRc())
     			{
     				VPMDataChecker.setGlobalRc(999);
     			}
     			e.printStackTrace(System.err);
     			throw new VPMDataCheckerException(e.getMessage());
            } 
            finally
            {
            	try {
            		// The close runs on every path. A close failure also sets code 999 if no code
            		// is set, and is rethrown.
            		mql.close(context);
            	} catch (MatrixException e) {
    				if(0 == VPMDataChecker.getGlobalRc())
    	 			{
    	 				VPMDataChecker.setGlobalRc(999);
    	 			}
    	 			e.printStackTrace(System.err);
    	 			throw new VPMDataCheckerException(e.getMessage());
    			 }
            }
            return;
        }
            
            
            
    	/**
    	 * Rejects a triplet with any null or empty part. The parts are collected as
    	 * MatrixException messages to build the text of the VPMDataCheckerException, which is
    	 * thrown with code 999. Otherwise setIdList runs at once, so creating the object costs one
    	 * MQL query and may throw.
    	 */
    	protected DCDuplicateTNRObject(Context context, String strType, String strName, String strRev) throws VPMDataCheckerException 
        {
            this._strType         = strType;
    	    this._strName         = strName;
    	    this._strRevision     = strRev; 
    	    
    	    if( (null == _strType) || (true == _strType.isEmpty()) ||
                (null == _strName) || (true == _strName.isEmpty()) ||
                (null == _strRevision) || (true == _strRevision.isEmpty())
    	    )
            {
                MatrixException e =  new  MatrixException();
              
    	    	e.addMessage("INVALID TNR while creating DCDuplicateTNRObject object");
    	    	e.addMessage("TYPE =");
    	    	e.addMessage(strType);
    	    	e.addMessage("NAME =");
    	    	e.addMessage(strName);
    	    	e.addMessage("REVISION =");
    	    	e.addMessage(strRev);
    	    	if(0 == VPMDataChecker.getGlobalRc())
 				{
 					VPMDataChecker.setGlobalRc(999);
 				}
    	    	throw new VPMDataCheckerException(e.getMessage());
            }
    	    setIdList(context);
        }
	}
    
    
    /**
     * One database object, or copy, of a duplicated triplet. It holds the copy's id, the three
     * comparison strings that check sets, and a link to its triplet, from which the type, name and
     * revision are read.
     */
    public class DCSingleTNRObject
    {
      // ATTRIBUTS
      private String _id                     				= null;
      private String _strAttributes          				= null;
      private String _strAttrValues          				= null;
      /**
       * Starts as an empty string, while the two attribute strings stay null until check sets
       * them, and may still be set to null.
       */
      private String _strInterface           				= "";
      /**
       * Set once in the constructor. All the TNR getters delegate to it, so every copy of a
       * triplet reports the same type, name and revision.
       */
      private final DCDuplicateTNRObject _family;

      protected void setAttributesNames(String strAttributes)
      {
    	  this._strAttributes = strAttributes;
      }

      protected void setAttributesValues(String strAttrValues)
      {
    	  this._strAttrValues = strAttrValues;
      }
      
      protected void setInterfacesNames(String strInterface)
      {
    	  this._strInterface = strInterface;
      }    
      
      protected String getAttributesNames()
      {
          return _strAttributes;
      }
      
      protected String getAttributesValues()
      {
          return _strAttrValues;
      }
      
      protected String getInterfacesNames()
      {
          return _strInterface;
      }

      protected String getID()
      {
    	  return _id;
      }
      
      
    //-----------------------------------------------------------------------------------
      protected String getSelectable(Context context, String strSelect) throws VPMDataCheckerException
      {
          // Prints one selectable of this object by id, such as physicalid or organization, and
          // returns it with newlines removed. It returns null when the command returns false.
          // Every call opens a new MQL command, so reading several selectables costs one round
          // trip each. An exception sets code 49 if no code is set.
          String strNewSelectable = null; 

          try 
          {
              MQLCommand mql       = new MQLCommand();
              String  strCmd       = "print bus $1 select $2 dump  $3 ";

              mql.open(context);
              
              if(true ==  mql.executeCommand(context,strCmd,new String[]{_id,strSelect,"|"}))
              {    
                  if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
                  {   
                      System.err.println("DCSingleTNRObject: getSelectable 1 :>>" + strSelect+ "<<  ==>"+ mql.getResult().trim() + "<<");
                  }   
                  strNewSelectable  = mql.getResult().trim().replaceAll("\n", "");
                  
                  if(VPMDataChecker.getVerboseMode() &&  (VPMDataChecker.getTraceLevel() >  1))
                  {   
                      System.err.println("DCSingleTNRObject: getSelectable 2 :>>" + strSelect+ "<<  PID ==>"+ strNewSelectable + "<<");
                  }   

                  mql.close(context);
              }
          }
          catch(MatrixException e)
          {
              e.printStackTrace(System.err);
              
              if(0 == VPMDataChecker.getGlobalRc())
              {
                  VPMDataChecker.setGlobalRc(49);
              }
              throw new VPMDataCheckerException(e.getMessage());
          }
          return strNewSelectable;
      }
      
      public String getStrType()
      {
    	  return _family.getStrType();
      }
      
      public String getStrName()
      {
    	  return _family.getStrName();
      }
      
      public String getStrRevision()
      {
    	  return _family.getStrRevision();
      }
      
      public String getFullName()
      {
          return _family.getFullName();
      }
      
      /**
       * Stores only the triplet and the id; check sets the comparison strings afterwards through
       * the setters.
       */
      protected DCSingleTNRObject(DCDuplicateTNRObject famille, String strID) throws VPMDataCheckerException 
      {
          this._family  = famille;
          this._id    = strID; 
      }
    }
}
