/*
 * Runs ChangeControlQL against a KernelScript that answers MQL commands from a script and records
 * a journal of them. The tests then check the journal and the XML response. One test changes a
 * static feature flag and puts it back.
 */
package com.calnera.plmql.cmd;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnera.plmql.cmd.stream.PLMDataSetSaveWriter;
import com.calnera.util.ActiveFeatures;

import matrix.db.Context;
import matrix.db.KernelScript;

class ChangeControlQLTest {

    @TempDir
    Path dir;

    @Test
    void changeControlSetsTheAuthorityOfReferencesOnly() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, "> print bus R1 select id dump\n1.2.3.4\n");
        Context ctx = new Context("localhost");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PLMDataSetSaveWriter writer = new PLMDataSetSaveWriter(ctx, out);
        ChangeControlQL command = new ChangeControlQL(ctx, writer);   // as the query engine creates its command
        ErrorManager errors = new ErrorManager(command, writer);
        // The error manager is attached before ChangeControl runs; writeErrors afterwards adds the
        // collected errors to the response.
        command.setErrorManager(errors);
        // A reference and an instance are passed together: the reference is modified, and the
        // instance is expected to be reported as an error.
        command.ChangeControl(ctx, writer, new ArrayList<>(List.of(new PLMID("PLMCORE/PLMReference", "R1", "R1", "R1"),
                new PLMID("PLMCORE/PLMInstance", "I1", "I1", "I1"))), false);
        errors.writeErrors();
        List<String> journal = kernel.journal();
        assertTrue(journal.contains("modify bus 1.2.3.4 PLMReference.V_AuthorityControl FALSE"), journal.toString());
        String response = out.toString(StandardCharsets.UTF_8);
        assertTrue(response.contains("<attribute name=\"V_AuthorityControl\">FALSE</attribute>"), response);
        // The instance type is refused with InvalidPLMType, and the modification of the reference
        // still goes through.
        assertTrue(response.contains("InvalidPLMType") && response.contains("PLMCORE/PLMInstance"), response);
    }

    @Test
    void takingControlBackWhenItIsDisabledWritesNothing() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, "> print bus R1 select id dump\n1.2.3.4\n");
        Context ctx = new Context("localhost");
        PLMDataSetSaveWriter writer = new PLMDataSetSaveWriter(ctx, new ByteArrayOutputStream());
        ChangeControlQL command = new ChangeControlQL(ctx, writer);
        command.setErrorManager(new ErrorManager(command, writer));
        // The static flag is saved and restored in finally so later tests see its old value even
        // when the call fails.
        boolean disabled = ActiveFeatures.isDisableCACheck;
        ActiveFeatures.isDisableCACheck = true;
        try {
            command.ChangeControl(ctx, writer, new ArrayList<>(List.of(new PLMID("PLMCORE/PLMReference", "R1", "R1", "R1"))), false);
        } finally {
            ActiveFeatures.isDisableCACheck = disabled;
        }
        // With the flag set, no modify command reaches R1's object.
        assertFalse(kernel.journal().stream().anyMatch(l -> l.startsWith("modify bus 1.2.3.4")), kernel.journal().toString());
    }
}
