// Stand-in for the platform's application initializer: nothing to load here; records that it ran.
package com.calnera.vplm;

public class Initializer {

    private static boolean _initialized = false;

    public static synchronized void init() {
        _initialized = true;
    }

    private static com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionary _dictionary;

    /** The dictionary of the class path's .metadata files, loaded once. */
    public static synchronized com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionary getDictionary() {
        if (_dictionary == null)
            _dictionary = com.lanvebex.vplmcoredictionaryinterfaces.VPLMCoreDictionaryFactory.createInstance().getDictionary();
        return _dictionary;
    }

    /** The mapping library's (025) shared manager on that dictionary. */
    public static com.calnera.vplm.m1mapping.MappingManager getMappingManager() {
        return com.calnera.vplm.m1mapping.MappingManager.getMappingManager(getDictionary());
    }
}
