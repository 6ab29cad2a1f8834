/*
 * Tests the version naming parameters that are driven by the revision mode. VersionNamingBehavior
 * reads the mode with getRevMode and changes it with setRevMode inside a transaction. The ForER
 * variant repeats each call for every policy named in its applyOn list. VersionBranchGeneratorMode
 * stores its value as a property on two policies. The codes seen are 0 for success or no change, 1
 * for a transition that is not allowed, and 4 for an unknown value or a refused command.
 */
package com.calnera.vplm.evpparameters.impl;

import static com.calnera.vplm.evpparameters.impl.AuthorizedRolesParametersTest.create;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;
import com.lanvebex.plmparam.itf.IParamAccessor;

import matrix.db.Context;
import matrix.db.KernelScript;

class VersionNamingBehaviorTest {

    static final String GET_MODE = "execute program TeamSecuritySetup -method getRevMode";
    /**
     * Ends in a space so that the target mode can be appended.
     */
    static final String SET_MODE = "execute program TeamSecuritySetup -method setRevMode ";

    @TempDir
    Path dir;

    private KernelScript mode(String mode, String more) throws Exception {
        // The .* after GET_MODE lets the same answer match the per-policy getRevMode calls of the
        // ForER variant.
        return KernelScript.answers(dir, "> " + GET_MODE + ".*\n" + mode + "\n" + more);
    }

    @Test
    void setValueSendsSetRevModeAndGetValueMapsGetRevModeBack() throws Exception {
        ITeamEngineeringParameter param = create("VersionNamingBehavior");

        KernelScript kernel = mode("1", "");
        // From mode 1, PrimarySequence sets mode 3, inside the transaction and cache invalidation
        // wrapper.
        assertEquals(0, param.SetValue(new Context("localhost"), "PrimarySequence"));
        assertEquals(List.of(GET_MODE, "start transaction update", SET_MODE + "3", "invalidate secured command cache",
                "commit transaction"), kernel.journal());

        mode("3", "");
        assertEquals("PrimarySequence", param.GetValue(new Context("localhost")));
        // getValue under the key from GetName gives the same name as GetValue.
        assertEquals("PrimarySequence", ((IParamAccessor) param).getValue(new Context("localhost"), param.GetName()));
    }

    @Test
    void transitionsRefuseSkipOrPassThroughTheSwUpgradeFlag() throws Exception {
        ITeamEngineeringParameter param = create("VersionNamingBehavior");

        // Mode 2 allows neither PrimarySequence nor PrimarySequenceSW: both give 1, and no
        // setRevMode is sent.
        KernelScript kernel = mode("2", "");
        assertEquals(1, param.SetValue(new Context("localhost"), "PrimarySequence"));
        assertEquals(1, param.SetValue(new Context("localhost"), "PrimarySequenceSW"));
        assertTrue(kernel.journal().stream().noneMatch(line -> line.startsWith(SET_MODE)), kernel.journal().toString());
        // In mode 3, PrimarySequence is already in place, so SetValue returns 0 after just the
        // read; Sequence is not a known value and gives 4.
        kernel = mode("3", "");
        assertEquals(0, param.SetValue(new Context("localhost"), "PrimarySequence"));
        assertEquals(4, param.SetValue(new Context("localhost"), "Sequence"));
        assertEquals(List.of(GET_MODE), kernel.journal());

        // From SW_WithoutMinorCmd, Default moves to mode 5. It first records
        // UpgradedFromPrimarySequenceSW as true by both a modify and an add, with the modify
        // placed before setRevMode.
        kernel = mode("SW_WithoutMinorCmd", "");
        assertEquals(0, param.SetValue(new Context("localhost"), "Default"));
        List<String> journal = kernel.journal();
        assertTrue(journal.indexOf("modify expression UpgradedFromPrimarySequenceSW value true") < journal.indexOf(SET_MODE + "5")
                && journal.contains("add expression UpgradedFromPrimarySequenceSW value true"), journal.toString());

        // In mode 5, with the flag listed and reading true, PrimarySequenceSW goes back to
        // SW_WithoutMinorCmd.
        kernel = mode("5", "> list expression UpgradedFromPrimarySequenceSW\nUpgradedFromPrimarySequenceSW\n"
                + "> print expression UpgradedFromPrimarySequenceSW select value dump\ntrue\n");
        assertEquals(0, param.SetValue(new Context("localhost"), "PrimarySequenceSW"));
        assertTrue(kernel.journal().contains(SET_MODE + "SW_WithoutMinorCmd"), kernel.journal().toString());

        // Mode 7 has no mapping and reads as null.
        mode("7", "");
        assertNull(param.GetValue(new Context("localhost")));
    }

    @Test
    void refusedSetRevModeAbortsTheTransaction() throws Exception {
        ITeamEngineeringParameter param = create("VersionNamingBehavior");

        // Going from mode 3 to Default, the refused setRevMode gives 4 and the journal ends with
        // abort transaction.
        KernelScript kernel = mode("3", "> " + SET_MODE + ".*\n! Access denied\n");
        assertEquals(4, param.SetValue(new Context("localhost"), "Default"));
        assertEquals("abort transaction", kernel.journal().get(kernel.journal().size() - 1));
    }

    @Test
    void forErWritesEveryPolicyAndNeedsTheSameModeOnAll() throws Exception {
        // The ForER class is built with a HashMap whose applyOn entry is a bracketed list of
        // policy names. Each getRevMode and setRevMode then carries the policy name as its last
        // argument.
        ITeamEngineeringParameter param = (ITeamEngineeringParameter) Class
                .forName("com.calnera.vplm.evpparameters.impl.TeamEngineeringParameter_VersionNamingBehaviorForER")
                .getDeclaredConstructor(HashMap.class).newInstance(new HashMap<>(Map.of("applyOn", "[\"PolA\",\"PolB\"]")));

        KernelScript kernel = mode("1", "");
        assertEquals(0, param.SetValue(new Context("localhost"), "PrimarySequence"));
        // All reads come before the transaction, and the writes for both policies share one
        // transaction and one cache invalidation.
        assertEquals(List.of(GET_MODE + " PolA", GET_MODE + " PolB", "start transaction update", SET_MODE + "3 PolA",
                SET_MODE + "3 PolB", "invalidate secured command cache", "commit transaction"), kernel.journal());

        // Policies in different modes read as null, and SetValue refuses with 4.
        KernelScript.answers(dir, "> " + GET_MODE + " PolA\n3\n> " + GET_MODE + " PolB\n1\n");
        assertNull(param.GetValue(new Context("localhost")));
        assertEquals(4, param.SetValue(new Context("localhost"), "Default"));

        // Both policies are in mode 3, and setRevMode 1 for PolB is refused.
        kernel = mode("3", "> " + SET_MODE + "1 PolB\n! Access denied\n");
        Context ctx = new Context("localhost");
        // After ctx.start(true), the closing abort carries the name ApplyParamForER.
        ctx.start(true);
        assertEquals(4, param.SetValue(ctx, "Default"));
        assertEquals("abort transaction ApplyParamForER", kernel.journal().get(kernel.journal().size() - 1));
    }

    @Test
    void branchGeneratorModeStoresOnBothPoliciesAndReadsTheFirst() throws Exception {
        ITeamEngineeringParameter param = create("VersionBranchGeneratorMode");
        // The placeholders $1, $2 and $3 stay literal; the policy, the property and then the value
        // are appended after them.
        String modify = "execute program TeamSecuritySetup -method mqlCommand modify policy $1 property $2 value $3 ";

        KernelScript kernel = KernelScript.answers(dir, "");
        assertEquals(0, param.SetValue(new Context("localhost"), "PrimarySequence"));
        assertEquals(0, param.RestoreFactoryDefault(new Context("localhost")));
        // PrimarySequence is stored as PrimarySequenceSW on both policies, and the factory default
        // writes the property with no value on both.
        assertEquals(List.of(modify + "VPLM_SMB_Definition IPML.VersionBranchGeneratorMode PrimarySequenceSW",
                modify + "VPLM_SMB_Definition_MajorRev IPML.VersionBranchGeneratorMode PrimarySequenceSW",
                modify + "VPLM_SMB_Definition IPML.VersionBranchGeneratorMode",
                modify + "VPLM_SMB_Definition_MajorRev IPML.VersionBranchGeneratorMode"), kernel.journal());
        // With no scripted answers the read gives Default.
        assertEquals("Default", param.GetValue(new Context("localhost")));

        // Only the first policy's property is read: PrimarySequenceSW maps to PrimarySequence,
        // even though every command naming the MajorRev policy is refused.
        KernelScript.answers(dir, "> print policy VPLM_SMB_Definition select property\\[IPML.VersionBranchGeneratorMode\\].value dump\n"
                + "PrimarySequenceSW\n> .*VPLM_SMB_Definition_MajorRev.*\n! Access denied\n");
        assertEquals("PrimarySequence", param.GetValue(new Context("localhost")));
        // BranchPrimary and Branch both return 4 while the MajorRev policy refuses every command.
        assertEquals(4, param.SetValue(new Context("localhost"), "BranchPrimary"));
        assertEquals(4, param.SetValue(new Context("localhost"), "Branch"));
    }
}
