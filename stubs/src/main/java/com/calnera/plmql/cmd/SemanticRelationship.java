// Stand-in for the query engine's semantic relationship value: the path elements it points through.
package com.calnera.plmql.cmd;

import java.util.List;

public class SemanticRelationship {

    private final List _pathElements;

    public SemanticRelationship(List pathElements) {
        _pathElements = pathElements;
    }

    public List getPathElements() {
        return _pathElements;
    }
}
