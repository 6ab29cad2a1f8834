// Stand-in for the platform's path query iterator: walks the paths a query took from the kernel stand-in's answer.
package matrix.db;

import java.util.List;

import matrix.util.MatrixException;

public class PathQueryIterator {

    private final List<PathWithSelect> _paths;
    private int _next = 0;

    PathQueryIterator(List<PathWithSelect> paths) {
        _paths = paths;
    }

    public boolean hasNext() {
        return _next < _paths.size();
    }

    public PathWithSelect next() throws MatrixException {
        if (!hasNext()) {
            throw new MatrixException("No more paths");
        }
        return _paths.get(_next++);
    }

    public void close() {
        _next = _paths.size();
    }
}
