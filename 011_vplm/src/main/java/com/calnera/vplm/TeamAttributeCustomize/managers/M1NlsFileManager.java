/*
 * Keeps attribute display-name entries for one registration suite in sync across every local code.
 * The outer manager builds per-suite helpers and passes update, remove, deploy and rollback to
 * each of them, adding up their int results; checkDone asks only the first helper. Each helper
 * edits a STAGING properties file in place when that file exists, and otherwise reads and writes a
 * "Custom" ParameterizationPageProperties page. The usual order is update or remove, then
 * checkDone to verify, then deploy, which copies STAGING into distrib; rollback copies distrib
 * back into STAGING only if that helper has not deployed.
 */
package com.calnera.vplm.TeamAttributeCustomize.managers;

import com.calnera.vplm.TeamAttributeCustomize.AttributeCollection;
import com.calnera.vplm.TeamAttributeCustomize.AttributeCustomizeException;
import com.calnera.vplm.TeamAttributeCustomize.AttributeCustomizeFile;
import com.calnera.vplm.TeamAttributeCustomize.AttributeProperties;
import com.calnera.vplm.TeamAttributeCustomize.TeamAttributeCustomize;
import com.calnera.vplm.parameterizationUtilities.MatrixUtilities;
import com.calnera.vplm.parameterizationUtilities.ParameterizationPageProperties;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import matrix.db.Context;
import matrix.util.MatrixException;

public class M1NlsFileManager implements IManager {

	/**
	 * Layout depends on the suite: for Framework, entry i serves LOCAL_CODES[i]; otherwise entry
	 * 2i is the suite's own helper and 2i+1 the Framework helper for code i, so 3 local codes give
	 * 6 entries and entry 5 is Framework for code 2.
	 */
	private final M1NlsFileManagerRegSuite[] _M1NlsFileManagerRegSuite;

	/**
	 * One NLS manager per local code; for a non-Framework registration suite,
	 * the Framework suite is handled as well.
	 * 
	 * @param context
	 * @param s
	 */
	M1NlsFileManager(Context context, AttributeCollection s) throws AttributeCustomizeException, MatrixException {
		String RegSuite = s.getRegSuite();
		// A Framework suite gets only its own helpers, so Framework entries are not created twice.
		if ("Framework".equals(RegSuite)) {
			_M1NlsFileManagerRegSuite = new M1NlsFileManagerRegSuite[TeamAttributeCustomize.LOCAL_CODES.length];
			for (int i = 0; i < TeamAttributeCustomize.LOCAL_CODES.length; i++) {
				_M1NlsFileManagerRegSuite[i] = new M1NlsFileManagerRegSuite(context, "Framework", TeamAttributeCustomize.LOCAL_CODES[i]);
			}
		} else {
			_M1NlsFileManagerRegSuite = new M1NlsFileManagerRegSuite[TeamAttributeCustomize.LOCAL_CODES.length * 2];
			for (int i = 0; i < TeamAttributeCustomize.LOCAL_CODES.length; i++) {
				_M1NlsFileManagerRegSuite[2 * i] = new M1NlsFileManagerRegSuite(context, RegSuite, TeamAttributeCustomize.LOCAL_CODES[i]);
				_M1NlsFileManagerRegSuite[2 * i + 1] = new M1NlsFileManagerRegSuite(context, "Framework", TeamAttributeCustomize.LOCAL_CODES[i]);
			}
		}

	}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.calnera.vplm.TeamAttributeCustomize.managers.IManager#update(com
		 * .matrixone.vplm.TeamAttributeCustomize.AttributeProperties[])
		 */
		@Override
		public int update(AttributeProperties[] modifiedAttributes) {
		// Helpers return 0 on success and -1 on failure, so the sum is 0 when all succeed and, for
		// example, -2 when two fail.
		int result = 0;

		for(M1NlsFileManagerRegSuite n : _M1NlsFileManagerRegSuite){
			result += n.update(modifiedAttributes);
		}
		
		return result;
	}

	@Override
	public int remove(AttributeProperties[] modifiedAttributes) {
		int result = 0;

		for(M1NlsFileManagerRegSuite n : _M1NlsFileManagerRegSuite){
			result += n.remove(modifiedAttributes);
		}
		
		return result;
	}

	@Override
	public AttributeProperties[] checkDone(AttributeProperties[] modifiedAttributes) {
		// Only entry 0 is checked: the suite's own file for the first local code. Entries for
		// other codes, and the Framework entries, are not verified here.
		return _M1NlsFileManagerRegSuite[0].checkDone(modifiedAttributes);
	}

	@Override
	public int deploy() {
		int result = 0;

		for(M1NlsFileManagerRegSuite n : _M1NlsFileManagerRegSuite){
			result += n.deploy();
		}
		
		return result;
	}

	@Override
	public int rollback() {
		// A deployed helper's rollback returns 1, so positive and negative results can cancel out
		// in this sum.
		int result = 0;

		for(M1NlsFileManagerRegSuite n : _M1NlsFileManagerRegSuite){
			result += n.rollback();
		}
		
		return result;
	}
	
	private static class M1NlsFileManagerRegSuite implements IManager{

		/** The corresponding m1Nls File from STAGING. */
		private final AttributeCustomizeFile _M1nlsFileStaging;
	
		/** The corresponding m1Nls File from distrib. */
		private final AttributeCustomizeFile _M1nlsFileDistrib;
	
		/** The corresponding tmp m1Nls File from STAGING. */
		private final AttributeCustomizeFile _M1nlsFileTmp;
	
		/** M1NLS application. */
		private final String _M1Application;
	
		/**
		 * Loaded once in the constructor and used only when the STAGING file is absent; savePage
		 * persists the edits made through this instance.
		 */
		private final ParameterizationPageProperties _parameterizationPageProperties;
		
		/** Boolean to know if the deploy was operated */
		private boolean isDeployed = false;
	
		/** Trace */
		private static final ParameterizationTrace _trace = ParameterizationTrace.get("TeamAttributeCustomize");
	
		/**
		 * Prefixes every trace message with the manager name so lines from this class can be told
		 * apart in the shared trace.
		 */
		private static void debug(String msg) {
			_trace.traceText("M1NlsFileManager::" + msg);
		}
	
		/**
		 * 
		 * @param context
		 * @param M1NLSApplication
		 * @param localCode
		 * @throws AttributeCustomizeException
		 * @throws MatrixException
		 */
		M1NlsFileManagerRegSuite(Context context, String M1NLSApplication, String localCode) throws AttributeCustomizeException, MatrixException {
			debug("M1NlsFileManager");
	
			if (context == null) {
				debug("M1NlsFileManager - Context is null.");
				throw new AttributeCustomizeException("M1NlsFileManager - Context is null.");
			}
			_M1Application = M1NLSApplication;
	
			if (_M1Application == null) {
				debug("M1NlsFileManager - M1PropertiesFile is null.");
				throw new AttributeCustomizeException("M1NlsFileManager - M1PropertiesFile is null.");
			}
	
			// The three files share one suffix pair, the application and the local code, so each
			// helper works on one application/locale file set.
			String[] suffixes = { _M1Application, localCode };
			_M1nlsFileStaging = new AttributeCustomizeFile(context, "STAGING", 51, suffixes);
			_M1nlsFileDistrib = new AttributeCustomizeFile(context, "distrib", 50, suffixes);
			_M1nlsFileTmp = new AttributeCustomizeFile(context, "STAGING", 54, suffixes);
	
			if ((_M1nlsFileStaging == null) || (_M1nlsFileDistrib == null)) {
				debug("M1NlsFileManager - Nls was not located in STAGING.");
				throw new AttributeCustomizeException("M1NlsFileManager - Nls was not located in STAGING or distrib.");
			}
	
			// The page's application name is looked up through MatrixUtilities.getStringResource,
			// whereas the property keys are built with getFirstNLSString.
			_parameterizationPageProperties = ParameterizationPageProperties.getNLSProperties(context, MatrixUtilities.getStringResource(_M1Application), "Custom", localCode);
		}
	
		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.calnera.vplm.TeamAttributeCustomize.managers.IManager#update(com
		 * .matrixone.vplm.TeamAttributeCustomize.AttributeProperties[])
		 */
		@Override
		public int update(AttributeProperties[] modifiedAttributes) {
			debug("update");
	
			// With no STAGING file, changes go to the page properties instead. This branch returns
			// 0 even after saving, and never -1.
			if (!_M1nlsFileStaging.exists()) {
				if ((modifiedAttributes == null) || (modifiedAttributes.length == 0)) {
					return 0;
				}
	
				String m1nlsApp = MatrixUtilities.getFirstNLSString(_M1Application);
				for (AttributeProperties a : modifiedAttributes) {
					// Key format is prefix + ".Attribute." + M1 name; with prefix "X" and M1 name
					// "Foo", the key is "X.Attribute.Foo".
					_parameterizationPageProperties.setProperty(m1nlsApp + ".Attribute." + a.getM1Name(), a.getUserNameM1NLSEncoding());
				}
				// Saved once, after all keys are set.
				_parameterizationPageProperties.savePage();
				return 0;
			}
	
			if ((modifiedAttributes == null) || (modifiedAttributes.length == 0)) {
				debug("update - Modified attribute list is empty.");
				return 0;
			}
	
			int result = 0;
	
			FileWriter fileWriter2;
			try {
				// The second argument opens the file in append mode, so existing entries stay and
				// the new lines go after them.
				fileWriter2 = new FileWriter(_M1nlsFileStaging.getPath(), true);
			} catch (IOException e2) {
				debug("update - " + _M1nlsFileStaging.getPath() + " cannot be opened.");
				e2.printStackTrace();
				return -1;
			}
			BufferedWriter writerStaging = new BufferedWriter(fileWriter2);
			try {
				writerStaging.newLine();
				// A blank line and a header comment with the entry count come before the new
				// entries.
				writerStaging.write("# Following " + modifiedAttributes.length + " line(s) added by Team Attribute Customization Feature");
				writerStaging.newLine();
				String m1nlsApp = MatrixUtilities.getFirstNLSString(_M1Application);
				for (int i = 0; i < modifiedAttributes.length; i++) {
					// Existing keys are not checked for, so updating the same attribute twice
					// appends a second line for that key.
					writerStaging.write(m1nlsApp + ".Attribute." + modifiedAttributes[i].getM1Name() + "=" + modifiedAttributes[i].getUserNameM1NLSEncoding());
					writerStaging.newLine();
				}
	
			} catch (IOException e1) {
				debug("update - " + _M1nlsFileStaging.getPath() + " file cannot be written.");
				e1.printStackTrace();
				result = -1;
	
			} finally {
				try {
					writerStaging.close();
				} catch (IOException e) {
					debug("update - " + _M1nlsFileStaging.getPath() + " file cannot be closed.");
					e.printStackTrace();
					result = -1;
				}
			}
	
			return result;
		}
	
		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.calnera.vplm.TeamAttributeCustomize.managers.IManager#checkDone
		 * (com.calnera.vplm.TeamAttributeCustomize.AttributeProperties[])
		 */
		@Override
		public AttributeProperties[] checkDone(AttributeProperties[] modifiedAttributes) {
	
			// The result lists the attributes still pending and is empty when all are applied.
			// Without a STAGING file, an attribute is pending when its key is missing from the
			// page; the value is not compared.
			if (!_M1nlsFileStaging.exists()) {
				// Null input means nothing is pending. An empty array falls through and also
				// yields an empty result.
				if (modifiedAttributes == null) {
					return new AttributeProperties[0];
				}
				AttributeProperties[] surplusAttributes = new AttributeProperties[0];
				String attributeNls = MatrixUtilities.getFirstNLSString(_M1Application);
				for (AttributeProperties a : modifiedAttributes) {
					String nlsKey = attributeNls + ".Attribute." + a.getM1Name();
					if (_parameterizationPageProperties.getProperty(nlsKey) == null) {
						AttributeProperties[] tmpAttributes = surplusAttributes;
						// The array grows by one for each missing key by copying the old contents,
						// so pending attributes keep their input order.
						surplusAttributes = new AttributeProperties[tmpAttributes.length + 1];
						for (int i = 0; i < tmpAttributes.length; i++) {
							surplusAttributes[i] = tmpAttributes[i];
						}
						surplusAttributes[tmpAttributes.length] = a;
					}
				}
				return (surplusAttributes);
			}
	
			debug("checkDone");
	
			if (modifiedAttributes == null) {
				return new AttributeProperties[0];
			}
	
			FileReader fileReaderStaging = null;
			BufferedReader readerStaging = null;
	
			try {
				fileReaderStaging = new FileReader(_M1nlsFileStaging);
				readerStaging = new BufferedReader(fileReaderStaging);
			} catch (FileNotFoundException e1) {
				debug("checkDone - M1Nls file in STAGING cannot be opened.");
				e1.printStackTrace();
				// If the file cannot be opened, every requested attribute is reported as pending.
				return modifiedAttributes;
			}
	
			boolean[] foundAttributes = new boolean[modifiedAttributes.length];
	
			String[] lookupStrings = new String[modifiedAttributes.length];
	
			String m1nlsApp = MatrixUtilities.getFirstNLSString(_M1Application);
	
			for (int i = 0; i < foundAttributes.length; i++) {
				foundAttributes[i] = false;
				// The whole "key=value" line must match, so a key whose stored value differs is
				// still pending.
				lookupStrings[i] = m1nlsApp + ".Attribute." + modifiedAttributes[i].getM1Name() + "=" + modifiedAttributes[i].getUserNameM1NLSEncoding();
			}
			int _modifiedAttributesLeft = modifiedAttributes.length;
	
			String line = "";
			try {
				while ((line = readerStaging.readLine()) != null) {
					for (int i = 0; i < foundAttributes.length; i++) {
						// Lines are compared trimmed. The break lets one line satisfy at most one
						// attribute, so two identical requested attributes need two matching
						// lines.
						if (!foundAttributes[i] && lookupStrings[i].trim().equals(line.trim())) {
							foundAttributes[i] = true;
							_modifiedAttributesLeft--;
							break;
						}
					}
				}
			} catch (IOException e1) {
				// A read error stops the scan; attributes not matched by then are reported as
				// pending.
				debug("update - checkDone");
			}
	
			try {
				fileReaderStaging.close();
			} catch (IOException e) {
				debug("checkDone - M1Nls file in STAGING cannot be closed.");
				e.printStackTrace();
				// A close failure discards the scan and reports everything as pending.
				return modifiedAttributes;
			}
	
			if (_modifiedAttributesLeft <= 0) {
				debug("checkDone - all attributes are already processed");
				return new AttributeProperties[0];
			}
	
			// Sized to the unmatched count. For example, with three attributes where only the
			// second was found, the result is [first, third].
			AttributeProperties[] result = new AttributeProperties[_modifiedAttributesLeft];
	
			int idx = 0;
			for (int i = 0; i < modifiedAttributes.length; i++) {
				if (!foundAttributes[i]) {
					result[idx++] = modifiedAttributes[i];
				}
			}
	
			return (result);
		}
	
		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.calnera.vplm.TeamAttributeCustomize.managers.IManager#deploy()
		 */
		@Override
		public int deploy() {
			// With no STAGING file there is nothing to copy, and 0 is returned.
			if (!_M1nlsFileStaging.exists()) {
				return 0;
			}
	
			debug("deploy");
	
			// The flag is set before the copy, so rollback refuses even when the copy failed.
			isDeployed = true;
			return (_M1nlsFileStaging.copyContentTo(_M1nlsFileDistrib));
		}
	
		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.calnera.vplm.TeamAttributeCustomize.managers.IManager#rollback()
		 */
		@Override
		public int rollback() {
			// Without a distrib file there is nothing to restore from, and 0 is returned.
			if (!_M1nlsFileDistrib.exists()) {
				return 0;
			}
	
			debug("rollback");
	
			// Once this helper has deployed, rollback leaves the files alone and returns 1, not 0.
			if (isDeployed) {
				debug("rollback - is already deployed");
				return 1;
			}
	
			// Overwrites STAGING with the distrib content, which drops lines that update appended
			// or remove commented out since the last deploy.
			return (_M1nlsFileDistrib.copyContentTo(_M1nlsFileStaging));
		}
	
		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.calnera.vplm.TeamAttributeCustomize.managers.IManager#remove(
		 * com
		 * .matrixone.vplm.TeamAttributeCustomize.AttributeProperties[])
		 */
		@Override
		public int remove(AttributeProperties[] modifiedAttributes) {
			if (!_M1nlsFileStaging.exists()) {
	
				// Null returns 0 without saving. An empty array still reaches savePage, with no
				// keys removed.
				if (modifiedAttributes == null) {
					return 0;
				}
	
				String m1nlsApp = MatrixUtilities.getFirstNLSString(_M1Application);
				for (AttributeProperties a : modifiedAttributes) {
					_parameterizationPageProperties.removeProperty(m1nlsApp + ".Attribute." + a.getM1Name());
				}
	
				_parameterizationPageProperties.savePage();
				return 0;
			}
	
			// Only null returns here. An empty array still rewrites the file through the tmp copy,
			// leaving its lines unchanged.
			if (modifiedAttributes == null) {
				debug("remove - Modified attributes list is empty.");
				return 0;
			}
	
			int result = 0;
	
			FileReader fileReaderStaging = null;
			BufferedReader readerStaging = null;
			FileWriter fileWriterTmp = null;
			BufferedWriter writerTmp = null;
	
			try {
				fileReaderStaging = new FileReader(_M1nlsFileStaging);
				readerStaging = new BufferedReader(fileReaderStaging);
				// The tmp file is opened without append, so any earlier content is replaced.
				fileWriterTmp = new FileWriter(_M1nlsFileTmp);
				writerTmp = new BufferedWriter(fileWriterTmp);
	
			} catch (FileNotFoundException e2) {
				debug("remove - File in STAGING cannot be opened.");
				e2.printStackTrace();
				return -1;
			} catch (IOException e) {
				debug("remove - Tmp file in STAGING cannot be written.");
				e.printStackTrace();
				if (fileReaderStaging != null) {
					try {
						fileReaderStaging.close();
					} catch (IOException e1) {
						debug("remove - error");
					}
				}
				return (-1);
			}
	
			String line = "";
			String m1nlsApp = MatrixUtilities.getFirstNLSString(_M1Application);
	
			try {
				while ((line = readerStaging.readLine()) != null) {
					for (AttributeProperties a : modifiedAttributes) {
						// The "=" in the prefix keeps "Foo" from matching "FooBar". Matching lines
						// are commented out, not dropped; they then start with "#", so a later
						// remove does not prefix them again.
						if (line.trim().startsWith(m1nlsApp + ".Attribute." + a.getM1Name() + "=")) {
							line = "#REMOVED: " + line;
						}
					}
					try {
						// A failed line write sets -1 but copying continues, so the tmp file may
						// be incomplete; the result check below keeps it from replacing STAGING.
						writerTmp.write(line);
						writerTmp.newLine();
					} catch (IOException e) {
						debug("remove - Writing error in tmp file in STAGING.");
						e.printStackTrace();
						result = -1;
					}
				}
	
			} catch (IOException e1) {
				debug("remove - Writing error in file in STAGING (2).");
				e1.printStackTrace();
				result = -1;
			}

			try {
				// The tmp writer is closed first so its buffered lines are flushed before the
				// reader is released in finally.
				writerTmp.close();

			} catch (IOException e) {
				debug("remove - File in STAGING cannot be closed.");
				e.printStackTrace();
				result = -1;
			} finally {
				try {
					fileReaderStaging.close();
				} catch (IOException e) {
					debug("remove - File in cannot be closed.");
					e.printStackTrace();
					result = -1;
				}
			}
	
			// STAGING is replaced only after every step succeeded. On failure STAGING keeps its
			// old content and the tmp file is left in place.
			if (result == 0) {
				// Any nonzero copy result counts as failure and returns -1 before the tmp file is
				// deleted.
				if (_M1nlsFileTmp.copyContentTo(_M1nlsFileStaging) != 0) {
					debug("remove - Copy from tmp to staging file failed.");
					return -1;
				}
				_M1nlsFileTmp.delete();
			}
	
			return (result);
		}
	}
}
