// Stand-in for the platform's dictionary enumerator: a named value of an enumeration, read by the metadata dictionary stand-in.
package com.lanvebex.vplmcoredictionaryinterfaces;

public interface IVPLMCoreDictionaryEnumerator extends IVPLMCoreDictionaryBaseObject {
    String getValue();

    /** The name, for callers that pass no context. */
    default String getName() {
        return getName(null);
    }
}
