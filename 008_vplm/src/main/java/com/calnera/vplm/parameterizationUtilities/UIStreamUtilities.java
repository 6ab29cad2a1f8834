package com.calnera.vplm.parameterizationUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import matrix.db.Context;

/**
 * This class is designed to create streams stored in "XP_Parameter" business
 * objects
 * 
 */
public abstract class UIStreamUtilities {

	/**
	 * Standard zip file extension
	 */
	public static final String ZIP_EXTENSION = ".zip";

	/**
	 * Zip file name for CATNls resources
	 */
	public static final String CATNLS_ZIP_NAME = "ParameterizationCATNls.zip";

	/**
	 * Prefix for business objects that stores stream info
	 */
	public static final String BUS_PREFIX = "Resource_";

	//--------------------- Trivia saved in Business Object --------------

	private static final String PARAM_OBJ_TYPE = "XP_Parameter";
	private static final String PARAM_ATTR_ARGS = "XP_Arguments";
	private static final String PARAM_ATTR_CATEGORY = "XP_Category";
	private static final String PARAM_ATTR_ALIAS = "XP_Alias";
	private static final String PARAM_OBJ_REV = "1";
	private static final String PARAM_POLICY = "XP_Policy";
	private static final String START = "START|";
	private static final String END = "|END";

	//--------------------- Debugging utilities --------------------------------------

	/**
	 * Trace used for debug output
	 */
	private static final ParameterizationTrace _trace = ParameterizationTrace.get("ParameterizationInfrastructure");

	/**
	 * Trace a debug message prefixed with the class name
	 * @param trace trace message
	 */
	private static void debug(String trace) {
		_trace.traceText("UIStreamUtilities::" + trace);
	}

	/**
	 * Exception wrapper for stream operations
	 */
	public static class UIStreamException extends Exception {
		public UIStreamException(Exception aExc) {
			super(aExc.getMessage());
		}
	}

	/**
	 * Internal class managing the UIStream output; the content is stored on close
	 */
	private static class UIOutputStream extends ByteArrayOutputStream {
		private final Context _context;
		private final String _name;
		private final String _zipName;

		public UIOutputStream(Context iContext, String iName, String iZipName) {
			// Initial buffer of 1024 bytes; it grows as needed.
			super(1024);
			_context = iContext;
			_name = iName;
			_zipName = iZipName;
		}

		/**
		 * Content is persisted only on close; the object is created when the query finds none,
		 * otherwise only alias and arguments are updated.
		 */
		public void close() throws IOException {
			String aCheckParam = MatrixUtilities.executeMQL(_context, "temp query bus $1 $2 $3", PARAM_OBJ_TYPE, (BUS_PREFIX + _name), PARAM_OBJ_REV);
			if (null == aCheckParam || "".equals(aCheckParam.trim())) {
				MatrixUtilities.executeMQL(_context, "add bus $1 $2 $3 policy $4 $5 $6 $7 $8 $9 $10", PARAM_OBJ_TYPE, (BUS_PREFIX + _name), PARAM_OBJ_REV, PARAM_POLICY,
						PARAM_ATTR_CATEGORY, "", PARAM_ATTR_ALIAS, _zipName, PARAM_ATTR_ARGS, START + toString() + END);
			} else {
				MatrixUtilities.executeMQL(_context, "mod bus $1 $2 $3 $4 $5 $6 $7", PARAM_OBJ_TYPE, (BUS_PREFIX + _name), PARAM_OBJ_REV, PARAM_ATTR_ALIAS, _zipName,
						PARAM_ATTR_ARGS, START + toString() + END);
			}
			super.close();
		}
	}

	/**
	 * Internal class managing the UIStream input
	 */
	private static class UIInputStream extends ByteArrayInputStream {
		public UIInputStream(Context iContext, String iName, byte[] iArray) {
			super(iArray);
		}
	}

	/**
	 * @see UIStreamUtilities#getOutputStream(Context, String, String)
	 */
	public static OutputStream getOutputStream(Context iContext, String iName) throws UIStreamException {
		return getOutputStream(iContext, iName, "");
	}

	/**
	 * Get the stream output for the current object
	 * @param iContext  			application Context
	 * @param iName    			file name
	 * @param iZipName  			name of the zip in which the item will be added 
	 */
	public static OutputStream getOutputStream(Context iContext, String iName, String iZipName) throws UIStreamException {
		return new UIOutputStream(iContext, iName, iZipName);
	}

	/**
	 * Get the stream input for the current object
	 * @param iContext application Context
	 * @param iName    name of the stored object
	 */
	public static InputStream getInputStream(Context iContext, String iName) throws UIStreamException {
		return new UIInputStream(iContext, iName, getByteArray(iContext, iName));
	}

	/**
	 * Get the stored content of the current object
	 * @param iContext application Context
	 * @param iName    name of the stored object
	 */
	public static byte[] getByteArray(Context iContext, String iName) {
		String aStartArgs = "";
		String aCheckParam = MatrixUtilities.executeMQL(iContext, "temp query bus $1 $2 $3", PARAM_OBJ_TYPE, (BUS_PREFIX + iName), PARAM_OBJ_REV);
		if (null != aCheckParam && !"".equals(aCheckParam.trim())) {
			aStartArgs = MatrixUtilities.executeMQL(iContext, "print bus $1 $2 $3 select $4 dump", PARAM_OBJ_TYPE, (BUS_PREFIX + iName), PARAM_OBJ_REV,
					"attribute[" + PARAM_ATTR_ARGS + "]");
		}

		String to_ret = "";
		// Strips the markers, for example "START|abc|END" gives "abc"; an empty or missing object,
		// or "START||END", yields no bytes.
		if (null != aStartArgs && !"".equals(aStartArgs.trim()) && !(START + END).equals(aStartArgs.trim()))
			to_ret = aStartArgs.substring(START.length(), aStartArgs.length() - END.length());
		// Uses the platform default charset, matching toString() in UIOutputStream.
		return to_ret.getBytes();
	}


	/**
	 * Get all stream inputs present in iZipName containers as zip bytes
	 * 
	 * @param iContext
	 *            application Context
	 * @param iZipName
	 *            name of the zip to be built
	 */
	public static byte[] getZipByteArray(Context iContext, String iZipName) {
		
		if(null == iZipName || "".equals(iZipName.trim()))
			return new byte[0];

		// The zip is written to the temp directory under iZipName plus ".zip" and deleted after a
		// full read.
		File aBigZip = createZipFile(iContext, iZipName, System.getProperty("java.io.tmpdir") + File.separator + iZipName + ZIP_EXTENSION);
		if(null == aBigZip || ! aBigZip.exists())
			return new byte[0];
		
		byte[] aBArray = null;
		try {
			InputStream aInStr = new FileInputStream(aBigZip);
			long aLong = aBigZip.length();
			// Arrays are limited to int size, so larger files yield an empty result.
			if (aLong > Integer.MAX_VALUE) {
				debug("getByteArrayfor - file is too long");
				aInStr.close();
		    	return new byte[0];
			}
	
			aBArray = new byte[(int) aLong];
			int aOffset = 0;
			int aNumRead = 0;
			// read may return fewer bytes than asked, so the loop continues until the array is
			// full or the stream ends.
			while (aOffset < aBArray.length && (aNumRead = aInStr.read(aBArray, aOffset, (aBArray.length - aOffset))) >= 0) {
				aOffset += aNumRead;
			}
			if (aOffset < aBArray.length) {
				debug("getByteArrayfor - file not completely read");
				aInStr.close();
		    	return new byte[0];
			}
	
			aInStr.close();
			if(aBigZip.exists())
				aBigZip.delete();
		} catch (Exception e) {
			// Any failure gives an empty array rather than an exception, and the temp file may be
			// left behind.
			aBArray = new byte[0];
		}
		return aBArray;
	}

	/**
	 * Get all stream inputs present in iZipName containers
	 * @param iContext application Context
	 * @param iZipName name of the zip the items belong to
	 */
	public static String[] getZippedItemNames(Context iContext, String iZipName) {
		String[] aZipItemArray = new String[0];
		// Selects items whose name starts with the prefix, whose category is empty and whose alias
		// equals iZipName.
		String aDumpArgs = MatrixUtilities.executeMQL(iContext, "temp query bus $1 $2 $3 where $4 select $5 dump $6", PARAM_OBJ_TYPE, "*", PARAM_OBJ_REV, "name ~=\""
				+ BUS_PREFIX + "*\" && attribute[" + PARAM_ATTR_CATEGORY + "]==\"\" && attribute[" + PARAM_ATTR_ALIAS + "]==\"" + iZipName + "\"", "name", "|");
		// Empty query output splits to no items, so the loop is skipped.
		String[] aItems = StringUtilities.splitString(aDumpArgs, "\n");
		String aItem = "";
		for (String i : aItems) {
			// Field 3 of each "|" dump line is taken as the object name; the prefix is then
			// removed to give the item name.
			aItem = StringUtilities.splitString(i, "|")[3];
			aItem = aItem.substring(BUS_PREFIX.length(), aItem.length());

			aZipItemArray = StringUtilities.addString(aZipItemArray, aItem);
		}
		return aZipItemArray;
	}

	/**
	 * Create a zip file from the zip items stored as parameterization objects
	 * @param iContext application Context
	 * @param iZipName name of the zip the items belong to
	 * @param iPathWithoutExt physical path of the zip file to be created
	 */
	private static File createZipFile(Context iContext, String iZipName, String iPathWithoutExt) {
		String[] aItems = getZippedItemNames(iContext, iZipName);
		final int BUFFER = 1024;
		try {
			BufferedInputStream aBis = null;
			
			// Despite the parameter name, the path passed in already ends with the zip extension.
			File aZipFile = new File(iPathWithoutExt);
			ZipOutputStream aOutStr = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(aZipFile)));
			byte aData[] = new byte[BUFFER];
			
			for (String i : aItems) {
				InputStream aInStr = UIStreamUtilities.getInputStream(iContext, i);
				aBis = new BufferedInputStream(aInStr, BUFFER);
				// Each entry is named by the item name without the prefix.
				ZipEntry aZipEntry = new ZipEntry(i);
				aOutStr.putNextEntry(aZipEntry);
				int count;
				while ((count = aBis.read(aData, 0, BUFFER)) != -1) {
					aOutStr.write(aData, 0, count);
				}
				aBis.close();
			}
			aOutStr.close();
			return aZipFile;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Same as createZipFile, but writes to iZipName inside iPath and keeps the file for the
	 * caller.
	 */
	public static File createZipFileForWdg(Context iContext, String iZipName, String iPath) {
		String[] aItems = getZippedItemNames(iContext, iZipName);
		final int BUFFER = 1024;
		try {
			BufferedInputStream aBis = null;
			
			File aZipFile = new File(iPath,iZipName);
			ZipOutputStream aOutStr = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(aZipFile)));
			byte aData[] = new byte[BUFFER];
			
			for (String i : aItems) {
				InputStream aInStr = UIStreamUtilities.getInputStream(iContext, i);
				aBis = new BufferedInputStream(aInStr, BUFFER);
				ZipEntry aZipEntry = new ZipEntry(i);
				aOutStr.putNextEntry(aZipEntry);
				int count;
				while ((count = aBis.read(aData, 0, BUFFER)) != -1) {
					aOutStr.write(aData, 0, count);
				}
				aBis.close();
			}
			aOutStr.close();
			return aZipFile;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Delete the stored parameter object
	 * @param iContext application Context
	 * @param iName    name of the stored object to be deleted
	 */
	public static void delete(Context iContext, String iName) {
		// Deletes only when the query finds the object, so a missing name does nothing.
		String aCheckParam = MatrixUtilities.executeMQL(iContext, "temp query bus $1 $2 $3", PARAM_OBJ_TYPE, (BUS_PREFIX + iName), PARAM_OBJ_REV);
		if (null != aCheckParam && !"".equals(aCheckParam.trim())) {
			MatrixUtilities.executeMQL(iContext, "delete bus $1 $2 $3", PARAM_OBJ_TYPE, (BUS_PREFIX + iName), PARAM_OBJ_REV);
		}
	}
}
