/*
 * Implements a data-checker rule that finds objects whose version id no longer matches the one
 * derived from their mapping object, and later rewrites those ids. init loads an extra
 * where-clause from a classpath resource into _mql_part. check walks every mapping object of the
 * rule's type, derives a new version id from its source identifier, decodes each target identifier
 * into a PLMID and asks is_Object_2_Migrate whether that object still needs work. Matches and
 * their family are written as error records through CheckAndAddV6Version and
 * writeErrorBreakVersion; records of non-selected family members are buffered in a temporary file
 * that is appended to the main writer at the end of check. fix consumes one such record and,
 * inside a write transaction, updates either the mapping object's version attributes or the
 * object's versionid and V_VersionID.
 */
package com.calnera.vplm.v5cDataChecker.Rules;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionary;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.calnera.jsystem.util.Sys;
import com.calnera.plmql.cmd.PLMID;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCMappingMngt;
import com.calnera.vplm.dataChecker.DCRule;
import com.calnera.vplm.dataChecker.DCRuleIRPC;
import com.calnera.vplm.dataChecker.IDCRule;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.MappingManager;
import com.calnera.vplm.m1mapping.Mapping_VPLM_CLASS;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE;
import com.calnera.vplm.v5cDataChecker.Utils.V5CUtils;
import com.calnera.vplm.v5cDataChecker.Utils.V5C_CheckerException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessInterfaceList;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectList;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectItr;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;
import matrix.util.StringList;
import matrix.util.UUID;

/**
 * Rule state lives in instance fields, so one instance carries the loaded query text, the counters
 * and the temporary writer from init through every check call.
 */
public class DC_V54BreakVersionID extends DCRuleIRPC implements IDCRule {

	private final Logger _log = Logger.getLogger("com.calnera.vplm.v5cDataChecker");

	/**
	 * Extra where-clause text loaded by init; is_Object_2_Migrate ANDs it with a physicalid test,
	 * so init must run before check.
	 */
	private String _mql_part = null;
	/**
	 * Counts of records written with VALID_OBJ TRUE and FALSE by writeErrorBreakVersion; they are
	 * only incremented and logged, so they accumulate over every check call on this instance.
	 */
	private int _count_number_valid = 0;
	private int _count_number_notvalid = 0;
	/**
	 * Temporary writer for records of family members other than the selected one; check opens it
	 * when null, then closes and nulls it after the query loop, so the next check reopens the
	 * buffer file.
	 */
	private BufferedWriter _writer = null;

	/**
	 * When true, majorid is selected and written into PLMIDs; when false, writeErrorBreakVersion
	 * uses the physical id as the major id.
	 */
	private boolean _isMinorMajor = true;

	/**
	 * Must run before check: it stores the rule settings in the base class, reads NO_MINORMAJOR
	 * and loads the _mql_part clause; any failure sets return code 22 if no code is set yet and
	 * raises VPMDataCheckerException.
	 */
	@Override
	public void init(final String errorName,
			final String typeName,
			final boolean fullCheck) throws VPMDataCheckerException {

		_log.entering(_log.getName(), "DC_V54BreakVersionID.init");

		_log.fine("errorName[" + errorName + "], " + "typeName[" + typeName + "], " + "fullCheck["
				+ fullCheck + "]");

		super.setErrorName(errorName);
		super.setTypeName(typeName);
		super.setfullCheck(fullCheck);
		super.init();



		//
		// Minor/Major handling can be deactivated through the environment
		if (null != Sys.getEnv("NO_MINORMAJOR")) {
			// Any non-null result disables minor/major handling, so only the variable's presence
			// counts, not its value.
			_isMinorMajor = false;
			_log.fine("Minor/Major deactivated");
		}


		// Read the customer specific query

		try {
			// The resource is looked up first under /resources/V5CDataChecker and then under
			// /V5CDataChecker; if both are missing, init ends with return code 22.
			InputStream input_v5cDC_DC_V54BreakVersionID_File = this.getClass()
					.getResourceAsStream("/resources/V5CDataChecker/DC_V54BreakVersionID.mql_part");

			if (null == input_v5cDC_DC_V54BreakVersionID_File)
				input_v5cDC_DC_V54BreakVersionID_File = this.getClass()
						.getResourceAsStream("/V5CDataChecker/DC_V54BreakVersionID.mql_part");

			if (null == input_v5cDC_DC_V54BreakVersionID_File) {
				// The global return code is set only while it is still 0, so the first failure
				// recorded in the run is kept; every setGlobalRc call in this class uses the same
				// guard.
				if (0 == VPMDataChecker.getGlobalRc()) {
					VPMDataChecker.setGlobalRc(22);
				}

				// This MatrixException is raised only to reach the catch below, which rethrows it
				// as a VPMDataCheckerException carrying its message.
				matrix.util.MatrixException matrixException = new matrix.util.MatrixException();
				matrixException
						.addMessage("****************************************************************************************************\n");
				matrixException
						.addMessage("****** ERROR: No file V5CDataChecker/DC_V54BreakVersionID.mql_part defined in the rtv*****\n");
				matrixException
						.addMessage("****************************************************************************************************\n");

				throw matrixException;
			}

			BufferedReader reader = null;

			StringBuilder contents = new StringBuilder();
			try {

				// InputStreamReader without a charset decodes the resource with the platform
				// default charset.
				reader = new BufferedReader(new InputStreamReader(input_v5cDC_DC_V54BreakVersionID_File));

				String line;

				// readLine strips line terminators and the lines are appended with nothing between
				// them, so the lines "a==1" and "or b==2" become "a==1or b==2"; any needed spaces
				// must be inside the lines.
				while ((line = reader.readLine()) != null)

					contents.append(line);

			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						// A close failure is only printed, so the contents already read are still
						// used.
						e.printStackTrace();
					}
				}
			}

			_mql_part = contents.toString();

			// A resource that exists but holds no characters after joining is treated like a
			// missing one.
			if (_mql_part == null || _mql_part.length() == 0) {
				if (0 == VPMDataChecker.getGlobalRc()) {
					VPMDataChecker.setGlobalRc(22);
				}

				matrix.util.MatrixException matrixException = new matrix.util.MatrixException();
				matrixException
						.addMessage("****************************************************************************************************\n");
				matrixException
						.addMessage("****** ERROR: Empty resources/V5CDataChecker/DC_V54BreakVersionID.mql_part defined in the rtv*****\n");
				matrixException
						.addMessage("****************************************************************************************************\n");

				throw matrixException;
			}

			_log.fine("Customer specific query:[" + _mql_part + "]");

		} catch (MatrixException e) {
			// Both the banner exceptions raised above and read errors end here, each mapped to
			// return code 22 and rethrown as VPMDataCheckerException.
			if (0 == VPMDataChecker.getGlobalRc()) {
				VPMDataChecker.setGlobalRc(22);
			}
			_log.throwing(_log.getName(), "DC_V54BreakVersionID.init", e);
			throw new VPMDataCheckerException(e.getMessage());
		} catch (IOException e) {
			if (0 == VPMDataChecker.getGlobalRc()) {
				VPMDataChecker.setGlobalRc(22);
			}
			_log.throwing(_log.getName(), "DC_V54BreakVersionID.init", e);
			throw new VPMDataCheckerException(e.getMessage());
		}

		_log.exiting(_log.getName(), "DC_V54BreakVersionID.init");
	}

	/**
	 * Function used to display the message
	 */
	@Override
	public String getErrorName() {
		_log.entering(_log.getName(), "DC_V54BreakVersionID.getErrorName");

		_log.fine("DC_V54BreakVersionID.getErrorName [" + super.getErrorName() + "]");

		_log.exiting(_log.getName(), "DC_V54BreakVersionID.getErrorName");

		return super.getErrorName();
	}

	/**
	 * 
	 * Checks the mapping objects and reports the V6 objects whose version id must be migrated
	 *
	 * @param context A valid Matrix Context
	 * @param writer A valid where to write errors
	 * @throws VPMDataCheckerException
	 */
	@Override
	public void check(final Context context, final BufferedWriter writer) throws VPMDataCheckerException {

		_log.entering(_log.getName(), "DC_V54BreakVersionID.check");

		String tmp_buffer_file = null;

		// The temporary file is opened when no temporary writer is open; its path comes from
		// DC_V54BreakVersionID_Buffer, and a missing variable fails with code 36.
		if (_writer == null) {

			_log.fine("Initialize the temporary writer");

			// The copy step after the query loop reads the buffer back through this local, so
			// check relies on _writer being null on entry; it is null before the first check and
			// after each completed one.
			tmp_buffer_file = System.getenv("DC_V54BreakVersionID_Buffer");

			_log.fine(" Buffered file name" + tmp_buffer_file);

			if (tmp_buffer_file == null) {
				_log.severe("Export the variable DC_V54BreakVersionID_Buffer for the buffer file location");
				if (0 == VPMDataChecker.getGlobalRc()) {
					VPMDataChecker.setGlobalRc(36);
				}
				throw new VPMDataCheckerException(
						"Export the variable DC_V54BreakVersionID_Buffer for the buffer file location");
			}

			try {
				// FileWriter truncates an existing file, so records buffered by an earlier run do
				// not carry over.
				_writer = new BufferedWriter(new FileWriter(tmp_buffer_file));
			} catch (IOException e) {
				if (0 == VPMDataChecker.getGlobalRc()) {
					VPMDataChecker.setGlobalRc(36);
				}
				_log.severe("Cannot create the temporary output file name");
				throw new VPMDataCheckerException("Cannot create the temporary output file name");
			}
		}

		_log.fine("Load the dictionary");

		// The dictionary resolves the rule's type name to a dictionary type, whose mapping
		// supplies the database type and attribute names used below.
		final IVPLMCoreDictionary m1dictionary = _dicoMgr.getDictionary();


		// Set query
		String pattern = "vplm";
		QueryIterator qrit = null;
		matrix.db.Query query = null;

		String VPLMTypeName = getTypeName();

		_log.fine("VPLM type name " + VPLMTypeName);

		// Order matters: these names are mapped to database attributes and appended to
		// slSelectables starting at index 2, and the query loop finds V_TargetIdentifier and
		// V_SourceIdentifier by their position here plus 2.
		ArrayList<String> MappingAttributes = new ArrayList<>();
		MappingAttributes.add("V_TargetIdentifier");
		MappingAttributes.add("V_Context");
		MappingAttributes.add("V_SourceIdentifier");
		MappingAttributes.add("V_TargetVersion");
		MappingAttributes.add("V_SourceVersion");


		try {

			// Retrieve the dictionary type and check if it is not null
			final IVPLMCoreDictionaryType Mapping_VPLM_type = m1dictionary.getType(context, VPLMTypeName);

			// Return code 23 is set here, so the MatrixException catch below, which would set 26,
			// leaves it unchanged.
			if (null == Mapping_VPLM_type) {
				if (0 == VPMDataChecker.getGlobalRc()) {
					VPMDataChecker.setGlobalRc(23);
				}

				final matrix.util.MatrixException matrixException = new matrix.util.MatrixException();
				matrixException
						.addMessage("**************************************************************************\n");
				matrixException
						.addMessage("****** Dictionary type is null for " + VPLMTypeName + "       ******\n");
				matrixException
						.addMessage("**************************************************************************\n");

				throw matrixException;
			}

			// Retrieve the entity mapping for the dictionary type
			final Mapping Mapping_VPLM = _mappingManager.getEntityMapping(context, Mapping_VPLM_type);

			// Check if the mapping is not null
			if (null == Mapping_VPLM) {
				_log.warning("Mapping is null for " + VPLMTypeName + " dictionary type");

				if (0 == VPMDataChecker.getGlobalRc()) {
					VPMDataChecker.setGlobalRc(23);
				}

				final matrix.util.MatrixException matrixException = new matrix.util.MatrixException();
				matrixException
						.addMessage("**************************************************************************\n");
				matrixException
						.addMessage("****** Mapping is null for " + VPLMTypeName + " dictionary type       ******\n");
				matrixException
						.addMessage("**************************************************************************\n");

				throw matrixException;
			}

			// Get the M1 type name from the mapping
			final String M1TypeName = ((Mapping_VPLM_CLASS) Mapping_VPLM).getM1Type(context).getName();

			_log.fine("M1 type name: " + M1TypeName);

			// Indexes 0 and 1 are id and physicalid; the five mapped attributes follow at 2 to 6,
			// then type, physicalid again, logicalid and, with minor/major on, majorid.
			StringList slSelectables = new StringList();
			slSelectables.add("id");
			slSelectables.add("physicalid");

			// The same entity mapping is fetched again as Mapping_VPLM_ENTITY so each attribute
			// can be resolved; each attribute mapping is then cast to Mapping_VPLM_SIMPLE, so
			// another mapping class raises ClassCastException.
			Mapping_VPLM_ENTITY VPLM_Mapping_Entity = (Mapping_VPLM_ENTITY) _mappingManager
					.getEntityMapping(context, Mapping_VPLM_type);

			for (int i = 0; i < MappingAttributes.size(); i++) {
				String AttrName = MappingAttributes.get(i);
				Mapping VPLM_Mapping = (VPLM_Mapping_Entity)
						.getAttributeMapping(context, Mapping_VPLM_type.getAttribute(context, AttrName));
				//
				// Retrieve M1 name of the attribute
				String M1_Attrname = ((Mapping_VPLM_SIMPLE) VPLM_Mapping).getM1Attribute(context).getName();
				// The database attribute name is wrapped as attribute[name] so its value can be
				// selected with the query.
				slSelectables.add("attribute[" + M1_Attrname + "]");
			}
			slSelectables.add("type");
			slSelectables.add("physicalid");
			slSelectables.add("logicalid");
			if (true == _isMinorMajor) {
				slSelectables.add("majorid");
			}

			query = new matrix.db.Query();

			query.open(context);
			query.setExpandType(true);
			// Only objects in vaults matching the "vplm" pattern and of the mapped database type
			// are returned.
			query.setVaultPattern(pattern);
			query.setBusinessObjectType(M1TypeName);


			_log.fine("Selected attribute lst " + slSelectables);

			V5CUtils v5c = null;

			try {
				// V5CUtils supplies parseSourceIdentifier; failing to obtain it ends with return
				// code 26.
				v5c = V5CUtils.getSingleton(null);
			} catch (V5C_CheckerException v5c_exp) {
				if (0 == VPMDataChecker.getGlobalRc()) {
					VPMDataChecker.setGlobalRc(26);
				}
				_log.throwing(_log.getName(), "DC_V54BreakVersionID.check", v5c_exp);
				throw new VPMDataCheckerException(v5c_exp.getMessage());
			}
			// Start the transaction
			startReadTransaction(context);
			// The read transaction is started just before the iterator is requested; the finally
			// block closes the iterator and query and calls context.resume() on every path.
			qrit = query.getIterator(context, slSelectables, PAGE_SIZE_FOR_ITER);

			while (qrit.hasNext()) {

				// Extract the V6 bo
				final BusinessObjectWithSelect v6_obj = qrit.next();
				final String B_id = v6_obj.getSelectData("id");
				// MappingAttributes.indexOf("V_TargetIdentifier") is 0, so slSelectables index 2
				// is read; it is read as a list because one mapping object may hold several target
				// identifiers, each handled by the inner loop.
				final StringList B_attrValue1 = v6_obj
						.getSelectDataList(slSelectables.get(MappingAttributes.indexOf("V_TargetIdentifier") + 2));

				// V_SourceIdentifier sits at MappingAttributes index 2, so its selectable is
				// slSelectables index 4.
				final String B_attrValue4 = v6_obj
						.getSelectData(slSelectables.get(MappingAttributes.indexOf("V_SourceIdentifier") + 2));

				List<String> res = v5c.parseSourceIdentifier(B_attrValue4);

				// A null result from parseSourceIdentifier skips this mapping object without
				// writing any record.
				if (res == null) {
					_log.fine("Stable Id not treated");
					continue;
				}

				// Element 1 of the parsed list is the version text; it needs at least 40
				// characters for the two subSequence calls below, otherwise
				// StringIndexOutOfBoundsException propagates past the catches while the finally
				// block still runs.
				String TargetVersion = res.get(1);
				_log.fine("VPM1 Object found");
				_log.fine("- id" + " [" + B_id + "]");
				_log.fine("- converted sourceId [" + TargetVersion + "]");
				PLMID _plmid = null;


				// Treat every target identifier of the mapping object
				int tab_size = B_attrValue1.size();
				// Each target identifier has its first six characters dropped and the rest decoded
				// as hex by fromShortIDToPLMID; an identifier shorter than six characters throws
				// StringIndexOutOfBoundsException.
				for (int i = 0; i < tab_size; i++) {

					// Retrieve the plmid
					_plmid = fromShortIDToPLMID(B_attrValue1.get(i).substring(6));

					_log.fine("Check V6 object thanks to its PLMID: " + _plmid);

					// Characters 0 to 15 of the version text become the trailing part of the new
					// id and characters 32 to 39 become the leading part.
					String coid = (String) TargetVersion.subSequence(0, 16);
					String environment = (String) TargetVersion.subSequence(32, 40);
					_log.fine("- Envionment" + "    [" + environment + "]");
					_log.fine("- Coid" + "          [" + coid + "]");
					// Each byte of the environment text becomes two lowercase hex digits: for the
					// ASCII text "ENV00001" the eight bytes give "454e563030303031", and appending
					// the 16-character coid yields a 32-character version id. Non-ASCII text may
					// encode to more bytes under the default charset.
					byte[] contentInBytes = environment.getBytes();

					StringBuilder sb2 = new StringBuilder();
					for (byte b : contentInBytes) {
						sb2.append(String.format("%02x", b & 0xff));
					}

					String new_versionId = sb2.toString() + coid;
					_log.fine("- New VersionId in hexa" + " [" + new_versionId + "]");
					BusinessObjectWithSelect obj2Migrate = null;

					// null means the object either fails the physicalid plus _mql_part query or
					// already carries this V_VersionID.
					obj2Migrate = is_Object_2_Migrate(context, _plmid, new_versionId);

					if (null != obj2Migrate) {
						_log.fine("Object and its mapping table must be migrated");
						// The mapping object is passed as the reference record and the matched
						// object as the seed of its family, both tagged with the new id.
						CheckAndAddV6Version(context, writer, v6_obj, obj2Migrate, new_versionId);
					} else {
						_log.fine("Object and its mapping table is already valid");
					}

				}
			}
			// Closing and nulling the iterator on normal completion keeps the finally block from
			// closing it a second time.
			if (qrit != null) {
				qrit.close();
				qrit = null;
			}
		} catch (MatrixException e) {
			if (0 == VPMDataChecker.getGlobalRc()) {
				VPMDataChecker.setGlobalRc(26);
			}
			_log.throwing(_log.getName(), "DC_V54BreakVersionID.check", e);
			throw new VPMDataCheckerException(e.getMessage());
		} catch (VPMDataCheckerException ie) {
			// A VPMDataCheckerException is rethrown unchanged after recording code 26 when no code
			// was set.
			if (0 == VPMDataChecker.getGlobalRc()) {
				VPMDataChecker.setGlobalRc(26);
			}
			_log.throwing(_log.getName(), "DC_V54BreakVersionID.check", ie);
			throw (ie);
		} catch (V5C_CheckerException cecp) {
			if (0 == VPMDataChecker.getGlobalRc()) {
				VPMDataChecker.setGlobalRc(26);
			}
			_log.throwing(_log.getName(), "DC_V54BreakVersionID.check", cecp);
			throw new VPMDataCheckerException(cecp.getMessage());
		} finally {
			// Reached on every path, so an iterator left open by an exception is closed here.
			if (null != qrit) {
				qrit.close();
				qrit = null;
			}

			try {
				if (null != query) {
					query.close(context);
				}
				query = null;
				// A failure while closing the query or resuming the context also maps to code 26
				// and replaces any exception already in flight.
				if (null != context) {
					context.resume();
				}
			} catch (MatrixException e) {
				if (0 == VPMDataChecker.getGlobalRc()) {
					VPMDataChecker.setGlobalRc(26);
				}
				_log.throwing(_log.getName(), "DC_V54BreakVersionID.check", e);
				throw new VPMDataCheckerException(e.getMessage());
			}
		}

		_log.fine("Write the buffered error into the global file");

		try {
			// The temporary writer must be closed, which flushes its buffer, before the file is
			// read back.
			_writer.close();
			_writer = null;
		} catch (IOException e) {
			if (0 == VPMDataChecker.getGlobalRc()) {
				VPMDataChecker.setGlobalRc(26);
			}
			_log.throwing(_log.getName(), "Cannot close the temporary writer", e);
			throw new VPMDataCheckerException(e.getMessage());
		}
		int buffer_c = -1;
		try {
			// Buffered records are copied character by character after every record written
			// directly, so in writer the reference and selected records come first and all other
			// family records follow.
			BufferedReader _buffer_reader = new BufferedReader(new FileReader(tmp_buffer_file));

			do {
				buffer_c = _buffer_reader.read();

				if (buffer_c != -1) {
					writer.write((char) buffer_c);
				}
			} while (buffer_c != -1);

			_buffer_reader.close();

		} catch (FileNotFoundException e) {
			if (0 == VPMDataChecker.getGlobalRc()) {
				VPMDataChecker.setGlobalRc(26);
			}
			_log.throwing(_log.getName(), "Cannot read the temporary writer", e);
			throw new VPMDataCheckerException(e.getMessage());
		} catch (IOException e) {
			if (0 == VPMDataChecker.getGlobalRc()) {
				VPMDataChecker.setGlobalRc(26);
			}
			_log.throwing(_log.getName(), "Cannot write into the global writer", e);
			throw new VPMDataCheckerException(e.getMessage());
		}

		// These totals cover every check call made on this instance so far.
		_log.fine("Number of valid objects : " + _count_number_valid);
		_log.fine("Number of NOT valid objects : " + _count_number_notvalid);

		_log.exiting(_log.getName(), "DC_V54BreakVersionID.check");

	}

	/**
	 * This "fixes" the error : - sets the new version id on the mapping object or on the V6 object
	 *
	 * @param context A valid Matrix Context
	 * @param error An error (see {@link DCError} )
	 * @throws VPMDataCheckerException
	 */
	@Override
	public void fix(final Context context, final DCError error) throws VPMDataCheckerException {
		// Skips records marked INVALID, re-reads the stored ids and updates only what still
		// differs; the write transaction is committed only when the work completes.
		_log.entering(_log.getName(), "DC_V54BreakVersionID.fix");

		String new_versionId = null;
		_log.fine("============================================");
		// The PLMID text of the error gives the physical id used for every lookup and the type
		// name that selects the branch below.
		PLMID plmid = new PLMID(error.PLMID);

		_log.fine("Error name " + error.Name);
		_log.fine("Hash error " + error.hashError);
		_log.fine("PLMID object = " + plmid);
		// The VALUE entry must be present; the value INVALID, which writeErrorBreakVersion writes
		// for families with repeated major orders, makes the method return before any transaction
		// is started.
		new_versionId = (String) error.hashError.get("VALUE");
		_log.fine("new_versionId object = " + new_versionId);
		if (new_versionId.compareTo("INVALID") == 0) {
			_log.severe("INVALID object for automatic migration [" + plmid + "]");
			_log.exiting(_log.getName(), "DC_V54BreakVersionID.fix");
			return;
		}
		boolean fixDone = false;
		try {
			// rc_array holds two 0/1 flags: index 0 is 1 when the stored versionid differs from
			// new_versionId, index 1 when V_VersionID differs.
			List<Integer> rc_array = isObjectStillNeedMigrate(context, plmid, new_versionId);
			// Mapping objects are always updated; other objects only when at least one flag is 1.
			if (plmid.getTypeName().compareTo("CATMappingModeler/CATMpgReference") == 0
					|| rc_array.get(0).intValue() == 1
					|| rc_array.get(1).intValue() == 1) {
				// Start the transaction
				_log.fine("Start the write transaction");
				startWriteTransaction(context);

				final IVPLMCoreDictionary m1dictionary = _dicoMgr.getDictionary();

				BusinessObject bo = null;

				// The object is looked up again by physicalid across all types inside the write
				// transaction; zero matches and more than one match both leave bo null and end
				// with return code 22.
				String whereExpr = "physicalid  ==  '" + plmid.getPid() + "'";

				matrix.db.Query query = null;

				query = new matrix.db.Query();
				query.open(context);
				query.setWhereExpression(whereExpr);

				BusinessObjectList qrit = query.evaluate(context);

				if (true == qrit.isEmpty()) {
					_log.severe("The treated object cannot be found in the database");
				} else if (1 == qrit.size()) {
					_log.fine("One object correspond to the query");
					bo = qrit.firstElement();
				}

				if (null == bo) {
					if (0 == VPMDataChecker.getGlobalRc()) {
						VPMDataChecker.setGlobalRc(22);
					}

					final matrix.util.MatrixException matrixException = new matrix.util.MatrixException();
					matrixException
							.addMessage("**************************************************************************\n");
					matrixException
							.addMessage("****** Cannot find object " + plmid + " in the database        ******\n");
					matrixException
							.addMessage("**************************************************************************\n");

					throw matrixException;
				}
				query.close(context);

				_log.fine("Treat mapping object " + plmid.getTypeName());

				// The mapping branch writes the new id into both V_SourceVersion and
				// V_TargetVersion, each resolved to its database name through the CATMpgReference
				// mapping, in one setAttributes call.
				if (0 == plmid.getTypeName().compareTo("CATMappingModeler/CATMpgReference")) {
					_log.fine("Mapping object treated");
					// Retrieve the dictionary type
					final IVPLMCoreDictionaryType Mapping_VPLM_type = m1dictionary.getType(context, "CATMpgReference");
					Mapping_VPLM_ENTITY VPLM_Mapping_Entity = (Mapping_VPLM_ENTITY) _mappingManager
							.getEntityMapping(context, Mapping_VPLM_type);

					// Create attribute list
					AttributeList l_attrs = new AttributeList();

					// Modify V_SourceVersion
					Mapping VPLM_Mapping = (VPLM_Mapping_Entity)
							.getAttributeMapping(context, Mapping_VPLM_type.getAttribute(context, "V_SourceVersion"));
					//
					// Retrieve M1 name of the attribute
					String M1_Attrname = ((Mapping_VPLM_SIMPLE) VPLM_Mapping).getM1Attribute(context).getName();
					Attribute attribute = new Attribute(((Mapping_VPLM_SIMPLE) VPLM_Mapping).getM1Attribute(context),
							M1_Attrname);
					attribute.setValue(new_versionId);

					l_attrs.addElement(attribute);

					// Modify V_TargetVersion
					VPLM_Mapping = (VPLM_Mapping_Entity)
							.getAttributeMapping(context, Mapping_VPLM_type.getAttribute(context, "V_TargetVersion"));
					//
					// Retrieve M1 name of the attribute
					M1_Attrname = ((Mapping_VPLM_SIMPLE) VPLM_Mapping).getM1Attribute(context).getName();
					attribute = new Attribute(((Mapping_VPLM_SIMPLE) VPLM_Mapping).getM1Attribute(context),
							M1_Attrname);
					attribute.setValue(new_versionId);

					l_attrs.addElement(attribute);

					// Do the update of the object
					bo.setAttributes(context, l_attrs);

				} else {
					_log.fine("V6 object treated");
					// Retrieve the dictionary type
					final IVPLMCoreDictionaryType type = m1dictionary.getType(context, "VPMReference");
					// Other objects are resolved through the VPMReference mapping, whatever their
					// own type, to find the database name of V_VersionID.
					Mapping_VPLM_ENTITY VPLM_Mapping_Entity = (Mapping_VPLM_ENTITY) _mappingManager
							.getEntityMapping(context, type);

					// Create attribute list
					AttributeList l_attrs = new AttributeList();

					// Modify V_VersionID
					Mapping VPLM_Mapping = (VPLM_Mapping_Entity)
							.getAttributeMapping(context, type.getAttribute(context, "V_VersionID"));
					//
					// Retrieve M1 name of the attribute
					String M1_Attrname = ((Mapping_VPLM_SIMPLE) VPLM_Mapping).getM1Attribute(context).getName();
					_log.fine("Set the attribute to modify " + M1_Attrname);
					Attribute attribute = new Attribute(((Mapping_VPLM_SIMPLE) VPLM_Mapping).getM1Attribute(context),
							M1_Attrname);
					// The value is set before new_versionId is upper-cased below, so V_VersionID
					// receives the id in the case found in the record, while the versionid query,
					// the temporary object and addAsMajorRevision use the upper-case form.
					attribute.setValue(new_versionId);

					l_attrs.addElement(attribute);

					new_versionId = new_versionId.toUpperCase();

					_log.fine("new_versionId" + " [" + new_versionId + "]");

					boolean need2modifVersionId = true;

					try {
						// Retrieve object list with the new version id
						String expression;

						// Looks for any object already holding the target versionid; when none
						// exists, a temporary object carrying it is created first and removed
						// after the revision step.
						expression = "versionid==" + new_versionId;

						Query dest_query = new matrix.db.Query();
						dest_query.open(context);
						dest_query.setWhereExpression(expression);
						BusinessObjectList familyList = dest_query.evaluate(context);

						boolean create_tmp_bo = false;

						if (true == familyList.isEmpty()) {
							create_tmp_bo = true;
							_log.fine("Create a temporay bo to be able to change the versionid basic");
						} else {
							_log.fine("An object with the rigth versionid already exists");
						}
						dest_query.close(context);
						BusinessObject p_bo = null;

						if (create_tmp_bo) {
							// Create a temporary bo holding the new version id
							String BO_type = bo.getTypeName();
							// The temporary object copies bo's type, vault and policy, takes a
							// fresh UUID as name and the revision string from
							// getRevisionString(context, 0, 1), and shares the logical id from the
							// PLMID.
							String BO_name = UUID.getNewUUIDString();
							_log.fine("Temporary BO Name" + " [" + BO_name + "]");
							String BO_rev = bo.getPolicy(context).getRevisionString(context, 0, 1);
							String BO_vault = bo.getVault();
							p_bo = new BusinessObject(BO_type, BO_name, BO_rev, BO_vault);

							String origin = UUID.getNewUUIDHEXString();
							String current = UUID.getNewUUIDHEXString();
							String logicalid = plmid.getLid();

							AttributeList p_al = new AttributeList();
							// The V_VersionID attribute name depends on
							// MappingManager.nameMapping(): "VPLMatt/PLMReference/V_VersionID"
							// when true, "PLMReference.V_VersionID" otherwise.
							p_al.addElement(new Attribute(
									new AttributeType(MappingManager.nameMapping() ? "VPLMatt/PLMReference/V_VersionID"
											: "PLMReference.V_VersionID"),
									new_versionId));
							String partial_policy = bo.getPolicy(context).getName();

							StringList l_retrieve_attributes = new StringList();
							l_retrieve_attributes.add("logicalid");
							l_retrieve_attributes.add("majororder");
							Map<String, String> map_attributes = retrieveAttributeValuesFromBO(context, bo,
									l_retrieve_attributes);

							// majororder must be an integer string, else NumberFormatException is
							// thrown and not caught here; the temporary object gets the next
							// order, so bo at majororder 3 gives 4.
							int majorOrder = Integer.parseInt(map_attributes.get("majororder"));
							majorOrder++;
							_log.fine("Calculated majorOrder" + "  " + majorOrder);

							p_bo.create(context, partial_policy, null,
									p_al, null, null, origin, logicalid, current, new_versionId,
									majorOrder,
									1,
									new BusinessInterfaceList());

							_log.fine("Create of the temporary BO succeeded");

						} else {

							StringList selects = new StringList();
							selects.add("id");
							selects.add("name");
							selects.add("logicalid");
							selects.add("versionid");
							selects.add("majororder");

							Map<String, String> map_attributes = retrieveAttributeValuesFromBO(context, bo,
									selects);

							int bo_majorOrder = Integer.parseInt(map_attributes.get("majororder"));
							String bo_Id = map_attributes.get("id");
							String bo_name = map_attributes.get("name");
							String bo_versionid = map_attributes.get("versionid");


							_log.fine("Treated object id[" + bo_Id + "] name[" + bo_name + "]"
									+ "versionid[" + bo_versionid + "] majororder:" + "["
									+ bo_majorOrder + "]");

							// Only the first object holding the target versionid is compared;
							// equal major orders, such as 2 and 2, mean the versionid is left
							// unchanged.
							map_attributes = retrieveAttributeValuesFromBO(context,
									familyList.firstElement(), selects);

							int Found_majorOrder = Integer.parseInt(map_attributes.get("majororder"));

							String Found_Id = map_attributes.get("id");
							bo_name = map_attributes.get("name");
							bo_versionid = map_attributes.get("versionid");

							_log.fine("Found object id[" + Found_Id + "] name[" + bo_name + "]"
									+ " versionid[" + bo_versionid + "] majororder:" + "["
									+ Found_majorOrder + "]");

							// When the orders differ, need2modifVersionId stays true and the
							// revision step below may still run.
							if (Found_majorOrder == bo_majorOrder) {
								_log.fine("The 2 objects have the same major order ==> skip them");
								need2modifVersionId = false;
							}
						}

						// addAsMajorRevision runs only when versionid differs (flag 0) and no
						// existing holder of that versionid has bo's major order.
						if (rc_array.get(0).intValue() == 1
								&& need2modifVersionId) {
							_log.fine("Modify the versionid");
							bo.addAsMajorRevision(context, new_versionId);
						} else {
							_log.fine("Don't need to modify the versionid");
						}

						// The temporary object is removed whether or not addAsMajorRevision ran; a
						// MatrixException before this line skips the removal and leaves fixDone
						// false, so the outer finally aborts.
						if (create_tmp_bo) {
							p_bo.remove(context);
							_log.fine("Removal of the temporary BO succeeded");
						}

					} catch (MatrixException e) {
						if (0 == VPMDataChecker.getGlobalRc()) {
							VPMDataChecker.setGlobalRc(26);
						}
						_log.severe("Modification of the versionid fails");
						_log.throwing(_log.getName(), "DC_V54BreakVersionID.fix", e);
						throw new VPMDataCheckerException(e.getMessage());
					} catch (V5C_CheckerException e) {
						// A V5C_CheckerException here comes from retrieveAttributeValuesFromBO
						// failing to select the major order.
						if (0 == VPMDataChecker.getGlobalRc()) {
							VPMDataChecker.setGlobalRc(26);
						}
						_log.severe("Cannot retrieve the actual major order");
						_log.throwing(_log.getName(), "Cannot retrieve the actual major order", e);
						throw new VPMDataCheckerException(e.getMessage());
					}
					if (rc_array.get(1).intValue() == 1) {
						_log.fine("Modify the attribute " + M1_Attrname);
					} else {
						_log.fine("Don't need to modify the V_VersionID");

					}

					// Do the update of the object
					bo.setAttributes(context, l_attrs);
				}
			}
			fixDone = true;
		} catch (MatrixException e) {
			if (0 == VPMDataChecker.getGlobalRc()) {
				VPMDataChecker.setGlobalRc(26);
			}
			_log.throwing(_log.getName(), "DC_V54BreakVersionID.fix", e);
			throw new VPMDataCheckerException(e.getMessage());
		} finally {
			_log.fine("Close the transaction");
			try {
				if (null != context) {
					// The transaction is committed when the work completed and aborted on any
					// failure; any exception raised by the commit or abort replaces the original one.
					if (fixDone) {
						_log.fine("Commit the transaction with check");
						context.commitWithCheck();
					} else {
						_log.fine("Abort the transaction");
						context.abort();
					}
					context.resume();
				}
			} catch (MatrixException e) {
				if (0 == VPMDataChecker.getGlobalRc()) {
					VPMDataChecker.setGlobalRc(30);
				}
				_log.throwing(_log.getName(), "DC_V54BreakVersionID.fix", e);
				throw new VPMDataCheckerException(e.getMessage());
			}
		}
		_log.fine("============================================");

		_log.exiting(_log.getName(), "DC_V54BreakVersionID.fix");
	}

	private List<Integer> isObjectStillNeedMigrate(Context context, PLMID plmid, String rc_stableId)
			throws VPMDataCheckerException {

		_log.entering(_log.getName(), "DC_V54BreakVersionID.isObjectStillNeedMigrate");

		List<Integer> l_migrationFlags_array = new ArrayList<Integer>();

		int conversionNeeded = 0;
		int conversionAttributeNeeded = 0;
		startReadTransaction(context);

		try {
			//
			// Retrieve the object data from its physical id
			String[] bo_ids = new String[1];
			// One physical id is queried, so the result list is expected to hold exactly one
			// entry.
			bo_ids[0] = plmid.getPid();
			StringList selectable = new StringList();
			selectable.addElement("physicalid");
			selectable.addElement("majorid");
			selectable.addElement("logicalid");
			selectable.addElement("type");
			selectable.addElement("name");
			selectable.addElement("revision");
			selectable.addElement("versionid");
			selectable.addElement("majororder");

			selectable.addElement("VPLMatt/PLMReference/V_VersionID");

			_log.fine("Treated input versionid " + rc_stableId);

			BusinessObjectWithSelectList bo_list = BusinessObject
					.getSelectBusinessObjectData(context, bo_ids, selectable);

			// false != isEmpty() is true exactly when the list is empty; both an empty and a
			// multi-entry result raise VPMDataCheckerException.
			if (false != bo_list.isEmpty()) {
				_log.severe("No V6 object found for the input physical id [" + plmid.getPid() + "]");
				throw new VPMDataCheckerException(
						"No V6 object found for the input physical id [" + plmid.getPid() + "]");
			} else if (bo_list.size() == 1) {
				BusinessObjectWithSelect _tmp_bo = bo_list.get(0);
				String physical = _tmp_bo.getSelectData("physicalid");
				String logical = _tmp_bo.getSelectData("logicalid");
				String major = _tmp_bo.getSelectData("majorid");
				String type = _tmp_bo.getSelectData("type");
				String name = _tmp_bo.getSelectData("name");
				String majororder = _tmp_bo.getSelectData("majororder");
				_log.fine("getPLMIdsFromPhysical BO PLMId[" + plmid.getPid() + "] type[" + type + "] physical["
						+ physical + "] Logical[" + logical + "] major[" + major + "]");
				_log.fine("name [" + name + "] majororder [" + majororder + "]");

				// Retrieve the value of the attribute
				String value = _tmp_bo.getSelectData("versionid");

				String valueForMigration = _tmp_bo
						.getSelectData("VPLMatt/PLMReference/V_VersionID");

				// Comparison ignores case, so a stored "0a1b" against "0A1B" leaves the flag at 0.
				if (0 != rc_stableId.compareToIgnoreCase(value)) {
					conversionNeeded = 1;
					_log.fine("Object versionid " + value);
					_log.fine("The versionid is different. Migration needed");
				}

				if (0 != rc_stableId.compareToIgnoreCase(valueForMigration)) {
					conversionAttributeNeeded = 1;
					_log.fine("Object v_versionid " + valueForMigration);
					_log.fine("The v_versionid is different. Migration needed");
				}

				_tmp_bo.close(context);

			} else {
				_log.severe("Too much V6 object found for the input physical id [" + plmid.getPid() + "] "
						+ bo_list.size());
				throw new VPMDataCheckerException(
						"No V6 object found for the input physical id [" + plmid.getPid() + "]");
			}
		} catch (matrix.util.MatrixException fe) {

			_log.severe("Error during the query");
			_log.throwing(this.getClass().getName(), "getAllMappingObjects", fe);
			throw new VPMDataCheckerException(fe.getMessage());
		}
		l_migrationFlags_array.add(conversionNeeded);
		l_migrationFlags_array.add(conversionAttributeNeeded);
		_log.fine("[versionid needed, V_VersionID needed]=" + l_migrationFlags_array);

		_log.exiting(_log.getName(), "DC_V54BreakVersionID.isObjectStillNeedMigrate");

		return l_migrationFlags_array;
	}

	/**
	 * Returns the selected object only when its physical id matches and the customer query in
	 * _mql_part also accepts it, and its V_VersionID differs from rc_stableId ignoring case.
	 * Returns null when nothing matches or when the ids already agree; when the query throws, the
	 * query is closed and the exception passed on.
	 */
	private BusinessObjectWithSelect is_Object_2_Migrate(final Context context, final PLMID input_plmid, String rc_stableId)
			throws MatrixException {

		_log.entering(_log.getName(), "DC_V54BreakVersionID.is_Object_2_Migrate");

		// _mql_part is wrapped in parentheses so an "or" inside it stays bound to the extra clause
		// instead of weakening the physicalid test.
		String whereExpr = "physicalid  ==  '" + input_plmid.getPid() + "' and ( " + _mql_part + ")";
		BusinessObjectWithSelect bows = null;
		matrix.db.Query query = null;

		// Set query
		try {
			query = new matrix.db.Query();
			query.open(context);
			// The query is limited to the type decoded from the target identifier.
			query.setBusinessObjectType(input_plmid.getTypeName());
			query.setWhereExpression(whereExpr);
			BusinessObjectList qrit = query.evaluate(context);

			if (true == qrit.isEmpty()) {
				_log.fine("The object does not correspond to the query ==> Do not migrate it");

			} else if (1 == qrit.size()) {
				// More than one match leaves bows null, the same result as no match.
				_log.fine("One object correspond to the query ==> Migration is required");
				// Retrieve the bo
				BusinessObject bo = qrit.firstElement();

				// These are the selections CheckAndAddV6Version and writeErrorBreakVersion later
				// read from the returned object: external id, majororder, type and the PLMID
				// parts.
				StringList selects = new StringList();
				selects.add("type");
				selects.add("VPLMatt/PLMEntity/PLM_ExternalID");
				selects.add("physicalid");
				selects.add("logicalid");
				if (true == _isMinorMajor) {
					selects.add("majorid");
				}
				selects.add("id");
				selects.add("VPLMatt/PLMReference/V_VersionID");
				selects.add("majororder");

				bows = bo.select(context, selects);

				if (null != bows) {
					String Vversion = bows.getAttributeValues(context, "VPLMatt/PLMReference/V_VersionID")
							.getValue();

					_log.fine("Existing V_versionId [" + Vversion + "]");
					if (0 == rc_stableId.compareToIgnoreCase(Vversion)) {
						bows = null;
						_log.fine("The version Id is right. No migration needed");

					}
				}
			}

			query.close(context);
			query = null;
		} catch (MatrixException e) {
			_log.severe("The query fails with an exception");
			_log.throwing(_log.getName(), "DC_V54BreakVersionID.is_Object_2_Migrate", e);
			// The query is closed before the exception is rethrown, so a failed evaluate does not
			// leave it open.
			if (null != query) {
				query.close(context);
			}
			throw e;
		}

		_log.exiting(_log.getName(), "DC_V54BreakVersionID.is_Object_2_Migrate");

		return bows;
	}

	/**
	 * Writes one record for referenceBO and one per object sharing v6_obj's PLM_ExternalID, its
	 * family. Major orders in the family are checked for repeats, and any repeat marks every
	 * record written here INVALID and VALID_OBJ FALSE. The record at valid_index goes to writer,
	 * the rest to _writer for check to append later. A null v6_obj or writer gives return code 12.
	 */
	protected void CheckAndAddV6Version(final Context context, final BufferedWriter writer,
			final BusinessObjectWithSelect referenceBO, final BusinessObjectWithSelect v6_obj, final String rc_stableId)
			throws VPMDataCheckerException, MatrixException {

		_log.entering(_log.getName(), "DC_V54BreakVersionID.CheckAndAddV6Version");
		if (null == v6_obj) {
			if (VPMDataChecker.getGlobalRc() == 0) {
				VPMDataChecker.setGlobalRc(12);
			}
			throw new VPMDataCheckerException("V6 input object is null");
		}

		if (null == writer) {
			if (VPMDataChecker.getGlobalRc() == 0) {
				VPMDataChecker.setGlobalRc(12);
			}
			throw new VPMDataCheckerException("no file opened for writing");
		}

		try {

			String v5_ExternalID = null;
			// A failure reading PLM_ExternalID is only logged; v5_ExternalID stays null and the
			// family query then looks for the text 'null'.
			try {
				v5_ExternalID = v6_obj.getAttributeValues(context, "VPLMatt/PLMEntity/PLM_ExternalID")
						.getValue();
				_log.fine("Treat object [" + v5_ExternalID + "]");
			} catch (MatrixException e) {
				_log.severe("Cannot get the plm_externalid from the V6 BO");
				_log.throwing(_log.getName(), "DC_V54BreakVersionID.CheckAndAddV6Version", e);
			}

			String majorOrder = null;
			majorOrder = v6_obj.getSelectData("majororder");
			_log.fine("Treat majororder [" + majorOrder + "]");

			String expression;

			// Only a where expression is set on this query, so the family is every object whose
			// PLM_ExternalID equals the matched object's.
			expression = "attribute[VPLMatt/PLMEntity/PLM_ExternalID]=='" + v5_ExternalID + "'";

			Query dest_query = new matrix.db.Query();
			dest_query.open(context);
			dest_query.setWhereExpression(expression);
			BusinessObjectList familyList = dest_query.evaluate(context);

			// An empty family is an error because v6_obj itself carries this external id.
			if (true == familyList.isEmpty()) {
				_log.severe("No version found, at least the input v6_obj should be found");
				VPMDataCheckerException noVersionException = new VPMDataCheckerException(
						"No version found, at least the input v6_obj should be found");
				_log.throwing(_log.getName(), "DC_V54BreakVersionID.CheckAndAddV6Version", noVersionException);
				throw noVersionException;
			}

			boolean _first_valid = true;
			List<BusinessObjectWithSelect> l_bows_array = new ArrayList<BusinessObjectWithSelect>();
			int valid_index = 0;
			int parsed_index = 0;

			// With a single member the family is v6_obj alone, valid_index stays 0 and
			// _first_valid stays true, so its record goes to writer marked valid.
			if (familyList.size() > 1) {

				List<String> l_majorOrder_array = new ArrayList<String>();

				// First, study if majorOrders are valid and unique
				StringList query_select_list = new StringList();

				query_select_list.add("type"); // able to retrieve the m1 type
				query_select_list.add("physicalid");

				query_select_list.add("logicalid");
				if (true == _isMinorMajor) {
					query_select_list.add("majorid");
				}
				query_select_list.add("id");

				query_select_list.add("VPLMatt/PLMEntity/PLM_ExternalID");
				query_select_list.add("majororder");
				query_select_list.add("versionid");

				BusinessObjectWithSelect bows = null;

				for (Iterator l_iter = familyList.iterator(); l_iter.hasNext();) {

					BusinessObject bo = (BusinessObject) l_iter.next();

					// Each member is selected again with the same fields as is_Object_2_Migrate
					// used, plus versionid, so writeErrorBreakVersion can read them.
					bows = bo.select(context, query_select_list);

					v5_ExternalID = bows.getAttributeValues(context, "VPLMatt/PLMEntity/PLM_ExternalID")
							.getValue();
					_log.fine("Add V6 object [" + v5_ExternalID + "] to the object list to check");

					// Add it to be checked
					l_bows_array.add(bows);

					String l_tmp_majorderorder = bows.getSelectData("majororder");

					// parsed_index counts distinct major orders and valid_index takes its value
					// where the order equals v6_obj's: for orders 1, 2, 3 and v6_obj at 2,
					// valid_index is 1, the second list position. If v6_obj's order is absent,
					// valid_index stays 0.
					if (!l_majorOrder_array.contains(l_tmp_majorderorder)) {
						l_majorOrder_array.add(l_tmp_majorderorder);
						_log.fine("valid order " + l_tmp_majorderorder + " add it in the list");

						if (l_tmp_majorderorder.compareTo(majorOrder) == 0) {
							valid_index = parsed_index;
						}
						parsed_index++;
					} else {
						// A repeated order, such as 2 met twice, sets _first_valid to false; every
						// record written afterwards in this call, the reference record included,
						// then carries INVALID.
						_first_valid = false;

						_log.severe(
								"Order " + l_tmp_majorderorder + " already found in the family ==> Mark the objects");
					}

				}

			} else {
				// First one
				l_bows_array.add(v6_obj);
			}

			// Write the input referenceBO
			startWriteError(writer);

			// The reference record always goes to writer, never to the temporary file.
			writeErrorBreakVersion(context, writer, referenceBO, rc_stableId, _first_valid);

			endWriteError(writer);

			// Write all V6 found object
			for (int space = 0; space < l_bows_array.size(); space++) {

				BusinessObjectWithSelect family_obj = l_bows_array.get(space);

				BufferedWriter out = null;
				// Only the record at valid_index goes to writer; each record is framed by
				// startWriteError and endWriteError on the same writer as its body.
				if (space == valid_index) {
					out = writer;
					startWriteError(writer);
				} else {
					out = _writer;

					_log.fine("Write in the temporary file");
					startWriteError(_writer);
				}

				writeErrorBreakVersion(context, out, family_obj, rc_stableId, _first_valid);

				endWriteError(out);
			}
		} catch (MatrixException e) {
			_log.severe("The query fails with an exception");
			_log.throwing(_log.getName(), "DC_V54BreakVersionID.CheckAndAddV6Version", e);
			throw e;
		}
		_log.exiting(_log.getName(), "DC_V54BreakVersionID.CheckAndAddV6Version");
	}

	/**
	 * Writes the body of one record for bo: the new version id or INVALID, the PLMID, the
	 * dictionary type, VALID_OBJ, the ID-set attributes with majororder and a closing > line. The
	 * caller frames it with startWriteError and endWriteError. I/O failures give return code 20.
	 */
	protected void writeErrorBreakVersion(final Context context,
			final BufferedWriter writer,
			final BusinessObjectWithSelect bo,
			final String rc_stableId, boolean valid) throws VPMDataCheckerException {
		if (null == writer) {
			if (VPMDataChecker.getGlobalRc() == 0) {
				VPMDataChecker.setGlobalRc(12);
			}
			throw new VPMDataCheckerException("no file opened for writing");
		}
		try {
			PLMID plmid = null;

			// The wrapped object is opened, while every field below is read from the selections
			// already held in bo.
			BusinessObject _bo = new BusinessObject(bo);

			_bo.open(context);

			String type = bo.getSelectData("type");

			// Retrieve the plmid

			String physicalid = bo.getSelectData("physicalid");
			String logicalid = bo.getSelectData("logicalid");

			String majorid = physicalid;

			if (true == _isMinorMajor) {
				majorid = bo.getSelectData("majorid");
			}

			// If any of the three ids is empty nothing is written or counted, while the caller
			// still writes the frame around the empty body.
			if (physicalid.length() <= 0 || logicalid.length() <= 0 || majorid.length() <= 0) {
				if (true == VPMDataChecker.getVerboseMode()) {
					System.out.println("Physicalid, LogicalID or MajorId not valuated...");
				}
				return;
			}

			oneMoreErrorFound();

			// An unmapped database type still counts as an error, but only the closing line is
			// written.
			IVPLMCoreDictionaryType VPLMType = DCMappingMngt.mapM1Type(type);
			if (null == VPLMType) // failed
			{
				writer.write("	" + ">" + "\n");
				return;
			}

			// fullVType joins the modeler name and the type name with a slash to build the PLMID
			// with the object's physical, logical and major ids.
			String vType = VPLMType.getName(context);
			String fullVType = VPLMType.getModeler(context).getName(context) + "/" + VPLMType.getName(context);

			plmid = new PLMID(fullVType, physicalid, logicalid, majorid);

			// The ATTRIBUTE and VALUE line is omitted for an empty rc_stableId.
			if (!rc_stableId.isEmpty()) {
				writer.write("	ATTRIBUTE=\"" + "new_VersionID" + "\"" + "	VALUE=\"");
				if (valid) {
					writer.write(rc_stableId);
				} else {
					writer.write("INVALID");
				}

				writer.write("\"\n");
			}

			writer.write("	PLMID=\"" + plmid.toPLMQLFormat() + "\"" + "\n");

			writer.write("	TYPE=\"" + normalize(vType) + "\"" + "\n");

			if (valid) {
				writer.write("	VALID_OBJ=\"" + "TRUE" + "\"" + "\n");
				_count_number_valid++;
			} else {
				writer.write("	VALID_OBJ=\"" + "FALSE" + "\"" + "\n");
				_count_number_notvalid++;
			}

			StringList sv_Selectable = new StringList();
			StringList sv_associateAttrName = new StringList();

			// Only attributes with a selectable mapping are kept; sv_Selectable and
			// sv_associateAttrName are appended in step, so they stay aligned for the pairing loop
			// below.
			ArrayList<String> l_vplm_attrs = new ArrayList<String>(DCMappingMngt.getIDSetAttrNameList(vType));

			if (!l_vplm_attrs.isEmpty()) {

				for (Iterator vplm_attrs = l_vplm_attrs.iterator(); vplm_attrs.hasNext();) {

					String vplmAttr = (String) vplm_attrs.next();
					String m1Attr = DCMappingMngt.mapVPLMAttrToSelectable(vType, vplmAttr);

					if (null == m1Attr)
						continue;

					sv_Selectable.addElement(m1Attr);
					sv_associateAttrName.addElement(vplmAttr);
				}
				// majororder is added to sv_Selectable only; the pairing loop stops when the
				// shorter name list ends, so it is written separately afterwards.
				sv_Selectable.add("majororder");

				String[] bo_ids = new String[1];
				bo_ids[0] = bo.getObjectId();
				BusinessObjectWithSelectList bo_list;
				// The object is selected again by id with the mapped selectables; a failure gives
				// return code 10.
				try {
					bo_list = BusinessObject
							.getSelectBusinessObjectData(context, bo_ids, sv_Selectable);

					BusinessObjectWithSelectItr p_boItr = new BusinessObjectWithSelectItr(
							bo_list);
					if (!sv_associateAttrName.isEmpty()) {

						if (p_boItr.next()) {
							BusinessObjectWithSelect p_bo = p_boItr.obj();

							Iterator vplm_attrs = sv_associateAttrName.iterator();
							Iterator m1_attrs = sv_Selectable.iterator();
							// Values are passed through normalize before being written inside
							// quotes, one attribute per line.
							while (vplm_attrs.hasNext() && m1_attrs.hasNext()) {
								String vplmAttr = (String) vplm_attrs.next();
								String m1Attr = (String) m1_attrs.next();
								String value = p_bo.getSelectData(m1Attr);

								writer.write("	" + vplmAttr + "=\"" + normalize(value) + "\"" + "\n");
							}

							String majororder = p_bo.getSelectData("majororder");
							writer.write("	" + " majororder=\"" + normalize(majororder) + "\"" + "\n");

						}
					}

				} catch (MatrixException e) {
					if (VPMDataChecker.getGlobalRc() == 0) {
						VPMDataChecker.setGlobalRc(10);
					}
					e.printStackTrace(System.err);

					throw new VPMDataCheckerException(e.getMessage());
				}

			}

			// The closing > line ends every complete body.
			writer.write("	" + ">" + "\n");
			DCRule.oneMoreErrorFound();

		} catch (IOException ie) {
			if (VPMDataChecker.getGlobalRc() == 0) {
				VPMDataChecker.setGlobalRc(20);
			}
			ie.printStackTrace(System.err);
			throw new VPMDataCheckerException(ie.getMessage());
		} catch (MatrixException ie) {
			throw new VPMDataCheckerException(ie.getMessage());
		}
	}

	/**
	 * Selects the given names on bo in one call and returns a map from each name, exactly as
	 * passed, to its value; a name passed twice keeps a single entry. A MatrixException is
	 * rethrown as V5C_CheckerException.
	 */
	private Map<String, String> retrieveAttributeValuesFromBO(final Context context,
			final BusinessObject bo,
			final StringList l_values)
			throws V5C_CheckerException {

		_log.entering(this.getClass().getName(), "retrieveAttributeValuesFromBO");

		final Map<String, String> map_valueAttributes = new HashMap<String, String>();

		try {
			_log.fine("Perform the query to retrieve the attributes");

			final BusinessObjectWithSelect s_bo = bo.select(context, l_values);

			for (int i = 0; i < l_values.size(); ++i) {
				String sAttributeName = l_values.get(i);
				String sAttributeValue = s_bo.getSelectData(sAttributeName);

				_log.fine(sAttributeName + "=" + sAttributeValue);

				map_valueAttributes.put(sAttributeName, sAttributeValue);
			} // for

		} catch (final matrix.util.MatrixException fe) {

			_log.severe("Cannot retrieveAttributeValuesFromBO");
			_log.throwing(this.getClass().getName(), "retrieveAttributeValuesFromBO", fe);

			throw new V5C_CheckerException(fe.getMessage());

		}

		_log.exiting(this.getClass().getName(), "retrieveAttributeValuesFromBO");

		return map_valueAttributes;
	}

	/**
	 * Decodes hex text into a PLMID by walking a byte layout: a header of two chars, a 4-byte int,
	 * a char and a count, then per component metadata, file name and entity name strings, each a
	 * 4-byte little-endian length then its bytes, the type string and two header-plus-16-byte ids.
	 * Header values are read and discarded. The last component's PLMID is returned, typed
	 * "VPLMtyp/" plus the type, with the physical id as major id; a count of 0 returns null.
	 */
	private PLMID fromShortIDToPLMID(String str) {

		_log.entering(_log.getName(), "DC_V54BreakVersionID.fromShortIDToPLMID");
		_log.finest(str);
		PLMID dPLMID = null;
		byte[] buffer;
		// StringToSeq returns null for null or empty text and the first readChar dereferences the
		// buffer, so the caller must pass non-empty hex text.
		buffer = StringToSeq(str);

		String sType = "";
		String sPid = "";
		String sLid = "";
		int iLength = 0;
		int offset = 0;

		// Header
		readChar(offset, buffer);
		offset++;

		readChar(offset, buffer);
		offset++;

		readInt(offset, buffer);
		offset += 4;

		readChar(offset, buffer);
		offset++;

		// The offset moves 5 bytes past the count whatever readULong actually consumed.
		int iNbComp = readULong(offset, buffer);
		offset += 5;

		for (int i = 0; i < iNbComp; i++) {
			// Metadata
			iLength = readInt(offset, buffer);
			offset += 4;

			readString(offset, iLength, buffer);
			offset += iLength;

			// Component header
			readULong(offset, buffer);
			// Here the component header advances the offset by one byte.
			offset++;

			// File name
			iLength = readInt(offset, buffer);
			offset += 4;

			readString(offset, iLength, buffer);
			offset += iLength;

			// Entity name
			iLength = readInt(offset, buffer);
			offset += 4;

			readString(offset, iLength, buffer);
			offset += iLength;

			iLength = readInt(offset, buffer);
			offset += 4;

			sType = readString(offset, iLength, buffer);
			offset += iLength;

			char sHeader = readChar(offset, buffer);
			offset++;

			// Each id takes 16 bytes after its header byte; the offset moves by 16 even when the
			// header is not 1 and an empty id comes back.
			sPid = readCATPLMID_Any(sHeader, offset, buffer);

			offset += 16;
			sHeader = readChar(offset, buffer);

			offset++;
			sLid = readCATPLMID_Any(sHeader, offset, buffer);

			offset += 16;
			// An empty logical id falls back to the physical id.
			if (sLid.length() == 0) {
				sLid = sPid;
			}

			dPLMID = new PLMID("VPLMtyp/" + sType, sPid, sLid, sPid);
			_log.finest("PLMID =" + dPLMID);

		}
		_log.exiting(_log.getName(), "DC_V54BreakVersionID.fromShortIDToPLMID", dPLMID);
		return dPLMID;
	}

	// ========================================
	// Content Parsing Related functionalities
	// ========================================

	private static String readCATPLMID_Any(char cHeader, int offset, byte[] buffer) {

		// Only header value 1 is decoded: 16 bytes become 32 upper-case hex digits, so bytes 0x0a,
		// 0xff start as "0AFF"; any other header returns an empty string.
		int iLength = 0;

		byte[] CATPLMIDresult = null;

		String sCATPLMId = "";

		switch (cHeader) {
			case 1:
				iLength = 16;// sizeof(CATPLMID_Seq16);

				CATPLMIDresult = new byte[iLength];

				// The buffer must hold offset plus 16 bytes, otherwise
				// ArrayIndexOutOfBoundsException is thrown.
				for (int i = offset, c = 0; i < (offset + iLength); i++, c++) {
					CATPLMIDresult[c] = buffer[i];
				} // for (int i=offset;i<(offset+iLength);i++)

				sCATPLMId = seqToString(CATPLMIDresult);

				sCATPLMId = sCATPLMId.toUpperCase();

				break;

			default:
				break;

		} // switch(cHeader)

		return sCATPLMId;
	}

	/**
	 * BigInteger.toByteArray gives the minimal big-endian two's-complement form: "0102" yields
	 * 0x01, 0x02; "0001" yields 0x01 alone; "ff" yields 0x00, 0xff with a sign byte. Offsets in
	 * the parser count from this array's first byte.
	 */
	private static byte[] StringToSeq(String str) {

		byte[] buffer;

		BigInteger number;

		if ((str == null) || (str.length() == 0)) {
			return null;
		}

		number = new BigInteger(str, 16);
		buffer = number.toByteArray();

		return buffer;

	}

	/**
	 * Returns an empty string when fewer than offset plus iLength bytes remain, so a short buffer
	 * yields empty fields.
	 */
	private static String readString(int offset, int iLength, byte[] buffer) {
		String sResult = "";

		if (buffer.length >= offset + iLength) {

			sResult = arr2String(buffer, offset, iLength);

		}

		return sResult;
	}

	/**
	 * The byte is widened with sign extension, so bytes 0x00 to 0x7F give chars 0 to 127; header
	 * value 1 matches byte 0x01.
	 */
	private static char readChar(int offset, byte[] buffer) {
		char cResult = '\0';

		if (buffer.length >= offset) {
			cResult = (char) buffer[offset];
		}
		return cResult;
	}

	/**
	 * Returns 0 when fewer than four bytes remain, otherwise the little-endian int from arr2int.
	 */
	private static int readInt(int offset, byte[] buffer) {
		int iResult = 0;

		if (buffer.length >= offset + 4) {
			iResult = arr2int(buffer, offset);
		}
		return iResult;
	}

	/**
	 * Reads a variable-width value from up to five bytes. If the first byte's top bit is set, its
	 * low seven bits are the value: 0x83 gives 3. Otherwise bits 0x08, 0x10, 0x20 and 0x40 say
	 * whether bytes 1 to 4 fill bytes 0 to 3 of a little-endian int: 0x18 followed by 0x2C, 0x01
	 * gives 0x012C, that is 300. Returns 0 when fewer than five bytes remain.
	 */
	private static int readULong(int offset, byte[] buffer) {
		int iResult = 0;

		if (buffer.length >= offset + 5) {
			byte lvl0 = buffer[offset];
			byte[] buiffer_tmp = new byte[4];
			buiffer_tmp[3] = 0;
			buiffer_tmp[2] = 0;
			buiffer_tmp[1] = 0;
			buiffer_tmp[0] = 0;

			if ((lvl0 & 0x80) != 0) {
				buiffer_tmp[0] = (byte) (lvl0 & 0x7f);
			} else {

				if ((lvl0 & 0x8) != 0) {
					buiffer_tmp[0] = buffer[offset + 1];
				}
				if ((lvl0 & 0x10) != 0) {
					buiffer_tmp[1] = buffer[offset + 2];
				}
				if ((lvl0 & 0x20) != 0) {
					buiffer_tmp[2] = buffer[offset + 3];
				}
				if ((lvl0 & 0x40) != 0) {
					buiffer_tmp[3] = buffer[offset + 4];
				}

			}
			iResult = arr2int(buiffer_tmp, 0);
		}
		return iResult;
	}

	/**
	 * Assembles four bytes little-endian, each masked to 0 to 255 before shifting: 0x05, 0x01,
	 * 0x00, 0x00 gives 5 + (1 << 8) = 261. A last byte of 0x80 or more gives a negative int.
	 */
	private static int arr2int(byte[] buff, int iOffSet) {

		int iResult = 0;

		int iLength = 4;
		byte[] tmpBuff = new byte[iLength];
		for (int i = iOffSet, c = 0; i < (iOffSet + iLength); i++, c++)
			tmpBuff[c] = buff[i];

		int iSingleValue = 0;
		int j = 0;

		// Little-endian assembly of the 4 bytes
		for (int i = 0; i < 4 * 8; i += 8) {
			iSingleValue = (tmpBuff[j++] & 0x000000FF);
			iResult += (iSingleValue) << i;
		}
		return iResult;

	}

	/**
	 * ISO-8859-1 maps each byte to exactly one char, so the string length equals iLength; if
	 * decoding throws, the trace is printed and null is returned.
	 */
	private static String arr2String(byte[] buff, int iOffSet, int iLength) {

		byte[] tmpBuff = new byte[iLength];
		for (int i = iOffSet, c = 0; i < (iOffSet + iLength); i++, c++)
			tmpBuff[c] = buff[i];

		String sResult = null;
		try {
			sResult = new String(tmpBuff, "8859_1");
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return sResult;

	}

	/**
	 * Adding 256 lifts each signed byte into 128 to 383, so toHexString never sees a negative:
	 * byte 10 gives 266, "10a", trimmed to "0a"; byte -1 gives 255, "ff", kept. Output is lower
	 * case, two digits per byte.
	 */
	public static String seqToString(byte[] bs) {

		String hexValue;
		StringBuffer sbuff;

		sbuff = new StringBuffer();

		for (int i = 0; i < bs.length; i++) {
			hexValue = Integer.toHexString(256 + bs[i]);

			if (hexValue.length() == 1) {
				hexValue = '0' + hexValue;
			}

			if (hexValue.length() == 3) {

				hexValue = hexValue.substring(1, 3);
			}

			sbuff.append(hexValue);
		}

		return sbuff.toString();

	}

}
