/*
 * Tests the change-maturity checker against a scripted kernel. Each test builds alice's context,
 * reads the object through EngineObjects, and then calls setObjects and setActiveUser before
 * asking the checker about a transition. BASE follows each test's own lines, and earlier lines
 * answer first, so a test can override a BASE answer by placing its own before it. The page tests
 * give each context its own tenant and script promotion-check pages that can refuse a transition.
 * The last two tests call the governed-children lookup directly.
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

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.KernelScript;

class TEEngineChangeMaturityCheckerTest {

    /** alice's context and the policies' logical state mapping; Def is a Definition policy. */
    private static final String BASE = """
            > print person alice select system dump
            FALSE
            > print expression MultiContextualAuthoringAbility select value dump
            false
            > print expression RestrictChangeMaturiyToResponsible select value dump
            true
            > print expression VPLMStrictOrgOwnership_.* select value dump
            true
            > print policy Def select .*BaselineContentCategory.* dump
            Definition
            > print policy .* select .*BaselineMappedPrivateState.* dump
            PRIVATE
            > print policy .* select .*BaselineMappedInWorkState.* dump
            IN_WORK
            > print policy .* select .*BaselineMappedFrozenState.* dump
            FROZEN
            > print policy .* select .*BaselineMappedReleasedState.* dump
            RELEASED
            """;

    /** A promotion checks page of VPMReference with its one check on the freeze. */
    private static final String PAGE = """
            > list page PromotionChecks_.* select name modified dump
            PromotionChecks_VPMReference.properties,2024-01-01
            > print page PromotionChecks_VPMReference.properties select content dump
            NbrOfChecks=1
            Check1=%s
            Transition1=IN_WORK+FROZEN
            > print type VPMReference select kindof.VPMReference. dump
            true
            """;

    /**
     * A creator role in organisation Org1 and project Proj1, which match the organisation and
     * project in EngineObjects.object.
     */
    private static final String CREATOR = "ctx::VPLMCreator.Org1.Proj1";
    /**
     * The transition from IN_WORK to FROZEN, given to each object as its states.
     */
    private static final List<String> FREEZE = List.of("IN_WORK", "FROZEN");

    @TempDir
    Path dir;

    /**
     * Set by checker(...) so that a test can read the journal of its last script.
     */
    private KernelScript kernel;

    private TEEngineChangeMaturityChecker checker(String script, Context ctx, List<String> states, String id) throws Exception {
        // The test's lines come first so that they override BASE, for example a false
        // RestrictChangeMaturiyToResponsible.
        kernel = KernelScript.answers(dir, script + BASE);
        TEEngineChangeMaturityChecker checker = new TEEngineChangeMaturityChecker();
        // The objects are read after the kernel is scripted, and setObjects is called before
        // setActiveUser.
        checker.setObjects(ctx, EngineObjects.read(ctx, checker, states, id));
        checker.setActiveUser(ctx);
        return checker;
    }

    private static void assertRefused(TEEngineChangeMaturityChecker checker, Context ctx) {
        Exception e = assertThrows(Exception.class, () -> checker.executeChecker(ctx, "Frozen"));
        // The prefix ends at "P1." so that it matches both P1.1 and P1.2.
        assertTrue(e.getMessage().startsWith("ERROR: All users cannot change maturity of P1."), e.getMessage());
    }

    private static String object(String id, String policy, String owner) {
        return "> print bus " + id + " select .*\n" + EngineObjects.object(id, policy, owner, "Org1");
    }

    @Test
    void responsibleAuthorFreezesHisObjectAndAnAuthorWhoIsNotResponsibleIsRefused() throws Exception {
        Context ctx = EngineObjects.context(CREATOR, "");
        // Alice owns the object, so the freeze passes, and the restriction expression is shown to
        // have been read.
        checker(object("1.1", "Def", "alice"), ctx, FREEZE, "1.1").executeChecker(ctx, "Frozen");
        assertTrue(kernel.journal().contains("print expression RestrictChangeMaturiyToResponsible select value dump"));

        TEEngineChangeMaturityChecker checker = checker(object("1.1", "Def", "bob"), ctx, FREEZE, "1.1");
        Exception e = assertThrows(Exception.class, () -> checker.executeChecker(ctx, "Frozen"));
        // The full message names the physical id and both states, from IN_WORK to FROZEN.
        assertEquals("ERROR: All users cannot change maturity of P1.1 from 'IN_WORK' to 'FROZEN'", e.getMessage());
    }

    @Test
    void ownerRestrictionAndReservationRules() throws Exception {
        Context ctx = EngineObjects.context(CREATOR, "");
        // without the restriction, any author of the project may freeze bob's object
        checker("> print expression RestrictChangeMaturiyToResponsible select value dump\nfalse\n" + object("1.1", "Def", "bob"),
                ctx, FREEZE, "1.1").executeChecker(ctx, "Frozen");

        // reserved by someone else: not even the owner may
        TEEngineChangeMaturityChecker reserved = checker(object("1.1", "Def", "alice") + "reservedby = carol\n", ctx, FREEZE, "1.1");
        assertRefused(reserved, ctx);
    }

    @Test
    void policyCategoryDecidesTheRoleRules() throws Exception {
        // a contributor has no rules on a Definition policy ...
        Context ctx = EngineObjects.context("ctx::VPLMExperimenter.Org1.Proj1", "");
        // Def's category is Definition in BASE, while Old has no category answer. The
        // VPLMExperimenter access on Old includes create.
        String script = """
                > print policy Old select .*VPLMExperimenter.*access dump
                read,modify,create
                """ + object("1.1", "Def", "alice") + object("1.2", "Old", "alice");
        TEEngineChangeMaturityChecker definition = checker(script, ctx, FREEZE, "1.1");
        assertRefused(definition, ctx);

        // ... but may freeze under a policy whose contributors create (Evaluation)
        checker(script, ctx, FREEZE, "1.2").executeChecker(ctx, "Frozen");
    }

    @Test
    void nextTargetStatesKeepTheAuthorizedOnes() throws Exception {
        Context ctx = EngineObjects.context(CREATOR, "");
        // The kernel handle is not kept because this test does not check the journal.
        KernelScript.answers(dir, "> print expression AllowAuthorToRelease select value dump\nfalse\n" + object("1.1", "Def", "alice") + BASE);
        TEEngineChangeMaturityChecker checker = new TEEngineChangeMaturityChecker();
        // States are null here because the next target states are set below instead.
        Map<String, TEEngineObject> objects = EngineObjects.read(ctx, checker, null, "1.1");
        objects.get("1.1").setNextTargetStates(List.of("PRIVATE", "FROZEN", "RELEASED"));
        checker.setObjects(ctx, objects);
        checker.setActiveUser(ctx);
        checker.executeCheckerOnNextTargetStates(ctx);
        // With AllowAuthorToRelease false, RELEASED is dropped while PRIVATE and FROZEN stay
        // authorized.
        assertEquals(List.of("PRIVATE", "FROZEN"), objects.get("1.1").getAuthorizedNextTargetStates());
    }

    @Test
    void promotionChecksPageRejectsOnRole() throws Exception {
        Context ctx = EngineObjects.context(CREATOR, "TenantRejectOnRole");
        // PAGE's single check is RejectOnCreator on IN_WORK to FROZEN, and alice holds the creator
        // role.
        TEEngineChangeMaturityChecker checker = checker(PAGE.formatted("RejectOnCreator") + object("1.1", "Def", "alice"), ctx, FREEZE, "1.1");
        assertRefused(checker, ctx);
        assertTrue(kernel.journal().contains("print page PromotionChecks_VPMReference.properties select content dump"));
    }

    @Test
    void theMostSpecificControlledTypeGivesTheChecksOnUpperCaseKindofAnswers() throws Exception {
        // the platform answers kindof and derivative selects with TRUE/FALSE; VPMReference is a PLMCoreReference
        Context ctx = EngineObjects.context(CREATOR, "TenantMostSpecific");
        // Two pages apply to VPMReference. PLMCoreReference's page rejects leaders, and
        // VPMReference's own page rejects creators.
        String pages = """
                > list page PromotionChecks_.* select name modified dump
                PromotionChecks_PLMCoreReference.properties,2024-01-01
                PromotionChecks_VPMReference.properties,2024-01-01
                > print page PromotionChecks_PLMCoreReference.properties select content dump
                NbrOfChecks=1
                Check1=RejectOnLeader
                Transition1=IN_WORK+FROZEN
                > print page PromotionChecks_VPMReference.properties select content dump
                NbrOfChecks=1
                Check1=RejectOnCreator
                Transition1=IN_WORK+FROZEN
                > list type PLMCoreReference select derivative.VPMReference. kindof.VPMReference. dump
                TRUE,FALSE
                > print type VPMReference select kindof.PLMCoreReference. kindof.VPMReference. dump
                TRUE,TRUE
                """;
        // The creator is refused, so the checks come from VPMReference's page, the more specific
        // type.
        assertRefused(checker(pages + object("1.1", "Def", "alice"), ctx, FREEZE, "1.1"), ctx);
    }

    @Test
    void governedChildrenComeWithTheEngineSelectables() throws Exception {
        Context ctx = EngineObjects.context(CREATOR, "TenantGoverned");
        // The expand finds one child, PC1, still IN_WORK while its target is RELEASED. The child's
        // print returns id 2.1 and owner bob.
        KernelScript.answers(dir, PAGE.formatted("RejectIfAnyOfTheCommonlyGovernedChildNotOnTargetState") + """
                > print bus 1.1 select type dump
                VPMReference
                > print bus 1.1 select policy project type.kindof dump \\|
                Def|Proj1|PLMEntity
                > expand bus 1.1 .* where policy matchlist 'Def' ',' && id != 1.1 select rel where type.kindof == 'PLMInstance' dump \\|
                1|VPMInstance|to|VPMReference|child|A.1|PC1|IN_WORK|RELEASED|false
                > print bus PC1 select current physicalid id type owner project organization .*
                physicalid = PC1
                id = 2.1
                current = IN_WORK
                owner = bob
                """);
        List<BusinessObject> children = new TEEngineChangeMaturityChecker()
                .getGovernedChildrenNotOnTargetState(ctx, new BusinessObject("1.1"), List.of("IN_WORK+FROZEN"), List.of("current"));
        assertEquals(1, children.size());
        assertEquals("2.1", children.get(0).getObjectId());
        assertEquals("bob", ((BusinessObjectWithSelect) children.get(0)).getSelectData("owner"));
    }

    @Test
    void structuredChildCheckWithoutChildTypeLeavesAWellFormedChildFilter() throws Exception {
        Context ctx = EngineObjects.context(CREATOR, "TenantStructured");
        // Check1 names a child type, while Check2 has no ChildType2 line.
        KernelScript kernel = KernelScript.answers(dir, """
                > list page PromotionChecks_.* select name modified dump
                PromotionChecks_VPMReference.properties,2024-01-01
                > print page PromotionChecks_VPMReference.properties select content dump
                NbrOfChecks=2
                Check1=RejectIfAnyOfTheCommonlyGovernedStructuredChildNotOnTargetState
                Transition1=IN_WORK+FROZEN
                ChildType1=VPMReference
                Check2=RejectIfAnyOfTheCommonlyGovernedStructuredChildNotOnTargetState
                Transition2=IN_WORK+FROZEN
                > print type VPMReference select kindof.VPMReference. dump
                TRUE
                > print bus 1.1 select type dump
                VPMReference
                > print bus 1.1 select policy project type.kindof dump \\|
                Def|Proj1|PLMEntity
                """);
        // Only the expand command it sends matters, so the returned list is ignored.
        new TEEngineChangeMaturityChecker().getGovernedChildrenNotOnTargetState(ctx, new BusinessObject("1.1"), List.of("IN_WORK+FROZEN"), List.of("current"));
        // The child filter must be a complete parenthesised clause joined to the policy condition,
        // even though the second check has no child type.
        assertTrue(kernel.journal().stream().anyMatch(l -> l.startsWith("expand bus 1.1 ") && l.contains(" where (type.kindof[VPMReference] == TRUE ) && policy")), kernel.journal().toString());
    }
}
