// Stand-in for the platform's dimension: a dimension named in the kernel stand-in's schema.
package matrix.db;

public class Dimension {

    private final String _name;

    public Dimension(String name, Vault vault) {
        _name = name;
    }

    public String getName() {
        return _name;
    }
}
