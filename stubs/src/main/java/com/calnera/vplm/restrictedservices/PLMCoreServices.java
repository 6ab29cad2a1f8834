// Stand-in for the platform's core services: PLMIDs of physical ids, read through the kernel stand-in.
package com.calnera.vplm.restrictedservices;

import java.util.ArrayList;
import java.util.List;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class PLMCoreServices {

    /** print bus <ids> select type physicalid logicalid majorid: each object answered as a PLMID in its PLMQL form. */
    public static String[] convertPIDinPLMID(Context context, String[] pids) throws MatrixException {
        StringList selects = new StringList();
        for (String s : new String[] { "type", "physicalid", "logicalid", "majorid" })
            selects.add(s);
        List<String> plmids = new ArrayList<>();
        for (BusinessObjectWithSelect data : BusinessObject.getSelectBusinessObjectData(context, pids, selects))
            plmids.add(new com.calnera.plmql.cmd.PLMID(data.getSelectData("type"), data.getSelectData("physicalid"),
                    data.getSelectData("logicalid"), data.getSelectData("majorid")).toPLMQLFormat());
        return plmids.toArray(new String[0]);
    }
}
