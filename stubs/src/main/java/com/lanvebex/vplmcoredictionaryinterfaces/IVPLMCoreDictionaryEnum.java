// Stand-in for the platform's dictionary enumeration: a list of enumerators, read by the metadata dictionary stand-in.
package com.lanvebex.vplmcoredictionaryinterfaces;

import java.util.List;

public interface IVPLMCoreDictionaryEnum extends IVPLMCoreDictionaryBaseObject {
    List<IVPLMCoreDictionaryEnumerator> getEnumerators();
}
