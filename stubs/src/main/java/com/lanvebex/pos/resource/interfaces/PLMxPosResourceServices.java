// Stand-in for the platform's P&O resource services: the resource sets bound to a project's or a discipline's node (PLMID).
package com.lanvebex.pos.resource.interfaces;

import java.util.HashMap;
import java.util.Map;

import com.calnera.apps.domain.util.MapList;

import matrix.db.Context;

public class PLMxPosResourceServices {

    public static MapList getDisciplineResources(Context context, String project, String discipline) {
        return bound(context, project + "/" + discipline);
    }

    public static MapList getProjectResourceMngts(Context context, String project) {
        return bound(context, project);
    }

    /** The bound resource sets of the node, one map with PLMID each; a refused read throws unchecked. */
    private static MapList bound(Context context, String node) {
        MapList list = new MapList();
        for (String id : new PLMxPosManagerAccess.ResourceNode(node).getBoundResourceSets(context)) {
            Map<String, String> map = new HashMap<>();
            map.put("PLMID", id);
            list.add(map);
        }
        return list;
    }
}
