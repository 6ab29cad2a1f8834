// Stand-in for the platform's vault: its name.
package matrix.db;

public class Vault {

    private final String _name;

    public Vault(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }
}
