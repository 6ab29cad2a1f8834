package com.calnera.vplm.experimentrights;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import matrix.db.KernelScript;

class ExperimentRightsTest {

    @TempDir
    Path dir;

    @Test
    void enablesReleaseDataAbility() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, "");
        KernelScript.Run run = kernel.run(ExperimentRights.class, "ExperimentReleaseDataAbility", "-user", "admin", "-password", "pwd");
        assertEquals(0, run.exitCode(), run.output());
        assertTrue(kernel.journal().contains("connect localhost user admin"), kernel.journal().toString());
    }
}
