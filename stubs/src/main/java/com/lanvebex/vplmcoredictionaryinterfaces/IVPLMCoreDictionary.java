// Stand-in for the platform's the dictionary: the modelers and their objects loaded from metadata files, read by the metadata dictionary stand-in.
package com.lanvebex.vplmcoredictionaryinterfaces;

import java.util.List;
import matrix.db.Context;

public interface IVPLMCoreDictionary {
    List<IVPLMCoreDictionaryModeler> getModelers(Context ctx);

    IVPLMCoreDictionaryModeler getModeler(Context ctx, String name);

    IVPLMCoreDictionaryType getType(Context ctx, String name);

    IVPLMCoreDictionaryRelationType getRelationType(Context ctx, String name);

    IVPLMCoreDictionaryPathType getPathType(Context ctx, String name);

    IVPLMCoreDictionaryExtensionType getExtensionType(Context ctx, String name);

    IVPLMCoreDictionaryUK getUK(Context ctx, String name);

    IVPLMCoreDictionaryDimension getDimension(Context ctx, String name);

    IVPLMCoreDictionaryFlatTable getFlatTable(Context ctx, String name);

    IVPLMCoreDictionaryType getTypeByUuid(Context ctx, String uuid);

    IVPLMCoreDictionaryRelationType getRelationTypeByUuid(Context ctx, String uuid);

    IVPLMCoreDictionaryPathType getPathTypeByUuid(Context ctx, String uuid);

    IVPLMCoreDictionaryExtensionType getExtensionTypeByUuid(Context ctx, String uuid);

    /** Attributes mapped on the business object basic of the same name. */
    List<IVPLMCoreDictionaryAttribute> getBTBasics();

    /** Attributes mapped on the relationship basic of the same name. */
    List<IVPLMCoreDictionaryAttribute> getRTBasics();

    /** True when no attribute is mapped on a basic. */
    boolean isNoBasicMappingMode();

    /** Loads the custom dictionary: the metadata files already hold the custom modelers, nothing more to load. */
    default void loadIRPCCusto(Context ctx) {
    }

    IVPLMCoreDictionaryBaseClass getBaseClassByUuid(Context ctx, String uuid);
}
