/*
 * Checks that adding a transition between two lifecycle states leaves the policy alone when the
 * source state already has a signature of that name leading to the target state. The live-update
 * path and the handler path both run against one scripted kernel, and the kernel journal must show
 * that neither sent an add signature command.
 */
package com.calnera.vplm.LifecycleTopology;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import matrix.db.Context;
import matrix.db.KernelScript;

class PolicyDeploymentTest {

    @TempDir
    Path dir;

    @Test
    void aTransitionWhoseSignatureIsAlreadyOnTheStateIsLeftAlone() throws Exception {
        // The script says FROZEN is blocked from IN_WORK and that IN_WORK's ToFreeze signature
        // branches to FROZEN. The add signature command is scripted to fail as already existing,
        // so an attempt to send it cannot pass unnoticed.
        KernelScript kernel = KernelScript.answers(dir, """
                > print policy VPLM_SMB select state\\[FROZEN\\].blockedfrom .*
                IN_WORK
                > print policy VPLM_SMB select state\\[IN_WORK\\].signature dump .*
                ToFreeze
                > print policy VPLM_SMB select state\\[IN_WORK\\].signature\\[ToFreeze\\].branch .*
                FROZEN
                > mod policy VPLM_SMB state IN_WORK add signature .*
                ! signature ToFreeze already exists
                """);
        Context ctx = new Context("localhost");
        assertEquals(PolicyDeploymentLiveUpdate.S_OK,
                new PolicyDeploymentLiveUpdate("VPLM_SMB").addTransitionbetweenStates(ctx, "IN_WORK", "FROZEN", "ToFreeze", "", true, new Hashtable<>()));
        assertEquals(PolicyDeploymentHandler.S_OK,
                new PolicyDeploymentHandler("VPLM_SMB").addTransitionbetweenStates(ctx, "IN_WORK", "FROZEN", "ToFreeze", ""));
        // The journal is also the failure message, so a failing run shows every command that was
        // sent.
        assertFalse(kernel.journal().stream().anyMatch(l -> l.contains("add signature")), kernel.journal().toString());
    }
}
