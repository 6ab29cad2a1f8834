// Stand-in for the query engine's dictionary services: whether a PLM type is mapped on an M1 relationship, from the mapping library.
package com.calnera.plmql.cmd.unicorn.dictionary;

import com.calnera.vplm.m1mapping.IMappingHoldingM1RelationshipType;
import com.calnera.vplm.m1mapping.MappingManager;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionary;
import com.lanvebex.vplmcoredictionaryinterfaces.VPLMCoreDictionaryFactory;

import matrix.db.Context;

public interface IPLMDicoServices {

    /** The type ("<modeler>/<type>" or "<type>") maps to a relationship pattern. */
    static boolean isPLMTypeMappedOnRel(Context context, String plmType) {
        IVPLMCoreDictionary dictionary = VPLMCoreDictionaryFactory.createInstance().getDictionary();
        return MappingManager.getMappingManager(dictionary).getEntityMapping(context,
                dictionary.getType(context, plmType.substring(plmType.indexOf('/') + 1))) instanceof IMappingHoldingM1RelationshipType;
    }
}
