// Stand-in for the query engine's abort signal: thrown after the error is posted, to end the operation.
package com.calnera.plmql.cmd;

public class VPLMAbortException extends RuntimeException {

    public VPLMAbortException() {
        super("operation aborted");
    }
}
