// Stand-in for the platform's dictionary extension: an extension and the classes it applies to, read by the metadata dictionary stand-in.
package com.lanvebex.vplmcoredictionaryinterfaces;

import java.util.List;
import matrix.db.Context;

public interface IVPLMCoreDictionaryExtensionType extends IVPLMCoreDictionaryBaseClass {
    IVPLMCoreDictionaryExtensionType getSuperType(Context ctx);

    List<IVPLMCoreDictionaryBaseClass> getScopes(Context ctx, boolean inherited);

    boolean isAllTypeScope(Context ctx);

    boolean isAllRelationScope(Context ctx);

    boolean isAllPathScope(Context ctx);
}
