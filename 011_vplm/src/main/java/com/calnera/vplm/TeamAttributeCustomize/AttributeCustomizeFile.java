package com.calnera.vplm.TeamAttributeCustomize;

import com.calnera.vplm.parameterizationUtilities.MatrixUtilities;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * File subtype whose pathname is built from a server build directory plus a type code; the int
 * constants below select which relative path getAppendPath produces.
 */
public class AttributeCustomizeFile extends File {

    /** Represent the classes directory of the current file. */
    public static final int CLASSES_DIR = 10;

    /** Represent the mask directory of the current file. */
    public static final int MASK_DIR = 20;
   /** Represent the folder named "DEFAULT" of the current file. */
   public static final int DEFAULT_MASK_DIR = 21;
   /** Represent the folder named "DEFAULT@SolutionName" of the current file. */
   public static final int DEFAULT_AT_SOLUTION_MASK_DIR = 22;
   /** Represent the folders used to export the Custom Mask for the current file. */
   public static final int CUSTOM_MASK_DIR = 23;
   /** Represent the folders used to export the Custom Mask for the current file. */
   public static final int CUSTOM_AT_SOLUTION_MASK_DIR = 24;
   /** Represent the mask file of the current file to export. */
   public static final int DEFAULT_MASK_FILE = 25;
   /** Represent the mask file of the current file to export. */
   public static final int DEFAULT_AT_SOLUTION_MASK_FILE = 26;
   /** Represent the mask file to save in the database corresponding to the essential type, with filter mask if not empty. */
   public static final int CUSTOM_AT_SOLUTION_MASK_FILE = 27;
   /** Represent the temporary mask file corresponding to the essential type, with filter mask if not empty. */
   public static final int CUSTOM_AT_SOLUTION_MASK_FILE_TMP = 28;
   /** Represent the Security Mask file to export. */
   public static final int DEFAULT_SECURITYMASK = 30;
   /** Represent the Security Mask file to save in the database corresponding to the essential type. */
   public static final int CUSTOM_SECURITYMASK = 31;
   /** Represent a backup of the Security Mask file. */
   public static final int BACKUP_SECURITYMASK = 32;

   /** Represent the CATNls file to export. */
   public static final int CATNLS_FILE = 40;
   /** Represent the MSGCat file to export. */
   public static final int CATNLS_FILE_DOWNLOADABLE = 41;
   /** Represent the CATNls file to save in the database. */
   public static final int CATNLS_FILE_BACKUP = 42;
   /** Represent the temporary CATNls file. The name ends with .CATNls.TeamAttributeCustomizeTmp. */
   public static final int CATNLS_FILE_TMP = 43;
   /** Represent the catalog file directory. */
   public static final int CATNLS_DIR = 44;

   /** Represent the M1nls file to export. */
   public static final int M1NLS_FILE_DISTRIB = 50;
   /** Represent the M1nls file to export. */
   public static final int M1NLS_FILE_STAGING = 51;
   /** Represent the M1nls file to save in the database. */
   public static final int M1NLS_FILE_DISTRIB_BACKUP = 52;
   /** Represent the M1nls file to save in the database. */
   public static final int M1NLS_FILE_STAGING_BACKUP = 53;
   /** Represent the temporary M1nls file. The name ends with .properties.TeamAttributeCustomizeTmp. */
   public static final int M1NLS_FILE_STAGING_TMP = 54;

   /** Represent the mapping file, used for MQL. */
   public static final int MAPPING_FILE = 60;
   /** Represent the mapping file, used for MQL. It represents the TMP file saved in Matrix database. */
   public static final int MAPPING_FILE_TMP = 61;
   /** Represent the mapping file, used for MQL. It represents the backuped file saved in Matrix DB. */
   public static final int MAPPING_FILE_BACKUP = 62;

   /**
    * Relative paths below are resolved against the web application directory returned by
    * getBaseDirectory, not against the working directory.
    */
   private static final String CLASSES_PATH = "WEB-INF" + File.separator + "classes";
   private static final String MASK_PATH = CLASSES_PATH + File.separator + "vplm"
        + File.separator + "mask";
   private static final String MASK_FILE_SUFFIX = ".mask";
   private static final String SECURITYMASK_FILE_SUFFIX = ".SecurityMask";
   public static final String defaultMaskName = "DEFAULT";
   public static final String customMaskName = "TeamDataCustom";
   private static final String CATNLS_PATH = "WEB-INF"
        + File.separator + "msgcatalog";
   /** Path of unique downloadable CATNls file. */
   private static final String CATNLS_DOWNLOAD_PATH = "common";
   /** Middle part of the CATNls file. */
   private static final String CATNLS_FILE_MIDDLE = "_TeamCustom";
   /** Suffix of CATNls file. */
   public static final String CATNLS_FILE_SUFFIX = ".CATNls";
   private static final String M1NLSDISTRIB_PATH = "WEB-INF" + File.separator
        + "classes";
   private static final String M1NLSSTAGING_PATH = "properties";
   private static final String M1NLS_FILE_SUFFIX = ".properties";
   private static final String MAPPING_PATH = "WEB-INF" + File.separator + "classes"
        + File.separator + "vplm" + File.separator + "matrixone" + File.separator
        + "m1mapping"+ File.separator + "files";
   private static final String MAPPING_FILE_SUFFIX = ".m1mapping";

   /** Suffix to use for temporary files. */
   private static final String TMP_EXTENSION = ".TeamAttributeCustomizeTmp";
   
	/** Log manager of the package named TeamAttributeCustomize. */
	private static final ParameterizationTrace _trace = ParameterizationTrace
			.get("TeamAttributeCustomize");

	private static void debug(String msg) {
		_trace.traceText("AttributeCustomizeFile::" + msg);
	}

	/**
	 * Builds an AttributeCustomizeFile instance wrapping the base directory
	 * of the given build directory.
	 * 
	 * @param context
	 *           Context. Informations relative to the connection request.
	 * @param buildDir
	 *           String. The build directory ("STAGING" or "distrib").
	 */
	public AttributeCustomizeFile(Context context, String buildDir)
			throws AttributeCustomizeException, MatrixException {
		// Wraps the web application directory itself, which is the same as the typed constructors
		// with an empty relative part.
		super(getBaseDirectory(context, buildDir).getPath());
	}

	/**
	 * Builds an AttributeCustomizeFile instance wrapping a pathname string.
	 * 
	 * @param pathname
	 *           String. An absolute or relative pathname string.
	 */
	public AttributeCustomizeFile(String pathname) {
		super(pathname);
        }

	/**
	 * Builds an AttributeCustomizeFile instance wrapping a File instance.
	 * 
	 * @param file
	 *           File. File which pathname is used to build the current
	 *           AttributeCustomizeFile instance.
	 */
	public AttributeCustomizeFile(File file) {
		super(file.getPath());
	}

	/**
	 * Builds an AttributeCustomizeFile instance wrapping a pathname string.
	 * The argument 'location' is the default directory, the pathname
	 * corresponds to a subdirectory or a file of the default directory.
	 * 
	 * @param location
	 *           File. The default directory.
	 * @param pathname
	 *           String. An absolute or relative pathname string.
	 */
	public AttributeCustomizeFile(File location, String pathname) {
		super(location, pathname);
	}
	
	/**
	 * Builds an AttributeCustomizeFile instance wrapping a pathname string.
	 * The argument 'type' indicates the type of the building AttributeCustomizeFile
	 * instance.
	 * 
	 * @param context
	 *           Context. Informations relative to the connection request.
	 * @param buildDir
	 *           String. The build directory ("STAGING" or "distrib").
	 * @param type
	 *           int. The type of the building AttributeCustomizeFile instance.
	 */
	public AttributeCustomizeFile(Context context, String buildDir,
			int type) throws AttributeCustomizeException, MatrixException {
		// Only types that read no extra parts may use this form, because the extra array passed on
		// is null: CLASSES_DIR, MASK_DIR, DEFAULT_MASK_DIR, CUSTOM_MASK_DIR and CATNLS_DIR.
		super(getBaseDirectory(context,buildDir), getAppendPath(type));
	}
	
	/**
	 * Builds an AttributeCustomizeFile instance wrapping a pathname string.
	 * The argument 'type' indicates the type of the building AttributeCustomizeFile
	 * instance. 'extra' is an extra part located behind the standard pathname
	 * given by the 'type' argument.
	 * 
	 * @param context
	 *           Context. Informations relative to the connection request.
	 * @param buildDir
	 *           String. The build directory ("STAGING" or "distrib").
	 * @param type
	 *           int. The type of the building AttributeCustomizeFile instance.
	 * @param extra
	 *           String. An extra part of the build pathname.
	 */
	public AttributeCustomizeFile(Context context, String buildDir,
			int type, String extra)
			throws AttributeCustomizeException, MatrixException {
		super(getBaseDirectory(context,buildDir), getAppendPath(type, extra));
	}

	/**
	 * Builds an AttributeCustomizeFile instance wrapping a pathname string.
	 * The argument 'type' indicates the type of the building AttributeCustomizeFile
	 * instance. 'dataArray' is an extra part located behind the standard
	 * pathname given by the 'type' argument.
	 * 
	 * @param context
	 *           Context. Informations relative to the connection request.
	 * @param buildDir
	 *           String. The build directory ("STAGING" or "distrib").
	 * @param type
	 *           int. The type of the building AttributeCustomizeFile instance.
	 * @param dataArray
	 *           String[]. An array containing extra parts of the build
	 *           pathname.
	 */
	public AttributeCustomizeFile(Context context, String buildDir,
			int type, String[] dataArray)
			throws AttributeCustomizeException, MatrixException {
		super(getBaseDirectory(context,buildDir), getAppendPath(type, dataArray));
	}

	/**
	 * Returns the second part of the pathname of a file. This pathname is
	 * calculated thanks to the integer 'type'.
	 * 
	 * @param type
	 *           int. The type of the file associated to the calculated
	 *           pathname.
	 * @return String. The second part of the pathname of the file associated
	 *         to the given type.
	 */
	private static String getAppendPath(int type) throws AttributeCustomizeException {
		// The null array makes any type that reads extraPathArray throw NullPointerException.
		return getAppendPath(type, (String[]) null);
	}

	/**
	 * Returns the second part of the pathname of a file. This pathname is
	 * calculated thanks to the integer 'type' and the string 'extraPath'.
	 * 
	 * @param type
	 *           int. The type of the file associated to the calculated
	 *           pathname.
	 * @param extraPath
	 *           String. The third part of the pathname of the file associated
	 *           to the given type.
	 * @return String. The second part of the pathname of the file associated
	 *         to the given type.
	 */
	private static String getAppendPath(int type, String extraPath)
			throws AttributeCustomizeException {
		// Wraps one value as element 0, so types that read element 1 or 2 throw
		// ArrayIndexOutOfBoundsException through this overload.
		return getAppendPath(type, new String[] { extraPath });
	}

	/**
	 * Returns the second part of the pathname of a file. This pathname is
	 * calculated thanks to the integer 'type' and the string array
	 * 'extraPathArray', whose content depends on the type (solution name,
	 * file name, language folder, backup suffix,...).
	 * 
	 * @param type
	 *           int. The type of the file associated to the calculated
	 *           pathname.
	 * @param extraPathArray
	 *           String[]. An extra part of path that might be requested.
	 * @return String. The second part of the pathname of the file associated
	 *         to the given type.
	 */
	private static String getAppendPath(int type, String[] extraPathArray)
			throws AttributeCustomizeException {
		// Meaning of extraPathArray depends on type; for the mask kinds element 0 is the solution
		// name, element 1 the file name or backup suffix.
		StringBuffer appendPath = new StringBuffer("");
		switch (type) {
		case CLASSES_DIR:
			appendPath.append(CLASSES_PATH);
			break;
		case MASK_DIR:
			appendPath.append(MASK_PATH);
			break;
		case DEFAULT_MASK_DIR:
			appendPath.append(MASK_PATH).append(separator).append(defaultMaskName);
			break;
		case DEFAULT_AT_SOLUTION_MASK_DIR:
			appendPath.append(MASK_PATH).append(separator).append(defaultMaskName);
			// An empty solution name yields the plain folder with no '@' part, e.g. "DEFAULT"
			// rather than "DEFAULT@"; a null name is not empty and is appended as the text "null".
			if (! "".equals(extraPathArray[0])) {
				appendPath.append('@').append(extraPathArray[0]);
			}
			break;
		case CUSTOM_MASK_DIR:
			appendPath.append(MASK_PATH).append(separator).append(customMaskName);
			break;
		case CUSTOM_AT_SOLUTION_MASK_DIR:
			appendPath.append(MASK_PATH).append(separator).append(customMaskName);
			if (! "".equals(extraPathArray[0])) {
				appendPath.append('@').append(extraPathArray[0]);
			}
			break;
		case DEFAULT_MASK_FILE:
			appendPath.append(MASK_PATH).append(separator).append(defaultMaskName)
							.append(separator).append(extraPathArray[0]).append(MASK_FILE_SUFFIX);
			break;
		case DEFAULT_AT_SOLUTION_MASK_FILE:
			appendPath.append(MASK_PATH).append(separator).append(defaultMaskName);
			if (! "".equals(extraPathArray[0])) {
				appendPath.append('@').append(extraPathArray[0]);
			}
			// Element 1 must be present even when the solution name is empty, e.g. {"", "Part"}
			// gives ".../DEFAULT/Part.mask".
			appendPath.append(separator).append(extraPathArray[1]).append(MASK_FILE_SUFFIX);
			break;
		case CUSTOM_AT_SOLUTION_MASK_FILE:
			appendPath.append(MASK_PATH).append(separator).append(customMaskName);
			if (! "".equals(extraPathArray[0])) {
				appendPath.append('@').append(extraPathArray[0]);
			}
			appendPath.append(separator).append(extraPathArray[1]).append(MASK_FILE_SUFFIX);
			break;
		case CUSTOM_AT_SOLUTION_MASK_FILE_TMP:
			appendPath.append(MASK_PATH).append(separator).append(customMaskName);
			if (! "".equals(extraPathArray[0])) {
				appendPath.append('@').append(extraPathArray[0]);
			}
			appendPath.append(separator).append(extraPathArray[1]).append(MASK_FILE_SUFFIX)
					.append(TMP_EXTENSION);
			break;
		case DEFAULT_SECURITYMASK:
			appendPath.append(MASK_PATH).append(separator).append(defaultMaskName);
			if (! "".equals(extraPathArray[0])) {
				appendPath.append('@').append(extraPathArray[0]);
			}
			appendPath.append(SECURITYMASK_FILE_SUFFIX);
			break;
		case CUSTOM_SECURITYMASK:
			appendPath.append(MASK_PATH).append(separator).append(customMaskName);
			if (! "".equals(extraPathArray[0])) {
				appendPath.append('@').append(extraPathArray[0]);
			}
			appendPath.append(SECURITYMASK_FILE_SUFFIX);
			break;
		case BACKUP_SECURITYMASK:
			appendPath.append(MASK_PATH).append(separator).append(defaultMaskName);
			if (! "".equals(extraPathArray[0])) {
				appendPath.append('@').append(extraPathArray[0]);
			}
			appendPath.append('_').append(extraPathArray[1]).append(SECURITYMASK_FILE_SUFFIX);
			break;
		case CATNLS_FILE:
			// Element 1 is an optional language folder; when missing, null or empty, the file goes
			// directly under the catalog directory.
			if (extraPathArray.length > 1
					&& extraPathArray[1] != null && !"".equals(extraPathArray[1])) {
				// Element 0 is the catalog base name, giving e.g.
				// "WEB-INF/msgcatalog/fr/Name_TeamCustom.CATNls".
				appendPath.append(CATNLS_PATH).append(separator)
						.append(extraPathArray[1]).append(separator)
						.append(extraPathArray[0])
						.append(CATNLS_FILE_MIDDLE).append(CATNLS_FILE_SUFFIX);
			} else {
				appendPath.append(CATNLS_PATH).append(separator)
						.append(extraPathArray[0])
						.append(CATNLS_FILE_MIDDLE).append(CATNLS_FILE_SUFFIX);
			}
			break;
		case CATNLS_FILE_DOWNLOADABLE:
			if (extraPathArray.length > 1
					&& extraPathArray[1] != null && !"".equals(extraPathArray[1])) {
				// The downloadable copy carries the language in the file name instead of a folder
				// and has no "_TeamCustom" part, e.g. "common/Name_fr.CATNls".
				appendPath.append(CATNLS_DOWNLOAD_PATH).append(separator)
						.append(extraPathArray[0])
						.append('_').append(extraPathArray[1]).append(CATNLS_FILE_SUFFIX);
			} else {
				appendPath.append(CATNLS_DOWNLOAD_PATH).append(separator)
						.append(extraPathArray[0]).append(CATNLS_FILE_SUFFIX);
			}
			break;
		case CATNLS_FILE_BACKUP:
			// Both elements are mandatory here; element 1 is the backup suffix placed after
			// "_TeamCustom_".
			appendPath.append(CATNLS_PATH).append(separator)
					.append(extraPathArray[0])
					.append(CATNLS_FILE_MIDDLE).append('_')
					.append(extraPathArray[1]).append(CATNLS_FILE_SUFFIX);
			break;
		case CATNLS_FILE_TMP:
			if (extraPathArray.length > 1
					&& extraPathArray[1] != null && !"".equals(extraPathArray[1])) {
				appendPath.append(CATNLS_PATH).append(separator)
						.append(extraPathArray[1]).append(separator)
						.append(extraPathArray[0])
						.append(CATNLS_FILE_MIDDLE).append(CATNLS_FILE_SUFFIX)
						.append(TMP_EXTENSION);
			} else {
				appendPath.append(CATNLS_PATH).append(separator)
						.append(extraPathArray[0])
						.append(CATNLS_FILE_MIDDLE).append(CATNLS_FILE_SUFFIX)
						.append(TMP_EXTENSION);
			}
			break;
		case CATNLS_DIR:
			// Ends with a separator; File normalises the trailing separator away.
			appendPath.append(CATNLS_PATH).append(separator);
			break;
		case M1NLS_FILE_DISTRIB:
			// Element 0 is a resource key resolved through MatrixUtilities.getStringResource, not
			// a file name; element 1 is the language, where empty means no "_lang" part. Element 1
			// must not be null, since it would become "_null".
			String langSt = ("".equals(extraPathArray[1])) ? "" : "_" + extraPathArray[1];
			appendPath.append(M1NLSDISTRIB_PATH).append(separator)
					.append(MatrixUtilities.getStringResource(extraPathArray[0]))
					.append(langSt).append(M1NLS_FILE_SUFFIX);
			break;
		case M1NLS_FILE_STAGING:
			langSt = ("".equals(extraPathArray[1])) ? "" : "_" + extraPathArray[1];
			appendPath.append(M1NLSSTAGING_PATH).append(separator)
					.append(MatrixUtilities.getStringResource(extraPathArray[0]))
					.append(langSt).append(M1NLS_FILE_SUFFIX);
			break;
		case M1NLS_FILE_STAGING_BACKUP:
			// For the backup the language moves to element 2 and element 1 is the backup suffix,
			// giving "<name>_<lang>_<suffix>.properties".
			langSt = ("".equals(extraPathArray[2])) ? "" : "_" + extraPathArray[2];
			appendPath.append(M1NLSSTAGING_PATH).append(separator)
					.append(MatrixUtilities.getStringResource(extraPathArray[0]))
					.append(langSt).append("_").append(extraPathArray[1])
           .append(M1NLS_FILE_SUFFIX);
			break;
		case M1NLS_FILE_DISTRIB_BACKUP:
			langSt = ("".equals(extraPathArray[2])) ? "" : "_" + extraPathArray[2];
			appendPath.append(M1NLSDISTRIB_PATH).append(separator)
					.append(MatrixUtilities.getStringResource(extraPathArray[0]))
					.append(langSt).append("_").append(extraPathArray[1])
					.append(M1NLS_FILE_SUFFIX);
			break;
		case M1NLS_FILE_STAGING_TMP:
			langSt = ("".equals(extraPathArray[1])) ? "" : "_" + extraPathArray[1];
			appendPath.append(M1NLSSTAGING_PATH).append(separator)
					.append(MatrixUtilities.getStringResource(extraPathArray[0]))
					.append(langSt).append(M1NLS_FILE_SUFFIX).append(TMP_EXTENSION);
			break;
		case MAPPING_FILE:
			appendPath.append(MAPPING_PATH).append(separator)
					.append(extraPathArray[0]).append(MAPPING_FILE_SUFFIX);
			break;
		case MAPPING_FILE_TMP:
			appendPath.append(MAPPING_PATH).append(separator)
					.append(extraPathArray[0]).append(MAPPING_FILE_SUFFIX)
          .append(TMP_EXTENSION);
			break;
		case MAPPING_FILE_BACKUP:
			appendPath.append(MAPPING_PATH).append(separator)
					.append(extraPathArray[0]).append('_')
					.append(extraPathArray[1]).append(MAPPING_FILE_SUFFIX);
			break;
		// An unknown type leaves the relative part empty, so the resulting file is the base
		// directory itself.
		default:
		}
		return appendPath.toString();
	}

	/**
	 * Copy the content of the current file to the destination one. For that,
	 * the method reads the first file and export its content to the second
	 * one.
	 * 
	 * @param destinationFile
	 *           AttributeCustomizeFile. The destination file, i.e. the file
	 *           which content is produced by the imported one.
	 * @return int. A status code, 0 if succeeded, -1 otherwise.
	 */
	public int copyContentTo(AttributeCustomizeFile destinationFile) {
		if (destinationFile == null) {
			debug("copyContentTo - Destination file is null");
			return -1;
		}

		try {
			// Failure to make the destination writable is ignored; the open below then reports the
			// error.
			destinationFile.setWritable(true);
		} catch (Exception ex) {}

		FileReader fileIn = null;
		FileWriter fileOut = null;
		int countChar;
		int statusCode = 0;
		try {
			fileIn = new FileReader(this);
			fileOut = new FileWriter(destinationFile);
			for (; (countChar = fileIn.read()) != -1;) {
				fileOut.write(countChar);
			}
		} catch (Exception ex) {
			debug("copyContentTo - Exception - Copy failed.");
			ex.printStackTrace();
			statusCode = -1;
		} finally {
			try {
				// Output is closed first so its buffered data is flushed; a close failure turns
				// the status to -1 even when every character was copied.
				if (fileOut != null) {
					fileOut.close();
				}
			} catch (java.io.IOException io) {
				debug("copyContentTo - Unable to close output file.");
				io.printStackTrace();
				statusCode = -1;
			}
			try {
				if (fileIn != null) {
					fileIn.close();
				}
			} catch (java.io.IOException io) {
				debug("copyContentTo - Unable to close input file.");
				io.printStackTrace();
				statusCode = -1;
			}
		}
		return statusCode;
	}

	/**
	 * Copy the content of the current file to the destination stream. For
	 * that, the method reads the first file and export its content to the
	 * destination stream.
	 * 
	 * @param destinationOStream
	 *           OutputStream. The destination stream, which is closed
	 *           afterwards.
	 * @return int. A status code, 0 if succeeded, -1 otherwise.
	 */
	public int copyContentTo(OutputStream destinationOStream) {
		if (destinationOStream == null) {
			debug("copyContentTo - Destination stream is null");
			return -1;
		}

		FileReader fileIn = null;
		int countChar;
		int statusCode = 0;
		try {
			fileIn = new FileReader(this);
			for (; (countChar = fileIn.read()) != -1;) {
				destinationOStream.write(countChar);
			}
		} catch (Exception ex) {
			debug("copyContentTo - Exception - Copy failed.");
			ex.printStackTrace();
			statusCode = -1;
		} finally {
			try {
				destinationOStream.close();
			} catch (java.io.IOException io) {
				debug("copyContentTo - Unable to close output file.");
				io.printStackTrace();
				statusCode = -1;
			}
			try {
				if (fileIn != null) {
					fileIn.close();
				}
			} catch (java.io.IOException io) {
				debug("copyContentTo - Unable to close input file.");
				io.printStackTrace();
				statusCode = -1;
			}
		}
		return statusCode;
	}

	/**
	 * Gets the web application directory under the given build directory of
	 * the server installation.
	 * 
	 * @param context
	 *           Context. Informations relative to the connection request.
	 * @param buildDir
	 *           String. The build directory ("STAGING" or "distrib").
	 * @return File. The web application directory.
	 */
	private static File getBaseDirectory(Context context, String buildDir)
			throws AttributeCustomizeException, MatrixException {
		if (buildDir == null) {
			debug("getBaseDir - Search directory is null.");
			throw new AttributeCustomizeException(
					"getBaseDir - Search directory is null.");
		}
		if (context == null) {
			debug("getBaseDir - iContext is null.");
			throw new AttributeCustomizeException(
					"getBaseDir - PathInfo is null.");
		}

		// Resulting layout is <server path>/<buildDir>/<web app folder>; a null server path and a
		// missing web app name raise distinct messages.
		final String pathInfo = MatrixUtilities.getServerPath(context);
		if (pathInfo == null) {
			throw new AttributeCustomizeException("getBaseDir - Error 1.");
		}
		final File baseDir = new File(pathInfo);
		final String webAppName = getWebApplicationName(baseDir, buildDir);
		if (webAppName != null) {
			// getWebApplicationName never returns null in the shown code, so this branch always
			// returns.
			return new File(baseDir, buildDir + "/" + webAppName);
		}
		throw new AttributeCustomizeException("getBaseDir - Error 2.");
	}

	/**
	 * Gets the name of the Web application server directory according to the
	 * installation directory. The application server directory is taken
	 * directly from the file hierarchy.
	 * 
	 * @param installDirectory
	 *           File. The location of the installation.
	 * @param folderName
	 *           String. The build directory ("STAGING" or "distrib").
	 * @return String. The name of the Web application server directory.
	 */
	private static String getWebApplicationName(File installDirectory,
			String folderName) {
		if (installDirectory == null) {
			debug("getWebApplicationName - Install folder location is not retrieved.");
			return "enovia";
		}
		if (folderName == null) {
			debug("getWebApplicationName - Web application up-folder name is null.");
			return "enovia";
		}
		// Only "STAGING" and "distrib" are accepted, in any letter case.
		if (!"STAGING".equalsIgnoreCase(folderName)
				&& !"distrib".equalsIgnoreCase(folderName)) {
			debug("getWebApplicationName - Web application up-folder name's value is incorrect.");
			return "enovia";
		}
		final String[] webroot = new File(installDirectory, folderName).list();
		if (webroot != null) {
			for (int countDirectory = 0; countDirectory < webroot.length; countDirectory++) {
				if ("ematrix".equalsIgnoreCase(webroot[countDirectory])
						|| "enovia".equalsIgnoreCase(webroot[countDirectory])) {
					// Returns the name as listed on disk, keeping its case, and the first match in
					// listing order, which File.list does not guarantee.
					return webroot[countDirectory];
				}
			}
		}
		debug("getWebApplicationName - No Web application server directory was retrieved.");
		return "enovia";
	}
}
