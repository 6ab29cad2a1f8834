/*
 * Finds PLMEntity business objects (subtypes included) and PLMInstance relationships whose
 * workspace id attribute names no existing ENOWSP_WorkspaceRef object, and writes one error record
 * per offending physical id. check opens a read transaction and calls checkEverything. That first
 * collects every workspace physical id into a set, then scans objects and relationships against it
 * and passes each miss to writeError. fix later reads one such record back and appends a matching
 * delete command to an MQL script file; in ODT mode it also runs that delete at once. Global
 * return codes are set only while still zero, so the first failure's code is kept.
 */
package com.calnera.vplm.dataChecker.Rules;

import com.calnera.plmql.cmd.PLMID;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCRule;
import com.calnera.vplm.dataChecker.IDCRule;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Set;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Environment;
import matrix.db.MQLCommand;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.db.RelationshipQuery;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class DC_ERR_DWSOrphans extends DCRule implements IDCRule
{
  private static final String DWS_BO_TYPE = "ENOWSP_WorkspaceRef";
  private static final String BO_TYPE = "PLMEntity";
  private static final String REL_TYPE = "PLMInstance";
  /**
   * The business object query and the relationship query both read this same attribute.
   */
  private static final String workspaceAttBO = "attribute[PLMEntity.workspaceid]";
  private static final String workspaceAttRel = "attribute[PLMEntity.workspaceid]";
  private static final String VAULT = "vplm";

  /**
   * These two tags are stored as each record's ActionToTake value by writeError and read back by
   * fix to choose between deleting a connection or a business object.
   */
  private static final String _DWS_ORPHAN_REL_ = "DWSOrphansRel";
  private static final String _DWS_ORPHAN_BO_ = "DWSOrphansBO";

  private static final String DEFAULT_OUTPUT_FILE_NAME ="DWSOrphanObjectsRemoveCmd.mql";
  
  /**
   * Set only by getDefaultOutputFileName, so fix must call that before opening the file.
   */
  private String _outputFileName = null;

  // physical ids of the entities already reported
  private Set<String>  _orphanItems;

  //************************************************************
  //public methods
  //************************************************************

  /**
   * @param errorName          is the failure name
   * @param typeName           is the entity name
   * @param fullCheck          is if we need to perform a full check
   * @throws VPMDataCheckerException  with errors from the base class
   * 
   */
  public void init(String errorName, String typeName, boolean fullCheck)
      throws VPMDataCheckerException
  {
    // The values are kept in the base class; this class holds no copy of them.
    super.setErrorName(errorName);
    super.setTypeName(typeName);
	super.setfullCheck(fullCheck);
  }

  /**
   * @return the error name set through init
   */
  public String getErrorName() 
  {
	  // Returns the name set through init.
	  return super.getErrorName();
  }

  //************************************************************
  //private methods
  //************************************************************

  private Set<String> getAllWorkspaceIds(Context ctx)  throws MatrixException
  {
	  System.out.println("\nDetecting DWS...");
	  StringList selList = new StringList(1);
	  selList.add("physicalid");
	  Query query = null;
	  QueryIterator iter = null;
	  BusinessObjectWithSelect iterObject = null;
	  // Duplicate ids collapse, and the set keeps the order in which they were found.
	  Set<String> dwsIDs = new LinkedHashSet<String>();

	  query = new Query();

	  query.setBusinessObjectType(DWS_BO_TYPE);
	  // Only workspace references in the vplm vault enter the set, so an entity pointing at a
	  // workspace stored elsewhere is reported as orphaned.
	  query.setVaultPattern(VAULT);

	  // Results are fetched in pages of the inherited PAGE_SIZE_FOR_ITER size rather than all at
	  // once.
	  iter = query.getIterator(ctx, selList, PAGE_SIZE_FOR_ITER);

	  while (iter.hasNext())
	  {
			iterObject = iter.next();
			if(null != iterObject)
			{
			  String physicalId = iterObject.getSelectData("physicalid");
			  // Objects without a physicalid value are left out of the set.
			  if(null != physicalId)
			  {
				  dwsIDs.add(physicalId);
				  System.out.println("Found DWS with workspaceid=" + physicalId);
			  }
			}
	  }
	  if(null != iter)
	  {
	     iter.close();
	     iter = null;
	  }
	  return dwsIDs;
  }

  
  private void checkDatabaseItemsVsDWS(Context ctx, Set<String> dwsIDs, BufferedWriter fileWriter)  throws MatrixException, VPMDataCheckerException
  {
	  System.out.println("\nChecking the existance of a DWS for these objects...");
	  Query query = null;
      QueryIterator iter = null;
      BusinessObjectWithSelect iterObject = null;
	  StringList selList = new StringList(2);
	  selList.add("physicalid");
	  selList.add("type");
	  selList.add(workspaceAttBO);
      query = new Query();
      query.setBusinessObjectType(BO_TYPE);
      // Expanding the type makes the query also return subtypes of PLMEntity.
      query.setExpandType(true);
      // Only entities that name a workspace are compared, so an empty workspace id is never
      // reported.
      query.setWhereExpression(new String(workspaceAttBO +" != \"\""));
      
      iter = query.getIterator(ctx, selList, PAGE_SIZE_FOR_ITER);

      while (iter.hasNext())
      {
    	  iterObject = iter.next();
    	  if(null != iterObject)
    	  {
    		 String refDws = iterObject.getSelectData(workspaceAttBO);
    		 // Example: with the set {A, B}, an entity whose workspace id is C fails this test and
    		 // is reported.
    		 if(false == dwsIDs.contains(refDws))
    		 {
    			 String pid = iterObject.getSelectData("physicalid");
    			 String type = iterObject.getSelectData("type");
    			 System.out.println("Found a BusinessObject with id=" + pid + " and type=" + type + " referencing a non existing DWS with workspaceid=" + refDws);
    			 writeError(ctx, fileWriter, _DWS_ORPHAN_BO_, pid, type, refDws);
    		 
    		 }
    	  }
      }

      if(null != iter)
      {
         iter.close();
         iter = null;
      }

      // relationships
	  selList = new StringList(2);
	  selList.add("physicalid");
	  selList.add("type");
 	  selList.add(workspaceAttRel);
	  String whereClause = workspaceAttRel + " != \"\"" ;
	  // Unlike the workspace query, this query sets no vault pattern and no type expansion.
	  RelationshipQuery relQuery = new RelationshipQuery();
      relQuery.setRelationshipType(REL_TYPE);
      relQuery.setWhereExpression(new String(whereClause));

      RelationshipQueryIterator relIter = relQuery.getIterator(ctx, selList, PAGE_SIZE_FOR_ITER);

      while (relIter.hasNext())
      {
    	  RelationshipWithSelect relIterObject = relIter.next();
    	  if(null != relIterObject)
    	  {
    		 String refDws = relIterObject.getSelectData(workspaceAttRel);
    		 if(false == dwsIDs.contains(refDws))
    		 {
    			 String pid = relIterObject.getSelectData("physicalid");
    			 String type = relIterObject.getSelectData("type");
    			 System.out.println("Found a Relationship with id=" + pid + " and type=" + type + " referencing a non existing DWS with workspaceid=" + refDws);
    			 // The relationship pass shares _orphanItems with the business object pass, so a
    			 // physical id already written in either pass is skipped.
    			 writeError(ctx, fileWriter, _DWS_ORPHAN_REL_, pid, type, refDws);
    		 }
    	  }
      }

      if(null != relIter)
      {
        relIter.close();
        relIter = null;
      }

  }


	private void writeError(Context ctx, BufferedWriter fileWriter, String actionToTake, String physicalId, String type, String refed_dws) throws VPMDataCheckerException
	{
	  try
	  {
		// Created on first use and kept for the life of the instance, so a later check on the same
		// instance also skips ids written earlier.
		if(null == _orphanItems)
		{
			_orphanItems = new HashSet<String>();
		}
		// Set.add returns false for an id already present, which is how each entity is written at
		// most once.
		if(true == _orphanItems.add(physicalId))
		{
			  // The lines written between startWriteError2 and endWriteError form one record: the
			  // PLMID attribute plus the ActionToTake and workspaceid values that fix reads back
			  // from hashError.
			  startWriteError2(fileWriter);
			  oneMoreErrorFound();
			  // Built from the type and physical id; fix only reads the physical id back from it,
			  // through getPid.
			  PLMID plmid = new PLMID(type, physicalId, "DEADBEEFDEADBEEFDEADBEEFDEADBEEF", "DEADBEEFDEADBEEFDEADBEEFDEADBEEF");
			  fileWriter.write("\tPLMID=\"" + plmid.toPLMQLFormat() + "\"\t>\n");
			  writeErrorVal(fileWriter, "ActionToTake" , actionToTake);
			  writeErrorVal(fileWriter, "workspaceid" , refed_dws);
			  endWriteError(fileWriter);
		}
		else
		{
			  System.out.println("Entity with physicalid=" + physicalId + " already handled...");
		}
	  } 
	  catch (IOException e)
	  {
		  // A write failure does not propagate: return code 20 is recorded and the scan carries on
		  // with the next entity.
		  if(0 == VPMDataChecker.getGlobalRc())
			{
			  VPMDataChecker.setGlobalRc(20);
			}
		  e.printStackTrace(System.err);
	  }
	}

	public void check(Context ctx, BufferedWriter fileWriter ) throws VPMDataCheckerException
	{
		try
		{
			startReadTransaction(ctx);
			// If startReadTransaction left no transaction open, a non-update transaction is
			// started here as a second attempt.
			if(false == ctx.isTransactionActive())
			{
				ctx.start(false);
				// A second failure sets return code 22 and throws. The MatrixException handler
				// below only sets 26 while the code is zero, so 22 is what remains.
				if(false == ctx.isTransactionActive())
				{
					if((null != ctx) || ctx.isConnected())
					{
						ctx.shutdown();
					}
					// Clearing ctx keeps the finally block from resuming a context that has just
					// been shut down.
					ctx = null;
					if(0 == VPMDataChecker.getGlobalRc())
					{
					  VPMDataChecker.setGlobalRc(22);
					}
					MatrixException cause = new MatrixException();
					cause.addMessage("**************************************************************************\n");
					cause.addMessage("****** WARNING: Application server resources may be too low!!       ******\n");
					cause.addMessage("****** WARNING: It is impossible to start a new transaction.        ******\n");
					cause.addMessage("****** WARNING: Try to increase application server init parameters. ******\n");
					cause.addMessage("**************************************************************************\n");
					cause.printStackTrace();
					throw cause;
				}
				
			}
			checkEverything(ctx, fileWriter);
		} 
		catch (MatrixException e)
		{
			if(0 == VPMDataChecker.getGlobalRc())
			{
			   VPMDataChecker.setGlobalRc(26);
			}
			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e.getMessage());
		}
		catch (VPMDataCheckerException e)
		{
			if(0 == VPMDataChecker.getGlobalRc())
			{
			   VPMDataChecker.setGlobalRc(26);
			}
			throw e;
		}
		finally 
		{
			
			try
			{
				if(null != ctx)
				{
					// Runs after success and after failure alike. An exception thrown here
					// replaces whichever exception was already leaving the try block.
					ctx.resume();
				}
			} 
			catch (MatrixException e)
			{
				if(0 == VPMDataChecker.getGlobalRc())
				{
				   VPMDataChecker.setGlobalRc(26);
				}
				e.printStackTrace(System.err);
				throw new VPMDataCheckerException(e.getMessage());
			}
		}
	}

	private void checkEverything(Context ctx, BufferedWriter fileWriter) throws MatrixException, VPMDataCheckerException
	{
		Set<String> dwsIDs = getAllWorkspaceIds(ctx);
		checkDatabaseItemsVsDWS(ctx, dwsIDs, fileWriter);
	}

	public boolean getDefaultOutputFileName(Context ctx)
	{
	   // When set, this directory replaces MATRIXINSTALL as the base directory and also drops the
	   // platform subfolder.
	   String odtOutDir = System.getenv("ADL_ODT_OUT");

	   try
	   {
		   // MATRIXINSTALL is still read even when ADL_ODT_OUT is set; if reading it throws, the
		   // method returns false.
		   String envVal = Environment.getValue(ctx, "MATRIXINSTALL");
		   if(null != odtOutDir)
		   {
			   envVal = odtOutDir;
		   }
		   // A missing or empty base directory sets return code 36 and returns false, so no output
		   // path is set.
		   if ((null == envVal) || (0 >= envVal.length()))
		   {
			   if(0 == VPMDataChecker.getGlobalRc())
			   {
				  VPMDataChecker.setGlobalRc(36);
			   }
			   System.err.println("MATRIXINSTALL environment variable not found!!!");
			   return false;
		   }
		   else
		   {
			  // if windows
			  if(System.getProperty("os.name").indexOf("Windows") > -1)
			  {
				  // Example: MATRIXINSTALL=/opt/m on a non-Windows host gives
				  // /opt/m/scripts/DWSOrphanObjectsRemoveCmd.mql, while ADL_ODT_OUT=/tmp/out gives
				  // /tmp/out/DWSOrphanObjectsRemoveCmd.mql on any platform.
				  if(null == odtOutDir)	        	
				  	  _outputFileName = envVal + File.separator +"bin"+File.separator+"winnt"+ File.separator + DEFAULT_OUTPUT_FILE_NAME; 
				  else
					  _outputFileName = envVal+ File.separator + DEFAULT_OUTPUT_FILE_NAME;
			  }
			  else
			  {
				  if(null == odtOutDir)	        	
					  _outputFileName = envVal + File.separator +"scripts"+ File.separator + DEFAULT_OUTPUT_FILE_NAME;
				  else
					  _outputFileName = envVal+ File.separator + DEFAULT_OUTPUT_FILE_NAME;
			  }
		   }
		   return true;
	   } 
	   catch (MatrixException e)
	   {
		   e.printStackTrace(System.err);
		   String message = e.getMessage();
		   return false;
	   }
	}
	  /******************************************************************************
	   * Gets the repair command for the current error and appends it to the batch  *
	   * file.                                                                      *
	   *                                                                            *
	   * @param ctx Context object.                                                  *
	   * @param error The error to repair.                                           *
	   ******************************************************************************/
	  public void fix(Context ctx, DCError error) throws VPMDataCheckerException
	  {
		BufferedWriter fileWriter = null;
		FileWriter fileWriter1 = null;

	    try
	    {
	      // Returns without writing and without an exception; getDefaultOutputFileName has already
	      // set any return code.
	      if(false == getDefaultOutputFileName(ctx))
	    	 return;

	      boolean odtMode = false;
	      if(null != System.getenv("ADL_ODT_OUT"))
	      {
	    	  System.out.println("ODT Mode activated");
	    	  odtMode = true;
	      }

          File file = new File(_outputFileName);

          // if file doesnt exists, then create it
          if (!file.exists())
          {
        	  file.createNewFile();
          }
          // The file is opened in append mode, so each fix call adds its command to the same
          // script and commands build up across errors.
          fileWriter1 = new FileWriter(file.getAbsoluteFile(), true);
		  fileWriter = new BufferedWriter(fileWriter1);
		  
  		  // Parses the PLMID string stored in the error record back into its parts; only the
  		  // physical id is used below.
  		  PLMID plmid = new PLMID(error.PLMID);
	      Hashtable hashError = error.hashError;
	      // Early returns still pass through the outer finally, which closes the writers opened
	      // above.
	      if(true == hashError.isEmpty())
	    	  return;
	      
          String actionToTake = (String) hashError.get("ActionToTake");
          String workspaceid = (String) hashError.get("workspaceid");
	      if((null == actionToTake) || (actionToTake.isEmpty()))
	          return;
	      String unlockString = null;
	      // The tag written by writeError selects the MQL object kind: relationships are deleted
	      // as connections.
	      if(_DWS_ORPHAN_REL_.equals(actionToTake))
	    	  unlockString = "connection";
	      else if(_DWS_ORPHAN_BO_.equals(actionToTake))
	    	  unlockString = "businessobject";
	
	      // Example: physical id P1 with tag DWSOrphansBO yields a comment line and then "delete
	      // businessobject P1;".
	      String delCmd = new String("delete " + unlockString + " " + plmid.getPid() + ";");
	  	  fileWriter.append("# deleting " + unlockString + " " + plmid.getPid() + " because workspace with id " + workspaceid + " does not exist anymore");
	  	  fileWriter.newLine();
	  	  fileWriter.append(delCmd);
	  	  fileWriter.newLine();

		  if(odtMode)
		  {
			  MQLCommand mqlCommand = null;
			  try
			  {
				   mqlCommand = new MQLCommand();
				   mqlCommand.open(ctx);
			       // The physical id is passed as the $1 argument rather than joined into the
			       // command text.
			       mqlCommand.executeCommand(ctx, "delete " + unlockString + " $1", new String[] {plmid.getPid()});
			       mqlCommand.close(ctx);
			  } 
			  catch (MatrixException e2)
			  {
				   e2.printStackTrace(System.err);
			       if(0 == VPMDataChecker.getGlobalRc())
			       {
			    	   VPMDataChecker.setGlobalRc(17);
			       }
			       throw new VPMDataCheckerException(e2.getMessage());
			  }
			  finally
			  {
				  try
				  {
  				    if(null != ctx)
				    {
					  // The commit runs in the finally block, so it is attempted whether or not
					  // the delete succeeded, and a failure here sets code 18 only if no code was
					  // set before.
					  ctx.commitWithCheck();
					  ctx.resume();
				    }
				  } 
				  catch (MatrixException e1)
				  {
					  e1.printStackTrace(System.err);
				      if(0 == VPMDataChecker.getGlobalRc())
				      {
				    	   VPMDataChecker.setGlobalRc(18);
				      }
				      throw new VPMDataCheckerException(e1.getMessage());
				  }
			  }
    	  }

    } 
	catch (IOException e)
	{
		  // File errors set return code 20 and are rethrown wrapped, unlike in writeError, where
		  // they are only logged.
		  if(0 == VPMDataChecker.getGlobalRc())
		  {
			 VPMDataChecker.setGlobalRc(20);
		  }
		  e.printStackTrace(System.err);
		  throw new VPMDataCheckerException(e);
	}
    finally
    {
	    try
	    {
	        // the writers are not opened when no output file name could be determined
	        if(null != fileWriter)
	        {
		      // The buffered writer is flushed and closed before the underlying FileWriter it
		      // wraps.
		      fileWriter.flush();
		      fileWriter.close();
	        }
	        if(null != fileWriter1)
	        {
	          fileWriter1.close();
	        }
	    } 
	    catch (IOException e)
	    {
		  if(0 == VPMDataChecker.getGlobalRc())
		  {
			 VPMDataChecker.setGlobalRc(20);
		  }
		  e.printStackTrace(System.err);
		  throw new VPMDataCheckerException(e);
	    }
    }
  }
}
