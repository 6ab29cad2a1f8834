// Stand-in for the query engine's kernel object services: the kernel object of a PLMID.
package com.calnera.plmql.cmd;

import com.calnera.plmql.cmd.unicorn.dictionary.IPLMDicoServices;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.ErrorObject;
import matrix.db.MQLCommand;
import matrix.db.Relationship;
import matrix.util.MatrixException;

public class PLMMatrixCoreServices {

    /** A connection when the dictionary has a relation type of that name, else an object. */
    public static ErrorObject newMatrixObject(Context context, String id, String type) {
        return IPLMDicoServices.isUnicornRelationClass(context, type) ? new Relationship(id) : new BusinessObject(id);
    }

    public static ErrorObject newMatrixObject(Context context, PLMID plmid) {
        return newMatrixObject(context, plmid.getPid(), plmid.getTypeName());
    }

    /** print bus|connection <pid> select id dump: the kernel's id of the PLMID's object, else its pid. */
    public static String getOid(Context context, PLMID plmid) throws MatrixException {
        String kind = IPLMDicoServices.isUnicornRelationClass(context, plmid.getTypeName()) ? "connection" : "bus";
        String oid = MQLCommand.exec(context, "print " + kind + " $1 select id dump", new String[] { plmid.getPid() }).trim();
        return oid.isEmpty() ? plmid.getPid() : oid;
    }

    /** Each type is writable here: no type is reserved to the platform. */
    public static void validateWritability(Context context, matrix.db.BusinessType type) {
    }
}
