package com.calnera.vplm.corecommands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnera.vplm.controllevel.OLCPCertificateClient;
import com.calnera.vplm.controllevel.OLCPTokenSource;
import com.calnera.vplm.controllevel.OLTPToken;
import com.calnera.vplm.controllevel.io.OLCPStringReaderXml;
import com.calnera.vplm.controllevel.io.OLCPWriterXml;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATSidlException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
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
        CATSidlException e = assertThrows(CATSidlException.class, () -> SidlCommandsTest.call("ExpandProcessor",
                SidlCommandsTest.loggedIn("alice"), SidlCommandsTest.header(7, "", "user=alice"), new ByteArrayOutputStream()));
        assertEquals("PLMProcessorSidl.PLMProcessorSidlVersion_00001 [1, 7]", e.getMessage());
    }

    @Test
    void certificateTokensAreReadFromXmlAndFromTheLogonProperties() throws Exception {
        KernelScript.answers(dir, "");
        OLCPStringReaderXml reader = new OLCPStringReaderXml("""
                <?xml version="1.0" encoding="UTF-8" ?>
                <certificate>
                <token key="S1" ruletemplate="exist"><parameters/><comment>supplied</comment></token>
                </certificate>
                """, """
                <certificate><token key="R1"><parameters/><comment>required</comment></token></certificate>
                """);
        reader.read();
        OLTPToken tokens = reader.getTokens();
        assertEquals("[R1:exist:null:required]", tokens.toStringReqTokenMap());
        assertEquals("[S1:exist:null:supplied]", tokens.toStringSupTokenMap());
        assertEquals("<token key=\"S1\" ruletemplate=\"exist\"><parameters/><comment>supplied</comment></token>\n",
                reader.getSupplierContent());
        assertEquals("<token key=\"S1\" ruletemplate=\"exist\" >\n   <parameters/>\n   <comment>supplied</comment>\n</token>\n",
                new OLCPWriterXml((OLCPTokenSource) tokens.getSupToken().get("S1")).toXml());

        LogonParmMgt logon = new LogonParmMgt();
        logon.load(new ByteArrayInputStream("c1.Key=R1\nc1.Value=7\nuser=alice\n".getBytes(StandardCharsets.UTF_8)));
        assertEquals("R1=7;", new OLCPCertificateClient(logon).SupToString());
    }
}
