// Stand-in for the apps framework's company: the host company is the Company named by the schema's role_CompanyName.
package com.calnera.apps.common;

import matrix.util.StringList;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.DomainRelationship;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.apps.domain.util.PropertyUtil;

import com.calnera.apps.domain.util.MapList;

import matrix.db.Context;
import matrix.util.StringList;

public class Company extends Organization {

    public Company() {
        super();
    }

    public Company(String id) {
        super(id);
    }

    /** The companies of the name pattern, with the selects. */
    public static MapList getCompanies(Context context, String name, StringList selects, String where)
            throws FrameworkException {
        return findObjects(context, TYPE_COMPANY, name, QUERY_WILDCARD, QUERY_WILDCARD, QUERY_WILDCARD, where, true,
                selects);
    }

    /** The attribute Secondary Vaults (vault names separated by ~). */
    public void setSecondaryVaults(Context context, String vaults) throws FrameworkException {
        setAttributeValue(context, "Secondary Vaults", vaults);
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
}
