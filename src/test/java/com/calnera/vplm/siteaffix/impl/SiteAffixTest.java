/*
 * Tests the site affix parameter against a scripted kernel. Each script line starting with "> " is
 * a command pattern, the lines below it are the answer, and an answer starting with "!" is
 * refused. The journal lists the commands that were sent, in order. The parameter class is loaded
 * by name through reflection, and its value is read both through GetValue and through the
 * IParamAccessor view.
 */
package com.calnera.vplm.siteaffix.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;
import com.lanvebex.plmparam.itf.IParamAccessor;

import matrix.db.Context;
import matrix.db.KernelScript;

class SiteAffixTest {

    /**
     * Affix writes go through the TeamSecuritySetup program with $1 and $2 placeholders. The
     * expression name and the value follow them, so a full write line is WRITE plus the affix.
     */
    private static final String WRITE = "execute program TeamSecuritySetup -method mqlCommand modify expression $1 value $2 VPLMTeamSiteAffix ";

    @TempDir
    Path dir;

    private static ITeamEngineeringParameter create() throws Exception {
        return (ITeamEngineeringParameter) Class.forName("com.calnera.vplm.siteaffix.impl.TeamEngineeringParameter_SiteAffix")
                .getDeclaredConstructor().newInstance();
    }

    @Test
    void onPremiseAnUnspecifiedAffixBecomesARandomNumber() throws Exception {
        // The stored answer InterfixNotSpecified means no affix is set, so GetValue has to make
        // one up and store it.
        KernelScript kernel = KernelScript.answers(dir, """
                > print expression VPLMTeamSiteAffix select value dump
                InterfixNotSpecified
                """);
        String affix = create().GetValue(new Context("localhost"));

        // The generated affix is 1 to 8 digits, and the same string must appear in the write
        // recorded in the journal.
        assertTrue(affix.matches("\\d{1,8}"), affix);
        // The read happens before the update transaction starts, and the write happens inside it,
        // before the commit.
        assertEquals(List.of("print expression VPLMTeamSiteAffix select value dump", "start transaction update", WRITE + affix,
                "commit transaction"), kernel.journal());
    }

    @Test
    void inTheCloudTheTenantBecomesTheAffix() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, """
                > print expression VPLMTeamSiteAffix select value dump
                TBD
                """);
        Context ctx = new Context("localhost");
        // Once a tenant is set on the context, the stored TBD is replaced by the tenant, which is
        // also written back as the affix.
        ctx.setTenant("R1132100982379");

        assertEquals("R1132100982379", ((IParamAccessor) create()).getValue(ctx, "TeamEngineeringParameter_SiteAffix"));
        assertTrue(kernel.journal().contains(WRITE + "R1132100982379"), kernel.journal().toString());
    }

    @Test
    void storedAffixesAreKeptAndRefusalsReported() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, """
                > print expression VPLMTeamSiteAffix select value dump
                TBD
                > execute program TeamSecuritySetup .*
                ! Access denied
                """);
        ITeamEngineeringParameter param = create();
        Context ctx = new Context("localhost");

        // A stored value other than the unspecified marker is returned as it is, and nothing is
        // written between start and commit.
        assertEquals("TBD", param.GetValue(ctx));
        assertEquals(List.of("print expression VPLMTeamSiteAffix select value dump", "start transaction update", "commit transaction"),
                kernel.journal());
        // The refused write makes RestoreFactoryDefault return 4. The last journal line shows that
        // it tried to write TBD.
        assertEquals(4, param.RestoreFactoryDefault(ctx));
        assertEquals(WRITE + "TBD", kernel.journal().get(kernel.journal().size() - 1));
    }
}
