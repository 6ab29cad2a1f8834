/*
 * Tests that run the VIPER command-line entry point and the CCMBatch JPO against KernelScript,
 * which supplies scripted answers to kernel commands and records every command sent in a journal.
 * Each test builds its answers in the temporary directory, runs the program, then checks the exit
 * code, the journal's contents or order, and the written JSON report.
 */
package com.calnera.vplm.viper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.KernelScript;

class ViperTest {

    /**
     * Scripted reply to the merge command; its values come back as Userfacts 8 in the report's
     * Scope and DONE_Userfacts 5 in the batch report update.
     */
    static final String MERGE = "> resolve merge\nUserfacts = 8\nDONE_Userfacts = 5\n";
    /**
     * Exact journal text of the lock command; tests find the lock by it, and the kill test asserts
     * it is absent.
     */
    static final String LOCK = "lock bus VIPERLockItem VIPER_CCMBatchRunning --- for update";

    @TempDir
    Path dir;

    @Test
    void ccmBatchLocksMergesAndReports() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, MERGE);
        Path report = dir.resolve("report.json");
        KernelScript.Run run = kernel.run(VIPER.class, "-batch", "CCM", "-user", "U", "-password", "P", "-outputfile", report.toString());
        assertEquals(0, run.exitCode(), run.output());
        List<String> journal = kernel.journal();
        assertTrue(journal.stream().anyMatch(l -> l.matches("add batchreport 780102030405060708090A0B0C0DEEFF batch CCM .* executionStatus 0 .*")));
        // The next three steps are checked by their offset from the lock, so merge, the report
        // update with executionStatus 1 and the commit must follow it directly in that order.
        int lock = journal.indexOf(LOCK);
        assertEquals("resolve merge", journal.get(lock + 1));
        assertTrue(journal.get(lock + 2).matches("modify batchreport 780102030405060708090A0B0C0DEEFF .* executionStatus 1 .*\"DONE_Userfacts\":5.*"));
        assertEquals("commit transaction", journal.get(lock + 3));
        assertTrue(Files.readString(report).contains("\"Scope\":{\"Userfacts\":8}"));
    }

    @Test
    void exitCodes() throws Exception {
        // A failing answer to the lock command must give exit code 10 and a batch report with
        // executionStatus 2 carrying the failure text.
        KernelScript kernel = KernelScript.answers(dir, "> lock bus .*\n! locked by session 42\n");
        assertEquals(10, kernel.run(VIPER.class, "-batch", "CCM", "-user", "U", "-password", "P", "-outputfile", dir.resolve("r").toString()).exitCode());
        assertTrue(kernel.journal().stream().anyMatch(l -> l.matches("modify batchreport .* executionStatus 2 message .*locked by session 42 .*")));
        // The same kernel is reused: a run without -batch exits 33, and the unknown batch XYZ
        // exits 10.
        assertEquals(33, kernel.run(VIPER.class, "-user", "U", "-password", "P").exitCode());
        assertEquals(10, kernel.run(VIPER.class, "-batch", "XYZ", "-user", "U", "-password", "P").exitCode());
    }

    @Test
    void failedConnectionExitsWith10() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, "> connect .*\n! no server\n");
        assertEquals(10, kernel.run(VIPER.class, "-batch", "CCM", "-user", "U", "-password", "P").exitCode());
    }

    @Test
    void unreadableAuthenticationFileOrUnusableContextKeepTheirCodes() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, "");
        // A missing authentication file gives 8, and a failing "print context" gives 19, distinct
        // from the 10 of a failed connect.
        assertEquals(8, kernel.run(VIPER.class, "-batch", "CCM", "-user", "U", "-authenticationFile", dir.resolve("missing").toString()).exitCode());
        kernel = KernelScript.answers(dir, "> print context\n! no server\n");
        assertEquals(19, kernel.run(VIPER.class, "-batch", "CCM", "-user", "U", "-password", "P").exitCode());
    }

    @Test
    void killLockingSessionKillsTheSessionThatLocked() throws Exception {
        // Answering the lock item's description query with 42 makes the batch kill session 42 and
        // never issue the lock command.
        KernelScript kernel = KernelScript.answers(dir, "> print bus VIPERLockItem .* select description dump\n42\n");
        KernelScript.Run run = kernel.run(VIPER.class, "-batch", "CCM", "-user", "U", "-password", "P", "-kill_locking_session", "-outputfile", dir.resolve("r").toString());
        assertEquals(0, run.exitCode(), run.output());
        assertTrue(kernel.journal().contains("kill trans session 42 true"));
        assertFalse(kernel.journal().contains(LOCK));
    }

    @Test
    void jpoRunsTheBatch() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, MERGE);
        Path report = dir.resolve("report.json");
        Context ctx = new Context("localhost");
        // The JPO entry gets only -outputfile, so it relies on the given context rather than user
        // and password arguments.
        JPO.invokeLocal(ctx, "com.calnera.vplm.viper.Batch.CCMBatch", new String[0], "mxMain", new String[] { "-outputfile", report.toString() });
        assertTrue(kernel.journal().containsAll(List.of(LOCK, "resolve merge")));
        assertTrue(Files.readString(report).contains("\"DONE_Userfacts\":5"));
    }
}
