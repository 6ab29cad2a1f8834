// Stand-in for the platform's person: reads the person's admin flag through the kernel stand-in.
package matrix.db;

import matrix.util.MatrixException;

public class Person {

    private final String _name;
    private boolean _systemAdmin;

    public Person(String name) {
        _name = name;
    }

    /** Reads the person: print person <name> select issystemadmin dump. */
    public void open(Context context) throws MatrixException {
        _systemAdmin = "TRUE".equalsIgnoreCase(
                MQLCommand.exec(context, "print person $1 select issystemadmin dump", new String[] {_name}).trim());
    }

    public void close(Context context) {
    }

    public boolean isSystemAdmin() {
        return _systemAdmin;
    }
}
