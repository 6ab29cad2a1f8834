/*
 * Tests the index servlet by calling its doGet method directly, with a dynamic proxy as the
 * request and an in-memory response. Before any test, both system properties point at one
 * temporary folder, and they are restored afterwards, so the servlet finds its properties file and
 * pid files there. A pid file holding this JVM's own pid stands for a running process, and one
 * holding the pid of a child that has exited stands for a dead one.
 */
package com.calnera.vplm.sidlservlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IndexServletTest {

    @TempDir
    static Path dir;

    /** GET with the query parameters; the response's status and page. */
    static String get(Map<String, String> params, NullHttpServletResponse resp) throws Exception {
        // The proxy answers any method call by looking up its first argument, taken as a String,
        // in params. A parameter missing from the map therefore reads as null.
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> params.get((String) a[0]));
        new IndexServlet().doGet(req, resp);
        // Flushed so the page the servlet wrote is in the captured stream before it is read.
        resp.flushBuffer();
        // The result is the status, a space, then the page decoded as UTF-8, for example "503
        // ...". The test relies on this shape when it uses startsWith("200 ") and substring(0, 3).
        return resp.getStatus() + " " + new String(((NullServletOutputStream) resp.getOutputStream()).getStreamContent(), StandardCharsets.UTF_8);
    }

    /**
     * Starts the "true" command and waits for it to exit, so the pid returned belongs to a process
     * that has already ended.
     */
    static long deadPid() throws Exception {
        Process p = new ProcessBuilder("true").start();
        p.waitFor();
        return p.pid();
    }

    static String logDir, confPath;

    @BeforeAll
    static void pointTheSettingsAtTheFolder() {
        // System.setProperty returns the previous value, which is kept here so restoreTheSettings
        // can put it back.
        logDir = System.setProperty("KoalaLogDir", dir.toString());
        confPath = System.setProperty("KoalaConfPath", dir.toString());
    }

    @AfterAll
    static void restoreTheSettings() {
        // A property that had no value before is cleared rather than set, because setProperty does
        // not accept a null value.
        if (logDir == null) System.clearProperty("KoalaLogDir"); else System.setProperty("KoalaLogDir", logDir);
        if (confPath == null) System.clearProperty("KoalaConfPath"); else System.setProperty("KoalaConfPath", confPath);
    }

    @Test
    void backEndAnswersTheStatusOfThePidFileAndFrontEndTheHttpCode() throws Exception {
        Files.writeString(dir.resolve("KOALA.properties"), "KoalaHostName=localhost\nKoalaMonitorURL=localhost\n"
                + "KoalaIndexControleFile=KOALALog-idx.pid\n");
        Files.writeString(dir.resolve("KOALALog-live.pid"), ProcessHandle.current().pid() + "\n");
        Files.writeString(dir.resolve("KOALALog-dead.pid"), deadPid() + "\n");
        // The status depends on the named pid file: 0 for a live process, 1 for a dead one, and 3
        // when the file does not exist.
        assertTrue(get(Map.of("file", "KOALALog-live.pid"), new NullHttpServletResponse()).contains("3DIndexControllerStatus=0"));
        assertTrue(get(Map.of("file", "KOALALog-dead.pid"), new NullHttpServletResponse()).contains("3DIndexControllerStatus=1"));
        assertTrue(get(Map.of("file", "KOALALog-none.pid"), new NullHttpServletResponse()).contains("3DIndexControllerStatus=3"));

        Map<String, String> check = Map.of("cmd", "monitoring", "operation", "check");
        Files.copy(dir.resolve("KOALALog-live.pid"), dir.resolve("KOALALog-idx.pid"));
        assertTrue(get(check, new NullHttpServletResponse()).startsWith("200 "));
        Files.copy(dir.resolve("KOALALog-dead.pid"), dir.resolve("KOALALog-idx.pid"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        assertEquals(503, Integer.parseInt(get(check, new NullHttpServletResponse()).substring(0, 3)));
    }
}
