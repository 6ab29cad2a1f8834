/*
 * Runs the experiment-rights command line tool against a scripted kernel and checks its exit code,
 * its console output and the journal of commands it sent. The first argument picks the action: the
 * Ability form writes true into the ExtendExpOnReleased expression and the Unability form writes
 * false, after a connect as the given user. A failed connect gives exit code 1 and a failed modify
 * gives exit code 3. Argument errors exit 1 before any command is sent. The last test starts a
 * separate JVM so the server URL is built from real environment variables.
 */
package com.calnera.vplm.experimentrights;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import matrix.db.KernelScript;

class ExperimentRightsTest {

    @TempDir
    Path dir;

    @Test
    void enablesReleaseDataAbility() throws Exception {
        // An empty answer script lets every command succeed, so the journal shows the whole
        // successful run.
        KernelScript kernel = KernelScript.answers(dir, "");
        KernelScript.Run run = kernel.run(ExperimentRights.class, "ExperimentReleaseDataAbility", "-user", "admin", "-password", "pwd");
        assertEquals(0, run.exitCode(), run.output());
        // Comparing the whole list also proves that no command beyond the connect and the single
        // modify is sent.
        assertEquals(List.of("connect localhost user admin", "modify expression ExtendExpOnReleased value true"), kernel.journal());
        assertTrue(run.output().contains("ExperimentReleaseDataAbility : successful"), run.output());
    }

    @Test
    void kernelFailuresTakeTheErrorPath() throws Exception {
        // Each '>' line is a pattern for a command, and the '!' line after it is the error
        // returned for that command. Here the connect fails, which gives exit code 1 and leaves
        // nothing after connect in the journal.
        KernelScript kernel = KernelScript.answers(dir, "> connect .*\n! login refused\n");
        KernelScript.Run run = kernel.run(ExperimentRights.class, "ExperimentReleaseDataUnability", "-user", "admin", "-password", "bad");
        assertEquals(1, run.exitCode(), run.output());
        assertEquals(List.of("connect localhost user admin"), kernel.journal());
        assertTrue(run.output().contains("ExperimentReleaseDataUnability : failed"), run.output());

        // A new script in the same directory makes only the modify fail, so the connect still
        // succeeds and both commands are journaled.
        kernel = KernelScript.answers(dir, "> modify expression ExtendExpOnReleased value .*\n! no modify access\n");
        run = kernel.run(ExperimentRights.class, "ExperimentReleaseDataUnability", "-user", "admin", "-password", "pwd");
        // Exit code 3 marks a failure after connecting, and the output repeats it as Returned
        // code:3.
        assertEquals(3, run.exitCode(), run.output());
        assertEquals(List.of("connect localhost user admin", "modify expression ExtendExpOnReleased value false"), kernel.journal());
        assertTrue(run.output().contains("ExperimentReleaseDataUnability : failed. Returned code:3"), run.output());
    }

    @Test
    void wrongArgumentsExitOneBeforeConnecting() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, "");
        // ExperimentReleaseData is neither action name, so it is rejected as a wrong value.
        KernelScript.Run run = kernel.run(ExperimentRights.class, "ExperimentReleaseData", "-user", "admin", "-password", "pwd");
        assertEquals(1, run.exitCode(), run.output());
        assertTrue(run.output().contains("--> Wrong argument value"), run.output());
        // -user as the last token has no value after it, which counts as a missing user.
        run = kernel.run(ExperimentRights.class, "ExperimentReleaseDataAbility", "-password", "pwd", "-user");
        assertEquals(1, run.exitCode(), run.output());
        assertTrue(run.output().contains("--> Missing administration User and/or Password"), run.output());
        // Both runs share one kernel, so an empty journal shows that neither run reached connect.
        assertEquals(List.of(), kernel.journal());
    }

    @Test
    void serverUrlComesFromTheEnvironment() throws Exception {
        Path journal = dir.resolve("env-journal.txt");
        // A child JVM is needed because the running JVM's environment cannot be changed from Java.
        // The journal path is passed to it as the matrix.journal property.
        ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dmatrix.journal=" + journal,
                ExperimentRights.class.getName(), "ExperimentReleaseDataAbility", "-user", "admin", "-password", "pwd");
        builder.environment().put("ODTEnoviaServer", "plm.example:8080");
        // With the root URI variable removed, the URL is built from the server variable alone, as
        // protocol, host:port and the ematrix path.
        builder.environment().remove("ODTEnoviaRootURI");
        assertEquals(0, builder.redirectErrorStream(true).start().waitFor());
        assertEquals("connect http://plm.example:8080/ematrix user admin", Files.readAllLines(journal).get(0));
    }
}
