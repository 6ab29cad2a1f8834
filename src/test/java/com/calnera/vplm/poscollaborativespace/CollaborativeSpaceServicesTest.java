/*
 * Tests the collaborative-space services through a scripted kernel. A shared reply template
 * decides whether the caller holds the administrator role or only a designer role. The first test
 * checks that granting the creation privilege is wrapped in a pushed and popped context, and that
 * a non-administrator is refused. The remaining tests add and remove a member through the space's
 * security contexts, and create a space with its contexts, checking the exact commands in the
 * journal.
 */
package com.calnera.vplm.poscollaborativespace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnera.apps.domain.util.FrameworkException;

import matrix.db.Context;
import matrix.db.KernelScript;
import matrix.util.StringList;

class CollaborativeSpaceServicesTest {

    /**
     * The %s becomes the role name returned by the SecurityContextRole expansion. Filling it with
     * VPLMAdmin or Designer decides whether the caller counts as an administrator.
     */
    private static final String ADMIN = """
            > temp query bus SecurityContext (VPLMAdmin.Acme.Default|Designer.Acme.Space1|\\*) .*
            id = 5.5
            name = Designer.Acme.Space1
            > expand bus 5.5 from relationship SecurityContextRole .*
            level = 1
            name = %s
            > temp query bus PnOProject Space1 .*
            id = 4.4
            > print bus Person (jdoe|admin) - select id dump
            7.7
            > print bus 4.4 select owner dump
            admin
            """;

    /**
     * The role ctx::VPLMAdmin.Acme.Default matches the first alternative of the SecurityContext
     * query pattern in ADMIN.
     */
    private static Context admin() {
        Context ctx = new Context("localhost");
        ctx.setUser("admin");
        ctx.setRole("ctx::VPLMAdmin.Acme.Default");
        return ctx;
    }

    @Test
    void anAdministratorGrantsCreationPrivilegeOthersMayNot(@TempDir Path dir) throws Exception {
        KernelScript kernel = KernelScript.answers(dir, ADMIN.formatted("VPLMAdmin"));
        CollaborativeSpaceServices services = CollaborativeSpaceServicesFactory.getCollaborativeSpaceServices();
        services.grantCollaborativeSpaceCreationPrivilege(admin(), "jdoe");
        List<String> journal = kernel.journal();
        // Only the last three commands are compared. The privilege change must sit between a push
        // and a pop of the User Agent context, in this order.
        assertEquals(List.of("push context user User Agent",
                "modify command vplm::ENOVIA_CollaborativeSpace_Create add user jdoe", "pop context"),
                journal.subList(journal.size() - 3, journal.size()));
        // Seeding the same directory again with the Designer role makes the same grant throw
        // FrameworkException.
        KernelScript.answers(dir, ADMIN.formatted("Designer"));
        assertThrows(FrameworkException.class, () -> services.grantCollaborativeSpaceCreationPrivilege(admin(), "jdoe"));
    }

    @Test
    void aMemberIsAddedToTheSpaceThroughItsSecurityContextsAndRemoved(@TempDir Path dir) throws Exception {
        KernelScript kernel = KernelScript.answers(dir, ADMIN.formatted("Designer"));
        CollaborativeSpaceServices services = CollaborativeSpaceServicesFactory.getCollaborativeSpaceServices();
        // addMember returns false here, yet the next line requires the AssignedSecurityContext
        // connection from person 7.7 to context 5.5.
        assertFalse(services.addMember(admin(), "Space1", "jdoe", StringList.create("Designer"), StringList.create("Acme")));
        assertTrue(kernel.journal().contains("add connection AssignedSecurityContext from 7.7 to 5.5 select id dump"));
        // The extra reply lets removeMember find the relationship 9.9 that joins jdoe to context
        // 5.5.
        kernel = KernelScript.answers(dir, ADMIN.formatted("Designer") + """
                > expand bus 7.7 from relationship AssignedSecurityContext type SecurityContext .*
                level = 1
                id = 5.5
                name = Designer.Acme.Space1
                rel.id = 9.9
                """);
        services.removeMember(admin(), "Space1", "jdoe");
        // The final command must delete exactly that relationship.
        assertEquals("delete connection 9.9", kernel.journal().get(kernel.journal().size() - 1));
    }

    @Test
    void aSpaceIsCreatedWithTheCreatorsSecurityContexts(@TempDir Path dir) throws Exception {
        // The replies cover the privilege check on the create command and the new PnOProject with
        // id 4.4. They also give the creator admin, whose Employee link leads to company Acme, and
        // a reply of 5.5 for each SecurityContext added.
        KernelScript kernel = KernelScript.answers(dir, """
                > print command .* select user\\[admin\\].name dump \\|
                admin
                > add bus PnOProject Space1 - .*
                4.4
                > temp query bus PnOProject Space1 \\* vault \\* expandtype select id attribute\\[Title\\]
                id = 4.4
                > temp query bus PLMPosAbstractTableRef .*
                1.1
                > print bus 4.4 select name dump
                Space1
                > print bus Person admin - select id dump
                7.7
                > expand bus 7.7 to relationship Member,Employee .*
                level = 1
                id = 1.2.3
                name = Acme
                rel.name = Employee
                > temp query bus Business Role .*
                id = 2.2
                > temp query bus Organization Acme .*
                id = 1.2.3
                > temp query bus Person \\* .*
                id = 7.7
                name = admin
                > print person admin select isadmin dump
                TRUE
                > add bus SecurityContext .*
                5.5
                """);
        CollaborativeSpaceServices services = CollaborativeSpaceServicesFactory.getCollaborativeSpaceServices();
        // The returned object carries 4.4, the id from the add bus reply.
        assertEquals("4.4", services.createCollaborativeSpace(admin(), "Space1", "First space", null).getObjectId());
        List<String> journal = kernel.journal();
        // The new space must be handed to the creating user.
        assertTrue(journal.contains("modify bus 4.4 owner admin"));
        // Five contexts whose names start with VPLM and end in .Acme.Space1 must be added, built
        // from the creator's company Acme and the space name.
        assertEquals(5, journal.stream().filter(c -> c.matches("add bus SecurityContext VPLM.*\\.Acme\\.Space1 - .*")).count());
    }
}
