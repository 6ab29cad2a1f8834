/*
 * Turns the command-line words into a limit and a comma-separated type list for the migration. The
 * constructor walks the arguments once. Two flags remember whether the previous word was -limit or
 * -types, so the next word is read as that flag's value. Each flag is honoured only the first time
 * it appears. Any other word is reported as ignored, and the getters expose the parsed results.
 */
package com.calnera.vplm.parameterizationERAttributeMigration;

import matrix.util.MatrixException;

//----------------------------------------------------------------------------
/**
 * Utility class for argument parsing.
 *
 *
 */
public class ArgumentParser {
    //------------------------------------------------------------------------
    private static final String LIMIT_FLAG = "-limit";
    private static final String TYPES_FLAG = "-types";

    //------------------------------------------------------------------------
    private int _limit;
    private String _types;

    //------------------------------------------------------------------------
    /**
     * Constructor.
     */
    public ArgumentParser(String[] args) throws MatrixException {
        // LIMIT_NOT_SPECIFIED also marks that -limit has not been seen yet, which the first branch
        // tests.
        _limit = NewTypingDataMigration.LIMIT_NOT_SPECIFIED;
        _types = null;

        boolean expectLimit = false;
        boolean expectTypes = false;
        int argPos = 0;

        for (final String argStr : args) {
            // One-based position, used only in the ignored-argument message.
            argPos++;
            if (LIMIT_FLAG.equals(argStr) &&
                _limit == NewTypingDataMigration.LIMIT_NOT_SPECIFIED) {
                // A -limit with no value after it leaves the limit at 0, not unspecified.
                _limit = 0;
                expectLimit = true;
                expectTypes = false;
            } else if (TYPES_FLAG.equals(argStr) && _types == null) {
                if (_types == null) {
                    _types = "";
                }
                expectLimit = false;
                expectTypes = true;
            } else if (expectLimit) {
                try {
                    // "abc" throws and lands in the catch, and "-5" parses but is rejected below.
                    // Both set LIMIT_ERROR, which makes migrate return before touching any type.
                    final int lim = Integer.parseInt(argStr);
                    if (lim >= 0) {
                        _limit = lim;
                    } else {
                        System.out.println("limit '" + argStr +
                                           "' is invalid");
                        _limit = NewTypingDataMigration.LIMIT_ERROR;
                    }
                } catch (final Exception exc) {
                    System.out.println("limit '" + argStr +
                                       "' is invalid");
                    _limit = NewTypingDataMigration.LIMIT_ERROR;
                }
                expectLimit = false;
                expectTypes = false;
            } else if (expectTypes) {
                // The raw string is kept and split later by getTypes. A second -types right after
                // the first is not a flag any more, so it is stored here as the value.
                _types = argStr;
                expectLimit = false;
                expectTypes = false;
            } else {
                System.out.println("Argument " + argPos + " '" + argStr +
                                   "' ignored");
            }
        }
    }

    //------------------------------------------------------------------------
    /**
     * Retrieves the limit.
     * @return an <CODE>int</CODE> value;
     *         possible values are LIMIT_NOT_SPECIFIED or a non-negative number.
     *         LIMIT_ERROR if limit incorrectly specified.
     */
    public int getLimit() {
        return _limit;
    }

    //------------------------------------------------------------------------
    /**
     * Retrieves the list of types.
     * @return an array of <CODE>String</CODE> values.
     *         If TYPES is not specified, returns <CODE>null</CODE>.
     *         If TYPES is empty, returns an array of size 0.
     */
    public String[] getTypes() {
        if (_types == null) {
            return null;
        } else if ("".equals(_types.trim())) {
            // A -types with no value, or one that is only blanks, gives an empty array, so no type
            // is migrated.
            return new String[0];
        } else {
            // For example, "Part, SW Drawing For Team" gives "Part" and " SW Drawing For Team".
            // Spaces are not removed here, and migrate trims each name.
            return _types.split("\\,");
        }
    }

} //End Class ArgumentParser
//----------------------------------------------------------------------------
