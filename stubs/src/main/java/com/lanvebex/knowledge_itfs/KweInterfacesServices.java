// Stand-in for the platform's knowledge services: the business-logic cache is the kernel's, so invalidating it is a kernel command.
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class KweInterfacesServices {

    /** False when the kernel refuses the invalidation. */
    public static boolean invalidateBLcache(Context context) throws MatrixException {
        return new MQLCommand().executeCommand(context, "invalidate business logic cache");
    }

    /** The knowledge types: "List" makes a KweList; any other name a type whose values are created by their own class. */
    public static IKweDictionary getKweDictionary() {
        return (context, name) -> new IKweType() {
            public IKweValue createValue(Object context2, Object initialValue) {
                return "List".equals(name) ? new KweList() : () -> initialValue;
            }
        };
    }
}
