// Stand-in for the platform's service registry error.
package com.lanvebex.registry.client;

public class RegistryClientException extends Exception {

    public RegistryClientException(String message) {
        super(message);
    }
}
