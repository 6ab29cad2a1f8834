// Stand-in for the platform's dictionary discipline: a named discipline of a modeler, read by the metadata dictionary stand-in.
package com.lanvebex.vplmcoredictionaryinterfaces;

public interface IVPLMCoreDictionaryDiscipline extends IVPLMCoreDictionaryBaseObject {
}
