// Stand-in for the platform's dictionary relation: a relation of a type, read by the metadata dictionary stand-in.
package com.lanvebex.vplmcoredictionaryinterfaces;

public interface IVPLMCoreDictionaryRelation extends IVPLMCoreDictionaryBaseObject {
}
