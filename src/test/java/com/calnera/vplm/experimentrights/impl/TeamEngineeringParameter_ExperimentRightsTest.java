/*
 * Checks the team engineering parameter backed by the ExtendExpOnReleased expression. Reading
 * prints the expression and maps true and false to the Enable and Disable values, and writing
 * modifies the expression. The class is loaded by name and used both as ITeamEngineeringParameter
 * and as IParamAccessor. Answers are swapped between calls by writing a new script into the same
 * directory.
 */
package com.calnera.vplm.experimentrights.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;
import com.lanvebex.plmparam.itf.IParamAccessor;

import matrix.db.Context;
import matrix.db.KernelScript;

class TeamEngineeringParameter_ExperimentRightsTest {

    private static final String NAME = "TeamEngineeringParameter_ExperimentRights";
    private static final String READ = "> print expression ExtendExpOnReleased select value dump\n";

    @TempDir
    Path dir;

    private final Context ctx = new Context("localhost");

    /**
     * Clears both kernel script properties after each test, so a later test in the same JVM does
     * not reuse this test's script or journal.
     */
    @AfterEach
    void forgetKernelScript() {
        System.clearProperty("matrix.answers");
        System.clearProperty("matrix.journal");
    }

    /**
     * Loaded reflectively, so the test does not compile against the implementation class. The name
     * must match NAME, which is also the key that getValue answers to.
     */
    private static ITeamEngineeringParameter parameter() throws Exception {
        return (ITeamEngineeringParameter) Class.forName("com.calnera.vplm.experimentrights.impl." + NAME)
                .getDeclaredConstructor().newInstance();
    }

    @Test
    void readsTheExpressionAsTheParameterValue() throws Exception {
        ITeamEngineeringParameter parameter = parameter();
        // Each read sends the print command and takes the dumped value from the answer line after
        // it.
        KernelScript kernel = KernelScript.answers(dir, READ + "true\n");
        assertEquals("EnableExperimenterReleaseDataAbility", parameter.GetValue(ctx));
        assertEquals("EnableExperimenterReleaseDataAbility", ((IParamAccessor) parameter).getValue(ctx, NAME));
        assertEquals(List.of("print expression ExtendExpOnReleased select value dump",
                "print expression ExtendExpOnReleased select value dump"), kernel.journal());
        // A parameter name other than NAME gives null from the accessor.
        assertNull(((IParamAccessor) parameter).getValue(ctx, "TeamEngineeringParameter_Other"));

        KernelScript.answers(dir, READ + "false\n");
        assertEquals("DisableExperimenterReleaseDataAbility", parameter.GetValue(ctx));
        // A dumped value other than true or false maps to null, and so does a null context below.
        KernelScript.answers(dir, READ + "maybe\n");
        assertNull(parameter.GetValue(ctx));
        assertNull(parameter.GetValue(null));
    }

    @Test
    void setValueAndFactoryDefaultWriteTheExpression() throws Exception {
        ITeamEngineeringParameter parameter = parameter();
        KernelScript kernel = KernelScript.answers(dir, "");
        assertEquals(0, parameter.SetValue(ctx, "DisableExperimenterReleaseDataAbility"));
        // The factory default is enabled, which is written as value true after the false from
        // SetValue.
        assertEquals(0, parameter.RestoreFactoryDefault(ctx));
        assertEquals(List.of("modify expression ExtendExpOnReleased value false",
                "modify expression ExtendExpOnReleased value true"), kernel.journal());
    }

    @Test
    void setValueFailureCodes() throws Exception {
        ITeamEngineeringParameter parameter = parameter();
        KernelScript kernel = KernelScript.answers(dir, "> modify expression .*\n! no modify access\n");
        // SetValue returns 1 for a null context and 2 for a value outside the two names, and the
        // empty journal shows that neither sends a command. It returns 3 when the kernel refuses
        // the modify.
        assertEquals(1, parameter.SetValue(null, "EnableExperimenterReleaseDataAbility"));
        assertEquals(2, parameter.SetValue(ctx, "Enable"));
        assertEquals(List.of(), kernel.journal());
        assertEquals(3, parameter.SetValue(ctx, "EnableExperimenterReleaseDataAbility"));
    }
}
