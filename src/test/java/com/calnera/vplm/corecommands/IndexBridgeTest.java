/*
 * Runs the index bridge commands end to end against a local HTTP server acting as the index
 * server. A KOALA.properties file pointing at that server's port is written once for the class and
 * named through the KoalaConfPath system property, whose earlier value is restored at the end. The
 * root handler records each request's URI and body in a shared buffer and answers a fixed
 * IDXResponse, while requests under /T9/ get status 500. Tests that read the buffer clear it
 * first. The daemon test runs main in a child JVM, and the last test drives
 * IDXPostProcOutputStream directly.
 */
package com.calnera.vplm.corecommands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.m1sidlserver.m1sidlservlet.SidlServletSession;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATSidlException;
import com.calnera.vplm.index3dcommands.IDXDaemonConnector;
import com.calnera.vplm.koala.pool.KoalaConnectionPool;
import com.calnera.vplm.koala.pool.KoalaConnectionPoolNoCheck;
import com.calnera.vplm.koala.pool.KoalaDaemonProperties;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import matrix.db.Context;
import matrix.db.KernelScript;
import matrix.util.MatrixException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IndexBridgeTest {

    @TempDir
    static Path dir;

    /** The index server: the connection pool reads KOALA.properties once a run, so both tests share it. */
    static HttpServer listener;
    /**
     * Written by the server's handler and read by the tests; each request appends its URI, a space
     * and its body.
     */
    static final StringBuilder received = new StringBuilder();
    /**
     * The KoalaConfPath value from before the class ran, or null when it was unset, so that
     * stopTheIndexServer can put it back.
     */
    static String confPath;

    @BeforeAll
    static void startTheIndexServer() throws Exception {
        // Port 0 lets the system pick a free port, which is later read back from getAddress.
        listener = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // For the first bridge test this records "/T1/sdam/SidlChunked?cmd=Sidl+Request
        // 0,Query,FIND bolt".
        listener.createContext("/", exchange -> {
            received.append(exchange.getRequestURI()).append(' ')
                    .append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Every request on the root context gets this same body, with status 200 and the
            // body's exact length.
            byte[] answer = "<IDXResponse><Row>42</Row></IDXResponse>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        // HttpServer routes a request to the context with the longest matching path prefix, so
        // /T9/ requests come here and not to the root handler.
        listener.createContext("/T9/", exchange -> {   // tenant T9: the index server fails
            // A length of -1 sends the status without a body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        listener.start();
        // One pooled connection on the listener's port; the file must exist before the pool first
        // reads it.
        Files.writeString(dir.resolve("KOALA.properties"), "KoalaHostName=localhost\nKoalaPoolSize=1\nKoalaPortBase="
                + listener.getAddress().getPort() + "\n");
        // System.setProperty returns the previous value, which is kept for the restore.
        confPath = System.setProperty("KoalaConfPath", dir.toString());
    }

    @AfterAll
    static void stopTheIndexServer() {
        listener.stop(0);
        // Clearing the property when it was unset before, rather than setting it to null, avoids
        // the exception setProperty throws on a null value.
        if (confPath == null) System.clearProperty("KoalaConfPath"); else System.setProperty("KoalaConfPath", confPath);
    }

    @Test
    void indexBridgeForwardsThroughTheKoalaPoolToTheListenerOfKoalaProperties() throws Exception {
        received.setLength(0);
        KernelScript.answers(dir, "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The request travels Base64-encoded; the recorded body below shows that the bridge
        // forwards it decoded.
        String request = Base64.getEncoder().encodeToString("0,Query,FIND bolt".getBytes(StandardCharsets.UTF_8));
        SidlCommandsTest.call("IndexBridgeProcessor", SidlCommandsTest.loggedIn("alice"),
                SidlCommandsTest.header(2, request, "user=alice", "onlineinstance=T1"), out);
        // The onlineinstance T1 becomes the first path segment ahead of the server URI.
        assertEquals("/T1/sdam/SidlChunked?cmd=Sidl+Request 0,Query,FIND bolt", received.toString());
        assertEquals("<IDXResponse><Row>42</Row></IDXResponse>", out.toString(StandardCharsets.UTF_8));
    }

    @Test
    void anIndexServerErrorIsReportedNotAnsweredAsAnEmptyResponse() throws Exception {
        KernelScript.answers(dir, "");
        String request = Base64.getEncoder().encodeToString("0,Query,FIND bolt".getBytes(StandardCharsets.UTF_8));
        // Tenant T9 hits the 500 handler, and the command must throw rather than write an empty
        // answer.
        assertThrows(CATSidlException.class, () -> SidlCommandsTest.call("IndexBridgeProcessor", SidlCommandsTest.loggedIn("alice"),
                SidlCommandsTest.header(2, request, "user=alice", "onlineinstance=T9"), new ByteArrayOutputStream()));
    }

    /** Both pools built from daemon properties in a JVM of their own (each pool is single per run). */
    public static void main(String[] args) throws Exception {
        KoalaDaemonProperties daemon = new KoalaDaemonProperties();
        daemon.setDaemonURL("localhost", args[0]);
        daemon.setServerURI("sdam/SidlChunked?cmd=Sidl+Request");
        System.out.println(KoalaConnectionPool.getInstance(daemon).getConnection().getServerURL(null));
        System.out.println(KoalaConnectionPoolNoCheck.getInstance(daemon).getConnection().getServerURL(null));
    }

    @Test
    void daemonPropertiesTakeTheirConnectionsFromTheDaemon() throws Exception {
        // The daemon's start request is answered with the listener's own port, so the connections
        // built from it lead back to this server.
        int port = listener.getAddress().getPort();
        listener.createContext("/sdam/SrvFactory", exchange -> {   // the daemon starts a server on the listener's port
            byte[] answer = ("<doc><operation><result port=\"" + port + "\"/></operation></doc>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        // The child JVM runs main with the same class path and the port as its argument; its
        // errors go to this process's error stream.
        Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), IndexBridgeTest.class.getName(), String.valueOf(port))
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String out = new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        child.waitFor();
        // Each pool prints one URL followed by a newline, and both must be this one, so the
        // expected output is the line twice.
        String url = "http://localhost:" + port + "/sdam/SidlChunked?cmd=Sidl+Request\n";
        assertEquals(url + url, out);
    }

    @Test
    void aDaemonThatCannotBeReachedAnswersNoTable() throws Exception {
        // The listener answers the start request, so the connector returns a non-null result.
        assertNotNull(new IDXDaemonConnector("localhost", String.valueOf(listener.getAddress().getPort()))
                .startServer("start", "40100", "1", "3000", "alice", "s1"));
        int closed;
        // Opening a socket on port 0 and closing it right away gives a port with nothing behind
        // it, and the connector must then return null.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertNull(new IDXDaemonConnector("localhost", String.valueOf(closed)).startServer("start", "40100", "1", "3000", "alice", "s1"));
    }

    @Test
    void textBridgeRelaysTheIndexServersText() throws Exception {
        received.setLength(0);
        KernelScript.answers(dir, "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SidlCommandsTest.call("IndexBridgeProcessorTxt", SidlCommandsTest.loggedIn("alice"),
                SidlCommandsTest.header(2, "0,Query,FIND bolt\n", "user=alice", "onlineinstance=T1"), out);
        // The text bridge sends a 1 line and a 0,TenantId line carrying the tenant before the
        // query line itself.
        assertEquals("/T1/sdam/SidlChunked?cmd=Sidl+Request 1\n0,TenantId, 0T1\n0,Query,FIND bolt\n", received.toString());
        // The relayed answer gains an XML declaration and a newline after each row and after the
        // closing tag.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><IDXResponse><Row>42</Row>\n</IDXResponse>\n",
                out.toString(StandardCharsets.UTF_8));
    }

    @Test
    void aFailedCheckOfTheMarkedIdsFailsTheTextAnswer() throws Exception {
        // Every print bus command fails with the message checked at the end.
        KernelScript.answers(dir, "> print bus .*\n! no such object\n");
        IDXPostProcOutputStream idx = new IDXPostProcOutputStream();
        idx.init(new Context(":bos"), new ByteArrayOutputStream());
        // The ID marked NeedPostProc carries a PhyLoId, so finishJob has to look up that object,
        // and the scripted failure of that lookup must reach the caller.
        idx.write("<IDXResponse><ID NeedPostProc=\"1\" PhyLoId=\"AQIDBA==\">7</ID><Row><ComplexID>1</ComplexID></Row></IDXResponse>"
                .getBytes(StandardCharsets.UTF_8));
        // The MatrixException carries the kernel's message unchanged.
        assertEquals("no such object", assertThrows(MatrixException.class, idx::finishJob).getMessage());
    }
}
