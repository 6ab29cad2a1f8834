/*
 * Tests three parameters that set state expressions or trigger objects.
 * AllowReviseOnMaturityStates writes one Revisionable expression per maturity state.
 * AllowReviseIfNoEntityOnMaturityStates promotes or demotes revision-check trigger objects before
 * storing its mapped state list. AutoReserveOnDefinition writes AutoLockMode and moves the
 * AutoReserve triggers. Values are comma-separated state names, and the journal checks fix both
 * the commands and their order.
 */
package com.calnera.vplm.evpparameters.impl;

import static com.calnera.vplm.evpparameters.impl.AuthorizedRolesParametersTest.create;
import static com.calnera.vplm.evpparameters.impl.AuthorizedRolesParametersTest.write;
import static com.calnera.vplm.evpparameters.impl.AuthorizedRolesParametersTest.writes;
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

class StateAndTriggerParametersTest {

    /**
     * Ends in a space because the trigger type name and the object name follow it.
     */
    private static final String TRIGGER = "eService Trigger Program Parameters ";

    @TempDir
    Path dir;

    private final Context ctx = new Context("localhost");

    /** Journal lines with runs of spaces made single (the revision check commands carry a doubled one). */
    private static List<String> lines(KernelScript kernel) throws Exception {
        return kernel.journal().stream().map(line -> line.replaceAll(" +", " ")).toList();
    }

    @Test
    void reviseOnMaturityStatesWritesEveryStateExpression() throws Exception {
        ITeamEngineeringParameter param = create("AllowReviseOnMaturityStates");
        KernelScript kernel = KernelScript.answers(dir, "");
        // All five states are written in a fixed order (Private, Inwork, Frozen, Released,
        // Obsolete), true only for the states listed.
        assertEquals(0, param.SetValue(ctx, "Inwork,Released"));
        assertEquals(List.of(write("PrivateRevisionable", "false"), write("InworkRevisionable", "true"), write("FrozenRevisionable", "false"),
                write("ReleasedRevisionable", "true"), write("ObsoleteRevisionable", "false")), writes(kernel));
        // With a space after the comma the value is rejected with 4.
        assertEquals(4, param.SetValue(ctx, "Inwork, Frozen"));

        // Inwork and Released match the first pattern and read true; every other state falls to
        // the catch-all and reads false. The list comes back in state order.
        KernelScript.answers(dir, "> print expression (Inwork|Released)Revisionable select value dump\ntrue\n> print expression .*\nfalse\n");
        assertEquals("Inwork,Released", param.GetValue(ctx));
        // An answer other than true or false for any state makes GetValue return null.
        KernelScript.answers(dir, "> print expression FrozenRevisionable select value dump\nmaybe\n> print expression .*\nfalse\n");
        assertNull(param.GetValue(ctx));
    }

    @Test
    void reviseIfNoEntitySwitchesTheCheckTriggersBeforeTheExpression() throws Exception {
        ITeamEngineeringParameter param = create("AllowReviseIfNoEntityOnMaturityStates");
        // Every business object print answers Inactive, so both check triggers are promoted.
        KernelScript kernel = KernelScript.answers(dir, "> print businessobject .*\nInactive\n");
        assertEquals(0, param.SetValue(ctx, "Private,Frozen"));
        List<String> lines = lines(kernel);
        assertTrue(lines.contains("promote businessobject " + TRIGGER + "3DX_TypeAllMajorRevisionCheck RejectOnExistingMaturity"), lines.toString());
        assertTrue(lines.contains("promote businessobject " + TRIGGER + "3DX_TypeAllRevisionCheck RejectOnExistingMaturity"), lines.toString());
        // The expression write comes last, after the trigger changes, and stores BaselineMapped
        // state names rather than the plain state names.
        assertEquals(write("AllowReviseIfNoEntityOnMaturityStates", "BaselineMappedPrivateState,BaselineMappedFrozenState"),
                lines.get(lines.size() - 1));

        // With active triggers, the empty list needs a demote. The refused demote gives 4 and
        // stops before any expression write.
        kernel = KernelScript.answers(dir, "> print businessobject .*\nActive\n> demote .*\n! Not allowed\n");
        assertEquals(4, param.SetValue(ctx, ""));
        assertTrue(writes(kernel).isEmpty(), kernel.journal().toString());

        KernelScript.answers(dir, "> print expression AllowReviseIfNoEntityOnMaturityStates select value dump\n"
                + "BaselineMappedInWorkState,BaselineMappedFrozenState\n");
        // BaselineMappedInWorkState reads back as Inwork, so the mapping works in both directions.
        assertEquals("Inwork,Frozen", param.GetValue(ctx));
    }

    @Test
    void autoReserveMovesTheTriggerObjectsAndReadsThemBack() throws Exception {
        ITeamEngineeringParameter param = create("AutoReserveOnDefinition");
        // The CreateAction pattern is listed first so that it answers Active before the catch-all
        // print bus pattern answers Inactive.
        String answers = "> print bus .* 3DX_TypePLMEntityCreateAction .*\nActive\n> print bus .*\nInactive\n";
        KernelScript kernel = KernelScript.answers(dir, answers);
        assertEquals(0, param.SetValue(ctx, "Instance"));
        List<String> lines = kernel.journal();
        // AutoLockMode is written first. The trigger moves start at index 4, after three other
        // commands.
        assertEquals(write("AutoLockMode", "Instance"), lines.get(0));
        assertEquals(List.of("promote bus " + TRIGGER + "3DX_TypePLMEntityAndInstanceBatchCloneOrReviseAction AutoReserve",
                "demote bus " + TRIGGER + "3DX_TypePLMEntityCreateAction AutoReserve",
                "promote bus " + TRIGGER + "3DX_TypePLMInstanceCreateAction AutoReserve"), lines.subList(4, lines.size()));
        // The read follows the scripted trigger statuses, not the written expression: with only
        // the CreateAction trigger active it reads Reference.
        assertEquals("Reference", param.GetValue(ctx));

        kernel = KernelScript.answers(dir, "");
        // An empty value stores None.
        assertEquals(0, param.SetValue(ctx, ""));
        assertEquals(List.of(write("AutoLockMode", "None")), writes(kernel));

        // With every trigger Active the read is Both; the refused demote gives 4.
        KernelScript.answers(dir, "> print bus .*\nActive\n> demote .*\n! Object is locked\n");
        assertEquals(4, param.SetValue(ctx, "None"));
        assertEquals("Both", param.GetValue(ctx));
    }
}
