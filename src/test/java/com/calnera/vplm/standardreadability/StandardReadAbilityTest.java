/*
 * Runs the StandardReadAbility program through KernelScript.run and checks its exit code, its
 * output and the kernel commands it sent. After connecting as the given user, the program sends
 * three modifications in a fixed order: the role property, the role maturity, then the template
 * project's visibility. The first refused command stops it with exit code 1. Bad arguments also
 * give exit code 1, and in that case nothing reaches the kernel.
 */
package com.calnera.vplm.standardreadability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import matrix.db.KernelScript;

class StandardReadAbilityTest {

    @TempDir
    Path dir;

    @Test
    void setsRoleAndTemplateProjectVisibility() throws Exception {
        // An empty script leaves every command unanswered and unrefused, so the whole run
        // succeeds.
        KernelScript kernel = KernelScript.answers(dir, "");
        KernelScript.Run run = kernel.run(StandardReadAbility.class, "StandardReadAbility", "-user", "admin", "-password", "pwd");
        assertEquals(0, run.exitCode(), run.output());
        assertTrue(run.output().contains("StandardReadAbility : successful"), run.output());
        // The connect line holds the user but not the password.
        assertEquals(List.of("connect localhost user admin",
                "modify role StandardTeam property vplm_readAbility value Public",
                "modify role StandardTeam maturity public",
                "modify bus VPLM Project Template StandardTeam - Visibility Public"), kernel.journal());
    }

    @Test
    void kernelFailuresStopTheUpdatesAndExitOne() throws Exception {
        // Refusing the second modification also stops the third: the journal ends at the refused
        // command.
        KernelScript kernel = KernelScript.answers(dir, "> modify role StandardTeam maturity .*\n! no modify access\n");
        KernelScript.Run run = kernel.run(StandardReadAbility.class, "StandardReadAbility", "-user", "admin", "-password", "pwd");
        assertEquals(1, run.exitCode(), run.output());
        assertTrue(run.output().contains("StandardReadAbility : failed"), run.output());
        assertEquals(List.of("connect localhost user admin",
                "modify role StandardTeam property vplm_readAbility value Public",
                "modify role StandardTeam maturity public"), kernel.journal());

        // Re-scripting the same folder starts a new journal. Only the connect line is recorded,
        // because the program goes no further once the login is refused.
        kernel = KernelScript.answers(dir, "> connect .*\n! login refused\n");
        run = kernel.run(StandardReadAbility.class, "StandardReadAbility", "-user", "admin", "-password", "bad");
        assertEquals(1, run.exitCode(), run.output());
        assertTrue(run.output().contains("StandardReadAbility : failed"), run.output());
        assertEquals(List.of("connect localhost user admin"), kernel.journal());
    }

    @Test
    void wrongArgumentsExitOneBeforeConnecting() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, "");
        // The first argument must be exactly StandardReadAbility. Anything else, such as
        // StandardRead, is rejected as a wrong argument value.
        KernelScript.Run run = kernel.run(StandardReadAbility.class, "StandardRead", "-user", "admin", "-password", "pwd");
        assertEquals(1, run.exitCode(), run.output());
        assertTrue(run.output().contains("--> Wrong argument value"), run.output());
        // "-user" is the last argument, so it has no value. This counts as a missing user or
        // password, even though a password was given.
        run = kernel.run(StandardReadAbility.class, "StandardReadAbility", "-password", "pwd", "-user");
        assertEquals(1, run.exitCode(), run.output());
        assertTrue(run.output().contains("--> Missing administration User and/or Password"), run.output());
        // The journal stays empty after both runs, which shows that neither run connected.
        assertEquals(List.of(), kernel.journal());
    }
}
