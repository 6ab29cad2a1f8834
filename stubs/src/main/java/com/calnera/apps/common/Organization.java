// Stand-in for the apps framework's organization: an organization business object read through the kernel stand-in.
package com.calnera.apps.common;

import com.calnera.apps.domain.DomainObject;
import com.calnera.apps.domain.DomainRelationship;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;

import matrix.db.Context;
import matrix.util.StringList;

public class Organization extends DomainObject {

    public static final String ATTRIBUTE_SECONDARY_VAULTS = "Secondary Vaults";

    public Organization() {
        super();
    }

    public Organization(String id) {
        super(id);
    }

    /** The organizations (of any kind) of the name pattern, with the selects. */
    public static MapList getOrganizations(Context context, String name, StringList selects, String where)
            throws FrameworkException {
        return findObjects(context, TYPE_ORGANIZATION, name, QUERY_WILDCARD, QUERY_WILDCARD, QUERY_WILDCARD, where,
                true, selects);
    }

    /** The persons employed by this organization (from[Employee]). */
    public MapList getPersons(Context context, StringList selects, String where) throws FrameworkException {
        return getPersons(context, selects, where, "");
    }

    public MapList getPersons(Context context, StringList selects, String where, String relationshipWhere)
            throws FrameworkException {
        return getRelatedObjects(context, RELATIONSHIP_EMPLOYEE, TYPE_PERSON, selects, null, false, true, (short) 1,
                where, relationshipWhere);
    }

    /** The persons members of this organization (from[Member]). */
    public MapList getMemberPersons(Context context, StringList selects, String where, String relationshipWhere)
            throws FrameworkException {
        return getRelatedObjects(context, RELATIONSHIP_MEMBER, TYPE_PERSON, selects == null ? new StringList(SELECT_ID)
                : selects, null, false, true, (short) 1, where, relationshipWhere);
    }

    /** disconnect bus <org> relationship Member to <person>, for each person. */
    public void removeMemberPersons(Context context, String[] personIds) throws FrameworkException {
        for (String id : personIds) {
            MqlUtil.mqlCommand(context, "disconnect bus $1 relationship $2 to $3", getObjectId(), RELATIONSHIP_MEMBER, id);
        }
    }

    /** Connects the person as member; the roles, when given, go on the connection. */
    public void addMemberPerson(Context context, String personId, String[] roles) throws FrameworkException {
        DomainRelationship member = DomainRelationship.connect(context, getObjectId(), RELATIONSHIP_MEMBER, personId);
        if (roles != null) {
            member.setAttributeValue(context, "Project Role", String.join("~", roles));
        }
    }

    /** Connects the person as an employee, and as the representative when asked. */
    public void addEmployeePerson(Context context, String personId, boolean isRepresentative) throws FrameworkException {
        DomainRelationship.connect(context, getObjectId(), RELATIONSHIP_EMPLOYEE, personId);
        if (isRepresentative) {
            DomainRelationship.connect(context, getObjectId(), RELATIONSHIP_ORGANIZATION_REPRESENTATIVE, personId);
        }
    }

    /** Creates a business unit in this organization's vault and connects it by Division. */
    public BusinessUnit addBusinessUnit(Context context, String name, String policy) throws FrameworkException {
        BusinessUnit unit = new BusinessUnit();
        unit.createObject(context, TYPE_BUSINESS_UNIT, name, "-", policy, getInfo(context, "vault"));
        DomainRelationship.connect(context, getObjectId(), RELATIONSHIP_DIVISION, unit.getObjectId());
        return unit;
    }

    public MapList getBusinessUnits(Context context, int level, StringList selects, boolean withDepartments)
            throws FrameworkException {
        return getRelatedObjects(context, RELATIONSHIP_DIVISION, TYPE_BUSINESS_UNIT, selects, null, false, true,
                (short) level, "", "");
    }

    public MapList getDepartments(Context context, int level, StringList selects) throws FrameworkException {
        return getRelatedObjects(context, RELATIONSHIP_COMPANY_DEPARTMENT, TYPE_DEPARTMENT, selects, null, false, true,
                (short) level, "", "");
    }
}
