/*
 * Drives the core command processors end to end through the SIDL servlet's request, response and
 * session classes, with KernelScript answering the kernel commands they send and keeping a journal
 * of them. The tests assert on both the bytes written out and that journal. The helpers build the
 * inputs: header writes the binary stream header most processors expect, loggedIn makes a session
 * already holding a Context, and read decodes binary responses. The tests cover logon and logout,
 * the basic-auth licence check, the expand transaction, stateless save commit and abort, check-in
 * and check-out tickets, and the index server query.
 */
package com.calnera.vplm.corecommands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.m1sidlserver.m1sidlservlet.SidlServletRequest;
import com.lanvebex.m1sidlserver.m1sidlservlet.SidlServletResponse;
import com.lanvebex.m1sidlserver.m1sidlservlet.SidlServletSession;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlStreamProcessor;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATSidlException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import matrix.db.Context;
import matrix.db.KernelScript;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SidlCommandsTest {

    @TempDir
    Path dir;

    /** Runs a processor as the SIDL servlet does: created by class name, the request's bytes in, the response's bytes out. */
    static void call(String processor, SidlServletSession session, byte[] body, ByteArrayOutputStream out) throws Exception {
        // The class is found by simple name in this package and built with its no-argument
        // constructor, so a wrong name fails here with ClassNotFoundException.
        CATISidlStreamProcessor p = (CATISidlStreamProcessor) Class.forName("com.calnera.vplm.corecommands." + processor)
                .getDeclaredConstructor().newInstance();
        // Exceptions thrown by execute propagate unchanged, which the assertThrows tests rely on;
        // whatever was written to out before the throw stays there.
        p.execute(new SidlServletRequest(session, new ByteArrayInputStream(body)), new SidlServletResponse(out));
    }

    /** A stream header: version, count, k=v parameters; then the body. */
    static byte[] header(int version, String body, String... params) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(version);
        out.writeInt(params.length);
        for (String p : params) {
            // The length is counted in UTF-8 bytes, not chars, so a parameter with non-ASCII text
            // still lines up with what follows.
            out.writeInt(p.getBytes(StandardCharsets.UTF_8).length);
            out.write(p.getBytes(StandardCharsets.UTF_8));
        }
        out.write(body.getBytes(StandardCharsets.UTF_8));
        return bytes.toByteArray();
    }

    static SidlServletSession loggedIn(String user) throws Exception {
        SidlServletSession session = new SidlServletSession();
        Context ctx = new Context(":bos");
        ctx.setUser(user);
        // The processors read the logged-in context from this attribute; logout removes it again.
        session.setAttribute("ematrix.context", ctx);
        return session;
    }

    @Test
    void logonAnswersRolesAndTokenAndLogoutClosesTheSession() throws Exception {
        // The kernel lists the two assignments with Designer first, and names Reader as the
        // preferred credentials.
        KernelScript kernel = KernelScript.answers(dir, """
                > print person alice select assignment dump \\|
                ctx::Designer.Acme.P1|ctx::Reader.Acme.P1
                > print person alice select property\\[preferredcredentials\\].value dump
                ctx::Reader.Acme.P1
                """);
        SidlServletSession session = new SidlServletSession();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The logon request is plain key=value lines with no binary header;
        // securitycontext=preferred asks for the preferred credentials above.
        call("Logon1Processor", session, "operation=PLMLogonMatrix\nuser=alice\npwd=secret\nsecuritycontext=preferred\n"
                .getBytes(StandardCharsets.UTF_8), out);
        String logon = out.toString(StandardCharsets.UTF_8);
        // Reader is listed first although the kernel answered Designer first.
        assertTrue(logon.contains("<response type=\"logon\">\n<listRoles nbRoles=\"2\">\n<role value=\"ctx::Reader.Acme.P1\"/>\n"
                + "<role value=\"ctx::Designer.Acme.P1\"/>"), logon);
        // The token is the user and the chosen role, each followed by "|".
        assertTrue(logon.contains("<status value=\"0\"/>\n<securityToken value=\"alice|ctx::Reader.Acme.P1|\"/>"), logon);
        assertTrue(kernel.journal().contains("connect localhost:bos user alice"));
        // The context kept in the session is switched to the preferred role.
        assertEquals("ctx::Reader.Acme.P1", ((Context) session.getAttribute("ematrix.context")).getRole());

        out.reset();
        // Logout, unlike logon, reads the binary header; the same session is reused so it can be
        // closed.
        call("LogoutProcessor", session, header(2, "operation=PLMLogoutMatrix\n", "user=alice"), out);
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("<response type=\"logout\">\n<status value=\"0\"/>"));
        assertNull(session.getAttribute("ematrix.context"));
        // Logout also drops the session's HTTP session.
        assertNull(session.getHttpSession());
    }

    @Test
    void logonAnswersTheVpmInstallationModeOfAServerNotInTeamMode() throws Exception {
        // The answer SMB must come back as ServerInstalledType in the logon response.
        KernelScript.answers(dir, "> print prog eServiceSystemInformation.tcl select property\\[Installation Mode ENOVIA VPM .*\nSMB\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        call("Logon1Processor", new SidlServletSession(), "operation=PLMLogonMatrix\nuser=alice\npwd=secret\n".getBytes(StandardCharsets.UTF_8), out);
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("<ServerInstalledType value=\"SMB\"/>"), out.toString(StandardCharsets.UTF_8));
    }

    @Test
    void logonWithWrongCredentialsAnswersTheError() throws Exception {
        KernelScript.answers(dir, """
                > connect .* user alice
                ! Invalid user name or password (1500037)
                """);
        SidlServletSession session = new SidlServletSession();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A refused connect both writes an error response and throws; the exception carries the
        // message key.
        CATSidlException e = assertThrows(CATSidlException.class, () -> call("Logon1Processor", session,
                "operation=PLMLogonMatrix\nuser=alice\npwd=wrong\n".getBytes(StandardCharsets.UTF_8), out));
        assertEquals("PLMProcessorMatrixAuth_00002", e.getKey());
        // Status 1 and the key wrapped with the kernel's message in CDATA are written before the
        // exception leaves execute.
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("<status value=\"1\"/>\n<![CDATA[PLMProcessorLogon."
                + "PLMProcessorMatrixAuth_00002 [Invalid user name or password (1500037)]]]>\n</response>"));
        // A failed logon stores no context in the session.
        assertNull(session.getAttribute("ematrix.context"));
    }

    @Test
    void basicAuthHeaderGivesTheLicenceCheckItsUser() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, "");
        for (String bu : List.of("bu", "xx")) {   // the password group's tag, else the header is refused
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(2);
            out.writeInt(4);   // two parameters; the user and the password groups count as two more
            // "ga" and "4" are written as length-prefixed strings like the two named parameters.
            for (String s : List.of("clientId=cl-10", "operation=PLMLogonBasicAuth", "ga", "4", "Ym9i", bu, "4", "cHdk")) {
                if (!s.startsWith("Ym9i") && !s.startsWith("cHdk"))
                    out.writeInt(s.length());   // a string; the base64 user (bob) and password follow their length raw
                // writeBytes writes one byte per char, which fits these ASCII strings.
                out.writeBytes(s);
            }
            CATSidlException e = assertThrows(CATSidlException.class, () -> call("ExpandProcessor", loggedIn("alice"),
                    bytes.toByteArray(), new ByteArrayOutputStream()));
            // With the accepted tag, the user from the header and the clientId reach the licence
            // check's message; with the other tag the header is refused with the BAuth_00002 key.
            assertTrue(e.getMessage().endsWith(bu.equals("bu") ? "[bob, cl-10]" : "BAuth_00002"), e.getMessage());
        }
        // Both attempts fail before any transaction is started.
        assertTrue(kernel.journal().stream().noneMatch(c -> c.startsWith("start transaction")));
    }

    @Test
    void expandBehindTheLicenceCheckParsesInAReadTransaction() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, "");
        Context ctx = new Context(":bos");
        ExpandProcessor p = new ExpandProcessor();
        // The protected steps are called directly, so there is no stream header or licence check;
        // this checks that expand runs in a read transaction.
        p.startTransaction(ctx);
        p.execute(ctx, null, new ByteArrayInputStream("expand PLMReference 1".getBytes(StandardCharsets.UTF_8)), new ByteArrayOutputStream());
        p.endTransaction(ctx);
        List<String> journal = kernel.journal();
        // The first command sent is the read transaction and the last is its commit.
        assertEquals("start transaction read", journal.get(0));
        assertEquals("commit transaction", journal.get(journal.size() - 1));
    }

    @Test
    void statelessSaveCommitsOrAbortsWithTheErrors() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, """
                > plmql save .*bad.*
                ! Business object PLMReference bad not found
                > plmql save .*
                <saved/>
                """);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        call("StatelessSaveProcessor", loggedIn("alice"), header(2, "save good", "user=alice"), out);
        assertEquals("<saved/>", out.toString(StandardCharsets.UTF_8).trim());
        // The body is sent after "plmql save" as it is, so "save good" becomes "plmql save save
        // good", inside an update transaction.
        assertTrue(kernel.journal().containsAll(List.of("start transaction update", "plmql save save good", "commit transaction")));

        out.reset();
        call("StatelessSaveProcessor", loggedIn("alice"), header(2, "save bad", "user=alice"), out);
        // A failed save throws nothing: the kernel's message comes back as an error element with
        // CDATA.
        assertEquals("<error><![CDATA[Business object PLMReference bad not found]]></error>", out.toString(StandardCharsets.UTF_8).trim());
        // The abort sits three entries from the end of the journal, so the failed save is rolled
        // back rather than committed.
        assertTrue(kernel.journal().get(kernel.journal().size() - 3).equals("abort transaction"), kernel.journal().toString());
    }

    @Test
    void ticketProcessorsAnswerTheFileServersTicketPerFile() throws Exception {
        // The one pattern answers both the check-in and the check-out ticket command with ticket
        // T1 and the file server URL.
        KernelScript.answers(dir, "> check(in|out) ticket vvs://s/F1 store http://mcs\nT1|http://fcs/s\n");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream request = new DataOutputStream(body);
        request.write(header(2, "", "user=alice"));   // then the MCS URL, the count and the files' VVS URLs
        request.writeInt(11);
        request.writeBytes("http://mcs/");
        // One file follows; 10 is the length of its VVS URL.
        request.writeInt(1);
        request.writeInt(10);
        request.writeBytes("vvs://s/F1");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        call("CheckinTicketProcessor", loggedIn("alice"), body.toByteArray(), out);
        // Check-in answers two ints, the file name taken from the URL's last segment, the ticket,
        // the file server URL, an int and the VVS URL; read adds "|more" if bytes remain, so extra
        // output also fails.
        assertEquals("1|1|F1|T1|http://fcs/s|1|vvs://s/F1", read(out.toByteArray(), "iiSSSiS"));
        out.reset();
        call("CheckoutTicketProcessor", loggedIn("alice"), body.toByteArray(), out);
        // Check-out answers the same two ints, then the ticket, the VVS URL and the file server
        // URL.
        assertEquals("1|1|T1|vvs://s/F1|http://fcs/s", read(out.toByteArray(), "iiSSS"));
    }

    /** The response's ints (i) and length-prefixed strings (S), joined by "|". */
    private static String read(byte[] response, String layout) throws IOException {
        java.io.DataInputStream in = new java.io.DataInputStream(new ByteArrayInputStream(response));
        List<String> values = new java.util.ArrayList<>();
        for (char c : layout.toCharArray())
            values.add(c == 'i' ? String.valueOf(in.readInt()) : new String(in.readNBytes(in.readInt()), StandardCharsets.UTF_8));
        return String.join("|", values) + (in.available() > 0 ? "|more" : "");
    }

    @Test
    void indexServerInstalledIsAnsweredFromTheKernel() throws Exception {
        // A KOALA.properties naming a host is placed under the directory that the kernel reports
        // as MATRIXINSTALL below.
        Files.createDirectories(dir.resolve("managed/properties"));
        Files.writeString(dir.resolve("managed/properties/KOALA.properties"), "KoalaHostName=localhost\n");
        KernelScript.answers(dir, "> get env MATRIXINSTALL\n" + dir + "\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The body is comma-separated: a number, the request kind and the query text.
        call("IndexBridgeProcessorTxt", loggedIn("alice"), header(2, "0,Query,IS INDEX SERVER INSTALLED\n", "user=alice"), out);
        assertEquals("<IDXResponse><Info><Query>IS INDEX SERVER INSTALLED</Query></Info><Row><Int>1</Int></Row></IDXResponse>",
                out.toString(StandardCharsets.UTF_8));
    }
}
