// Stand-in for the platform's business type: a business type named in the kernel stand-in's schema.
package matrix.db;

public class BusinessType {

    private final String _name;

    public BusinessType(String name, Vault vault) {
        _name = name;
    }

    public String getName() {
        return _name;
    }
}
