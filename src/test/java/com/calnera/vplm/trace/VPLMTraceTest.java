/*
 * Checks that VPLMTrace logs only when the VPLMTrace environment variable is set, by running main
 * in a child JVM so that each run gets its own environment and class state.
 */
package com.calnera.vplm.trace;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class VPLMTraceTest {

    /** Logs its arguments at trace level when the switch is on. */
    public static void main(String[] args) {
        if (VPLMTrace.isActive)
            VPLMTrace.println(args[0]);
    }

    static String run(boolean on) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), "-Dorg.slf4j.simpleLogger.defaultLogLevel=trace", VPLMTraceTest.class.getName(), "hello")
                .redirectErrorStream(true);
        // Removed first so that a value inherited from the test's own environment cannot turn
        // tracing on in the off run.
        builder.environment().remove("VPLMTrace");
        if (on)
            builder.environment().put("VPLMTrace", "1");
        Process process = builder.start();
        // Reading all output before waitFor keeps the child from blocking on a full pipe; stderr,
        // where SLF4J's simple logger writes, is merged into this stream.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return output;
    }

    @Test
    void logsOnlyWhenItsSwitchIsOn() throws Exception {
        assertTrue(run(true).contains("TRACE VPLMTrace - hello"));
        assertFalse(run(false).contains("hello"));
    }
}
