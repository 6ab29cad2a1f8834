/*
 * Tests the person, organization, project, role, password, license and lookup web services by
 * playing their runtime. call wraps the parameters in a method element whose key names the calling
 * user, hands the method data to an operation and returns the response, and returned pulls the
 * return value out of that response. The ADMIN script lets the user admin through with an Admin
 * family context; each test adds the answers its service needs and checks return codes and the
 * kernel journal. Later tests cover ClientWithoutWS dispatch on a method map, the XML
 * deserializers and serializers, and faults raised when a query fails after the login.
 */
package com.calnera.vplm.posws.stubs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnera.jsystem.ws.ErrorType;
import com.calnera.jsystem.ws.IMethodData;
import com.calnera.jsystem.ws.MethodData;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.XmlSerializationException;
import com.calnera.vplm.posws.stubsaccess.ClientWithoutWS;
import com.calnera.vplm.posws.types.ListOfNameValueType;
import com.calnera.vplm.posws.types.ListOfOrganizationType;
import com.calnera.vplm.posws.types.ListOfRoleType;
import com.calnera.vplm.posws.types.OrganizationType;
import com.calnera.vplm.posws.types.PersonType;
import com.calnera.vplm.posws.types.TypeUtil;
import com.calnera.vplm.posws.xml.ListOfNameValueTypeSerializer;
import com.calnera.vplm.posws.xml.ListOfOrganizationTypeDeserializer;
import com.calnera.vplm.posws.xml.ListOfOrganizationTypeSerializer;
import com.calnera.vplm.posws.xml.ListOfPersonTypeDeserializer;
import com.calnera.vplm.posws.xml.ListOfRoleTypeDeserializer;
import com.calnera.vplm.posws.xml.ListOfRoleTypeSerializer;
import com.calnera.vplm.posws.xml.OrganizationTypeDeserializer;
import com.lanvebex.vplm.posws.stubs.PersonLicenseService;

import matrix.db.Context;
import matrix.db.KernelScript;
import matrix.util.StringList;

class PosWebServicesTest {

    /** The key's user admin works as VPLMAdmin.Acme.Default, an Admin family role. */
    private static final String ADMIN = """
            > print bus Person admin - select id dump
            p-admin
            > print person admin select property\\[preference_VPLMIntegVPLMContext\\].value dump
            VPLMAdmin.Acme.Default
            > temp query bus SecurityContext VPLMAdmin.Acme.Default .*
            id = sc-1
            > expand bus sc-1 from relationship SecurityContextRole .*
            id = r-1
            > print bus r-1 select attribute\\[PnOFamily\\] dump
            Admin
            > temp query bus PLMPosAbstractTableRef .* select from\\[PLMPosAbstractTableInst\\].*
            Design
            > temp query bus PLMPosAbstractTableRef .*
            t-1
            """;
    /**
     * A nil element, used for each optional argument the operations read by position.
     */
    private static final String NONE = "<a xsi:nil=\"true\"/>";
    /**
     * A SOAP-encoded string array with no items, passed where an operation takes a list of names.
     */
    private static final String NO_ITEMS = "<s e:arrayType=\"xsd:string[0]\" xmlns:e=\"http://schemas.xmlsoap.org/soap/encoding/\"/>";

    @TempDir
    Path dir;
    /**
     * Set by each test that scripts the kernel, so that its journal can be read.
     */
    private KernelScript kernel;

    /**
     * Lets a lambda that throws checked exceptions be passed as the operation.
     */
    interface Operation {
        void call(IMethodData data) throws Exception;
    }

    /** Plays the web-service runtime: the operation gets the request's method data; its response comes back. */
    private static String call(String op, String user, String params, Operation operation) throws Exception {
        // The key element carries the user and the VPLM application id; the parameters follow it
        // inside the method element.
        MethodData data = new MethodData("<" + op + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><key User=\""
                + user + "\" infra:appID=\"VPLM\" xmlns:infra=\"urn:infra\"/>" + params + "</" + op + ">");
        operation.call(data);
        // The response is read from the same method data the operation wrote to.
        return data.getResponse();
    }

    private static String returned(String response) {
        // For "<r><return>0</return></r>" this gives "0"; a response without a return element
        // comes back unchanged.
        return response.replaceAll(".*<return>(.*)</return>.*", "$1");
    }

    @Test
    void personServiceCreatesQueriesAndUpdatesAPerson() throws Exception {
        // jdoe's id lookup is scripted three times, two '>1' entries without an answer ahead of
        // the one giving p-jdoe; the temp query supplies the fields that the query below reads
        // back.
        kernel = KernelScript.answers(dir, ADMIN + """
                >1 print bus Person jdoe - select id dump
                >1 print bus Person jdoe - select id dump
                > print bus Person jdoe - select id dump
                p-jdoe
                > temp query bus Person jdoe .*
                id = p-jdoe
                name = jdoe
                attribute[First Name] = John
                attribute[Work Phone Number] = 555
                current = Active
                """);
        // %s is the external id; the person has a first name and an empty Ctx_id.
        String person = "<p PLM_ExternalID=\"%s\"><V_first_name>John</V_first_name><Ctx_id/></p>";
        // The id j* gives code 2.
        assertEquals("2", returned(call("createPerson", "admin", person.formatted("j*") + NONE + NONE + NONE,
                d -> new PersonService().createPerson(d))));
        // Adding a distinguished name gives code 12, on create here and on update below.
        String aliased = person.formatted("jdoe").replace("<Ctx_id/>", "<V_distinguished_name>J.Doe</V_distinguished_name><Ctx_id/>");
        assertEquals("12", returned(call("createPerson", "admin", aliased + NONE + NONE + NONE,
                d -> new PersonService().createPerson(d))));
        assertEquals("0", returned(call("createPerson", "admin", person.formatted("jdoe") + NONE + NONE + NONE,
                d -> new PersonService().createPerson(d))));
        // The update sends Work Phone Number with an empty value followed by First Name John.
        assertTrue(kernel.journal().contains("modify bus p-jdoe Work Phone Number  First Name John"));

        String list = call("queryPerson", "admin", "<l><p PLM_ExternalID=\"jdoe\"><List_Org/></p></l>" + NONE + NONE
                + NONE + NO_ITEMS, d -> new PersonService().queryPerson(d));
        // The scripted answer reappears as attributes: Work Phone Number 555 becomes
        // Work_Phone_Number="555" and current Active becomes IsActive="true".
        assertTrue(list.contains("<xs3dEno:PersonType PLM_ExternalID=\"jdoe\" Accreditation=\"\" Work_Phone_Number=\"555\""
                + " Preferences=\"\" IsActive=\"true\"><xs3dEno:V_first_name>John</xs3dEno:V_first_name>"), list);

        assertEquals("0", returned(call("updatePerson", "admin", person.formatted("jdoe") + NONE + NONE + NONE,
                d -> new PersonService().updatePerson(d))));
        // An unknown person gives code 3.
        assertEquals("3", returned(call("updatePerson", "admin", person.formatted("nobody") + NONE + NONE + NONE,
                d -> new PersonService().updatePerson(d))));
        assertEquals("12", returned(call("updatePerson", "admin", aliased + NONE + NONE + NONE,
                d -> new PersonService().updatePerson(d))));
    }

    @Test
    void aKeyOfAnUnknownUserIsAClientFault() throws Exception {
        kernel = KernelScript.answers(dir, ADMIN);
        // The query throws a fault with code 1 for a user with no answers, while createOrg below
        // returns 1 as its value instead of throwing.
        ErrorType fault = assertThrows(ErrorType.class, () -> call("queryPerson", "ghost", NONE + NONE + NONE + NONE
                + NO_ITEMS, d -> new PersonService().queryPerson(d)));
        assertEquals(1, fault.getCode());
        assertEquals("1", returned(call("createOrg", "ghost", NONE + NONE + NONE, d -> new OrgService().createOrg(d))));
    }

    @Test
    void orgServiceCreatesAndQueriesAnOrganization() throws Exception {
        // Acme already exists; Beta is scripted twice, a '>1' entry without an answer ahead of one
        // giving o-beta.
        kernel = KernelScript.answers(dir, ADMIN + """
                > temp query bus Organization Acme .*
                id = o-acme
                name = Acme
                type = Company
                >1 temp query bus (Company|Organization) Beta .*
                > temp query bus (Company|Organization) Beta .*
                id = o-beta
                name = Beta
                """);
        String org = "<o PLM_ExternalID=\"%s\"><Org_Type>Company</Org_Type></o>";
        // Creating an existing organization gives code 5.
        assertEquals("5", returned(call("createOrg", "admin", org.formatted("Acme") + NONE + NONE,
                d -> new OrgService().createOrg(d))));
        assertEquals("0", returned(call("createOrg", "admin", org.formatted("Beta") + NONE + NONE,
                d -> new OrgService().createOrg(d))));
        // A new organization is moved to state Active.
        assertTrue(kernel.journal().contains("modify bus o-beta current Active"));
        String list = call("queryOrg", "admin", "<l><o PLM_ExternalID=\"Acme\"><Managers/></o></l>" + NONE + NONE + NONE
                + NO_ITEMS, d -> new OrgService().queryOrg(d));
        assertTrue(list.contains("<xs3dEno:OrganizationType  PLM_ExternalID=\"Acme\">"), list);
        assertTrue(list.contains("<xs3dEno:Org_Type>Company</xs3dEno:Org_Type>"), list);
    }

    @Test
    void projectServiceCreatesAndQueriesAProject() throws Exception {
        kernel = KernelScript.answers(dir, ADMIN + """
                > temp query bus PnOProject Space1 .*
                id = j-1
                name = Space1
                description = Space one
                > add bus PnOProject Space2 .*
                j-2
                """);
        String project = "<p PLM_ExternalID=\"%s\" Visibility=\"Public\"><V_id>Space two</V_id></p>";
        // A comma in the external id gives code 2.
        assertEquals("2", returned(call("createProject", "admin", project.formatted("a,b") + NONE + NONE,
                d -> new ProjectService().createProject(d))));
        assertEquals("0", returned(call("createProject", "admin", project.formatted("Space2") + NONE + NONE,
                d -> new ProjectService().createProject(d))));
        // The Visibility attribute of the request ends up as PnOVisibility on the new object.
        assertTrue(kernel.journal().contains("modify bus j-2 PnOVisibility Public"));
        String list = call("queryProject", "admin", "<l><p PLM_ExternalID=\"Space1\"><Managers/></p></l>" + NONE + NONE
                + NO_ITEMS, d -> new ProjectService().queryProject(d));
        assertTrue(list.contains("PLM_ExternalID=\"Space1\""), list);
        // The project's description comes back as V_id: "description = Space one" gives V_id
        // "Space one".
        assertTrue(list.contains("<xs3dEno:V_id>Space one</xs3dEno:V_id>"), list);
    }

    @Test
    void roleServiceCreatesAndQueriesARole() throws Exception {
        kernel = KernelScript.answers(dir, ADMIN + """
                > temp query bus Business Role Designer .*
                id = br-0
                name = Designer
                description = Designs
                > add bus Business Role Reviewer .*
                br-1
                > print bus br-1 select attribute\\[PnOSolution\\] dump
                VPM
                """);
        String role = "<r PLM_ExternalID=\"%s\" Solution=\"VPM\" Family=\"Design\"><V_id>Reviews</V_id></r>";
        // Designer exists, so creating it gives code 3.
        assertEquals("3", returned(call("createRole", "admin", role.formatted("Designer"), d -> new RoleService().createRole(d))));
        assertEquals("0", returned(call("createRole", "admin", role.formatted("Reviewer"), d -> new RoleService().createRole(d))));
        // The Family attribute is written as PnOFamily on the new role.
        assertTrue(kernel.journal().contains("modify bus br-1 PnOFamily Design"));
        String list = call("queryRole", "admin", "<l><r PLM_ExternalID=\"Designer\"><Role_Child/></r></l>" + NONE + NO_ITEMS,
                d -> new RoleService().queryRole(d));
        assertTrue(list.contains("PLM_ExternalID=\"Designer\""), list);
        assertTrue(list.contains("<xs3dEno:V_id>Designs</xs3dEno:V_id>"), list);
    }

    @Test
    void changePasswordServiceChangesAndResets() throws Exception {
        // Resetting the password of bad fails, and the negative lookahead makes any old password
        // other than right fail.
        kernel = KernelScript.answers(dir, ADMIN + """
                > modify person bad password .*
                ! no such person
                > set password user admin old (?!right).*
                ! wrong password
                """);
        assertEquals("0", returned(call("changePassword", "admin", "<o>right</o><p>s3cret99</p>",
                d -> new ChangePasswordService().changePassword(d))));
        // A wrong old password gives code 4.
        assertEquals("4", returned(call("changePassword", "admin", "<o>wrong</o><p>s3cret99</p>",
                d -> new ChangePasswordService().changePassword(d))));
        assertEquals("0", returned(call("resetPassword", "admin", "<u>jdoe</u><p>s3cret99</p>",
                d -> new ChangePasswordService().resetPassword(d))));
        // A failed reset gives code 1.
        assertEquals("1", returned(call("resetPassword", "admin", "<u>bad</u><p>x</p>",
                d -> new ChangePasswordService().resetPassword(d))));
        assertTrue(kernel.journal().containsAll(java.util.List.of("set password user admin old right", "modify person jdoe password s3cret99")));
        // With cloud mode and strong passwords set, the weak password is refused with code 2; the
        // finally block clears both properties so that other tests run without them.
        System.setProperty("cloud.mode", "true");
        System.setProperty("strong.password", "true");
        try {
            assertEquals("2", returned(call("changePassword", "admin", "<u>admin</u><p>weak</p>",
                    d -> new ChangePasswordService().changePassword(d))));
        } finally {
            System.clearProperty("cloud.mode");
            System.clearProperty("strong.password");
        }
    }

    @Test
    void clientWithoutWSDispatchesOnTheMethodAndDirectCallsAnswer() throws Exception {
        // admin's expand gives two security contexts in order, the person query answers Active for
        // jdoe and ann only, and the project add answers j-3.
        kernel = KernelScript.answers(dir, ADMIN + """
                > temp query bus Business Role Designer .*
                id = br-0
                name = Designer
                > expand bus p-admin .*
                level = 1
                type = SecurityContext
                relationship = AssignedSecurityContext
                id = sc-1
                name = VPLMAdmin.Acme.Default

                level = 1
                type = SecurityContext
                relationship = AssignedSecurityContext
                id = sc-2
                name = Designer.Acme.Space1
                > temp query bus Person (jdoe|ann) .*
                current = Active
                > add bus PnOProject Quay_Side .*
                j-3
                > print bus j-3 select name dump
                Quay_Side
                """);
        Context ctx = new Context("");
        ctx.setUser("admin");
        ClientWithoutWS client = new ClientWithoutWS(ctx);
        // The method entry selects the operation; the role map keyed role0 comes back keyed the
        // same way.
        Map roles = client.serviceCall(Map.of("method", "queryRole", "iRoleInfo", Map.of("role0", Map.of("PLM_ExternalID", "Designer"))));
        assertEquals("Designer", ((Map) roles.get("role0")).get("PLM_ExternalID"));
        Map reset = new HashMap(Map.of("method", "resetPassword", "iUserID", "jdoe", "iNewPassword", "pw"));
        assertEquals(0, client.serviceCall(reset).get("resultat"));
        // An unknown method gives an empty map.
        assertTrue(client.serviceCall(Map.of("method", "unknown")).isEmpty());
        // A mutable map is needed because the call writes PLM_ExternalID back into it: with auto
        // set, V_Name Quay.Side becomes Quay_Side.
        Map project = new HashMap(Map.of("V_Name", "Quay.Side"));
        assertEquals(0, client.serviceCall(new HashMap(Map.of("method", "createProject", "auto", "true", "iProjectInfo", project))).get("resultat"));
        assertEquals("Quay_Side", project.get("PLM_ExternalID"));

        String[] names = new GetRolesService(ctx).getRoles((Object) null);
        // The names are those of the assigned security contexts, in the order of the expand
        // answer.
        assertEquals("VPLMAdmin.Acme.Default,Designer.Acme.Space1", String.join(",", names));
        // Of the three names only jdoe and ann match the scripted query, so 2 are counted as
        // active.
        assertEquals(2, new UsersStateService(ctx).areActive(null, new String[] { "jdoe", "ann", "nobody" }));
    }

    @Test
    void aFailedCreateReleasesItsContextAndAnUpdateNeedsNoPreferences() throws Exception {
        kernel = KernelScript.answers(dir, ADMIN + """
                > temp query bus Organization Acme .*
                id = o-acme
                name = Acme
                > print bus Person jdoe - select id dump
                p-jdoe
                """);
        // Creating the existing Acme gives code 5.
        assertEquals("5", returned(call("createOrg", "admin", "<o PLM_ExternalID=\"Acme\"><Org_Type>Company</Org_Type></o>"
                + NONE + NONE, d -> new OrgService().createOrg(d))));
        // The disconnect must be sent even though the create failed.
        assertTrue(kernel.journal().contains("disconnect"), "the key's context stays connected");

        Context ctx = new Context("");
        ctx.setUser("admin");
        // The request holds only the external id, with no preferences.
        Map update = Map.of("method", "updatePerson", "iPersonInfo", Map.of("PLM_ExternalID", "jdoe"));
        assertEquals(0, new ClientWithoutWS(ctx).serviceCall(update).get("resultat"));
        // The update must send no preference property for jdoe.
        assertTrue(kernel.journal().stream().noneMatch(l -> l.startsWith("modify person jdoe property preference")), "a null preferred context is set");
    }

    @Test
    void personLicenseServiceIsRefusedAtTheLicenceServer() throws Exception {
        kernel = KernelScript.answers(dir, ADMIN);
        String response = call("getUserLicensesInContext", "admin", "<c>Acme</c><l><x Name=\"CSV\"><Assigned_Users/></x></l>"
                + NO_ITEMS, d -> new PersonLicenseService().getUserLicensesInContext(d));
        // The license call returns a nil return element.
        assertTrue(response.contains("<return xsi:nil=\"true\"/>"), response);
        // The login is recorded as connect, two spaces, then user admin.
        assertTrue(kernel.journal().contains("connect  user admin"));
    }

    @Test
    void deserializersFollowTheirRules() throws Exception {
        // A person element marked nil must not carry child elements.
        assertThrows(XmlDeserializationException.class, () -> new ListOfPersonTypeDeserializer().deserialize(
                new StringReader("<l xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><p PLM_ExternalID=\"a\""
                        + " xsi:nil=\"true\"><V_email>x</V_email></p></l>")));
        OrganizationType noId = (OrganizationType) new OrganizationTypeDeserializer().deserialize(
                new StringReader("<o Org_Type=\"x\"/>"));
        // A missing PLM_ExternalID attribute reads back as an empty string.
        assertEquals("", noId.getAttributeValue("PLM_ExternalID"));
    }

    @Test
    void personFilterListFieldsAndIndentedListsKeepTheirValues() throws Exception {
        // Member names are ORed inside parentheses, and the organization is then ANDed as
        // Employee.
        assertEquals("(to[Member].businessobject.name ~~ \"A\" OR to[Member].businessobject.name ~~ \"B\") AND to[Employee].businessobject.name ~~ \"Acme\"",
                TypeUtil.getWhereClauseForPerson(new PersonType(), StringList.create("A", "B"), "Acme").toString());
        ListOfOrganizationType orgs = (ListOfOrganizationType) new ListOfOrganizationTypeDeserializer().deserialize(
                new StringReader("<l><o PLM_ExternalID=\"Acme\"><Org_Child><item>Dept</item></Org_Child><Managers/></o></l>"));
        // An empty Managers element gives a null list, while Org_Child holds an item.
        assertEquals(null, ((OrganizationType) orgs.get(0)).getManagersList());
        ListOfRoleType roles = (ListOfRoleType) new ListOfRoleTypeDeserializer().deserialize(
                new StringReader("<l>\n  <r PLM_ExternalID=\"Designer\">\n    <V_id>Designs</V_id>\n    <Role_Child/>\n  </r>\n</l>"));
        // Indentation between the elements adds no entries, so the list holds one role.
        assertEquals(1, roles.size());
    }

    @Test
    void aSerializationKeepsItsPrefixWhileAnotherRequestSerializes() throws Exception {
        // A single null entry is enough to make each serializer write something.
        ListOfRoleType roles = new ListOfRoleType();
        roles.add(null);
        StringWriter other = new StringWriter();
        // On its first write this writer runs a second serialization on another thread and waits
        // for it to end, so the two calls overlap.
        StringWriter out = new StringWriter() {
            @Override
            public void write(String text) {
                if (getBuffer().length() == 0) {
                    Thread request = new Thread(() -> {
                        try {
                            new ListOfRoleTypeSerializer().serialize(roles, "o", Map.of(), other);
                        } catch (XmlSerializationException e) {
                            throw new RuntimeException(e);
                        }
                    });
                    request.start();
                    try {
                        request.join();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                super.write(text);
            }
        };
        // The namespace map gives prefix v here, while the other call, with an empty map, must
        // keep the default xs3dEno prefix.
        new ListOfRoleTypeSerializer().serialize(roles, "r", Map.of("http://www.3ds.com/xsd/3DXML/VPLM", "v"), out);
        assertTrue(other.toString().contains("<xs3dEno:RoleType"), other.toString());
        assertTrue(out.toString().contains("<v:RoleType"), out.toString());
    }

    @Test
    void aFailingWriterFailsTheNameValueAndOrganizationSerializations() throws Exception {
        // A closed BufferedWriter throws IOException on write, and the serializers must turn it
        // into XmlSerializationException.
        Writer closed = new BufferedWriter(new StringWriter());
        closed.close();
        assertThrows(XmlSerializationException.class,
                () -> new ListOfNameValueTypeSerializer().serialize(new ListOfNameValueType(), "l", Map.of(), closed));
        assertThrows(XmlSerializationException.class,
                () -> new ListOfOrganizationTypeSerializer().serialize(new ListOfOrganizationType(), "l", Map.of(), closed));
    }

    @Test
    void aQueryOrCreationThatFailsAfterTheLoginIsAFault() throws Exception {
        // The login answers succeed, and then the role and organization queries fail.
        kernel = KernelScript.answers(dir, ADMIN + """
                > temp query bus Business Role .*
                ! database unavailable
                > temp query bus Organization Acme .*
                ! database unavailable
                """);
        assertThrows(ErrorType.class, () -> call("createOrg", "admin", "<o PLM_ExternalID=\"Acme\"><Org_Type>Company</Org_Type></o>"
                + NONE + NONE, d -> new OrgService().createOrg(d)));
        assertThrows(ErrorType.class, () -> call("queryRole", "admin", "<l><r PLM_ExternalID=\"Designer\"><Role_Child/></r></l>"
                + NONE + NO_ITEMS, d -> new RoleService().queryRole(d)));
        // createRole, like the two calls above, must throw a fault when its role query fails.
        assertThrows(ErrorType.class, () -> call("createRole", "admin", "<r PLM_ExternalID=\"Designer\"/>",
                d -> new RoleService().createRole(d)));
    }
}
