/*
 * Tests the business-model helpers against a scripted kernel. Each test seeds the replies that the
 * code under test should receive and makes one or two calls. It then checks the returned values
 * and the journal of commands that were sent. The first test assigns a person to a security
 * context and reads the assignment back. The second checks that a group list made of one
 * comma-holding entry leads to no connection at all.
 */
package com.calnera.vplm.posbusinessmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnera.apps.common.Person;
import com.calnera.apps.domain.DomainRelationship;
import com.calnera.apps.domain.util.MapList;

import matrix.db.Context;
import matrix.db.KernelScript;
import matrix.util.StringList;

class PosBusinessModelTest {

    @Test
    void personIsAssignedToASecurityContextAndFoundThroughIt(@TempDir Path dir) throws Exception {
        // Each line starting with "> " is a pattern for a command, and the lines under it are the
        // reply. The doubled backslashes leave a single backslash in the text, so the pattern
        // matches a literal star and a whitespace class.
        KernelScript kernel = KernelScript.answers(dir, """
                > temp query bus Person \\* \\* vault \\* expandtype where .*name matchlist const 'jdoe'.*
                id = 7.7
                name = jdoe
                > expand bus 5.5 to relationship .*AssignedSecurityContext type Person recurse to 1 select bus name select rel\\s*
                level = 1
                relationship = AssignedSecurityContext
                id = 7.7
                name = jdoe
                rel.id = 9.9
                > add connection .*AssignedSecurityContext from 7.7 to 5.5 select id dump
                9.9
                """);
        Context ctx = new Context("localhost");
        SecurityContext sc = new SecurityContext("5.5");
        // The map is keyed by person name. The value for jdoe must carry 9.9, the id that the
        // scripted add connection reply returns.
        Map assigned = sc.assignPersons(ctx, StringList.create("jdoe"));
        assertEquals("9.9", ((DomainRelationship) assigned.get("jdoe")).getId());
        // The expand reply above is the only source of rows, so the first row must be jdoe.
        MapList persons = sc.getPersonAssignments(ctx, "*", StringList.create("name"), "");
        assertEquals("jdoe", persons.get(0).get("name"));
        // The journal must hold the exact connection from person 7.7 to context 5.5.
        assertTrue(kernel.journal().stream().anyMatch(c -> c.matches("add connection .*AssignedSecurityContext from 7.7 to 5.5 select id dump")));
    }

    @Test
    void groupUrisThatAllHoldACommaAddThePersonToNoGroup(@TempDir Path dir) throws Exception {
        KernelScript kernel = KernelScript.answers(dir, """
                > print bus 7.7 select name dump
                jdoe
                > print bus Person jdoe - select id dump
                7.7
                > temp query bus Group .*
                id = 8.8
                name = G1
                """);
        Context ctx = new Context("localhost");
        // The only entry given is "a,b". The Group query still answers G1, so the assertion shows
        // that no group is connected for this entry.
        GroupProxy.addPersonToGroups(ctx, new Person("7.7"), StringList.create("a,b"));
        assertTrue(kernel.journal().stream().noneMatch(c -> c.startsWith("add connection")), kernel.journal().toString());
    }
}
