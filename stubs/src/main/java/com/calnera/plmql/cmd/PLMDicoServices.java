// Stand-in for the query engine's dictionary services: M1 type to PLM type through the dictionary stand-in and the mapping library, PLM type to dictionary type.
package com.calnera.plmql.cmd;

import com.calnera.vplm.Initializer;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.MappingManager;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseClass;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.lanvebex.vplmcoredictionaryinterfaces.VPLMCoreDictionaryFactory;

import matrix.db.BusinessType;
import matrix.db.Context;

public class PLMDicoServices {

    /** "<modeler>/<type>" of the dictionary type the M1 type maps to; the M1 name when none does. */
    public static String M1Type2PLMType(String m1Type) {
        MappingManager mapping = MappingManager.getMappingManager(VPLMCoreDictionaryFactory.createInstance().getDictionary());
        if (mapping.getEntityMapping(null, new BusinessType(m1Type, null)) instanceof Mapping_VPLM_ENTITY entity) {
            IVPLMCoreDictionaryBaseClass type = entity.getVplmObject(null);
            return type.getModeler(null).getName(null) + "/" + type.getName(null);
        }
        return m1Type;
    }

    /** The dictionary type of a PLM type ("<modeler>/<type>" or "<type>"); null when the dictionary has none. */
    public static IVPLMCoreDictionaryType PLMType2dicoType(Context context, String plmType) {
        return Initializer.getDictionary().getType(context, plmType.substring(plmType.lastIndexOf('/') + 1));
    }
}
