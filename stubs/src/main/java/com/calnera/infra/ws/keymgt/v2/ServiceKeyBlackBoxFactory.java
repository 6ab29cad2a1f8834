// Stand-in for the platform's web-service key store: a key's context is a new kernel context for its User and Password.
package com.calnera.infra.ws.keymgt.v2;

import java.util.Hashtable;

import matrix.db.Context;

public class ServiceKeyBlackBoxFactory {

    private static final ServiceKeyBlackBoxFactory INSTANCE = new ServiceKeyBlackBoxFactory();

    public static ServiceKeyBlackBoxFactory getBBInstance() {
        return INSTANCE;
    }

    /** A context not yet connected, for the key's user. */
    public Object getContextFromKey(ServiceKey key) {
        Context context = new Context("");
        context.setUser(key.getCredentials().get("User"));
        context.setPassword(key.getCredentials().getOrDefault("Password", ""));
        return context;
    }

    public Object getCredentialsFromKey(ServiceKey key) {
        return new Hashtable<>(key.getCredentials());
    }
}
