/*
 * Finds database items whose workspace id points to no existing workspace object, reports each as
 * an error entry, and later turns each entry into a delete command. check opens or reuses a read
 * transaction and calls checkEverything. checkEverything first collects the physical ids of every
 * workspace object, then scans business objects and relationships that carry a non-empty
 * workspaceid and hands each mismatch to writeError. writeError records physical ids in a shared
 * set so that an item is reported once per rule instance. fix later reads one reported error,
 * appends a delete statement to an MQL script file and, in ODT mode, also runs the deletion and
 * commits.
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

/**
 * 
 * This class should test that all objects referencing a DWS reference a not
 * deleted DWS
 * 
 */

public class DC_ERR_DWSOrphans extends DCRule implements IDCRule 
{

	/**
	 * Workspace objects of this type supply, through their physicalid, the values that other items
	 * store in their workspaceid attribute.
	 */
	private static final String DWS_BO_TYPE = "VPLMtyp/ENOWSP_WorkspaceRef";

	/**
	 * Business object type scanned by checkDatabaseItemsVsDWS; the query expands it, so its
	 * subtypes are scanned too.
	 */
	private static final String BO_TYPE = "VPLMtyp/PLMEntity";
	private static final String REL_TYPE = "VPLMrel/PLMInstance";

	/**
	 * Selectable for the workspace id; business objects and relationships read the same attribute,
	 * so the two constants hold the same text.
	 */
	private static final String workspaceAttBO = "attribute[VPLMatt/PLMEntity/workspaceid]";
	private static final String workspaceAttRel = "attribute[VPLMatt/PLMEntity/workspaceid]";
	private static final String VAULT = "vplm";

	/**
	 * ActionToTake markers written into each error; fix maps the relationship marker to "delete
	 * connection" and the business object marker to "delete businessobject".
	 */
	private static final String _DWS_ORPHAN_REL_ = "DWSOrphansRel";
	private static final String _DWS_ORPHAN_BO_ = "DWSOrphansBO";
	private static final String DEFAULT_OUTPUT_FILE_NAME = "DWSOrphanObjectsRemoveCmd.mql";

	/**
	 * Full path of the MQL script; getDefaultOutputFileName sets it before fix writes to it.
	 */
	private String _outputFileName = null;
	private Set<String> _orphanItems = null;			// only one error is written per object,
														// so we store handled items in this Set


	public void init(String errorName, String typeName, boolean fullCheck) throws VPMDataCheckerException 
	{
		super.setErrorName(errorName);
		super.setTypeName(typeName);
		super.setfullCheck(fullCheck);
	}

	public String getErrorName() 
	{
		return super.getErrorName();
	}

	/**
	 * Returns the physical ids of all workspace objects in the vplm vault, in query order; an
	 * empty result yields an empty set, and then every item with a workspaceid is reported as an
	 * orphan.
	 */
	private Set<String> getAllWorkspaceIds(Context context) throws MatrixException 
	{
		System.out.println("\nDetecting DWS...");
		
		StringList select = new StringList(1);
		select.add("physicalid");

		BusinessObjectWithSelect bows;
		String workspaceId = null;
		QueryIterator eachDStuff = null;

		Set<String> res = new LinkedHashSet<String>();

		Query dsQuery = new Query();
		dsQuery.setBusinessObjectType(DWS_BO_TYPE);
		dsQuery.setVaultPattern(VAULT);

		eachDStuff = dsQuery.getIterator(context, select, (short) 6000);

		while (eachDStuff.hasNext()) {
			bows = (BusinessObjectWithSelect) eachDStuff.next();
			if (null != bows) {

				// we found a DWS
				workspaceId = (String) bows.getSelectData("physicalid");

				if (null != workspaceId) {
					res.add(workspaceId);
					System.out.println("Found DWS with workspaceid=" + workspaceId);
				}
			}
		}

		// The iterator is closed only after the loop completes; an exception inside the loop skips
		// this close.
		if (null != eachDStuff) {
			eachDStuff.close();
			eachDStuff = null;
		}

		return res;
	}

	/**
	 * Runs two passes against the workspace id set, business objects first and then relationships;
	 * each item whose workspaceid is not in the set is printed and passed to writeError with the
	 * matching action marker. Example: with the set {A,B}, an object carrying workspaceid C is
	 * reported as DWSOrphansBO, and one carrying A is ignored.
	 */
	private void checkDatabaseItemsVsDWS(Context context, Set<String> workspaceIds, 
			BufferedWriter writer) throws MatrixException, VPMDataCheckerException 
	{
		System.out.println("\nChecking the existance of a DWS for these objects...");
		
		BusinessObjectWithSelect bows;

		String physicalId = null;
		String type = null;
		String workspaceId = null;

		QueryIterator eachElement = null;

		StringList select = null;
		{
			select = new StringList(2);
			select.add("physicalid");
			select.add("type");
			select.add(workspaceAttBO);

			Query colQuery = new Query();
			colQuery.setBusinessObjectType(BO_TYPE);
			colQuery.setExpandType(true);							// include subtypes of BO_TYPE
			// Only items with a non-empty workspaceid are returned, so items never placed in a
			// workspace are not treated as orphans.
			colQuery.setWhereExpression(new String(workspaceAttBO + " != \"\""));
			
			eachElement = colQuery.getIterator(context, select, (short) 6000);
			while (eachElement.hasNext()) {
				bows = (BusinessObjectWithSelect) eachElement.next();
				if (null != bows) {
					workspaceId = (String) bows.getSelectData(workspaceAttBO);
					if (workspaceIds.contains(workspaceId))
						;	// workspace corresponding to this element exists, all right
					else {
						// workspace corresponding to this element does not exist, error
						physicalId = (String) bows.getSelectData("physicalid");
						type = (String) bows.getSelectData("type");
						System.out.println("Found a BusinessObject with id="+physicalId+" and type="+type+
								" referencing a non existing DWS with workspaceid="+workspaceId);
						writeError(context, writer, _DWS_ORPHAN_BO_,physicalId, type,workspaceId);
					}
				}
			}

			if (null != eachElement) {
				eachElement.close();
				eachElement = null;
			}
		}

		select = null;
		{
			select = new StringList(2);
			select.add("physicalid");
			select.add("type");
			select.add(workspaceAttRel);

			// Second pass over relationships of the instance type; this query sets no expand flag
			// and no vault pattern.
			RelationshipQuery colQuery = new RelationshipQuery();
			colQuery.setRelationshipType(REL_TYPE);
			colQuery.setWhereExpression(new String(workspaceAttRel + " != \"\""));
			
			RelationshipQueryIterator eachElementRel = colQuery.getIterator(context, select, (short) 6000);
			while (eachElementRel.hasNext()) {
				RelationshipWithSelect relsws = (RelationshipWithSelect) eachElementRel.next();
				if (null != relsws) {
					workspaceId = (String) relsws.getSelectData(workspaceAttRel);
					if (workspaceIds.contains(workspaceId))
						;	// workspace corresponding to this element exists, all right
					else {
						// workspace corresponding to this element does not exist, error
						physicalId = (String) relsws.getSelectData("physicalid");
						type = (String) relsws.getSelectData("type");
						System.out.println("Found a Relationship with id="+physicalId+" and type="+type+
								" referencing a non existing DWS with workspaceid="+workspaceId);
						writeError(context, writer, _DWS_ORPHAN_REL_,physicalId, type,workspaceId);
					}
				}
			}

			if (null != eachElementRel) {
				eachElementRel.close();
				eachElementRel = null;
			}
		}

	}

	/**
	 * Writes one error block for a physical id the first time it is seen and counts it with
	 * oneMoreErrorFound; later calls with the same id only print a notice. The block holds a PLMID
	 * built from the type and physical id, plus the action marker and the missing workspace id,
	 * which fix reads back under ActionToTake and workspaceid.
	 */
	private void writeError(Context context,BufferedWriter writer, String actionToTake,
			String physicalId,String type,String workspaceId) throws VPMDataCheckerException 
	{

		try {
			
			if (null == _orphanItems)
				_orphanItems = new HashSet<String>();
				
			if (_orphanItems.add(physicalId)) {	
				// The object was not already in the Set
			    startWriteError2(writer);
				oneMoreErrorFound();
	
			    // write the PLMID of the element
			    PLMID pid = new PLMID(type, physicalId,"DEADBEEFDEADBEEFDEADBEEFDEADBEEF", "DEADBEEFDEADBEEFDEADBEEFDEADBEEF");
				writer.write("\tPLMID=\"" + pid.toPLMQLFormat() + "\"\t>\n");
				
				writeErrorVal(writer,"ActionToTake",actionToTake);
				
				writeErrorVal(writer,"workspaceid", workspaceId);
				
				endWriteError(writer);
			}
			else {
				System.out.println("Entity with physicalid="+physicalId+" already handled...");
			}

		} catch (IOException e) {
			// A write failure sets return code 20 only if no code was set earlier and is not
			// rethrown, so the scan continues with the next item.
			if (0 == VPMDataChecker.getGlobalRc())
				VPMDataChecker.setGlobalRc(20);
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Runs the rule inside a read transaction: if startReadTransaction leaves none active, it
	 * tries to start one and, if that fails, shuts the context down, sets code 22 and throws.
	 * Matrix and checker errors set code 26 when no code is set yet and reach the caller as
	 * VPMDataCheckerException; the finally block resumes the context whenever it is still
	 * non-null.
	 */
	public void check(Context context,BufferedWriter writer) throws VPMDataCheckerException 
	{
		try {
			startReadTransaction(context);

			if (false == context.isTransactionActive()) {
				context.start(false);
				if (false == context.isTransactionActive()) {
					if (null != context || context.isConnected())
						context.shutdown();
					// Clearing the local reference keeps the finally block from resuming a context
					// that has been shut down.
					context = null;
					if (0 == VPMDataChecker.getGlobalRc())
						VPMDataChecker.setGlobalRc(22);
					MatrixException e = new MatrixException();
					e.addMessage("**************************************************************************\n");
					e.addMessage("****** WARNING: Application server resources may be too low!!       ******\n");
					e.addMessage("****** WARNING: It is impossible to start a new transaction.        ******\n");
					e.addMessage("****** WARNING: Try to increase application server init parameters. ******\n");
					e.addMessage("**************************************************************************\n");
					e.printStackTrace();
					throw e;
				}
			}

			checkEverything(context, writer);

		} catch (MatrixException e) {
			if (0 == VPMDataChecker.getGlobalRc())
				VPMDataChecker.setGlobalRc(26);
			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e.getMessage());

		} catch (VPMDataCheckerException e) {
			if (0 == VPMDataChecker.getGlobalRc())
				VPMDataChecker.setGlobalRc(26);
			throw e;

		} finally {
			try {
				if (null != context)
					context.resume();
			} catch (MatrixException e) {
				if (0 == VPMDataChecker.getGlobalRc())
					VPMDataChecker.setGlobalRc(26);
				e.printStackTrace(System.err);
				throw new VPMDataCheckerException(e.getMessage());
			}
		}
	}

	/**
	 * The complete workspace set must be built before any item is compared against it.
	 */
	private void checkEverything(Context context, BufferedWriter writer) throws MatrixException, VPMDataCheckerException
	{
		// Retrieve all workspacesId available in the database
		Set<String> workspaceIds = getAllWorkspaceIds(context);

		// For each 'BO_TYPE' and 'REL_TYPE' items available in the database
		// retrieve the existing data workspace and see if it is on the existing set
		// if not it is an error
		checkDatabaseItemsVsDWS(context, workspaceIds, writer);
	}

	/**
	 * Builds _outputFileName and returns true, or returns false and sets no path. When ADL_ODT_OUT
	 * is set, it replaces MATRIXINSTALL as the base and the file goes directly into it; otherwise
	 * Windows uses bin/winnt and other systems use scripts. Example: MATRIXINSTALL=/opt/m on Linux
	 * with no ADL_ODT_OUT gives /opt/m/scripts/DWSOrphanObjectsRemoveCmd.mql. An empty base sets
	 * code 36 when no code is set; a MatrixException only prints and returns false.
	 */
	public boolean getDefaultOutputFileName(Context ctx) 
	{
		boolean ret = false;

		String odtOutDir = System.getenv("ADL_ODT_OUT");
		
		String matrixInstallDir = null;

		try {
			matrixInstallDir = Environment.getValue(ctx, "MATRIXINSTALL");
			// If ODT_OUT activated, override the MATRIXINSTALL variable
			if (null != odtOutDir)
				matrixInstallDir = odtOutDir;

			if (null != matrixInstallDir && matrixInstallDir.length() > 0) {
				if (System.getProperty("os.name").indexOf("Windows") > -1) {
					if (null == odtOutDir)
						_outputFileName = matrixInstallDir + File.separator + "bin" + File.separator + "winnt" + File.separator + DEFAULT_OUTPUT_FILE_NAME;
					else
						_outputFileName = matrixInstallDir + File.separator + DEFAULT_OUTPUT_FILE_NAME;
				} else {
					if (null == odtOutDir)
						_outputFileName = matrixInstallDir + File.separator + "scripts" + File.separator + DEFAULT_OUTPUT_FILE_NAME;
					else
						_outputFileName = matrixInstallDir + File.separator + DEFAULT_OUTPUT_FILE_NAME;
				}
				ret = true;
			} 
			else {
				if (VPMDataChecker.getGlobalRc() == 0)
					VPMDataChecker.setGlobalRc(36);
				System.err.println("MATRIXINSTALL environment variable not found!!!");
			}
		} catch (MatrixException e) {
			e.printStackTrace(System.err);
			String str = e.getMessage();
		}
		return ret;
	}

	/**
	 * Handles one reported error: it appends a comment line and a delete statement for the item's
	 * physical id to the script file and, when ADL_ODT_OUT is set, also runs the delete through
	 * MQL and commits. The call ends with nothing written if getDefaultOutputFileName returns
	 * false, the error table is empty or ActionToTake is missing.
	 */
	public void fix(Context context, DCError error) throws VPMDataCheckerException 
	{

		FileWriter fw = null;
		BufferedWriter bw = null;

		boolean odtMode = false;

		try {
			if (getDefaultOutputFileName(context) == false)
				return;

			if (System.getenv("ADL_ODT_OUT") != null) {
				System.out.println("ODT Mode activated");
				odtMode = true;
			}

			File fixOutputFile = new File(_outputFileName);

			// if file doesn't exists, then create it
			if (!fixOutputFile.exists()) {
				fixOutputFile.createNewFile();
			}

			// Append mode makes every fix call add to the same script instead of replacing it.
			fw = new FileWriter(fixOutputFile.getAbsoluteFile(), true);
			bw = new BufferedWriter(fw);

			PLMID itemID = new PLMID(error.PLMID);

			Hashtable hErrorTable = error.hashError;

			if (true == hErrorTable.isEmpty())
				return;

			String actionToTake = (String)hErrorTable.get("ActionToTake");
			String workspaceid = (String)hErrorTable.get("workspaceid");			

			if (null == actionToTake || actionToTake.isEmpty())
				return;

			String busconn = null;
			if(_DWS_ORPHAN_REL_.equals(actionToTake))
				busconn = "connection";
			else if(_DWS_ORPHAN_BO_.equals(actionToTake))				
				busconn = "businessobject";

			String sCmd = new String("delete "+busconn+" " + itemID.getPid() + ";");
			bw.append("# deleting "+busconn+" " + itemID.getPid() + " because workspace with id "+workspaceid+" does not exist anymore");
			bw.newLine();
			bw.append(sCmd);
			bw.newLine();

			if (odtMode == true) {
				try {

					MQLCommand mql = new MQLCommand();
					mql.open(context);
					
					// The physical id is passed as the $1 parameter instead of being concatenated
					// into the command text.
					mql.executeCommand(context, "delete "+busconn+" $1",new String[] {itemID.getPid()});

					mql.close(context);

				} catch (MatrixException e) {
					e.printStackTrace(System.err);
					if (0 == VPMDataChecker.getGlobalRc())
						VPMDataChecker.setGlobalRc(17);
					throw new VPMDataCheckerException(e.getMessage());

				} finally {
					// A failed delete sets code 17, a failed commit or resume sets code 18, each
					// only when no code is set yet.
					try {
						// In all cases, commit.
						if (null != context) {
							context.commitWithCheck();
							context.resume();
						}
					} catch (MatrixException e) {
						e.printStackTrace(System.err);
						if (0 == VPMDataChecker.getGlobalRc())
							VPMDataChecker.setGlobalRc(18);
						throw new VPMDataCheckerException(e.getMessage());
					}
				}
			}
		} catch (IOException e) {
			if (VPMDataChecker.getGlobalRc() == 0)
				VPMDataChecker.setGlobalRc(20);
			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e);
		} finally {
			try {
				if (bw != null) {
					bw.flush();
					bw.close();
					fw.close();
				}
			} catch (IOException e) {
				if (VPMDataChecker.getGlobalRc() == 0)
					VPMDataChecker.setGlobalRc(20);
				e.printStackTrace(System.err);
				throw new VPMDataCheckerException(e);
			}
		}

	}
}
