// Stand-in for the platform's dictionary modeler: one metadata file: its types, relations, extensions, keys and dimensions, read by the metadata dictionary stand-in.
package com.lanvebex.vplmcoredictionaryinterfaces;

import java.util.List;
import matrix.db.Context;

public interface IVPLMCoreDictionaryModeler extends IVPLMCoreDictionaryBaseObject {
    List<IVPLMCoreDictionaryType> getTypes(Context ctx);

    List<IVPLMCoreDictionaryRelationType> getRelationTypes(Context ctx);

    List<IVPLMCoreDictionaryPathType> getPathTypes(Context ctx);

    List<IVPLMCoreDictionaryExtensionType> getExtensionTypes(Context ctx);

    List<IVPLMCoreDictionaryDiscipline> getDisciplines(Context ctx);

    List<IVPLMCoreDictionaryUK> getUKs(Context ctx);

    /** The dimensions of the whole dictionary. */
    List<IVPLMCoreDictionaryDimension> getAllDimensions(Context ctx);

    List<IVPLMCoreDictionaryFlatTable> getFlatTables(Context ctx);

    List<IVPLMCoreDictionaryEnum> getEnums(Context ctx);

    String getCustomerExposition(Context ctx);

    List<String> getUseModelerNames(Context ctx);

    boolean isDeployment(Context ctx);

    boolean isSpecialization(Context ctx);

    boolean isKindOfModelerType(Context ctx, String modelerType);

    String getArchitecture(Context ctx);
}
