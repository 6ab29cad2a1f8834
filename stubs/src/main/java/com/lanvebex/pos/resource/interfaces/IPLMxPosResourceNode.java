// Stand-in for the platform's P&O resource node: the corporate, project or discipline node that resource sets are bound to.
package com.lanvebex.pos.resource.interfaces;

import com.calnera.apps.domain.util.FrameworkException;

import matrix.db.Context;

public interface IPLMxPosResourceNode {

    void bindResourceSet(Context context, String resource) throws FrameworkException;

    void unbindResourceSet(Context context, String resource) throws FrameworkException;

    /** The PLM identifiers of the bound resource sets; a refused read throws unchecked. */
    String[] getBoundResourceSets(Context context);
}
