// Stand-in for the platform's cockpit server factory: the MBean server join points register in, the JVM's own (the one JMX clients see) when remote, else one private to the process.
package com.calnera.vplm.cockpit.server.cockpit;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerFactory;

public class CockpitRemoteMBeanServerFactory {

    private static final CockpitRemoteMBeanServerFactory INSTANCE = new CockpitRemoteMBeanServerFactory();

    private final MBeanServer local = MBeanServerFactory.newMBeanServer();

    public static CockpitRemoteMBeanServerFactory getInstance() {
        return INSTANCE;
    }

    public MBeanServerConnection getServerConnection(boolean remote) {
        return remote ? ManagementFactory.getPlatformMBeanServer() : local;
    }
}
