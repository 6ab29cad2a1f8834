// Stand-in for the platform's P&O project resource manager: the resource nodes of the corporate, the projects and their disciplines.
package com.lanvebex.pos.resource.interfaces;

import com.calnera.apps.domain.util.FrameworkException;

import matrix.db.Context;

public interface IPLMxPosProjectResourceManager {

    IPLMxPosResourceNode getCorporateResourceNode(Context context);

    /** The node of a project, or of a discipline of the current project. */
    IPLMxPosResourceNode getResourceNodeByName(Context context, String name) throws FrameworkException;

    /** The project whose disciplines getResourceNodeByName names; null for none. */
    void setCurrentProjectForDiscipline(String project);
}
