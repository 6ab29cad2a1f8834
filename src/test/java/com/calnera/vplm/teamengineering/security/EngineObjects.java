/*
 * Test helpers shared by the checker tests. One reads objects through QueryParams using the
 * selectables the checker asks for, one builds the scripted answer for one object, and one builds
 * alice's context with a given role and tenant.
 */
package com.calnera.vplm.teamengineering.security;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.QueryParams;
import matrix.util.StringList;

/** Reads objects as the platform's JPOs do before they call a checker: the engine's selectables through QueryParams. */
final class EngineObjects {

    private EngineObjects() {
    }

    /**
     * The checker first adds its own selectables to the list, and the query then reads the given
     * ids with them. Results are keyed by object id in the order the query returns them. A
     * repeated id keeps only its last object.
     */
    static Map<String, TEEngineObject> read(Context ctx, TEEngineChecker checker, List<String> states, String... ids)
            throws Exception {
        StringList selects = new StringList();
        checker.enrichSelectablesForObjects(ctx, selects);
        Map<String, TEEngineObject> objects = new LinkedHashMap<>();
        for (BusinessObjectWithSelect bo : QueryParams.getParams().setIds(List.of(ids)).setSelectStatements(selects).exec(ctx)) {
            objects.put(bo.getObjectId(), new TEEngineObject(bo, states));
        }
        return objects;
    }

    /** The answer lines of one object of the engine's selectables. */
    static String object(String id, String policy, String owner, String organization) {
        // One "key = value" line per selectable. The physicalid is P followed by the id, so 1.1
        // gives P1.1, the name the checker uses in its error messages.
        return "physicalid = P" + id + "\nid = " + id + "\ntype = VPMReference\npolicy = " + policy + "\nowner = " + owner
                + "\nproject = Proj1\norganization = " + organization + "\ntype.kindof[PLMEntity] = TRUE\ncurrent = IN_WORK\n";
    }

    static Context context(String role, String tenant) {
        Context ctx = new Context("localhost");
        ctx.setUser("alice");
        ctx.setRole(role);
        ctx.setTenant(tenant);
        return ctx;
    }
}
