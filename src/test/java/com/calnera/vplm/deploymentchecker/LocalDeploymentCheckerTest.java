/*
 * Runs LocalDeploymentChecker as a command-line program through KernelScript and checks its exit
 * codes and printed report. Exit 0 means a war, or the war embedded in an ear, matches a deployed
 * directory; exit 1 means entries differ; exit 2 means an argument error. Each test builds
 * archives with the zip helper in a JUnit temporary directory and lays out a deployed tree beside
 * them. It then edits that tree to cause each kind of difference. The report is compared as text,
 * so the section headings and the two-space indent of each listed path are part of what these
 * tests fix.
 */
package com.calnera.vplm.deploymentchecker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import matrix.db.KernelScript;

class LocalDeploymentCheckerTest {

    @TempDir
    Path dir;

    /** A war of a directory and two files, and the same content deployed in dir/deployed. */
    private Path deployedWar() throws IOException {
        // A LinkedHashMap keeps insertion order, so the directory entry is written before the file
        // inside it.
        Map<String, String> entries = new LinkedHashMap<>();
        // A null value makes zip write an empty entry; the trailing slash marks it as a directory
        // entry in the archive.
        entries.put("WEB-INF/", null);
        entries.put("WEB-INF/web.xml", "<web-app/>");
        entries.put("index.html", "hello");
        Path war = zip(dir.resolve("app.war"), entries);
        // createDirectories returns the deployed/WEB-INF path, so web.xml lands inside it and
        // resolveSibling puts index.html one level up, directly in deployed.
        Path deployed = Files.createDirectories(dir.resolve("deployed/WEB-INF"));
        Files.writeString(deployed.resolve("web.xml"), "<web-app/>");
        Files.writeString(deployed.resolveSibling("index.html"), "hello");
        return war;
    }

    /**
     * Writes the keys as entries in map order. String values go in as UTF-8 bytes, Path values are
     * copied in from that file, and any other value, null included, leaves the entry empty. It
     * returns the given file so a call can be chained.
     */
    private static Path zip(Path file, Map<String, ?> entries) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file))) {
            for (Map.Entry<String, ?> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                if (e.getValue() instanceof String text) {
                    zip.write(text.getBytes(StandardCharsets.UTF_8));
                } else if (e.getValue() instanceof Path path) {
                    Files.copy(path, zip);
                }
                zip.closeEntry();
            }
        }
        return file;
    }

    private KernelScript.Run check(String... args) throws Exception {
        // Starts the checker with args under an empty answer script, so no kernel command is
        // scripted, and returns its exit code and captured output.
        return KernelScript.answers(dir, "").run(LocalDeploymentChecker.class, args);
    }

    @Test
    void matchingDeploymentExitsZeroAlsoThroughTheWarEmbeddedInAnEar() throws Exception {
        Path war = deployedWar();
        KernelScript.Run run = check("-war", war.toString(), "-dir", dir.resolve("deployed").toString());
        assertEquals(0, run.exitCode(), run.output());
        assertTrue(run.output().contains("WAR deployment successfully done."), run.output());

        // The ear holds the war under the entry name ematrix.war, copied in through the Path
        // branch of zip, and it must compare as equal just as the bare war does.
        Path ear = zip(dir.resolve("app.ear"), Map.of("ematrix.war", war));
        assertEquals(0, check("-ear", ear.toString(), "-dir", dir.resolve("deployed").toString()).exitCode());
    }

    @Test
    void differencesAreListedAndExitOne() throws Exception {
        Path war = deployedWar();
        Path deployed = dir.resolve("deployed");
        Files.writeString(deployed.resolve("index.html"), "hellp");          // same size, other checksum
        Files.delete(deployed.resolve("WEB-INF/web.xml"));                   // missing on disk
        Files.writeString(deployed.resolve("extra.txt"), "x");               // not in the war
        KernelScript.Run run = check("-war", war.toString(), "-dir", deployed.toString());
        assertEquals(1, run.exitCode(), run.output());
        String out = run.output();
        // Each section heading is followed by its paths on lines indented two spaces. A path
        // missing on disk goes under the application server heading; a path present only on disk
        // goes under the install directory heading.
        assertTrue(out.contains("Different directories/files (size or checksum)\n  index.html\n"), out);
        assertTrue(out.contains("Missing directories/files in application server directory\n  WEB-INF/web.xml\n"), out);
        assertTrue(out.contains("Missing directories/files in install directory\n  extra.txt\n"), out);

        Files.writeString(deployed.resolve("index.html"), "hello, world");  // other size
        Files.writeString(deployed.resolve("WEB-INF/web.xml"), "<web-app/>");
        Files.delete(deployed.resolve("extra.txt"));
        run = check("-war", war.toString(), "-dir", deployed.toString());
        assertEquals(1, run.exitCode(), run.output());
        // startsWith shows that once only the content difference is left, that section opens the
        // report and no other section is printed before it.
        assertTrue(run.output().startsWith("Different directories/files (size or checksum)\n  index.html\n"), run.output());
    }

    @Test
    void argumentErrorsExitTwo() throws Exception {
        Path war = deployedWar();
        String deployed = dir.resolve("deployed").toString();
        // Leaving out -dir fails parsing with exit 2.
        KernelScript.Run run = check("-war", war.toString());
        assertEquals(2, run.exitCode(), run.output());
        assertTrue(run.output().contains("Error parsing command line."), run.output());
        // Asking for -q and -v together is also rejected with exit 2.
        assertEquals(2, check("-war", war.toString(), "-dir", deployed, "-q", "-v").exitCode());
        // none.war is never created, so the file check fails.
        run = check("-war", dir.resolve("none.war").toString(), "-dir", deployed);
        assertEquals(2, run.exitCode(), run.output());
        assertTrue(run.output().contains("is not a file."), run.output());
        // The war passed as -ear has no ematrix.war entry, unlike the ear that passed above, and
        // it is rejected with exit 2.
        run = check("-ear", war.toString(), "-dir", deployed);
        assertEquals(2, run.exitCode(), run.output());
        assertTrue(run.output().contains("Error: invalid ear file."), run.output());
        // -h on its own exits 0 and prints the usage text first.
        run = check("-h");
        assertEquals(0, run.exitCode(), run.output());
        assertTrue(run.output().startsWith("Usage: LocalDeploymentChecker"), run.output());
    }

    @Test
    void quietPrintsNothingAndOnlyVerboseListsMoreThanFive() throws Exception {
        // Seven entries against an empty directory give seven missing paths, f1.txt to f7.txt, in
        // insertion order.
        Map<String, String> entries = new LinkedHashMap<>();
        for (int i = 1; i <= 7; i++) {
            entries.put("f" + i + ".txt", "file " + i);
        }
        String war = zip(dir.resolve("many.war"), entries).toString();
        String deployed = Files.createDirectories(dir.resolve("empty")).toString();
        // -q keeps exit code 1 but prints nothing at all.
        KernelScript.Run run = check("-war", war, "-dir", deployed, "-q");
        assertEquals(1, run.exitCode(), run.output());
        assertEquals("", run.output());
        run = check("-war", war, "-dir", deployed);
        assertEquals(1, run.exitCode(), run.output());
        // Without -v the list stops after five paths: f5.txt is shown and f6.txt is not.
        assertTrue(run.output().contains("  f5.txt\n") && !run.output().contains("  f6.txt"), run.output());
        run = check("-war", war, "-dir", deployed, "-v");
        assertEquals(1, run.exitCode(), run.output());
        assertTrue(run.output().contains("  f7.txt\n"), run.output());
    }

    @Test
    void anOptionGivenLastWithoutItsValueIsAnArgumentError() throws Exception {
        // -dir comes last with no value after it.
        KernelScript.Run run = check("-war", deployedWar().toString(), "-dir");
        assertEquals(2, run.exitCode(), run.output());
        assertTrue(run.output().contains("Error parsing command line."), run.output());
    }
}
