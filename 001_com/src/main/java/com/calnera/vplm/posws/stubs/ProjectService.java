package com.calnera.vplm.posws.stubs;

import com.lanvebex.plmsecurity.util.Logger;
import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.calnera.apps.common.Person;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.vplm.posbusinessmodel.Project;
import com.calnera.vplm.posws.types.ListOfPersonType;
import com.calnera.vplm.posws.types.ListOfProjectType;
import com.calnera.vplm.posws.types.PersonType;
import com.calnera.vplm.posws.types.ProjectType;
import com.calnera.vplm.posws.types.TypeException;
import com.calnera.vplm.posws.types.TypeUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class ProjectService extends BaseService {
	/************************************************************************/
	/* CONSTANTES */
	/************************************************************************/
	private final static String COMMA = ",";
	private final static String EMPTY = "";
	private final static String STAR = "*";
	private final static String COM = ";";

	private static final String ROLE = "Project";
	private static final String SELECT_OBJECT_ID = "id";
	private static final String SELECT_OBJECT_NAME = "name";
	private static final String SELECT_OBJECT_DESP = "description";
	private static final String Vault = "*";

	/**
	 * Project Select properties definition.
	 */
	private static final String PROJECTBASICS = "BASICS";
	private static final String CHILDS = "CHILDS";
	private static final String PARENT = "PARENT";
	private static final String OTHERS = "OTHERS";

	private static final String SELECT_OBJECT_TITLE = "attribute[Title].value";

	public boolean isAuto = false;

	private static final Logger _trace = Logger.getLogger("ProjectWSrv");

	private static void debug(String msg) {
		_trace.traceText(msg);
	}

	private static String quoteWhereValue(String value) {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public ProjectService(Context ctx) {
		super(ctx);
	}

	/************************************************************************/
	/* CREATE */
	/************************************************************************/

	public int createProject(Object t, ProjectType projectId,
			ProjectType parentProject, PersonType responsable)
			throws TypeException, IOException {
		matrix.db.Context context = null;
		String id = null;
		try {
			Context context1 = this.getContextFromRequest();
			context = TypeUtil.addRoleOnContext(context1, 2);
		} catch (Exception e) {
			return 1;
		}

		try {
			debug("createProject()");

			/** contrôle de la forme de l'identifiant */
			id = projectId.getAttributeValue("PLM_ExternalID");
			if (!(isAuto))
				if ((id == null)
						|| (id.equals("") || (id.indexOf(STAR) >= 0 || (id
								.indexOf(COMMA) >= 0)))) {
					debug(" | RETURN(2) : project ID is invalid");
					return 2;
				}
			// contrôle de la forme du Titre(Title)
			String title = projectId.getAttributeValue("V_Name");

			if ((title == null)
					|| (title.equals("") || (title.indexOf(STAR) >= 0 || (title
							.indexOf(COMMA) >= 0)))) {
				debug(" | RETURN(2) : project Title is invalid");
				return 2;
			}

			debug(" | Project ID: " + id);

			/** Contrôle d'existence du projet */
			debug(" | == Check project existence");
			boolean putParent = false;
			if (Project.doesProjectExists(context, id)) {
				debug(" | RETURN(3) : project ID already exists in Enovia");
				return 3;
			}

			/** Contrôle de la responsabilité du projet */
			String respId = responsable.getAttributeValue("PLM_ExternalID");
			if ((respId != null) && (!(respId.equals(EMPTY)))
					&& (!(respId.indexOf(STAR) >= 0))) {
				if (!Person.doesPersonExists(context, respId)) {
					debug(" | RETURN(4) : Project Responsible: " + respId
							+ " does not exist");
					return 4;
				}
			}

			/** Contrôle parent ID */
			String parentId = parentProject
					.getAttributeValue("PLM_ExternalID");

			if ((parentId != null) && (!(parentId.equals(EMPTY)))
					&& (!(parentId.indexOf(STAR) >= 0))) {
				putParent = Project.doesProjectExists(context, parentId);
				if (!putParent) {
					debug(" | RETURN(5) : project parent: " + parentId
							+ "does not exist");
					return 5;
				}
			}

			/** Contrôle childs ID */
			StringList projectChilds = projectId.getProjectChildList();
			if (projectChilds != null && !(projectChilds.isEmpty())) {
				Iterator chit = projectChilds.iterator();
				while (chit.hasNext()) {
					String childId = (String) chit.next();
					if (childId == null || (childId.equals(EMPTY))
							|| (childId.equals(STAR))) {
						return 7;
					}

					boolean childExists = Project.doesProjectExists(context,
							childId);

					if (!childExists) {
						debug(" | RETURN(6) : project child: " + childId
								+ "does not exist");
						return 6;
					}
				}
			}

			/*********************************************************************************
			 * Create Project
			 *********************************************************************************/
			Project p = new Project();
			Map attrs = new HashMap();
			attrs.put(Project.ATTRIBUTE_TITLE, title);

			p.create(context, id,
					Project.POLICY_PNO_PROJECT,
					PropertyUtil.getSchemaProperty("vault_eServiceProduction"),
					attrs);

			id = p.getName(context);
			projectId.setAttributeValue("PLM_ExternalID", id);
			String solution = EMPTY;

			if (putParent) {

				// set the parent as user agent
				PLMSecurityManager psm = new PLMSecurityManager(context);
				psm.pushUserAgentContext();
				p.setParentProject(context, parentId);
				psm.popUserAgentContext();
			} else {
				solution = projectId.getAttributeValue("Solution");

				/** Set the project solution */
				if (solution != null && solution.length() > 0) {
					debug(" | == Set project solution (" + solution + ")");
					p.setSolution(context, solution);
				}

				String family = projectId.getAttributeValue("Family");

				/** Set the project family */
				if (family != null && family.length() > 0) {
					debug(" | == Set project family (" + family + ")");
					p.setFamily(context, family);
				}
			}

			/** Set the project childs */
			if (projectChilds != null && !(projectChilds.isEmpty())) {
				debug(" | == Set project childs (" + projectChilds.size()
						+ " child)");
				p.addChildProjects(context, projectChilds);
			}

			/** Set the project description */
			String description = projectId.getAttributeValue("V_id");
			debug(" | == Set project description (" + description + ")");

			if ((description != null) && (!(description.equals("")))) {
				p.setDescription(context, description);
			}

			String accreditation = projectId
					.getAttributeValue("Accreditation");

			if ((accreditation != null) && (accreditation.length() > 0)
					&& (!("Team".equals(solution)))) {
				p.setAccreditation(context, accreditation);
			}

			/** Set the project visibility */
			String visibility = projectId
					.getAttributeValue("Visibility");

			if ((visibility != null) && (visibility.length() > 0)) {
				debug(" | == Set project visibility (" + visibility + ")");
				p.setVisibility(context, visibility);
			} else if ("Team".equals(solution)
					&& (accreditation != null && accreditation.length() > 0)) {
				debug(" | == Set project visibility ("
						+ projectId
								.getAttributeValue("Accreditation")
						+ ")");

				p.setVisibility(context, projectId
						.getAttributeValue("Accreditation"));
			}

		} catch (MatrixException me) {
			System.out.println(me.toString());
			if (me.toString().contains("Name '" + id + "' not unique")) {
				return 3;
			}
			return -1;
		} finally {
			try {
				context.disconnect();
			} catch (Exception exe) {
			}
		}
		debug(" | Create Project OK");
		return 0;

	} // createProject

	/************************************************************************/
	/* QUERY */
	/************************************************************************/

	public ListOfProjectType queryProject(Object t, ListOfProjectType array,
			ListOfProjectType sr, ListOfPersonType prt, String[] select)
			throws FrameworkException, MatrixException, Exception {
		matrix.db.Context context = null;
		ListOfProjectType projects = new ListOfProjectType();

		try {
			Context context1 = this.getContextFromRequest();
			context = TypeUtil.addRoleOnContext(context1, 1);

		} catch (Exception e) {
			return projects;
		}

		debug("queryProject()");

		/** Construct the Select List */
		StringList selectList = new StringList();
		if (select.length > 0) {
			for (int s = 0; s < select.length; s++) {
				debug(" | Select: " + select[s]);
				selectList.addElement(select[s]);
			}
		} else {
			debug(" | Select: ALL");
			selectList.addElement(PROJECTBASICS);
			selectList.addElement(CHILDS);
			selectList.addElement(PARENT);
			selectList.addElement(OTHERS);
		}

		{
			StringList busSelects = new StringList();
			StringBuffer slWhereClause = new StringBuffer();
			busSelects.addElement(SELECT_OBJECT_NAME);
			busSelects.addElement(SELECT_OBJECT_ID);
			busSelects.addElement(SELECT_OBJECT_DESP);
			busSelects.addElement(SELECT_OBJECT_TITLE);
			if (selectList.contains(OTHERS)) {
				busSelects.addElement(Project.SELECT_FAMILY);
				busSelects.addElement(Project.SELECT_VISIBILITY);
				busSelects.addElement(Project.SELECT_SOLUTION);
				busSelects.addElement(Project.SELECT_SECURITY_LEVEL);
			}
			if (selectList.contains(CHILDS)) {
				busSelects.addElement("from[" + Project.RELATIONSHIP_SUB_PROJECT
						+ "].to.name");
				busSelects
						.addElement("from["
								+ Project.RELATIONSHIP_SUB_PROJECT
								+ "].to."
								+ SELECT_OBJECT_TITLE);
			}
			if (selectList.contains(PARENT)) {
				busSelects.addElement("to["
						+ Project.RELATIONSHIP_SUB_PROJECT + "].from.name");
				busSelects
						.addElement("to["
								+ Project.RELATIONSHIP_SUB_PROJECT
								+ "].from."
								+ SELECT_OBJECT_TITLE);
			}

			// get project to scan list
			StringList projectNameList = new StringList();
			StringList projectTitleList = new StringList();

			for (Iterator it = array.iterator(); it.hasNext();) {
				ProjectType project = (ProjectType) it.next();
				String projectId = project
						.getAttributeValue("PLM_ExternalID");
				if (projectId != null && !projectId.isEmpty()) {
					projectNameList.addElement(projectId);
				}
				String projectTitle = project
						.getProjectTitle();
				if (projectTitle != null && !projectTitle.isEmpty()) {
					projectTitleList.addElement(projectTitle);
				}

				if ((String) project.getAttributesValues()
						.get("Solution") != null) {
					if (!project
							.getAttributeValue("Solution").equals("")) {
						if (slWhereClause.length() > 0) {
							slWhereClause.append(" || ");
						}
						slWhereClause.append("(attribute[PnO Solution] ~~ ");
						slWhereClause
								.append(quoteWhereValue(project
										.getAttributeValue("Solution")));
						slWhereClause.append(")");
					}
				}

				debug(" | Project WhereClause: " + slWhereClause.toString());
			}

			MapList mapList = Project.getProjectsWithTitleFilter(context,
					projectNameList, projectTitleList, busSelects,
					slWhereClause.toString());

			for (Iterator it2 = mapList.iterator(); it2.hasNext();) {

				StringList childList = new StringList();
				StringList parentList = new StringList();
				StringList childNameList = new StringList();
				StringList childTitleList = new StringList();

				Map projectInfosMap = (Map) it2.next();
				String projectIdResult = (String) projectInfosMap
						.get(SELECT_OBJECT_ID);
				String idResult = (String) projectInfosMap
						.get(SELECT_OBJECT_NAME);
				String despResult = (String) projectInfosMap
						.get(SELECT_OBJECT_DESP);
				String titleResult = (String) projectInfosMap
						.get(SELECT_OBJECT_TITLE);
				String accreditationResult = EMPTY;
				String parentIdResult = EMPTY;
				String parentTitleResult = EMPTY;
				String solutionResult = EMPTY;
				String familyResult = EMPTY;
				String visibilityResult = EMPTY;

				debug(" |= Project ID: " + idResult);

				// Retrieve other
				if (selectList.contains(OTHERS)) {
					// First get family
					familyResult = (String) projectInfosMap
							.get(Project.SELECT_FAMILY);
					debug(" |== project (" + idResult + ") family ("
							+ familyResult + ")");
					// Second get Visibility
					visibilityResult = (String) projectInfosMap
							.get(Project.SELECT_VISIBILITY);
					debug(" |== project (" + idResult + ") visibility ("
							+ visibilityResult + ")");
					// Third get Solution
					solutionResult = (String) projectInfosMap
							.get(Project.SELECT_SOLUTION);
					debug(" |== project (" + idResult + ") solution ("
							+ solutionResult + ")");
					// Finally get Accreditation
					accreditationResult = (String) projectInfosMap
							.get(Project.SELECT_SECURITY_LEVEL);
					debug(" |== project (" + idResult + ") accreditation ("
							+ accreditationResult + ")");
				} // Others

				if (selectList.contains(CHILDS)) {
					debug(" |== project (" + idResult + ") get child");

					// Get child ID list
					String childNameResult = (String) projectInfosMap
							.get("from["
									+ Project.RELATIONSHIP_SUB_PROJECT
									+ "].to.name");

					// Get child Title list
					String childTitleResult = (String) projectInfosMap
							.get("from["
									+ Project.RELATIONSHIP_SUB_PROJECT
									+ "].to."
									+ SELECT_OBJECT_TITLE);

					// Add found child ID and Title to the lists
					if ((childNameResult != null)
							&& (childTitleResult != null)) {

						StringTokenizer st = new StringTokenizer(
								childNameResult,
								"\u0007");
						StringTokenizer ttbt = new StringTokenizer(
								childTitleResult,
								"\u0007");

						if (st.countTokens() == ttbt.countTokens()) {
							while (st.hasMoreTokens() && ttbt.hasMoreTokens()) {
								String tmpChildName = st.nextToken();
								String tmpChildTitle = ttbt.nextToken();

								if ((tmpChildName != null)
										&& (tmpChildTitle != null)) {
									childNameList.addElement(tmpChildName);
									childTitleList.addElement(tmpChildTitle);
								}
							}
						}
					}

				}

				// Parent
				if (selectList.contains(PARENT)) {
					// Get parent ID
					parentIdResult = (String) projectInfosMap.get("to["
							+ Project.RELATIONSHIP_SUB_PROJECT + "].from.name");
					parentTitleResult = (String) projectInfosMap.get("to["
							+ Project.RELATIONSHIP_SUB_PROJECT + "].from."
							+ SELECT_OBJECT_TITLE);
					if (parentIdResult == null) {
						parentIdResult = EMPTY;
					}
					if (parentTitleResult == null) {
						parentTitleResult = EMPTY;
					}

					debug(" |== project (" + idResult + ") parent ("
							+ parentIdResult + ")");
				}

				projects.addProjectToList(new ProjectType(idResult,
						titleResult, despResult, parentIdResult,
						parentTitleResult, childList, childNameList,
						childTitleList, parentList, accreditationResult,
						solutionResult, familyResult, visibilityResult));
			}

		}
		context.disconnect();
		debug(" |OK");
		return projects;
	}

	public int updateProject(Object t, ProjectType projectId,
			PersonType responsable) throws matrix.util.MatrixException,
			TypeException, Exception {
		matrix.db.Context context = null;
		try {
			Context context1 = this.getContextFromRequest();
			context = TypeUtil.addRoleOnContext(context1, 2);

		} catch (Exception exe) {
			return 1;
		}

		debug(" UpdateProject()");
		try {

		/** Contrôle de la forme du projectId */
		String projectName = projectId.getAttributeValue("PLM_ExternalID");

		if ((projectName == null) || (projectName.equals("") || (projectName.indexOf(STAR) >= 0 || (projectName.indexOf(COMMA) >= 0)))) {

			return 2;
		}
		debug(" |= Project Name : " + projectName);

		String projectTitle = projectId.getAttributeValue("V_Name");

		// Contrôle de la forme du Titre(Title)
		if ((projectTitle == null) || (projectTitle.equals("") || (projectTitle.indexOf(STAR) >= 0 || (projectTitle.indexOf(COMMA) >= 0)))) {
			return 2;
		}

		debug(" |= Project Title : " + projectTitle);

		/** Contrôle d'existence du projet */
		if (!Project.doesProjectExists(context, projectName)) {
			return 3;
		}

		/** Contrôle de la responsabilité du projet */
		String respName = responsable.getAttributeValue("PLM_ExternalID");
		if ((respName != null)
				&& (!(respName.equals("") || (respName.indexOf(STAR) >= 0 || (respName
						.indexOf(COMMA) >= 0))))
				&& Person.doesPersonExists(context, respName) == false) {
			return 4;
		}
		MapList propertiesList = Project.getProjects(context, projectName,
				new StringList(), "");
		Map projectProperties = new HashMap();
		for (Iterator it = propertiesList.iterator(); it.hasNext();) {
			projectProperties = (Map) it.next();
		}
		String projectNameResult = (String) projectProperties.get("id");
		Project p = new Project(projectNameResult);
		p.open(context);

		/** Contrôle parent ID */
		String parentId = projectId.getAttributeValue("Project_Parent");
		debug(" |= Project Parent Name : " + parentId);

		String parentTitle = projectId.getAttributeValue("Project_Parent_V_Name");
		debug(" |= Project Parent Title : " + parentTitle);

		// Get the list of childs
		StringList projectChilds = projectId.getProjectChildList();
		StringList projectTitles = projectId.getProjectChildTitles();

		boolean putParent = false;

		if ((parentId != null) || (projectChilds != null)
				&& (!(projectChilds.isEmpty()))) {

			String oldParent = null;
			Project oldParentProject = p.getParentProject(context);
			if (oldParentProject != null) {
				oldParentProject.open(context);
				oldParent = oldParentProject.getName(context);
			}

			// Get old Childs name
			MapList childList = p.getChildProjects(
					context,
					1,
					new StringList(new String[] { SELECT_OBJECT_NAME }),
					EMPTY);

			StringList oldChild = new StringList();
			for (Iterator it = childList.iterator(); it.hasNext();) {
				Map tmp = (Map) it.next();
				oldChild.addElement((String) tmp
						.get(SELECT_OBJECT_NAME));
			}
			if ((parentId != null) && (!(parentId.equals("")))) {
				putParent = Project.doesProjectExists(context, parentId);

				// RULE : Parent should existing
				if (!putParent) {
					return 5;
				}

				// RULE : Item can't be child of himself
				if (oldChild.indexOf(parentId) >= 0) {
					return 7;
				}
			}

			// Contrôle childs ID
			if ((projectChilds != null) && (!(projectChilds.isEmpty()))) {

				Iterator chit = projectChilds.iterator();
				Iterator ttit = projectTitles.iterator();

				while (chit.hasNext()) {

					String childId = (String) chit.next();

					// RULE: Childs must exist
					if ((childId != null) && (!(childId.equals(EMPTY)))
							&& (!(childId.equals(STAR)))) {

						if (!Project.doesProjectExists(context, childId)) {

							return 8;
						}
					}
					// RULE : Item can't be child another time
					if (oldChild.indexOf(childId) >= 0) {

						return 9;
					}

					if (childId != null && childId.equals(oldParent)) {
						return 10;
					}

					if (childId == null || (childId.equals(EMPTY))
							|| (childId.equals(STAR))) {
						return 11;
					}
				}
			}
		}

		String description = projectId.getAttributeValue("V_id");

		if ((description != null) && (!(description.equals("")))) {

			p.setDescription(context, description);
		}

		String visibility = projectId.getAttributeValue("Visibility");

		if ((visibility != null) && (visibility.length() > 0)) {
			p.setVisibility(context, visibility);
		}
		if (putParent) {
			debug("setParentProject() :" + parentId);
			p.setParentProject(context, parentId);
		}
		if (projectChilds != null && !(projectChilds.isEmpty())) {

			p.addChildProjects(context, projectChilds);
		}

		String accreditation = projectId.getAttributeValue("Accreditation");
		if ((accreditation != null) && (accreditation.length() > 0))

			p.setAccreditation(context, accreditation);

		return 0;
		} finally {
			context.disconnect();
		}

	}// UpdateProject

}
