// Stand-in for the platform's dictionary flat table column: a column of a flat table, read by the metadata dictionary stand-in.
package com.lanvebex.vplmcoredictionaryinterfaces;

import matrix.db.Context;

public interface IVPLMCoreDictionaryFlatTableColumn extends IVPLMCoreDictionaryBaseObject {
    IVPLMCoreDictionaryFlatTable getOwner(Context ctx);

    String getColumnType(Context ctx);

    String getDefaultValue(Context ctx);

    String getDefaultSelectColumn(Context ctx);

    String getDefaultSelectable(Context ctx);

    boolean isNullAllowed(Context ctx);

    boolean isSubTableColumn(Context ctx);

    Integer getMaxLength(Context ctx);
}
