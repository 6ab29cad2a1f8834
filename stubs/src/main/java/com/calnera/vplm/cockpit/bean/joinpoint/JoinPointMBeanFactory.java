// Stand-in for the platform's cockpit join point factory: registers one join point MBean a name in the given server and answers a JMX proxy of it; each exit logs the time since its entry.
package com.calnera.vplm.cockpit.bean.joinpoint;

import javax.management.JMException;
import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JoinPointMBeanFactory {

    public static JoinPointItf getOrRegisterCockpitMBean(MBeanServerConnection server, String name) throws JMException {
        ObjectName id = new ObjectName("com.calnera.vplm.cockpit:type=JoinPoint,name=" + ObjectName.quote(name));
        MBeanServer mbeans = (MBeanServer) server;
        if (!mbeans.isRegistered(id)) {
            mbeans.registerMBean(new StandardMBean(new CockpitJoinPoint(name), JoinPointItf.class), id);
        }
        return JMX.newMBeanProxy(server, id, JoinPointItf.class);
    }

    /** The monitoring context is the entry time in nanoseconds. */
    private static class CockpitJoinPoint implements JoinPointItf {

        private final Logger log;

        CockpitJoinPoint(String name) {
            log = LoggerFactory.getLogger("cockpit." + name);
        }

        @Override
        public Long entryPoint() {
            return System.nanoTime();
        }

        @Override
        public void exceptionPoint(Long context) {
            log.info("exception after {} ns", System.nanoTime() - context);
        }

        @Override
        public void errorPoint(Long context) {
            log.info("error after {} ns", System.nanoTime() - context);
        }

        @Override
        public void exitPoint(Long context) {
            log.info("exit after {} ns", System.nanoTime() - context);
        }
    }
}
