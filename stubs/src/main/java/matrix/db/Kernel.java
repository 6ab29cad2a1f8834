// Stand-in for the platform's database kernel: journals each command and answers it from the answers script.
package matrix.db;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import matrix.util.MatrixException;

/**
 * The kernel keeps no data of its own. Each command is written as one line to the journal named
 * by -Dmatrix.journal (a file, or - for standard error) and answered by the first block of the
 * script named by -Dmatrix.answers whose expression matches the whole command:
 * <pre>
 * &gt; print expression VPLMTransferByOwner select value dump
 * true
 * </pre>
 * A first answer line "! text" makes the command fail with that text; no matching block gives an
 * empty result and success. A block headed "&gt;1 " answers the first command it matches only.
 * Granting a product to a person is the licence server's decision: those commands are refused.
 */
public final class Kernel {

    private static final Pattern PRODUCT_GRANT = Pattern.compile("(?i)mod(ify)? person \\S+ .*\\badd\\b.*\\bproduct\\b.*");

    /** The "&gt;1" blocks that have answered, by script and line. */
    private static final Set<String> ANSWERED = new HashSet<>();

    private Kernel() {
    }

    /** Journals the command and returns its answer, or throws the answer's error. */
    public static synchronized String execute(String command) throws MatrixException {
        String line = command.replaceAll("\\s*[\\r\\n]+\\s*", " ").trim();
        journal(line);
        if (PRODUCT_GRANT.matcher(line).matches()) {
            throw new MatrixException("licence server refused the request");
        }
        List<String> answer = answer(line);
        if (!answer.isEmpty() && answer.get(0).startsWith("!")) {
            throw new MatrixException(answer.get(0).substring(1).trim());
        }
        return String.join("\n", answer);
    }

    /** Reads an answer of "select = value" lines, one blank line between objects. */
    static List<BusinessObjectWithSelect> objects(String answer) {
        List<BusinessObjectWithSelect> objects = new ArrayList<>();
        BusinessObjectWithSelect current = null;
        for (String row : answer.split("\n")) {
            int eq = row.indexOf(" = ");
            if (eq < 0) {
                current = null;
                continue;
            }
            if (current == null) {
                current = new BusinessObjectWithSelect();
                objects.add(current);
            }
            current.addSelectData(row.substring(0, eq).trim(), row.substring(eq + 3));
        }
        return objects;
    }

    private static void journal(String line) throws MatrixException {
        String journal = System.getProperty("matrix.journal");
        if (journal == null || journal.isEmpty()) {
            return;
        }
        if ("-".equals(journal)) {
            System.err.println(line);
            return;
        }
        try {
            Files.writeString(Path.of(journal), line + System.lineSeparator(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new MatrixException(e);
        }
    }

    private static List<String> answer(String line) throws MatrixException {
        String script = System.getProperty("matrix.answers");
        List<String> answer = new ArrayList<>();
        if (script == null || script.isEmpty()) {
            return answer;
        }
        List<String> rows;
        try {
            rows = Files.readAllLines(Path.of(script), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new MatrixException(e);
        }
        boolean matched = false;
        for (int i = 0; i < rows.size(); i++) {
            String row = rows.get(i);
            boolean once = row.startsWith(">1 ");
            if (row.startsWith("> ") || once) {
                if (matched) {
                    break;
                }
                matched = !ANSWERED.contains(script + ":" + i)
                        && Pattern.compile(row.substring(once ? 3 : 2), Pattern.DOTALL).matcher(line).matches();
                if (matched && once) {
                    ANSWERED.add(script + ":" + i);
                }
            } else if (matched) {
                answer.add(row);
            }
        }
        while (!answer.isEmpty() && answer.get(answer.size() - 1).isBlank()) {
            answer.remove(answer.size() - 1);
        }
        return answer;
    }
}
