// Stand-in for the platform's path type: a path type named in the kernel stand-in's schema.
package matrix.db;

public class PathType {

    private final String _name;

    public PathType(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }
}
