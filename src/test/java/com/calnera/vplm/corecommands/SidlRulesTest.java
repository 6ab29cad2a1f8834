/*
 * Checks rules that the SIDL processors and their helpers keep. A stream header of an unexpected
 * version is refused with both version numbers. The OLCP certificate reader takes its required and
 * supplied tokens from custom files in a given path, and the certificate client takes its token
 * values from logon properties. LogonParmMgt keeps the equals signs inside a value.
 */
package com.calnera.vplm.corecommands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnera.vplm.controllevel.OLCPCertifReader;
import com.calnera.vplm.controllevel.OLCPCertificateClient;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATSidlException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import matrix.db.KernelScript;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SidlRulesTest {

    @TempDir
    Path dir;

    @Test
    void streamHeaderOfAnotherVersionIsRefusedWithBothVersions() throws Exception {
        KernelScript.answers(dir, "");
        // The header carries version 7; the message lists 1 and 7 in that order.
        CATSidlException e = assertThrows(CATSidlException.class, () -> SidlCommandsTest.call("ExpandProcessor",
                SidlCommandsTest.loggedIn("alice"), SidlCommandsTest.header(7, "", "user=alice"), new ByteArrayOutputStream()));
        assertEquals("PLMProcessorSidl.PLMProcessorSidlVersion_00001 [1, 7]", e.getMessage());
    }

    @Test
    void certificateTokensAreReadWithACustomFileOverAndFromTheLogonProperties() throws Exception {
        KernelScript.answers(dir, "");   // no UserFact attributes: the CCM data model is not installed
        // The custom required file declares a single token, R1, with the exist template and no
        // parameters.
        Files.writeString(dir.resolve("OLCPCustomCertificateRequired.xml"),
                "<certificate><token key=\"R1\" ruletemplate=\"exist\"><parameters/><comment>required</comment></token></certificate>");
        Files.writeString(dir.resolve("OLCPCustomCertificateSupplied.xml"),
                "<certificate><token key=\"ServerMinorMajor.213\" ruletemplate=\"exist\"><parameters/><comment>custom</comment></token></certificate>");
        OLCPCertifReader reader = new OLCPCertifReader();
        reader.setCustomPath(dir.toString());
        reader.read();
        // Each required token prints as key, template, parameters and comment; the empty
        // parameters show as null.
        assertEquals("[R1:exist:null:required]", reader.getTokens().toStringReqTokenMap());
        String supplied = reader.getSupplierContent();
        assertTrue(supplied.startsWith("<certificate>\n") && supplied.contains("<comment>custom</comment>"), supplied);
        // The supplied content is the custom file's token, without the Minor Major or DS.ServerCCM
        // text.
        assertFalse(supplied.contains("Minor Major is activated") || supplied.contains("DS.ServerCCM"), supplied);

        LogonParmMgt logon = new LogonParmMgt();
        // The c1.Key and c1.Value pair gives the supplied token R1 with value 7; user is not a
        // token.
        logon.load(new ByteArrayInputStream("c1.Key=R1\nc1.Value=7\nuser=alice\n".getBytes(StandardCharsets.UTF_8)));
        assertEquals("R1=7;", new OLCPCertificateClient(logon).SupToString());
    }

    @Test
    void aLogonParameterKeepsTheEqualsSignsOfItsValue() {
        LogonParmMgt logon = new LogonParmMgt();
        // The line is split only at its first "=", so "ticket=T1" stays part of the value.
        logon.load(new ByteArrayInputStream("mcsurl=http://fcs/s?ticket=T1\nuser=alice\n".getBytes(StandardCharsets.UTF_8)));
        assertEquals("http://fcs/s?ticket=T1", logon.getProperty("mcsurl"));
    }
}
