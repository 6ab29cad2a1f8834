// Stand-in for the query engine's dictionary services: type questions answered from the dictionary stand-in (the class path's .metadata files) and the mapping library.
package com.calnera.plmql.cmd.unicorn.dictionary;

import com.calnera.vplm.Initializer;
import com.calnera.vplm.m1mapping.IMappingHoldingM1RelationshipType;
import com.calnera.vplm.m1mapping.MappingManager;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionary;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseClass;
import com.lanvebex.vplmcoredictionaryinterfaces.VPLMCoreDictionaryFactory;

import matrix.db.Context;

public class IPLMDicoServices {

    /** The type, else the relation type, of that name (a "Modeler/" prefix is dropped). */
    static IVPLMCoreDictionaryBaseClass find(Context context, String name) {
        if (name == null)
            return null;
        String simple = name.substring(name.lastIndexOf('/') + 1);
        IVPLMCoreDictionary dictionary = Initializer.getDictionary();
        IVPLMCoreDictionaryBaseClass found = dictionary.getType(context, simple);
        return found != null ? found : dictionary.getRelationType(context, simple);
    }

    public static boolean isAKindOf(Context context, String type, String kind) {
        IVPLMCoreDictionaryBaseClass found = find(context, type);
        return found != null && found.isKindOf(context, kind.substring(kind.lastIndexOf('/') + 1));
    }

    /** A kind of any of the types given. */
    public static boolean isAKindOf(Context context, String type, java.util.Collection<String> kinds) {
        for (String kind : kinds)
            if (isAKindOf(context, type, kind))
                return true;
        return false;
    }

    public static boolean isUnicornRelationClass(Context context, String type) {
        return Initializer.getDictionary().getRelationType(context, type.substring(type.lastIndexOf('/') + 1)) != null;
    }

    /** The dictionary class of a kernel type: the same name here; null when the dictionary has none. */
    public static IPLMDictionaryEntityAdapter M1Type2DicoType(Context context, String m1Type, boolean relationship, int level) {
        IVPLMCoreDictionaryBaseClass found = relationship ? Initializer.getDictionary().getRelationType(context, m1Type) : find(context, m1Type);
        return found == null ? null : new IPLMDictionaryEntityAdapter(found);
    }

    /** The dictionary name of a kernel type: "<Modeler>/<Type>", else the type as given. */
    public static String M1Type2PLMType(Context context, String m1Type, boolean relationship, int level) {
        IVPLMCoreDictionaryBaseClass found = find(context, m1Type);
        return found == null ? m1Type : found.getModeler(context).getName(context) + "/" + found.getName(context);
    }

    /** The type ("<modeler>/<type>" or "<type>") maps to a relationship pattern. */
    public static boolean isPLMTypeMappedOnRel(Context context, String plmType) {
        IVPLMCoreDictionary dictionary = VPLMCoreDictionaryFactory.createInstance().getDictionary();
        return MappingManager.getMappingManager(dictionary).getEntityMapping(context,
                dictionary.getType(context, plmType.substring(plmType.indexOf('/') + 1))) instanceof IMappingHoldingM1RelationshipType;
    }
}
