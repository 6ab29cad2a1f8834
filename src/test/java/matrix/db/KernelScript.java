/*
 * Prepares the files a test's kernel works from: answers writes the script to answers.txt in the
 * given folder, clears any old journal.txt and publishes both paths as the system properties
 * matrix.answers and matrix.journal. After the code under test has run, journal reads back the
 * recorded lines. run starts a separate JVM that receives the same two paths as -D options.
 */
package matrix.db;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Points the kernel stand-in at an answers script and a journal in a test's folder. */
public final class KernelScript {

    private final Path _answers;
    private final Path _journal;

    /**
     * Both files sit directly in the given folder, so a second script written to the same folder
     * replaces the first.
     */
    private KernelScript(Path dir) {
        _answers = dir.resolve("answers.txt");
        _journal = dir.resolve("journal.txt");
    }

    public static KernelScript answers(Path dir, String script) throws IOException {
        KernelScript kernel = new KernelScript(dir);
        Files.writeString(kernel._answers, script, StandardCharsets.UTF_8);
        // The old journal is removed so that it holds only commands issued after this script was
        // set; until something is recorded, journal() returns an empty list.
        Files.deleteIfExists(kernel._journal);
        // System properties belong to the whole JVM, so a later answers call replaces the paths
        // set by an earlier one.
        System.setProperty("matrix.answers", kernel._answers.toString());
        System.setProperty("matrix.journal", kernel._journal.toString());
        return kernel;
    }

    public List<String> journal() throws IOException {
        return Files.exists(_journal) ? Files.readAllLines(_journal, StandardCharsets.UTF_8) : List.of();
    }

    /** Runs a program's main in its own JVM against this kernel; its exit code and output. */
    public Run run(Class<?> main, String... args) throws IOException, InterruptedException {
        // The child uses the same java binary and class path as this JVM; the file paths go as -D
        // options because a new process does not inherit this JVM's system properties.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                "-Dmatrix.answers=" + _answers, "-Dmatrix.journal=" + _journal, main.getName()));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The output, with standard error merged in, is read to the end before waitFor, so a child
        // that writes more than the pipe buffer holds cannot block on a full pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new Run(process.waitFor(), output);
    }

    public record Run(int exitCode, String output) {
    }
}
