/*
 * Tests the switches built through create. SetValue and RestoreFactoryDefault first print the
 * schema mapping property for the expression, then write true or false through TeamSecuritySetup.
 * GetValue reads the expression back as a value name. The scripted answers alone decide what a
 * read returns, so a test can write one value and read another.
 */
package com.calnera.vplm.evpparameters.impl;

import static com.calnera.vplm.evpparameters.impl.AuthorizedRolesParametersTest.create;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;
import com.lanvebex.plmparam.itf.IParamAccessor;

import matrix.db.Context;
import matrix.db.KernelScript;

/** The expression switches of 021 (RestrictShareToResponsible and its siblings). */
class RestrictShareToResponsibleTest {

    private static final String WRITE = "execute program TeamSecuritySetup -method mqlCommand modify expression $1 value $2 ";
    /**
     * %s is filled with the expression name; the journal shows this lookup before each write.
     */
    private static final String SCHEMA = "print program eServiceSchemaVariableMapping.tcl select property[expression_%s].to dump";

    @TempDir
    Path dir;

    @Test
    void setValueWritesTheExpressionAndGetValueReadsItBack() throws Exception {
        ITeamEngineeringParameter param = create("RestrictShareToResponsible");

        // The print answer is fixed at true, so GetValue below reads the Enable name even though
        // SetValue wrote false.
        KernelScript kernel = KernelScript.answers(dir, "> print expression RestrictShareToResponsible select value dump\ntrue\n");
        assertEquals(0, param.SetValue(new Context("localhost"), "DisableRestrictShareToResponsible"));
        assertEquals(List.of(String.format(SCHEMA, "RestrictShareToResponsible"), WRITE + "RestrictShareToResponsible false"),
                kernel.journal());
        assertEquals("EnableRestrictShareToResponsible", param.GetValue(new Context("localhost")));
        assertEquals("EnableRestrictShareToResponsible",
                ((IParamAccessor) param).getValue(new Context("localhost"), "TeamEngineeringParameter_RestrictShareToResponsible"));
    }

    @Test
    void eachSwitchRestoresItsDefaultUnderTheExpressionItReads() throws Exception {
        // Each row gives the class name, the expression read and written, the default value, and
        // the value name GetValue returns for that default. In the second row the expression name
        // differs from the class name and is used as it stands. In the first row false reads as an
        // Enable name.
        String[][] switches = {
                { "ReadPrivateContentAsInWorkContent", "ReadPrivateContentAsInWorkContent", "false", "EnableOnlyOwnerCanSeePrivateStateContent" },
                { "RestrictChangeMaturityToResponsible", "RestrictChangeMaturiyToResponsible", "true", "EnableRestrictChangeMaturityToResponsible" } };
        for (String[] s : switches) {
            ITeamEngineeringParameter param = create(s[0]);
            KernelScript kernel = KernelScript.answers(dir, "> print expression " + s[1] + " select value dump\n" + s[2] + "\n");
            assertEquals(0, param.RestoreFactoryDefault(new Context("localhost")), s[0]);
            assertEquals(List.of(String.format(SCHEMA, s[1]), WRITE + s[1] + " " + s[2]), kernel.journal(), s[0]);
            assertEquals(s[3], param.GetValue(new Context("localhost")), s[0]);
        }
    }

    @Test
    void unknownValueRefusalAndUnexpectedAnswer() throws Exception {
        ITeamEngineeringParameter param = create("RestrictTransferToResponsible");

        // Any program command is refused, and the print returns TRUE in capitals.
        KernelScript kernel = KernelScript.answers(dir, "> execute program .*\n! Access denied\n"
                + "> print expression RestrictTransferToResponsible select value dump\nTRUE\n");
        // The bare switch name is not an accepted value, so 4 comes back and nothing is
        // journalled.
        assertEquals(4, param.SetValue(new Context("localhost"), "RestrictTransferToResponsible"));
        assertEquals(List.of(), kernel.journal());
        // A known value reaches the refused write and gives 4.
        assertEquals(4, param.SetValue(new Context("localhost"), "EnableRestrictTransferToResponsible"));
        // TRUE in capitals is not read as a boolean, so GetValue returns null.
        assertNull(param.GetValue(new Context("localhost")));
        // Asking under another switch's key returns null.
        assertNull(((IParamAccessor) param).getValue(new Context("localhost"), "TeamEngineeringParameter_RestrictShareToResponsible"));

        // Here the write answers 1 and every read is refused; both count as failures.
        KernelScript.answers(dir, "> execute program .*\n1\n> print expression .*\n! Access denied\n");
        assertEquals(4, param.SetValue(new Context("localhost"), "EnableRestrictTransferToResponsible"));
        assertNull(param.GetValue(new Context("localhost")));
    }
}
