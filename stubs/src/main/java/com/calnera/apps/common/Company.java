// Stand-in for the apps framework's company: the host company is the Company named by the schema's role_CompanyName.
package com.calnera.apps.common;

import matrix.util.StringList;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.DomainRelationship;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.apps.domain.util.PropertyUtil;

import matrix.db.Context;

public class Company extends Organization {

    public Company() {
        super();
    }

    public Company(String id) {
        super(id);
    }

    /** The id of the host company. */
    public static String getHostCompany(Context context) throws FrameworkException {
        return MqlUtil.mqlCommand(context, "print bus $1 $2 $3 select $4 dump", TYPE_COMPANY,
                PropertyUtil.getSchemaProperty(context, "role_CompanyName"), "-", "id").trim();
    }

    public MapList getSubsidiaries(Context context, StringList selects) throws FrameworkException {
        return getRelatedObjects(context, RELATIONSHIP_SUBSIDIARY, TYPE_COMPANY, selects, null, false, true, (short) 1,
                "", "");
    }

    public void addSubsidiaries(Context context, String[] ids) throws FrameworkException {
        DomainRelationship.connect(context, this, RELATIONSHIP_SUBSIDIARY, true, ids);
    }

    /** The persons related by Employee from this company. */
    public MapList getPersons(Context context, StringList selects, String where, StringList relationshipSelects)
            throws FrameworkException {
        return getRelatedObjects(context, RELATIONSHIP_EMPLOYEE, TYPE_PERSON, selects, relationshipSelects, false, true,
                (short) 1, where, "");
    }

    public void addEmployeePerson(Context context, String personId, boolean asMember) throws FrameworkException {
        DomainRelationship.connect(context, getObjectId(), RELATIONSHIP_EMPLOYEE, personId);
    }

    /** disconnect bus <this> relationship Employee to <person>, for each person. */
    public void removeEmployeePersons(Context context, String[] personIds) throws FrameworkException {
        for (String id : personIds) {
            MqlUtil.mqlCommand(context, "disconnect bus $1 relationship $2 to $3", getObjectId(), RELATIONSHIP_EMPLOYEE, id);
        }
    }

    /** The attribute Secondary Vaults, comma separated; null when empty. */
    public String getSecondaryVaults(Context context) throws FrameworkException {
        String vaults = getAttributeValue(context, "Secondary Vaults");
        return vaults.isEmpty() ? null : vaults;
    }

    public void setSecondaryVaults(Context context, String vaults) throws FrameworkException {
        setAttributeValue(context, "Secondary Vaults", vaults);
    }
}
