package com.calnera.vplm.mqljgenerator;

/**
 * Feature not Supported by MQL Generator
 */
public class MQLGeneratorNotSupported extends MQLGeneratorException {
    private static final long serialVersionUID = 1L;

    /**
     * Package-private constructor; being a subtype, it is caught by any handler for
     * MQLGeneratorException.
     */
    MQLGeneratorNotSupported(String msg) {
        super(msg);
    }
}
