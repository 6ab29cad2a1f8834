// Stand-in for the platform's dimension: a dimension named in the kernel stand-in's schema.
package matrix.db;

public class Dimension extends ErrorObject<Dimension> {

    public Dimension(String name, Vault vault) {
        super(name);
    }
}
