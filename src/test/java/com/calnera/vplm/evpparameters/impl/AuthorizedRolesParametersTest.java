/*
 * Tests the role-list parameters for changing project, responsible and organization, and holds the
 * helpers that the sibling tests import. create loads a parameter class by name, write builds the
 * journal line for one expression write through TeamSecuritySetup, and writes keeps only those
 * program lines from a KernelScript journal. A symbolic value such as Administrator_Owner stands
 * for a comma-separated role list. The tests expect a VPLMTransferByOwner write to follow the
 * role-list write.
 */
package com.calnera.vplm.evpparameters.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;
import com.lanvebex.plmparam.itf.IParamAccessor;

import matrix.db.Context;
import matrix.db.KernelScript;

class AuthorizedRolesParametersTest {

    private static final String OWNER = "role_VPLMAdmin,role_VPLMProjectAdministrator,role_3DSRestrictedOwner";
    /**
     * LEADER extends OWNER with the two leader roles, and Administrator_Owner_Leader reads back
     * from this list.
     */
    private static final String LEADER = OWNER + ",role_VPLMProjectLeader,role_3DSRestrictedLeader";

    @TempDir
    Path dir;

    private final Context ctx = new Context("localhost");

    /**
     * Finds the class by prefixing TeamEngineeringParameter_ to the name and builds it through its
     * no-argument constructor; a misspelt name fails with ClassNotFoundException.
     */
    static ITeamEngineeringParameter create(String name) throws Exception {
        return (ITeamEngineeringParameter) Class.forName("com.calnera.vplm.evpparameters.impl.TeamEngineeringParameter_" + name)
                .getDeclaredConstructor().newInstance();
    }

    static String write(String expression, String value) {
        // The placeholders $1 and $2 stay literal in the command; the expression name and value
        // follow them, each after a single space.
        return "execute program TeamSecuritySetup -method mqlCommand modify expression $1 value $2 " + expression + " " + value;
    }

    static List<String> writes(KernelScript kernel) throws Exception {
        // Filtering drops reads such as print expression, so the list holds only the writes, in
        // the order they were issued.
        return kernel.journal().stream().filter(line -> line.startsWith("execute program")).toList();
    }

    @Test
    void setsAndReadsTheProjectRoleList() throws Exception {
        ITeamEngineeringParameter param = create("AuthorizedRolesChangingProject");
        KernelScript kernel = KernelScript.answers(dir, "");
        assertEquals(0, param.SetValue(ctx, "Administrator_Owner"));
        // With no answers scripted, no list is read as holding a leader role, so
        // VPLMTransferByOwner is written false.
        assertEquals(List.of(write("AuthorizedRolesChangingProject", OWNER), write("VPLMTransferByOwner", "false")), writes(kernel));

        // Each answer is a "> " command pattern followed by the line it returns. This one returns
        // OWNER, which GetValue maps back to its symbolic name. The returned script need not be
        // kept, because the parameter reaches it without being passed it.
        KernelScript.answers(dir, "> print expression AuthorizedRolesChangingProject select value dump\n" + OWNER + "\n");
        assertEquals("Administrator_Owner", param.GetValue(ctx));
    }

    @Test
    void transferByOwnerFollowsTheLeaderRoleInAnyOfTheThreeLists() throws Exception {
        // Only the organization list is scripted to hold leader roles. Writing the responsible
        // list still writes VPLMTransferByOwner true, so lists other than the one written are
        // consulted.
        KernelScript kernel = KernelScript.answers(dir,
                "> print expression AuthorizedRolesChangingOrganization select value dump\n" + LEADER + "\n");
        assertEquals(0, create("AuthorizedRolesChangingResponsible").SetValue(ctx, "Administrator_Owner"));
        assertEquals(write("VPLMTransferByOwner", "true"), writes(kernel).get(1));

        // An answer of 1 to the transfer write makes SetValue return 4, the code these tests
        // expect from a failed command.
        KernelScript.answers(dir, "> execute program TeamSecuritySetup .* VPLMTransferByOwner .*\n1\n");
        assertEquals(4, create("AuthorizedRolesChangingOrganization").SetValue(ctx, "Administrator"));
    }

    @Test
    void readsOnlyKnownListsUnderItsOwnName() throws Exception {
        IParamAccessor accessor = (IParamAccessor) create("AuthorizedRolesChangingResponsible");
        KernelScript.answers(dir, "> print expression AuthorizedRolesChangingResponsible select value dump\n" + LEADER + "\n");
        // getValue answers only under this parameter's own key; another parameter's key gives
        // null.
        assertEquals("Administrator_Owner_Leader", accessor.getValue(ctx, "TeamEngineeringParameter_AuthorizedRolesChangingResponsible"));
        assertNull(accessor.getValue(ctx, "TeamEngineeringParameter_AuthorizedRolesChangingProject"));

        // The same three owner roles in another order give null, so the list must match exactly,
        // order included.
        KernelScript.answers(dir, "> print expression .*\nrole_VPLMProjectAdministrator,role_VPLMAdmin,role_3DSRestrictedOwner\n");
        assertNull(((ITeamEngineeringParameter) accessor).GetValue(ctx));

        // An answer starting with ! counts as a refused command, and GetValue returns null.
        KernelScript.answers(dir, "> print expression .*\n! No such expression\n");
        assertNull(((ITeamEngineeringParameter) accessor).GetValue(ctx));
    }
}
