// Stand-in for the platform's file format: a format name of an object.
package matrix.db;

public class Format {

    private final String _name;

    public Format(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }
}
