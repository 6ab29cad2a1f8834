/*
 * Finds business objects that share one type, name and revision, sorts the copies into those
 * proposed for deletion, those to check by hand and those of non-VPLM types, reports them, and
 * deletes a reported object on fix. check drives the whole flow: it runs the database's TNR
 * uniqueness validation and wraps each reported triple in a DCDuplicateTNRObject, which queries
 * the ids carrying that triple at once. It then builds one DCSingleTNRObject per id, holding the
 * object's sorted attribute names, attribute values and interfaces. Copies whose three strings
 * match pairwise and that have no instance or semantic relation link go to the deletion list, and
 * one copy of each group is kept out of the report. The result lists are static, so every instance
 * shares them, and check only appends to them. The catch blocks set VPMDataChecker's global return
 * code only while it is still zero, so the first code set wins, and then rethrow as
 * VPMDataCheckerException.
 */
package com.calnera.vplm.dataChecker.Rules;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionary;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.calnera.plmql.cmd.PLMID;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCMappingMngt;
import com.calnera.vplm.dataChecker.IDCRule;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.MappingManager;
import com.calnera.vplm.m1mapping.Mapping_VPLM_CLASS;
import com.calnera.vplm.m1mapping.Mapping_VPLM_REL;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.db.RelationshipQuery;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 *	
 *	class DC_ERR_JAVA_DUPLI_TNR
 *	Java rule detecting duplicated TNR (type name revision) into the DB
 *	 
 */
public class DC_ERR_JAVA_DUPLI_TNR extends com.calnera.vplm.dataChecker.DCRuleIRPC implements IDCRule 
{

	/**
	 * Class intern to the DC_ERR_JAVA_DUPLI_TNR class
	 * 
	 */	
	public class DCDuplicateTNRObject
	{
		/**
		 * The duplicated type, name and revision. The second constructor rejects null or empty
		 * values for any of them.
		 */
		private	String	_strType = null;
		private	String	_strName = null;
		private	String	_strRevision = null;
		
		/**
		 * Object ids found for this TNR by setIdList. It is declared as a raw List but created as
		 * a StringList, and it stays empty when the query returns one line or none.
		 */
		private List _idList = new StringList();
		/**
		 * One DCSingleTNRObject per id in _idList, appended by check after it has read that
		 * object's attributes and interfaces.
		 */
		private List <DCSingleTNRObject> _singleTNRList = new ArrayList<DCSingleTNRObject>();
		
		/**
		 * Return the String for attribute type
		 * @return type 
		 * 
		 */		
		public String getStrType()
		{
			return _strType;
		}
		
		protected void setStrType(String strtype)
		{
			this._strType = strtype;
		}
		
		/**
		 * Return the String for attribute name
		 * @return name
		 * 
		 */			
		public String getStrName()
		{
			return _strName;
		}
		
		protected void setStrName(String strname)
		{
			this._strName = strname;
		}
		
		/**
		 * Return the String for attribute revision
		 * @return revision
		 * 
		 */		
		public String getStrRevision()
		{
			return _strRevision;
		}
		
		protected void setStrRevision(String strrevision)
		{
			this._strRevision = strrevision;
		}
		
		
		/**
		 * return the String object resulting from the follow concat  : "type" "name" revision
		 * @return the String object resulting from the follow concat  : "type" "name" revision
		 * 
		 */	
		public String getFullName()
		{
			// Type and name are each wrapped in double quotes and the revision is left bare. For
			// type Part, name A and revision 1 the result is "Part" "A" 1. The trailing trim only
			// changes the result when the revision text is empty.
			StringBuffer fullnameSB = new StringBuffer();
			fullnameSB.append("\"");
			fullnameSB.append(getStrType());
			fullnameSB.append("\" ");
			fullnameSB.append("\"");
			fullnameSB.append(getStrName());
			fullnameSB.append("\" ");
			fullnameSB.append(getStrRevision());
			return fullnameSB.toString().trim();
		}
	
		/**
		 * Return a List object containing all the duplicates Object IDs into DB
		 * @return List of duplicates IDs
		 * 
		 */			
		public List getIdList()
		{
			return _idList;
		}
	
		/**
		 * Return the <DCSingleTNRObject> list for the object
		 * @return List of DCSingleTNRObject
		 * 
		 */			
		public List <DCSingleTNRObject> getSingleTNRList()
		{
			return _singleTNRList;
		}

		
		/**
		 * Set the ID list for the type name rev in parameter.
		 * @param ctx  
		 * @return nothing 
		 *
		 * @exception VPMDataCheckerException if the MQL query or the close fails
		 * 
		 */
		public void setIdList(Context ctx) throws VPMDataCheckerException
		{
			// Runs a temp query on the quoted TNR, selecting id and dumping with the rule
			// separator, so each output line holds type, name, revision and id as four separated
			// fields.
			MQLCommand mcmd = new MQLCommand();
			
			try 
			{
				mcmd.open(ctx);
				String strRes = null;
				if(	true != mcmd.executeCommand(ctx,
											"temp query bus $1 select $2 dump $3 ",
											new String[] {getFullName(),"id",getSeparator()}
											) ) return;
				strRes = mcmd.getResult();
				String[] strTab = strRes.split("\\n");
				
				// A single line means only one object carries this TNR, so no id is recorded.
				if( null != strTab &&  strTab.length <=1 )return;
			
				for(int ii=0; ii<=strTab.length-1 ; ii++)
				{
					// The line is split with the escaped separator. The fourth field, index 3,
					// holds the selected id.
					String[] strTabTab = strTab[ii].split(getSplitSeparator());
					
					// Only fourth fields longer than seven characters are kept as ids.
					if( null != strTabTab[3] && strTabTab[3].length() > 7) _idList.add(strTabTab[3]);
				}
			} 
			
			catch (MatrixException e) 
			{
				// The global return code becomes 999 only if no earlier error has set it, so the
				// first recorded code is kept.
				if(0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(999);
				e.printStackTrace(System.err);
				throw new VPMDataCheckerException(e.getMessage());
			}
			
			finally
			{	
				try 
				{
					// Closing in finally releases the command on success, early return and failure
					// alike. An exception from close replaces any exception thrown in the try
					// block.
					mcmd.close(ctx);
				} 
				catch (MatrixException e) 
				{
					if(0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(999);
					e.printStackTrace(System.err);
					throw new VPMDataCheckerException(e.getMessage());
				}
			}
		}
		
		/**
		 * default constructor
		 * attributes can be set afterwards
		 * @throws VPMDataCheckerException if it happens
		 *  
		 */			
		protected DCDuplicateTNRObject() throws VPMDataCheckerException
		{			
		}
		
		/**
		 * constructor for the object
		 * @param ctx 
		 * @param strtype 
		 * @param strname 
		 * @param strrevision 
		 * 
		 * @return nothing
		 *
		 * @exception  VPMDataCheckerException if the TNR is invalid or the ID list cannot be read
		 * 
		 */
		protected DCDuplicateTNRObject(Context ctx, String strtype, String strname,	String strrevision) throws VPMDataCheckerException
		{
			// The three parts are stored first, and each must then be non-null and non-empty.
			// Otherwise a MatrixException only gathers the message lines, the global code becomes
			// 999 if still unset, and a VPMDataCheckerException is thrown.
			this._strType = strtype;
			this._strName = strname;
			this._strRevision = strrevision;
			if (	null == this._strType
					|| true == this._strType.isEmpty()
					|| null == this._strName
					|| true == this._strName.isEmpty()
					|| null == this._strRevision
					|| true == this._strRevision.isEmpty()
				)
			{
				MatrixException invalideTNR = new MatrixException();
				
				invalideTNR.addMessage("INVALID TNR while creating DCDuplicateTNRObject object");
				invalideTNR.addMessage("TYPE =");
				invalideTNR.addMessage(strtype);
				invalideTNR.addMessage("NAME =");
				invalideTNR.addMessage(strname);
				invalideTNR.addMessage("REVISION =");
				invalideTNR.addMessage(strrevision);
				
				if(0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(999);
				throw new VPMDataCheckerException(invalideTNR.getMessage());
			}
			// Construction reaches the database: the ids carrying this TNR are queried right away,
			// so a valid object leaves the constructor with _idList already filled by setIdList.
			this.setIdList(ctx);
		}

	}
	
	/**
	 * Class intern to the DC_ERR_JAVA_DUPLI_TNR class
	 * 
	 */		
	public class DCSingleTNRObject extends DCDuplicateTNRObject
	{
		/**
		 * These fields shadow the parent's fields of the same name. getStrType, getStrName,
		 * getStrRevision and getFullName read the parent's copies, which only the second
		 * constructor sets.
		 */
		private	String	_strType = null;
		private	String	_strName = null;
		private	String	_strRevision = null;
		private	String	_id = null;
		/**
		 * The attribute select clause, the attribute values and the interface list, set by check
		 * and compared between copies. The first two stay null until they are set, while the
		 * interface list starts as an empty string.
		 */
		private String  _strAttributes = null;
		private String  _strAttrValues = null;
		private String _strInterface= "";
		
		protected void setAttributesNames(String attrNames)
		{
			_strAttributes = attrNames;
		}
		
		protected void setAttributesValues(String attrValues)
		{
			_strAttrValues = attrValues;
		}	
		
		protected void setInterfacesNames(String strINames)
		{
			_strInterface = strINames;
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
			
		/**
		 * Prints one selectable of this object's id with a pipe dump. For example, "physicalid"
		 * yields the physical id string. Returns null when the command reports failure, and a
		 * MatrixException sets code 49 if unset before it is rethrown.
		 */
		protected String getSelectable(Context ctx,String strSelectable) throws VPMDataCheckerException
		{
			String strResult = null;
			
			try
			{
				MQLCommand mcmd = new MQLCommand();
				mcmd.open(ctx);
				if( true != mcmd.executeCommand(ctx,
												"print bus $1 select $2 dump  $3 ",
												new String[]{this._id,strSelectable,"|"}
												)) return strResult;
				
				// Newlines are removed so the value comes back as a bare string that writeError
				// can test for length.
				strResult = mcmd.getResult().replaceAll("\n","");
				mcmd.close(ctx);
			}
			
			catch (MatrixException e) 
			{
				e.printStackTrace(System.err);
				if(0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(49);
				throw new VPMDataCheckerException(e.getMessage());
			}
			
			return strResult;
		}	
		
		/**
		 * The no-argument parent constructor leaves type, name and revision null and runs no
		 * query, so after this constructor only the id is meaningful.
		 */
		protected DCSingleTNRObject(String stringid) throws VPMDataCheckerException
		{
			super();
			this._strType = super.getStrType();
			this._strName = super.getStrName();
			this._strRevision = super.getStrRevision();
			this._id = stringid;
		}
		
		/**
		 * Used by check. The parent group's TNR is copied into both the shadowing fields and the
		 * inherited ones, so getFullName on this object prints the group's TNR. No id query runs,
		 * because super() is the no-argument form.
		 */
		protected DCSingleTNRObject(DCDuplicateTNRObject ObjParent,String stringid) throws VPMDataCheckerException
		{
			super();
			this._strType = ObjParent.getStrType();
			this._strName = ObjParent.getStrName();
			this._strRevision = ObjParent.getStrRevision();
			
			super.setStrType(ObjParent.getStrType());
			super.setStrName(ObjParent.getStrName());
			super.setStrRevision(ObjParent.getStrRevision());
			
			this._id = stringid;
		}
				
		
	}
		/**
	     * Initializes the rule with its error name and type name
	     */
	    public void init(String strErrorName ,String strTypeName, boolean fullPLMIDMandatory) throws  VPMDataCheckerException
	    {
		// Stores the error and type names on the base rule before the base init runs. fix later
		// reads the type name back through getTypeName.
		super.setErrorName(strErrorName);
		super.setTypeName(strTypeName);
		
		super.init();
	    }
  
	    
	public String getErrorName()
	{
		return null;
	}
	
	 /**
     * Used internally to check if the uniquekey mxTNR
     * is Enabled !!!
     */	
    private boolean  tnrConstEnableCheck(Context ctx) throws VPMDataCheckerException
    {
			// Returns true only when the mxTNR unique key prints an enabled flag that begins with
			// TRUE, and a failed command gives false. A MatrixException sets code 42 if unset and
			// is rethrown.
			try
			{
				MQLCommand mcmd = new MQLCommand();
				mcmd.open(ctx);
				if( true != mcmd.executeCommand(ctx,"print uniquekey mxTNR select enabled dump  '|' ")) return false;
				String strResult = mcmd.getResult();
				mcmd.close(ctx);		
				if(true != strResult.startsWith("TRUE")) return false;
			} 
			catch (MatrixException e) 
			{
				e.printStackTrace(System.err);
				if(0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(42);
				throw new VPMDataCheckerException(e.getMessage());
			}
			return true;
    }
  
    
    //
    // static class global for the Rules
    //
    
    public static String _strSeparator = "|";
    /**
     * Regex form of _strSeparator, built lazily by getSplitSeparator and then cached.
     */
    public static String _splitSeparator = null;
    /**
     * Duplicate TNR groups found by check. Like the lists below, it is static, so every instance
     * shares it and check only appends to it.
     */
    private static List _ListOfDoublons = new ArrayList();
    /**
     * Copies whose type is not a kind of PLMEntity, less the first such copy of each group.
     */
    private static List _CBPObjectsList = new ArrayList();
    /**
     * Copies proposed for deletion, which check writes as ordinary error entries.
     */
    private static List _objClientForDeletionList =  new ArrayList();
    /**
     * Copies that need a manual check, which check writes inside an XML comment block.
     */
    private static List _objManualFixList = new ArrayList();
    private static List _objToMoveList = new ArrayList();
    
	/**
	 * The names depend on MappingManager.nameMapping() at class initialisation. With name mapping
	 * on, the prefixed form such as VPLMrel/PLMInstance is used; otherwise the plain name is used.
	 */
	private static final String PLMINSTANCE = MappingManager.nameMapping()?"VPLMrel/PLMInstance":"PLMInstance";
	private static final String PLMENTITY = MappingManager.nameMapping()?"VPLMtyp/PLMEntity":"PLMEntity";	
    /**
     * Select expression for the PLM external id attribute, read by writeError.
     */
    private static final String EXTID_ATT_PLMENTITY = "attribute["+(MappingManager.nameMapping()?"VPLMatt/PLMEntity/PLM_ExternalID":"PLMEntity.PLM_ExternalID")+"]";
    private static final String EXTID_ATT_PLMINSTANCE = "attribute["+(MappingManager.nameMapping()?"VPLMatt/PLMEntity/PLM_ExternalID":"PLMInstance.PLM_ExternalID")+"]";
    private static final String PIPE_SEPARATOR = "|";	
    
    
    
  /**
   * getter _strSeparatoror return the String value for the separator
   * @return separator
   */
    public String getSeparator()
    {
    	return _strSeparator;
    }
    
    
   /**
     * Set the separator escaped for use as a split regular expression
     * @return nothing
     */
     
    public void setSplitSeparaor()
    {
    	// A backslash is prefixed so that String.split matches the separator literally, and "|"
    	// becomes \|. Only one character is escaped, so this form suits a one-character separator.
    	_splitSeparator = "\\"+getSeparator();
    }
    /**
     * getter standard pour le separator 
     *  
     */
    public String getSplitSeparator()
    {
    	// Built on first use from the current separator and then kept in the static field.
    	if(null == _splitSeparator)
    	{
    		setSplitSeparaor();
    	}
    	return _splitSeparator ;
    }
    
    
	/**
     * Method uses to construct select atttributes clause for one object 
     * @param ctx 
     * @param strID 
     * @return String containing list of  select attributes clause
     * @exception  VPMDataCheckerException 
     */
    private String buildAttributeSelectClause(Context ctx, String strID) throws VPMDataCheckerException
    {
    	
        // Returns null when the object has at most one attribute name and an empty string when the
        // print command fails. Otherwise it returns one attribute[...] term per kept name.
        String strReturn = null;
        StringBuffer strB = new StringBuffer();
		try 
		{
			String strResult = "";
			MQLCommand mcmd = new MQLCommand();
			mcmd.open(ctx);
			//
			//	I get the list of attributes for this object list in one shot
			//
			if(true == mcmd.executeCommand(ctx,"print bus $1  select attribute dump $2 ",new String[]{strID,"|"}))
			{
				strResult = mcmd.getResult();
				mcmd.close(ctx);
			
			// The attribute names come back as one pipe-separated line.
			String[] strTab = strResult.split("\\|"); 
			
		    // Objects with zero or one attribute name give null here.
		    if( null == strTab || strTab.length <= 1 ) return strReturn;
		    
		    // Sorting makes the clause independent of the order in which the database lists
		    // attributes, so two copies with the same attributes give equal strings.
		    java.util.Arrays.sort(strTab);
			for(int jj=0;jj<=strTab.length-1;jj++)
			{
				// Stamp, modification and version id attributes are left out in both naming forms,
				// so copies that differ only in these still compare equal.
				if(
				false == strTab[jj].equals("VPLMsys/CESTAMP")
				&&
				false == strTab[jj].equals("VPLMatt/PLMEntity/C_modified")
				&&
				false == strTab[jj].equals("VPLMatt/PLMReference/V_VersionID")
				&&
				false == strTab[jj].equals("CESTAMP")
				&&
				false == strTab[jj].equals("PLMInstance.C_modified")
				&&
				false == strTab[jj].equals("PLMEntity.C_modified")
				&&
				false == strTab[jj].equals("PLMReference.V_VersionID")
				)
				{
					// For kept names X and A, the sorted result is "attribute[A] attribute[X] "
					// with a trailing space.
					strB.append("attribute[");
					strB.append(strTab[jj]);
					strB.append("] ");
				}
				
			}
			}
			
		} 
		catch (MatrixException e) 
		{
			e.printStackTrace(System.err);
			// Code 43 is shared with getAttributesValues.
			if(0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(43);
			throw new VPMDataCheckerException(e.getMessage());
		} 
			return strB.toString();
    }
    
    
		/**
	     * Method to get values of the attributes of an object
	     * 
	     * @param ctx 
	     * @param strID 
	     * @return String containing selected attributes values separated by the good separator
	     * @exception  VPMDataCheckerException 
	     */
    private String getAttributesValues(Context ctx,String strID) throws VPMDataCheckerException
    {
        // Reads the attribute names, then issues a second print with one placeholder per kept
        // attribute, so all values come back in one dump. The values follow the same sorted order
        // and the same exclusions as buildAttributeSelectClause, so values line up with names.
        String strReturn = null;
        
		try 
		{
			
		
			StringBuffer strB = new StringBuffer();
			String strResult = "";
			List lsIDSelectable = new ArrayList();
			
			MQLCommand mcmd = new MQLCommand();
			mcmd.open(ctx);
			// A failed name query returns null.
			if( true != mcmd.executeCommand(ctx,"print bus $1 select attribute dump $2 ",new String[]{strID,"|"})) return strReturn;
			
			strResult = mcmd.getResult();
			mcmd.close(ctx);
			String[] strTab = strResult.split("\\|");
			
			// The method goes on only with two or more names. Zero or one name returns null, as in
			// buildAttributeSelectClause.
			if( null == strTab ||  strTab.length > 1 )
			{
				strB.append("print bus $1 select ");
				// lsIDSelectable holds the arguments in placeholder order: the id for $1, then one
				// attribute[...] expression per kept name.
				lsIDSelectable.add(strID);
				int ii = 2;
				
				java.util.Arrays.sort(strTab);
				
				for(int jj=0;jj<=strTab.length-1;jj++)
				{
					// all the attributes are selected in one command
					// except the stamp, modification and version attributes
					if(
					false == strTab[jj].equals("VPLMsys/CESTAMP")
					&&
					false == strTab[jj].equals("VPLMatt/PLMEntity/C_modified")
					&&
					false == strTab[jj].equals("VPLMatt/PLMReference/V_VersionID")
					&&
					false == strTab[jj].equals("CESTAMP")
					&&
					false == strTab[jj].equals("PLMInstance.C_modified")
					&&
					false == strTab[jj].equals("PLMEntity.C_modified")
					&&
					false == strTab[jj].equals("PLMReference.V_VersionID")
					)
					{
						lsIDSelectable.add(" attribute["+strTab[jj]+"] ");
						strB.append(" $");
						// Placeholders are numbered from 2 because $1 is the object id already
						// added to lsIDSelectable. For example, with two kept attributes the
						// command is "print bus $1 select $2 $3 dump $4".
						strB.append(new Integer(ii++).toString());
					}
					
				}
				//
				// Add the dump separator
				//
				strB.append(" dump $");
				// The last placeholder takes the pipe dump separator. With two kept attributes the
				// arguments are the id, the two expressions and "|" for $4.
				strB.append(new Integer(ii++).toString());
				lsIDSelectable.add("|");
			}
				
			else
			{
				return strReturn;
			}
			
			//
			//	I get the list of VALUES for this object list in one shot
			//
			mcmd.open(ctx);
			// If this second command fails, the value string stays null.
			if(true == mcmd.executeCommand(ctx,strB.toString(),lsIDSelectable))
			{
			
				strReturn = mcmd.getResult();
				mcmd.close(ctx);
			}
		} 
		catch (MatrixException e) 
		{
			e.printStackTrace(System.err);
			if(0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(43);
			throw new VPMDataCheckerException(e.getMessage());
		} 
		return strReturn;
    }
    
    
	/**
     * Method uses to get list of interface for the object passed in parameter
     * @param ctx 
     * @param stringID 
     * @return list of interface from the object in parameter
     * @exception  VPMDataCheckerException if it happens.
     */
    private String getInterfacesNames(Context ctx, String stringID) throws VPMDataCheckerException
    {
    	// Prints the object's interfaces, strips newlines, sorts them and rejoins each with a
    	// trailing pipe. Interfaces B and A give "A|B|", so two copies with the same interfaces
    	// compare equal whatever order the database returns.
    	String strResult = null;
    	try 
		{
			MQLCommand mcmd = new MQLCommand();
			mcmd.open(ctx);
			if(true == mcmd.executeCommand(ctx,"print bus $1 select $2 dump $3 ",new String[]{stringID,"interface","|"}))
			{
				strResult = mcmd.getResult().replaceAll("\\n","");
			}
			mcmd.close(ctx);
			
			String[] strTab = strResult.split("\\|");
			java.util.Arrays.sort(strTab);
			
			StringBuffer strSB = new StringBuffer();
			for(int kk=0;kk<=strTab.length-1;kk++)
			{
				strSB.append(strTab[kk]);
				strSB.append("|");
			}
			
			strResult = strSB.toString();
		} 
		catch (MatrixException e) 
		{
			e.printStackTrace(System.err);
			// Code 45 marks a failed interface read.
			if(0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(45);
			throw new VPMDataCheckerException(e.getMessage());
		}
		return strResult;
    }
    
    
	/**
     * Method use to determine if the strType (string parameter) is an VPLM type or not
     * @param ctx 
     * @param strType 
     * @return true if it is an VPLM type other false
     * @exception  VPMDataCheckerException if it happens.
     */
 	private boolean isVPLMType(Context ctx,String strType) throws VPMDataCheckerException
	{
		// Asks whether the type is a kind of PLMENTITY. TRUE gives true and FALSE gives false; any
		// other output is logged to standard error and turned into an exception with code 46.
		String strResult = "";
		boolean boolResult = false;
		try 
		{
			MQLCommand mcmd = new MQLCommand();
			mcmd.open(ctx);
			if(false == mcmd.executeCommand(ctx,
											"print type $1 select kindof[$2] dump $3 ",
											new String[]{strType,PLMENTITY,"|"})
			)
			{
				if(0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(46);
				// A failed command is turned into a MatrixException carrying the trimmed error
				// text, which the catch below rethrows with code 46.
				throw new MatrixException(mcmd.getError().trim());
			}
			
			strResult = (mcmd.getResult()).replaceAll("\n","");
			mcmd.close(ctx);
					
		// The comparison with TRUE and FALSE ignores case.
		if(true == strResult.equalsIgnoreCase("TRUE") )return true;
		else if( false == strResult.equalsIgnoreCase("FALSE"))
		{
			MatrixException strException = new MatrixException();
			System.err.println("WARNING: isVPLMType:  !!!!!!!!!!!!!!!!! strResult>>"+strResult+"<<");
			strException.printStackTrace(System.err);
			if(0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(46);
			throw new VPMDataCheckerException(strException.getMessage());
		}
		
		} 
		catch (MatrixException e) 
		{
			e.printStackTrace(System.err);
			if(0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(46);
			throw new VPMDataCheckerException(e.getMessage());
		}
		
		return boolResult;
	}
 
 	/**
     * Method use to determine if the id in parameter is pointed by an instance or points to an instance
     * @param ctx 
     * @param stringid 
     * @return true if all the connected instance ids are M1 object ids, otherwise false
     * @exception  VPMDataCheckerException if it happens.
     */
	private boolean isPointedByOrPointsToAVPLMInstance(	Context ctx,String stringid) throws VPMDataCheckerException
	{
		// Gathers the ids of PLMInstance relationships both leaving and reaching the object in one
		// pipe-separated line. The result is false as soon as one token fails isM1ObjectId, and
		// true otherwise. Failures set code 47 if unset.
		String strResult = "";
		boolean boolResult = true;
		try 
		{
			MQLCommand mcmd = new MQLCommand();
			mcmd.open(ctx);
			if(	false == mcmd.executeCommand(ctx,
															"print bus $1 select from[$2].id  to[$3].id dump $4 ",
															new String[]{stringid,PLMINSTANCE,PLMINSTANCE,"|"})
												)
			{
				if(0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(46);
				throw new MatrixException(mcmd.getError().trim());
			}
			
			strResult = (mcmd.getResult()).replaceAll("\n","");
			mcmd.close(ctx);
			String[] strTab = strResult.split("\\|");
			// 
			// rule is : if I have list of id then I cannot be deleted
			//
			if( null == strTab || strTab.length <= 0 )return false;
			
			for(int mm=0;mm<=strTab.length-1;mm++)
			{
				if(false == isM1ObjectId(strTab[mm])) return false;
			}
		} 
		catch (MatrixException e) 
		{
			e.printStackTrace(System.err);
			if(0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(47);
			throw new VPMDataCheckerException(e.getMessage());
		}
		return boolResult;	
	}
 
	/**
     * Method use to determine if the id in parameter is pointed by an SR. (strIDext is an id)
     * @param ctx 
     * @param strIDext 
     * @return true if it is pointed by an SR other false
     * @exception  VPMDataCheckerException if it happens.
     */
	private boolean isPointedByAnSR(Context ctx,String strIDext) throws VPMDataCheckerException
	{
		
		// Reads the object's physical id, then queries VPMSemanticRelation connections whose
		// V_TargetPIDs attribute matches a wildcard pattern around that id. The result is true
		// when every returned token passes isM1ObjectId, and false when any token fails or the
		// physical id is empty. Failures set code 48 if unset.
		String strQuery;
		String strResult = "";
		boolean boolResult = false;
		try 
		{
			String  strPID_ID = "";
			MQLCommand mcmd = new MQLCommand();
				mcmd.open(ctx);
				if (true == mcmd.executeCommand(ctx,"print bus $1 select $2 dump $3 ",new String[]{strIDext,"physicalid","|"})) 
				{
					strPID_ID = (mcmd.getResult()).replaceAll("\n","");
				}
			
			
			if(strPID_ID.length() > 0 )
			{
				// The where clause is passed as $1 with the physical id between two asterisks, so
				// the id may sit anywhere in the stored target list.
				strQuery = "query connection type VPLMrel/VPMSemanticRelation where $1  select $2 dump $3 ";
				StringBuffer strB = new StringBuffer("attribute[VPLMatt/VPMSemanticRelation/V_TargetPIDs] ~~ '*");
				strB.append(strPID_ID);
				strB.append("*'");
				if (true == mcmd.executeCommand(ctx,strQuery,new String[]{strB.toString(),"id","|"})) 
				{
					strResult = mcmd.getResult();
				}
				
				mcmd.close(ctx);
				String[] strTab = strResult.split("\\|");
				
				// 
				// rule is : if I have list of id then I cannot be deleted
				//
				if( null == strTab || strTab.length <= 0 ) return false;
				
				for(int nn=0;nn<=strTab.length-1;nn++)
				{
					if(false == isM1ObjectId(strTab[nn])) return false;
				}
				return true;
			}
		} 
		catch (MatrixException e) 
		{
			e.printStackTrace(System.err);
			if(0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(48);
			throw new VPMDataCheckerException(e.getMessage());
		}
		
		return boolResult;	
	}
 
	private boolean isPartOfThisList(List list , DCSingleTNRObject singleTNRobject ) throws VPMDataCheckerException
	{
		// Matches by id and ignores case. A null id, an id rejected by isM1ObjectId or an empty
		// list gives false. check uses this so that a copy matched against several others enters
		// the deletion list only once.
		boolean boolResult = false;
		//
		// get id of the client
		//
		String stringid = singleTNRobject.getID();
		// check on client id !!
		if( null == stringid || false == isM1ObjectId(stringid))
		{
			return boolResult;
		}

		if( 0 >=list.size() )
		{
			
			return boolResult;
		}
			for(int ooo=0; ooo <=list.size()-1;ooo++)
			{
				String stringidLIST = ((DCSingleTNRObject)list.get(ooo)).getID();
				if( true == stringidLIST.equalsIgnoreCase(stringid))
				{
					return true;
				}
			}

		return boolResult;
	}
	
	
	
	
	
   /**
    * Public method called by DataChecker tool
    * @param ctx 
    * @param bwFile 
    * @return nothing
    * @exception  VPMDataCheckerException if it happens.
    */
    public void check(Context ctx,BufferedWriter bwFile) throws VPMDataCheckerException
    {
    	// Runs in three phases: it collects duplicate groups and per-copy data, classifies the
    	// copies of each group, then writes the deletion list and the manual-check block to
    	// bwFile. The mxTNR state is only reported on standard error and does not change the
    	// processing.
    	int iiii =0;
		if (false == tnrConstEnableCheck(ctx))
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
    		String strQuery = "";
			MQLCommand mcmd = new MQLCommand();
			mcmd.open(ctx);
			// The validation output is parsed below as one type, name and revision triple per
			// line, joined by the rule separator. A failed command sets code 999 if unset and ends
			// the check with nothing written.
			if( true != mcmd.executeCommand(ctx,"validate unique  TNR dump  $1 ",new String[] {getSeparator()})) 
			{
				if(0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(999);
				mcmd.close(ctx);
				return;
			}
			strQuery = mcmd.getResult();
			mcmd.close(ctx);
			
			
			// Empty output means no duplicates were reported.
			if(strQuery.length() <= 0 ) return ;
			if( strQuery.length() <= 0) return;

			String[] strTabTabTab = strQuery.split("\\n");
				
			if( null != strTabTabTab && strTabTabTab.length < 1) return;
			// Parsing starts at index 1, so the first output line is skipped.
			for(int itemp=1; itemp<=strTabTabTab.length-1; itemp++)
			{
			
				String[] strTabTab = strTabTabTab[itemp].split(getSplitSeparator());
				// A line that does not split into exactly three fields, for example because a name
				// contains the separator, is reported on standard output and skipped.
				if (strTabTab.length != 3)
				{
					System.out.println("WARNING: Problem of separator into the name of the object !!!");
					System.out.println("WARNING: line ="+strTabTabTab[itemp]);					
				}
				else
				{
					
					// Each triple becomes a group whose constructor queries the matching ids at
					// once. An empty part of the triple throws out of check.
					DCDuplicateTNRObject ddddd = new DCDuplicateTNRObject(
											ctx,
											strTabTab[0], 	// strtype
											strTabTab[1], 	// strname
											strTabTab[2]	// strrevision
										);
					
	  				
					_ListOfDoublons.add(ddddd);
					
				}
					
			}
    	}
    	catch (MatrixException e) 
    	{
			if(0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(999);
			
			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e.getMessage());
		}
      	
    	//
    	// Main processing
    	//
    	List listFinal = new ArrayList();
    	
      	// For each group, every id has its select clause, values and interfaces read and is
      	// wrapped in a DCSingleTNRObject that carries the group's TNR. When no group exists, check
      	// returns here before writing anything.
      	if(null != _ListOfDoublons && _ListOfDoublons.size() > 0 )
      	{
      		for(ListIterator it = _ListOfDoublons.listIterator();it.hasNext();)
      		{
      			try
      			{
      				DCDuplicateTNRObject DCTNRobject = (DCDuplicateTNRObject) it.next();
      			
					ListIterator itId_List = DCTNRobject.getIdList().listIterator();
					
					List listResult = null;
					String strtype = null;
					String strname = null;
					String strrevision = "";
					
					for(; itId_List.hasNext();)
					{
						String stringID  =  (String) itId_List.next();
						
						String strClauseSELECT = buildAttributeSelectClause(ctx, stringID);
						String strAttributesValues = getAttributesValues(ctx,stringID);
						String strIFS =  getInterfacesNames(ctx, stringID);
						DCSingleTNRObject singTNRobjPerID = new DCSingleTNRObject(DCTNRobject, stringID);
						singTNRobjPerID.setAttributesNames(strClauseSELECT);
						singTNRobjPerID.setAttributesValues(strAttributesValues);
						singTNRobjPerID.setInterfacesNames(strIFS);
						DCTNRobject.getSingleTNRList().add(singTNRobjPerID);
						
					}
      			}
      			catch (VPMDataCheckerException e) 
      			{
      				// Any failure while collecting per-copy data sets code 999 if unset and stops
      				// the whole check.
      				if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(999);

      				e.printStackTrace(System.err);
      				throw new VPMDataCheckerException(e.getMessage());
				}
			}
		}
      	else
		{
      		return;
		}
      	
      	// Second pass. Each group's copies are classified on their own, and the per-group lists
      	// are merged into the static result lists at the end of the pass.
      	for(ListIterator it = _ListOfDoublons.listIterator();it.hasNext();)
		{
      		//
      		// Tag of type from cbp or vplm object !!!!!!
      		//
      		
    		List listEntType = new ArrayList();
    		List listClientToDEL = new ArrayList();
    		List listClientToCHECKManualy = new ArrayList();
    		List lsTemp = new ArrayList();
    		
    		DCDuplicateTNRObject DCTNRobject = (DCDuplicateTNRObject) it.next();
    		
    		for(int txx=0; txx<=DCTNRobject.getSingleTNRList().size()-1;txx++)
    		{
    			
    			DCSingleTNRObject singleTNRobject = (DCSingleTNRObject) DCTNRobject.getSingleTNRList().get(txx);
    			//
    			// inventory step on the objet of meme tnr
    			//
    			if( false == isVPLMType(ctx,singleTNRobject.getStrType()))
    			{
    				lsTemp.add(singleTNRobject);
    			}
    			else
    			{
    				listEntType.add(singleTNRobject);
    			}
    		}

    		/*
    		***************************************************************************
    		Double for !!
    		***************************************************************************
    		*/
    		for(int txx=0; txx<=listEntType.size()-1;txx++)
    		{
    			DCSingleTNRObject singleTNRobject = (DCSingleTNRObject) listEntType.get(txx);
    			
    			for(int yy=txx+1; yy<=listEntType.size()-1;yy++)
    			{
    				
    				DCSingleTNRObject singleTNRobject2 = (DCSingleTNRObject) listEntType.get(yy);
    				
    				// Exact string equality is enough here, because each of the three strings was
    				// built from a sorted list.
    				if (	true == singleTNRobject.getAttributesNames().equals(singleTNRobject2.getAttributesNames())
    						&& true == singleTNRobject.getAttributesValues().equals(singleTNRobject2.getAttributesValues())
    						&& true == singleTNRobject.getInterfacesNames().equals(singleTNRobject2.getInterfacesNames())
    					)
    				{
   
    					if(	
    						false == isPointedByOrPointsToAVPLMInstance(ctx,singleTNRobject2.getID())
    						&&
    						false == isPointedByAnSR(ctx, singleTNRobject2.getID())
    					)
    					{
    						// Add this one to the list to suppressed
    						if( false == this.isPartOfThisList( listClientToDEL, singleTNRobject2))
    						{
    							// With three identical unlinked copies A, B and C, pair A-B adds
    							// B, pair A-C adds C, and pair B-C finds C already listed, so only
    							// A stays out of the deletion list.
    							listClientToDEL.add(singleTNRobject2);
    						}
    					}
    					else
    					{
    	    				if(
    	    					false == isPointedByOrPointsToAVPLMInstance(ctx,singleTNRobject.getID())
    	    					&&
    	    					false == isPointedByAnSR(ctx, singleTNRobject.getID())	
    	    					)
    	    				{
    	    					// Add this one to the list to suppressed
    	    					if( false == this.isPartOfThisList( listClientToDEL, singleTNRobject))
    	    					{
    	    						listClientToDEL.add(singleTNRobject);
    	    					}
    	    				}
    					}
    					
    				}
    			}
    		}
    		
    		/*
    		***************************************************************************
    		matching TNR for Object and Entity Type !!! --> END
    		***************************************************************************
    		*/
    		
    		
			
    		/*
    		***************************************************************************
    		Double for !!
    		***************************************************************************
    		*/
    		for(int txx=0; txx<=listEntType.size()-1;txx++)
    		{
    			// Every VPLM copy not proposed for deletion needs a manual check, including copies
    			// that matched no other copy.
    			DCSingleTNRObject singleTNRobject = (DCSingleTNRObject) listEntType.get(txx);
    			
    			if( false == this.isPartOfThisList( listClientToDEL, singleTNRobject))
    			{	
					//
					// creation of the list
					//
    				listClientToCHECKManualy.add(singleTNRobject);
    			}
    			
    		}
    		 
    		//
    		// first object keeped !!!
    		//
    		if(0 < listClientToCHECKManualy.size())
    		{
    			listClientToCHECKManualy.remove(0);
    		}
    		else if(0 < listClientToDEL.size())
    		{
                listClientToDEL.remove(0);
			}
			
    		// The first non-VPLM copy of each group is likewise left out of the CBP list.
    		if(0 < lsTemp.size())
    		{
    			lsTemp.remove(0);
    		} 

    		_objManualFixList.addAll(listClientToCHECKManualy);
    		_objClientForDeletionList.addAll(listClientToDEL);
    		_CBPObjectsList.addAll(lsTemp);
    		
			
		}
    	
    	// In verbose mode the three static lists are printed to standard output with each object's
    	// full name and id.
    	if(true == VPMDataChecker.getVerboseMode())
    	{
    		System.out.println("Size of list of objects to delete ="+_objClientForDeletionList.size());
        	for(int kk=0;kk<=_objClientForDeletionList.size()-1;kk++)
        	{
        		System.out.println("Object to delete ="+((DCSingleTNRObject)_objClientForDeletionList.get(kk)).getFullName()+"<< ID >>"+((DCSingleTNRObject)_objClientForDeletionList.get(kk)).getID());
        	}
    		
        	System.out.println("Size of list of object to fix manualy ="+_objManualFixList.size());
        	for(int kk=0;kk<=_objManualFixList.size()-1;kk++)
        	{
        		System.out.println("Object to fix manualy ="+((DCSingleTNRObject)_objManualFixList.get(kk)).getFullName()+"<< ID >>"+((DCSingleTNRObject)_objManualFixList.get(kk)).getID());
        	}
        	
        	System.out.println("Size of CBP objects ="+_CBPObjectsList.size());
        	for(int mm=0;mm<=_CBPObjectsList.size()-1;mm++)
        	{
        		System.out.println("CBP object ="+((DCSingleTNRObject)_CBPObjectsList.get(mm)).getFullName()+"<< ID >>"+((DCSingleTNRObject)_CBPObjectsList.get(mm)).getID());
        	}
		}
    	
        try 
        {
        	// Deletion candidates are written as ordinary error entries. The loop covers the whole
        	// static list, including entries appended by earlier calls.
        	for(int kk=0;kk<=_objClientForDeletionList.size()-1;kk++)
        	{
        		
        		writeError(ctx,bwFile,(DCSingleTNRObject)_objClientForDeletionList.get(kk));
        	}
        	
        	if(_objManualFixList.size() > 0)
        	{
        		//
        		// avoid the validation to take into account this part of the script
        		//
        		bwFile.write("\n<!-- ***************************************************************************************** -->\n");
        		bwFile.write("<!-- ****************** START OF LIST OF VPLM OBJECTS TO CHECK MANUALY !!!! ****************** -->\n");
        		bwFile.write("<!-- ***************************************************************************************** -->\n");
        		bwFile.write("<!-- these objects have duplicated TYPE NAME REVISION but cannot be proposed for deletion without  -->\n");
        		bwFile.write("<!-- a manual check because:  -->\n");
        		bwFile.write("<!-- they may have different attributes or different attribute values  -->\n");
        		bwFile.write("<!-- they may have different interfaces  -->\n");
        		bwFile.write("<!-- they may point to or be pointed by an instance  -->\n");
        		bwFile.write("<!-- they may be pointed by a SR (Semantic Relationship)  -->\n");
        		// Manual-check entries use the same writeError format, but they sit between this
        		// opening comment marker and the closing one written after the loop.
        		bwFile.write("\n<!-- \n");
         		
            	for(int kk=0;kk<=_objManualFixList.size()-1;kk++)
            	{
            		
            		writeError(ctx,bwFile,(DCSingleTNRObject)_objManualFixList.get(kk));    		
            	}
            	
            	bwFile.write("\n  -->\n");
        		
        		bwFile.write("<!-- *************************************************************************************** -->\n");
        		bwFile.write("<!-- ****************** END OF LIST OF VPLM OBJECTS TO CHECK MANUALY !!!! ****************** -->\n");
        		bwFile.write("<!-- *************************************************************************************** -->\n\n");
        		
        	}
		} 
        catch (IOException e) 
        {
			// Write failures set code 20 if unset.
			if( 0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(20);
			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e.getMessage());
		}
	
    }
	
    
   /**
    * Method called by check() method
    * @param ctx 
    * @param output 
    * @param idObject 
    * @return nothing
    * @exception  VPMDataCheckerException if it happens.
    */
  	
  	protected void writeError(Context ctx,BufferedWriter output,DCSingleTNRObject idObject) throws VPMDataCheckerException
    {
  	  // A missing writer sets code 12 if unset and throws before any database read.
  	  if(null == output)
  	  {
  	      if(0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(12);
  	      throw new VPMDataCheckerException("no file opened for writing");
  	  }
  	

	try 
	{
			String strOwner, strType, strPlmExternalID, strProject, strOrganization, strProps,strpid,strlid,strmid;
			
			strType = idObject.getStrType();
			// The physical, logical and major ids are read with one print command each. A null
			// from getSelectable means a failed command, and the object is then skipped without
			// being written or counted.
			strpid = idObject.getSelectable(ctx, "physicalid");
			strlid= idObject.getSelectable(ctx,"logicalid");
			strmid = idObject.getSelectable(ctx,"majorid");
			if (null == strpid || null == strlid || null == strmid)
			{
				System.err.println("DEVTRACE: writeError null == pid || null == lid || null == mid for M1 id ="+idObject.getID());
				return;
			}
			
			strOrganization = idObject.getSelectable(ctx,"organization");
			strProject = idObject.getSelectable(ctx,"project");
			strOwner = idObject.getSelectable(ctx,"owner");
			strPlmExternalID = idObject.getSelectable(ctx,EXTID_ATT_PLMENTITY);
			// The dictionary's no-basic-mapping mode chooses the attribute labels written below:
			// owner, organization and project, or V_Owner, V_organization and V_project.
			boolean bNoBasicMappingMode = _dicoMgr.getDictionary().isNoBasicMappingMode();
			// The M1 type is mapped to its dictionary type, and the PLMID name is built as
			// modeler/type, so modeler M and type T give M/T.
			IVPLMCoreDictionaryType type = DCMappingMngt.mapM1Type(strType);	
			strProps = type.getName(VPMDataChecker.getCtx());
			String pro = type.getModeler(VPMDataChecker.getCtx()).getName(VPMDataChecker.getCtx()) + "/" + type.getName(VPMDataChecker.getCtx());
			
			// Empty ids end the method without writing. A hint about user privileges is printed in
			// verbose mode only.
			if (strpid.length() <= 0 || strlid.length() <= 0 || strmid.length() <= 0)
			{
				if(true == VPMDataChecker.getVerboseMode())
				{
					System.out.println("Physicalid, LogicalID or MajorID not valuated.... Check the user privileges !!!");
				}
				return;
			}
			
			PLMID plmObject = new PLMID(pro, strpid,strlid, strmid);
			
			// The error counter is raised before the entry is started, and only for objects that
			// reached this point.
			oneMoreErrorFound();
			startWriteError(output);
			// Each entry holds the PLMID in PLMQL format and the dictionary type name. The
			// external id, owner, organization and project lines appear only when their values are
			// non-empty.
			output.write("\tPLMID=\""+plmObject.toPLMQLFormat()+"\"\n");
			 
			// Write TYPE errors
			output.write("\tTYPE="+"\""+ normalize(strProps) +"\"\n");
			
				
				// Write PLM_External_ID errors
				if (strPlmExternalID != null && strPlmExternalID.length() > 0)
				{
					output.write("\tPLM_ExternalID="+"\""+ normalize(strPlmExternalID) +"\"\n");
				}
				
				// Write OWNER errors
				if (strOwner != null && strOwner.length()>0)
				{
					output.write((bNoBasicMappingMode ? "\towner=\"" : "\tV_Owner=\"") + normalize(strOwner) + "\"\n");
				}

				// Write ORGANIZATION errors 
				if (strOrganization != null && strOrganization.length() > 0)
				{
				output.write((bNoBasicMappingMode ? "\torganization=\"" : "\tV_organization=\"") + normalize(strOrganization) + "\"\n");	
				}
			
				// Write PROJECT errors 
				if (strProject != null && strProject.length() > 0)
				{
					output.write((bNoBasicMappingMode ? "\tproject=\"" : "\tV_project=\"") + normalize(strProject) + "\"\n");
				}
			
			
		// The tab-indented attribute lines are closed with a tab and ">" before endWriteError.
		output.write("\t>\n");
	    endWriteError(output);
			
		} 
		catch (IOException e) 
		{
			if( 0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(20);
			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e.getMessage());
		}
  	

  }
  
    
	public void fix(Context ctx,DCError error) throws VPMDataCheckerException
	{
			// Deletes the object named by the error's PLMID. The dictionary type comes from the
			// rule's configured type name, and its mapping decides between a business object query
			// (pattern 0) and a relationship query (pattern 2). A missing type, a missing mapping
			// or any other pattern returns without opening a transaction.
			PLMID currentObject = new PLMID(error.PLMID);
			
		    String strTypeName = currentObject.getTypeName();
			IVPLMCoreDictionary dict = _dicoMgr.getDictionary();
			
			QueryIterator queryObjectIterator = null;
			RelationshipQueryIterator queryRelationshipIterator = null;
			
			String ownerId = new String("");
			String projectId = new String("");
			String orgaId =new String("");
		
			IVPLMCoreDictionaryType vplmTypeListItr;
			Mapping mapping;
			int iMappingPattern;
			
			String strTypeNameDico = this.getTypeName();
			
			vplmTypeListItr = dict.getType(VPMDataChecker.getCtx(), strTypeNameDico);
			
			
			
			if(vplmTypeListItr == null)
			{
				StringBuffer sb = new StringBuffer("The dictype is null for vplmTypeListItr = "+strTypeNameDico);
				return;
			}

			// The entity mapping supplies the M1 type or relationship name used in the queries
			// below.
			mapping = _mappingManager.getEntityMapping(VPMDataChecker.getCtx(), vplmTypeListItr);
			
			if (mapping == null)
			{
				StringBuffer sb = new StringBuffer("The Entity named ");
				sb.append(vplmTypeListItr.getName(VPMDataChecker.getCtx()));
				sb.append(" is not mapped in Matrix Database !!!!");
				return;
			}
			iMappingPattern = mapping.getPattern(VPMDataChecker.getCtx());

			String strTypeNameReturned ="";
			String strHint = "";
			switch (iMappingPattern)
			{
			// class mapping
			case 0:
				Mapping_VPLM_CLASS mappingClass = (Mapping_VPLM_CLASS) mapping;
				
				strTypeNameReturned = mappingClass.getM1Type(
						VPMDataChecker.getCtx()).getName();
				
				strHint = "VPLM_CLASS";

				break;
			// relationship mapping
			case 2:
				Mapping_VPLM_REL mappingRelation = (Mapping_VPLM_REL) mapping;
				strTypeNameReturned = mappingRelation
						.getM1Relationship(VPMDataChecker.getCtx())
						.getName();
				strHint = "VPLM_REL";
				break;
			
			default:
				return;
			}
			 
			 
			boolean bCommit = false;
			try
			{
				// Everything from here on runs in one write transaction, which the finally block
				// commits or aborts.
				startWriteTransaction(ctx);
				
				if(true == strHint.equals("VPLM_CLASS"))
				{
				// Copies share type, name and revision, so the physical id from the PLMID is what
				// picks out the object to delete. The where clause reads physicalid == 'pid' with
				// the actual value between the quotes.
				StringBuffer strBWhereClause = new StringBuffer("physicalid == '");
				strBWhereClause.append(currentObject.getPid());
				strBWhereClause.append("'");
				
				String strWhereClause = strBWhereClause.toString();
				
				Query query = null;
				Query query2 = null;
				query = new Query();
				query.setBusinessObjectType(strTypeNameReturned);
				query.setWhereExpression(strWhereClause);
				
				StringList objSelectList = new StringList();
				objSelectList.add("id");
				queryObjectIterator = query.getIterator(ctx, objSelectList, (short)6000);
				
				while(queryObjectIterator.hasNext())
				{
					BusinessObjectWithSelect bws = queryObjectIterator.next();
					// Each matching business object is handed to deleteReferencesFromBWS.
					deleteReferencesFromBWS(ctx, bws);
				}
				
				queryObjectIterator.close();
				queryObjectIterator = null;
			}
				else if(true == strHint.equals("VPLM_REL") || true == strHint.equals("VPLM_REL_ITF"))
				{
					
				StringBuffer strBWhereClause = new StringBuffer("physicalid == '");
				strBWhereClause.append(currentObject.getPid());
				strBWhereClause.append("'");
				
				String strWhereClause = strBWhereClause.toString();
				
				RelationshipQuery query = new RelationshipQuery();
				query.setRelationshipType(strTypeNameReturned);
				query.setWhereExpression(strWhereClause);
				
				StringList objSelectList = new StringList();
				objSelectList.add("id");
				queryRelationshipIterator = query.getIterator(ctx, objSelectList, (short)6000);
				
				while(queryRelationshipIterator.hasNext())
				{
					RelationshipWithSelect rws = queryRelationshipIterator.next();
					// Each matching relationship is handed to deleteInstancesFromRWS.
					deleteInstancesFromRWS(ctx, rws);
				}
				
				queryRelationshipIterator.close();
				queryRelationshipIterator = null;
				}
				// Reached only when every query and deletion has completed. It turns the abort in
				// finally into a commit.
				bCommit = true;
				
		}
			catch (MatrixException e) 
		  {
			  e.printStackTrace(System.err);
			  
			 
			  	if(null != queryObjectIterator )	queryObjectIterator.close();
			    queryObjectIterator = null;
			    if(null != queryRelationshipIterator ) queryRelationshipIterator.close();
			    queryRelationshipIterator = null;
			    
			  	// Code 17 is set if unset. bCommit stays false, so the finally block aborts the
			  	// transaction.
			  	if(0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(17);
				throw new VPMDataCheckerException(e.getMessage());
		  }
		 finally
		  {
			  try 
			  {
				  // The transaction is committed in finally on success and aborted after an exception.
				  // Iterators are closed first because the catch block may already have nulled
				  // them.
				  if(null != ctx)
				  {
					  if(null != queryObjectIterator )	queryObjectIterator.close();
					    queryObjectIterator = null;
					    if(null != queryRelationshipIterator ) queryRelationshipIterator.close();
					    queryRelationshipIterator = null;
					 if (bCommit) ctx.commitWithCheck();
					 else ctx.abort();
				  }
			  }
	  		catch (MatrixException e) {
	  			e.printStackTrace(System.err);
	  			// A failure while closing, committing or aborting sets code 18 if unset and is
	  			// rethrown.
	  			if(0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(18);
	  			throw new VPMDataCheckerException(e.getMessage());
	  		} 
		  }	  
	}
}
