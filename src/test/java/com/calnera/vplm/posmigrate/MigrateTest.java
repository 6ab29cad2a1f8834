/*
 * Tests the migration programs against a scripted kernel. The Migrate tool can write its commands
 * to a script file instead of sending them. Its email option runs once under a status marker,
 * commits or aborts, and is skipped once the marker reads FINISHED. The batch tests run
 * MigrateBase subclasses under their own markers. They cover a normal run, simulation, a skip, a
 * forced run, and the two company moves from one company to the host company.
 */
package com.calnera.vplm.posmigrate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import matrix.db.Context;
import matrix.db.KernelScript;

class MigrateTest {

    @TempDir
    Path dir;

    /** The admin context ctx::VPLMAdmin.Acme.P1, project P1, security context ctx::Designer.Acme.P1 assigned to jdoe. */
    static final String PNO = """
            > list role ctx::VPLMAdmin.Acme.P1
            ctx::VPLMAdmin.Acme.P1
            > list role (VPLMAdmin|Acme|P1)
            x
            > print role ctx::VPLMAdmin.Acme.P1 select parent dump \\|
            VPLMAdmin|Acme|P1
            > list role VPLMAdmin where .*isanorg==FALSE.* tcl
            {role} {VPLMAdmin} {name} {{VPLMAdmin}}
            > list role Acme where .*isanorg==TRUE.* tcl
            {role} {Acme} {name} {{Acme}}
            > list role P1 where .*isaproject==TRUE.* tcl
            {role} {P1} {name} {{P1}}
            > temp query bus Organization Acme .*
            id = 1.2.3
            type = Company
            > list role \\* select name .* tcl
            {role} {P1} {name} {{P1}} {isaproject} {{TRUE}} {hidden} {{FALSE}}
            {role} {ctx::Designer.Acme.P1} {name} {{ctx::Designer.Acme.P1}} {property[type].value} {{Security Context}} {parent} {{Designer} {Acme} {P1}}
            > list person \\* select name assignment dump .*
            jdoe|ctx::Designer.Acme.P1
            > list person \\* where .*
            jdoe
            """;

    @Test
    void migrateWritesTheScriptOrSendsItGuardedByItsMarker() throws Exception {
        // PNO answers the combined role listing with x. Here that reply is swapped for one reply
        // per role, so each role lists under its own name.
        KernelScript kernel = KernelScript.answers(dir, PNO.replace("> list role (VPLMAdmin|Acme|P1)\nx\n",
                "> list role VPLMAdmin\nVPLMAdmin\n> list role Acme\nAcme\n> list role P1\nP1\n"));
        Path out = dir.resolve("out");
        // The arguments are user, password, admin context, a "-" and an output prefix. The script
        // lands in the prefix followed by All.mql.
        KernelScript.Run run = kernel.run(Migrate.class, "admin", "secret", "VPLMAdmin.Acme.P1", "-", out.toString());
        assertEquals(0, run.exitCode(), run.output() + kernel.journal());
        String script = Files.readString(dir.resolve("outAll.mql"));
        // The script must begin with the role and maturity changes, followed by the project's
        // settings environment object owned by admin.
        assertTrue(script.startsWith("modify role \"ctx::Designer.Acme.P1\" asarole remove property type ;\n"
                + "modify role \"P1\" maturity \"private\" ;\n"
                + "add bus \"PLMPosSettingsEnvironmentRef\" \"P1\" \"---\" vault \"vplm\" policy \"VPLM_PosResourceRef\" owner \"admin\" organization \"Acme\" project \"P1\""), script);
        assertTrue(script.contains("add bus \"PLMPosSettingsRef\" \"jdoe/P1\" \"---\" vault \"vplm\" policy \"VPLM_PosResourceRef\" owner \"jdoe\""), script);
        // In script mode, no add bus or modify role command may reach the kernel.
        assertFalse(kernel.journal().stream().anyMatch(c -> c.startsWith("add bus") || c.startsWith("modify role")));

        // The saved answers file is reused here with a marker reply appended, so each run below
        // sees the same P&O data.
        String answers = Files.readString(dir.resolve("answers.txt"));
        // The marker reply ends with the status field, and each run below appends its own status.
        String marker = "> temp query bus \"VPLMDataMigration\" \"MigrateAdminPersonEmail\" .*\nVPLMDataMigration|MigrateAdminPersonEmail|---|";
        // With ON_GOING, the email migration runs. It then sets the marker to FINISHED and
        // commits, and the commit is second to last.
        kernel = KernelScript.answers(dir, answers + marker + "ON_GOING\n");
        run = kernel.run(Migrate.class, "admin", "secret", "VPLMAdmin.Acme.P1", "-person-email");
        assertEquals(0, run.exitCode(), run.output());
        List<String> journal = kernel.journal();
        assertTrue(journal.contains("modify person \"jdoe\" enable email"), journal.toString());
        assertTrue(journal.contains("mod bus \"VPLMDataMigration\" \"MigrateAdminPersonEmail\" \"---\" VPLMsys/MigrationStatus FINISHED"), journal.toString());
        assertEquals("commit transaction", journal.get(journal.size() - 2));

        kernel = KernelScript.answers(dir, answers + marker + "ON_GOING\n");
        // -nocommit must end the same work with abort transaction in that position, and never
        // commit.
        run = kernel.run(Migrate.class, "admin", "secret", "VPLMAdmin.Acme.P1", "-person-email", "-nocommit");
        journal = kernel.journal();
        assertEquals("abort transaction", journal.get(journal.size() - 2));
        assertFalse(journal.contains("commit transaction"));

        // With FINISHED, the tool reports that the database is already migrated and sends no email
        // change.
        kernel = KernelScript.answers(dir, answers + marker + "FINISHED\n");
        run = kernel.run(Migrate.class, "admin", "secret", "VPLMAdmin.Acme.P1", "-person-email");
        assertTrue(run.output().contains("The DataBase is already migrated"), run.output());
        assertFalse(kernel.journal().contains("modify person \"jdoe\" enable email"));

        // -h prints the usage text.
        run = kernel.run(Migrate.class, "-h");
        assertTrue(run.output().contains("USAGE : VPLMPosMigrate"), run.output());
    }

    /**
     * The source company OldCo has id 1.1.1, and the host company looked up as CompanyName has id
     * 2.2.2, named Host.
     */
    static final String COMPANIES = """
                > temp query bus Company OldCo .*
                id = 1.1.1
                > print bus Company CompanyName - select id dump
                2.2.2
                > print bus 1.1.1 select name dump
                OldCo
                > print bus 2.2.2 select name dump
                Host
                """;

    /** The platform's programs run the batches in a connected context of an application. */
    static Context platformContext() {
        Context context = new Context("localhost");
        context.setApplication("Engineering");
        return context;
    }

    /**
     * Builds the reply for a batch's marker query. The marker object has id 9.9.9, and its
     * MigrationStatus attribute holds the given status.
     */
    static String marker(String name, String status) {
        return "> temp query bus VPLMDataMigration .*\"" + name + "\".*\nid = 9.9.9\nattribute[VPLMsys/MigrationStatus] = " + status + "\n";
    }

    /** A batch as the platform's programs call it: run, simulate, stopped by its marker, forced. */
    @Test
    void aBatchRunsOnceUnderItsMarker() throws Exception {
        // The marker name comes from the batch itself, so the reply matches whatever name it
        // queries.
        MigrateBase batch = new MigratePnOOwnership();
        String name = batch.getMarkerName();
        KernelScript kernel = KernelScript.answers(dir, marker(name, "ON_GOING"));
        batch.run(platformContext(), new String[] { "-transaction-size", "10" });
        List<String> journal = kernel.journal();
        // A real run ends by marking 9.9.9 FINISHED and then committing, in that order.
        assertEquals(List.of("modify bus 9.9.9 VPLMsys/MigrationStatus FINISHED", "commit transaction"),
                journal.subList(journal.size() - 2, journal.size()));

        kernel = KernelScript.answers(dir, marker(name, "ON_GOING"));
        // -simulate must end in abort transaction with no commit.
        new MigratePnOOwnership().run(platformContext(), new String[] { "-simulate" });
        journal = kernel.journal();
        assertFalse(journal.contains("commit transaction"));
        assertEquals("abort transaction", journal.get(journal.size() - 1));

        kernel = KernelScript.answers(dir, marker(name, "FINISHED"));
        batch = new MigratePnOOwnership();
        batch.run(platformContext(), new String[0]);
        // With FINISHED, the run sends one command only, the same command that was second in the
        // simulated run.
        assertEquals(List.of(journal.get(1)), kernel.journal());

        // -force on the same batch runs it despite the FINISHED marker, so more than three
        // commands are sent.
        batch.run(platformContext(), new String[] { "-force" });
        assertTrue(kernel.journal().size() > 3);
    }

    @Test
    void companyMovesTheObjectsOfMyCompanyToTheHost() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, marker("MigrateCompany", "ON_GOING") + COMPANIES + """
                > temp query bus \\* \\* \\* vault \\* where altowner1 == 'OldCo' select id
                id = 5.5.5
                """);
        // Objects whose altowner1 is OldCo must be moved to the host organization.
        new MigrateCompany().run(platformContext(), new String[] { "-mycompany", "OldCo" });
        assertTrue(kernel.journal().contains("modify bus 5.5.5 organization Host"), kernel.journal().toString());
    }

    @Test
    void company2WorksOnTheGivenCompany() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, marker("MigrateCompany2", "ON_GOING") + COMPANIES);
        // The query must filter on to.name == "OldCo", and -simulate keeps the run from
        // committing.
        new MigrateCompany2().run(platformContext(), new String[] { "-mycompany", "OldCo", "-simulate" });
        List<String> journal = kernel.journal();
        assertTrue(journal.stream().anyMatch(c -> c.contains("to.name == \"OldCo\"")), journal.toString());
        assertFalse(journal.contains("commit transaction"), journal.toString());
    }
}
