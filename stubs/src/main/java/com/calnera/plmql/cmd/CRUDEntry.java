// Stand-in for the query engine's save entry: the object's PLMID, its kernel type, its ends (instances and connections) and its values.
package com.calnera.plmql.cmd;

import java.util.List;

/**
 * The values are matrix.db.Attribute (single-valued attributes) and SemanticRelationshipList
 * (semantic relations of a connection). An entry without ends is a reference; with ends, a
 * connection when a value is a SemanticRelationshipList, else an instance.
 */
public class CRUDEntry {

    public final PLMID _plmid;
    public final String _matrixType;
    public final PLMID _fromid;
    public final PLMID _toid;
    public final List _values;

    public CRUDEntry(PLMID plmid, String matrixType, PLMID fromid, PLMID toid, List values) {
        _plmid = plmid;
        _matrixType = matrixType;
        _fromid = fromid;
        _toid = toid;
        _values = values;
    }
}
