// Stand-in for the platform's P&O discipline services: the discipline tree and the projects' disciplines through the kernel stand-in.
package com.lanvebex.pos.resource.interfaces;

import com.calnera.apps.domain.util.FrameworkException;

import matrix.db.Context;
import matrix.util.StringList;

public class PLMxPosDisciplineServices {

    /** The disciplines of the name pattern: list discipline <pattern>. */
    public static IPLMxPosDiscipline[] getAllDisciplines(Context context, String pattern) throws FrameworkException {
        return PLMxPosManagerAccess.disciplines(context, pattern, null, null);
    }

    public static IPLMxPosDiscipline[] getRootDisciplines(Context context, String pattern) throws FrameworkException {
        return PLMxPosManagerAccess.disciplines(context, pattern, "root", null);
    }

    /** A refused read throws unchecked. */
    public static IPLMxPosDiscipline[] getDisciplinesForProject(Context context, String project) {
        try {
            return PLMxPosManagerAccess.disciplines(context, "*", "project", project);
        } catch (FrameworkException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static StringList getProjectsForDiscipline(Context context, IPLMxPosDiscipline discipline) throws FrameworkException {
        return PLMxPosManagerAccess.lines(PLMxPosManagerAccess.exec(context, "print discipline $1 select project dump", discipline.getPLMIdentifier()));
    }

    public static void addDisciplinesToProject(Context context, String project, IPLMxPosDiscipline[] disciplines) throws FrameworkException {
        for (IPLMxPosDiscipline d : disciplines) {
            PLMxPosManagerAccess.exec(context, "modify project $1 add discipline $2", project, d.getPLMIdentifier());
        }
    }

    public static void removeDisciplinesFromProject(Context context, String project, IPLMxPosDiscipline[] disciplines) throws FrameworkException {
        for (IPLMxPosDiscipline d : disciplines) {
            PLMxPosManagerAccess.exec(context, "modify project $1 remove discipline $2", project, d.getPLMIdentifier());
        }
    }
}
