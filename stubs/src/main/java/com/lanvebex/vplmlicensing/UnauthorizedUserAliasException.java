// Stand-in for the platform's licensing exception: a person alias the licence server does not authorize.
package com.lanvebex.vplmlicensing;

public class UnauthorizedUserAliasException extends matrix.util.MatrixException {

    public UnauthorizedUserAliasException(String message) {
        super(message);
    }
}
