/*
 * Tests the rules shared by the boolean switch parameters, each loaded by class name through
 * reflection. For each switch, the first test writes possible value 0, reads back the opposite
 * stored value as possible value 1, and then restores the factory default. The second test checks
 * that every switch, strict transfer included, returns its own failure code for an unknown value
 * or a refused write. It also checks that each switch reads null when the stored value is not a
 * boolean. The last test shows that a switch refuses to work inside a caller's read transaction
 * but opens and commits its own update transaction otherwise.
 */
package com.calnera.vplm.stricttransfer.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;
import com.lanvebex.plmparam.itf.IParamAccessor;

import matrix.db.Context;
import matrix.db.KernelScript;

/** The rules every true/false switch parameter shares, each switch created by name as the platform does. */
class TeamEngineeringSwitchesTest {

    /** Class, expression, value stored for possible value 0, factory default stored, failure code. */
    record Switch(String name, String expression, String first, String factory, int failure) {
    }

    /**
     * Five switches. Only StrictOwnershipOnDefinition reports failures as 1; the other four report
     * them as 4.
     */
    private static final List<Switch> SWITCHES = List.of(
            new Switch("strictextpubaccess.impl.TeamEngineeringParameter_StrictExtPubAccess", "OrganizationPublicAccess", "true", "true", 4),
            new Switch("strictlocking.impl.TeamEngineeringParameter_StrictLockingOnDefinition", "VPLMStrictLocking_Definition", "true", "false", 4),
            new Switch("strictownership.impl.TeamEngineeringParameter_StrictOwnershipOnDefinition", "VPLMStrictOwnership_Definition", "true", "false", 1),
            new Switch("strictversioning.impl.TeamEngineeringParameter_StrictVersioning", "VPLMStrictVersioning", "true", "false", 4),
            new Switch("viewerrights.impl.TeamEngineeringParameter_ViewerRights", "ExtendViewerOnInWork", "true", "true", 4));

    /** Its values are written and read in StrictTransferTest; here only its failures. */
    private static final Switch TRANSFER = new Switch("stricttransfer.impl.TeamEngineeringParameter_StrictTransfer", "VPLMTransferByOwner",
            "false", "true", 1);

    @TempDir
    Path dir;

    /**
     * The class name is prefixed with com.calnera.vplm. to make the fully qualified name.
     */
    private static ITeamEngineeringParameter create(Switch s) throws Exception {
        return (ITeamEngineeringParameter) Class.forName("com.calnera.vplm." + s.name()).getDeclaredConstructor().newInstance();
    }

    /** The write as the kernel sees it: through the setup program, or as a plain command. */
    private static boolean wrote(List<String> journal, String expression, String value) {
        // A switch may write through the TeamSecuritySetup program or as a plain modify command,
        // and either form counts.
        return journal.contains("execute program TeamSecuritySetup -method mqlCommand modify expression $1 value $2 " + expression + " " + value)
                || journal.contains("modify expression " + expression + " value " + value);
    }

    @Test
    void valuesAndFactoryDefaultsAreWrittenAndReadBack() throws Exception {
        for (Switch s : SWITCHES) {
            // The kernel answers the read with the opposite of what possible value 0 stores. For
            // example, for StrictExtPubAccess value 0 writes true, the read answers false, and
            // GetValue must return values[1].
            String other = "true".equals(s.first()) ? "false" : "true";
            KernelScript kernel = KernelScript.answers(dir, "> print expression " + s.expression() + " select value dump\n" + other + "\n");
            ITeamEngineeringParameter param = create(s);
            String[] values = param.GetPossibleValues();
            Context ctx = new Context("localhost");

            assertEquals(0, param.SetValue(ctx, values[0]), s.name());
            assertTrue(wrote(kernel.journal(), s.expression(), s.first()), s.name() + " " + kernel.journal());
            assertEquals(values[1], param.GetValue(ctx), s.name());
            // Only switches that also implement IParamAccessor are checked by parameter name. An
            // unknown parameter name must give null.
            if (param instanceof IParamAccessor accessor) {
                assertEquals(values[1], accessor.getValue(ctx, param.GetName()), s.name());
                assertNull(accessor.getValue(ctx, "TeamEngineeringParameter_Other"), s.name());
            }
            // The journal is restarted so that the factory write checked below cannot be the
            // SetValue write. For StrictExtPubAccess both write true.
            KernelScript.answers(dir, "");
            assertEquals(0, param.RestoreFactoryDefault(ctx), s.name());
            assertTrue(wrote(kernel.journal(), s.expression(), s.factory()), s.name() + " " + kernel.journal());
        }
    }

    @Test
    void unknownValuesRefusalsAndUnexpectedStoredValuesFail() throws Exception {
        // The loop also covers strict transfer, whose values are checked in StrictTransferTest.
        for (Switch s : Stream.concat(SWITCHES.stream(), Stream.of(TRANSFER)).toList()) {
            // Every modify expression is refused, whether plain or through the program, and every
            // read answers "yes", which is not a boolean.
            KernelScript kernel = KernelScript.answers(dir, """
                    > .*modify expression .*
                    ! Access denied
                    > print expression .*
                    yes
                    """);
            ITeamEngineeringParameter param = create(s);
            Context ctx = new Context("localhost");

            // "Enable" is not a possible value, so it fails before anything is sent, as the next
            // line checks.
            assertEquals(s.failure(), param.SetValue(ctx, "Enable"), s.name());
            assertFalse(kernel.journal().stream().anyMatch(line -> line.contains("modify")), s.name());
            assertEquals(s.failure(), param.SetValue(ctx, param.GetPossibleValues()[0]), s.name());
            assertNull(param.GetValue(ctx), s.name());
            // A failed write must not leave a transaction open on the context.
            assertFalse(ctx.isTransactionActive(), s.name());
        }
    }

    @Test
    void transactionalSwitchesRefuseAReadTransaction() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, "");
        Context ctx = new Context("localhost");
        // The caller's context already holds a read transaction, which the journal records as
        // "start transaction read".
        ctx.start(false);
        ITeamEngineeringParameter param = create(SWITCHES.get(1));   // StrictLockingOnDefinition

        // The switch refuses with 4 and sends nothing further. The caller's transaction still
        // reports type 1.
        assertEquals(4, param.SetValue(ctx, param.GetPossibleValues()[0]));
        assertEquals(List.of("start transaction read"), kernel.journal());
        assertEquals(1, ctx.getTransactionType());

        KernelScript.answers(dir, "");
        Context own = new Context("localhost");
        // With a context that has no transaction, the switch opens an update transaction itself
        // and commits it at the end.
        assertEquals(0, param.SetValue(own, param.GetPossibleValues()[1]));
        assertEquals("start transaction update", kernel.journal().get(0));
        assertEquals("commit transaction", kernel.journal().get(kernel.journal().size() - 1));
    }
}
