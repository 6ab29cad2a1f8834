/*
 * Copies the staging M1 NLS files of a collection's registration suite, and of the "Framework"
 * suite, to per-collection backup files. The constructor builds two slots for each entry of
 * TeamAttributeCustomize.LOCAL_CODES. It puts an EmptyBackupManager in any slot that does not
 * apply. update, deploy and rollback pass the call to every slot and add up the results.
 */
package com.calnera.vplm.TeamAttributeCustomize.managers;

import com.calnera.vplm.TeamAttributeCustomize.AttributeCollection;
import com.calnera.vplm.TeamAttributeCustomize.AttributeCustomizeException;
import com.calnera.vplm.TeamAttributeCustomize.AttributeCustomizeFile;
import com.calnera.vplm.TeamAttributeCustomize.AttributeProperties;
import com.calnera.vplm.TeamAttributeCustomize.TeamAttributeCustomize;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import matrix.db.Context;
import matrix.util.MatrixException;

public class BackupManager implements IManager {
	private static final ParameterizationTrace _trace = ParameterizationTrace.get("TeamAttributeCustomize");

	/**
	 * Entry 2*i serves the collection's own suite and entry 2*i+1 serves "Framework" for local
	 * code i; the constructor fills every entry.
	 */
	private final IManager[] _specializedBackupManagers;

	private static void debug(String text) {
		_trace.traceText("BackupManager::" + text);
	}

	BackupManager(Context context, AttributeCollection avCollection, String collectionTag) throws AttributeCustomizeException, MatrixException {
		debug("BackupManager");
		if (context == null) {
			debug("BackupManager - Context is null.");
			throw new AttributeCustomizeException("BackupManager - Context is null.");
		}
		String suite = avCollection.getRegSuite();
		String tag = collectionTag;
		// Example: three local codes give six slots. An empty suite puts EmptyBackupManager in all
		// six. A suite equal to "Framework" fills only the even slots, so that suite is not backed
		// up twice.
		_specializedBackupManagers = new IManager[TeamAttributeCustomize.LOCAL_CODES.length * 2];
		for (int i = 0; i < TeamAttributeCustomize.LOCAL_CODES.length; i++) {
			// STAGING/NLS
			_specializedBackupManagers[2 * i] = (!"".equals(suite)) ? new M1NlsBackupManager(context, suite, tag, TeamAttributeCustomize.LOCAL_CODES[i]) : new EmptyBackupManager();
			_specializedBackupManagers[2 * i + 1] = (!"".equals(suite) && !"Framework".equals(suite)) ? new M1NlsBackupManager(context, "Framework", tag, TeamAttributeCustomize.LOCAL_CODES[i])
					: new EmptyBackupManager();
		}
	}

	/**
	 * Each EmptyBackupManager slot adds 0, and each M1NlsBackupManager slot adds 0 or the result
	 * of copyContentTo.
	 */
	public int update(AttributeProperties[] changedAV) {
		debug("update");
		int result = 0;
		for (IManager backupManager : _specializedBackupManagers)
			result += backupManager.update(changedAV);
		return result;
	}

	/**
	 * deploy and rollback in every slot come from EmptyBackupManager, so with the slot types built
	 * here these sums are 0.
	 */
	public int deploy() {
		debug("deploy");
		int result = 0;
		for (IManager backupManager : _specializedBackupManagers)
			result += backupManager.deploy();
		return result;
	}

	public AttributeProperties[] checkDone(AttributeProperties[] properties) {
		debug("checkDone");
		return properties;
	}

	public int rollback() {
		debug("rollback");
		int result = 0;
		for (IManager backupManager : _specializedBackupManagers)
			result += backupManager.rollback();
		return result;
	}

	public int remove(AttributeProperties[] removedAV) {
		debug("remove");
		return 0;
	}

	/**
	 * Filler for slots that do not apply: each method returns 0 or its input unchanged.
	 * M1NlsBackupManager overrides only update.
	 */
	public static class EmptyBackupManager implements IManager {
		public int update(AttributeProperties[] changedAV) {
			return 0;
		}

		public AttributeProperties[] checkDone(AttributeProperties[] properties) {
			return properties;
		}

		public int deploy() {
			return 0;
		}

		public int rollback() {
			return 0;
		}

		public int remove(AttributeProperties[] removedAV) {
			return 0;
		}
	}

	public static class M1NlsBackupManager extends EmptyBackupManager {
		private final AttributeCustomizeFile _m1NlsFileStaging, _m1NlsFileBackupStaging;
		/**
		 * Read once at construction, so a backup that already existed before this instance was
		 * built is never overwritten.
		 */
		private boolean _alreadyBackuped = false;

		public M1NlsBackupManager(Context context, String suite, String collectionTag, String tmLocal) throws MatrixException, AttributeCustomizeException {
			// The staging file is keyed by suite and local code, while the backup key also
			// includes the collection tag. Collections with the same suite and local code
			// therefore read the same staging file but write different backups.
			String[] contextParams = new String[2];
			contextParams[0] = suite;
			contextParams[1] = tmLocal;
			// 51: M1 NLS file
			_m1NlsFileStaging = new AttributeCustomizeFile(context, stagingDir, 51, contextParams);
			contextParams = new String[3];
			contextParams[0] = suite;
			contextParams[1] = collectionTag;
			contextParams[2] = tmLocal;
			// 53: backup of the M1 NLS file
			_m1NlsFileBackupStaging = new AttributeCustomizeFile(context, stagingDir, 53, contextParams);

			_alreadyBackuped = _m1NlsFileBackupStaging.exists();
		}

		public int update(AttributeProperties[] changedAV) {
			if (_alreadyBackuped)
				return 0;

			if ((_m1NlsFileStaging == null) || (_m1NlsFileBackupStaging == null))
				return 1;

			// A missing staging file is not an error: nothing is copied and 0 is returned.
			if (_m1NlsFileStaging.exists())
				return _m1NlsFileStaging.copyContentTo(_m1NlsFileBackupStaging);

			return 0;
		}

	}

}
