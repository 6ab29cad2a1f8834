// Test stand-in for the platform's cockpit server factory: hands out the JVM's own MBean server and notes whether a remote one was asked for.
package com.calnera.vplm.cockpit.server.cockpit;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServerConnection;

public class CockpitRemoteMBeanServerFactory {

    private static final CockpitRemoteMBeanServerFactory INSTANCE = new CockpitRemoteMBeanServerFactory();

    /** The remote flag of the last getServerConnection call. */
    public static Boolean lastRemote;

    public static CockpitRemoteMBeanServerFactory getInstance() {
        return INSTANCE;
    }

    public MBeanServerConnection getServerConnection(boolean remote) {
        lastRemote = remote;
        return ManagementFactory.getPlatformMBeanServer();
    }
}
