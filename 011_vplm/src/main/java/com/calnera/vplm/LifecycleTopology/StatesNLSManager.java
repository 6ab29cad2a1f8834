/*
 * Writes NLS key/value pairs into one of three stores: CATNls message catalogs under
 * STAGING/<webapp>/WEB-INF/msgcatalog, properties files under STAGING/<webapp>/properties, or Page
 * objects through ParameterizationPageProperties when no such properties file exists.
 * updateLCProperties splits the file name at its first dot and calls handleLClangProperties once
 * with no locale, then once per locale unless the extension is .CATNls. handleLClangProperties
 * picks the store from the extension and from whether the file exists. For files, it loads the
 * existing entries, overlays the new ones and rewrites the file, optionally copying it to the
 * distrib tree. The Context given to the constructor supplies the server root for every path, and
 * also the page lookups and the UI output stream.
 */
package com.calnera.vplm.LifecycleTopology;

import com.calnera.vplm.parameterizationUtilities.MatrixUtilities;
import com.calnera.vplm.parameterizationUtilities.ParameterizationPageProperties;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;
import com.calnera.vplm.parameterizationUtilities.UIStreamUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Properties;

import matrix.db.Context;

/**
 * Class to deal with NLS in LC
 */
public class StatesNLSManager {

    /**
     * Used for the server path, for Page lookup and for the UI output stream, so it must be set
     * before any update.
     */
    private Context ctx;

        private static final ParameterizationTrace _trace = ParameterizationTrace
                .get("ParamsTrace");

        private final static String className = "StatesNLSManager";

        /**
         * Every private step returns one of these two codes, and callers test only for S_OK, so a
         * failure of any kind reaches the caller as 11.
         */
        public static final int E_INTERNAL_ERROR = 11, S_OK = 0;

        private static final String CATNLSExt = ".CATNls";

        /**
         * Prefixes each trace line with the class name so messages from every method can be told
         * apart.
         */
        private static void debug(String msg) {
            _trace.traceText(className + "::" + msg);
        }

        /**
         * Constructor for the manager ...
         * 
         * @param context
         */
        public StatesNLSManager(Context context) {
            super();
            this.ctx = context;
        }

        /**
         * ... to get the server path ...
         * 
         * @return the server path of the context
         */
        private String getPropertiesFilepath() {
            // Root directory below which the STAGING and distrib trees are resolved; it is looked
            // up again on every call.
            return MatrixUtilities.getServerPath(getContext());
        }

        private Context getContext() {
            return this.ctx;
        }

        /**
         * Splits the properties file name at its first dot ...
         * 
         * @param fileName
         *            name of the properties file (with the extension)
         * @return array of 2 strings: the name before the first dot and the
         *         extension starting with the dot
         */
        private String[] getPropertiesFileExtension(final String fileName) {
            // Example: "LCStates.CATNls" gives "LCStates" and ".CATNls", and "a.b.properties"
            // gives "a" and ".b.properties"; a name with no dot makes indexOf return -1 and
            // substring throws StringIndexOutOfBoundsException.
            final String[] returnStrings = new String[2];
            int dotIndex = fileName.indexOf('.');
            returnStrings[0] = fileName.substring(0, dotIndex);
            returnStrings[1] = fileName.substring(dotIndex);
            return returnStrings;
        }

        /**
         * Main method to invoke in the class
         * 
         * @param keys
         *            keys
         * @param values
         *            values
         * @param propertiesFileName
         *            Name of properties file
         * @param locales
         *            locales
         * @param copyToDistribPath
         *            boolean to determine if the the file is being copied to the
         *            distrib
         * @param clientNLSPathes
         *            the client NLS pathes
         * @return returnValue S_OK or else
         */
        public int updateLCProperties(String[] keys, String[] values,
                final String propertiesFileName, final String[] locales,
                final boolean copyToDistribPath,
                final String clientNLSPathes) {
            // The locale-free variant is handled first, and its code becomes the starting result.
            int returnValue = S_OK;
            debug("Inside updateLCProperties::");
            final String[] fileinfo = getPropertiesFileExtension(propertiesFileName);
            returnValue = handleLClangProperties(keys, values, fileinfo[0],
                    fileinfo[1], "", copyToDistribPath, clientNLSPathes);

            // A null locales array is treated like an empty one, so only the locale-free variant
            // is updated.
            int locale_length = 0;
            if (locales != null)
                locale_length = locales.length;
            int returnValue2 = 0;
                // CATNls files are handled only once, without locales
            if (!CATNLSExt.equalsIgnoreCase(fileinfo[1])) {
                debug("Inside updateLCProperties::Properties/Pages Objects, dealing with other langs");
                for (int i = 0; i < locale_length; i++) {
                    returnValue2 = handleLClangProperties(keys, values,
                            fileinfo[0], fileinfo[1], locales[i],
                            copyToDistribPath, clientNLSPathes);
                    if (returnValue2 != S_OK) {
                            returnValue = returnValue2;
                    }
                }
            }
            return returnValue;
        }

        /**
         * Method with low level lang processing !
         * 
         * @param keys
         *            keys
         * @param values
         *            values
         * @param propertiesFileName
         *            Name of properties file
         * @param fileExtension
         *            fileExtension
         * @param locale
         *            Locale
         * @param copyToDistribPath
         *            boolean to determine if the the file is being copied to the
         *            distrib
         * @param clientNLSPathes
         *            the client NLS pathes
         * @return value S_OK or whatever return value
         */
        private int handleLClangProperties(String[] keys, String[] values,
                final String propertiesFileName, final String fileExtension,
                final String locale, final boolean copyToDistribPath,
                final String clientNLSPathes) {
            // The locale is not part of this trace because the CATNls branch below never uses it.
            debug("Inside handleLClangProperties::" + "propertiesFileName = "
                    + propertiesFileName + fileExtension);
            // CATNLS files
            if (CATNLSExt.equalsIgnoreCase(fileExtension))
            {
                // CATNls branch: the file name is built without the locale, and the branch always
                // returns, so the properties and Page paths below are never reached for this
                // extension.
                final String Filepath = getPropertiesFilepath();
                final File f = new File(Filepath);
                final String WebAppName = LifecycleUtilities
                        .getWebApplicationName(f, "STAGING");
                final String fileName = propertiesFileName + fileExtension;
                File ff = new File(f, "STAGING/" + WebAppName
                        + "/WEB-INF/msgcatalog/" + fileName);
                final String path = ff.getPath();
                // Creating an empty file lets the load below succeed on first use; if creation
                // fails, only a trace is written and the load then fails with E_INTERNAL_ERROR.
                if (!ff.exists()) {
                    debug("handleLClangProperties " + fileName
                            + " does not exist, creating it");
                    try {
                        ff.createNewFile();
                    } catch (IOException e) {
                        debug("handleLClangProperties::IOException while creating new file!");
                        e.printStackTrace();
                    }
                }

                debug("::handleLClangProperties path : " + path);
                // The existing entries are loaded first, so keys that are not in the keys array
                // survive the rewrite.
                Properties allprops = new Properties();
                FileInputStream in = null;

                // try loading the property file
                try {
                    in = new FileInputStream(path);
                    allprops.load(in);

                } catch (FileNotFoundException e) {
                    debug("handleLClangProperties::FileNotFoundException caught");
                    e.printStackTrace();
                    return E_INTERNAL_ERROR;
                } catch (IOException e) {
                    debug("handleLClangProperties::IOException caught");
                    e.printStackTrace();
                    return E_INTERNAL_ERROR;
                } finally {
                    // A failed close returns E_INTERNAL_ERROR even when the load itself succeeded.
                    if (null != in) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            debug("Problem while closing file");
                            return E_INTERNAL_ERROR;
                        }
                    }
                }

                // trace the current values
                String currentProPropertiesKeyValue = "";
                debug("handleLClangProperties::showing properties :");
                // Despite its name, this is a copy of the values array, so the quoting below
                // leaves the caller's array unchanged; values must be at least as long as keys, or
                // indexing throws ArrayIndexOutOfBoundsException.
                final String[] clonedKeys = values.clone();
                
                // This loop is trace only; the fetched current value is never used afterwards.
                for (int j = 0; j < keys.length; j++) {
                    debug("Retrieving " + keys[j]);
                    currentProPropertiesKeyValue = allprops.getProperty(keys[j]);
                    debug("the current property for " + keys[j] + " is "
                            + currentProPropertiesKeyValue);
                }

                // UPDATE or set new values, quoted and followed by ;
                debug("handleLClangProperties::Setting properties :");
                for (int i = 0; i < keys.length; i++) {
                    // Example: value Ready becomes "Ready"; and is later written as key=
                    // "Ready";. Properties.load skips the blanks after '=', so reloading gives
                    // back the quoted form unchanged, and entries that are not updated keep their
                    // quotes as they are.
                    clonedKeys[i] = "\"" + clonedKeys[i] + "\";";
                    debug("::handleLClangProperties::Setting property :"
                            + keys[i] + " to value " + clonedKeys[i]);
                    allprops.setProperty(keys[i], clonedKeys[i]);
                }

                // write the new document
                debug("handleLClangProperties::CATNls File::" + propertiesFileName);
                // Writes the staging file and also the UI stream copy; if either fails, the
                // distrib and client copies are skipped.
                final int returnValue = writeCATNLsFile(allprops, ff);
                if (returnValue != S_OK) {
                    debug("Problem with " + propertiesFileName
                            + " writing ...");
                    return E_INTERNAL_ERROR;
                }

                // Both the distrib copy and the client copies run only when copyToDistribPath is
                // true.
                if (copyToDistribPath) {
                    File f2 = new File(Filepath);
                    String WebAppName2 = LifecycleUtilities
                            .getWebApplicationName(f2, "distrib");
                    // msgcatalog for CATNls files, classes otherwise
                    File ff2;
                    if (CATNLSExt.equalsIgnoreCase(fileExtension))
                        ff2 = new File(f2, "distrib/" + WebAppName2
                                + "/WEB-INF/msgcatalog/" + fileName);
                    else
                        ff2 = new File(f2, "distrib/" + WebAppName2
                                + "/WEB-INF/classes/" + fileName);
                    String distribpath = ff2.getPath();
                    
                    // copy to distrib
                    try {
                        // A failed copy is only traced; the method still returns S_OK.
                        LifecycleUtilities.copyFileFromSourcetoDest(path,
                                distribpath);
                    } catch (IOException e) {
                        debug("Problem whith copyFileFromStagingtoDistrib");
                        e.printStackTrace();
                    }
                    // copy to client NLS Dir if necessary
		    debug ("copy to client install path ? : clientNLSPathes = " + clientNLSPathes + " fExtension = " + fileExtension);
                    // clientNLSPathes is a comma-separated list, and each entry is joined directly
                    // to the file name, so an entry must end with a separator: "C:/nls/,D:/nls/"
                    // gives "C:/nls/LCStates.CATNls" and "D:/nls/LCStates.CATNls".
                    if (!"".equals(clientNLSPathes) && fileExtension.equals(".CATNls"))
                    {
                        debug ("copy to client install path");
                    	String[] clientNLSPathesArray = clientNLSPathes.split(",");
                    	for (int i =0; i< clientNLSPathesArray.length; i++)
                    	{
                    		String currentClientNLSPath = new File(clientNLSPathesArray[i] + fileName).getPath();
                    		try {
                                LifecycleUtilities.copyFileFromSourcetoDest(path,
                                        currentClientNLSPath);
                            } catch (IOException e) {
                                debug("Problem whith copyFileFromStagingtoDistrib");
                                e.printStackTrace();
                            }
                    	}

                    	
                    }

                }

                // The local Properties is emptied before the method returns.
                allprops.clear();
                debug("::handleLClangProperties ... returning S_OK");
                return S_OK;
            }

            int result = S_OK;
            // Example: locale "fr" gives suffix "_fr", so the file checked is
            // "LCStates_fr.properties"; an empty locale gives "LCStates.properties".
            final String locale2 = "".equals(locale) ? "" : "_" + locale;
            // If the staging properties file exists, it is updated in place; otherwise the same
            // keys go to the Page object.
            if (doesPropertiesFileExist(propertiesFileName + locale2
                    + fileExtension)) {
                debug("handleLClangProperties::Files Exist, updating it !");
                result = handleProperties(keys, values, propertiesFileName
                        + locale2 + fileExtension, copyToDistribPath);
                if (result != S_OK) {
                    debug("handleLClangProperties::handleProperties"
                            + " had some issues!");
                    return E_INTERNAL_ERROR;
                }

            }
            else {
                // update the Page object
                debug("handleLClangProperties::Updating Page Object "
                        + propertiesFileName + " with locale " + locale);
                // The Page object receives the base name and the locale separately instead of the
                // suffixed file name.
                result = UpdatePageObject(keys, values, propertiesFileName,
                        locale);
                if (result != S_OK) {
                    debug("handleLClangProperties::UpdatePageObject Failed!");
                    return E_INTERNAL_ERROR;
                }
            }

            return S_OK;
        }

    /**
     * @param keys
     * @param values
     * @param pageName
     * @param locale
     * @return S_OK or E_INTERNAL_ERROR
     */
    private int UpdatePageObject(String[] keys, String[] values, String pageName, String locale)
    {
        debug("::UpdatePageObject, Page Name = " + pageName + " for lang =" + locale);
        // The page is fetched for this name and locale; its entries are then overwritten key by
        // key.
        ParameterizationPageProperties propPage = ParameterizationPageProperties.getNLSProperties(
                getContext(), pageName, "", locale);
        for (int i = 0; i < keys.length; i++)
        {
            debug("UpdatePageObject::Updating " + keys[i] + " with "
                    + values[i]);
            // Values are stored as given, without the quoting used for CATNls files.
            propPage.setProperty(keys[i], values[i]);
        }
        // clear runs only after a successful save; a failed save returns E_INTERNAL_ERROR.
        if (propPage.savePage())
        {
            debug("UpdatePageObject::Page " + propPage.getName()
                    + " was saved successfully!");
            propPage.clear();
            debug("UpdatePageObject::returning S_OK");
            return S_OK;
        }
        else
        {
            debug("UpdatePageObject::Problem while saving Page :"
                    + propPage.getName() + "!");
            return E_INTERNAL_ERROR;
        }
    }

    private boolean doesPropertiesFileExist(final String propertiesFileName) {
        debug("::doesPropertiesFileExist ?" + propertiesFileName);
        final String Filepath = getPropertiesFilepath();
        final File f = new File(Filepath);
        final String WebAppName = LifecycleUtilities.getWebApplicationName(f,
                "STAGING");
        // This directory must match the one handleProperties builds, or an existing file would be
        // reported but not found when updated.
        final File ff = new File(f, "STAGING/" + WebAppName + "/properties/"
                + propertiesFileName);
        if (!ff.exists()) {
            debug("::doesPropertiesFileExist ? No, " + propertiesFileName
                    + " isn t there");
            return false;
        }
        return true;
    }

    /**
     * Method that handles properties and copy to distrib
     * 
     * @param keys
     *            keys
     * @param values
     *            values
     * @param propertiesFileName
     *            Name of properties file
     * @param copyToDistribPath
     *            boolean to determine if the the file is being copied to the
     *            distrib
     * @return value Returns S_OK or E_INTERNAL_ERROR
     */
    private int handleProperties(String[] keys, String[] values,
            final String propertiesFileName, final boolean copyToDistribPath) {
        debug("::handleProperties, ... propertiesFileName = "
                + propertiesFileName);
        final String Filepath = getPropertiesFilepath();
        final File f = new File(Filepath);
        final String WebAppName = LifecycleUtilities.getWebApplicationName(f,
                "STAGING");
        final File ff = new File(f, "STAGING/" + WebAppName + "/properties/"
                + propertiesFileName);
        String path = ff.getPath();
        debug("::handleProperties path : " + path);
        // As in the CATNls branch, existing entries are loaded so that unrelated keys are kept.
        Properties allprops = new Properties();

        // try loading the property file
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            allprops.load(in);

        } catch (FileNotFoundException e) {
            debug("handleProperties::FileNotFoundException caught");
            e.printStackTrace();
            return E_INTERNAL_ERROR;
        } catch (IOException e) {
            debug("handleProperties::IOException caught");
            e.printStackTrace();
            return E_INTERNAL_ERROR;
        } finally {
            // A failed close here also turns a successful load into E_INTERNAL_ERROR.
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    debug("handleProperties::Problem while closing file");
                    return E_INTERNAL_ERROR;
                }
            }
        }

        // trace the current values
        String currentProPropertiesKeyValue = "";
        debug("handleProperties::showing properties :");
        // Here the copy is stored unquoted; values must be at least as long as keys.
        final String[] clonedKeys = values.clone();
        
        for (int j = 0; j < keys.length; j++) {
            debug("handleProperties::Retrieving " + keys[j]);
            currentProPropertiesKeyValue = allprops.getProperty(keys[j]);
            debug("handleProperties::current property for " + keys[j]
                    + " is " + currentProPropertiesKeyValue);
        }

        // Now add the new ones to combine them to the existing file
        debug("handleLClangProperties::Setting properties :");
        // A key that is already present gets its value replaced; a new key is added.
        for (int i = 0; i < keys.length; i++)
            allprops.setProperty(keys[i], clonedKeys[i]);

        // writing the new file
        int returnValue = writePropertiesFile(allprops, path);
        if (returnValue != S_OK) {
            debug("Problem with " + propertiesFileName + " writing ...");
            return E_INTERNAL_ERROR;
        }

        // The properties copy always goes to WEB-INF/classes in the distrib tree; a copy failure
        // is only traced.
        if (copyToDistribPath) {
            File f2 = new File(Filepath);
            String WebAppName2 = LifecycleUtilities.getWebApplicationName(f2,
                    "distrib");
            File ff2 = new File(f2, "distrib/" + WebAppName2
                    + "/WEB-INF/classes/" + propertiesFileName);
            String distribpath = ff2.getPath();
            // copy to distrib
            try {
                LifecycleUtilities.copyFileFromSourcetoDest(path, distribpath);
            } catch (IOException e) {
                debug("handleProperties::Problem whith copyFileFromStagingtoDistrib");
                e.printStackTrace();
            }
        }

        // The local Properties is emptied before returning S_OK.
        allprops.clear();
        debug("::handleLClangProperties ... returning S_OK");
        return S_OK;
    }

    /**
     * Method that writes CATNls file ...
     * 
     * @param properties
     *            properties
     * @param fileTOWriteTo
     *            the file to write into
     * @return returnValue (0 or ERROR)
     */
    private int writeCATNLsFile(Properties properties, File fileTOWriteTo) {

        debug("::Inside writeCATNLsFile");

        // bufferedStream on the file (overwrites its content)
        BufferedWriter bw = null;
        try {
            // FileWriter truncates the staging catalog, so it ends up holding exactly the lines
            // written from properties.
            FileWriter aVisuFile = new FileWriter(fileTOWriteTo);
            bw = new BufferedWriter(aVisuFile);
            // A null result means a write failed; the finally block still closes the writer.
            if (writePropinCATNLSWriter(properties, bw) == null)
                return E_INTERNAL_ERROR;
        } catch (IOException e1) {
            debug("::handleLClangProperties::IOException Caught while dealing with CATNLSFile");
            e1.printStackTrace();
            return E_INTERNAL_ERROR;
        }

        finally {
            // Closing flushes the buffer; a failed close returns E_INTERNAL_ERROR before the
            // stream copy is attempted.
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e1) {
                    debug("::handleLClangProperties::IOException Caught while closing CATNLSFile");
                    e1.printStackTrace();
                    return E_INTERNAL_ERROR;

                }
            }
        }

        // write the new document to the outputstream
        debug("::writeCATNLsFile::registering to outputStream");
        OutputStream outputStream = null;
        BufferedWriter bw2 = null;
        try {
        		// Second pass: the same lines go to the UI stream under the file name with the
        		// first "_TeamCustom" removed, for example "LCStates_TeamCustom.CATNls" becomes
        		// "LCStates.CATNls".
        		String fileName = fileTOWriteTo.getName() ;
        		String removedSubString = "_TeamCustom";
        		int pos = fileTOWriteTo.getName().indexOf(removedSubString);
        		if(pos >= 0)
        		{
        			final int endIndex = pos + removedSubString.length();
        			fileName = fileName.substring(0, pos) + fileName.substring(endIndex);
        			debug ("writeCATNLsFile::Resetting CATNLS FileName to = "  + fileName );
        		}
        		
                // The stream is requested for this entry name and the name
                // ParameterizationCATNls.zip; a UIStreamException aborts with E_INTERNAL_ERROR.
                outputStream = UIStreamUtilities.getOutputStream(
                        getContext(),
                        fileName,
                        "ParameterizationCATNls.zip");
            // OutputStreamWriter without a charset encodes with the platform default.
            final OutputStreamWriter aWriter = new OutputStreamWriter(
                    outputStream);
            bw2 = new BufferedWriter(aWriter);
            // Write errors are caught inside writePropinCATNLSWriter and show up as null, so only
            // UIStreamException is caught here.
            if (writePropinCATNLSWriter(properties, bw2) == null)
                return E_INTERNAL_ERROR;
        } catch (UIStreamUtilities.UIStreamException ee) {
            debug("writeCATNLsFile::UIStreamException Caught");
            ee.printStackTrace();
            return E_INTERNAL_ERROR;
        } finally {
            // Closing bw2 also closes the wrapped OutputStreamWriter and the output stream.
            if (null != bw2) {
                try {
                    bw2.close();
                } catch (IOException ee) {
                    debug("writeCATNLsFile::Problem while closing Stream");
                    return E_INTERNAL_ERROR;
                }
            }
        }
        debug("::writeCATNLsFile::All is OK, returning");
        return S_OK;
    }

    /**
     * Method that will write CATNLs file into already created BufferedWriter
     * 
     * @param properties
     *            Initial Properties filled in
     * @param bw
     *            users BufferedWriter
     * @return BufferedWriter modified writer, or null if a write failed
     */
    private BufferedWriter writePropinCATNLSWriter(Properties properties,
            BufferedWriter bw) {
        debug("writePropinCATNLSWriter");
        // Reading properties and writing to formatted propertyline
        Enumeration en = properties.propertyNames();
        String key = "";
        String propertyLine = "";
        try {
            while (en.hasMoreElements()) {
                key = (String) en.nextElement();
                String value = properties.getProperty(key);
                // Each line has the form key=  value with two blanks, for example LCStates.Ready=
                // "Ready";.
                propertyLine = key + "=  " + value;
                // Any line that contains "//" in the key or the value is left out, so such an
                // entry disappears from the rewritten file and from the stream.
                if (propertyLine.indexOf("//") >= 0) {
                    debug("::writePropinCATNLSWriter::skipping " + propertyLine);
                    continue;
                }

                debug("::writePropinCATNLSWriter::registering "
                        + propertyLine);
                bw.write(propertyLine);
                bw.newLine();
            }
        } catch (IOException e1) {
            debug("writePropinCATNLSWriter::IOException Caught");
            e1.printStackTrace();
            // null is the failure signal; the writer is not closed here because the caller's
            // finally block closes it.
            return null;
        }
        return bw;
    }
    /**
     * Method that writes the properties to the file and closes it
     * 
     * @param properties
     * @param filePath
     * @return returnValue S_OK or E_INTERNAL_ERROR
     */
    private int writePropertiesFile(Properties properties, String filePath) {
        debug("::Inside writePropertiesFile");
        FileOutputStream out = null;
        int returnValue = S_OK;
        try {
            // FileOutputStream truncates the existing file before store writes the full set.
            out = new FileOutputStream(filePath);
            try {
                // A null comment means store writes only its timestamp header line before the
                // entries.
                properties.store(out, null);
            } catch (IOException e) {
                debug("::writePropertiesFile::IOException Caught");
                e.printStackTrace();
                // The error is recorded, not returned at once, so the finally block still closes
                // the stream before returnValue is returned.
                returnValue = E_INTERNAL_ERROR;
            }
        } catch (FileNotFoundException e) {
            debug("::writePropertiesFile::FileNotFoundException Caught");
            e.printStackTrace();
            returnValue = E_INTERNAL_ERROR;
        } finally {
            // A close failure also sets E_INTERNAL_ERROR, even after a successful store.
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    debug("Problem while closing file");
                    returnValue = E_INTERNAL_ERROR;
                }
            }
        }
        return returnValue;
    }

}
