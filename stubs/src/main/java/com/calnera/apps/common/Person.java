// Stand-in for the apps framework's person: a Person business object found by name through the kernel stand-in.
package com.calnera.apps.common;

import com.calnera.apps.domain.DomainRelationship;
import com.calnera.apps.domain.DomainObject;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MqlUtil;

import matrix.db.Context;
import matrix.util.StringList;

public class Person extends DomainObject {

    private String _personName = null;

    public Person() {
        super();
    }

    public Person(String id) {
        super(id);
    }

    /** The person of the name: print bus Person <name> - select id dump; null when none. */
    public static Person getPerson(Context context, String name) throws FrameworkException {
        String id = MqlUtil.mqlCommand(context, "print bus $1 $2 $3 select $4 dump", TYPE_PERSON, name, "-", "id").trim();
        if (id.isEmpty()) {
            return null;
        }
        Person person = new Person(id);
        person._personName = name;
        return person;
    }

    public static boolean doesPersonExists(Context context, String name) throws FrameworkException {
        return getPerson(context, name) != null;
    }

    /** The person of the context's user. */
    public static Person getPerson(Context context) throws FrameworkException {
        return getPerson(context, context.getUser());
    }

    @Override
    public String getName() {
        return _personName != null && super.getName().isEmpty() ? _personName : super.getName();
    }

    /** True when the person represents the organization of the id (to[Organization Representative].from.id). */
    public boolean isRepresentativeFor(Context context, String organizationId) throws FrameworkException {
        return getInfoList(context, "to[" + RELATIONSHIP_ORGANIZATION_REPRESENTATIVE + "].from.id").contains(organizationId);
    }

    public String getVaultName(Context context) throws FrameworkException {
        return getInfo(context, "vault");
    }

    /** The company the person is employee of: to[Employee].from.id; null when none. */
    public Company getCompany(Context context) throws FrameworkException {
        String id = getInfo(context, "to[" + RELATIONSHIP_EMPLOYEE + "].from.id");
        if (id.isEmpty()) {
            return null;
        }
        Company company = new Company(id);
        company.openObject(context);
        return company;
    }

    /** Creates the person and connects it to the object: from it when isFrom, else to it. */
    public void createAndConnect(Context context, String type, String name, String revision, String policy,
            String vault, String relationship, DomainObject object, boolean isFrom) throws FrameworkException {
        createObject(context, type, name, revision, policy, vault);
        _personName = name;
        if (isFrom) {
            DomainRelationship.connect(context, object.getObjectId(), relationship, getObjectId());
        } else {
            DomainRelationship.connect(context, getObjectId(), relationship, object.getObjectId());
        }
    }

    /** modify person <name> password <p> */
    public void setPassword(Context context, String password, boolean checkRules) throws FrameworkException {
        MqlUtil.mqlCommand(context, "modify person $1 password $2", getName(), password);
    }

    /** add person <name> type application,full password <p> email <e> vault <v>, then its business object. */
    public static void createPersonInCompanyVault(Context context, String name, String password, String fullName,
            String email, String vault) throws FrameworkException {
        MqlUtil.mqlCommand(context, "add person $1 type application,full password $2 fullname $3 email $4 vault $5",
                name, password, fullName, email, vault);
        MqlUtil.mqlCommand(context, "add bus $1 $2 $3 policy $4 vault $5", TYPE_PERSON, name, "-", "Person", vault);
    }

    /** The assignments of the person: print person <name> select assignment dump |. */
    public StringList getRoleAssignments(Context context) throws FrameworkException {
        String answer = MqlUtil.mqlCommand(context, "print person $1 select $2 dump $3", getName(), "assignment", "|")
                .trim();
        return answer.isEmpty() ? new StringList() : new StringList(answer.split("\\|"));
    }

    /** modify person <name> remove assignment role <r>, per role. */
    public void removeRoles(Context context, String[] roles) throws FrameworkException {
        for (String role : roles) {
            MqlUtil.mqlCommand(context, "modify person $1 remove assignment role $2", getName(), role);
        }
    }
}
