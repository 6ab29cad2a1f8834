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

    /**
     * Runs the rule file's one rule in its own JVM with the example modelers on its class path; the
     * connection-carried mapping of V_TargetIdentifier (MAPPING_VERSION=3) for DC_V54VersionIDChecker.
     */
    private String run(String rule, String mode) throws Exception {
        Path rules = dir.resolve(rule + ".xml");
        Files.writeString(rules, Files.readString(RES.resolve("V5C_Rulefile.xml")).replace("<RULES>", "<RULES><RULES_LIST LIST=\"" + rule + "\"/>"));
        boolean v3 = rule.equals("DC_V54VersionIDChecker");
        String cp = System.getProperty("java.class.path") + (v3 ? java.io.File.pathSeparator + RES.resolve("example/v3") : "") + java.io.File.pathSeparator + RES.resolve("example");
        ProcessBuilder pb = new ProcessBuilder(new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", cp,
                "-Dmatrix.answers=" + RES.resolve("v5c-answers.txt"), "-Dmatrix.journal=" + dir.resolve(rule + ".log"), VPMDataChecker.class.getName(),
                "-user", "admin", "-password", "secret", "-host", "http://localhost", "-rulefile", rules.toString(), "-outputfile", dir + "/" + rule + "-r.xml", "-mode", mode)))
                .redirectErrorStream(true);
        pb.environment().put("DC_V54BreakVersionID_Buffer", dir.resolve("buffer.txt").toString());
        if (v3)
            pb.environment().put("MAPPING_VERSION", "3");
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(1, p.waitFor(), out);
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

    /**
     * As run(), the check of one rule with its TYPE, the example answers with one text replaced and
     * the modelers of a folder read after the example's; its report and journal.
     */
    private String check(String rule, String type, String text, String replacement, Path modelers, int rc) throws Exception {
        Path rules = dir.resolve(rule + ".xml"), answers = dir.resolve("answers.txt");
        Files.writeString(rules, Files.readString(RES.resolve("V5C_Rulefile.xml")).replace("<RULES>", "<RULES><RULES_LIST LIST=\"" + rule + "\"/>")
                .replace("NAME=\"" + rule + "\" TYPE=\"CATMpgReference\"", "NAME=\"" + rule + "\" TYPE=\"" + type + "\""));
        Files.writeString(answers, Files.readString(RES.resolve("v5c-answers.txt")).replace(text, replacement));
        String cp = System.getProperty("java.class.path") + java.io.File.pathSeparator + RES.resolve("example") + (null == modelers ? "" : java.io.File.pathSeparator + modelers);
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", cp, "-Dmatrix.answers=" + answers,
                "-Dmatrix.journal=" + dir.resolve(rule + ".log"), VPMDataChecker.class.getName(), "-user", "admin", "-password", "secret", "-host", "http://localhost",
                "-rulefile", rules.toString(), "-outputfile", dir + "/" + rule + "-r.xml", "-mode", "Check").redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(rc, p.waitFor(), out);
        return Files.readString(dir.resolve(rule + "-r.xml")) + Files.readString(dir.resolve(rule + ".log"));
    }

    /** The renaming leaves names off its pattern NAME+_+COID alone: one shorter than the id, one renamed before. */
    @Test
    void theRenamingReportsNoNameOffItsPattern() throws Exception {
        for (String name : List.of("PART", "PART11111111111111111111111111111107"))
            assertFalse(check("DC_V5CDataChecker", "CATMpgReference", "name = PART_0000000000000000", "name = " + name, null, 0).contains("<CUSTOM_ERROR"), name);
    }

    /** An attribute of the object's type without a mapping adds nothing to its selects; the renaming is reported. */
    @Test
    void anAttributeWithoutMappingLeavesTheRenamingReported() throws Exception {
        Path modelers = Files.createDirectories(dir.resolve("modelers/vplm/metadata"));
        Files.writeString(modelers.resolve("V5CDemo.metadata"), Files.readString(RES.resolve("example/vplm/metadata/V5CDemo.metadata"))
                .replace("<attribute name=\"V_isVPLMControlled\" type=\"Boolean\"/>", "<attribute name=\"V_isVPLMControlled\" type=\"Boolean\"/><attribute name=\"V_Comment\" type=\"String\"/>"));
        assertTrue(check("DC_V5CDataChecker", "CATMpgReference", "", "", dir.resolve("modelers"), 1).contains("<CUSTOM_DETAIL name=\"PART11111111111111111111111111111107\"/>"));
    }

    /** The version-id check of every type ("*", read as the root type PLMEntity) passes over a type without the mapping objects' identifiers. */
    @Test
    void theVersionIdCheckOfEveryTypePassesOverTypesWithoutTheIdentifiers() throws Exception {
        assertFalse(check("DC_V54VersionIDChecker", "*", "", "", null, 0).contains("VALUE="));
    }
}
