package com.calnera.vplm.v5cDataChecker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnera.vplm.dataChecker.VPMDataChecker;

import matrix.db.KernelScript;

/** A V5C rule repairs the objects of a report: the correct engine hands its CUSTOM_ERROR block to fix(). */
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
}
