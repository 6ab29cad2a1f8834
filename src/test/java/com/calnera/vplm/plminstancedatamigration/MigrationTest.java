/*
 * Tests the PLM instance data migration in two ways. The batch main runs in a child JVM, reading
 * an example modeler and a fixed answer file from the module's resources. The API is configured by
 * setters and run in process. The batch is checked on the MQL it writes, its help text and its
 * reply when the output file is missing. The API is checked on the exception it throws and the
 * commands it sent first.
 */
package com.calnera.vplm.plminstancedatamigration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import matrix.db.KernelScript;

/** MigrationBatch with the README's example modeler and answers; MigrationAPI from code. */
class MigrationTest {

    /**
     * The path is relative to the working directory, so these tests expect to run from the
     * repository root.
     */
    private static final Path RES = Path.of("032_plminstancedatamigration/src/main/resources");

    @TempDir
    Path dir;

    /** The batch in its own JVM with the example modeler on its class path. */
    private String batch(String... args) throws Exception {
        // The example directory is added to the class path so the child finds the MigDemo modeler,
        // and the answers file is given through matrix.answers.
        List<String> command = new java.util.ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path") + File.pathSeparator + RES.resolve("example"),
                "-Dmatrix.answers=" + RES.resolve("mig-answers.txt"), MigrationBatch.class.getName()));
        command.addAll(List.of(args));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The exit code is not returned, so each test judges a run by its output alone.
        p.waitFor();
        return out;
    }

    @Test
    void batchWritesTheInterfaceAndConnectionChanges() throws Exception {
        // The generated file must add the attribute to the instance interface and then move
        // connections from PLMInstance to the new relationship, in that order.
        batch("-metadata", "MigDemo", "-outputMqlFile", dir + "/out.mql", "-url", "http://localhost", "-user", "admin", "-password", "secret");
        String mql = Files.readString(dir.resolve("out.mql"));
        assertTrue(mql.contains("modify interface \"VPLMitf/MigInst\" add attribute \"V_Position\" ;\n"
                + "transition connection from \"VPLMrel/PLMInstance\" interface \"VPLMitf/MigInst\" to \"VPLMrel/MigInst\" ;"), mql);
        assertTrue(batch("-h").startsWith("MigrationBatch -metadata"));
        String missing = batch("-metadata", "MigDemo", "-url", "http://localhost", "-user", "admin", "-password", "secret");
        // Without -outputMqlFile the usage line and a wrong arguments message are printed.
        assertTrue(missing.contains("-outputMqlFile fff") && missing.contains("wrong arguments"), missing);
    }

    @Test
    void apiRefusesAnInstanceMappedOutsideVPLMrel() throws Exception {
        KernelScript k = KernelScript.answers(dir, "");
        MigrationAPI api = new MigrationAPI();
        api.setUrl("http://localhost");
        api.setUser("admin");
        api.setPassword("secret");
        api.setMetadata(new String[] {"PLMCORE"});
        api.setOutputMqlFile(dir + "/out.mql");
        // The message of the MigrationException names modeler and entity and shows that
        // PLMInstance maps to PLMInstance.
        assertEquals("Invalid mapping(PLMCORE/PLMInstance)=PLMInstance", assertThrows(MigrationException.class, api::run).getMessage());
        // The journal shows the context set in vault vplm, then the interface and the relationship
        // being read before the check fails.
        assertEquals(List.of("set context user admin vault vplm", "print interface VPLMitf/PLMInstance select derivative.derived immediateattribute derivative.immediateattribute",
                "print relationship VPLMrel/PLMInstance select derivative.derived immediateattribute derivative.immediateattribute"), k.journal());
    }
}
