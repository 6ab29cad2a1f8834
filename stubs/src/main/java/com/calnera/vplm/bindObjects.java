// Stand-in for the platform's object loader: the objects of PLMIDs that the kernel stand-in finds.
package com.calnera.vplm;

import java.util.List;

import com.calnera.plmql.cmd.PLMID;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

public class bindObjects {

    /** One slot a PLMID: its object when "print bus <pid> select exists" answers TRUE, else null. */
    public static Object[] loadListOfObjects(Context context, List plmids) throws MatrixException {
        Object[] loaded = new Object[plmids.size()];
        for (int i = 0; i < loaded.length; i++) {
            BusinessObject object = new BusinessObject(((PLMID) plmids.get(i)).getPid());
            loaded[i] = object.exists(context) ? object : null;
        }
        return loaded;
    }
}
