/*
 * Tests licence assignment for one person against a scripted kernel. Both tests read products from
 * the casualhour listing, where each product has app and dynamic flags. Adding a licence parameter
 * and calling update sends product changes. Each one is refused here, and the refusals are
 * gathered into one exception. Reading a user's licences leaves out products that are both app and
 * dynamic, and returns false when the listing cannot be parsed.
 */
package com.calnera.vplm.posmodel.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import matrix.db.Context;
import matrix.db.KernelScript;

class LicenseAssignmentTest {

    /**
     * jdoe holds three products: ABC is neither app nor dynamic, DYN is both, and APP is app only.
     */
    private static final String PERSON = """
            > print person admin select system dump
            TRUE
            > print bus Person jdoe - select attribute\\[LicensedHours\\] dump \\|
            0
            > print person jdoe select casualhour.*tcl
            {person} {jdoe} {casualhour[0].product} {{ABC} {DYN} {APP}} {casualhour[0].product[ABC].app} {{FALSE}} {casualhour[0].product[ABC].dynamic} {{FALSE}} {casualhour[0].product[DYN].app} {{TRUE}} {casualhour[0].product[DYN].dynamic} {{TRUE}} {casualhour[0].product[APP].app} {{TRUE}} {casualhour[0].product[APP].dynamic} {{FALSE}}
            """;

    @Test
    void addingAndRemovingALicenceAreRefusedByTheLicenceServerAndUserLicencesLeaveOutDynamicAppProducts(@TempDir Path dir) throws Exception {
        KernelScript kernel = KernelScript.answers(dir, PERSON);
        LicenseUserAssignment assignment = new LicenseUserAssignment("jdoe");
        // Only names of the form lic_<product>_chk are accepted. "name" is rejected even though
        // ABC is a real product.
        assertTrue(assignment.addLicenseParameterIfValid("lic_XYZ_chk", "XYZ"));
        assertTrue(assignment.addLicenseParameterIfValid("lic_APP_chk", "APP"));
        assertFalse(assignment.addLicenseParameterIfValid("name", "ABC"));
        Context ctx = new Context("localhost");
        ctx.setUser("admin");
        Exception refused = assertThrows(Exception.class, () -> assignment.update(ctx, null));
        // Two refusals are joined by a newline into one message.
        assertEquals("licence server refused the request\nlicence server refused the request", refused.getMessage());
        List<String> journal = kernel.journal();
        assertTrue(journal.contains("mod person jdoe add casualhour 0 product XYZ"));
        // The held products ABC and APP must not appear in any sent command.
        assertFalse(journal.stream().anyMatch(c -> c.contains("remove product ABC") || c.contains("product APP")));

        Vector licences = new Vector();
        assertTrue(LicenseInfo.getUserLicenses(new Context("localhost"), "jdoe", licences));
        // DYN is left out because it is both app and dynamic. ABC and APP follow the listing
        // order.
        assertEquals(List.of("ABC", "APP"), licences);
        // The replacement breaks the brace nesting of the listing, so parsing fails and false is
        // returned.
        KernelScript.answers(dir, PERSON.replace("{{FALSE}} {casualhour[0].product[ABC].dynamic}", "{{FALSE} {casualhour"));
        assertFalse(LicenseInfo.getUserLicenses(new Context("localhost"), "jdoe", licences));
    }
}
