/*
 * Formats import-progress messages for the current command line and sends each one to standard
 * output and to the import engine's own report. Message keys are the constants declared here, and
 * their values are the English message texts, some holding /P01 or /P02 markers. The key, one
 * parameter string, a status and a type go to the inherited getMessage. The result is then
 * preceded by the engine environment's current line number. Console output may also carry a fixed
 * prefix that is chosen once, when the class loads.
 */
package com.calnera.vplm.posimport.util;

import com.calnera.jsystem.util.Sys;
import com.calnera.vplm.posimpexp.util.ReportBase;
import com.calnera.vplm.posimpexp.util.Status;
import com.calnera.vplm.posimport.ImportEngine;

/**
 * Every member shown is static, so callers use the key constants and report through the class
 * name.
 */
public abstract class Report extends ReportBase {
	
    /**
     * The info, ok, warning and error groups exist only in the naming; the status that is actually
     * reported comes from the messageStatus argument, not from the key.
     */
    public static final String MESSAGEKEY_INFO_UNCHANGED                        = "Unchanged";
    public static final String MESSAGEKEY_INFO_ADDPRODUCT                       = "Adding product: /P01";
    public static final String MESSAGEKEY_INFO_ALREADYADDED                     = "Unchanged - value already added";
    public static final String MESSAGEKEY_INFO_NOTFOUND                         = "Unchanged - value not found";
    public static final String MESSAGEKEY_INFO_REMOVEPRODUCT                    = "Removing product: /P01";
    public static final String MESSAGEKEY_OK_PRODUCTSADDED                      = "Product(s) added";
    public static final String MESSAGEKEY_OK_PRODUCTSREMOVED                    = "Product(s) removed";
    public static final String MESSAGEKEY_OK_ADDED                              = "Added";
    public static final String MESSAGEKEY_OK_ACTIVATED                          = "Activated";
    public static final String MESSAGEKEY_OK_CREATED                            = "Created";
    public static final String MESSAGEKEY_OK_DEACTIVATED                        = "Deactivated";
    public static final String MESSAGEKEY_OK_DELETED                            = "Deleted";
    public static final String MESSAGEKEY_OK_REMOVED                            = "Removed";
    public static final String MESSAGEKEY_OK_UPDATED                            = "Updated";
    public static final String MESSAGEKEY_OK_SAVE                               = "Changes saved";
    public static final String MESSAGEKEY_OK_SET                                = "Set";
    public static final String MESSAGEKEY_WARNING_ABORT                         = "Changes not saved";
    public static final String MESSAGEKEY_WARNING_CLOSEFILE                     = "Could not close import file: /P01";
    public static final String MESSAGEKEY_WARNING_COMMANDNOMORESUPPORTED        = "Command no more supported";
    public static final String MESSAGEKEY_WARNING_COMMANDNOTYETIMPLEMENT        = "Command not yet implemented";
    /**
     * Marker text such as /P01 and /P02 stays inside the key value; report hands its single
     * parameter string and the key to getMessage.
     */
    public static final String MESSAGEKEY_WARNING_EXTRAVALUE                    = "Extra value #/P01: \"/P02\"";
    public static final String MESSAGEKEY_WARNING_NOEXECUTE                     = "Command execution disabled";
    public static final String MESSAGEKEY_WARNING_NOSYNCHRO                     = "Synchro execution disabled";
    public static final String MESSAGEKEY_WARNING_SIMULATE                      = "Simulation mode enabled";
    public static final String MESSAGEKEY_ERROR_ACTIVATE                        = "Could not activate object: /P01";
    public static final String MESSAGEKEY_ERROR_ADDITEM                         = "Could not add item: /P01";
    public static final String MESSAGEKEY_ERROR_ADDPRODUCT                      = "Could not add product(s): /P01";
    public static final String MESSAGEKEY_ERROR_CREATEUPDATE                    = "Could not create or update object: /P01";
    public static final String MESSAGEKEY_ERROR_DEACTIVATE                      = "Could not deactivate object: /P01";
    public static final String MESSAGEKEY_ERROR_DELETE                          = "Could not delete object: /P01";
    public static final String MESSAGEKEY_ERROR_GETVALUE                        = "Could not parse command: Could not get value of attribute '/P01'";
    public static final String MESSAGEKEY_ERROR_INVALIDKEYWORD                  = "Could not process command: Invalid keyword /P01";
    public static final String MESSAGEKEY_ERROR_INVALIDVALUE                    = "Could not process command: Invalid value \"/P01\" for attribute '/P02'";
    public static final String MESSAGEKEY_ERROR_MISSINGVALUE                    = "Could not parse command: Missing value for attribute '/P01'";
    public static final String MESSAGEKEY_ERROR_OPENFILE                        = "Could not open import file";
    public static final String MESSAGEKEY_ERROR_PROCESS                         = "Could not process command: /P01";
    public static final String MESSAGEKEY_ERROR_READFILE                        = "Could not read import file";
    public static final String MESSAGEKEY_ERROR_REMOVEITEM                      = "Could not remove item: /P01";
    public static final String MESSAGEKEY_ERROR_REMOVEPRODUCT                   = "Could not remove product(s): /P01";
    public static final String MESSAGEKEY_ERROR_SAVE                            = "Could not save changes";
    public static final String MESSAGEKEY_ERROR_UNEXPECTED                      = "Could not process command: Unexpected error";
    public static final String MESSAGEKEY_ERROR_UNAUTHORIZEDVALUE               = "Could not process command: Unauthorized value \"/P01\" for attribute '/P02'";
    public static final String MESSAGEKEY_ERROR_UPDATEREADONLYATTRIBUTE         = "Could not update read-only attribute '/P01'";
    
    /**
     * Evaluated once at class load: if ODT_LOG_NAME is set to any value, even an empty one, every
     * console line gets this prefix; otherwise the prefix is empty.
     */
    private static final String MESSAGE_PREFIX                                  = Sys.getEnv("ODT_LOG_NAME") != null ? "VPLMPosODTImport: " : "";
    
    /**
     * Precondition: engine and its environment must be non-null, because both are dereferenced
     * before anything is printed. The line number is read when this is called, so call it while
     * the engine is still on the command being reported.
     */
    public static void report(ImportEngine engine, String messageKey, String parameter, Status messageStatus, String messageType) {
        StringBuffer buf = new StringBuffer(new Integer(engine.getEnvironment().getLineNumber()).toString());
        // right-align the line number in a 5-character column
        while (buf.length() < 5) {
        	// Inserting at index 0 pads on the left: 42 becomes "   42" after three passes, while
        	// a number of five or more digits, such as 123456, is left as it is and widens the
        	// column.
        	buf.insert(0, " ");
        }
        buf = new StringBuffer(buf.toString());
        // The formatted message follows the padded number directly with no separator, so any gap
        // after the column must come from getMessage.
        buf.append(getMessage(messageKey, parameter, messageStatus, messageType));
        String message = buf.toString();
        // Only this console copy carries MESSAGE_PREFIX.
        System.out.println(new StringBuffer(MESSAGE_PREFIX).append(message).toString());
        // The engine receives the line number again as a separate argument, plus the unprefixed
        // message that already starts with that number.
        engine.report(engine.getEnvironment().getLineNumber(), message);
    }
}
