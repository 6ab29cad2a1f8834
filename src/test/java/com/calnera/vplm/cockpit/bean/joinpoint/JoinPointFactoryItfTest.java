/*
 * Tests JoinPointFactoryItf.getJoinPoint in two setups. With the program's own classes, the
 * two-argument call with true gives a join point that is registered in the JVM's platform MBean
 * server under a type=JoinPoint name quoting the given name, while the one-argument call gives one
 * that is not registered there. The second test loads the factory afresh through a class loader
 * that cannot see the cockpit server package. It then calls getJoinPoint reflectively twice,
 * checks both calls return null, and checks that standard error holds exactly one message naming
 * the missing class.
 */
package com.calnera.vplm.cockpit.bean.joinpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.stream.Stream;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class JoinPointFactoryItfTest {

    /** The program's classes (no test classes) and slf4j, without the cockpit's server. */
    private static URLClassLoader programWithoutCockpit() throws Exception {
        // The jar or directory holding the factory, slf4j's API and its simple binding. With the
        // platform class loader as parent, the application class path is hidden, so these classes
        // are defined anew by this loader rather than shared with the test's copies.
        URL[] urls = Stream.of(JoinPointFactoryItf.class, LoggerFactory.class, Class.forName("org.slf4j.simple.SimpleLogger"))
                .map(c -> c.getProtectionDomain().getCodeSource().getLocation()).toArray(URL[]::new);
        return new URLClassLoader(urls, ClassLoader.getPlatformClassLoader()) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                // findClass runs only after the platform parent has failed, so refusing the server
                // package here makes it look absent from the class path.
                if (name.startsWith("com.calnera.vplm.cockpit.server.")) {
                    throw new ClassNotFoundException(name);
                }
                return super.findClass(name);
            }
        };
    }

    @Test
    void getsTheCockpitJoinPointForTheName() throws Exception {
        MBeanServer jvm = ManagementFactory.getPlatformMBeanServer();
        assertNotNull(JoinPointFactoryItf.getJoinPoint("PLMQuery", true));
        assertTrue(jvm.isRegistered(new ObjectName("com.calnera.vplm.cockpit:type=JoinPoint,name=\"PLMQuery\"")));
        assertNotNull(JoinPointFactoryItf.getJoinPoint("PLMSave"));
        // The one-argument form must not register the join point, unlike the call with true above.
        assertFalse(jvm.isRegistered(new ObjectName("com.calnera.vplm.cockpit:type=JoinPoint,name=\"PLMSave\"")), "local: not in the JVM's server");
    }

    @Test
    void withoutTheCockpitGivesNullAndStopsTrying() throws Exception {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // try-with-resources closes the loader and its open jars even when an assertion fails.
        try (URLClassLoader platformless = programWithoutCockpit()) {
            Method getJoinPoint = platformless.loadClass(JoinPointFactoryItf.class.getName()).getMethod("getJoinPoint", String.class);
            // The redirect comes after loadClass and getMethod, so only what getJoinPoint writes
            // is captured; autoflush makes sure it reaches the buffer.
            System.setErr(new PrintStream(err, true));
            assertNull(getJoinPoint.invoke(null, "PLMQuery"));
            // The second call must also give null without printing again: the exact comparison
            // below fails if the message appears twice.
            assertNull(getJoinPoint.invoke(null, "PLMQuery"));
        } finally {
            // Restored in finally so a failed assertion does not leave System.err redirected for
            // later tests.
            System.setErr(stderr);
        }
        assertEquals("VPLMCockpit - Cannot use cockpit's services because of...\n\tjava.lang.ClassNotFoundException"
                + " - com.calnera.vplm.cockpit.server.cockpit.CockpitRemoteMBeanServerFactory" + System.lineSeparator(), err.toString());
    }
}
