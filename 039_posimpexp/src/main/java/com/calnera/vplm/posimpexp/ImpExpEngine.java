package com.calnera.vplm.posimpexp;

import com.lanvebex.plmsecurity.util.Logger;
import com.lanvebex.vplmsecurity.util.TCLDump;

import java.io.FileOutputStream;
import java.io.IOException;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/**
 * Import/Export engine class
 * @level public
 */
public abstract class ImpExpEngine
{
    public static final char SEPARATOR_DEFAULT = ';';
    /**
     * VERSIONS and VERSION_ALIASES are parallel arrays matched by index, so they must keep the
     * same length and order. The last entry becomes VERSION_CURRENT.
     */
    private static final int[] VERSIONS = { 
        204,
        205,
        206,
        207,
        208,
        209,
        210,
        211,
        212,
        213,
        214,
        215,
        216,
        417,
        418,
        419,
        420,
        421,
    };
    /**
     * The first alias in each row is the canonical name that getVersionAlias returns; any later
     * aliases are accepted only as input.
     */
    private static final String[][] VERSION_ALIASES = {
        {"V6R2008-1.0"},        // 204
        {"V6R2008-2.0", "V6R2009"},   // 205
        {"V6R2009-1.0", "V6R2009x"},  // 206
        {"V6R2010"},            // 207
        {"V6R2010x"},           // 208
        {"V6R2011"},            // 209
        {"V6R2011x"},           // 210
        {"V6R2012"},            // 211
        {"V6R2012x"},           // 212
        {"V6R2013"},            // 213
        {"V6R2013x"},           // 214
        {"V6R2014"},            // 215
        {"3DEXPERIENCER2014x", "R2014x"},      // 216
        {"3DEXPERIENCER2015x", "R2015x"},      // 417
        {"3DEXPERIENCER2016x", "R2016x"},      // 418
        {"3DEXPERIENCER2017x", "R2017x"},      // 419
        {"3DEXPERIENCER2018x", "R2018x"},      // 420
        {"3DEXPERIENCER2019x", "R2019x"},      // 421        
    };
    public static final int VERSION_LOWEST = 0;
    public static final int VERSION_HIGHEST = Integer.MAX_VALUE;
    /**
     * Because this is derived from the array, appending a new version moves both the current and
     * the default version.
     */
    public static final int VERSION_CURRENT = VERSIONS[VERSIONS.length - 1];
    public static final int VERSION_DEFAULT = VERSION_CURRENT;
    public static final String NULL_DEFAULT = "$";

    private static Logger _monitor = Logger.getLogger ("Engine");

    protected int _version = VERSION_DEFAULT;
    protected char _separator = SEPARATOR_DEFAULT;
    protected String _null = NULL_DEFAULT;

    private Environment _environment = null;
    private String _reportFilePath = "";
    private FileOutputStream _reportFile = null;
    private Context _context = null;
    private boolean _isLicenseSupport = false;

    /**
    * Return current database version
    * @level public
    * @param context - Context used to access database
    * @return Current database version
    */
    public final String getDatabaseVersion (Context context)
        throws ImpExpException
    {
        try {
            MQLCommand mqlCommand = new MQLCommand ();
            // Two property names are queried because the version can be stored under either of
            // them; "|" is the separator of the tcl dump.
            mqlCommand.executeCommand (context, "print program $1 select $2 $3 dump $4 tcl", new String[] {"eServiceSystemInformation.tcl", "property[appVersionENOVIA VPM Multi-discipline Collaboration Platform].value", "property[appVersionENOVIA VPM Team Multi-discipline Collaboration Platform].value", "|"});

            String output = mqlCommand.getResult ();
            TCLDump outputDump = new TCLDump (output);
            String version = outputDump.get (0).getValue ();
            // The first property is empty when the version is stored under the second name, so the
            // second is tried as a fallback.
            if (version.length () == 0) {
                version = outputDump.get (1).getValue ();
            }

            // If both properties are empty, this is an error rather than an empty result.
            if (version.length () == 0) {
                System.err.println ("Error : Couldn't get version from database");
                throw new ImpExpException ("Empty database version");
            }

            return version;
        }
        catch (MatrixException exception) {
            System.err.println ("Error : Couldn't get version from database");
            System.err.println (exception.getMessage ());
            exception.printStackTrace (System.err);
            throw new ImpExpException (exception.getMessage ());
        }
    }

    /**
    * Return version number from version alias
    * @level public
    * @param versionAlias - version alias or version number
    * @return Version number
    */
    public static final int getVersion (String versionAlias) throws ImpExpException
    {
        if (versionAlias != null) {
            // look for alias
            for (int i = 0; i < VERSIONS.length; i++) {
                for (int j = 0; j < VERSION_ALIASES[i].length; j++) {
                    if (VERSION_ALIASES[i][j].equals (versionAlias)) {
                        return VERSIONS[i];
                    }
                }
            }
            // alias not found: maybe it's a number
            try {
                // Any integer is accepted, even one not in VERSIONS, so a version number is not
                // checked against the list.
                return new Integer (versionAlias).intValue ();
            }
            catch (NumberFormatException exception) {
                throw new ImpExpException ("Invalid version number " + versionAlias);
            }
        }
        else {
            throw new IllegalArgumentException ("Version alias must not be null");
        }
    }

    /**
    * Return version alias from version number
    * @level public
    * @return Version alias
    */
    public static final String getVersionAlias (int version)
    {
        // look for number in list
        for (int i = 0; i < VERSIONS.length; i++) {
            if (VERSIONS[i] == version) {
                // This returns the canonical alias; a number not in the list comes back as its
                // decimal text, for example 999 gives "999".
                return VERSION_ALIASES[i][0];
            }
        }
        // number is not in list: return it anyway
        return (new Integer (version)).toString ();
    }

    /**
    * Return current version
    * @level public
    * @return Current version
    */
    public final int getCurrentVersion ()
    {
        return VERSION_CURRENT;
    }

    /**
    * Return execution context
    * @level public
    * @return Execution context
    */
    public Environment getEnvironment ()
    {
        return _environment;
    }

    /**
    * Return license support
    * @level public
    * @return license support
    */
    public boolean getLicenseSupport ()
    {
        return _isLicenseSupport;
    }

    /**
    * Return Context
    * @level public
    * @return Context used
    */
    public Context getContext ()
    {
        return _context;
    }

    /**
    * Return monitor
    * @level protected
    * @return Monitor used to protocole methods entries and exits (debug feature)
    */
    protected Logger getMonitor ()
    {
        return _monitor;
    }

    /**
    * Initialisation: to be called when command interpreter begins
    * @level protected
    * @param context - Context used to access database
    */
    protected void initialize (Context context) throws ImpExpException
    {
        // A fresh Environment is built on every initialize, seeded from this engine's version,
        // separator and null fields, so changes to an earlier environment are dropped.
        if (context != null) {
            _context = context;
            _environment = new Environment ();
            _environment.setVersion (_version);
            _environment.setSeparator (_separator);
            _environment.setNull (_null);
        }
        else {
            throw new ImpExpException ("Context must not be null");
        }
    }

    /**
    * Open report file, truncate it if it was already existing
    * @level protected
    */
    protected void openReportFile () throws ImpExpException
    {
        // Only one report file may be open at a time. An empty path opens nothing and is not an
        // error, and later writes are then skipped.
        if (_reportFile == null) {
            if (0 < _reportFilePath.length ()) {
                try {
                    // A false append flag truncates an existing file.
                    _reportFile = new FileOutputStream (_reportFilePath, false);
                }
                catch (IOException exception1) {
                    throw new ImpExpException (exception1.getMessage ());
                }
            }
        }
        else {
            throw new ImpExpException ("Report file already opened");
        }
    }

    /**
    * Close report file
    * @level protected
    */
    protected void closeReportFile () throws ImpExpException
    {
        if (_reportFile != null) {
            try {
                _reportFile.close ();
            }
            catch (IOException exception1) {
                throw new ImpExpException (exception1.getMessage ());
            }
            // The field is cleared only after a successful close; if close fails, the stream stays
            // set and a later openReportFile will refuse.
            _reportFile = null;
        }
    }

    /**
    * Reset instance
    * @level protected
    */
    protected void reset ()
    {
        // The report file and its path are not touched here, so a report file that is still open
        // stays open.
        _monitor.traceEntry ("reset", null);

        _context = null;
        _environment = null;

        _monitor.traceExit ("reset", null);
    }

    /**
    * Sets execution context
    * @level public
    * @param environment - new execution context
    */
    public void setEnvironment (Environment environment)
    {
        if (environment != null) {
            _environment = environment;
        }
        else {
            throw new IllegalArgumentException ("Environment must not be null");
        }
    }

    /**
    * Set license support
    * @level public
    * @param flag - support level
    */
    public void setLicenseSupport (boolean flag)
    {
        _isLicenseSupport = flag;
    }

    /**
    * Set report file path
    * @level public
    * @param path - path to report file
    */
    public void setReportFilePath (String path) throws ImpExpException
    {
        // The path cannot change while the file is open, which keeps _reportFilePath in step with
        // the stream it describes.
        if (_reportFile == null) {
            _reportFilePath = path;
        }
        else {
            throw new ImpExpException ("Report file currently opened with path " + _reportFilePath);
        }
    }

    /**
    * Write line to report file using platform default encoding
    * @level protected
    * @param string - line to write
    */
    protected void writeReportLine (String string) throws ImpExpException
    {
        if (_reportFile != null) {
            try {
                // getBytes() uses the platform default charset, so the report encoding depends on
                // the host. Every line ends with "\n" whatever the platform.
                _reportFile.write (string.getBytes ());
                _reportFile.write ("\n".getBytes ());
            }
            catch (IOException exception1) {
                throw new ImpExpException (exception1.getMessage ());
            }
        }
    }
}
