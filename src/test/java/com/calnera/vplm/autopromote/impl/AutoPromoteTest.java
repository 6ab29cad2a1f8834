/*
 * Drives the AutoPromote team engineering parameters against a scripted kernel and compares the
 * exact list of MQL commands they issue. The checks cover which trigger objects are read, promoted
 * or demoted, where the transaction starts and ends, and whether the expression is written. Each
 * parameter class is loaded by name, so a test fails if TeamEngineeringParameter_<name> cannot be
 * instantiated.
 */
package com.calnera.vplm.autopromote.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;
import com.lanvebex.plmparam.itf.IParamAccessor;

import matrix.db.Context;
import matrix.db.KernelScript;

class AutoPromoteTest {

    /**
     * Type and name that start each trigger business object in the expected commands.
     */
    private static final String TRIGGERS = "eService Trigger Program Parameters";

    @TempDir
    Path dir;

    /**
     * Loads the class by name in this package and calls its no-argument constructor.
     */
    private static ITeamEngineeringParameter create(String name) throws Exception {
        return (ITeamEngineeringParameter) Class.forName("com.calnera.vplm.autopromote.impl.TeamEngineeringParameter_" + name)
                .getDeclaredConstructor().newInstance();
    }

    @Test
    void enablingPromotesInactiveTriggersThenWritesTheExpression() throws Exception {
        // The Copy trigger answers Active and every other trigger answers Inactive; the specific
        // pattern is listed before the general one. The expression reads back as true.
        KernelScript kernel = KernelScript.answers(dir, """
                > print businessobject .* 3DX_TypePLMEntityCopyAction AutoPromote select current dump
                Active
                > print businessobject .* select current dump
                Inactive
                > print expression VPLMAutoPromoteFirstMinorRev select value dump
                true
                """);
        ITeamEngineeringParameter param = create("AutoPromoteFirstMinorRev");
        Context ctx = new Context("localhost");

        // The first possible value is the enabling one here; 0 is the success code.
        assertEquals(0, param.SetValue(ctx, param.GetPossibleValues()[0]));
        // Create and MajorRevision read Inactive and are promoted, while Copy, already Active, is
        // only read. The expression write comes after the triggers, and the parameter commits the
        // transaction it started itself.
        assertEquals(List.of("start transaction update",
                "print businessobject " + TRIGGERS + " 3DX_TypePLMEntityCreateAction AutoPromote select current dump",
                "promote  businessobject " + TRIGGERS + " 3DX_TypePLMEntityCreateAction AutoPromote",
                "print businessobject " + TRIGGERS + " 3DX_TypePLMEntityCopyAction AutoPromote select current dump",
                "print businessobject " + TRIGGERS + " 3DX_TypePLMEntityMajorRevisionAction AutoPromote select current dump",
                "promote  businessobject " + TRIGGERS + " 3DX_TypePLMEntityMajorRevisionAction AutoPromote",
                "execute program TeamSecuritySetup -method mqlCommand modify expression $1 value $2 VPLMAutoPromoteFirstMinorRev true",
                "commit transaction"), kernel.journal());
        // The stored expression answers true, which reads back as the Enable value.
        assertEquals("EnableAutoPromoteFirstMinorRevAbility", ((IParamAccessor) param).getValue(ctx, param.GetName()));
    }

    @Test
    void disablingDemotesTheActiveRevisionTriggerInTheCallersTransaction() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, """
                > print businessobject .* 3DX_TypePLMEntityRevisionAction AutoPromote select current dump
                Active
                > print expression VPLMAutoPromoteNextMinorRev select value dump
                false
                """);
        ITeamEngineeringParameter param = create("AutoPromoteNextMinorRev");
        Context ctx = new Context("localhost");
        // The test opens the transaction itself, so the parameter must leave it open.
        ctx.start(true);

        assertEquals(0, param.SetValue(ctx, "DisableAutoPromoteNextMinorRevAbility"));
        // Only the Revision trigger is Active, so it alone is demoted. The list ends with the
        // expression write: no commit or abort is issued in the caller's transaction.
        assertEquals(List.of("start transaction update",
                "print businessobject " + TRIGGERS + " 3DX_TypePLMEntityRevisionAction AutoPromote select current dump",
                "demote  businessobject " + TRIGGERS + " 3DX_TypePLMEntityRevisionAction AutoPromote",
                "execute program TeamSecuritySetup -method mqlCommand modify expression $1 value $2 VPLMAutoPromoteNextMinorRev false"),
                kernel.journal());
        // The expression answers false, which reads back as the Disable value.
        assertEquals("DisableAutoPromoteNextMinorRevAbility", param.GetValue(ctx));
    }

    @Test
    void refusalsTakeCodeFourAndLeaveTheExpressionAlone() throws Exception {
        // The lookup of the Copy trigger gets an error answer.
        KernelScript kernel = KernelScript.answers(dir, """
                > print businessobject .* 3DX_TypePLMEntityCopyAction AutoPromote select current dump
                ! No such object
                """);
        ITeamEngineeringParameter first = create("AutoPromoteFirstMinorRev");
        Context ctx = new Context("localhost");

        // A refused restore returns 4 instead of 0.
        assertEquals(4, first.RestoreFactoryDefault(ctx));
        List<String> journal = kernel.journal();
        // The parameter aborts its own transaction as the last command, and the expression is
        // never written.
        assertEquals("abort transaction", journal.get(journal.size() - 1));
        assertFalse(journal.stream().anyMatch(line -> line.contains("modify expression")), journal.toString());
    }
}
