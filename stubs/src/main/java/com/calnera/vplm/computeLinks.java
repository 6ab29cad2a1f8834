// Stand-in for the platform's PLMID computation: type, physical, logical and major ids of an object or connection read through the kernel stand-in.
package com.calnera.vplm;

import com.calnera.plmql.cmd.PLMID;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class computeLinks {

    static StringList selects() {
        StringList selects = new StringList();
        selects.add("type");
        selects.add("physicalid");
        selects.add("logicalid");
        selects.add("majorid");
        return selects;
    }

    /** print bus <id> select type physicalid logicalid majorid (an object read without its id: by its physical id). */
    public static PLMID PlmIdOf(Context context, BusinessObject object, int level) throws MatrixException {
        String id = object.getObjectId();
        if ((id == null || id.isEmpty()) && object instanceof BusinessObjectWithSelect)
            id = ((BusinessObjectWithSelect) object).getSelectData("physicalid");
        BusinessObjectWithSelect data = BusinessObject.getSelectBusinessObjectData(context, new String[] { id }, selects()).get(0);
        return new PLMID(data.getSelectData("type"), data.getSelectData("physicalid"), data.getSelectData("logicalid"), data.getSelectData("majorid"));
    }

    /** print connection <id> select type physicalid logicalid majorid. */
    public static PLMID PlmIdOf(Context context, Relationship relationship, int level) throws MatrixException {
        RelationshipWithSelect data = Relationship.getSelectRelationshipData(context, new String[] { relationship.getName() }, selects()).get(0);
        return new PLMID(data.getSelectData("type"), data.getSelectData("physicalid"), data.getSelectData("logicalid"), data.getSelectData("majorid"));
    }
}
