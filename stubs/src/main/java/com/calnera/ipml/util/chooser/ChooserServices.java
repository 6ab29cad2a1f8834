// Stand-in for the platform's chooser services: vaults of the context and policies of a type, through the kernel stand-in.
package com.calnera.ipml.util.chooser;

import com.calnera.plmql.cmd.save.SimpleConditionObject;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class ChooserServices {

    /** The context's vault, else every vault. */
    public static String getQueryVaults(Context context, String type) {
        String vault = context.getVault().getName();
        return vault == null ? "*" : vault;
    }

    /** The context's vault; none when the context has none. */
    public static String getVaultForCreation(Context context, String type) {
        return context.getVault().getName();
    }

    public static String getVaultForArchiving(Context context, String type) {
        return context.getVault().getName();
    }

    /** print type <t> select policy dump |: the type's first policy. */
    public static String getPolicy(Context context, SimpleConditionObject condition) throws MatrixException {
        return MQLCommand.exec(context, "print type $1 select policy dump $2", new String[] { condition.getTypeName(context), "|" }).split("\\|")[0].trim();
    }
}
