package com.calnera.vplm.parameterizationERAttributeMigration;

//----------------------------------------------------------------------------
/**
 * Utility class for migration.
 *
 *
 */
public class MigrationUtilities {
    //------------------------------------------------------------------------
    /**
     * Split String according to splitter.
     * @param   value    String to be split
     * @param   splitter String used to split
     * @return  An string array of the split Strings
     */
    public static String[] splitString(final String value,
                                       final String splitter) {
        // Null or empty input gives an empty array, so callers' loops run zero times.
        if (value == null || "".equals(value)) {
            return new String[0];
        } else {
            final String[] result = new String[1];
            result[0] = value;
            if (splitter == null || "".equals(splitter)) {
                return result;
            } else {
                // The splitter is used as a regular expression. Trailing empty pieces are dropped
                // by String.split.
                return value.split(splitter);
            }
        }
    }
} //End Class MigrationUtilities
//----------------------------------------------------------------------------
