// Stand-in for the platform's dictionary flat table: a table with its columns and indexes, read by the metadata dictionary stand-in.
package com.lanvebex.vplmcoredictionaryinterfaces;

import java.util.List;
import matrix.db.Context;

public interface IVPLMCoreDictionaryFlatTable extends IVPLMCoreDictionaryBaseObject {
    List<IVPLMCoreDictionaryFlatTableColumn> getColumns(Context ctx);

    IVPLMCoreDictionaryFlatTableColumn getColumn(Context ctx, String name);

    List<IVPLMCoreDictionaryFlatTableIndex> getIndexes(Context ctx);

    IVPLMCoreDictionaryFlatTableIndex getIndex(Context ctx, String name);

    boolean isAddOnly(Context ctx);
}
