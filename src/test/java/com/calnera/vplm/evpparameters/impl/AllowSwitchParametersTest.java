/*
 * Checks that the AllowDesignRespToRelease parameter writes the author and contributor release
 * expressions. It adds the matching unrelease writes only when KeepRelAndUnrelExprSynch reads
 * true, and it uses the helpers shared from AuthorizedRolesParametersTest.
 */
package com.calnera.vplm.evpparameters.impl;

import static com.calnera.vplm.evpparameters.impl.AuthorizedRolesParametersTest.create;
import static com.calnera.vplm.evpparameters.impl.AuthorizedRolesParametersTest.write;
import static com.calnera.vplm.evpparameters.impl.AuthorizedRolesParametersTest.writes;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.KernelScript;

class AllowSwitchParametersTest {

    @TempDir
    Path dir;

    private final Context ctx = new Context("localhost");

    @Test
    void designResponsibleWritesUnreleaseOnlyWhenKeptInStep() throws Exception {
        ITeamEngineeringParameter param = create("AllowDesignRespToRelease");
        // With the sync expression reading false, enabling writes only the two release
        // expressions, both true.
        KernelScript kernel = KernelScript.answers(dir, "> print expression KeepRelAndUnrelExprSynch select value dump\nfalse\n");
        assertEquals(0, param.SetValue(ctx, "EnableAllowDesignRespToRelease"));
        assertEquals(List.of(write("AllowAuthorToRelease", "true"), write("AllowContributorToRelease", "true")), writes(kernel));

        // With it reading true, the factory default sets both release expressions to false and
        // then mirrors them onto the unrelease pair, in that order.
        kernel = KernelScript.answers(dir, "> print expression KeepRelAndUnrelExprSynch select value dump\ntrue\n");
        assertEquals(0, param.RestoreFactoryDefault(ctx));
        assertEquals(List.of(write("AllowAuthorToRelease", "false"), write("AllowContributorToRelease", "false"),
                write("AllowAuthorToUnrelease", "false"), write("AllowContributorToUnrelease", "false")), writes(kernel));
    }
}
