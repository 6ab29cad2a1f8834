package com.calnera.vplm.session;

/**
 * Trace owner of a request: the user and the session it runs in
 */
public class VPLMTrace {

    private final String _User;
    private final String _Session;

    public VPLMTrace(String user, String session) {
        _User = user;
        _Session = session;
    }

    @Override
    public String toString() {
        // Gives "user@session". A null part prints as "null".
        return _User + "@" + _Session;
    }
}
