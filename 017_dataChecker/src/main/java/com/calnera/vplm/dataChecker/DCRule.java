package com.calnera.vplm.dataChecker;

import com.calnera.jsystem.xml.SAXReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.regex.Pattern;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DCRule
{
     private static final String _ERROR_TAG = "	<ERROR\n";
     private static final String _END_ERROR_TAG = "	</ERROR>\n";
     protected static final String _MULTI_VAL_TAG = "		<MULTIVALUE "; 
     protected static final String _END_MULTI_VAL_TAG = "</MULTIVALUE>\n"; 
     private static final String _CUI_ERROR_TAG = "	<ERROR"; 
     private static final String _END_CUI_ERROR_TAG = "	</ERROR>\n";
     
     private static final String _START_GROUP_TAG = "	<GROUP"; 
     private static final String _END_GROUP_TAG = "	</GROUP>\n";
     
     private static final String _START_VAL_TAG = "	<VAL NAME=\"";
     private static final String _MID_VAL_TAG = "\">";
     private static final String _END_VAL_TAG = "</VAL>\n";
     
     protected static SimpleDateFormat simpleFormat = new SimpleDateFormat ("dd/MM/yyyy-HH:mm:ss.SSS");
     
// Number of objects requested at a time for an iterator.
     protected static final short PAGE_SIZE_FOR_ITER = 6000;
     
// Numbers of errors listed in the report. Note 1 error can be wrong on 1 to n objects, thus it's not about the number of objects touched by errors.
     private static long _numberOfErrorFound = 0;
     
// Each DCRule is able to detect 1 type of error, which has a unique name....
     protected String _errorName = null;
     
// Each rule apply on 1 vplm type.
     public String _typeName = null;
     
// The equivalent M1 type we need to search for..
     public String _M1typeName = null;
     
// Indicate if the rule is a TYPE or a RELATIONSHIP rule, or Undefined to apply a different treatment
     protected AdminObjectKind _adminobjectKind = AdminObjectKind.UNDEFINED ;
     
     public static long getNumberOfErrorFound()
     {
          return _numberOfErrorFound;
     }
     
     public static void oneMoreErrorFound()
     {
          _numberOfErrorFound++;
     }
     
     public static void resetNumberOfErrorFound()
     {
          _numberOfErrorFound = 0;
     }
     
// attributes / values of MQL_RULE to be checked
     protected Hashtable<String,String> _hashRuleValues = new Hashtable<String,String>();
     
     public static ArrayList _listOfRules = null;
     private static BufferedReader _ruleReader = null;
     private static BufferedWriter _writer = null;
     
     public static ArrayList<DCRule> getListRules() throws VPMDataCheckerException
     {
          if(null == _listOfRules || 0 == _listOfRules.size())
          {
               _listOfRules = LoadRuleFile();
          }  
          return _listOfRules; 
     } 
     
     /**
      * Each single rule of the list is closed, then the list is released.
      * @param context
      * @throws VPMDataCheckerException
      */
     public static void closeListRules(Context context) throws VPMDataCheckerException
     {
          if(null != _listOfRules)
          {
               for(DCRule rule : (ArrayList<DCRule>)_listOfRules)
               {
                    rule.close(context);
               }
               _listOfRules = null;
          }  
     }
     
     public static void initRules() throws VPMDataCheckerException
     {
// open rule file and read every Rule of list   
          try
          {       
               VPMDataChecker.openRuleReader();
               _ruleReader = VPMDataChecker.getInputRuleReader();
               getListRules();
          }
          catch(VPMDataCheckerException mqlerror)
          {
               if (VPMDataChecker.getGlobalRc() == 0)
               {
                    VPMDataChecker.setGlobalRc(9);
               }
               throw new VPMDataCheckerException(mqlerror.getMessage());
          }
          catch(Throwable error)
          {
               if (VPMDataChecker.getGlobalRc() == 0)
               {
                    VPMDataChecker.setGlobalRc(9);
               }
               error.printStackTrace();
          }
     } 
     
     public static void setWriter(BufferedWriter writer)
     {
          _writer = writer;
     }
     
     public StringList getDetectSelectList() throws VPMDataCheckerException
     {
          StringList selList = new StringList();
          selList.addElement("physicalid");
          selList.addElement("type");
          selList.addElement("owner");
          selList.addElement("organization");
          selList.addElement("project");
          selList.addElement("id");
          return selList;
     }
     

/** 
 * Default constructor
 */
protected DCRule()
{
     _errorName = null;
     _typeName = null;
     _adminobjectKind = AdminObjectKind.UNDEFINED;
}

/** 
 * Default constructor of all the specialized rule.
 */
public DCRule(String errorName, String typeName, Hashtable<String,String> hashRuleValues)
{
     _errorName = errorName;
     _typeName = typeName;
     _M1typeName = null;
     _adminobjectKind = AdminObjectKind.UNDEFINED;
    // Other classes must call init() to finalize the construction...
    _hashRuleValues = hashRuleValues;

}

public DCRule(String errorName, AdminObjectKind adminObjKind, String typeName, Hashtable<String,String> hashRuleValues)
{
     _errorName = errorName;
     _typeName = typeName;
     _M1typeName = null;
     _adminobjectKind = adminObjKind;
    // Other classes must call init() to finalize the construction...
    _hashRuleValues = hashRuleValues;
}

 /** 
 * Finalizes the construction: the M1 type name is taken from the type name.
 * @throws VPMDataCheckerException
 */
 public void init() throws VPMDataCheckerException
 {
        _M1typeName = _typeName;
 }   


protected void setErrorName(String errorName)
{
     _errorName = errorName;
}

public void setHashRuleValues(Hashtable hashRuleValues)
{
     _hashRuleValues = hashRuleValues;
}
/**
 * Returns the hashtable containing the Attribute names and expected values that can be
 * stored in an XML rule file. Nevertheless, current rule implementations are free to
 * manage their rule parameters differently.
 * @return 
 */
public Hashtable<String,String> getHashRuleValues()
{
     return _hashRuleValues;
}


/**
 * Returns the kind of object considered by the current rule.
 * @return An enum indicating the kind of object manipulated. 
 */
public AdminObjectKind getAdminObjectKind() 
{
    return _adminobjectKind;
}

/** 
 * Set the rule to full check mode. Does nothing by default.
 * @param fullCheck 
 */
protected void setfullCheck(boolean fullCheck)
{
   
}


public String getErrorName()
{
     return _errorName; 
}

public String getTypeName()
{
     return _typeName;
}

public void setTypeName(String typeName)
{
     _typeName = typeName;
}

public String getM1TypeName()
{
     return _M1typeName;
}

public static void printTime(BufferedWriter writer, String argMsg) throws VPMDataCheckerException
{
     printTime(writer, argMsg, 1);
}

public static void printTime(IDCWriter writer, String argMsg) throws VPMDataCheckerException
{
     printTime(writer, argMsg, 1);
}

/**
 * Method to trace in verbose mode. In XML verbose mode the trace is also written as a comment to the writer.
 * @param writer
 * @param argMsg
 * @param typeLevel
 * @throws VPMDataCheckerException
 */
public static void printTime(BufferedWriter writer, String argMsg, int typeLevel) 
throws VPMDataCheckerException
{          
     if (typeLevel > VPMDataChecker.getTraceLevel()) return;
     StringBuffer sbMsg = new StringBuffer("<!-- mark ");
     sbMsg.append(argMsg);        
     if(VPMDataChecker.getTraceLevel() < 2) 
     {                              
          sbMsg.append(" -->");
          System.out.println(sbMsg.toString());
          System.out.flush();
          return;
     }
     sbMsg.append("	");
     sbMsg.append(simpleFormat.format(new Date()));
     sbMsg.append("	-->");        
     if (true == VPMDataChecker.getXmlVerboseMode())
     {
          System.out.println(sbMsg.toString());
          System.out.flush();  
          try 
          {
               sbMsg.append("\n");
               writer.write(sbMsg.toString());
               writer.flush();                 
          }
          catch(java.io.IOException except)
          {
               if (0 == VPMDataChecker.getGlobalRc())
               {
                    VPMDataChecker.setGlobalRc(20);
               }
               except.printStackTrace(System.out);     
               throw new VPMDataCheckerException(except.getMessage());
          }
     }
     else
     {        
          System.out.println(sbMsg.toString());  
          System.out.flush();
     } 
}

/**
 * Method to trace in verbose mode. Redirects output to XML writer. 
 */
public static void printTime(IDCWriter writer, String argMsg, int typeLevel) throws VPMDataCheckerException
{          
     if (typeLevel > VPMDataChecker.getTraceLevel()) return;
     StringBuffer sbMsg = new StringBuffer("mark ");
     sbMsg.append(argMsg);        
     if(VPMDataChecker.getTraceLevel() < 2) 
     {                              
          writer.writeComment(sbMsg.toString());
          System.out.println(sbMsg.toString());
          System.out.flush();
          return;
     }
     sbMsg.append("	");
     sbMsg.append(simpleFormat.format(new Date()));
     if (true == VPMDataChecker.getXmlVerboseMode())
     {          
          System.out.println(sbMsg.toString());
          System.out.flush();  
          sbMsg.append("\n");            
          writer.writeComment(sbMsg.toString());
     }    
     else
     {        
          System.out.println(sbMsg.toString());  
          System.out.flush();
     } 
}


     /*
     * Method allowing a checker (DCRule) to work under an update transaction. 
     */
     public void startWriteTransaction(Context context) throws  VPMDataCheckerException
     {
          try
          {
               Context.TransactionType transactype = context.getTransactionInfo();
               if(transactype == Context.TransactionType.TRANSACTION_TYPE_ABORTING)
                    throw new VPMDataCheckerException("transaction aborting");
               else if(transactype == Context.TransactionType.TRANSACTION_TYPE_INACTIVE)
               {
                    context.start(true);
                    if (null != _writer)
                         printTime(_writer, "startWriteTransaction TRANSACTION_TYPE_INACTIVE context.start", 3);
               }
               else if(transactype != Context.TransactionType.TRANSACTION_TYPE_UPDATE)
               {
                    context.resume();
                    context.start(true);
               }
               if(context.isTransactionActive() == false)
               {
                    if (VPMDataChecker.getGlobalRc() == 0)
                    {
                         VPMDataChecker.setGlobalRc(93);
                    }
                    throw new VPMDataCheckerException("startWriteTransaction TRANSACTION NOT ACTIVE !!!!!!!!!");
               }
          }
          catch(MatrixException ex)
          {
               if (VPMDataChecker.getGlobalRc( ) == 0)
               {
                    VPMDataChecker.setGlobalRc(31);
               }
               ex.printStackTrace(System.err);
               throw new VPMDataCheckerException(ex.getMessage());
          }        
     } 

     /*
     * Method allowing a checker (DCRule) to work under a read transaction. 
     */
     public void startReadTransaction(Context context) throws  VPMDataCheckerException
     {
          try
          {
               Context.TransactionType transactype = context.getTransactionInfo();
               if(transactype == Context.TransactionType.TRANSACTION_TYPE_ABORTING)
                    throw new VPMDataCheckerException("transaction aborting");
               else if(transactype == Context.TransactionType.TRANSACTION_TYPE_INACTIVE)
                    context.start(false);
               else if(transactype != Context.TransactionType.TRANSACTION_TYPE_READ)
               {
                    context.resume();
                    context.start(false);
               }
               if(context.isTransactionActive() == false)
               {
                    if (VPMDataChecker.getGlobalRc( ) == 0)
                    {
                         VPMDataChecker.setGlobalRc(92);
                    }
                 
                    throw new VPMDataCheckerException("startReadTransaction TRANSACTION NOT ACTIVE !!!!!!!!!");
               }
          }
          catch(MatrixException ex)
          {
               if (VPMDataChecker.getGlobalRc( ) == 0)
               {
                    VPMDataChecker.setGlobalRc(31);
               }
               ex.printStackTrace(System.err);
               throw new VPMDataCheckerException(ex.getMessage());
          }        
     } 
     
     protected void startWriteError(BufferedWriter writer) throws VPMDataCheckerException
     {
          if(null == writer)            
          {
                    if (VPMDataChecker.getGlobalRc( ) == 0)
                    {
                         VPMDataChecker.setGlobalRc(12);
                    }
                    throw new VPMDataCheckerException("no file opened for writing");
          }
          try
          {
               writer.write(_ERROR_TAG);
               writer.write("	NAME=\"" + normalize(_errorName) + "\"\n");
          }
          catch(java.io.IOException except)
          {
               if (VPMDataChecker.getGlobalRc( ) == 0)
               {
                    VPMDataChecker.setGlobalRc(20);
               }
               except.printStackTrace(System.err); 
               throw new VPMDataCheckerException("startWriteError: writer.write", except);
          }    
     }
    
     protected void endWriteError(BufferedWriter writer) throws VPMDataCheckerException
     {
          if(null == writer)
          {
                    if (VPMDataChecker.getGlobalRc( ) == 0)
                    {
                         VPMDataChecker.setGlobalRc(12);
                    }
                    throw new VPMDataCheckerException("no file opened for writing");
          }
          try
          {
               writer.write(_END_ERROR_TAG);				
          }
          catch(java.io.IOException except)
          {
               if (VPMDataChecker.getGlobalRc( ) == 0)
               {
                    VPMDataChecker.setGlobalRc(20);
               }
               except.printStackTrace(System.err);    
               throw new VPMDataCheckerException("endWriteError: writer.write", except);
          }         
     }
     
     protected void startWriteError2(BufferedWriter writer, String strErrorName) throws VPMDataCheckerException
     {
          if(null == writer)
          {
                    if (VPMDataChecker.getGlobalRc( ) == 0)
                    {
                         VPMDataChecker.setGlobalRc(12);
                    }
                    throw new VPMDataCheckerException("no file opened for writing");
          }
          try
          {
               String writeVal = _CUI_ERROR_TAG;        
               writer.write(writeVal);
            
               writeVal = "	NAME=\"" + normalize(strErrorName) + "\"\n";
               writer.write(writeVal);
          }
          catch(java.io.IOException except)
          {
               if (VPMDataChecker.getGlobalRc( ) == 0)
               {
                    VPMDataChecker.setGlobalRc(20);
               }
               except.printStackTrace(System.err); 
               throw new VPMDataCheckerException("startWriteError2: writer.write", except);
          }    
     }
     
     protected void startWriteError2(BufferedWriter writer) throws VPMDataCheckerException
     {        
          if(null == writer)
          {
                    if (VPMDataChecker.getGlobalRc( ) == 0)
                    {
                         VPMDataChecker.setGlobalRc(12);
                    }
                    throw new VPMDataCheckerException("no file opened for writing");
          }
          try
          {
               
               String writeVal = _CUI_ERROR_TAG;        
               writer.write(writeVal);
            
               writeVal = "	NAME=\"" + normalize(_errorName) + "\"\n";
               writer.write(writeVal);
          }
          catch(java.io.IOException except)
          {
               if (VPMDataChecker.getGlobalRc( ) == 0)
               {
                    VPMDataChecker.setGlobalRc(20);
               }
               except.printStackTrace(System.err); 
               throw new VPMDataCheckerException("startWriteError2: writer.write", except);
          }    
     }

     protected void endWriteError2(BufferedWriter writer) throws VPMDataCheckerException
     {
          if(null == writer)
          {
                    if (VPMDataChecker.getGlobalRc() == 0)
                    {
                         VPMDataChecker.setGlobalRc(12);
                    }
                    throw new VPMDataCheckerException("no file opened for writing");
          }
          try
          {
               writer.write(_END_CUI_ERROR_TAG);
          }
          catch(java.io.IOException except)
          {
               if (VPMDataChecker.getGlobalRc( ) == 0)
               {
                    VPMDataChecker.setGlobalRc(20);
               }
               except.printStackTrace(System.err); 
               throw new VPMDataCheckerException("endWriteError2: writer.write", except);
          }         
     }
     
     protected void writeErrorVal(BufferedWriter writer, String name, String value) throws VPMDataCheckerException
     {
          if(null == writer)
          {
                    if (VPMDataChecker.getGlobalRc( ) == 0)
                    {
                         VPMDataChecker.setGlobalRc(12);
                    }
                    throw new VPMDataCheckerException("no file opened for writing");
          }
          if (name.isEmpty()) return;
          
          StringBuffer sbVal = new StringBuffer("	");
          sbVal.append(_START_VAL_TAG);
          sbVal.append(name);
          sbVal.append(_MID_VAL_TAG);
          sbVal.append(value);
          sbVal.append(_END_VAL_TAG);
          try
          {
               writer.write(sbVal.toString());
           if (true == VPMDataChecker.getVerboseMode())
              printTime(writer,sbVal.toString(),3);
          }
          catch(java.io.IOException except)
          {
               if (VPMDataChecker.getGlobalRc( ) == 0)
               {
                    VPMDataChecker.setGlobalRc(20);
               }
               except.printStackTrace(System.err); 
               throw new VPMDataCheckerException("writeErrorVal: writer.write", except);
          }    
     }
     
     
    // Escapes the XML special characters of a value
    protected static String normalize(String val)
    {
         if (null == val)
              return "";
         
         StringBuffer sb = new StringBuffer();
         char c;  
         for (int i = 0; i <  val.length(); i++) {
              c = val.charAt(i);  
              switch (c)
              {
              case '<': sb.append("&lt;"); break;
              case '>': sb.append("&gt;"); break;
              case '&': sb.append("&amp;"); break;
              case '"': sb.append("&quot;"); break;
              default:  sb.append(c);
              }
         }
         return sb.toString();
    }
    
    /**
     * Un-decorate an Oid: everything from the first ":" is removed.
     * @param strOid
     * @return
     */
    private static String undecorateOid(String strOid)
    {
        int i1 = strOid.indexOf(":");            
        if (i1 > -1)
        {
            return strOid.substring(0, i1);
        }
        
        return strOid;
    }
    
    /** 
     * Tells if a model name is a M1 object ID or a not (then, semantically is a M3 name)
     * 
     * @param strModelName
     * @return
     */
     public static boolean isM1ObjectId(String strModelName) throws VPMDataCheckerException
     {     
          try
          {
               String listOids[] = undecorateOid(strModelName).split("\\.");
               if(null != listOids && listOids.length > 1)
               {
                    Integer intR = null;
                    int i = 0;
                    while (i <= (listOids.length-1))
                    {
                         try
                         {
                              String str = listOids[i];
                              intR = new Integer(str);
                              i++;
                         }
                         catch (NumberFormatException nfe)
                         {
                              return false;
                         }
                    }
                    return true;
               }
          }
          catch (Exception ex1)
          {
               throw new VPMDataCheckerException(ex1.getMessage());
          }
          return false;
     }
     
     
     /**
      * Writes the error and an optional Expected value in the report
      * @param context
      * @param writer
      * @param freezeBO
      * @param expectedValue
      * @throws VPMDataCheckerException
      */

	protected void writeErrorWithExpVal(Context context, BufferedWriter writer, BusinessObjectWithSelect freezeBO, String expectedValue)
		throws VPMDataCheckerException {
		writeError(context, writer, freezeBO, expectedValue, true);
	}

	protected void writeError(Context context, BufferedWriter writer, BusinessObjectWithSelect freezeBO) throws VPMDataCheckerException {
		writeError(context, writer, freezeBO, null, true);
	}
	protected void writeErrorNoStartEnd(Context context, BufferedWriter writer, BusinessObjectWithSelect freezeBO)
			throws VPMDataCheckerException {
			writeError(context, writer, freezeBO, null, false);
		}

	/**
      * Writes the error and an optional Expected value in the report, optionally enclosed in the error start and end tags.
      * @param context
      * @param writer
      * @param freezeBO
      * @param expectedValue
      * @throws VPMDataCheckerException
      */
	protected void writeError(Context context, BufferedWriter writer, BusinessObjectWithSelect freezeBO, String expectedValue, boolean bstartEnd)
	throws VPMDataCheckerException
     {
          try
          {
               String currentType = freezeBO.getSelectData("type");
               String physicalid = freezeBO.getSelectData("physicalid");
               if (true == VPMDataChecker.getVerboseMode())
              printTime(writer,	" start DCRule.writeError for BO pid=" + physicalid, 3); 
               
               String currentOrganization = freezeBO.getSelectData("organization");
               String currentProject = freezeBO.getSelectData("project");
               String currentOwner = freezeBO.getSelectData("owner");
               if(physicalid.length() <= 0 || currentType.length() <= 0)
               {
                    if (true == VPMDataChecker.getVerboseMode())
                         printTime(writer,"Physicalid or type not valuated.... Check the user privileges !!!");
                    return;
               }
               try
               {
                    writer.write(" ");
                    if(bstartEnd) startWriteError(writer);
                    oneMoreErrorFound();
                    if (null != expectedValue && 0 < expectedValue.length())
                    {
                         writer.write("	ExpectedValue=\"" + normalize(expectedValue) + "\"\n");
                    }
                    writer.write("		OBJECTID=\"" + physicalid + "\"\n");
                    writer.write("		ADMINOBJECTKIND=\"TYPE\"\n");
                    writer.write("		TYPE=\"" + normalize(currentType) + "\"\n");        
                    
                    if(null != currentOwner && 0 < currentOwner.length())
                         writer.write("		owner=\"" + normalize(currentOwner) + "\"\n");
                    if(null != currentOrganization && 0 < currentOrganization.length())
                         writer.write("		organization=\"" + normalize(currentOrganization) + "\"\n");      
                    if(null != currentProject && 0 < currentProject.length())
                         writer.write("		project=\"" + normalize(currentProject) + "\"\n");               
                    writer.write("	>\n");	
                    if(bstartEnd) endWriteError(writer);
                    writer.flush();	               
               }
               catch(java.io.IOException except)
               {
                    if (0 == VPMDataChecker.getGlobalRc())
                    {
                         VPMDataChecker.setGlobalRc(20);
                    }
                    except.printStackTrace(System.err); 
                    if (true == VPMDataChecker.getVerboseMode())
                         printTime(writer,	" DCRule: DCRule.writeError for BO setGlobalRc = 20"); 
               }
          }
          catch(Exception e) {
               if (VPMDataChecker.getGlobalRc() == 0){
                    VPMDataChecker.setGlobalRc(54);
               }
               e.printStackTrace(System.err);
               if (true == VPMDataChecker.getVerboseMode())
                    printTime(writer,	" DCRule: DCRule.writeError for BO setGlobalRc = 54");
               }
               if (true == VPMDataChecker.getVerboseMode())
                    printTime(writer,	" end DCRule.writeError for BO", 3);
      }
          
     protected void writeError(Context context, BufferedWriter writer, RelationshipWithSelect freezeRel)
     throws VPMDataCheckerException
     {
          try
          {
               String currentType = freezeRel.getSelectData("type");
               String physicalid = freezeRel.getSelectData("physicalid");  
               
               String currentOrganization = freezeRel.getSelectData("organization");
               String currentProject = freezeRel.getSelectData("project");
               
               String currentOwner = freezeRel.getSelectData("owner");
               
               if(physicalid.length() <= 0 || currentType.length() <= 0)
               {
                    if (true == VPMDataChecker.getVerboseMode())
                         printTime(writer,"Physicalid or type not valuated.... Check the user privileges !!!");
                    return;
               }
               try
               {
                    writer.write(" ");
                    startWriteError(writer);
                    oneMoreErrorFound();
                    writer.write("		OBJECTID=\"" + physicalid + "\"\n");
                    writer.write("		ADMINOBJECTKIND=\"RELATIONSHIP\"\n");   
                    writer.write("		TYPE=\"" + normalize(currentType) + "\"\n");   
                    
                    if(null != currentOwner && 0 < currentOwner.length())
                         writer.write("		owner=\"" + normalize(currentOwner) + "\"\n");
                    if(null != currentOrganization && 0 < currentOrganization.length())
                         writer.write("		organization=\"" + normalize(currentOrganization) + "\"\n");      
                    if(null != currentProject && 0 < currentProject.length())
                         writer.write("		project=\"" + normalize(currentProject) + "\"\n");       
                    
                    writer.write("	>\n");	
                    endWriteError(writer);
                    writer.flush();
               }
               catch(java.io.IOException except)
               {
                    if (0 == VPMDataChecker.getGlobalRc())
                    {
                         VPMDataChecker.setGlobalRc(20);
                    }
                    except.printStackTrace(System.err); 
                    if (true == VPMDataChecker.getVerboseMode())
                         System.out.println("DCRule.writeError for RELATIONSHIP setGlobalRc = 20"); 
               }
          }
          catch(Exception except)
          {
               if (VPMDataChecker.getGlobalRc() == 0)
               {
                    VPMDataChecker.setGlobalRc(53);
               }
               except.printStackTrace(System.err);    
               if (true == VPMDataChecker.getVerboseMode())
                    System.err.println("DCRule.writeError for RELATIONSHIP setGlobalRc = 53");
          }
     }
     
// Control characters that are not allowed in XML 1.0
     protected final static Pattern xmlNotCompat = Pattern.compile("[\\u0000-\\u0008]|\\u000B|\\u000C|[\\u000E-\\u001F]");
     public static String xmlNotCompatComment = ""; 
     
     protected static String getXMLCompatibleComment()
     {
          return xmlNotCompatComment;
     }
     
     protected static void setXMLCompatibleComment(String comment)
     {
          if (null == comment || comment.isEmpty())
          {
               xmlNotCompatComment = "";
          }
          else
          {
               StringBuffer aStrBuff = new StringBuffer();
               aStrBuff.append(xmlNotCompatComment);
               aStrBuff.append(comment);
               xmlNotCompatComment = aStrBuff.toString();
          }
     }
     
     protected static String getXMLCompatibleString(String sSource, String attName) 
     throws VPMDataCheckerException
     {            
          String sxml = sSource;
          String encodedVal = ""; 
          try
          {
               if(null != sSource && xmlNotCompat.matcher(sSource).find()) 
               {
                    encodedVal =  HexFromTo.encode(sSource.getBytes("UTF-8"), false);
                    
                    // The readable form, with the non compatible characters replaced, is kept as a comment
                    sxml = xmlNotCompat.matcher(sSource).replaceAll("\uFFFD").replaceAll("--", "\uFFFD\uFFFD");
                    StringBuffer sbComment = new StringBuffer("	");
                    sbComment.append(attName);
                    sbComment.append("=\"");
                    sbComment.append(sxml);
                    sbComment.append("\"\n");
                    setXMLCompatibleComment(sbComment.toString());
                    return encodedVal;
               } 
          }
          catch (UnsupportedEncodingException uee)
          {
               if (0 == VPMDataChecker.getGlobalRc())
               {
                    VPMDataChecker.setGlobalRc(82);
               }
               throw new RuntimeException("String convertion problem in getXMLCompatibleString. getBytes(UTF-8) exception. ");                
               
          }
          return sxml;
     }
     
     /**
      * Returns the hexadecimal form of a string holding XML non compatible chars, the string itself otherwise.
      * @param sSource
      * @return
      * @throws VPMDataCheckerException
      */
     protected static String traceXMLCompatibleString(String sSource) 
     throws VPMDataCheckerException
     {            
          String sxml = sSource;
          String encodedVal = ""; 
          try
          {
               if(null != sSource && xmlNotCompat.matcher(sSource).find()) 
               {
                    encodedVal =  HexFromTo.encode(sSource.getBytes("UTF-8"), false);
                    return encodedVal;
               } 
          }
          catch (UnsupportedEncodingException uee)
          {
               if (0 == VPMDataChecker.getGlobalRc())
               {
                    VPMDataChecker.setGlobalRc(82);
               }
               throw new RuntimeException("String convertion problem in getXMLCompatibleString. getBytes(UTF-8) exception. ");                 
          }
          return sxml;
     }
     
     
     /** 
 * Virtual method making tests and reporting where necessary to perform the investigation against objects of a vplm type.
     *    
 * @param writer Stream to use if there are results.
     * @throws VPMDataCheckerException if an error occurs
     */
    public void check(Context context, BufferedWriter writer) throws VPMDataCheckerException
    {    
    }
    
    /** 
     * Virtual method using a reported error for a correction process. 
     * 
     * @param context The context of execution.
     * @param error The DCError object to work on.
     * @throws VPMDataCheckerException
     */
    public void fix(Context context, DCError error) throws VPMDataCheckerException
    {
    }
    
    /** 
     * The method finalizing every ressources used by the rule.
     * @param context
     * @throws VPMDataCheckerException
     */
    public void close(Context context) throws VPMDataCheckerException
    {
    }

    /**
     * True when multivaluated attributes are native M1 attributes: no M1 connection carries
     * their values and ranks.
     */
    protected boolean getNativeMultiValAttServerState()
    {
        return com.calnera.vplm.m1mapping.MappingManager.nativeMultiValAtt();
    }

    /**
     * The mapped entities of the VPLM type ("*": every type and relation type of the dictionary)
     * that have multivaluated attributes, each with the selectables of its values and ranks.
     * @param connected true: the attributes whose values are carried by M1 connections (pattern 6),
     * read as to[rel] on a class mapping and tomid[rel] on a relationship mapping.
     */
    protected java.util.List getMultiValuatedAttributes(String vplmType, boolean connected) throws VPMDataCheckerException
    {
        DCMappingMngt.init();
        Context ctx = VPMDataChecker.getCtx();
        com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionary dico = DCMappingMngt.getDicoMgr().getDictionary();
        ArrayList<com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseClass> classes = new ArrayList<>();
        if ("*".equals(vplmType)) {
            for (com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler modeler : dico.getModelers(ctx)) {
                classes.addAll(modeler.getTypes(ctx));
                classes.addAll(modeler.getRelationTypes(ctx));
            }
        } else if (null != dico.getType(ctx, vplmType)) {
            classes.add(dico.getType(ctx, vplmType));
        } else if (null != dico.getRelationType(ctx, vplmType)) {
            classes.add(dico.getRelationType(ctx, vplmType));
        }
        java.util.List result = new ArrayList();
        for (com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseClass vplmClass : classes) {
            com.calnera.vplm.m1mapping.Mapping entity = DCMappingMngt.getMappingMgr().getEntityMapping(ctx, vplmClass);
            if (!(entity instanceof com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY))
                continue;
            int pattern = entity.getPattern(ctx);
            String prefix = 0 == pattern ? "to[" : 2 == pattern ? "tomid[" : null;
            if (null == prefix)
                continue;
            java.util.List objList = new ArrayList();
            for (com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute att : vplmClass.getAttributes(ctx, true)) {
                com.calnera.vplm.m1mapping.Mapping m = ((com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY) entity).getAttributeMapping(ctx, att);
                if (connected && m instanceof com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE_MULTIVALUATED) {
                    com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE_MULTIVALUATED mv = (com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE_MULTIVALUATED) m;
                    String rel = prefix + mv.getM1Relationship(ctx).getName() + "].attribute[";
                    objList.add(new com.calnera.vplm.dataChecker.Rules.DCMultiValAttributeObj(
                            rel + mv.getM1Attribute(ctx).getName() + "]", rel + com.calnera.vplm.m1mapping.Mapping.SYS_ATT_RANK + "]", mv));
                }
            }
            if (!objList.isEmpty())
                result.add(new com.calnera.vplm.dataChecker.Rules.DCMultiValAttributeUtil(entity, objList));
        }
        return result;
    }
    
    /** 
     * Called when a group starts. The base implementation only prints a warning.
     * @param context
     * @param previousGroup
     * @throws VPMDataCheckerException
     */
    public void startGroup(Context context, DCGroup previousGroup)
    throws VPMDataCheckerException
    {
         System.out.println("WARNING: startGroup of DCRule");
    }     
    
    
    /** 
     * Called when a group ends. The base implementation only prints a warning.
     * @param context
     * @throws VPMDataCheckerException
     */
    public void endGroup(Context context, DCGroup closedGroup)
    throws VPMDataCheckerException
    {
            System.out.println("WARNING: endGroup of DCRule");
    }     
     
     /**
      * Parses the opened rule file and builds the list of rules.
      * @return
      * @throws VPMDataCheckerException
      */
     public static ArrayList<DCRule> LoadRuleFile() throws VPMDataCheckerException
     {
          ArrayList<DCRule> dcr = new ArrayList<DCRule>();// DCRules made be returned;
          
          if(null == _ruleReader)
          {
               throw new VPMDataCheckerException("no rule file opened for reading");
          }
          
          DCRule baseRule = new DCRule();
          LoadRuleFileHandler rfh = baseRule.new LoadRuleFileHandler(dcr);
          
          SAXReader sr = new SAXReader();
          sr.setErrorHandler(rfh);
          sr.setContentHandler(rfh);
          InputSource in = new InputSource(_ruleReader);
          
          try
          {        
               sr.parse(in);
          }
          catch(SAXException except)
          {
               except.printStackTrace(System.err);
               if (VPMDataChecker.getGlobalRc() == 0)
               {
                    VPMDataChecker.setGlobalRc(32);
               }
               throw new VPMDataCheckerException(except.getMessage());
          }  
          catch(java.io.IOException except)
          {
               if (VPMDataChecker.getGlobalRc() == 0)
               {
                    VPMDataChecker.setGlobalRc(20);
               }
               except.printStackTrace(System.err);    
               throw new VPMDataCheckerException(except.getMessage());
          }        
          return dcr;
     } 
     
     private class LoadRuleFileHandler extends DefaultHandler
     {
          public ArrayList<DCRule> _resultList = null;
          private String _name = null;
          private String _whereClause = null;
          private String _javaClass = null;
          private String _vplmType = null;
          private String _correctionMode = null;
          private String _ruleList= null;
          private String _attributeToModify = null;
          private String _modifiedAttValue = null;
          private AdminObjectKind _adminobjectKind = AdminObjectKind.UNDEFINED;
          
// Values of the VAL elements of the current rule, sent to the rule.
          private Hashtable<String,String> hashValues = new Hashtable<String,String>();
          private StringBuffer _bufVal = new StringBuffer();
          private boolean isInVal = false;
          private String valName = null;
          
          public LoadRuleFileHandler(ArrayList<DCRule> rules)
          {
               _resultList = rules;
          }
          
          @Override
          public void characters (char ch[], int start, int length)
          {
               if(isInVal)
                    _bufVal.append (ch, start, length);
          }
          
          @Override
          public void startElement(String nameSpaceURI, String name,String rawName, Attributes attributes)
          {
               isInVal = false;
               valName = null;                   
               
               if(rawName.equals("MQL_RULE"))
               {
                    _name = attributes.getValue("NAME");
                    _vplmType = attributes.getValue("TYPE");
                    _whereClause = attributes.getValue("WHERECLAUSE");  
                    _correctionMode = attributes.getValue("CORRECTION_MODE");
                    _attributeToModify = attributes.getValue("ATT_NAME");
                    _modifiedAttValue = attributes.getValue("ATT_VALUE");
              
                    if("TYPE".equals(attributes.getValue("ADMINOBJECTKIND")))
                         _adminobjectKind = AdminObjectKind.TYPE;
                    else if("RELATIONSHIP".equals(attributes.getValue("ADMINOBJECTKIND")))
                         _adminobjectKind = AdminObjectKind.RELATIONSHIP;
                    else if("PATH".equals(attributes.getValue("ADMINOBJECTKIND")))  // Semantically, we consider this a relationship.
                         _adminobjectKind = AdminObjectKind.RELATIONSHIP;
                    else if("UNDEFINED".equals(attributes.getValue("ADMINOBJECTKIND")))
                         _adminobjectKind = AdminObjectKind.UNDEFINED;
                    else
                    {                   
                         throw new RuntimeException("Mandatory attribute \"ADMINOBJECTKIND\" is missing or invalid for <MQL_RULE NAME=\"" + _name + "\">");                  
                    }
                    hashValues = new Hashtable<String,String>();
               } 
               else if(rawName.equals("IRPC_MQL_RULE")) // Only change expected is the corrector instance used when an IRPC rule type is encountered.
               {
                    _name = attributes.getValue("NAME"); 
                    _vplmType = attributes.getValue("TYPE");
                    _whereClause = attributes.getValue("WHERECLAUSE");  
                    _correctionMode = attributes.getValue("CORRECTION_MODE");
                    _attributeToModify = attributes.getValue("ATT_NAME");
                    _modifiedAttValue = attributes.getValue("ATT_VALUE");
                    hashValues = new Hashtable<String,String>();
               }
               else if(rawName.equals("JAVA_RULE"))
               {
                    _name = attributes.getValue("NAME"); 
                    _vplmType = attributes.getValue("TYPE"); 
                    _javaClass = attributes.getValue("JAVA_CLASS");
                    hashValues = new Hashtable<String,String>();
               }
               else if(rawName.equals("RULES_LIST"))
               {
                    _ruleList = attributes.getValue("LIST");
               } 
               else if(rawName.equals("VAL"))
               {       
                    _bufVal.setLength(0);
                    isInVal = true;
                    valName = attributes.getValue("NAME");
                
                    if (VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 1)
                    { 
                         for(int i = 0; i < attributes.getLength(); i++)
                         {
                              System.out.println("startElement: VAL: NAME=>" + attributes.getQName(i) + "<= Value=>" + attributes.getValue(i) +"<=");
                         }                   
                    }
                
               }    
          }
          
          @Override
          public void endElement(String nameSpaceURI, String name, String rawName)
          {
              Class c = null;
              boolean isEnabled = true;
              if(rawName.equals("MQL_RULE") || rawName.equals("IRPC_MQL_RULE"))
              {
                 if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 1)
                 {
                      if(null != _attributeToModify && 0 < _attributeToModify.length())
                      {
                           System.out.println("MQL_RULE:LoadRuleFileHandler:  endElement: _attributeToModify=>" + _attributeToModify + "<");
                           System.out.flush();
                      }
                      else
                      {
                           System.out.println("MQL_RULE:LoadRuleFileHandler:  endElement: _attributeToModify is null.");
                           System.out.flush();
                      }
                      if(null != _modifiedAttValue && 0 < _modifiedAttValue.length())
                      {
                           System.out.println("MQL_RULE:LoadRuleFileHandler:  endElement: _modifiedAttValue=>" + _modifiedAttValue + "<");
                           System.out.flush();
                      }
                      else
                      {
                           System.out.println("MQL_RULE:LoadRuleFileHandler:  endElement: _modifiedAttValue is null or empty.");
                           System.out.flush();
                      }
                 }
                 if(  (null != _name && null != _vplmType && 0 < _name.length() && 0<_vplmType.length()) && (null != _whereClause && 0 < _whereClause.length()))
                 {
                 // Now, we always have a whereClause (parameter of the checker) 
                      if(null != _attributeToModify && 0 < _attributeToModify.length()) //By the way it is possible to have modified attr value null or ""
                      {   
            
                           if(null != _modifiedAttValue && 0 < _modifiedAttValue.length())
                                ;
                           else
                                _modifiedAttValue = "";
            
                           String xAttributeToModify = _attributeToModify;
                           String xModifiedAttValue = _modifiedAttValue;
                           _attributeToModify = null;
                           _modifiedAttValue = null;
                           try
                           {
                                Constructor ctr;
                                DCRule rule;
                                if(rawName.equals("MQL_RULE"))
                                {            
                                     if(!_correctionMode.equalsIgnoreCase("DELETE") && !_correctionMode.equalsIgnoreCase("MODIFY_ATT_VALUE"))
                                     {
                                          if (VPMDataChecker.getGlobalRc() == 0)
                                          {
                                               VPMDataChecker.setGlobalRc(81);
                                          }
                                          throw new VPMDataCheckerException("DCRule: endElement invalid correction mode " + _correctionMode + " for non IRPC MQL rules."); 
                                     }
                                     if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 1)
                                     {
                                          System.out.println("MQL_RULE:LoadRuleFileHandler:  _correctionMode >" + _correctionMode + "<  attributeToModify>" + xAttributeToModify + "< modifiedAttValue>" + xModifiedAttValue  + "<");
                                          System.out.flush();
                                     }    
                                     
                                     rule = new DCRuleMQL(_name, _adminobjectKind, _vplmType, _whereClause, isEnabled, _correctionMode, xAttributeToModify, xModifiedAttValue, hashValues);
                                }
                                else
                                {
                                     c = Class.forName("com.calnera.vplm.dataChecker.DCRuleIRPCMQL"); 
                                     ctr = c.getConstructor(new Class[] {String.class, String.class, String.class, Boolean.TYPE, String.class, String.class, String.class, Hashtable.class});
                                     if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 1)
                                     {
                                          System.out.println("DCRuleIRPCMQL:LoadRuleFileHandler:  endElement: _correctionMode >" + _correctionMode + "<  attributeToModify>" + xAttributeToModify + "< modifiedAttValue>" + xModifiedAttValue  + "<");
                                          System.out.flush();
                                     }     
                                     rule = (DCRule) ctr.newInstance(new Object[] {_name, _vplmType, _whereClause, Boolean.TRUE, _correctionMode, xAttributeToModify, xModifiedAttValue, hashValues});
                                }
                                rule.init();
                                _resultList.add(rule);
                           }  
                           catch(VPMDataCheckerException mqle)
                           {
                                if(VPMDataChecker.getGlobalRc( ) == 0)
                                {
                                     VPMDataChecker.setGlobalRc(40);
                                }
                                mqle.printStackTrace(System.err);
                           }
          
                           catch(Exception e)
                           {
                                if(VPMDataChecker.getGlobalRc( ) == 0)
                                {
                                     VPMDataChecker.setGlobalRc(78);
                                }
                                e.printStackTrace(System.err);
                           }
                      }
                      else // no attribute name to modify: only the DELETE correction mode is valid for MQL rules
                      {            
                           try
                           {
                                Constructor ctr;
                                DCRule rule;
                                if(rawName.equals("MQL_RULE"))
                                {
                                     
                                     if(!_correctionMode.equalsIgnoreCase("DELETE"))
                                     {
                                          if (VPMDataChecker.getGlobalRc() == 0)
                                          {
                                               VPMDataChecker.setGlobalRc(81);
                                          }
                                          throw new VPMDataCheckerException("DCRule: endElement invalid correction mode " + _correctionMode + " for non IRPC MQL rules."); 
                                     }
                                     if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 1)
                                     {
                                          System.out.println("MQL_RULE:LoadRuleFileHandler:  endElement: _correctionMode = DELETE && null == attributeToModify . adminobjectKind=" + _adminobjectKind);
                                          System.out.flush();
                                     }     
                                     rule = new DCRuleMQL(_name, _adminobjectKind, _vplmType, _whereClause, isEnabled, _correctionMode, hashValues);
                                }
                                else
                                {
                                     c = Class.forName("com.calnera.vplm.dataChecker.DCRuleIRPCMQL"); 
                                     ctr = c.getConstructor(new Class[] {String.class, String.class, String.class, Boolean.TYPE, String.class, Hashtable.class});
                                     if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 1)
                                     {
                                          System.out.println("DCRuleIRPCMQL:  endElement: _correctionMode = DELETE && null == _attributeToModify . _vplmType=" + _vplmType );
                                          System.out.flush();
                                     }
                                     rule = (DCRule) ctr.newInstance(new Object[] {_name, _vplmType, _whereClause, Boolean.TRUE, _correctionMode, hashValues}); 
                                }
                                rule.init();
                                _resultList.add(rule); 
                           }
                           catch(VPMDataCheckerException mqle)
                           {
                                if(VPMDataChecker.getGlobalRc( ) == 0)
                                {
                                     VPMDataChecker.setGlobalRc(40);
                                }
                                mqle.printStackTrace(System.err);
                           }
                           catch(Exception e)
                           {
                                if(VPMDataChecker.getGlobalRc( ) == 0)
                                {
                                     VPMDataChecker.setGlobalRc(78);
                                }
                                e.printStackTrace(System.err);
                           }    
                      }       
                 }    
              }
              if(rawName.equals("JAVA_RULE"))
              {	       
                   if(true == _name.equalsIgnoreCase("ERR_ATTR_NOVALUE") && _javaClass != null && _javaClass.length() > 0)// special JAVA rule dealing with various types
                   {		     
                        DCRuleByType rule = new DCRuleByType(_name, _vplmType, _javaClass, hashValues);
                                    if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 1)
                                    {
                                         System.out.println("JAVA_RULE: DCRuleByType:   _vplmType="+_vplmType);
                                         System.out.flush();
                                    }
                        try
                        {
                             rule.init();
                        } 
                        catch(VPMDataCheckerException e)
                        {
                             if (VPMDataChecker.getGlobalRc( ) == 0)
                             {
                                  VPMDataChecker.setGlobalRc(40);
                             }
                             e.printStackTrace(System.err);
                        }
                        _resultList.add(rule);
                   }
                   else if(_javaClass != null && _javaClass.length() > 0) 
                   {		     
                        DCRuleJAVA rule = new  DCRuleJAVA(_name, _vplmType, _javaClass, hashValues);
                        if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 1)
                                    {
                                         System.out.println("JAVA_RULE: DCRuleJAVA:   _javaClass="+_javaClass);
                                         System.out.flush();
                                    }
                        try
                        {
                             rule.init();
                        } 
                        catch(VPMDataCheckerException e)
                        {
                             if (VPMDataChecker.getGlobalRc( ) == 0)
                             {
                                  VPMDataChecker.setGlobalRc(40);
                             }
                             e.printStackTrace(System.err);
                        }
                        _resultList.add(rule);
                   }
              } 
              else if(rawName.equals("VAL"))
              {
                   isInVal = false; 
                   // The value is stored for the rule under construction
                   String valValue = _bufVal.toString();
                   hashValues.put(valName, valValue);
                   
                   if (VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 1) { 
                        System.err.println("endElement VAL  valName=" + valName + "<= attrValue =>" + valValue);
                   }
                    
                   valName = null;
              }
              
              if(rawName.equals("RULES_LIST") && _ruleList != null && _ruleList.length() > 0)
              {
                   if(DCRule._DC_RULE_LIST !=null && DCRule._DC_RULE_LIST.length() != 0)
                        DCRule._DC_RULE_LIST += "," + _ruleList; 
                   else
                        DCRule._DC_RULE_LIST = _ruleList;
              }
          }  
     }
     
     public static String _DC_RULE_LIST = null;
     
     /**
      * Get the DCRule type filter that must be applied during the process of error creation
      * @return
      */
     public static String getRuleListToApply()
     {
          return _DC_RULE_LIST;
     }
         
     public static class HexFromTo
     {
         /**
          * Convert to a Hexadecimal String from the byte array
          * @param data is the byte array that contains the value to encoded
          * @param display is the boolean display with prefix "0x" 
          * @return the String of the Hexadecimal value
          */
         public static String toHex(byte[] data, final boolean display)
         {
             StringBuffer sb = new StringBuffer();
             if (display) { sb.append("0x"); }

             for (int i = 0; i < data.length; i++)
             {
                 String hex = Integer.toHexString(0xFF & data[i]);
                 if (hex.length() == 1)
                 {
                     // could use a for loop, but we're only dealing with a single byte
                     sb.append('0');
                 }
                 sb.append(hex);
             }
             return sb.toString();
         }

         /**
          * Convert to a Hexadecimal String from the byte array
          * @param data is the byte array that contains the value to encoded
          * @param display is the boolean display with prefix "0x" 
          * @return the String of the Hexadecimal value
          */
         public static String encode(byte[] data, final boolean display) { return toHex(data, display); }

         /**
          * Convert from a Hexadecimal string to a byte array.
          * @param s is the hexadecimal string to decoded.
          * @return the byte array that contains the value dencoded
          */
         public static byte[] fromHex(String s)
         {
             //remove "0x" prefix if any
             if (s.startsWith("0x")) { s = s.substring(2); }

             int len = (s.length()) / 2;
             byte[] data = new byte[len];
             for (int i = 0; i < len; i++)
             {
                 String h = s.substring(i * 2, i * 2 + 2);
                 data[i] = (byte) Integer.parseInt(h, 16);
             }
             return data;
         }

         /**
          * Convert from a Hexadecimal string to a byte array.
          * @param s is the hexadecimal string to decoded.
          * @return the byte array that contains the value dencoded
          */
         public static byte[] decode(String s) { return fromHex(s); }
     }
}
