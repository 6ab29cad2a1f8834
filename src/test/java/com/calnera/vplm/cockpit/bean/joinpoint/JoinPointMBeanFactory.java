// Test stand-in for the platform's cockpit join point factory: a join point that keeps the name and server it was made for.
package com.calnera.vplm.cockpit.bean.joinpoint;

import javax.management.MBeanServerConnection;

public class JoinPointMBeanFactory {

    public static JoinPointItf getOrRegisterCockpitMBean(MBeanServerConnection server, String name) {
        return new CockpitJoinPoint(name, server);
    }

    public record CockpitJoinPoint(String name, MBeanServerConnection server) implements JoinPointItf {

        @Override
        public Long entryPoint() {
            return 0L;
        }

        @Override
        public void exceptionPoint(Long context) {
        }

        @Override
        public void errorPoint(Long context) {
        }

        @Override
        public void exitPoint(Long context) {
        }
    }
}
