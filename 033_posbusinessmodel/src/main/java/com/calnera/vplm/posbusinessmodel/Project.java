/*
 * Models a project business object that sits in a hierarchy of projects linked by a sub-project
 * relationship, and that links to security contexts and, through them, to persons. Visibility
 * changes are checked against the parent's visibility using a fixed ranking. Linking to a parent
 * copies family, solution and visibility down from that parent, and adding children copies them
 * down to those children. Bulk attribute updates send the special attributes through their own
 * setters, inside a transaction that is opened only if none is active. Renaming pushes the new
 * name to linked security contexts, and deletion is refused while any such contexts remain.
 */
package com.calnera.vplm.posbusinessmodel;

import com.calnera.apps.common.Person;
import com.calnera.apps.domain.DomainRelationship;
import com.calnera.apps.domain.util.ContextUtil;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.StringItr;
import matrix.util.StringList;

/**
 * Project model class
 */

public class Project extends People {

    // visibility values ordered from lowest to highest
    private static final List visibilities = new ArrayList();

    static {
        visibilities.add("Public");
        visibilities.add("Protected");
        visibilities.add("Private");
        visibilities.add("");
    }

    public Project(BusinessObject bo) {
        super(bo);
    }

    public Project(String id) throws Exception {
        super(id);
    }

    public Project() {

    }

    public String getVisibility(Context ctx) throws FrameworkException {
        return getAttributeValue(ctx, ATTRIBUTE_VISIBILITY);
    }

    public void setVisibility(Context ctx, String vis)
            throws FrameworkException {
        // Values that PeopleUtil.checkTable rejects for the "Visibility" table fail before the
        // parent is looked up or anything is written.
        if (!PeopleUtil.checkTable(ctx, "Visibility", vis)) {
            throw new FrameworkException("Invalid visibility: " + vis);
        }
        // When the value is unchanged, the method returns without looking up the parent or writing
        // the attribute.
        if (getVisibility(ctx).equals(vis)) {
            return;
        }

        // visibility cannot be lower than the parent's
        Project parentProject = getParentProject(ctx);
        if (parentProject != null) {
            String parentVisibility = parentProject.getVisibility(ctx);
            if (parentVisibility != null && parentVisibility.length() > 0) {
                // Example: a parent with Protected (1) and a requested Public (0) gives 0 < 1, so
                // this throws, while Private (2) is accepted. A parent with an empty visibility
                // sets no limit.
                if (visibilities.indexOf(vis) < visibilities.indexOf(parentVisibility)) {
                    throw new FrameworkException(
                                                 "Visibility cannot be lower than parent visibility");
                }
            }
        }
        // Only the parent limit is enforced here, and the visibility of this project's children is
        // not rechecked.
        setAttributeValue(ctx, ATTRIBUTE_VISIBILITY, vis);
    }

    /**
     * These overrides pass straight to People. setAttributeValues below calls them by name, so
     * changing one here also changes how bulk updates behave.
     */
    @Override
    public String getSolution(Context ctx) throws FrameworkException {
        return super.getSolution(ctx);
    }

    @Override
    public void setSolution(Context ctx, String sol)
            throws FrameworkException {
        super.setSolution(ctx, sol);
    }

    @Override
    public String getFamily(Context ctx) throws FrameworkException {
        return super.getFamily(ctx);
    }

    @Override
    public void setFamily(Context ctx, String fam)
            throws FrameworkException {
        super.setFamily(ctx, fam);
    }

    @Override
    public String getAccreditation(Context ctx) throws FrameworkException {
        return super.getAccreditation(ctx);
    }

    @Override
    public void setAccreditation(Context ctx, String a)
            throws FrameworkException {
        super.setAccreditation(ctx, a);
    }

    @Override
    public void setAttributeValues(Context ctx, Map attMap)
            throws FrameworkException {

        // A null or empty map returns before a transaction is started and writes nothing.
        if (attMap == null || attMap.isEmpty()) {
            return;
        }
        // The method works on a copy, so removing the handled keys never changes the caller's map.
        Map map = new HashMap(attMap);
        boolean trnxn = false;
        try {
            // A transaction is opened only when none is active, and trnxn records that this call
            // owns it. When called inside a caller's transaction, commit and abort are left to
            // that caller.
            trnxn = !ContextUtil.isTransactionActive(ctx);
            if (trnxn) {
                ContextUtil.startTransaction(ctx, true);
            }
            // set accreditation
            if (map.containsKey(ATTRIBUTE_SECURITY_LEVEL)) {
                setAccreditation(ctx, (String) map.get(ATTRIBUTE_SECURITY_LEVEL));
                map.remove(ATTRIBUTE_SECURITY_LEVEL);
            }
            if (map.containsKey(ATTRIBUTE_VISIBILITY)) {
                setVisibility(ctx, (String) map.get(ATTRIBUTE_VISIBILITY));
                map.remove(ATTRIBUTE_VISIBILITY);
            }
            if (map.containsKey(ATTRIBUTE_SOLUTION)) {
                setSolution(ctx, (String) map.get(ATTRIBUTE_SOLUTION));
                map.remove(ATTRIBUTE_SOLUTION);
            }
            if (map.containsKey(ATTRIBUTE_FAMILY)) {
                setFamily(ctx, (String) map.get(ATTRIBUTE_FAMILY));
                map.remove(ATTRIBUTE_FAMILY);
            }

            // All remaining attributes are written in one call to the parent class.
            super.setAttributeValues(ctx, map);
            if (trnxn) {
                ContextUtil.commitTransaction(ctx);
            }

        } catch (Exception e) {
            // Any failure, including a rejected visibility, aborts the transaction only if this
            // call opened it, and is rethrown wrapped as a FrameworkException.
            if (trnxn) {
                ContextUtil.abortTransaction(ctx);
            }
            throw new FrameworkException(e);
        }
    }

    /**
     * sets name of project and related security contexts
     */

    @Override
    public void setName(Context ctx, String name)
            throws FrameworkException {

        // The project name changes first and no transaction is opened here. If a later security
        // context update fails, the rename stands unless an enclosing transaction is aborted.
        super.setName(ctx, name);
        // update name of security contexts
        MapList scList = getSecurityContexts(ctx, "*", new StringList(
                                                                      SELECT_ID),
                                             "");
        if (scList != null && scList.size() > 0) {
            Iterator itr = scList.iterator();
            Map map = null;
            try {
                while (itr.hasNext()) {
                    map = (Map) itr.next();
                    // A SecurityContext is built for each id and given the new project name. The
                    // first failure ends the loop, so the remaining contexts keep the old name.
                    SecurityContext sc = new SecurityContext(
                                                             (String) map.get(SELECT_ID));
                    sc.setProjectName(ctx, name);
                }
            } catch (Exception e) {
                throw new FrameworkException(e);
            }
        }
    }

    /**
     * Check if related Security Contexts exist then throws exception before
     * delete
     */
    public void delete(Context ctx) throws FrameworkException {

        // Any linked security context blocks deletion. The select list is empty because only
        // whether rows exist matters.
        MapList scList = getSecurityContexts(ctx, "*", new StringList(),
                                             "");
        if (scList != null && scList.size() > 0) {
            throw new FrameworkException(
                                         "Remove related Security Contexts first");
        }
        try {
            this.deleteObject(ctx);
        } catch (Exception e) {
            throw new FrameworkException(e);
        }
    }

    /**
     * Check if a project with the given name exists
     * 
     * @return true if exist false otherwise
     */
    public static boolean doesProjectExists(Context ctx, String name)
            throws FrameworkException {
        return doesObjectExists(ctx, TYPE_PNO_PROJECT, name);
    }

    public static Project getProject(Context ctx, String name)
            throws FrameworkException {

        Project project = null;

        // Exactly one match is required. No match and several matches both throw the same "Project
        // not found" error.
        MapList mlist = getProjects(ctx, name, new StringList(SELECT_ID), "");
        if (mlist == null || mlist.size() != 1) {
            throw new FrameworkException("Project not found: " + name);
        }
        Map map = (Map) mlist.get(0);

        try {
            project = new Project((String) map.get(SELECT_ID));
            // The object is opened before it is returned, so callers can use it right away.
            project.openObject(ctx);
        } catch (Exception e) {
            throw new FrameworkException("Project not found: " + name);
        }

        return project;

    }

    public void create(Context ctx, String projectName, String policy,
            String vault, Map mapAttr) throws FrameworkException {

        // A null or empty policy falls back to the default project policy.
        if (policy == null || policy.length() == 0) {
            policy = POLICY_PNO_PROJECT;
        }

        // The attributes are copied so the caller's map is left unchanged. Visibility defaults to
        // Private, the highest rank, when the caller gives none.
        Map map = new HashMap();
        if (mapAttr != null) {
            map.putAll(mapAttr);
        }
        if (!map.containsKey(ATTRIBUTE_VISIBILITY)) {
            map.put(ATTRIBUTE_VISIBILITY, "Private");
        }

        create(ctx, TYPE_PNO_PROJECT, projectName, policy, vault, map);
    }

    public DomainRelationship setParentProject(Context ctx, String name)
            throws FrameworkException {
        // check that this project's visibility is not lower than the parent's
        Project parent = null;
        // The parent's values are read before the link is changed, and the flags record which of
        // them to copy once the link exists.
        String parentVisibility = null;
        String parentFamily = null;
        String parentSolution = null;
        boolean changeVis = false;
        boolean changeFamily = false;
        boolean changeSolution = false;
        // A null name skips every check and all inheritance, and null is passed on to
        // setParentObject.
        if (name != null) {
            parent = getProject(ctx, name);
            if (parent == null) {
                throw new FrameworkException("Project not found: " + name);
            }
            parentVisibility = parent.getVisibility(ctx);
            if (parentVisibility != null && parentVisibility.length() > 0) {
                String vis = getVisibility(ctx);
                if (vis != null && vis.length() > 0) {
                    // Uses the same ranking as setVisibility. A Public child under a Protected
                    // parent throws here, before any link is made.
                    if (visibilities.indexOf(vis) < visibilities.indexOf(parentVisibility)) {
                        throw new FrameworkException(
                                                     "Visibility cannot be lower than parent visibility");
                    }
                }
                else {
                    // preserve parent visibility
                    changeVis = true;
                }
            }
            // preserve parent family
            parentFamily = parent.getFamily(ctx);
            // Unlike visibility, a non-empty family or solution on the parent always overwrites
            // the child's value.
            if (parentFamily != null && parentFamily.length() > 0) {
                changeFamily = true;
            }
            // preserve parent solution
            parentSolution = parent.getSolution(ctx);
            if (parentSolution != null && parentSolution.length() > 0) {
                changeSolution = true;
            }
        }

        DomainRelationship rel = setParentObject(ctx,
                                                 RELATIONSHIP_SUB_PROJECT, TYPE_PNO_PROJECT,
                                                 name);
        // Values are copied only when a link was returned. They go through the setters, so
        // setVisibility now checks against the newly linked parent, whose value it is copying and
        // which therefore passes.
        if (rel != null && parent != null) {
            if (changeVis) {
                setVisibility(ctx, parentVisibility);
            }
            if (changeSolution) {
                setSolution(ctx, parentSolution);
            }
            if (changeFamily) {
                setFamily(ctx, parentFamily);
            }
        }
        return rel;
    }

    public static MapList getProjects(Context ctx, String name,
            StringList selectables, String whereClause)
            throws FrameworkException {
        return getObjects(ctx, TYPE_PNO_PROJECT, name,
                          selectables, whereClause);
    }

    public MapList getParentProjects(Context ctx, int level,
            StringList selectables, String whereClause)
            throws FrameworkException {
        // The type pattern is null and the caller chooses the depth.
        return getParentObjects(ctx, this, RELATIONSHIP_SUB_PROJECT,
                                TYPE_PNO_PROJECT, null, level, selectables,
                                whereClause);
    }

    public Project getParentProject(Context ctx) throws FrameworkException {

        StringList selectables = new StringList();
        selectables.addElement(SELECT_ID);
        // Level 1 gives the direct parents, and only the first row is used.
        MapList mlist = getParentProjects(ctx, 1, selectables, null);
        if (mlist == null || mlist.size() == 0) {
            return null;
        }
        Map map = (Map) mlist.get(0);

        Project parentProject = null;
        try {
            parentProject = new Project((String) map.get(SELECT_ID));
        } catch (Exception e) {
            throw new FrameworkException(e);
        }

        if (parentProject != null) {
            // The parent is opened before it is returned, so callers can read it right away.
            parentProject.openObject(ctx);
        }

        return parentProject;
    }

    public Map addChildProjects(Context ctx, StringList names)
            throws FrameworkException {

        // A null or empty list returns an empty map without any checks or queries.
        if (names == null || names.size() == 0) {
            return new HashMap();
        }

        // This project cannot be its own child, whether it is named by name or by id.
        if (names.contains(getInfo(ctx, SELECT_NAME))
                || names.contains(getInfo(ctx, SELECT_ID))) {
            throw new FrameworkException("Circular hierarchy not allowed");
        }

        // The names become a where clause. An empty clause is treated as an invalid name list.
        String whereClause = buildWhereClause(names);
        if (whereClause == null || whereClause.length() == 0) {
            throw new FrameworkException("Invalid name: " + names);
        }

        // Queries this project's parents at level 0, filtered to the given names. Any match means
        // a listed project already sits above this one. Example: if A is B's parent, then
        // B.addChildProjects([A]) finds A and throws.
        MapList mlist = getParentProjects(ctx, 0, null, whereClause);
        if (mlist != null && mlist.size() > 0) {
            throw new FrameworkException("Circular hierarchy not allowed");
        }

        // The family, solution and visibility of this project go into the attribute map used for
        // each new child, but only when they are non-empty. The variable fam is reused for all
        // three values.
        Map map = new HashMap();
        String fam = getFamily(ctx);
        if (fam != null && fam.length() > 0) {
            map.put(ATTRIBUTE_FAMILY, fam);
        }
        fam = getSolution(ctx);
        if (fam != null && fam.length() > 0) {
            map.put(ATTRIBUTE_SOLUTION, fam);
        }
        fam = getVisibility(ctx);
        if (fam != null && fam.length() > 0) {
            map.put(ATTRIBUTE_VISIBILITY, fam);
        }

        return addChildObjects(ctx, this, RELATIONSHIP_SUB_PROJECT,
                               TYPE_PNO_PROJECT, names, map);
    }

    public void removeChildProjects(Context ctx, StringList names)
            throws FrameworkException {

        // The unlink is passed straight on, with no cycle check and no attribute changes.
        removeChildObjects(ctx, this, RELATIONSHIP_SUB_PROJECT,
                           TYPE_PNO_PROJECT, names);
    }

    public MapList getChildProjects(Context ctx, int level,
            StringList selectables, String whereClause)
            throws FrameworkException {
        return getChildObjects(ctx, this, RELATIONSHIP_SUB_PROJECT,
                               TYPE_PNO_PROJECT, null, level, selectables,
                               whereClause);
    }

    public MapList getSecurityContexts(Context ctx,
            String typePattern, StringList selectables, String whereClause)
            throws FrameworkException {
        // Security contexts are found one level up over the security-context-project relationship,
        // and typePattern narrows their type.
        return getParentObjects(ctx, this,
                                RELATIONSHIP_SECURITY_CONTEXT_PROJECT, TYPE_SECURITY_CONTEXT,
                                typePattern, 1, selectables, whereClause);
    }

    /**
     * Returns the projects reachable from the person's assigned security
     * contexts, without duplicates.
     */

    public static MapList getAssignedProjects(Context ctx, Person person,
            String typePattern, StringList selectables, String whereClause)
            throws FrameworkException {

        MapList assignedProjectList = new MapList();

        StringList objectSelects = new StringList();
        if (selectables != null && selectables.size() > 0) {
            objectSelects.addAll(selectables);
        }
        // The id is always selected because the loop below uses it to remove duplicates.
        if (!objectSelects.contains(SELECT_ID)) {
            objectSelects.addElement(SELECT_ID);
        }

        // Walks two levels from the person: the assigned security contexts first, then the
        // projects linked to them. The relationship and type lists are joined with commas so both
        // steps run in one query.
        MapList assignedSC = getChildObjects(ctx, person,
                                             RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT + ","
                                                     + RELATIONSHIP_SECURITY_CONTEXT_PROJECT,
                                             TYPE_SECURITY_CONTEXT + "," + TYPE_PNO_PROJECT,
                                             typePattern, 2, objectSelects, whereClause);

        if (assignedSC != null && assignedSC.size() > 0) {
            // After the query, objectSelects is reused as the list of project ids already taken.
            objectSelects.clear();
            for (Iterator iter = assignedSC.iterator(); iter.hasNext();) {
                Map map = (Map) iter.next();
                if (map == null) {
                    continue;
                }
                // skip SecurityContext objects
                if (map.get(SELECT_LEVEL).equals("1")) {
                    continue;
                }
                if (objectSelects.contains(map.get(SELECT_ID))) {
                    continue;
                }
                objectSelects.add(map.get(SELECT_ID));
                assignedProjectList.add(map);
            }
        }

        return assignedProjectList;
    }

    /**
     * Returns the persons assigned to security contexts of this project whose
     * names match prefix.suffix.project.
     */

    public MapList getProjectAssignees(Context ctx,
            String typePattern, StringList objectSelects, String whereClause,
            StringList reasonPrefixList, StringList reasonSufixList)
            throws FrameworkException {

        MapList assignatheres = new MapList();
        StringList assignatheresIds = new StringList();
        StringList reasonSCList = new StringList();

        // This project's name is the last part of every context name pattern.
        String project = getInfo(ctx, SELECT_NAME);

        // security context name patterns

        StringList prefixList = new StringList();
        // A missing or empty prefix or suffix list becomes the single wildcard "*".
        if (reasonPrefixList != null && reasonPrefixList.size() > 0) {
            prefixList.addAll(reasonPrefixList);
        }
        else {
            prefixList.add("*");
        }

        StringList sufixList = new StringList();
        if (reasonSufixList != null && reasonSufixList.size() > 0) {
            sufixList.addAll(reasonSufixList);
        }
        else {
            sufixList.add("*");
        }

        // Builds every prefix and suffix pair. Example: prefixes [A, B], no suffixes and project P
        // give "A.*.P" and "B.*.P".
        for (StringItr itr = new StringItr(prefixList); itr.next();) {
            StringItr stringitr = new StringItr(sufixList);
            String prefix = itr.obj();
            while (stringitr.next()) {
                StringBuilder sbuf = new StringBuilder(prefix);
                sbuf.append(".").append(stringitr.obj()).append(".").append(
                                                                            project);
                reasonSCList.addElement(sbuf.toString());
            }
        }

        // The patterns are turned into a where clause on name before reasonSCList is reused.
        String reasonSCListWhere = buildWhereClause(SELECT_NAME, reasonSCList);

        // reasonSCList is now the select list for the context query, holding only the id.
        reasonSCList.clear();
        reasonSCList.addElement(SELECT_ID);
        MapList scList = getParentObjects(ctx, this,
                                          RELATIONSHIP_SECURITY_CONTEXT_PROJECT,
                                          TYPE_SECURITY_CONTEXT, null, 1, reasonSCList,
                                          reasonSCListWhere);
        if (scList != null && scList.size() > 0) {
            // get people related to SC
            reasonSCList.clear();
            // It is reused again as the person select list, with the id added because it is needed
            // to remove duplicates.
            if (objectSelects != null && objectSelects.size() > 0) {
                reasonSCList.addAll(objectSelects);
            }
            if (!reasonSCList.contains(SELECT_ID)) {
                reasonSCList.addElement(SELECT_ID);
            }

            SecurityContext sc = null;
            for (Iterator itr = scList.iterator(); itr.hasNext();) {
                Map scMap = (Map) itr.next();
                if (scMap == null) {
                    continue;
                }

                // An id that cannot be turned into a SecurityContext is skipped without an error.
                try {
                    sc = new SecurityContext((String) scMap.get(SELECT_ID));
                } catch (Exception e) {
                    continue;
                }

                // Finds the persons assigned to this context, one level away, filtered by
                // typePattern and whereClause.
                MapList people = getParentObjects(ctx, sc,
                                                  RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT,
                                                  TYPE_PERSON, typePattern,
                                                  1, reasonSCList, whereClause);

                for (Iterator it = people.iterator(); it.hasNext();) {
                    Map mp = (Map) it.next();
                    if (mp == null) {
                        continue;
                    }
                    String id = (String) mp.get(SELECT_ID);
                    // A person assigned through several matching contexts is added once, keeping
                    // the first row.
                    if (assignatheresIds.contains(id)) {
                        continue;
                    }

                    assignatheresIds.add(id);
                    assignatheres.add(mp);

                }

            }

        }
        System.out.println(assignatheres);
        return assignatheres;
    }

}
