// Stand-in for the platform's expansion iterator: walks the connections an expand read took from the kernel stand-in's answer.
package matrix.db;

import java.util.List;

import matrix.util.MatrixException;

public class ExpansionIterator {

    private final List<RelationshipWithSelect> _connections;
    private int _next = 0;

    ExpansionIterator(List<RelationshipWithSelect> connections) {
        _connections = connections;
    }

    public boolean hasNext() {
        return _next < _connections.size();
    }

    public RelationshipWithSelect next() throws MatrixException {
        if (!hasNext()) {
            throw new MatrixException("No more connections");
        }
        return _connections.get(_next++);
    }

    public void close() {
        _next = _connections.size();
    }
}
