/*
 * Runs VPMDataChecker as a separate JVM against kernel answers read from a resource file, and
 * checks its exit code, console output, report files and the journal of kernel commands it sent.
 * Each test first writes the answers through KernelScript into the temp dir, then starts the
 * checker pointed at that dir, then reads the journal back. The tests cover Check mode with a
 * custom report, a rules list filter, CheckAndRepair, repair from an input report with ordered
 * multivalues and failing connects or deletes, a non-admin user and a missing rule file.
 */
package com.calnera.vplm.dataChecker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import matrix.db.KernelScript;

/** VPMDataChecker's three usages against the kernel stand-in, with the README's rule file and answers. */
class DataCheckerTest {

    /**
     * A relative path, resolved against the working directory, so the tests must run from the
     * directory holding the module folder.
     */
    private static final Path RES = Path.of("017_dataChecker/src/main/resources");

    @TempDir
    Path dir;

    /**
     * Runs the checker in its own JVM with the example modeler on its class path; MAPPING_VERSION=3
     * keeps multivalued attributes on M1 connections.
     */
    private KernelScript.Run run(String... args) throws Exception {
        // The child uses the same java binary and class path plus the example directory, and gets
        // the answers and journal files in the temp dir that KernelScript.answers was given.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path") + java.io.File.pathSeparator + RES.resolve("example"), "-Dmatrix.answers=" + dir.resolve("answers.txt"),
                "-Dmatrix.journal=" + dir.resolve("journal.txt"), VPMDataChecker.class.getName(),
                "-user", "admin", "-password", "secret", "-host", "http://localhost"));
        // The test's arguments follow the fixed credentials.
        command.addAll(List.of(args));
        // Merging stderr into stdout makes output() hold both. Reading the whole output before
        // waitFor keeps the child from blocking on a full pipe.
        ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true);
        pb.environment().put("MAPPING_VERSION", "3");
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new KernelScript.Run(p.waitFor(), out);
    }

    private KernelScript kernel(String extra) throws Exception {
        // Test-specific answers are placed ahead of the shared ones from the resource file.
        return KernelScript.answers(dir, extra + Files.readString(RES.resolve("dc-answers.txt")));
    }

    private String rules() {
        return RES.resolve("DataChecker_Rulefile.xml").toString();
    }

    @Test
    void checkReportsTheErrorsOfTheDataOnlyAndTheCustomReportAddsTheCustomValues() throws Exception {
        kernel("");
        KernelScript.Run check = run("-rulefile", rules(), "-outputfile", dir + "/r.xml", "-mode", "Check");
        // Exit code 1 reports that Check mode found errors.
        assertEquals(1, check.exitCode());
        assertTrue(check.output().contains("1 error(s) found for rule : <ERR_OMB_MISSING_SD_PORT_CONNECTION>"), check.output());
        String report = Files.readString(dir.resolve("r.xml"));
        for (String error : List.of("ERR_NO_NAME", "ERR_OMB_MISSING_SD_PORT_CONNECTION_FIX", "ERR_VERSIONID", "ERR_MULTIVAL_RANK", "ERR_NO_EXTID"))
            assertTrue(report.contains("NAME=\"" + error + "\""), error);
        assertTrue(report.contains("<MULTIVALUE  RANK_VALUE=\"2\" >blue</MULTIVALUE>"));
        // Two identifiers present in the answers must not show up in the report.
        assertFalse(report.contains("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAA03") || report.contains("5.6.7.9"), report);

        // usage 3: the report copied with the custom values
        assertEquals(0, run("-customreportfile", RES.resolve("CustomReportFile.xml").toString(), "-inputfile", dir + "/r.xml",
                "-outputfile", dir + "/c.xml").exitCode());
        // The custom report adds the object's name, Bracket, as a PLMEntity.V_Name attribute.
        assertTrue(Files.readString(dir.resolve("c.xml")).contains("<ATTRIBUTE NAME=\"PLMEntity.V_Name\" VALUE=\"Bracket\" />"));
    }

    @Test
    void rulesListFiltersTheRules() throws Exception {
        KernelScript k = kernel("");
        Path listed = dir.resolve("rules.xml");
        // A RULES_LIST naming only ERR_VERSIONID is inserted at the start of the rule file.
        Files.writeString(listed, Files.readString(Path.of(rules())).replace("<RULES>", "<RULES><RULES_LIST LIST=\"ERR_VERSIONID\"/>"));
        run("-rulefile", listed.toString(), "-outputfile", dir + "/r.xml", "-mode", "Check");
        String report = Files.readString(dir.resolve("r.xml"));
        assertTrue(report.contains("ERR_VERSIONID") && !report.contains("ERR_NO_NAME"), report);
        // The query for a filtered-out rule is never sent to the kernel.
        assertFalse(String.join("\n", k.journal()).contains("temp query bus DCPart"));
    }

    @Test
    void checkAndRepairSendsTheRepairs() throws Exception {
        KernelScript k = kernel("");
        String out = run("-rulefile", rules(), "-outputfile", dir + "/r.xml", "-mode", "CheckAndRepair").output();
        // Four errors are corrected, and the output must not report an empty list of errors.
        assertTrue(out.contains("Number of corrected errors is = 4 ") && !out.contains("Empty list of errors"), out);
        assertTrue(k.journal().contains("delete bus AAAAAAAAAAAAAAAAAAAAAAAAAAAAAA01"));
        assertTrue(k.journal().contains("mod bus AAAAAAAAAAAAAAAAAAAAAAAAAAAAAA04 PLMReference.V_VersionID 7"));
        assertTrue(k.journal().contains("mod bus AAAAAAAAAAAAAAAAAAAAAAAAAAAAAA06 PLMEntity.PLM_ExternalID TO_RENAME"));
    }

    @Test
    void repairFromAReportRebuildsTheRankedValues() throws Exception {
        KernelScript k = kernel("");
        // A report with one ERR_MULTIVAL_RANK error holding ranks 0 and 1, given as input instead
        // of a rule check.
        Files.writeString(dir.resolve("in.xml"), """
                <ERROR_LIST>
                <ERROR NAME="ERR_MULTIVAL_RANK" PLMID="PLMIDv2(AAAAAAAAAAAAAAAAAAAAAAAAAAAAAA05,B,C,DCDemo/DCPart,)" TYPE="DCPart" ATTRIBUTE="V_Colors">
                <MULTIVALUE RANK_VALUE="0">red</MULTIVALUE><MULTIVALUE RANK_VALUE="1">blue</MULTIVALUE></ERROR>
                </ERROR_LIST>""");
        Path javaRules = dir.resolve("java-rules.xml");
        Files.writeString(javaRules, "<RULES><JAVA_RULE NAME=\"ERR_MULTIVAL_RANK\" TYPE=\"DCPart\" JAVA_CLASS=\"com.calnera.vplm.dataChecker.Rules.DCMultiValOrderedAttrRule\"/></RULES>");
        // Without -mode or -outputfile, the checker repairs the errors of the input file.
        assertEquals(0, run("-rulefile", javaRules.toString(), "-inputfile", dir + "/in.xml").exitCode());
        List<String> journal = k.journal();
        // The two old connections are deleted, then each value is connected again with its rank,
        // for example rank 1 for blue.
        assertTrue(journal.containsAll(List.of("delete connection 7.7.7.1", "delete connection 7.7.7.2",
                "connect bus AAAAAAAAAAAAAAAAAAAAAAAAAAAAAA05 relationship DCPart.V_Colors to AAAAAAAAAAAAAAAAAAAAAAAAAAAAAA05 RANK 1 DCPart.V_Colors blue")), journal.toString());
    }

    @Test
    void repairFromAReportOrdersElevenRanksAsNumbersAndAbortsWhenAConnectFails() throws Exception {
        StringBuilder values = new StringBuilder();
        // Eleven ranks are written from 10 down to 0; a text sort would put "10" between "1" and
        // "2".
        for (int rank = 10; rank >= 0; rank--)
            values.append("<MULTIVALUE RANK_VALUE=\"" + rank + "\">c" + rank + "</MULTIVALUE>");
        Files.writeString(dir.resolve("in.xml"), "<ERROR_LIST><ERROR NAME=\"ERR_MULTIVAL_RANK\" PLMID=\"PLMIDv2(AAAAAAAAAAAAAAAAAAAAAAAAAAAAAA05,B,C,DCDemo/DCPart,)\""
                + " TYPE=\"DCPart\" ATTRIBUTE=\"V_Colors\">" + values + "</ERROR></ERROR_LIST>");
        Path javaRules = dir.resolve("java-rules.xml");
        Files.writeString(javaRules, "<RULES><JAVA_RULE NAME=\"ERR_MULTIVAL_RANK\" TYPE=\"DCPart\" JAVA_CLASS=\"com.calnera.vplm.dataChecker.Rules.DCMultiValOrderedAttrRule\"/></RULES>");
        KernelScript k = kernel("");
        run("-rulefile", javaRules.toString(), "-inputfile", dir + "/in.xml");
        assertTrue(k.journal().contains("connect bus AAAAAAAAAAAAAAAAAAAAAAAAAAAAAA05 relationship DCPart.V_Colors to AAAAAAAAAAAAAAAAAAAAAAAAAAAAAA05 RANK 10 DCPart.V_Colors c10"), k.journal().toString());

        // the old connections are removed, then a new one is refused: the removals are not committed
        k = kernel("> connect bus .*\n! connection refused\n");
        run("-rulefile", javaRules.toString(), "-inputfile", dir + "/in.xml");
        List<String> journal = k.journal();
        // The deletes are sent, then the transaction is aborted and never committed.
        assertTrue(journal.contains("delete connection 7.7.7.1") && journal.contains("abort transaction") && !journal.contains("commit transaction"), journal.toString());
    }

    @Test
    void aRepairWhoseSecondDeleteFailsIsAborted() throws Exception {
        KernelScript k = kernel("> temp query bus .* where physicalid == .*\nid = 5.6.7.9\nfrom[VPLMrel/PLMPort/V_Owner].to.id = 9.9.9.1\n"
                + "from[VPLMrel/PLMPort/V_Owner].to.id = 9.9.9.2\n> delete bus 9.9.9.2\n! no delete access\n");
        Files.writeString(dir.resolve("in.xml"), "<ERROR_LIST><ERROR NAME=\"ERR_NO_EXTID\" PLMID=\"PLMIDv2(AAAAAAAAAAAAAAAAAAAAAAAAAAAAAA06,B,C,DCDemo/DCPart,)\" TYPE=\"DCPart\"/></ERROR_LIST>");
        Path rules = dir.resolve("irpc-rules.xml");
        // An IRPC_MQL_RULE in DELETE mode for objects with an empty external ID.
        Files.writeString(rules, "<RULES><IRPC_MQL_RULE NAME=\"ERR_NO_EXTID\" TYPE=\"DCPart\" WHERECLAUSE=\"attribute[PLMEntity.PLM_ExternalID]==''\" CORRECTION_MODE=\"DELETE\"/></RULES>");
        run("-rulefile", rules.toString(), "-inputfile", dir + "/in.xml");
        List<String> journal = k.journal();
        // The first delete is sent, then the failure of the second aborts the transaction.
        assertTrue(journal.contains("delete bus 9.9.9.1") && journal.contains("abort transaction") && !journal.contains("commit transaction"), journal.toString());
    }

    @Test
    void refusesANonAdminAndReportsAMissingRuleFile() throws Exception {
        // The admin user's only assignment is a creator role, placed ahead of the shared answers.
        kernel("> print person admin select assignment dump \\|\nctx::VPLMCreator.Company Name.Default\n");
        KernelScript.Run refused = run("-rulefile", rules(), "-outputfile", dir + "/r.xml", "-mode", "Check");
        // A non-admin user ends the checker with exit code 75 and the message as printed.
        assertEquals(75, refused.exitCode());
        assertTrue(refused.output().contains("HAS NO ADMIN RIGTH"));
        kernel("");
        // A missing rule file gives exit code 20 and the file-not-found text naming the file.
        KernelScript.Run missing = run("-rulefile", dir + "/none.xml", "-outputfile", dir + "/r.xml", "-mode", "Check");
        assertEquals(20, missing.exitCode());
        assertTrue(missing.output().contains("none.xml (No such file or directory)"));
    }
}
