/*
 * Reports version families in which a reference other than the newest still has its last-version
 * attribute set to true, and clears that flag on request. check opens or reuses a read transaction
 * and calls checkFamilies. checkFamilies queries references sorted by versionid and then
 * majororder, groups consecutive rows that share a versionid and passes each group to
 * checkLastVersionIsUnique. fix sets the attribute to false on one reported object inside its own
 * write transaction.
 */
package com.calnera.vplm.dataChecker.Rules;

import com.calnera.plmql.cmd.PLMID;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCRule;
import com.calnera.vplm.dataChecker.IDCRule;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;
import com.calnera.vplm.m1mapping.MappingManager;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class DC_ERR_UniqueLastVersion extends DCRule implements IDCRule {


	private static final String VAULT = "vplm";
	/**
	 * nameMapping() is evaluated once, when the class loads, and chooses between prefixed and
	 * plain names for the type and attribute constants.
	 */
	private static final String BO_TYPE = MappingManager.nameMapping() ? "VPLMtyp/PLMReference":"PLMReference"; 
	private static final String BO_EXTID_ATT = "attribute["+(MappingManager.nameMapping() ? "VPLMatt/PLMEntity/PLM_ExternalID": "PLMEntity.PLM_ExternalID") +"]" ;
	private static final String ISLASTVERSION_ATT = MappingManager.nameMapping() ? "VPLMatt/PLMReference/V_isLastVersion":"PLMReference.V_isLastVersion";
	private static final String ISLASTVERSION_ATT_SELECT = "attribute["+ISLASTVERSION_ATT+"]";

	private String _outputFileName = null;

	public void init(String errorName, String typeName, boolean fullCheck) throws VPMDataCheckerException {
		super.setErrorName(errorName);
		super.setTypeName(typeName);
		super.setfullCheck(fullCheck);
	}

	public String getErrorName() {
		return null;
	}

	/**
	 * Runs checkFamilies in a read transaction, starting one if needed; if none can be started,
	 * the context is shut down, code 22 is set and an exception is thrown. Other failures set code
	 * 26 when no code is set yet and surface as VPMDataCheckerException, and the context is
	 * resumed while it is still non-null.
	 */
	public void check(Context context, BufferedWriter writer) throws VPMDataCheckerException {
		try {
			startReadTransaction(context);

			if (false == context.isTransactionActive()) {
				context.start(false);
				if (false == context.isTransactionActive()) {
					if (null != context || context.isConnected())
						context.shutdown();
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

			checkFamilies(context, writer);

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
		return;
	}

	/**
	 * fix.
	 * @param context matrix context
	 * @param error the current error
	 * @throws VPMDataCheckerException data checker error
	 */
	public void fix(Context context, DCError error) throws VPMDataCheckerException {

		try {
			// Only the physical id part of the stored PLMID is used to address the object.
			String itemPID = new PLMID(error.PLMID).getPid();
			String sCmd = new String("mod bus "+itemPID+" "+ ISLASTVERSION_ATT+" false ;");


			startWriteTransaction(context);
			MQLCommand mql = new MQLCommand();
			mql.open(context);

			// A false return or any text in the MQL error buffer counts as failure: code 23 is set
			// if no code is set yet and the command is printed, but no exception is raised, so the
			// caller continues.
			if (false == mql.executeCommand(context, sCmd) || 0 < mql.getError().length()) { 
				if (0 == VPMDataChecker.getGlobalRc())
					VPMDataChecker.setGlobalRc(23);
				System.err.println(sCmd + " has FAILED");
				System.err.println(mql.getError().trim());
			}
			else {
				if( true == VPMDataChecker.getVerboseMode())
					System.out.println(sCmd);					
			}

			mql.close(context);


		} catch (MatrixException e) {
			e.printStackTrace(System.err);
			if (0 == VPMDataChecker.getGlobalRc())
				VPMDataChecker.setGlobalRc(17);
			throw new VPMDataCheckerException(e.getMessage());

		} finally {
			// A failed commit or resume sets code 18, while a MatrixException from the command
			// itself sets code 17.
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




	/**
	 * Groups query rows by versionid. Sorting by +versionid and then +majororder makes each family
	 * contiguous, with its highest major order last. Example: the rows v1/1, v1/2, v2/1 give the
	 * group [v1/1, v1/2], checked when v2/1 arrives, and then [v2/1], checked after the iterator
	 * runs out. nObjectCourants counts every row read and is printed at the end.
	 */
	public void checkFamilies(Context context, BufferedWriter writer) throws MatrixException, VPMDataCheckerException {

		QueryIterator items = null;
		int nObjectCourants = 0;
		PrintStream outr = null;

		outr = System.out;



		try {
			// query all vplm references having a version id

			Query pQuery = new Query();
			pQuery.setBusinessObjectType(BO_TYPE);
			pQuery.setVaultPattern(VAULT);
			pQuery.setWhereExpression("versionid != \"\"");

			// when DC_ODT_TNR is set, only objects whose external id starts with it are checked
			String odtTNR = System.getenv("DC_ODT_TNR");
			if (null != odtTNR && odtTNR.length() >0 ) {
				// This is added to the versionid filter, so objects with an empty versionid stay excluded.
				pQuery.setWhereExpression("versionid != \"\" && ( "+BO_EXTID_ATT + " ~~  '"+odtTNR +"*' )  ");							
			}

			// selection of the BusinessObject 
			StringList slIds = new StringList();
			slIds.add("id");
			slIds.add("physicalid");
			slIds.add("logicalid");
			slIds.add("majorid");
			slIds.add("type");
			slIds.add("versionid");
			slIds.add("majororder");
			slIds.add("minororder");
			slIds.add(ISLASTVERSION_ATT_SELECT);

			// make the ordering of the objects 
			StringList sl = new StringList();
			sl.add("+versionid");
			sl.add("+majororder");

			int resultLimit = 100;
			int countTagReference = 0;
			BusinessObjectWithSelect curBO = null;
			final int MAX_OBJECTS = 1;

			nObjectCourants = 0;

			outr.print("Starting query\n");
			items = pQuery.getIterator(context, slIds, (short) resultLimit, sl);
			outr.print("End of query\n");


			while (items.hasNext()) {
				ArrayList alVersions = new ArrayList(); // une liste de BusinessObjectWithSelect
				curBO = (BusinessObjectWithSelect) items.next();

				String sVersionIdPrev = curBO.getSelectData("versionid");
				nObjectCourants++;
				alVersions.add(curBO);
				countTagReference = 0;

				// The inner loop consumes the iterator to its end, so the final group is still
				// pending when the loop exits and is checked just below.
				while (items.hasNext()) {
					curBO = (BusinessObjectWithSelect) items.next();

					nObjectCourants++;
					if(curBO.getSelectData("versionid").equals(sVersionIdPrev)){
						alVersions.add(curBO);
						countTagReference++;
					}

					// another version family starts
					else{
						checkLastVersionIsUnique(alVersions,writer);
						alVersions.clear();
						sVersionIdPrev = curBO.getSelectData("versionid");
						alVersions.add(curBO);
					}
				}

				if(!items.hasNext()){
					checkLastVersionIsUnique(alVersions,writer);
				}
			}

			items.close();
			// Commits the read transaction here; on any exception the transaction is aborted, the
			// exception is printed and passed on to the caller.
			context.commit();

			outr.print("### object treated : " + nObjectCourants + "\n");
			outr.flush();
			if (outr != System.out) {
				outr.close();
			}

		} catch (Exception e) {
			if (items != null)
				items.close();
			context.abort();
			e.printStackTrace();
			throw new VPMDataCheckerException(e.getMessage());
		} finally {

		}
	}


	/**
	 * Checks every member except the last, which the caller's ordering makes the one with the
	 * highest major order; any earlier member whose flag is "true", ignoring case, gets an error
	 * block with its full PLMID. Example: the flags true, false, true over orders 1, 2, 3 report
	 * only order 1, and a family of one element reports nothing.
	 */
	void checkLastVersionIsUnique(ArrayList<BusinessObjectWithSelect> alVersions,BufferedWriter writer) throws VPMDataCheckerException, IOException
	{
		// le dernier n'est pas pris en compte
		for(int i=0;i<alVersions.size() - 1;i++){
			BusinessObjectWithSelect curBO = (BusinessObjectWithSelect) alVersions.get(i);
			if( ( null != curBO) && 
					curBO.getSelectData(ISLASTVERSION_ATT_SELECT).equalsIgnoreCase("true")){

				// write the error in the given format
				startWriteError2(writer);
				PLMID pid = new PLMID(curBO.getSelectData("type"), curBO.getSelectData("physicalid"),curBO.getSelectData("logicalid"), curBO.getSelectData("majorid"));
				writer.write("\tPLMID=\"" + pid + "\"\t>\n");

				endWriteError(writer);
			}
		}
	}

}
