/*
 * Tests the P&O plugins of the PLM query layer against a scripted kernel. The expand test turns
 * one person's security-context assignment into role, organization and project paths in the
 * streamed output. The query test resolves projects, roles and contexts from role listings,
 * filtered by an OR of three comparisons. It also checks that an unsupported type yields a
 * diagnostic. The save test checks that create, update and delete keep only attributes the type
 * declares.
 */
package com.calnera.vplm.posqeops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnera.plmql.cmd.CRUDEntry;
import com.calnera.plmql.cmd.ExpCmpNode;
import com.calnera.plmql.cmd.ExpOrNode;
import com.calnera.plmql.cmd.FilterHolder;
import com.calnera.plmql.cmd.PLMID;
import com.calnera.plmql.cmd.PLMPosExpand;
import com.calnera.plmql.cmd.query.QueryAttribute;
import com.calnera.plmql.cmd.query.QueryParsedData;
import com.calnera.plmql.cmd.stream.PLMDataSetSaveWriter;
import com.calnera.plmql.cmd.stream.PLMDataSetWriter;

import matrix.db.Attribute;
import matrix.db.AttributeType;
import matrix.db.Context;
import matrix.db.KernelScript;

class PosPluginsTest {

    /**
     * The same value is the physical id the Person query pattern expects.
     */
    private static final String PID = "0123456789ABCDEF0123456789ABCDEF";

    @Test
    void expandWritesRoleOrganizationAndProjectPathsOfAPerson(@TempDir Path dir) throws Exception {
        // The replies resolve the person, his assignment ctx::Designer.Acme.P1, and its parent
        // roles Designer, Acme and P1 with their kinds and ids.
        KernelScript.answers(dir, """
                > temp query bus Person .*physicalid == '0123456789ABCDEF0123456789ABCDEF'.*
                physicalid = 0123456789ABCDEF0123456789ABCDEF
                logicalid = L1
                id = 1.1.1.1
                > print bus 1.1.1.1 select type name revision vault dump .*
                Person|jdoe|-|vplm
                > print bus 1.2.3.4 select type name revision vault dump .*
                Company|Acme|-|vplm
                > print person jdoe select assignment dump .*
                ctx::Designer.Acme.P1
                > list role ctx::Designer.Acme.P1 where .*
                {role} {ctx::Designer.Acme.P1} {name} {{ctx::Designer.Acme.P1}}
                > list role ctx::Designer.Acme.P1
                ctx::Designer.Acme.P1
                > list role Designer
                Designer
                > list role P1
                P1
                > print role ctx::Designer.Acme.P1 select parent dump \\|
                Designer|Acme|P1
                > list role Designer where .*isaproject==FALSE && isanorg==FALSE.*
                {role} {Designer} {name} {{Designer}}
                > list role Acme where .*isanorg==TRUE \\).*
                {role} {Acme} {name} {{Acme}}
                > list role P1 where .*isaproject==TRUE \\).*
                {role} {P1} {name} {{P1}}
                > temp query bus Organization Acme .*
                id = 1.2.3.4
                type = Company
                > print role ctx::Designer.Acme.P1 select id dump .*
                11.22.33.44
                > print role Designer select id dump .*
                5.6.7.8
                > print role P1 select id dump .*
                9.10.11.12
                """);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Expands the one person PLMID to depth 1, with empty lists and a filter holder over null.
        new PLMPosExpand().doExpand(new Context("localhost"), new PLMDataSetWriter(out), new ArrayList(), new ArrayList(),
                new ArrayList(List.of(new PLMID("PLMPosPerson/PLMPosPersonRef", PID, "L1", PID))), 1, null,
                new FilterHolder(null), null);
        String stream = out.toString();
        // Splitting on <path> gives one more piece than there are paths, so this requires exactly
        // three paths.
        assertEquals(3, stream.split("<path>").length - 1, stream);
        // The context is written with a PLMIDv2 id of type PnORoleDS/PLMPosRoleRefCusto.
        assertTrue(stream.contains("<id>PLMIDv2(AAAAAAA5AAAAAAA6AAAAAAA7AAAAAAA8,AAAAAAA5AAAAAAA6AAAAAAA7AAAAAAA8,AAAAAAA5AAAAAAA6AAAAAAA7AAAAAAA8,PnORoleDS/PLMPosRoleRefCusto,)"), stream);
        assertTrue(stream.contains("InstanceOf_Designer") && stream.contains("InstanceOf_Acme") && stream.contains("InstanceOf_P1"));
        assertTrue(stream.contains("<globalreport status=\"Succeeded\""));
    }

    @Test
    void querySelectsProjectsRolesAndContextsByNameOrIdAndRefusesOtherTypes(@TempDir Path dir) throws Exception {
        KernelScript.answers(dir, """
                > list role \\* where  \\( parent.*
                {role} {ctx::Designer.Acme.P1} {id} {{11.22.33.44}} {name} {{ctx::Designer.Acme.P1}}
                {role} {ctx::Viewer.Acme.P1} {id} {{11.22.33.45}} {name} {{ctx::Viewer.Acme.P1}}
                > list role \\* where  \\( isaproject==TRUE.*
                {role} {P1} {id} {{9.10.11.12}} {name} {{P1}}
                {role} {Q2} {id} {{9.10.11.13}} {name} {{Q2}}
                > list role \\* where  \\( isaproject==FALSE.*
                {role} {Designer} {id} {{5.6.7.8}} {name} {{Designer}}
                {role} {Viewer} {id} {{5.6.7.9}} {name} {{Viewer}}
                """);
        // A LinkedHashMap keeps the alias order p, r, c, x. Alias x names the person type, which
        // the query does not support.
        Map<String, String> from = new LinkedHashMap<>();
        from.put("p", PLMPosQuery.ProjectRefCusto);
        from.put("r", PLMPosQuery.RoleRef);
        from.put("c", PLMPosQuery.ContextRef);
        from.put("x", PLMPosQuery.PersonRef);
        List<QueryAttribute> selects = new ArrayList<>();
        // Each alias selects V_id, so every row that matches prints one V_id line.
        from.keySet().forEach(alias -> selects.add(new QueryAttribute(alias, "V_id")));
        String roleId = "AAAAAAA5AAAAAAA6AAAAAAA7AAAAAAA9";
        // A project matches by V_id "P*", a role by its PLMID in the list, and a context by an
        // external id like "ctx::Designer*". The expected rows are P1, Viewer and
        // ctx::Designer.Acme.P1, while Q2, Designer and ctx::Viewer.Acme.P1 are excluded.
        ExpOrNode where = new ExpOrNode(new ExpCmpNode(new QueryAttribute("p", "V_id"), "==", "P*"), new ExpOrNode(
                new ExpCmpNode(new QueryAttribute("r", "PLMID"), "matchlist", new ArrayList(List.of(new PLMID(PLMPosQuery.RoleRef, roleId, roleId, roleId)))),
                new ExpCmpNode(new QueryAttribute("c", "PLM_ExternalID"), "~=", "ctx::Designer*")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new PLMPosQuery().select(new Context("localhost"), out, where, new QueryParsedData(from, selects), null, null, null);
        // Results appear in the order of the from aliases.
        assertEquals(List.of("<attribute name=\"V_id\">P1</attribute>", "<attribute name=\"V_id\">Viewer</attribute>",
                "<attribute name=\"V_id\">ctx::Designer.Acme.P1</attribute>"), out.toString().lines().filter(l -> l.contains("V_id")).toList());
        // The person alias yields a SELECT diagnostic instead of rows.
        assertTrue(out.toString().contains("<diagnostic><![CDATA[SELECT: type PLMPosPerson/PLMPosPersonRef not supported]]>"));
    }

    @Test
    void saveKeepsTheAttributesTheTypeDeclares(@TempDir Path dir) throws Exception {
        // PLMPosProject declares only V_description and V_id, so V_Other is dropped on create.
        KernelScript kernel = KernelScript.answers(dir, """
                > print type PLMPosProject select attribute dump \\|
                V_description|V_id
                """);
        Context ctx = new Context("localhost");
        // The vault is set to vplm here so the last assertion can show it is unchanged after the
        // saves.
        ctx.setVault("vplm");
        PLMDataSetSaveWriter writer = new PLMDataSetSaveWriter(ctx, new ByteArrayOutputStream());
        PLMID id = new PLMID(PLMPosQuery.ProjectRefCusto, "P9", "P9", "P9");
        Attribute description = new Attribute(new AttributeType("V_description"), "First");
        PLMPosSave save = new PLMPosSave();
        save.create(ctx, writer, new CRUDEntry(id, "PLMPosProject", null, null,
                new ArrayList(List.of(description, new Attribute(new AttributeType("V_Other"), "x")))));
        save.update(ctx, writer, new CRUDEntry(id, "PLMPosProject", null, null, new ArrayList(List.of(description))));
        save.delete(ctx, writer, new CRUDEntry(id, "PLMPosProject", null, null, new ArrayList()));
        // Only bus commands are compared. The create goes to vault eServiceProduction, and the
        // delete names the object with no attributes.
        assertEquals(List.of("add bus PLMPosProject P9 - vault eServiceProduction V_description First",
                "modify bus PLMPosProject P9 - V_description First", "delete bus PLMPosProject P9 -"),
                kernel.journal().stream().filter(l -> l.contains(" bus ")).toList());
        assertEquals("vplm", ctx.getVault().getName());
    }
}
