/*
 * An immutable value holding a client's user, IP address, MAC address and host name. Each value is
 * set once by the constructor and may be null.
 */
package com.calnera.vplm.session;

import java.io.Serializable;

/**
 * Client description (user, address, host) kept in the HTTP session
 */
public class ClientInfo implements Serializable {

    private final String _User;
    private final String _IP;
    private final String _Mac;
    private final String _HostName;

    public ClientInfo(String user, String ip, String mac, String hostName) {
        _User = user;
        _IP = ip;
        _Mac = mac;
        _HostName = hostName;
    }

    public String getUser() {
        return _User;
    }

    public String getIP() {
        return _IP;
    }

    public String getMac() {
        return _Mac;
    }

    public String getHostName() {
        return _HostName;
    }
}
