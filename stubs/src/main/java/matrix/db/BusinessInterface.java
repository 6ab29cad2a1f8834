// Stand-in for the platform's business interface: a business interface named in the kernel stand-in's schema.
package matrix.db;

public class BusinessInterface {

    private final String _name;

    public BusinessInterface(String name, Vault vault) {
        _name = name;
    }

    public String getName() {
        return _name;
    }
}
