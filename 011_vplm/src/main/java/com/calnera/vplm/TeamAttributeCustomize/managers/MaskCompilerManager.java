package com.calnera.vplm.TeamAttributeCustomize.managers;

import com.lanvebex.vplmposmaskcompiler.MaskCompiler;
import com.calnera.vplm.TeamAttributeCustomize.AttributeCollection;
import com.calnera.vplm.TeamAttributeCustomize.AttributeCustomizeException;
import com.calnera.vplm.TeamAttributeCustomize.AttributeCustomizeFile;
import com.calnera.vplm.TeamAttributeCustomize.AttributeProperties;
import com.calnera.vplm.TeamAttributeCustomize.TeamAttributeCustomize;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Compiles the custom security mask and copies it between the staging and distrib areas.
 */
public class MaskCompilerManager implements IManager {
    private final MaskCompiler _maskCompiler;
    private final String _outputDirectory;
    private final String _additionalResourceDirectory;
    private final String _htmlDirectory;

    private final String _solution;

    private final AttributeCustomizeFile _securityMaskDefaultStaging;
    private final AttributeCustomizeFile _securityMaskCustomStaging;

    private final AttributeCustomizeFile _securityMaskDefaultDistrib;
    private final AttributeCustomizeFile _securityMaskCustomDistrib;

    private boolean isDeployed = false;

    private static final ParameterizationTrace _trace = ParameterizationTrace.get("TeamAttributeCustomize");

    private static void debug(String s) {
        _trace.traceText("MaskCompilerManager::" + s);
    }

    /**
     * Default Constructor. 
     * @param context The context should be set before calling any function; it must not be null
     * @param collection the static collection used in the intergation to be treated.
     * 
     * @throws AttributeCustomizeException if the context or collection is null, or if a file could not be retrieved
     * @throws MatrixException if there was a problem, corrupted database or broken connection
     */
    MaskCompilerManager(Context context, AttributeCollection collection)
            throws AttributeCustomizeException, MatrixException {
        debug("MaskCompilerManager");
        if(context == null || collection == null) {
            debug("MaskCompilerManager - Context is null.");
            throw new AttributeCustomizeException("MaskCompilerManager - Context or Solution is null.");
        }

        // Every branch reads the same solution; it names the solution-specific mask files below.
        if (AttributeCollection.isVPMCollection(collection)) {
            _solution = collection.getSolution();
        }
        else if (AttributeCollection.isCBPCollection(collection)) {
            _solution = collection.getSolution();
        }
        else if (AttributeCollection.isPartCollection(collection)) {
            _solution = collection.getSolution();
        }
        else {
            _solution = collection.getSolution();
        }

        AttributeCustomizeFile outputDirectory;
        AttributeCustomizeFile additionalResourceDirectory;

        try {
            // file kinds: 20 security mask directory, 10 additional resource directory,
            // 30 default security mask, 31 custom security mask
            outputDirectory = new AttributeCustomizeFile(context, "STAGING", 20);
            // Any failure while getting these files becomes one AttributeCustomizeException, and
            // the original cause is only printed.
            additionalResourceDirectory = new AttributeCustomizeFile(context, "STAGING", 10, "");

            _securityMaskCustomStaging = new AttributeCustomizeFile(context, "STAGING", 31, _solution);
            _securityMaskDefaultStaging = new AttributeCustomizeFile(context, "STAGING", 30, _solution);

            _securityMaskDefaultDistrib = new AttributeCustomizeFile(context, "distrib", 30, _solution);
            _securityMaskCustomDistrib = new AttributeCustomizeFile(context, "distrib", 31, _solution);

        }
        catch (Exception e) {
            debug("MaskCompilerManager - At least one file was not retrieved.");
            e.printStackTrace();
            throw new AttributeCustomizeException("MaskCompilerManager - At least one file was not retrieved.");
        }

        _outputDirectory = outputDirectory.getPath();
        // The compiler always gets a null HTML directory.
        _htmlDirectory = null;
        _additionalResourceDirectory = additionalResourceDirectory.getPath();

        _maskCompiler = new MaskCompiler();
        if (_maskCompiler == null) {
            debug("MaskCompilerManager - MaskCompiler is empty.");
            throw new AttributeCustomizeException("MaskCompilerManager - MaskCompiler is empty.");
        }
    }

    /**
     * This function will be use to handle the integration process
     * @param handledProperties All the properties that were previously handled and integrated by the other managers
     * @return the code result :<ul>
     * 0 success<br>
     * -1 custom security mask was not created<br>
     * negative copy result if the copy failed<br>
     * </ul>
     */
    @Override
    public int update(AttributeProperties[] handledProperties) {
        debug("update");
        // These settings are applied on every update, so one compiler instance can be reused by
        // update and remove.
        _maskCompiler.setHtmlDirectory(_htmlDirectory);
        _maskCompiler.setOutputDirectory(_outputDirectory);
        _maskCompiler.setAdditionalResourceDirectory(_additionalResourceDirectory);
        _maskCompiler.setMaskName("TeamDataCustom");
        _maskCompiler.setMaskSolution(_solution);

        // In ODT mode the compiler is not run; an empty custom mask file is created so that the
        // existence check below still passes. Failures here are only traced.
        if (TeamAttributeCustomize.getODTMode()) {
            debug("update - Compilation not executes - ODT");
            try {
                if (!_securityMaskCustomStaging.createNewFile()) {
                    debug("update - problem1 with _securityMaskCustomStaging.createNewFile()");
                }
            }
            catch (Exception e) {
                debug("update - problem2 with _securityMaskCustomStaging.createNewFile()");
            }
        }
        else {
            int code = _maskCompiler.run();
            debug("update - Compilation returned " + code);
            if (code != 0) {
                debug("update - Custom SecurityMask was not created.");
                return -1;
            }
        }

        int code = 0;
        // Whether the compiler or the ODT branch ran, success is judged by the custom mask
        // file existing in staging. A compile that returns a nonzero code has already
        // returned -1 above.
        if (_securityMaskCustomStaging.exists()) {
            // The freshly built custom mask also becomes the default mask in staging, so deploy
            // later copies the same content to both distrib files.
            int ret = _securityMaskCustomStaging.copyContentTo(_securityMaskDefaultStaging);
            code += ret;
            // A negative copy result is passed back as is; any non-negative copy result is
            // reported as 0.
            if (code < 0) {
                return code;
            }
            return 0;
        }

        debug("update - Custom SecurityMask was not created.");
        return -1;
    }

    /**
     * Nothing to check for this manager.
     * @param properties All the properties were previously handled and integrated by the other managers
     * @return the given properties unchanged
     */
    @Override
    public AttributeProperties[] checkDone(AttributeProperties[] properties) {
        debug("checkDone");
        return properties;
    }

    @Override
    public int deploy() {
        debug("deploy");
        // This is set before any copy, so even a failed deploy makes rollback skip the restore.
        isDeployed = true;

        int code = 0;
        // Without a custom mask in staging, nothing is copied and -1 is returned, which matches
        // the update failure code. Otherwise both copy results are summed, so any failed copy
        // makes the total nonzero.
        if (_securityMaskCustomStaging.exists()) {
            int ret = _securityMaskCustomStaging.copyContentTo(_securityMaskCustomDistrib);
            code += ret;
            ret = _securityMaskDefaultStaging.copyContentTo(_securityMaskDefaultDistrib);
            code += ret;
            return code;
        }

        return -1;
    }

    @Override
    public int rollback() {
        debug("rollback");
        if (isDeployed) {
            debug("rollback - is already deployed");
            // Once deploy has run, rollback copies nothing and returns 1 instead of 0, so callers
            // can tell that the distrib files were left as they are.
            return 1;
        }

        int code = 0;
        // The default mask in staging is always restored from distrib. The custom mask is restored
        // only when distrib already holds one, so a first integration keeps the new staging file.
        int ret = _securityMaskDefaultDistrib.copyContentTo(_securityMaskDefaultStaging);
        code += ret;

        //we need to check if an older custom exists in distrib.
        if (_securityMaskCustomDistrib.exists()) {
            ret = _securityMaskCustomDistrib.copyContentTo(_securityMaskCustomStaging);
            code += ret;
        }

        return code;
    }

    @Override
    public int remove(AttributeProperties[] properties) {
        // Removal redoes the full compile and copy cycle from the current state.
        return update(properties);
    }
}
