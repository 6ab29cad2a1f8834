/*
 * Maintains the CATNls translation file of one attribute collection: a STAGING file is edited,
 * then published to distrib, to a downloadable copy, to a zip download stream and to each TAC
 * CATNls directory. The outer manager requires the STAGING directory to exist, then builds one
 * locale manager with no suffix and forwards each IManager call to it, summing the int results.
 * The locale manager appends lines of the form metadata.type.attribute="user name"; in update and
 * turns matching lines into comments in remove. checkDone reports which attributes still lack
 * their exact line. deploy copies staging outward, and rollback copies distrib back over staging
 * unless deploy has already run.
 */
package com.calnera.vplm.TeamAttributeCustomize.managers;

import com.calnera.vplm.TeamAttributeCustomize.AttributeCollection;
import com.calnera.vplm.TeamAttributeCustomize.AttributeCustomizeException;
import com.calnera.vplm.TeamAttributeCustomize.AttributeCustomizeFile;
import com.calnera.vplm.TeamAttributeCustomize.AttributeProperties;
import com.calnera.vplm.TeamAttributeCustomize.TeamAttributeCustomize;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;
import com.calnera.vplm.parameterizationUtilities.UIStreamUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * 
 * This class manage CATNlsFile operations.
 *
 */
public class CATNlsFileManager implements IManager {

	
	
	/**
	 * This class is to manage the nls files of one collection.
	 */
	public static class CATNlsFileManagerLocale implements IManager  {
		
		/**
		 * Used to resolve the files and, in update and deploy, to open the download output stream.
		 */
		private final Context _context;
		
		/**
		 * Set only for part collections; it makes every line key use the M1 name instead of the
		 * VPM name.
		 */
		private final boolean _useM1Names;

		/**
		 * Together with _metadata, forms the key prefix metadata.type. that update, checkDone and
		 * remove all build the same way.
		 */
		private final String _type;

		private final String _metadata;

		/**
		 * Working file for every edit; update, checkDone, deploy and remove return early with 0 or
		 * an empty array when it does not exist.
		 */
		private final AttributeCustomizeFile _nlsFileStaging;

		/**
		 * Target of deploy and source of rollback; rollback checks this file's existence rather
		 * than staging's.
		 */
		private final AttributeCustomizeFile _nlsFileDistrib;

		/**
		 * Its name is reused for the zip stream entry and for the copies written into the TAC
		 * CATNls directories.
		 */
		private final AttributeCustomizeFile _nlsFileStagingDownloadable;

		/**
		 * Scratch file that remove writes into before copying the result back over staging.
		 */
		private final AttributeCustomizeFile _nlsFileTmp;

		/**
		 * True once deploy() has been called; rollback() is then skipped.
		 */
		private boolean isDeployed = false;

		private static final ParameterizationTrace _trace = ParameterizationTrace.get("TeamAttributeCustomize");

		private static void debug(String iMsg) {
			_trace.traceText("CATNlsFileManager::" + iMsg);
		}
		
		/**
		 * See {@link com.calnera.vplm.TeamAttributeCustomize.managers.CATNlsFileManager#CATNlsFileManager(Context , AttributeCollection)}
		 * Valid inputs are either core file : null or catnlsSuffix file : catnlsSuffix should not be null nor empty .
		 * 
		 * @param catnlsSuffix
		 * @param context
		 * @param attrCollection
		 * @throws AttributeCustomizeException
		 * @throws MatrixException
		 */
		CATNlsFileManagerLocale(String catnlsSuffix, Context context, AttributeCollection attrCollection)
				throws AttributeCustomizeException, MatrixException {

			// The context check comes first because the file lookups below need a non-null
			// context.
			debug("CATNlsFileManager");

			_context = context;
			if (_context == null) {
				debug("CATNlsFileManager - Context is null.");
				throw new AttributeCustomizeException("CATNlsFileManager - Context is null.");
			}

			// Picks the key parts by collection kind: VPM and CBP collections use metadata, VPM
			// type and VPM names, while part collections use package, M1 type and M1 names. Any
			// other kind throws.
			if (AttributeCollection.isVPMCollection(attrCollection)) {
				_metadata = ((AttributeCollection.VPMAttributeCollection) attrCollection).getMetadata();
				_type = ((AttributeCollection.VPMAttributeCollection) attrCollection).getVPMType();
				_useM1Names = false;
			} else if (AttributeCollection.isCBPCollection(attrCollection)) {
				_metadata = ((AttributeCollection.CBPAttributeCollection) attrCollection).getMetadata();
				_type = ((AttributeCollection.CBPAttributeCollection) attrCollection).getVPMType();
				_useM1Names = false;
			} else if (AttributeCollection.isPartCollection(attrCollection)) {
				_metadata = ((AttributeCollection.PartAttributeCollection) attrCollection).getPackage();
				_type = ((AttributeCollection.PartAttributeCollection) attrCollection).getM1Type();
				_useM1Names = true;
			} else {
				throw new AttributeCustomizeException("ERROR - isNewTypingCollection");
			}

			// A null or blank suffix resolves all four files from the metadata alone (the core
			// file); otherwise the metadata and suffix are passed together.
			if (catnlsSuffix == null || "".equals(catnlsSuffix.trim())) {

				_nlsFileStaging = new AttributeCustomizeFile(context, "STAGING", 40, _metadata);
				_nlsFileDistrib = new AttributeCustomizeFile(context, "distrib", 40, _metadata);

				_nlsFileStagingDownloadable = new AttributeCustomizeFile(context, "STAGING",
						41, _metadata);
				_nlsFileTmp = new AttributeCustomizeFile(context, "STAGING", 43, _metadata);

			} else {// Files named from the metadata and the suffix
				String[] arg = new String[] { _metadata, catnlsSuffix };

				_nlsFileStaging = new AttributeCustomizeFile(context, "STAGING", 40, arg);
				_nlsFileDistrib = new AttributeCustomizeFile(context, "distrib", 40, arg);

				_nlsFileStagingDownloadable = new AttributeCustomizeFile(context, "STAGING",
						41, arg);
				_nlsFileTmp = new AttributeCustomizeFile(context, "STAGING", 43, arg);

			}

			boolean loaded = (_nlsFileStaging != null && _nlsFileDistrib != null
					&& _nlsFileStagingDownloadable != null);

			if (!loaded) {
				debug("CATNlsFileManager - Nls File was not located in STAGING.");
				throw new AttributeCustomizeException(
						"CATNlsFileManager - Nls File was not located in STAGING or distrib.");
			}

		}
		
		/**
		 * Update CATNls file on the local machine.
		 * New lines are added at the end of file the file :
		 * <code>metadata.type.attributeName="user_name";</code>
		 * @param insertedAttributeList : the AttributeProperties array to be added.
		 * @return 0 if every thing went fine. -1 if something went wrong.
		 */
		@Override
		public int update(AttributeProperties[] insertedAttributeList) {

			debug("update");

			// A missing staging file or a null list counts as success (0), so callers cannot tell
			// these cases from a real write.
			if (!_nlsFileStaging.exists()) {
				return 0;
			} else if (insertedAttributeList == null) {
				debug("update - Modified attribute list is empty.");
				return 0;
			}

			int error = 0;
			FileWriter fw = null;
			try {
				// Opened in append mode, so existing entries are kept and the new ones go at the
				// end.
				fw = new FileWriter(_nlsFileStaging.getPath(), true);
			} catch (IOException e) {
				debug("update - CATNls file cannot be opened.");
				e.printStackTrace();
				return -1;
			}
			BufferedWriter bw = new BufferedWriter(fw);

			try {
				// Starts with a line break so the first new entry cannot join a last line that
				// lacks a trailing newline.
				bw.newLine();

				for (int i = 0; i < insertedAttributeList.length; ++i) {
					String oid = "";
					
					String attributeName = insertedAttributeList[i].getVPMName();
					if(_useM1Names){
						attributeName = insertedAttributeList[i].getM1Name();
					}
					
					// Example: metadata M, type T, attribute A and user name Length give the line
					// M.T.A="Length"; which is the exact text checkDone later looks for.
					bw.write(_metadata
							+ "." + _type + "." + attributeName + "=" //
							+ '"' + insertedAttributeList[i].getUserName()
							+ '"' + ";");
					bw.newLine();
				}

			} catch (IOException e1) {
				debug("update - CATNls file cannot be written.");
				e1.printStackTrace();
				error = -1;
			} finally {
				try {
					bw.close();
				} catch (IOException e1) {
					debug("update - CATNls file cannot be closed.");
					e1.printStackTrace();
					error = -1;
				}
			}

			// Runs after the writer is closed, even when writing failed. The copy results are
			// ignored and stream failures are swallowed, so the return value reflects only the
			// write and close steps.
			_nlsFileStaging.copyContentTo(_nlsFileStagingDownloadable);
			try {
				_nlsFileStaging.copyContentTo(UIStreamUtilities.getOutputStream(_context,
						_nlsFileStagingDownloadable.getName(), "ParameterizationCATNls.zip"));
			} catch (Exception e) {
				;
			}
			return error;
		}
		
		
		/**
		 * Check whether an attribute in list has been already written to the local CATNls file.
		 * 
		 * @param iAttrList 
		 * @return the attributes whose line was not found in the file.
		 */
		@Override
		public AttributeProperties[] checkDone(AttributeProperties[] iAttrList) {
			
			debug("checkDone");
			
			if(!_nlsFileStaging.exists()){ 
				return new AttributeProperties[0];
			}
			
			else if(iAttrList == null){
				return new AttributeProperties[0];
			}
			
			
			FileReader inflows = null;
			BufferedReader in = null;
			try {
				inflows = new FileReader(_nlsFileStaging);
				in = new BufferedReader(inflows);
			} catch (FileNotFoundException e) {
				debug("checkDone - CATNls file in STAGING cannot be opened.");
				e.printStackTrace();
				// If staging cannot be opened, the whole input is returned, so every attribute is
				// treated as not yet done.
				return iAttrList;
			}			
			
			boolean[] isFound = new boolean[iAttrList.length];
			String[] attrNameList = new String[iAttrList.length];
			for(int i=0; i < isFound.length; i++){
				isFound[i] = false;
				String attributeName = iAttrList[i].getVPMName();
				
				if(_useM1Names){attributeName = iAttrList[i].getM1Name();}
				
				// Builds the same full line that update writes, so an existing line with another
				// user name does not count as done.
				attrNameList[i] = _metadata
						+ "." + _type + "." + attributeName + "=" //
						+ '"' + iAttrList[i].getUserName()
						+ '"' + ";";
				
			}
			
			int notFoundCnt = iAttrList.length ;
			String line = "";
			try {
				while ((line = in.readLine()) != null) {
					for(int i=0; i < isFound.length; i++){
						
						// Each file line marks at most one attribute, and marked attributes are
						// skipped. If the input holds the same attribute twice and the file holds
						// its line once, one copy is still returned as not done.
						if(!isFound[i] && line.trim().equals( attrNameList[i].trim() ) ) {
							isFound[i] = true;
							notFoundCnt -- ;
							break;
						}
					}
				}
			} catch (IOException e1) {
				// A read error stops the scan quietly; attributes not matched by then are returned
				// as not done.
				debug("checkDone - error");
			}			
			
			try {
				inflows.close();
			} catch (IOException e) {
				debug("checkDone - CATNls file in STAGING cannot be closed.");
				e.printStackTrace();
				return iAttrList;
			}	
			
			// Every attribute matched, so an empty array is returned rather than null.
			if(notFoundCnt <= 0){
				debug("checkDone - all attributes are already processed");
				return new AttributeProperties[0];
			}
			
			AttributeProperties[] returnAttrList = new AttributeProperties[notFoundCnt];
			int r = 0;
			// Copies the unmatched attributes in their input order.
			for(int i=0; i < isFound.length; i++){
				if(!isFound[i]){
					returnAttrList[r] = iAttrList[i];
					r++;
				}
			}
			
			return returnAttrList;
		}
		
		
		/**
		 * Copy the staging file content to the distrib file, the downloadable file,
		 * the download stream and every existing TAC CATNls directory.
		 * @return 0 if the distrib, downloadable and stream copies succeeded, -1 otherwise.
		 */
		@Override
		public int deploy() {

			if(!_nlsFileStaging.exists()){ 
				return 0;
			}
			
			debug("deploy");

			// Set before any copy, so even a deploy whose copies fail blocks a later rollback.
			isDeployed = true;

			AttributeCustomizeFile nlsFile = null;

			int distribError = _nlsFileStaging.copyContentTo(_nlsFileDistrib);

			int downloadableError = _nlsFileStaging.copyContentTo(_nlsFileStagingDownloadable);

			int streamError;
			try {
				streamError = _nlsFileStaging.copyContentTo(UIStreamUtilities.getOutputStream(_context,
						_nlsFileStagingDownloadable.getName(), "ParameterizationCATNls.zip"));
			} catch (Exception e) {
				streamError = -1;
			}

			// Each TAC path that is a directory gets a file named like the downloadable file.
			// These copy results are ignored, and paths that are not directories are skipped.
			String[] pathAll = TeamAttributeCustomize.getTACCATNlsDirectories();
			for (int i = 0; i < pathAll.length; i++) {
				AttributeCustomizeFile currentCatnlsDir = new AttributeCustomizeFile(pathAll[i]);
				if (currentCatnlsDir.isDirectory()) {
					nlsFile = new AttributeCustomizeFile(currentCatnlsDir,
							_nlsFileStagingDownloadable.getName());
					_nlsFileStaging.copyContentTo(nlsFile);
				}
			}

			// Example: distrib 0, downloadable 0, stream -1 gives -1. Only all three at 0 gives 0.
			return distribError == 0 && downloadableError == 0 && streamError == 0 ? 0 : -1;
		}
		
		
		/**
		 * Roll back the staging file with the content of the distrib file (if it exists).
		 * Nothing is done once deploy() has been called.
		 * 
		 * @return 1 if already deployed, otherwise the copy result.
		 */
		@Override
		public int rollback() {
			
			if(!_nlsFileDistrib.exists()){ 
				return 0;
			}
			
			debug("rollback");
			
			// Returns 1 rather than 0, so the outer rollback's sum is nonzero after a deploy.
			if(isDeployed){
				debug("rollback - is already deployed");
				return 1;
			}

			int error = 0;

			error = _nlsFileDistrib.copyContentTo(_nlsFileStaging);

			return error;
		}
		

		
		/**
		 * Remove lines from local CATNls file related the deleted attribute.
		 * @param listAttributeProperties
		 * @return 0 if every thing went fine. -1 if something went wrong.
		 */
		@Override
		public int remove(AttributeProperties[] listAttributeProperties){
			
			if(!_nlsFileStaging.exists()){ 
				return 0;
			}
				
			if (listAttributeProperties == null) {
			
				debug("remove - Modified attributes list is empty.");
				return 0;
			}
			
			int error = 0;

			FileReader inflows = null;
			FileWriter outflows = null;
			BufferedReader in = null;
			BufferedWriter out = null;
			
			try {
				// Reads staging line by line and writes every line, changed or not, to the temp
				// file.
				inflows = new FileReader(_nlsFileStaging);
				in = new BufferedReader(inflows);
				outflows = new FileWriter(_nlsFileTmp);
				out = new BufferedWriter(outflows);
			} catch (FileNotFoundException e2) {
				debug("remove - File in STAGING cannot be opened.");
				e2.printStackTrace();
				return -1;
			}
			catch (IOException e2) {
				debug("remove - Tmp file in STAGING cannot be written.");
				e2.printStackTrace();

				if(inflows != null){
					try {inflows.close();} 
					catch (IOException e1) {debug("remove - error");}
				}
				
				
				return -1;
			}
			
			String line = "";
			try {
				while((line = in.readLine()) != null){
					for (int i = 0; i < listAttributeProperties.length; i++) { 
						
						String attributeName = listAttributeProperties[i].getVPMName();
						
						if(_useM1Names){attributeName = listAttributeProperties[i].getM1Name();}
						
						String name = _metadata
								+ "." + _type + "." + attributeName + "=";
						// The prefix ends with "=", so attribute A matches M.T.A="Length"; but not
						// M.T.AB="x";. Once a line is prefixed with //REMOVED:, its trimmed text
						// no longer starts with the key, so it is marked only once and is skipped
						// by later removes.
						if (line.trim().startsWith(name)) {
							line = "//REMOVED: " + line;
						}
					}
					
					try {
						out.write(line);
						out.newLine();
					} catch (IOException e) {
						
						debug("remove - Writing error in tmp file in STAGING.");
						e.printStackTrace();
						// A failed line write is recorded but the loop keeps going, so the
						// remaining lines are still attempted.
						error = -1;
					}
					
				}
				
			} catch (IOException e1) {
				
				debug("remove - Writing error in file in STAGING (2).");
				e1.printStackTrace();
				
				error = -1;
			}

			try {
				// The writer is closed before the reader so that all buffered output reaches the
				// temp file before it is copied.
				out.close();
			} catch (IOException e1) {
				
				debug("remove - File in STAGING cannot be closed.");
				e1.printStackTrace();
				error = -1;
			}
			finally {
				try {
					inflows.close();
				} catch (IOException e2) {
					
					debug("remove - File in cannot be closed.");
					e2.printStackTrace();
					error = -1;
				}
			}
			
			// Staging is replaced only when every step succeeded. On error, staging keeps its old
			// content and the temp file is left in place.
			if(error == 0){
				
				if(_nlsFileTmp.copyContentTo(_nlsFileStaging) != 0){
					debug("remove - Copy from tmp to staging file failed.");
					return -1;
				}
				_nlsFileTmp.delete();
			}
			
			return error;
		}
	}

	
	
	
	/////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////

	private CATNlsFileManagerLocale[] _managerLocale;



	/**
	 * Builds exactly one locale manager, passing null as the suffix so that it handles the core
	 * file.
	 */
	CATNlsFileManager(Context context, AttributeCollection attrCollection) throws AttributeCustomizeException, MatrixException {

		AttributeCustomizeFile catnlsDir = new AttributeCustomizeFile(context, "STAGING",
				44);

		// A missing or non-directory STAGING location makes construction fail, so no manager
		// exists without it.
		if (catnlsDir.exists() && catnlsDir.isDirectory()) {
			_managerLocale = new CATNlsFileManagerLocale[1];
			_managerLocale[0] = new CATNlsFileManagerLocale(null, context, attrCollection);
		} else {
			throw new AttributeCustomizeException("CATNlsFileManager - catnlsDir does not exist.");
		}
	}

	/**
	 * @see IManager
	 */
	@Override
	public int update(AttributeProperties[] insertedAttributeList) {

		// Sums the per-locale results; with the single locale, the sum is that locale's 0 or -1.
		int error = 0;

		for (CATNlsFileManagerLocale m : _managerLocale) {
			error += m.update(insertedAttributeList);
		}
		return error;
	}
	
	/**
	 * @see IManager
	 */
	@Override
	public int remove(AttributeProperties[] listAttributeProperties){
		
		int error = 0;
		for(CATNlsFileManagerLocale m : _managerLocale){
			error += m.remove(listAttributeProperties);
		}
		return error;
	}
	
	/**
	 * @see IManager
	 */
	@Override
	public AttributeProperties[] checkDone(AttributeProperties[] iAttributPropertiesArray) {

		// Asks only the first locale manager, unlike the other methods, which loop over all of
		// them.
		return _managerLocale[0].checkDone(iAttributPropertiesArray);
	}
	
	/**
	 * @see IManager
	 */
	@Override
	public int deploy() {

		int error = 0;

		for (CATNlsFileManagerLocale m : _managerLocale) {
			error += m.deploy();
		}
		return error;
	}

	/**
	 * @see IManager
	 */
	@Override
	public int rollback() {

		int error = 0;

		// A result can be 1 from an already deployed locale, so a nonzero sum here does not always
		// mean a failure.
		for (CATNlsFileManagerLocale m : _managerLocale) {
			error += m.rollback();
		}
		return error;
	}

}
