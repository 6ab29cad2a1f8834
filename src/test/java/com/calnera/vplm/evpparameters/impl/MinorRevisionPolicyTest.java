/*
 * Tests two parameters. MinorRevisionPolicyMode reads the revision mode through getRevMode and
 * changes it with setRevMode inside a transaction. MinorRevisionPolicyChoice is a true or false
 * expression whose change is followed by a business logic cache invalidation. The journal checks
 * fix the exact command order. The return codes seen are 0 for success or no change, 1 for a
 * refused transition and 4 for a failed command or an unreadable value.
 */
package com.calnera.vplm.evpparameters.impl;

import static com.calnera.vplm.evpparameters.impl.AuthorizedRolesParametersTest.create;
import static com.calnera.vplm.evpparameters.impl.VersionNamingBehaviorTest.GET_MODE;
import static com.calnera.vplm.evpparameters.impl.VersionNamingBehaviorTest.SET_MODE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.KernelScript;

class MinorRevisionPolicyTest {

    private static final String PRINT_CHOICE = "print expression MinorRevisionPolicyChoice select value dump";
    /**
     * Ends in a space so that the written value can be appended directly.
     */
    private static final String WRITE_CHOICE = "execute program TeamSecuritySetup -method mqlCommand modify expression $1 value $2 MinorRevisionPolicyChoice ";

    @TempDir
    Path dir;

    private KernelScript mode(String mode, String more) throws Exception {
        // Scripts the getRevMode answer first and appends any further answers passed in more.
        return KernelScript.answers(dir, "> " + GET_MODE + "\n" + mode + "\n" + more);
    }

    @Test
    void modeMapsRevisionModesAndFollowsItsTransitions() throws Exception {
        ITeamEngineeringParameter param = create("MinorRevisionPolicyMode");

        // Mode 4 reads as the policies without commands and SW_WithMinorCmd as the policies with
        // commands.
        mode("4", "");
        assertEquals("MinorRevisionPoliciesWithoutCommands", param.GetValue(new Context("localhost")));
        mode("SW_WithMinorCmd", "");
        assertEquals("MinorRevisionPoliciesWithCommands", param.GetValue(new Context("localhost")));

        // From mode 1, choosing WithCommands sets mode 2. The write sits inside a transaction, and
        // the secured command cache is invalidated before the commit.
        KernelScript kernel = mode("1", "");
        assertEquals(0, param.SetValue(new Context("localhost"), "MinorRevisionPoliciesWithCommands"));
        assertEquals(List.of(GET_MODE, "start transaction update", SET_MODE + "2", "invalidate secured command cache",
                "commit transaction"), kernel.journal());

        // From mode 3 the WithoutCommands choice is refused with 1, and restoring the default
        // changes nothing, so the journal holds only the two mode reads.
        kernel = mode("3", "");
        assertEquals(1, param.SetValue(new Context("localhost"), "MinorRevisionPoliciesWithoutCommands"));
        assertEquals(0, param.RestoreFactoryDefault(new Context("localhost")));
        assertEquals(List.of(GET_MODE, GET_MODE), kernel.journal());

        // An SW_ mode switches to its SW_ counterpart rather than to a number.
        kernel = mode("SW_WithMinorCmd", "");
        assertEquals(0, param.SetValue(new Context("localhost"), "MinorRevisionPoliciesWithoutCommands"));
        assertTrue(kernel.journal().contains(SET_MODE + "SW_WithoutMinorCmd"), kernel.journal().toString());
    }

    @Test
    void modeErrorsGiveErrorCodeOrNull() throws Exception {
        ITeamEngineeringParameter param = create("MinorRevisionPolicyMode");

        // A refused mode read makes SetValue return 1 and leaves the journal empty.
        KernelScript kernel = KernelScript.answers(dir, "> " + GET_MODE + "\n! Access denied\n");
        assertEquals(1, param.SetValue(new Context("localhost"), "MinorRevisionPolicies"));
        assertEquals(List.of(), kernel.journal());
        assertNull(param.GetValue(new Context("localhost")));
        // Mode 9 has no mapping and reads as null.
        mode("9", "");
        assertNull(param.GetValue(new Context("localhost")));
    }

    @Test
    void choiceWritesOnlyAChangeThenInvalidatesTheCache() throws Exception {
        ITeamEngineeringParameter param = create("MinorRevisionPolicyChoice");

        // The current value true is the default, so the restore writes nothing.
        KernelScript kernel = KernelScript.answers(dir, "> " + PRINT_CHOICE + "\ntrue\n");
        assertEquals(0, param.RestoreFactoryDefault(new Context("localhost")));
        assertTrue(kernel.journal().stream().noneMatch(line -> line.startsWith(WRITE_CHOICE)), kernel.journal().toString());
        assertEquals(0, param.SetValue(new Context("localhost"), "DisableMinorRevisionPolicyChoice"));
        List<String> journal = kernel.journal();
        // The last two journal lines are the write of false and then the cache invalidation.
        assertEquals(List.of(WRITE_CHOICE + "false", "invalidate business logic cache"), journal.subList(journal.size() - 2, journal.size()));

        // A refused cache invalidation after a successful write still gives 4, and the write stays
        // in the journal.
        kernel = KernelScript.answers(dir, "> " + PRINT_CHOICE + "\nfalse\n> invalidate business logic cache\n! Cache busy\n");
        assertEquals(4, param.SetValue(new Context("localhost"), "EnableMinorRevisionPolicyChoice"));
        assertTrue(kernel.journal().contains(WRITE_CHOICE + "true"), kernel.journal().toString());

        // "yes" is neither true nor false, so SetValue fails with 4 before any write.
        kernel = KernelScript.answers(dir, "> " + PRINT_CHOICE + "\nyes\n");
        assertEquals(4, param.SetValue(new Context("localhost"), "EnableMinorRevisionPolicyChoice"));
        assertTrue(kernel.journal().stream().noneMatch(line -> line.startsWith(WRITE_CHOICE)), kernel.journal().toString());
    }
}
