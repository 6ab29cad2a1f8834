/*
 * Tests the import and export programs against a scripted kernel. Runs go through the program
 * entry points, through the JPO execute method, or through the static version parser. The import
 * tests check report lines, the administrator check, the stop and continue options, and
 * simulation, which ends in an abort. The export test checks that the written file uses the import
 * format. The last test checks that the running flag is cleared when the input file is missing.
 */
package com.calnera.vplm.posimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnera.vplm.posexport.Export;
import com.calnera.vplm.posimpexp.ImpExpEngine;
import com.calnera.vplm.posimpexp.ImpExpException;

import matrix.db.Context;
import matrix.db.KernelScript;

class PosImportExportTest {

    /**
     * Every run after the administrator check needs these replies: admin reports isadmin TRUE, and
     * LIGHT_EVP_STACK reads true.
     */
    private static final String ADMIN = """
            > print person admin select isadmin dump
            TRUE
            > get env LIGHT_EVP_STACK
            true
            """;

    /**
     * JUnit gives each test its own fresh directory, which holds the scripts, reports and answers
     * file.
     */
    @TempDir
    Path dir;

    @Test
    void importSendsEachLineAndReportsItsResult() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, ADMIN + """
                > temp query bus Organization Acme \\* vault \\* expandtype select .*
                type = Company
                id = 1.1.1.1
                > add bus Person jdoe .*
                1.1.2.1
                > temp query bus Business Role Designer .*
                id = 1.1.4.9
                > temp query bus PnOProject .*
                id = 1.1.3.9
                > add bus SecurityContext .*
                1.1.5.1
                """);
        // Lines starting with "*" name an object and its fields split by the separator. The
        // "+MEMBER" line applies to the person before it and appears in the report as
        // personmembership.
        Path script = Files.writeString(dir.resolve("pno.txt"), "*COMPANY Acme\n*PERSON jdoe;Acme\n+MEMBER Acme\n*CONTEXT Designer;Acme;Default\n");
        // Rewrites the saved answers file so that the Organization pattern also matches when the
        // query carries a where type == 'Company' clause. The run below then finds the company
        // either way.
        Files.writeString(dir.resolve("answers.txt"), Files.readString(dir.resolve("answers.txt"))
                .replace("\\* vault \\* expandtype select", "\\* vault \\* expandtype (where type == 'Company' )?select"));
        // Runs Import's entry point with these arguments and captures the exit code and console
        // output.
        KernelScript.Run run = kernel.run(Import.class, "-user", "admin", "-password", "pwd", "-file", script.toString());
        assertEquals(0, run.exitCode(), run.output());
        // Report lines have fixed-width columns for keyword, name and status. The spacing is
        // therefore part of what is matched.
        assertTrue(run.output().contains("person                jdoe                                             [OK     ] Created"), run.output());
        assertTrue(run.output().contains("personmembership      Acme                                             [OK     ] Added"), run.output());
        List<String> journal = kernel.journal();
        // containsAll checks presence only, so the order of these commands is not tested.
        assertTrue(journal.containsAll(List.of("add bus Person jdoe - policy Person vault  select id dump",
                "add connection Employee from 1.1.1.1 to 1.1.2.1 select id dump", "modify bus 1.1.2.1 owner jdoe",
                "add connection Member from 1.1.1.1 to 1.1.2.1 select id dump", "commit transaction", "synchronize person jdoe",
                "add connection SecurityContextRole from 1.1.5.1 to 1.1.4.9 select id dump")), journal.toString());
    }

    @Test
    void refusalsUnknownKeywordsAndSimulationStopOrAbort() throws Exception {
        Path script = Files.writeString(dir.resolve("bad.txt"), "*ROLE Reviewer\n*FOO bar\n*ROLE Author\n*PERSON ann;Acme;A.Nn\n");
        // With no replies, guest has no isadmin answer. The run must refuse before any transaction
        // starts.
        KernelScript kernel = KernelScript.answers(dir, "");
        KernelScript.Run run = kernel.run(Import.class, "-user", "guest", "-password", "x", "-file", script.toString());
        assertNotEquals(0, run.exitCode());
        assertTrue(run.output().contains("Error: user guest is not an administrator"), run.output());
        assertFalse(kernel.journal().contains("start transaction update"));

        kernel = KernelScript.answers(dir, ADMIN);
        run = kernel.run(Import.class, "-user", "admin", "-password", "pwd", "-file", script.toString(), "-abort-on-error", "-no-synchro");
        assertTrue(run.output().contains("    2                                                                        [*ERROR*] Could not process command: Couldn't find complying definition for keyword FOO"), run.output());
        assertFalse(kernel.journal().toString().contains("Author"), kernel.journal().toString());

        kernel = KernelScript.answers(dir, ADMIN + "> temp query bus Organization Acme .*\ntype = Company\nid = 1.1.1.1\n");
        run = kernel.run(Import.class, "-user", "admin", "-password", "pwd", "-file", script.toString(), "-ignore-errors", "-simulate", "-no-synchro");
        assertTrue(run.output().contains("[*ERROR*] Could not create or update object: Unauthorized user alias A.Nn"), run.output());
        List<String> journal = kernel.journal();
        assertTrue(journal.contains("add bus Business Role Author - policy BusinessRole vault eServiceProduction select id dump"), journal.toString());
        assertFalse(journal.contains("commit transaction"));
        assertTrue(journal.contains("abort transaction"));
    }

    @Test
    void exportWritesTheImportFormat() throws Exception {
        // The replies let the export find jdoe, his employer Acme with type Company, and FALSE for
        // the business selection.
        KernelScript kernel = KernelScript.answers(dir, ADMIN + """
                > print bus Person jdoe - select id dump
                1.1.2.1
                > print bus 1\\.1\\.2\\.1 select to\\[Employee\\]\\.from\\.id dump
                1.1.1.9
                > print bus 1\\.1\\.1\\.9 select type name revision vault dump \\|
                Company|Acme|-|vplm
                > temp query bus Organization Acme .*
                type = Company
                id = 1.1.1.9
                > print person jdoe select business dump \\|
                FALSE
                > temp query bus Person (jdoe|\\*) .*
                name = jdoe
                """);
        Path out = dir.resolve("out.txt");
        KernelScript.Run run = kernel.run(Export.class, "-user", "admin", "-password", "pwd", "-object", "person:jdoe", "-file", out.toString());
        assertEquals(0, run.exitCode(), run.output());
        // The expected output begins with the version, the null token $ and the separator ;. Null
        // fields are written as $. Blank lines and // comments are dropped before comparing.
        assertEquals(List.of("*VERSION 3DEXPERIENCER2019x", "*NULL $", "*SEPARATOR ;", "*COMPANY Acme;$;$", "*PERSON jdoe;Acme;$;$"),
                Files.readAllLines(out).stream().filter(l -> !l.isEmpty() && !l.startsWith("//")).toList());
    }

    /** Separators, the null token, versions and child lines, through the JPO entry point. */
    @Test
    void scriptParserRules() throws Exception {
        // A release name such as R2015x maps to 417, and a plain number is returned as it is.
        // R2015 lacks the trailing x and is rejected.
        assertEquals(417, ImpExpEngine.getVersion("R2015x"));
        assertEquals(999, ImpExpEngine.getVersion("999"));
        assertThrows(ImpExpException.class, () -> ImpExpEngine.getVersion("R2015"));

        KernelScript kernel = KernelScript.answers(dir, ADMIN);
        Path script = Files.writeString(dir.resolve("p.txt"), """
                *VERSION R2019x
                *SEPARATOR |
                *NULL #
                // a comment
                *PROJECT P1 | # | First project
                +MEMBER Acme
                *VERSION 1
                """);
        Path report = dir.resolve("report.txt");
        // Calling execute directly passes no user or password, and -report sends the report lines
        // to a file.
        new Import().execute(new Context("localhost"), new String[] {"-file", script.toString(), "-ignore-errors", "-report", report.toString(), "-no-synchro"});
        String text = Files.readString(report);
        // Report lines start with the script line number, so 5 is the PROJECT line and 6 is the
        // +MEMBER line.
        assertTrue(text.contains("    5 project               P1                                               [OK     ] Created"), text);
        assertTrue(text.contains("    6                                                                        [*ERROR*] Could not process command: Couldn't find complying definition for keyword MEMBER"), text);
        // The double space is expected because no reply supplies an id for the new project, so the
        // id in the command is empty.
        assertTrue(kernel.journal().contains("modify bus  description First project"), kernel.journal().toString());
    }

    @Test
    void aMissingFileClearsTheRunningFlag() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, ADMIN);
        // A file that does not exist must give a non-zero exit code.
        KernelScript.Run run = kernel.run(Import.class, "-user", "admin", "-password", "pwd", "-file", dir.resolve("none.txt").toString());
        assertNotEquals(0, run.exitCode(), run.output());
        // Even so, the global running flag must still be unset.
        assertTrue(kernel.journal().contains("unset env global VPLMPOSIMPORT_RUNNING"), kernel.journal().toString());
    }
}
