package com.calnera.vplm.cockpit.bean.joinpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.jupiter.api.Test;

import com.calnera.vplm.cockpit.bean.joinpoint.JoinPointMBeanFactory.CockpitJoinPoint;
import com.calnera.vplm.cockpit.server.cockpit.CockpitRemoteMBeanServerFactory;

class JoinPointFactoryItfTest {

    @Test
    void getsTheCockpitJoinPointForTheName() {
        CockpitJoinPoint remote = (CockpitJoinPoint) JoinPointFactoryItf.getJoinPoint("PLMQuery", true);
        assertEquals("PLMQuery", remote.name());
        assertSame(ManagementFactory.getPlatformMBeanServer(), remote.server());
        assertTrue(CockpitRemoteMBeanServerFactory.lastRemote);

        CockpitJoinPoint local = (CockpitJoinPoint) JoinPointFactoryItf.getJoinPoint("PLMSave");
        assertEquals("PLMSave", local.name());
        assertFalse(CockpitRemoteMBeanServerFactory.lastRemote);
    }

    @Test
    void withoutTheCockpitGivesNullAndStopsTrying() throws Exception {
        // The part's classes alone, without the cockpit classes the test class path adds.
        URL classes = JoinPointFactoryItf.class.getProtectionDomain().getCodeSource().getLocation();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        try (URLClassLoader platformless = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader())) {
            Method getJoinPoint = platformless.loadClass(JoinPointFactoryItf.class.getName()).getMethod("getJoinPoint", String.class);
            System.setErr(new PrintStream(err, true));
            assertNull(getJoinPoint.invoke(null, "PLMQuery"));
            assertNull(getJoinPoint.invoke(null, "PLMQuery"));
        } finally {
            System.setErr(stderr);
        }
        assertEquals("VPLMCockpit - Cannot use cockpit's services because of...\n\tjava.lang.ClassNotFoundException"
                + " - com.calnera.vplm.cockpit.server.cockpit.CockpitRemoteMBeanServerFactory" + System.lineSeparator(), err.toString());
    }
}
