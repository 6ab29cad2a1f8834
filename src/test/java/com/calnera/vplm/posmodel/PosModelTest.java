/*
 * Tests the security context model and an admin utility against scripted kernel answers. The
 * context Designer.Acme.P1 is opened and resolved to its role, organization and project, and the
 * project's title is rewritten; contexts are then listed by name pattern and where clause. A
 * refused push to the User Agent context must surface as a FrameworkException with nothing popped
 * afterwards.
 */
package com.calnera.vplm.posmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;

import matrix.db.Context;
import matrix.db.KernelScript;
import matrix.util.MatrixException;

class PosModelTest {

    /**
     * Answers the lookup of the context role and its parent dump, the checks of Designer, Acme and
     * P1 through their isaproject and isanorg where clauses, the organization's Title attribute,
     * and the pattern query that returns two contexts in order.
     */
    private static final String ROLES = """
            > list role P1
            P1
            > list role Designer
            Designer
            > list role ctx::Designer.Acme.P1
            ctx::Designer.Acme.P1
            > print role ctx::Designer.Acme.P1 select parent dump \\|
            Designer|Acme|P1
            > list role Designer where .*isaproject==FALSE && isanorg==FALSE.* tcl\\s*
            {role} {Designer} {name} {{Designer}}
            > list role Acme where .*isanorg==TRUE \\).* tcl\\s*
            {role} {Acme} {name} {{Acme}}
            > list role P1 where .*isaproject==TRUE \\).* tcl\\s*
            {role} {P1} {name} {{P1}} {property[Title].value} {{Project One}}
            > temp query bus Organization Acme .*
            id = 1.2.3
            type = Company
            attribute[Title] = Acme Corp
            > list role \\*.Acme.\\* where  \\( maturity == public \\)  &&  \\( parent.isanorg==TRUE && parent.isaproject==TRUE \\)  select name  tcl\\s*
            {role} {ctx::Designer.Acme.P1} {name} {{ctx::Designer.Acme.P1}}
            {role} {ctx::Viewer.Acme.P1} {name} {{ctx::Viewer.Acme.P1}}
            """;

    @Test
    void securityContextOpensItsParentsProjectTitleIsWrittenAndContextsAreListedByPatternAndWhereClause(@TempDir Path dir) throws Exception {
        KernelScript kernel = KernelScript.answers(dir, ROLES);
        Context ctx = new Context("localhost");
        // The name is given without the ctx:: prefix, yet the role that is looked up is
        // ctx::Designer.Acme.P1.
        VPLMSecurityContext sc = new VPLMSecurityContext("Designer.Acme.P1");
        sc.open(ctx);
        assertEquals("Designer", sc.getRoleName(ctx));
        assertEquals("Acme", sc.getOrganizationName(ctx));
        assertEquals("Acme Corp", sc.getOrganizationTitle(ctx));
        assertEquals("Project One", sc.getProjectTitle(ctx));
        // Setting the title must be the last thing done: the journal ends with the modify role
        // command and then a pop context.
        sc.getProject(ctx).setTitle(ctx, "Project 1");
        List<String> journal = kernel.journal();
        assertEquals("modify role P1 property Title value Project 1", journal.get(journal.size() - 2));
        assertEquals("pop context", journal.get(journal.size() - 1));
        // Viewer is not among the scripted roles, so opening it must throw.
        assertThrows(MatrixException.class, () -> new VPLMRole("Viewer").open(ctx));

        // The scripted query shows the pattern and the caller's where clause combined with the
        // parent organization and project conditions.
        MapList contexts = VPLMSecurityContext.getSecurityContexts(ctx, "*.Acme.*", null, "maturity == public");
        assertEquals(2, contexts.size());
        // The contexts keep the order of the answer, so Viewer is second.
        assertEquals("ctx::Viewer.Acme.P1", contexts.get(1).get("name"));
    }

    @Test
    void aRefusedUserAgentPushIsReportedAndNothingIsPopped(@TempDir Path dir) throws Exception {
        // Any push of a user context is scripted to fail.
        KernelScript kernel = KernelScript.answers(dir, "> push context user .*\n! no such user agent\n");
        FrameworkException e = assertThrows(FrameworkException.class,
                () -> VPLMAdminUtil.setAdministratorPerson(new Context("localhost"), "jdoe"));
        assertTrue(e.getMessage().contains("no such user agent"), e.getMessage());
        // The push is the only journal entry, so no pop context followed the failed push.
        assertEquals(List.of("push context user User Agent"), kernel.journal());
    }
}
