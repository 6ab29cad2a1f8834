/*
 * Tests the multi-valued strict organisation ownership parameter. Its value is a comma-separated
 * list of content categories, and each category is stored in its own expression. The journal shows
 * that the writes always follow the order Definition, Evaluation, Resource, Management. A listed
 * category is written true and every other category false. Reading builds the list back from the
 * four expressions.
 */
package com.calnera.vplm.strictorgownership.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.KernelScript;

class StrictOrgOwnershipOnContentCategoryTest {

    /**
     * A category's write line is WRITE followed by the category and the value, for example WRITE +
     * "Definition true".
     */
    private static final String WRITE = "execute program TeamSecuritySetup -method mqlCommand modify expression $1 value $2 VPLMStrictOrgOwnership_";

    @TempDir
    Path dir;

    private static ITeamEngineeringParameter create() throws Exception {
        return (ITeamEngineeringParameter) Class
                .forName("com.calnera.vplm.strictorgownership.impl.TeamEngineeringParameter_StrictOrgOwnershipOnContentCategory")
                .getDeclaredConstructor().newInstance();
    }

    @Test
    void listedCategoriesAreSwitchedOnAndTheOthersOff() throws Exception {
        // The first matching pattern answers, so Definition and Management read true and the two
        // other categories fall through to false.
        KernelScript kernel = KernelScript.answers(dir, """
                > print expression VPLMStrictOrgOwnership_(Definition|Management) select value dump
                true
                > print expression .* select value dump
                false
                """);
        ITeamEngineeringParameter param = create();
        Context ctx = new Context("localhost");

        assertEquals(0, param.SetValue(ctx, "Resource,Definition"));
        // "Resource,Definition" is written in the fixed category order, not the order of the
        // input.
        assertEquals(List.of(WRITE + "Definition true", WRITE + "Evaluation false", WRITE + "Resource true", WRITE + "Management false"),
                kernel.journal());
        // GetValue lists the categories that read true, in the same fixed order.
        assertEquals("Definition,Management", param.GetValue(ctx));

        // The new empty script restarts the journal in the same folder, which the earlier kernel
        // handle still reads. The count below therefore covers only this SetValue.
        KernelScript.answers(dir, "");
        // An empty value switches all four categories off.
        assertEquals(0, param.SetValue(ctx, ""));
        assertEquals(4, kernel.journal().stream().filter(line -> line.endsWith(" false")).count());
    }

    @Test
    void unknownCategoriesFailedWritesAndUnexpectedValuesFail() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, """
                > execute program .*_Evaluation .*
                1
                """);
        ITeamEngineeringParameter param = create();
        Context ctx = new Context("localhost");

        // The unknown category Product is rejected before anything is written, so Definition is
        // not written either.
        assertEquals(4, param.SetValue(ctx, "Definition,Product"));
        assertEquals(List.of(), kernel.journal());
        assertEquals(4, param.RestoreFactoryDefault(ctx));
        // The factory default writes Definition true and then Evaluation true. Evaluation's write
        // fails, and the two categories after it are never written.
        assertEquals(List.of(WRITE + "Definition true", WRITE + "Evaluation true"), kernel.journal());
        // An empty read answer is not a valid boolean, so GetValue returns null.
        assertNull(param.GetValue(ctx));
    }
}
