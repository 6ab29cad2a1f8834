package com.calnera.vplm.evpparameters.impl;

import static com.calnera.vplm.evpparameters.impl.AuthorizedRolesParametersTest.create;
import static com.calnera.vplm.evpparameters.impl.AuthorizedRolesParametersTest.write;
import static com.calnera.vplm.evpparameters.impl.AuthorizedRolesParametersTest.writes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;
import com.lanvebex.plmparam.itf.IParamAccessor;

import matrix.db.Context;
import matrix.db.KernelScript;

class AllowSwitchParametersTest {

    @TempDir
    Path dir;

    private final Context ctx = new Context("localhost");

    @Test
    void switchWritesAndReadsItsExpression() throws Exception {
        ITeamEngineeringParameter param = create("AllowFrozenContentMod");
        KernelScript kernel = KernelScript.answers(dir, "");
        assertEquals(0, param.SetValue(ctx, "DisableAllowFrozenContentMod"));
        assertEquals(List.of(write("AllowFrozenContentMod", "false")), writes(kernel));

        KernelScript.answers(dir, "> print expression AllowFrozenContentMod select value dump\ntrue\n");
        assertEquals("EnableAllowFrozenContentMod", param.GetValue(ctx));
    }

    @ParameterizedTest
    @CsvSource({ "AllowFrozenContentMod, true", "AllowReleasedContentMod, true", "AllowOwnerToChangeAnyMaturityState, false",
            "AllowReviseOfReservedContent, false", "AllowToReleaseIfUsedLatestRevision, false",
            "AuthoringPrivilegesOnTargetOwnership, false" })
    void factoryDefaultWritesTheSwitchsRegisteredExpression(String name, String value) throws Exception {
        KernelScript kernel = KernelScript.answers(dir, "> print program eServiceSchemaVariableMapping.tcl select property\\[expression_"
                + name + "\\]\\.to dump\nexpression VPLM" + name + "\n");
        assertEquals(0, create(name).RestoreFactoryDefault(ctx));
        assertEquals(List.of(write("VPLM" + name, value)), writes(kernel));
    }

    @Test
    void designResponsibleWritesUnreleaseOnlyWhenKeptInStep() throws Exception {
        ITeamEngineeringParameter param = create("AllowDesignRespToRelease");
        KernelScript kernel = KernelScript.answers(dir, "> print expression KeepRelAndUnrelExprSynch select value dump\nfalse\n");
        assertEquals(0, param.SetValue(ctx, "EnableAllowDesignRespToRelease"));
        assertEquals(List.of(write("AllowAuthorToRelease", "true"), write("AllowContributorToRelease", "true")), writes(kernel));

        kernel = KernelScript.answers(dir, "> print expression KeepRelAndUnrelExprSynch select value dump\ntrue\n");
        assertEquals(0, param.RestoreFactoryDefault(ctx));
        assertEquals(List.of(write("AllowAuthorToRelease", "false"), write("AllowContributorToRelease", "false"),
                write("AllowAuthorToUnrelease", "false"), write("AllowContributorToUnrelease", "false")), writes(kernel));
    }

    @Test
    void errorsGiveCode4OrNull() throws Exception {
        ITeamEngineeringParameter param = create("AllowReviseOfReservedContent");
        KernelScript kernel = KernelScript.answers(dir, "");
        assertEquals(4, param.SetValue(ctx, "Enable"));
        assertTrue(kernel.journal().isEmpty(), kernel.journal().toString());

        KernelScript.answers(dir, "> execute program TeamSecuritySetup .*\n! Access denied\n");
        assertEquals(4, param.SetValue(ctx, "EnableAllowReviseOfReservedContent"));
        KernelScript.answers(dir, "> execute program TeamSecuritySetup .*\n1\n");
        assertEquals(4, param.SetValue(ctx, "EnableAllowReviseOfReservedContent"));

        KernelScript.answers(dir, "> print expression .*\nyes\n");
        assertNull(param.GetValue(ctx));

        KernelScript.answers(dir, "> print expression .*\ntrue\n");
        IParamAccessor accessor = (IParamAccessor) param;
        assertEquals("EnableAllowReviseOfReservedContent", accessor.getValue(ctx, "TeamEngineeringParameter_AllowReviseOfReservedContent"));
        assertNull(accessor.getValue(ctx, "TeamEngineeringParameter_AllowReleasedContentMod"));
    }
}
