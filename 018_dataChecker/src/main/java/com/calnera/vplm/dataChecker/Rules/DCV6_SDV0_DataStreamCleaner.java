/*
 * Finds business objects of the rule's type whose StreamDescriptors attribute holds SDV0 and SDv2
 * descriptors for the same index and that also contain duplicate descriptors. It then reports each
 * such object with its old and cleaned attribute value, and can later write the cleaned value
 * back. check queries the database and filters the candidates, analyseSD computes the cleaned
 * value and the descriptors to drop, and writeError appends one error record per object to the
 * output writer. fix takes one parsed error record, finds the object again by physical id and
 * overwrites the attribute. Failures set a global return code only when none is set yet, so the
 * first failure's code is the one that is kept.
 */
package com.calnera.vplm.dataChecker.Rules;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionary;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.calnera.plmql.cmd.PLMID;
import com.calnera.plmql.cmd.StreamDescriptor;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCMappingMngt;
import com.calnera.vplm.dataChecker.DCRuleIRPC;
import com.calnera.vplm.dataChecker.IDCRule;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.Mapping_VPLM_CLASS;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class DCV6_SDV0_DataStreamCleaner extends DCRuleIRPC implements IDCRule {
	/**
	 * Bare attribute name, used when fix writes the attribute and as the ATTRIBUTE field of each
	 * error record.
	 */
	private static final String STREAM_DESC = "StreamDescriptors";

	/**
	 * Select form of the same attribute, "attribute[StreamDescriptors]", used to read the value
	 * through the query selects in check and fix.
	 */
	private static final String ATT_STREAM_DESC = "attribute[" + STREAM_DESC
			+ "]";

	/**
	 * Predefined default constructor.
	 */
	public DCV6_SDV0_DataStreamCleaner() {
		super();
		return;
	}

	/**
	 * Store the errorName and typeName associated to this class
	 * 
	 * @param pErrorName
	 * @param pTypeName
	 * @param pBForced
	 * @throws VPMDataCheckerException
	 */
	public void init(String pErrorName, String pTypeName, boolean pBForced)
			throws VPMDataCheckerException {

		// The error and type names are stored on the base rule before its own init runs; check
		// falls back to the no-argument init when no M1 type name is set yet.
		super.setErrorName(pErrorName);
		super.setTypeName(pTypeName);

		super.init();
		return;
	}

	/**
	 * Looks for duplicated stream descriptors (same format, role and file
	 * name) in the given value.
	 * 
	 * @param pStreamDescr
	 * @return the modified value followed by the ":" separated list of the
	 *         duplicated stream descriptors, or an empty list
	 * @throws VPMDataCheckerException
	 */
	protected StringList analyseSD(final String pStreamDescr)
			throws VPMDataCheckerException {

		// Left empty when the value has at most one descriptor, which check treats as nothing to
		// do.
		StringList aResultList = new StringList();

		String aStreamDescriptor1 = "";
		String aStreamDescriptor2 = "";
		String aStreamDescriptorsToBeRemoved = "";
		// Working copy from which duplicates are cut; the split array itself never changes, so
		// every comparison sees the full original list.
		String aWorkingStreamDescriptor = pStreamDescr;

		// Split the StreamDescriptors with a ":" separator
		String aSplitStr[] = pStreamDescr.split(":");
		if (aSplitStr.length <= 1) {
			return aResultList;
		}

		boolean aIsFoundSecondDescr;
		// Each descriptor i is compared with every later one; on the first match i is dropped and
		// the later one kept, so among three equal descriptors A1, A2, A3 only A3 survives.
		for (int i = 0; i < (aSplitStr.length - 1); i++) {
			aStreamDescriptor1 = aSplitStr[i];
			for (int j = i + 1; j < aSplitStr.length; j++) {
				aIsFoundSecondDescr = false;
				aStreamDescriptor2 = aSplitStr[j];

				// Compare format, role and file name of both descriptors
				StreamDescriptor aSd1 = new StreamDescriptor();
				// Each pair is parsed afresh; the objects created just before are replaced by the
				// parse results.
				aSd1 = StreamDescriptor.parse(aStreamDescriptor1);
				StreamDescriptor aSd2 = new StreamDescriptor();
				aSd2 = StreamDescriptor.parse(aStreamDescriptor2);
				// Two descriptors count as equal when their formats are == and their role and file
				// name match ignoring case.
				if ((aSd1.getFormat() == aSd2.getFormat())
						&& (0 == aSd1.getRole()
								.compareToIgnoreCase(aSd2.getRole()))
						&& (0 == aSd1.getFileName().compareToIgnoreCase(
								aSd2.getFileName()))) {
					aIsFoundSecondDescr = true;
				}

				if (true == aIsFoundSecondDescr) {
					// Shorten the non treated string part
					int pos = aWorkingStreamDescriptor.indexOf(aStreamDescriptor1);
					int pos1 = pos + aStreamDescriptor1.length();
					// When i is no longer found, the working value is left as is, yet i is still
					// added to the removal list below.
					if ((-1 != pos) && (aStreamDescriptor1.length() > 0)) {
						if ((pos1 < aWorkingStreamDescriptor.length())
								&& (':' == aWorkingStreamDescriptor.charAt(pos1))) {
							pos1++;
						}
						aWorkingStreamDescriptor = aWorkingStreamDescriptor
								.substring(0, pos)
								+ aWorkingStreamDescriptor.substring(pos1);
					}
					aStreamDescriptorsToBeRemoved += (aStreamDescriptor1 + ":");
					// Stops at the first later match, so each descriptor is listed for removal at
					// most once.
					break;
				}
			}
		}

		String aStreamDescriptorsToBeRemovedStripped = "";
		// Drops the trailing ':' of the accumulated list, e.g. "A:C:" becomes "A:C".
		if (aStreamDescriptorsToBeRemoved.length() > 0) {
			aStreamDescriptorsToBeRemovedStripped = aStreamDescriptorsToBeRemoved
					.substring(0,
							(aStreamDescriptorsToBeRemoved.length() - 1));
		}

		String aNewStreamDescriptorModified = aWorkingStreamDescriptor;
		// A ':' left at the very start of the working value is removed so the new value begins
		// with a descriptor.
		if (true == aWorkingStreamDescriptor.startsWith(":")) {
			aNewStreamDescriptorModified = aWorkingStreamDescriptor.substring(1,
					aWorkingStreamDescriptor.length());
		}
		// Element 0 is the new value and element 1 the removed descriptors; check relies on this
		// order and on a size of 2. Without duplicates, element 0 equals the input and element 1
		// is empty.
		aResultList.addElement(aNewStreamDescriptorModified);
		aResultList.addElement(aStreamDescriptorsToBeRemovedStripped);
		return aResultList;
	}

	/**
	 * The write method writes in the specific file pointed by pBufWriter to
	 * record the business object passed in parameter. The business object gives
	 * all the necessary information.
	 * 
	 * @param pContext
	 * @param pBufWriter
	 * @param pTypeSelect
	 * @param pOldValue
	 *            : old "StreamDescriptors" attribute value
	 * @param pNewValue
	 *            : new (modified) "StreamDescriptors" attribute value
	 * @param pDatasetId
	 * @throws VPMDataCheckerException
	 */
	protected void writeError(Context pContext, BufferedWriter pBufWriter,
			BusinessObjectWithSelect pTypeSelect, final String pOldValue,
			final String pNewValue, final String pDatasetId)
			throws VPMDataCheckerException {
		// A missing writer is fatal: code 12 is recorded only if no earlier code exists, then the
		// exception is thrown to the caller.
		if (null == pBufWriter) {
			if (0 == VPMDataChecker.getGlobalRc()) {
				VPMDataChecker.setGlobalRc(12);
			}
			throw new VPMDataCheckerException("no file opened for writing");
		}
		try {

			final String aTypePath = pTypeSelect.getSelectData("type");
			final String aPhysicalId = pTypeSelect.getSelectData("physicalid");
			final String aLogicalId = pTypeSelect.getSelectData("logicalid");
			final String aMajor = pTypeSelect.getSelectData("majorid");
			// The M1 type read from the object is mapped to its dictionary type. That type's name
			// filters out logical entities, and its modeler name prefixes the full PLMID type,
			// giving the form "modeler/type".
			final IVPLMCoreDictionaryType aDicoAttrType = DCMappingMngt.mapM1Type(aTypePath);

			String aVPMTypeName = aDicoAttrType.getName(VPMDataChecker.getCtx());

			// Ignore logical entity objects
			if (true ==  normalize(aVPMTypeName).equalsIgnoreCase("PLMLOGEntity")) {
				return;
			}

			final String aFullName = aDicoAttrType.getModeler(VPMDataChecker.getCtx()).getName(VPMDataChecker.getCtx())
					+ "/" + aDicoAttrType.getName(VPMDataChecker.getCtx());

			// An object with any empty id is skipped without being counted or written.
			if ((aPhysicalId.length() <= 0) || (aLogicalId.length() <= 0)
					|| (aMajor.length() <= 0)) {
				// Do not store a non-valuated PLMID
				if (true == VPMDataChecker.getVerboseMode()) {
					System.out.println("Physicalid, LogicalID or MajorID not valuated.... Check the user privileges !!!");
				}
				return;
			}
			PLMID aPlmid = new PLMID(aFullName, aPhysicalId, aLogicalId, aMajor);

			try {
				// Display errors
				pBufWriter.write(" ");
				oneMoreErrorFound();

				startWriteError(pBufWriter);
				// One record holds the PLMID in PLMQL form, the type, the attribute, and the old
				// and new values, each passed through normalize; NEW_SD_VALUE is the same key that
				// fix reads back.
				pBufWriter.write("\tPLMID=\"" + aPlmid.toPLMQLFormat() + "\"\n");
				pBufWriter.write("\tTYPE=\"" + normalize(aVPMTypeName) + "\"\n");
				pBufWriter.write("\tATTRIBUTE=\"" + normalize(STREAM_DESC) + "\"\n");
				pBufWriter.write("\tOLD_SD_VALUE=\"" + normalize(pOldValue) + "\"\n");
				pBufWriter.write("\tNEW_SD_VALUE=\"" + normalize(pNewValue) + "\"\n");

				pBufWriter.write("\t>\n");
				endWriteError(pBufWriter);

				// Flushed after every record, so records already written reach the file even if a
				// later object fails.
				pBufWriter.flush();
			}

			catch (IOException e) {
				// A write failure records code 20 and is not rethrown, so check goes on with the
				// next object.
				if (0 == VPMDataChecker.getGlobalRc()) {
					VPMDataChecker.setGlobalRc(20);
				}
				e.printStackTrace(System.err);
				if (true == VPMDataChecker.getVerboseMode()) {
					System.err.println("DCV6_SDV0_DataStreamCleaner: " + "writeError for BOws setGlobalRc = 20");
				}
			}
		}
		// end try

		catch (Exception e2) {
			// Any other failure in this method, such as a failed type mapping, records code 54 and
			// is also swallowed.
			if (VPMDataChecker.getGlobalRc() == 0) {
				VPMDataChecker.setGlobalRc(54);
			}
			e2.printStackTrace(System.err);
			if (true == VPMDataChecker.getVerboseMode()) {
				System.out.println("DCRule: writeError for RELATIONSHIP setGlobalRc = 54");
			}
		}
		return;
	}

	/**
	 * analyse the database an index businessobjects invalid association to
	 * StreamDescriptor
	 * 
	 * @param pContext
	 * @param pBufWriter
	 * @throws VPMDataCheckerException
	 */
	public void check(Context pContext, BufferedWriter pBufWriter)
			throws VPMDataCheckerException {

		StringList aSelectsL = null;
		QueryIterator aObjectsItr = null;
		BusinessObjectWithSelect aBows = null;

		String aStreamDescr;
		String aStreamDescrNotProcessed;
		String aStreamDescrModifiedValue;
		String aStreamDescrOldValue;
		String aStreamDescrLogicalId;

		// When DC_ODT_TNR is set and non-empty, the query is narrowed to objects whose name
		// contains its value.
		String aDebugTNR = System.getenv("DC_ODT_TNR");

		// Objects holding both SDV0 and SDv2 stream descriptors
		String aWhereExpr = " ( attribute[StreamDescriptors] ~~ '*SDV0(*' )"
				+ " AND ( attribute[StreamDescriptors] ~~ '*SDv2(*' )"
				+ "";
		// The coarse filter runs in the query: the attribute must contain both an "SDV0(" and an
		// "SDv2(" marker. The finer per-index test is done in the loop.
		if ((null != aDebugTNR) && (aDebugTNR.length() > 0)) {
			aWhereExpr = " name ~~ '*" + aDebugTNR	+ "*' AND " + aWhereExpr;
		}

		// Lazy initialisation for callers that never called init with arguments.
		if (null == getM1TypeName()) {
			init();
		}
		try {

			// Start a Read transaction
			startReadTransaction(pContext);

			initIDSetLists();

			// create query on the rule's type
			Query aQuery = new Query();
			aQuery.setBusinessObjectType(getM1TypeName());
			// The base detect selects are extended with the ids, attribute and type that
			// writeError reads from each result.
			aSelectsL = getDetectSelectList();

			// Add select on SD list for work
			aSelectsL.add("physicalid");
			aSelectsL.add("logicalid");
			aSelectsL.add("majorid");
			aSelectsL.add(ATT_STREAM_DESC);
			aSelectsL.add("type");
			aQuery.setWhereExpression(aWhereExpr);

			// Restart a Read transaction
			startReadTransaction(pContext);

			// open the iterator
			final short SCAN_COUNT = 6000;
			// The iterator is opened with a scan count of 6000.
			aObjectsItr = aQuery.getIterator(pContext, aSelectsL, SCAN_COUNT);
			while (aObjectsItr.hasNext()) {
				aBows = aObjectsItr.next();

				aStreamDescr = aBows.getSelectData(ATT_STREAM_DESC);

				// skip objects without stream descriptors
				if (null == aStreamDescr || (0 == aStreamDescr.length())) {
					continue;
				}

				// pass aStreamDescr detection
				boolean aStreamDescrToBeProcessed = false;
				// An object goes on only if an SDV0 and an SDv2 descriptor share the same first
				// argument from 1 to 9. For example, "SDV0(2," together with "SDv2(2," passes,
				// while "SDV0(1," with only "SDv2(2," does not. The test is case-sensitive.
				if ((aStreamDescr.indexOf("SDV0(1,") >= 0)
						&& (aStreamDescr.indexOf("SDv2(1,") >= 0)) {
					aStreamDescrToBeProcessed = true;
				}
				if ((false == aStreamDescrToBeProcessed)
						&& (aStreamDescr.indexOf("SDV0(2,") >= 0)
						&& (aStreamDescr.indexOf("SDv2(2,") >= 0)) {
					aStreamDescrToBeProcessed = true;
				}
				if ((false == aStreamDescrToBeProcessed)
						&& (aStreamDescr.indexOf("SDV0(3,") >= 0)
						&& (aStreamDescr.indexOf("SDv2(3,") >= 0)) {
					aStreamDescrToBeProcessed = true;
				}
				if ((false == aStreamDescrToBeProcessed)
						&& (aStreamDescr.indexOf("SDV0(4,") >= 0)
						&& (aStreamDescr.indexOf("SDv2(4,") >= 0)) {
					aStreamDescrToBeProcessed = true;
				}
				if ((false == aStreamDescrToBeProcessed)
						&& (aStreamDescr.indexOf("SDV0(5,") >= 0)
						&& (aStreamDescr.indexOf("SDv2(5,") >= 0)) {
					aStreamDescrToBeProcessed = true;
				}
				if ((false == aStreamDescrToBeProcessed)
						&& (aStreamDescr.indexOf("SDV0(6,") >= 0)
						&& (aStreamDescr.indexOf("SDv2(6,") >= 0)) {
					aStreamDescrToBeProcessed = true;
				}
				if ((false == aStreamDescrToBeProcessed)
						&& (aStreamDescr.indexOf("SDV0(7,") >= 0)
						&& (aStreamDescr.indexOf("SDv2(7,") >= 0)) {
					aStreamDescrToBeProcessed = true;
				}
				if ((false == aStreamDescrToBeProcessed)
						&& (aStreamDescr.indexOf("SDV0(8,") >= 0)
						&& (aStreamDescr.indexOf("SDv2(8,") >= 0)) {
					aStreamDescrToBeProcessed = true;
				}
				if ((false == aStreamDescrToBeProcessed)
						&& (aStreamDescr.indexOf("SDV0(9,") >= 0)
						&& (aStreamDescr.indexOf("SDv2(9,") >= 0)) {
					aStreamDescrToBeProcessed = true;
				}
				if (false == aStreamDescrToBeProcessed) {
					continue;
				}

				// Examine StreamDescriptors
				aStreamDescrNotProcessed = aStreamDescr;
				// The descriptor list is cleaned of duplicates; see analyseSD for the shape of its
				// result.
				StringList aStreamDescrAnalysed = analyseSD(aStreamDescrNotProcessed);
				if ((null == aStreamDescrAnalysed)
						|| (0 >= aStreamDescrAnalysed.size())) {
					continue;
				}
				Iterator it = aStreamDescrAnalysed.iterator();
				aStreamDescrModifiedValue = "";
				aStreamDescrOldValue = "";
				aStreamDescrLogicalId = "";
				String aStreamDescrPhysicalIdTab[] = null;
				// Only the two-element result is used: new value first, removed descriptors
				// second.
				if (2 == aStreamDescrAnalysed.size()) {
					aStreamDescrModifiedValue = (String) it.next(); // new value
					aStreamDescrLogicalId = (String) it.next(); // stream
																// descriptors to
																// be removed
					if ((null != aStreamDescrModifiedValue)
							&& (0 < aStreamDescrModifiedValue.length())) {
						if ((null != aStreamDescrLogicalId)
								&& (0 < aStreamDescrLogicalId.length())) {
							// An error is recorded only when something was removed and the new
							// value differs from the old one, ignoring case.
							if (true != aStreamDescr
									.equalsIgnoreCase(aStreamDescrModifiedValue)) {
								// Only the first removed descriptor is passed on as the dataset
								// id, so one record is written per object however many descriptors
								// were dropped.
								aStreamDescrPhysicalIdTab = aStreamDescrLogicalId.split(":");

								int i = 0;
								if (i < aStreamDescrPhysicalIdTab.length) {
									aStreamDescrOldValue = aStreamDescr;
									aStreamDescrLogicalId = aStreamDescrPhysicalIdTab[i];

									writeError(pContext, pBufWriter, aBows, aStreamDescrOldValue, aStreamDescrModifiedValue, aStreamDescrLogicalId);
								}
							}
						}
					}
				}
			}
			// Closed and nulled here so the finally block does not close it a second time.
			if (aObjectsItr != null) {
				aObjectsItr.close();
				aObjectsItr = null;
			}
		}
		catch (MatrixException e) {
			// Query failures set code 25 if no code exists yet and are rethrown wrapped; the
			// finally block still closes the iterator.
			if (0 == VPMDataChecker.getGlobalRc()) {
				VPMDataChecker.setGlobalRc(25);
			}
			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e.getMessage());
		}

		finally {
			if (aObjectsItr != null) {
				aObjectsItr.close();
				aObjectsItr = null;
			}
		}
		return;
	}

	/**
	 * @param pContext
	 * @param pErrorsInfos
	 *            : error holding the Hashtable of the values to be repaired
	 * @throws VPMDataCheckerException
	 */
	public void fix(Context pContext, DCError pErrorsInfos)
			throws VPMDataCheckerException {

		// The hashtable holds the values parsed from one error record; only NEW_SD_VALUE is used
		// here.
		Hashtable aErrorInfos = pErrorsInfos.getHashtableError();
		// An error with no recorded values or no new value is ignored, and nothing is written.
		if (true == aErrorInfos.isEmpty() || null == aErrorInfos.get("NEW_SD_VALUE")) {
			return;
		}
		String aNewSDValue = (String) aErrorInfos.get("NEW_SD_VALUE");
		// The PLMID is rebuilt from the record's PLMID string; only its physical id is used below.
		PLMID aPlmid = new PLMID(pErrorsInfos.PLMID);
		aPlmid.getTypeName();

		IVPLMCoreDictionary dico = _dicoMgr.getDictionary();
		String theTypeName = "";
		String aStreamDescrName = "";

		// The M1 type to query comes from the rule's own type name rather than from the PLMID. A
		// missing dictionary type or mapping ends fix silently, before any transaction starts.
		String vplmTypeListItr = getTypeName();
		IVPLMCoreDictionaryType aDTC = dico.getType(VPMDataChecker.getCtx(), vplmTypeListItr);
		if (aDTC == null) {
			StringBuffer sb = new StringBuffer(
					"The dictype is null for vplmTypeListItr = "
							+ vplmTypeListItr);
			return;
		}
		Mapping theEntityMapping = _mappingManager.getEntityMapping(VPMDataChecker.getCtx(), aDTC);
		if (theEntityMapping == null) {
			StringBuffer sb = new StringBuffer("The Entity named ");
			sb.append(aDTC.getName(VPMDataChecker.getCtx()));
			sb.append(" is not mapped in Matrix Database !!!!");
			return;
		}
		// Only mapping pattern 0 is handled; its M1 type name becomes the query type, and any
		// other pattern returns without writing.
		switch (theEntityMapping.getPattern(VPMDataChecker.getCtx())) {
		case 0: {
			final Mapping_VPLM_CLASS theRMap = (Mapping_VPLM_CLASS) theEntityMapping;
			aStreamDescrName = theRMap
					.getM1Type(VPMDataChecker.getCtx()).getName();
			theTypeName = "VPLM_CLASS";
			break;
		}
		default: {
			return;
		}
		}

		if (false == theTypeName.equals("VPLM_CLASS")) {
			return;
		}

		QueryIterator aObjectsItr = null;

		// Start a write transaction. The transaction is committed in any case
		try {

			// The write transaction is opened before the query so that the reads and the attribute
			// updates share one transaction.
			startWriteTransaction(pContext);

			final short SCAN_COUNT = 6000;
			Query aQuery = new Query();
			StringList aToInfos = null;

			String physicalid = aPlmid.getPid();

			// create query on the object with this physical id
			String aWhereExpr = "physicalid == '" + physicalid + "'";
			String aType = aStreamDescrName;
			aQuery.setBusinessObjectType(aType);
			aQuery.setWhereExpression(aWhereExpr);

			StringList aSelects = new StringList();
			aSelects.add("physicalid");
			aSelects.add("logicalid");
			aSelects.add("majorid");
			aSelects.add(ATT_STREAM_DESC);
			aSelects.add("type");

			String aIdSelect = "id";
			String aObjId;

			// The id select is added so that each match yields the object id used to open it.
			aSelects.add(aIdSelect);

			aObjectsItr = aQuery.getIterator(pContext, aSelects, SCAN_COUNT);

			// visit results.
			while (aObjectsItr.hasNext()) {
				BusinessObjectWithSelect tmpBows = aObjectsItr.next();
				// Each matching object is opened and its attribute set to the recorded new value.
				// The value is taken as written in the record and is not recomputed against the
				// object's current attribute.
				aToInfos = tmpBows.getSelectDataList(aIdSelect);
				if ((null != aToInfos) && (false == aToInfos.isEmpty())) {
					Iterator it = aToInfos.iterator();
					while (it.hasNext()) {
						aObjId = (String) it.next();
						BusinessObject aBo = new BusinessObject(aObjId);
						aBo.open(pContext);
						aObjId = aBo.getObjectId();
						aBo.setAttributeValue(pContext, STREAM_DESC,
								aNewSDValue);

						if (true == VPMDataChecker.getVerboseMode()) {
							System.out.println("mod bus " + aObjId + " "
									+ STREAM_DESC + " " + aNewSDValue);
						}
					}
				}
			}
			if (aObjectsItr != null) {
				aObjectsItr.close();
				aObjectsItr = null;
			}
		}

		catch (MatrixException e) {
			// On a database failure the iterator is closed, code 17 is recorded if none exists,
			// and the exception is rethrown; the finally block still commits.
			e.printStackTrace(System.err);
			if (aObjectsItr != null) {
				aObjectsItr.close();
				aObjectsItr = null;
			}
			if (0 == VPMDataChecker.getGlobalRc()) {
				VPMDataChecker.setGlobalRc(17);
			}
			throw new VPMDataCheckerException(e.getMessage());
		}

		finally {
			// Commits only when a context was given. A commit failure records code 18, and its
			// exception replaces any exception already leaving the method.
			try {
				if (null != pContext) {
					if (aObjectsItr != null) {
						aObjectsItr.close();
						aObjectsItr = null;
					}
					pContext.commitWithCheck();
				}
			}

			catch (MatrixException e2) {
				e2.printStackTrace(System.err);
				if (0 == VPMDataChecker.getGlobalRc()) {
					VPMDataChecker.setGlobalRc(18);
				}
				throw new VPMDataCheckerException(e2.getMessage());
			}
		}
		return;
	}

	/**
	 * Returns no error name.
	 */
	public String getErrorName() {
		// Returns null rather than the name stored by init.
		return null;
	}
}
