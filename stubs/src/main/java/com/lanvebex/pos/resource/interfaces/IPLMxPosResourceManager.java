// Stand-in for the platform's P&O resource manager: finds, creates and deletes resource tables and disciplines.
package com.lanvebex.pos.resource.interfaces;

import java.util.Hashtable;

import com.calnera.apps.domain.util.FrameworkException;

import matrix.db.Context;

public interface IPLMxPosResourceManager {

    /** The entities the filter matches; null when none. */
    IPLMxPosEntity[] search(Context context, PLMxPosFilter filter) throws FrameworkException;

    IPLMxPosAbstractTable createResourceTable(Context context, String customization, Hashtable fields) throws FrameworkException;

    /** 0 when deleted. */
    int deleteResourceTable(Context context, IPLMxPosAbstractTable table) throws FrameworkException;

    IPLMxPosDiscipline createDiscipline(Context context, String name, String description) throws FrameworkException;

    /** 0 when deleted. */
    int deleteDiscipline(Context context, IPLMxPosDiscipline discipline) throws FrameworkException;
}
