// Stand-in for the platform's web-service key: the credentials a caller sends with each call (no web session here).
package com.calnera.infra.ws.keymgt.v2;

import java.util.Hashtable;

public class ServiceKey {

    private final Hashtable<String, String> _credentials;

    public ServiceKey(Hashtable<String, String> credentials) {
        _credentials = credentials;
    }

    Hashtable<String, String> getCredentials() {
        return _credentials;
    }

    /** The HTTP request the key came with; calls played outside a web host have none. */
    public Object getRequest() {
        return null;
    }

    public String toString() {
        return "ServiceKey[" + _credentials.get("User") + "]";
    }
}
