// Stand-in for the platform's vault: a vault named in the kernel stand-in's schema.
package matrix.db;

public class Vault {

    private final String _name;

    public Vault(String name) {
        _name = name;
    }
}
