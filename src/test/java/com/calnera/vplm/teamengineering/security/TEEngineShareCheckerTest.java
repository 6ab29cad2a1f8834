/*
 * Tests when TEEngineShareChecker lets the active user share objects: each case joins its own
 * kernel answers to BASE, reads the objects, sets the active user and runs executeChecker. The
 * outcome depends on the person's system flag, the RestrictShareToResponsible and
 * VPLMStrictOrgOwnership expressions, the policy's content category and whether the manage-access
 * command lists the user's role. The checker sets a flag on each object and refuses the whole call
 * if any object cannot be shared, so a refused call can still leave some objects marked shareable.
 */
package com.calnera.vplm.teamengineering.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import matrix.db.Context;
import matrix.db.KernelScript;

class TEEngineShareCheckerTest {

    /** alice works as VPLMCreator in Org1/Proj1; the manage-access command lets creators share. */
    private static final String BASE = """
            > print person alice select system dump
            FALSE
            > print expression MultiContextualAuthoringAbility select value dump
            false
            > print expr RestrictShareToResponsible select value dump
            true
            > print command vplm::ENOVIA_Ownership_ManageAccess select user dump
            VPLMProjectAdministrator,VPLMProjectLeader,VPLMCreator
            > print expression VPLMStrictOrgOwnership_.* select value dump
            true
            > print policy Def select .*BaselineContentCategory.* dump
            Definition
            """;

    @TempDir
    Path dir;

    private static Context ctx() {
        return EngineObjects.context("ctx::VPLMCreator.Org1.Proj1", "");
    }

    /**
     * Placing the case's script before BASE lets its answers override BASE's for the same command,
     * which the expression cases rely on; states are null because sharing involves no maturity
     * change.
     */
    private TEEngineShareChecker checker(String script, String... ids) throws Exception {
        KernelScript.answers(dir, script + BASE);
        Context ctx = ctx();
        TEEngineShareChecker checker = new TEEngineShareChecker();
        checker.setObjects(ctx, EngineObjects.read(ctx, checker, null, ids));
        checker.setActiveUser(ctx);
        return checker;
    }

    /**
     * Every refusal carries this same message, so the per-object flags are what tell the objects
     * apart.
     */
    private static void assertRefused(TEEngineShareChecker checker) {
        Exception e = assertThrows(Exception.class, () -> checker.executeChecker(ctx()));
        assertEquals("At least one object cannot be shared.", e.getMessage());
    }

    /**
     * Reads the flag the checker stores on each object, which is still available after
     * executeChecker has thrown.
     */
    private static boolean canShare(TEEngineChecker checker, String id) throws Exception {
        return checker.getObjects().get(id).getCanShareAccess();
    }

    @Test
    void ownerSharesHisObjectAndWhoIsNotResponsibleIsRefused() throws Exception {
        TEEngineShareChecker owner = checker("> print bus 1.1 select .*\n" + EngineObjects.object("1.1", "Def", "alice", "Org1"), "1.1");
        owner.executeChecker(ctx());
        assertTrue(canShare(owner, "1.1"));

        // bob owns this object and RestrictShareToResponsible is true in BASE, so alice, who is
        // not responsible for it, is refused.
        TEEngineShareChecker checker = checker("> print bus 1.1 select .*\n" + EngineObjects.object("1.1", "Def", "bob", "Org1"), "1.1");
        assertRefused(checker);
        assertFalse(canShare(checker, "1.1"));
    }

    @Test
    void responsibleRestrictionAndOrganizationFollowTheExpressions() throws Exception {
        // bob's object in another organization: shareable once neither expression restricts
        TEEngineShareChecker checker = checker("""
                > print expr RestrictShareToResponsible select value dump
                false
                > print expression VPLMStrictOrgOwnership_Definition select value dump
                false
                > print bus 1.1 select .*
                """ + EngineObjects.object("1.1", "Def", "bob", "Org2"), "1.1");
        // Org2 differs from alice's Org1, but with strict ownership off for the Definition
        // category the organization no longer matters.
        checker.executeChecker(ctx());
        assertTrue(canShare(checker, "1.1"));

        // strict organization ownership alone refuses it again
        TEEngineShareChecker strict = checker("""
                > print expr RestrictShareToResponsible select value dump
                false
                > print bus 1.1 select .*
                """ + EngineObjects.object("1.1", "Def", "bob", "Org2"), "1.1");
        // Only the responsible restriction is lifted here; BASE's VPLMStrictOrgOwnership_ answer
        // is still true, so the Org2 object is refused.
        assertRefused(strict);
        assertFalse(canShare(strict, "1.1"));
    }

    @Test
    void policyCategoryAndManageAccessRolesDecide() throws Exception {
        // Old has no category property but creators create under it (Definition); Res has neither (Resource)
        String objects = """
                > print policy Old select .*VPLMCreator.*access dump
                read,modify,create
                > print bus 1.1,1.2 select .*
                """ + EngineObjects.object("1.1", "Old", "alice", "Org1") + "\n" + EngineObjects.object("1.2", "Res", "alice", "Org1");
        // 1.1 under Old counts as Definition because creators have create access to it, while 1.2
        // under Res counts as Resource and is not shareable, which refuses the call.
        TEEngineShareChecker checker = checker(objects, "1.1", "1.2");
        assertRefused(checker);
        assertTrue(canShare(checker, "1.1"));
        assertFalse(canShare(checker, "1.2"));

        // the manage-access command no longer lists creators: the owner cannot share
        TEEngineShareChecker leadersOnly = checker("""
                > print command vplm::ENOVIA_Ownership_ManageAccess select user dump
                VPLMProjectAdministrator,VPLMProjectLeader
                """ + objects, "1.1", "1.2");
        // Without VPLMCreator among the command's users, even alice's own Definition object is not
        // shareable.
        assertRefused(leadersOnly);
        assertFalse(canShare(leadersOnly, "1.1"));
    }

    @Test
    void adminSharesAllAndIncompleteOwnershipIsRefused() throws Exception {
        TEEngineShareChecker admin = checker("""
                > print person alice select system dump
                TRUE
                > print bus 1.1 select .*
                """ + EngineObjects.object("1.1", "Def", "bob", "Org2"), "1.1");
        // A system answer of TRUE makes alice an administrator, who may share bob's object in
        // another organization.
        admin.executeChecker(ctx());
        assertTrue(canShare(admin, "1.1"));

        TEEngineShareChecker checker = checker("> print bus 1.1 select .*\n"
                + EngineObjects.object("1.1", "Def", "alice", "Org1").replace("project = Proj1\n", ""), "1.1");
        Exception e = assertThrows(Exception.class, () -> checker.executeChecker(ctx()));
        assertEquals("Unable to determine share access: incomplete object ownership.", e.getMessage());
    }
}
