// Stand-in for the platform's path type: a path type named in the kernel stand-in's schema.
package matrix.db;

public class PathType extends ErrorObject<PathType> {

    public PathType(String name) {
        super(name);
    }
}
