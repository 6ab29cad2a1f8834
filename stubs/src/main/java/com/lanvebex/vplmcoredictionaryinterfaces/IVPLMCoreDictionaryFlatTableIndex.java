// Stand-in for the platform's dictionary flat table index: an index over columns of a flat table, read by the metadata dictionary stand-in.
package com.lanvebex.vplmcoredictionaryinterfaces;

import java.util.List;
import matrix.db.Context;

public interface IVPLMCoreDictionaryFlatTableIndex extends IVPLMCoreDictionaryBaseObject {
    IVPLMCoreDictionaryFlatTable getOwner(Context ctx);

    List<IVPLMCoreDictionaryFlatTableColumn> getColumns(Context ctx);

    boolean isUniqueIndex(Context ctx);

    boolean isSubTableIndex(Context ctx);
}
