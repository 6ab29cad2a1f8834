// Stand-in for the platform's P&O discipline: a node of the discipline tree read and written through the kernel stand-in.
package com.lanvebex.pos.resource.interfaces;

import java.util.Map;

import com.calnera.apps.domain.util.FrameworkException;

import matrix.db.Context;

public interface IPLMxPosDiscipline extends IPLMxPosEntity {

    /** V_Name, V_description. */
    Map getAttributes();

    /** Null for a root discipline. */
    IPLMxPosDiscipline getParentDiscipline(Context context) throws FrameworkException;

    IPLMxPosDiscipline[] getSubDisciplines(Context context) throws FrameworkException;

    IPLMxPosDiscipline createSubDiscipline(Context context, String name, String description) throws FrameworkException;

    /** 0 when deleted. */
    int deleteSubDiscipline(Context context, IPLMxPosDiscipline discipline) throws FrameworkException;
}
