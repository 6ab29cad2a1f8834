/*
 * Tests the inherited-access migration of ports and connections by playing the data-migration
 * framework against a scripted kernel. The migration queries parent references whose owned ports
 * sit on a NoIA policy, reading at most the number of parents given by the MaxNbrOfRef_ argument.
 * For each port found, it moves the port to the policy without the _NoIA suffix and grants access
 * for the relationship kernel. When the query finds nothing, it records completion in an
 * expression. A refused policy change fails the batch with the object and parent ids in the
 * message.
 */
package com.calnera.vplm.teamengineering.datamigration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnera.datamigration.mt.IDataMigration;
import com.calnera.datamigration.mt.IDataMigrationProcessor;
import com.calnera.datamigration.mt.MTParameters;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.KernelScript;

class InheritedAccessPortAndCxMigrationTest {

    @TempDir
    Path dir;

    /** Plays the data-migration framework: creates the migration by name and drives one run. */
    @SuppressWarnings("unchecked")
    private static void migrate(String... args) throws Exception {
        // Init, iteration, processing and closing all share this one context.
        Context ctx = new Context("localhost");
        IDataMigration<BusinessObjectWithSelect> migration = (IDataMigration<BusinessObjectWithSelect>) Class
                .forName("com.calnera.vplm.teamengineering.datamigration.InheritedAccessPortAndCxMigration")
                .getDeclaredConstructor().newInstance();
        // args[0] is the type to migrate and args[1] the limit in the form MaxNbrOfRef_N.
        migration.init(ctx, new MTParameters(), args);
        List<BusinessObjectWithSelect> batch = new ArrayList<>();
        // Every object the iterator yields goes into a single batch, so one process call sees them
        // all.
        for (Iterator<BusinessObjectWithSelect> it = migration.createObjectIterator(ctx); it.hasNext();) {
            batch.add(it.next());
        }
        IDataMigrationProcessor<BusinessObjectWithSelect> processor = migration.createObjectProcessor();
        processor.init(ctx);
        try {
            // An empty batch is not processed, but both closes below still run.
            if (!batch.isEmpty()) {
                processor.process(ctx, batch);
            }
        } finally {
            // The processor is closed before the migration, and both are closed even when process
            // throws.
            processor.close(ctx);
            migration.close(ctx);
        }
    }

    /**
     * Appended to each policy change. It grants FromRelationshipKernel read, checkout and show on
     * the port, with %s filled with the parent reference's id.
     */
    private static final String GRANT = " add access bus %s for FromRelationshipKernel as read, checkout, show";

    @Test
    void movesOwnedPortsOffNoIaPoliciesUpToTheLimit() throws Exception {
        // The query returns three parents. The first parent's answer holds, in order, its two
        // ports' policies, their ids and their exists flags. The second parent has a single
        // Resource NoIA port.
        KernelScript kernel = KernelScript.answers(dir, """
                > temp query bus PLMReference \\* \\* vault vplm\\* expandtype where relationship\\[VPLMrel/PLMPort/V_Owner\\]\\.to\\.policy matchlist 'VPLM_SMB_PORT_Definition_NoIA,.*' ',' select id
                id = 1234.5678.1

                id = 1234.5678.2

                id = 1234.5678.3
                > print bus 1234\\.5678\\.1 select .* dump \\|
                VPLM_SMB_PORT_Definition_NoIA|VPLM_SMB_Definition|1234.5678.11|1234.5678.12|TRUE|TRUE
                > print bus 1234\\.5678\\.2 select .* dump \\|
                VPLM_SMB_PORT_Resource_NoIA|1234.5678.21|TRUE
                """);
        // With a limit of 2, only the first two parents are read.
        migrate("PLMPort", "MaxNbrOfRef_2");

        List<String> journal = kernel.journal();
        assertTrue(journal.contains("print bus 1234.5678.1 select relationship[VPLMrel/PLMPort/V_Owner].to.policy"
                + " relationship[VPLMrel/PLMPort/V_Owner].to.id relationship[VPLMrel/PLMPort/V_Owner].to.exists dump |"),
                journal.toString());
        List<String> mods = journal.stream().filter(l -> l.startsWith("mod bus")).toList();
        // Only the port on VPLM_SMB_PORT_Definition_NoIA moves under the first parent:
        // VPLM_SMB_Definition has no _NoIA suffix and is not a port policy, so it is left alone.
        // Under the second parent, the Resource port moves.
        assertEquals(List.of(
                "mod bus 1234.5678.11 policy VPLM_SMB_PORT_Definition" + GRANT.formatted("1234.5678.1"),
                "mod bus 1234.5678.21 policy VPLM_SMB_PORT_Resource" + GRANT.formatted("1234.5678.2")), mods);
        // The third parent, beyond the limit, is never read.
        assertFalse(journal.stream().anyMatch(l -> l.startsWith("print bus 1234.5678.3 ")), journal.toString());
        // No completion expression is listed or written on this run.
        assertFalse(journal.stream().anyMatch(l -> l.contains(" expr ")), journal.toString());
    }

    @Test
    void leavesOwnedPortsAlreadyOffNoIaPolicies() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, """
                > temp query bus PLMReference .*
                id = 1234.5678.1
                > print bus 1234\\.5678\\.1 select .*
                VPLM_SMB_PORT_Definition|VPLM_SMB_PORT_Resource_NoIA|1234.5678.11|1234.5678.12|TRUE|TRUE
                """);
        migrate("PLMPort", "MaxNbrOfRef_10");
        // Only the second port, 1234.5678.12, is moved, because the first is already on a policy
        // without _NoIA.
        assertEquals(List.of("mod bus 1234.5678.12 policy VPLM_SMB_PORT_Resource" + GRANT.formatted("1234.5678.1")),
                kernel.journal().stream().filter(l -> l.startsWith("mod bus")).toList());
    }

    @Test
    void recordsCompletionWhenTheQueryFindsNothing() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, "");
        migrate("PLMConnection", "MaxNbrOfRef_100");
        // The first journal entry, the query, is skipped. With no answer the expression does not
        // exist yet, so it is added with the value true.
        assertEquals(List.of("list expr CompletedInheritedAccessPLMConnectionMigration",
                "add expr CompletedInheritedAccessPLMConnectionMigration value true"),
                kernel.journal().subList(1, kernel.journal().size()));

        kernel = KernelScript.answers(dir, """
                > list expr CompletedInheritedAccessPLMConnectionMigration
                CompletedInheritedAccessPLMConnectionMigration
                """);
        // When the list answer names the expression, the completion is written with mod instead of
        // add.
        migrate("PLMConnection", "MaxNbrOfRef_100");
        assertEquals("mod expr CompletedInheritedAccessPLMConnectionMigration value true",
                kernel.journal().get(kernel.journal().size() - 1));
    }

    @Test
    void refusedPolicyChangeFailsTheBatch() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, """
                > temp query bus PLMReference .*
                id = 1234.5678.1
                > print bus 1234\\.5678\\.1 select .*
                VPLM_SMB_PORT_Evaluation_NoIA|1234.5678.11|TRUE
                > mod bus 1234\\.5678\\.11 .*
                ! Access denied
                """);
        Exception e = assertThrows(Exception.class, () -> migrate("PLMPort", "MaxNbrOfRef_10"));
        assertTrue(e.getMessage().contains("Access denied"), e.getMessage());
        // The message keeps the kernel's refusal text and ends with the port and its parent.
        assertTrue(e.getMessage().endsWith("migrating object 1234.5678.11 under parent object 1234.5678.1"), e.getMessage());
        // The refused command is the last one sent, so the batch stops at the first failure.
        assertTrue(kernel.journal().get(kernel.journal().size() - 1).startsWith("mod bus 1234.5678.11 policy VPLM_SMB_PORT_Evaluation "));
    }
}
