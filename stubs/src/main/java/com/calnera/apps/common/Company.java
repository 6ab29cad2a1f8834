// Stand-in for the apps framework's company: the host company is the Company named by the schema's role_CompanyName.
package com.calnera.apps.common;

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
}
