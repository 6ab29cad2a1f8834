/*
 * Unchecked exception thrown for invalid parameters and generation failures. Its constructors are
 * package-private, so only this package creates it.
 */
package com.calnera.vplm.mqljgenerator;

/**
 * MQL Generator exception
 */
public class MQLGeneratorException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    MQLGeneratorException(String msg) {
        super(msg);
    }

    MQLGeneratorException(String msg, Throwable cause) {
        super(msg, cause);
    }

    MQLGeneratorException(Throwable cause) {
        super(cause);
    }
}
