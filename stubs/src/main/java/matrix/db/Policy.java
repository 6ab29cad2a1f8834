// Stand-in for the platform's policy: reads its first state through the kernel stand-in.
package matrix.db;

import matrix.util.MatrixException;

public class Policy {

    private final String _name;
    private String _first = "";

    public Policy(String name) {
        _name = name;
    }

    /** print policy <name> select state dump |: the states in sequence. */
    public void open(Context context) throws MatrixException {
        String states = MQLCommand.exec(context, "print policy $1 select $2 dump $3", new String[] { _name, "state", "|" });
        _first = states.split("\\|")[0].trim();
    }

    public String getFirstInSequence() {
        return _first;
    }

    public void close(Context context) {
    }

    public String getName() {
        return _name;
    }

    /** print policy <name> select revision dump: the first revision of the sequence. */
    public String getRevisionString(Context context, int index, int count) throws MatrixException {
        return MQLCommand.exec(context, "print policy $1 select $2 dump", new String[] { _name, "revision" }).split(",")[0].trim();
    }
}
