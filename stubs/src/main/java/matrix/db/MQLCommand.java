// Stand-in for the platform's MQL command: substitutes the $n arguments and sends the command to the kernel stand-in.
package matrix.db;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.util.MatrixException;

public class MQLCommand {

    private static final Pattern ARGUMENT = Pattern.compile("\\$(\\d+)");

    private String _result = "";
    private String _error = "";

    /** Runs the command; false, with the error kept, when the kernel refuses it. */
    public boolean executeCommand(Context context, String command, String... args) throws MatrixException {
        try {
            _result = Kernel.execute(substitute(command, args));
            _error = "";
            return true;
        } catch (MatrixException e) {
            _result = "";
            _error = e.getMessage();
            return false;
        }
    }

    public boolean executeCommand(Context context, String command, java.util.List<String> args) throws MatrixException {
        return executeCommand(context, command, args.toArray(new String[0]));
    }

    public String getResult() {
        return _result;
    }

    public String getError() {
        return _error;
    }

    /** Runs the command and returns its result; throws the kernel's error. */
    public static String exec(Context context, String command, String[] args) throws MatrixException {
        return Kernel.execute(substitute(command, args));
    }

    /** Puts each $n argument in the command, as the kernel receives it. */
    public static String substitute(String command, String... args) {
        if (args == null || args.length == 0) {
            return command;
        }
        Matcher m = ARGUMENT.matcher(command);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            int n = Integer.parseInt(m.group(1));
            String value = n >= 1 && n <= args.length ? args[n - 1] : m.group();
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(value)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** The stand-in opens no command channel: each command goes to the kernel stand-in on its own. */
    public void open(Context context) throws MatrixException {
    }

    public void close(Context context) throws MatrixException {
    }

    /** Runs the command and returns its result; throws the kernel's error. */
    public static String executeCommand(MQLCommand mql, Context context, String command) throws MatrixException {
        if (!mql.executeCommand(context, command))
            throw new MatrixException(mql.getError());
        return mql.getResult();
    }
}
