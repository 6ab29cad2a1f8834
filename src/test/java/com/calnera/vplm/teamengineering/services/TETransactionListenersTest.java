/*
 * Tests the transaction listeners against a scripted kernel. TETransactionServices resets the
 * security cache on both commit and abort and does not throw when the reset fails;
 * TEMaturityCtrlListeners runs the commonly-governed-child check on commit only, and that check's
 * refusal fails the commit as a MatrixException.
 */
package com.calnera.vplm.teamengineering.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import matrix.db.Context;
import matrix.db.KernelScript;
import matrix.db.TransactionListener;
import matrix.util.MatrixException;

class TETransactionListenersTest {

    private static final String RESET = "execute program TeamSecurityServices -method resetCache";
    private static final String CHILD_CHECK = "execute program VTCPredefinedPromotionChecks -method RejectIfAnyOfTheCommonlyGovernedChildNotOnTargetState ListenerExecution";

    @TempDir
    Path dir;

    private final Context ctx = new Context("localhost");

    @Test
    void securityCacheIsResetOnCommitAndAbortEvenWhenTheResetFails() throws Exception {
        // The reset program answers with an error, yet neither listener call throws and both
        // resets are journaled.
        KernelScript kernel = KernelScript.answers(dir, "> execute program TeamSecurityServices .*\n! program not found\n");
        TransactionListener listener = new TETransactionServices();
        listener.onCommit(ctx);
        listener.onAbort(ctx);
        assertEquals(List.of(RESET, RESET), kernel.journal());
    }

    @Test
    void maturityControlRunsTheChildCheckOnCommitOnlyAndItsRefusalFailsTheCommit() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, "");
        TEMaturityCtrlListeners listener = new TEMaturityCtrlListeners();
        listener.addPromotedId("1.1", "FROZEN", "VPMReference");
        // Abort journals nothing, so the single journaled command comes from onCommit.
        listener.onAbort(ctx);
        listener.onCommit(ctx);
        assertEquals(List.of(CHILD_CHECK), kernel.journal());

        KernelScript.answers(dir, "> execute program VTCPredefinedPromotionChecks .*\n! Child P2 is not on target state FROZEN\n");
        // A fresh listener still runs the check here, and the "!" answer's text becomes the
        // exception message.
        MatrixException e = assertThrows(MatrixException.class, () -> new TEMaturityCtrlListeners().onCommit(ctx));
        assertEquals("Child P2 is not on target state FROZEN", e.getMessage());
    }
}
