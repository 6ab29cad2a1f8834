/*
 * Tests the change-maturity control against a scripted kernel: each case builds a control over
 * object 1.1 with a given state sequence and promotion flag, runs executeCtrl, and checks the
 * journaled check commands or the refusal message. Promotion runs one promotion-check program
 * call, demotion runs one call per consecutive pair of states, an object of a MIB policy runs
 * none, and a sequence that does not change state is refused.
 */
package com.calnera.vplm.teamengineering.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import matrix.db.Context;
import matrix.db.KernelScript;

class TEEngineChangeMaturityPredefinedCtrlTest {

    private static final String PROMOTE = "execute program VTCPredefinedPromotionChecks -method MainEntryPromotionChecks 1.1 IN_WORK FROZEN VPMReference Def TRUE P1.1";

    @TempDir
    Path dir;

    /**
     * Reassigned by every ctrl call, so a journal assertion sees only the kernel of the most
     * recently built control.
     */
    private KernelScript kernel;

    private TEEngineChangeMaturityPredefinedCtrl ctrl(String script, boolean promoted, String... states) throws Exception {
        // The caller's script comes first, so a test can supply its own print bus answer ahead of
        // the default one, as the MIB case does.
        kernel = KernelScript.answers(dir, script + "> print bus 1.1 select .*\n" + EngineObjects.object("1.1", "Def", "alice", "Org1"));
        Context ctx = EngineObjects.context("ctx::VPLMCreator.Org1.Proj1", "");
        TEEngineChangeMaturityPredefinedCtrl ctrl = new TEEngineChangeMaturityPredefinedCtrl();
        // The varargs states become the sequence, for example "IN_WORK", "FROZEN" for a single
        // promotion step.
        Map<String, TEEngineObject> objects = EngineObjects.read(ctx, ctrl, List.of(states), "1.1");
        objects.get("1.1").setIsPromoted(promoted);
        ctrl.setObjects(ctx, objects);
        return ctrl;
    }

    private static Context ctx() {
        return EngineObjects.context("ctx::VPLMCreator.Org1.Proj1", "");
    }

    @Test
    void passesWhenThePromotionChecksPassAndIsRefusedWhenTheyFail() throws Exception {
        // The program answering 0 lets the control pass; the next two cases show that an answer of
        // 1 gives the generic refusal and that a "!" answer surfaces its own text as the exception
        // message.
        ctrl("> execute program .*\n0\n", true, "IN_WORK", "FROZEN").executeCtrl(ctx());
        assertTrue(kernel.journal().contains(PROMOTE), kernel.journal().toString());

        TEEngineChangeMaturityPredefinedCtrl ctrl = ctrl("> execute program .*\n1\n", true, "IN_WORK", "FROZEN");
        assertEquals("ERROR: change maturity control did not pass", assertThrows(Exception.class, () -> ctrl.executeCtrl(ctx())).getMessage());

        TEEngineChangeMaturityPredefinedCtrl failing = ctrl("> execute program .*\n! Child P2 is not FROZEN\n", true, "IN_WORK", "FROZEN");
        assertEquals("Child P2 is not FROZEN", assertThrows(Exception.class, () -> failing.executeCtrl(ctx())).getMessage());
    }

    @Test
    void demotionChecksEachStepMibIsSkippedAndMalformedSequencesAreRefused() throws Exception {
        // Demoting from RELEASED to IN_WORK runs two checks, RELEASED to FROZEN and then FROZEN to
        // IN_WORK, in that order.
        ctrl("", false, "RELEASED", "FROZEN", "IN_WORK").executeCtrl(ctx());
        assertEquals(List.of(
                "execute program VTCPredefinedPromotionChecks -method MainEntryDemotionChecks 1.1 RELEASED FROZEN VPMReference Def TRUE P1.1",
                "execute program VTCPredefinedPromotionChecks -method MainEntryDemotionChecks 1.1 FROZEN IN_WORK VPMReference Def TRUE P1.1"),
                kernel.journal().stream().filter(l -> l.startsWith("execute program")).toList());

        // objects of a MIB policy are not checked
        ctrl("> print bus 1.1 select .*\n" + EngineObjects.object("1.1", "Def", "alice", "Org1") + "branch.policy.mibpolicy = TRUE\n",
                true, "IN_WORK", "FROZEN").executeCtrl(ctx());
        assertTrue(kernel.journal().stream().noneMatch(l -> l.startsWith("execute program")));

        // IN_WORK to IN_WORK has no change of state, so it counts as a malformed sequence.
        TEEngineChangeMaturityPredefinedCtrl ctrl = ctrl("", true, "IN_WORK", "IN_WORK");
        assertEquals("ERROR: Undefined or malformed states sequence", assertThrows(Exception.class, () -> ctrl.executeCtrl(ctx())).getMessage());
    }
}
