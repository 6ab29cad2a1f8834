// Stand-in for the platform's dictionary unique: a uniqueness or performance index of a class, read by the metadata dictionary stand-in.
package com.lanvebex.vplmcoredictionaryinterfaces;

public interface IVPLMCoreDictionaryUnique extends IVPLMCoreDictionaryBaseObject {
}
