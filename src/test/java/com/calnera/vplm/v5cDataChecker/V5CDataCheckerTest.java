package com.calnera.vplm.v5cDataChecker;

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

import com.calnera.vplm.dataChecker.VPMDataChecker;

import matrix.db.KernelScript;

/** The V5C rules find their objects in the example data; a V5C rule repairs the objects of a report: the correct engine hands its CUSTOM_ERROR block to fix(). */
class V5CDataCheckerTest {

    @TempDir
    Path dir;

    @Test
    void repairFromAReportRenamesTheObject() throws Exception {
        KernelScript k = KernelScript.answers(dir, """
                > print person admin select assignment dump \\|
                ctx::VPLMAdmin.Company Name.Default
                > temp query bus .* where physicalid  ==  'AAAAAAAAAAAAAAAAAAAAAAAAAAAAAA07' select id
                id = AAAAAAAAAAAAAAAAAAAAAAAAAAAAAA07
                > print bus AAAAAAAAAAAAAAAAAAAAAAAAAAAAAA07 select policy dump
                VPLM_SMB
                """);
        Files.writeString(dir.resolve("rules.xml"), """
                <RULES><JAVA_RULE NAME="DC_V5CDataChecker" TYPE="PLMReference" JAVA_CLASS="com.calnera.vplm.v5cDataChecker.Rules.DC_V5CDataChecker"/></RULES>""");
        Files.writeString(dir.resolve("in.xml"), """
                <ERROR_LIST><CUSTOM_ERROR NAME="DC_V5CDataChecker" V5CFilter="V5C_RenameObject" physicalid="AAAAAAAAAAAAAAAAAAAAAAAAAAAAAA07" vplmtype="PLMReference">
                <CUSTOM_INFORMATION info_type="modified_attributes"><CUSTOM_DETAIL name="PART"/></CUSTOM_INFORMATION>
                <CUSTOM_INFORMATION info_type="original_attributes"><CUSTOM_DETAIL name="PART_0123456789ABCDEF"/></CUSTOM_INFORMATION></CUSTOM_ERROR></ERROR_LIST>""");
        assertEquals(0, k.run(VPMDataChecker.class, "-user", "admin", "-password", "secret", "-host", "http://localhost",
                "-rulefile", dir + "/rules.xml", "-inputfile", dir + "/in.xml").exitCode());
        assertTrue(k.journal().stream().anyMatch(l -> l.matches("modify bus AAAAAAAAAAAAAAAAAAAAAAAAAAAAAA07 .* name PART .* policy VPLM_SMB")), k.journal().toString());
    }

    private static final Path RES = Path.of("075_v5cDataChecker/src/main/resources");

    /** The example data: its objects, mapping objects and the answers of the platform's V5C services. */
    private static final String EXAMPLE;
    static {
        try {
            EXAMPLE = Files.readString(RES.resolve("v5c-answers.txt"));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private String run(String rule, String mode) throws Exception {
        return run(rule, null, EXAMPLE, null, mode, 1);
    }

    /**
     * Runs the rule file's one rule, with the given TYPE if any, in its own JVM on the given answers,
     * with the example modelers and then those of a folder on its class path; its exit code checked,
     * its report and journal. DC_V54VersionIDChecker reads the connection-carried mapping of
     * V_TargetIdentifier (MAPPING_VERSION=3).
     */
    private String run(String rule, String type, String answers, Path modelers, String mode, int rc) throws Exception {
        Path rules = dir.resolve(rule + ".xml"), answerFile = dir.resolve(rule + "-answers.txt");
        Files.writeString(rules, Files.readString(RES.resolve("V5C_Rulefile.xml")).replace("<RULES>", "<RULES><RULES_LIST LIST=\"" + rule + "\"/>")
                .replace("NAME=\"" + rule + "\" TYPE=\"CATMpgReference\"", "NAME=\"" + rule + "\" TYPE=\"" + (null == type ? "CATMpgReference" : type) + "\""));
        Files.writeString(answerFile, answers);
        boolean v3 = rule.equals("DC_V54VersionIDChecker");
        String cp = System.getProperty("java.class.path") + (v3 ? java.io.File.pathSeparator + RES.resolve("example/v3") : "") + java.io.File.pathSeparator + RES.resolve("example")
                + (null == modelers ? "" : java.io.File.pathSeparator + modelers);
        ProcessBuilder pb = new ProcessBuilder(new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", cp,
                "-Dmatrix.answers=" + answerFile, "-Dmatrix.journal=" + dir.resolve(rule + ".log"), VPMDataChecker.class.getName(),
                "-user", "admin", "-password", "secret", "-host", "http://localhost", "-rulefile", rules.toString(), "-outputfile", dir + "/" + rule + "-r.xml", "-mode", mode)))
                .redirectErrorStream(true);
        pb.environment().put("DC_V54BreakVersionID_Buffer", dir.resolve("buffer.txt").toString());
        if (v3)
            pb.environment().put("MAPPING_VERSION", "3");
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(rc, p.waitFor(), out);
        return Files.readString(dir.resolve(rule + "-r.xml")) + Files.readString(dir.resolve(rule + ".log"));
    }

    @Test
    void theV5CRuleReportsWhatItsFilterSelects() throws Exception {
        assertTrue(run("DC_V5CDataChecker", "Check").contains("<CUSTOM_DETAIL name=\"PART11111111111111111111111111111107\"/>"));
    }

    @Test
    void eachVersionIdRuleReportsWhatItsFilterSelectsAndItsRepairMovesTheObjectToItsVersionFamily() throws Exception {
        String journal = run("DC_V54DataChecker", "CheckAndRepair");
        assertTrue(journal.contains("<CUSTOM_DETAIL versionid=\"BBBBBBBBBBBBBBBBBBBBBBBBBBBBBB07\"/>"), journal);
        assertTrue(journal.contains("modify bus 2.2.2.2 majorrevision versionid BBBBBBBBBBBBBBBBBBBBBBBBBBBBBB07"), journal);
        assertTrue(journal.contains("modify bus 1.1.1.1 VPLMatt/CATMpgReference/V_TargetVersion BBBBBBBBBBBBBBBBBBBBBBBBBBBBBB07"), journal);
        journal = run("DC_V54BreakVersionID", "CheckAndRepair");
        assertTrue(journal.contains("VALUE=\"454e5649524f4e310123456789ABCDEF\"")
                && journal.contains("modify bus 2.2.2.2 majorrevision versionid 454E5649524F4E310123456789ABCDEF"), journal);
        journal = run("DC_V54VersionIDChecker", "CheckAndRepair");
        assertTrue(journal.contains("VALUE=\"11111111111111111111111111111107\"")
                && journal.contains("modify bus 2.2.2.2 VPLMatt/PLMReference/V_VersionID 11111111111111111111111111111107"), journal);
    }

    /** The renaming leaves names off its pattern NAME+_+COID alone: one shorter than the id, one renamed before. */
    @Test
    void theRenamingReportsNoNameOffItsPattern() throws Exception {
        for (String name : List.of("PART", "PART11111111111111111111111111111107"))
            assertFalse(run("DC_V5CDataChecker", null, EXAMPLE.replace("name = PART_0000000000000000", "name = " + name), null, "Check", 0).contains("<CUSTOM_ERROR"), name);
    }

    /** An attribute of the object's type without a mapping adds nothing to its selects; the renaming is reported. */
    @Test
    void anAttributeWithoutMappingLeavesTheRenamingReported() throws Exception {
        Path modelers = Files.createDirectories(dir.resolve("modelers/vplm/metadata"));
        Files.writeString(modelers.resolve("V5CDemo.metadata"), Files.readString(RES.resolve("example/vplm/metadata/V5CDemo.metadata"))
                .replace("<attribute name=\"V_isVPLMControlled\" type=\"Boolean\"/>", "<attribute name=\"V_isVPLMControlled\" type=\"Boolean\"/><attribute name=\"V_Comment\" type=\"String\"/>"));
        assertTrue(run("DC_V5CDataChecker", null, EXAMPLE, dir.resolve("modelers"), "Check", 1).contains("<CUSTOM_DETAIL name=\"PART11111111111111111111111111111107\"/>"));
    }

    /** The version-id check of every type ("*", read as the root type PLMEntity) passes over a type without the mapping objects' identifiers. */
    @Test
    void theVersionIdCheckOfEveryTypePassesOverTypesWithoutTheIdentifiers() throws Exception {
        assertFalse(run("DC_V54VersionIDChecker", "*", EXAMPLE, null, "Check", 0).contains("VALUE="));
    }

    /** The journal of a check and repair with one more answer that refuses the commands matching refused, from the first of them on. */
    private List<String> repairRefusing(String rule, String refused) throws Exception {
        return run(rule, null, "> " + refused + "\n! refused\n" + EXAMPLE, null, "CheckAndRepair", 1).lines().dropWhile(l -> !l.matches(refused)).toList();
    }

    /** A failing query on a target object (by its physical id, or its family) ends the check with code 26, not with the object taken as valid. */
    @Test
    void aFailingQueryOnATargetObjectEndsTheCheckWithItsCode() throws Exception {
        for (String[] r : List.of(new String[] { "DC_V54BreakVersionID", "temp query bus VPLMtyp/VPMReference .*" },
                new String[] { "DC_V54BreakVersionID", "temp query bus \\* .* where attribute.*PLM_ExternalID.*" },
                new String[] { "DC_V54VersionIDChecker", "temp query bus VPLMtyp/VPMReference .*" }))
            assertFalse(run(r[0], null, "> " + r[1] + "\n! refused\n" + EXAMPLE, null, "Check", 26).contains("VALUE="), r[0] + " " + r[1]);
    }

    @Test
    void aRepairWhoseLaterStepFailsIsAbortedNotCommitted() throws Exception {
        // The temporary object of the new version id cannot be removed after the object was moved to that version.
        for (String rule : List.of("DC_V54DataChecker", "DC_V54BreakVersionID")) {
            List<String> after = repairRefusing(rule, "delete bus .*");
            assertTrue(!after.isEmpty() && after.contains("abort transaction") && !after.contains("commit transaction"), rule + " " + after);
        }
        // The object is renamed, then its attributes cannot be set.
        List<String> after = repairRefusing("DC_V5CDataChecker", "modify bus 2\\.2\\.2\\.2 VPLMatt/VPMReference/V_isVPLMControlled .*");
        assertTrue(!after.isEmpty() && after.contains("abort transaction") && !after.contains("commit transaction"), after.toString());
    }
}
