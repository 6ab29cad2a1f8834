/*
 * Tests the strict transfer parameter, whose possible value EnableStrictTransferAbility is stored
 * as VPLMTransferByOwner false. Its writes are plain modify expression commands. They do not go
 * through the setup program, and no transaction lines are recorded around them.
 */
package com.calnera.vplm.stricttransfer.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.KernelScript;

class StrictTransferTest {

    @TempDir
    Path dir;

    @Test
    void strictTransferIsTransferByOwnerTurnedOff() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, """
                > print expression VPLMTransferByOwner select value dump
                false
                """);
        ITeamEngineeringParameter param = (ITeamEngineeringParameter) Class
                .forName("com.calnera.vplm.stricttransfer.impl.TeamEngineeringParameter_StrictTransfer").getDeclaredConstructor().newInstance();
        Context ctx = new Context("localhost");

        // Writes false to VPLMTransferByOwner, because strict transfer means transfer by owner is
        // off.
        assertEquals(0, param.SetValue(ctx, "EnableStrictTransferAbility"));
        // The scripted false is read back as EnableStrictTransferAbility.
        assertEquals("EnableStrictTransferAbility", param.GetValue(ctx));
        // The factory default turns transfer by owner back on, writing true.
        assertEquals(0, param.RestoreFactoryDefault(ctx));
        assertEquals(List.of("modify expression VPLMTransferByOwner value false", "print expression VPLMTransferByOwner select value dump",
                "modify expression VPLMTransferByOwner value true"), kernel.journal());
    }
}
