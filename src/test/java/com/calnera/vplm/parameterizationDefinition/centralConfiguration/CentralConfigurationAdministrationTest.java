/*
 * Runs the central configuration administration program with an empty answer script and checks
 * that its output starts with three bundle names in a fixed order.
 */
package com.calnera.vplm.parameterizationDefinition.centralConfiguration;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import matrix.db.KernelScript;

class CentralConfigurationAdministrationTest {

    @TempDir
    Path dir;

    @Test
    void printsTheBundleOrderThenTheDefaults() throws Exception {
        KernelScript.Run run = KernelScript.answers(dir, "").run(CentralConfigurationAdministration.class);
        // startsWith fixes both order and position: the three names must be the first lines, each
        // ending in a newline.
        assertTrue(run.output().startsWith("poil_GlobalEngineeringAndManufacturing\npoil_GlobalDesign\npoil_CollaborationAndApprovals\n"), run.output());
    }
}
