// Stand-in for the platform's query iterator: walks the objects an API read took from the kernel stand-in's answer.
package matrix.db;

import java.util.Iterator;
import java.util.List;

import matrix.util.MatrixException;

public class QueryIterator implements Iterable<BusinessObjectWithSelect> {

    private final List<BusinessObjectWithSelect> _objects;
    private int _next = 0;

    QueryIterator(List<BusinessObjectWithSelect> objects) {
        _objects = objects;
    }

    public boolean hasNext() {
        return _next < _objects.size();
    }

    public BusinessObjectWithSelect next() throws MatrixException {
        if (!hasNext()) {
            throw new MatrixException("No more objects");
        }
        return _objects.get(_next++);
    }

    @Override
    public Iterator<BusinessObjectWithSelect> iterator() {
        return _objects.subList(_next, _objects.size()).iterator();
    }

    public void close() {
        _next = _objects.size();
    }
}
