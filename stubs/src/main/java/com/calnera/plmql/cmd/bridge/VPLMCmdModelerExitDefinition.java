// Stand-in for the query engine's modeler user exits: the class a dictionary type names for an exit (its property of the exit's name), created.
package com.calnera.plmql.cmd.bridge;

import com.calnera.vplm.Initializer;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMCmdModelerExitDefinition {

    /** A new instance of the class named by the type's property <exit>, else null. */
    public static Object getImplementationFor(Context context, String exit, String plmType) throws MatrixException {
        IVPLMCoreDictionaryType type = Initializer.getDictionary().getType(context, plmType.substring(plmType.lastIndexOf('/') + 1));
        String className = type == null ? null : type.getPropertyValue(context, exit);
        if (className == null || className.isEmpty())
            return null;
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new MatrixException(e.toString());
        }
    }
}
