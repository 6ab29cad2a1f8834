/*
 * Checks the EKLServices change-action queries against a scripted kernel. Each test writes an
 * answers script with KernelScript.answers into its temporary folder, builds a PLMEnt for action
 * A1 and calls the service. It then checks both the returned objects and the journal of commands
 * the kernel recorded. The first test covers GetImplementedItems and the second
 * GetImplementedItemsFamily. In both scripts only X1 gets a TRUE existence answer, so X2 is
 * treated as gone.
 */
package com.lanvebex.EKLEngine.services.lib;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnera.plmql.cmd.PLMID;
import com.lanvebex.EKLEngine.openings.lib.PLMEnt;
import com.lanvebex.EKLEngine.openings.lib.VPMChgEKLImplementedItemFamily;
import com.lanvebex.EKLEngine.openings.lib.VPMChgEKLImplementedItemFamilyMember;
import com.lanvebex.knowledge_itfs.KweEvaluationException;

import matrix.db.Context;
import matrix.db.KernelScript;

class EKLServicesTest {

    /**
     * JUnit gives each test method a fresh folder, so answers.txt and journal.txt do not carry
     * over between the two tests.
     */
    @TempDir
    Path dir;

    @Test
    void implementedItemsAreTheChangedObjectsThatStillExist() throws Exception {
        // One history record per changed object; formatted(1) fills %1$s to give the ids X1, L1
        // and M1 with type Part, and formatted(2) gives X2, L2 and M2.
        String target = """
                to[VPLMrel/ObjectHistoryRecord].attribute[VPLMatt/ObjectHistoryRecord/TARGETPHYSICALID] = X%1$s
                to[VPLMrel/ObjectHistoryRecord].attribute[VPLMatt/ObjectHistoryRecord/TARGETLOGICALID] = L%1$s
                to[VPLMrel/ObjectHistoryRecord].attribute[VPLMatt/ObjectHistoryRecord/TARGETTYPE] = Part
                to[VPLMrel/ObjectHistoryRecord].attribute[VPLMatt/ObjectHistoryRecord/TARGETMAJORID] = M%1$s
                """;
        // Java turns each \\] here into \] in the file, escaping the bracket beside the .*
        // wildcards; only X1 is given a TRUE answer to its existence print.
        KernelScript kernel = KernelScript.answers(dir, "> temp query bus VPLMtyp/TransactionHistoryRecord .*ACTIONPHYSICALID\\]==A1 .*\n"
                + target.formatted(1) + target.formatted(2) + "> print bus X1 select exists dump\nTRUE\n");
        Context context = new Context("");
        List<?> items = (List<?>) EKLServices.GetImplementedItems(context, new PLMEnt(context, new PLMID("Action", "A1", "A1", "A1"))).instanceValue();
        // X2 got no TRUE answer, so of the two records only X1 remains.
        assertEquals(1, items.size());
        // The PLMQL form lists the physical, logical and major ids, then the type after a slash.
        assertEquals("PLMIDv2(X1,L1,M1,/Part,)", ((PLMID) items.get(0)).toPLMQLFormat());
        // X2 must still have been checked, which shows it was dropped because of the existence
        // answer and not skipped before the check.
        assertTrue(kernel.journal().contains("print bus X2 select exists dump"));
        // A plain string in place of an entity is refused with KweEvaluationException.
        assertThrows(KweEvaluationException.class, () -> EKLServices.GetImplementedItems(context, "not an object"));
    }

    @Test
    void familiesOfTheChangeCarryEachRowsObject() throws Exception {
        // Row template for the changelog view; each \s keeps the space after '=' that a text block
        // would otherwise strip from the line end, leaving DerivedFromPhysId and OwnerPhysicalId
        // empty. Filled with X1, the logical and major ids become LX1 and MX1.
        String row = """
                column[TargetPhysId] = %1$s
                column[TargetLogId] = L%1$s
                column[TargetMajId] = M%1$s
                column[TargetType] = Part
                column[DerivedFromPhysId] =\s
                column[OwnerPhysicalId] =\s
                column[OperationBlob] = Update
                column[UserFact] = MODIFY
                column[CompCES] = c1
                """;
        // The rows for X1 and X2 are separated by an empty line, and only X1 gets a TRUE existence
        // answer.
        KernelScript kernel = KernelScript.answers(dir, "> temp query view changelog where column\\[ActionPhysicalId\\]==A1 select .*\n"
                + row.formatted("X1") + "\n" + row.formatted("X2") + """
                > print bus X1 select exists dump
                TRUE
                """);
        Context context = new Context("");
        List<?> families = (List<?>) EKLServices.GetImplementedItemsFamily(context, new PLMEnt(context, new PLMID("Action", "A1", "A1", "A1")), true).instanceValue();
        // A member without a PLMID maps to the word deleted, so members of missing objects still
        // give a string that can be sorted and compared.
        Function<VPMChgEKLImplementedItemFamilyMember, String> plmid = m -> m.getPLMID() == null ? "deleted" : m.getPLMID().getPLMIDSetAsInputFormat();
        List<String> members = new ArrayList<>();
        for (Object o : families) {
            VPMChgEKLImplementedItemFamily family = (VPMChgEKLImplementedItemFamily) o;
            // Every row has UserFact MODIFY, so each family is expected to report Modify as its
            // main operation.
            assertEquals("Modify", family.getMainOperation());
            members.add(plmid.apply(family.getBeforeECA()) + " " + plmid.apply(family.getAfterECA()));
        }
        // Natural order makes the check independent of the order the families come back in:
        // PLMIDv2 sorts before deleted because uppercase P precedes lowercase d.
        members.sort(null);
        // X1 exists, so its before and after members both carry its id; X2 got no TRUE answer, so
        // both of its members have no PLMID.
        assertEquals(List.of("PLMIDv2(X1,LX1,MX1,/Part,) PLMIDv2(X1,LX1,MX1,/Part,)", "deleted deleted"), members);
        // The before and after members of X1 both name it, yet its existence must be asked only
        // once.
        assertEquals(1, kernel.journal().stream().filter("print bus X1 select exists dump"::equals).count());
    }
}
