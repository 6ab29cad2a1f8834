/*
 * Wraps a project business object: it reads and writes the project's visibility, family, solution,
 * accreditation and title, links it into a parent and child project hierarchy, lists the security
 * contexts, persons and groups tied to it, and manages its attached image. Visibility is ranked by
 * the static visibilities list, and setVisibility, setParentProject and setAttributeValues all
 * compare against that ranking. create derives a missing name or title from the other and hands
 * off to create_internal, which runs under a pushed user agent context. The image methods find the
 * current image through getImageInfo, which builds its result from getImageViewerData and
 * getImageHolderFileNames. Security contexts are matched by names of the form
 * role.organization.project, built as a cross product of the requested roles and organizations.
 */
package com.calnera.vplm.posbusinessmodel;

import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.calnera.apps.common.Person;
import com.calnera.apps.common.util.DocumentUtil;
import com.calnera.apps.common.util.ImageManagerImageInfo;
import com.calnera.apps.common.util.ImageManagerUtil;
import com.calnera.apps.domain.DomainRelationship;
import com.calnera.apps.domain.Image;
import com.calnera.apps.domain.util.ContextUtil;
import com.calnera.apps.domain.util.EnoviaResourceBundle;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.apps.domain.util.StringUtil;
import com.calnera.apps.domain.util.XSSUtil;
import com.calnera.client.fcs.FcsClient;
import com.calnera.fcs.common.ImageRequestData;
import com.calnera.fcs.mcs.CheckinStart;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectProxy;
import matrix.db.Context;
import matrix.db.FcsSupport;
import matrix.db.Format;
import matrix.db.FormatList;
import matrix.db.JPO;
import matrix.db.Policy;
import matrix.db.TicketWrapper;
import matrix.util.MatrixException;
import matrix.util.StringItr;
import matrix.util.StringList;
import matrix.util.UUID;

public class Project extends People {

	private static final String FORMAT_3DXML = "3DXML";
	/**
	 * getImageHolderFileNames skips these formats when its getAutoCreated flag is false.
	 * getImageViewerData calls it that way, so only files under other formats are listed as
	 * images.
	 */
	private static final List autoConvertedFormats=new ArrayList();
	// ordered from lowest to highest visibility
	private static final List visibilities=new ArrayList();

	static 
	{
		// The index in this list is the rank that setVisibility and setParentProject compare:
		// Public 0, Protected 1, Private 2 and the empty string 3. A value that is not in the list
		// ranks -1.
		visibilities.add("Public");
		visibilities.add("Protected");
		visibilities.add("Private");
		visibilities.add("");
		// Order here does not matter, because this list is only tested with contains.
		autoConvertedFormats.add(FORMAT_MX_IMAGE);
		autoConvertedFormats.add(FORMAT_MX_LARGE_IMAGE);
		autoConvertedFormats.add(FORMAT_MX_MEDIUM_IMAGE);
		autoConvertedFormats.add(FORMAT_MX_SMALL_IMAGE);
		autoConvertedFormats.add(FORMAT_MX_THUMBNAIL_IMAGE);
		autoConvertedFormats.add(FORMAT_3DXML);
	}

	/**
	 * Project Object
	 * 
	 * @param object
	 *            - instance of Project BusinessObject
	 */
	public Project(BusinessObject object) {
		super(object);
	}

	/**
	 * Project Object
	 * 
	 * @param objectId
	 *            - String , Object id
	 */
	public Project(String objectId) throws Exception {
		super(objectId);
	}

	public Project() {
		super();
	}

	// GETTERS/SETTERS
	/**
	 * This method will get the visibility of the project object
	 * <p>
	 * Mandatory Input parameters are Context
	 * 
	 * @param context
	 * @return String
	 * @throws exception
	 *             if the operation fails
	 */
	public String getVisibility(Context context) throws FrameworkException {
		// Returns the raw attribute value. Callers below treat an empty string as no visibility
		// set.
		return getAttributeValue(context, ATTRIBUTE_VISIBILITY);
	}

	/**
	 * This method will set the visibility value
	 * <p>
	 * Mandatory Input parameters are Context , Visibility
	 * 
	 * @param context
	 * @param newVisibility
	 * @throws exception
	 *             if the operation fails
	 */
	public void setVisibility(Context context, String newVisibility)
			throws FrameworkException {
		// The value must pass PeopleUtil.checkTable for the Visibility table before anything else
		// is read or written.
		if (PeopleUtil.checkTable(context, "Visibility", newVisibility) == false) {
			throw new FrameworkException("Invalid visibility: " + newVisibility);
		}
		// Setting the current value again returns early, so the parent check below is skipped even
		// if the parent now ranks higher.
		if (getVisibility(context).equals(newVisibility)) { // no change
			return;
		}

		// Ranks are compared with the direct parent only, and an empty parent visibility sets no
		// limit. Example: a Protected parent has rank 1, so Public (0) throws, while Private (2)
		// or the empty string (3) is accepted.
		Project pno = getParentProject(context);
		if (pno != null) {
			String visibility = pno.getVisibility(context);
			if (visibility != null
					&& visibility.length() > 0
					&& visibilities.indexOf(newVisibility) < visibilities
							.indexOf(visibility)) {
				throw new FrameworkException(
						"Visibility cannot be lower than parent visibility");
			}
		}

		setAttributeValue(context, ATTRIBUTE_VISIBILITY, newVisibility);
	}

	@Override
	public String getSolution(Context context) throws FrameworkException {
		// Delegates unchanged. setAttributeValues and setParentProject route the solution value
		// through this class's setter.
		return super.getSolution(context);
	}

	@Override
	public void setSolution(Context context, String solution)
			throws FrameworkException {
		super.setSolution(context, solution);
	}

	@Override
	public String getFamily(Context context) throws FrameworkException {
		return super.getFamily(context);
	}

	@Override
	public void setFamily(Context context, String family)
			throws FrameworkException {
		super.setFamily(context, family);
	}

	@Override
	public String getAccreditation(Context context) throws FrameworkException {
		return super.getAccreditation(context);
	}

	@Override
	public void setAccreditation(Context context, String accreditation)
			throws FrameworkException {
		super.setAccreditation(context, accreditation);
	}

	@Override
	public void setAttributeValues(Context context, Map attributeValues)
			throws FrameworkException {
		// Null or empty input does nothing and opens no transaction.
		if (attributeValues == null || attributeValues.isEmpty()) {
			return;
		}
		// Works on a copy, so the keys removed below leave the caller's map untouched.
		attributeValues = new HashMap(attributeValues);
		boolean ctx_pushed = false;
		try {
			// A transaction is started, and later ended, only when the caller has none open, so a
			// caller's own transaction decides the commit or abort.
			if (!ContextUtil.isTransactionActive(context)) {
				ctx_pushed = true;
			}

			if (ctx_pushed) {
				ContextUtil.startTransaction(context, true);
			}

			// Security level, visibility, solution and family go through their own setters, in
			// this order, so checks such as the visibility rank still apply. Each key is then
			// removed so super.setAttributeValues does not write it a second time.
			if (attributeValues.containsKey(ATTRIBUTE_SECURITY_LEVEL)) {
				setAccreditation(context, (String) attributeValues
						.get(ATTRIBUTE_SECURITY_LEVEL));
				attributeValues.remove(ATTRIBUTE_SECURITY_LEVEL);
			}

			if (attributeValues.containsKey(ATTRIBUTE_VISIBILITY)) {
				setVisibility(context, (String) attributeValues
						.get(ATTRIBUTE_VISIBILITY));
				attributeValues.remove(ATTRIBUTE_VISIBILITY);
			}

			if (attributeValues.containsKey(ATTRIBUTE_SOLUTION)) {
				setSolution(context, (String) attributeValues
						.get(ATTRIBUTE_SOLUTION));
				attributeValues.remove(ATTRIBUTE_SOLUTION);
			}

			if (attributeValues.containsKey(ATTRIBUTE_FAMILY)) {
				setFamily(context, (String) attributeValues
						.get(ATTRIBUTE_FAMILY));
				attributeValues.remove(ATTRIBUTE_FAMILY);
			}

			// Whatever keys remain are written by the base class in one call.
			super.setAttributeValues(context, attributeValues);
			if (ctx_pushed) {
				ContextUtil.commitTransaction(context);
			}
		} catch (Exception e) {
			// Any failure, including a visibility rejected above, aborts only a transaction
			// started here and is rethrown wrapped in a new FrameworkException.
			if (ctx_pushed) {
				ContextUtil.abortTransaction(context);
			}
			throw new FrameworkException(e);
		}
	}

	@Override
	public void setName(Context context, String name)
			throws FrameworkException {
		// Renames the project first, then pushes the new name to every linked security context. No
		// transaction is opened here, so if one context fails, the rename and the contexts already
		// updated are not undone by this method.
		super.setName(context, name);
		MapList sclist = getSecurityContexts(context, "*", new StringList(
				"id"), "");
		if (sclist != null && sclist.size() > 0) {
			Iterator i = sclist.iterator();
			try {
				while (i.hasNext()) {
					String scid = (String) ((Map) i.next()).get("id");
					SecurityContext sc = new SecurityContext(scid);
					sc.setProjectName(context, name); // keep the security context in sync with the new name
				}

			} catch (Exception e) {
				throw new FrameworkException(e);
			}
		}
	}

	// OBJECT UTILS
	/**
	 * 
	 * Deletes the Project object.Removes the Project from the Database using
	 * matrix context of user.
	 * <p>
	 * Mandatory Input parameters are Context
	 * 
	 * @param context
	 * @throws exception
	 *             if the operation fails
	 */
	public void delete(Context context) throws FrameworkException {

		// Deletion is refused while any security context of any type is still linked to the
		// project.
		MapList sclist = getSecurityContexts(context, "*", new StringList(),
				"");
		if (sclist != null && sclist.size() > 0) {
			throw new FrameworkException(
					"Remove related Security Contexts first");
		}
		try {
			deleteObject(context);
		} catch (Exception e) {
			throw new FrameworkException(e);
		}
	}

	public static boolean doesProjectExists(Context context, String projectName)
			throws FrameworkException {
		// Checks the project type with the given name through the base helper.
		return doesObjectExists(context, TYPE_PNO_PROJECT, projectName);
	}

	public static Project getProject(Context context, String projectName)
			throws FrameworkException {
		Project project = null;
		// The name is passed to getProjects as a pattern, and exactly one match is required: no
		// match or several matches both throw "Project not found". The method returns a project or
		// throws; it never returns null.
		MapList list = getProjects(context, projectName,
				new StringList("id"), "");
		if (list != null && list.size() == 1) {
			try {
				String id = (String) list.get(0).get("id");
				project = new Project(id);
				project.openObject(context);
			} catch (Exception e) {
				throw new FrameworkException("Project not found: "
						+ projectName);
			}
		} else {
			throw new FrameworkException("Project not found: " + projectName);
		}
		return project;
	}

	// RELATED OBJECT UTILS
	/**
	 * This method will set the parent Project for the Project object. Passing
	 * NULL sets the parent to nothing. Visibility, family and solution of the
	 * parent are inherited where set.
	 * <p>
	 * Mandatory Input parameters are Context, _parentName {NULL}
	 * 
	 * @param context
	 * @param _parentName
	 * @return DomainRelationship
	 */
	public DomainRelationship setParentProject(Context context,
			String _parentName) throws FrameworkException {

		Project parentProject = null;
		String visibility = null;
		String family = null;
		String solution = null;
		boolean hasVisibility = false;
		boolean hasFamily = false;
		boolean hasSolution = false;
		// Parent checks and inheritance happen only when a parent name is given. With null, the
		// relationship call below receives null.
		if (_parentName != null) {
			parentProject = getProject(context, _parentName);
			if (parentProject == null) {
				throw new FrameworkException(
						"Project not found: " + _parentName);
			}
			// If both projects have a visibility, this project must not rank below the parent. If
			// this project has none, it takes the parent's visibility after the link is made.
			visibility = parentProject.getVisibility(context);
			if (visibility != null && visibility.length() > 0) {
				String myVisibility = getVisibility(context);
				if (myVisibility != null && myVisibility.length() > 0) {
					if (visibilities.indexOf(myVisibility) < visibilities
							.indexOf(visibility)) {
						throw new FrameworkException(
								"Visibility cannot be lower than parent visibility");
					}
				} else {
					hasVisibility = true;
				}
			}
			// The parent's family and solution are copied whenever they are non-empty, replacing
			// this project's own values.
			family = parentProject.getFamily(context);
			if (family != null && family.length() > 0) {
				hasFamily = true;
			}
			solution = parentProject.getSolution(context);
			if (solution != null && solution.length() > 0) {
				hasSolution = true;
			}
		}

		// The link is made first, and inherited values are copied only when a relationship comes
		// back, so a link that returns null changes no attributes.
		DomainRelationship rel = setParentObject(context,
				RELATIONSHIP_SUB_PROJECT, TYPE_PNO_PROJECT, _parentName);

		if (rel != null && parentProject != null) {
			if (hasVisibility) {
				setVisibility(context, visibility);
			}
			if (hasSolution) {
				setSolution(context, solution);
			}
			if (hasFamily) {
				setFamily(context, family);
			}
		}
		return rel;
	}

	/**
	 * This method will get the list of Project
	 * <p>
	 * Mandatory Input parameters are Context
	 * <p>
	 * Optional Input parameters :name,selectables and whereClause
	 * 
	 * @param context
	 * @param pattern
	 * @param selectables
	 * @param whereClause
	 * @return MapList
	 */
	public static MapList getProjects(Context context, String pattern,
			StringList selectables, String whereClause)
			throws FrameworkException {
		// The pattern and whereClause pass straight through to the base query for the project
		// type.
		return getObjects(context, TYPE_PNO_PROJECT, pattern, selectables,
				whereClause);
	}

	public MapList getParentProjects(Context context, int level,
			StringList selectables, String whereClause)
			throws FrameworkException {
		// Walks the sub-project relationship upward to the given level; getParentProject uses
		// level 1.
		return getParentObjects(context, this, RELATIONSHIP_SUB_PROJECT,
				TYPE_PNO_PROJECT, null, level, selectables, whereClause);
	}

	public Project getParentProject(Context context) throws FrameworkException {
		// Takes only the first entry of the level-1 result and opens that object. Returns null
		// when the project has no parent.
		Project project = null;
		StringList selects = new StringList();
		selects.addElement("id");
		MapList list = getParentProjects(context, 1, selects, null);
		if (list != null && list.size() != 0) {
			try {
				project = new Project(
						(String) list.get(0).get("id"));
			} catch (Exception e) {
				throw new FrameworkException(e);
			}
			if (project != null) {
				project.openObject(context);
			}
		}
		return project;
	}

	public Map addChildProjects(Context context, StringList projectNames)
			throws FrameworkException {
		// A null or empty list returns an empty map without querying anything.
		if (projectNames == null || projectNames.size() == 0) {
			return new HashMap();
		}
		// Rejects a list that names this project, whether by name or by id.
		if (projectNames.contains(getInfo(context, "name"))
				|| projectNames.contains(getInfo(context, "id"))) {
			throw new FrameworkException("Circular hierarchy not allowed");
		}
		// Builds a name clause from the candidates and looks for them among this project's
		// parents, queried with level 0. Any match is rejected as a cycle.
		String whereClause = buildWhereClause(projectNames);
		if (whereClause == null || whereClause.length() == 0) {
			throw new FrameworkException("Invalid name: " + projectNames);
		}
		MapList list = getParentProjects(context, 0, null, whereClause);
		if (list != null && list.size() > 0) {
			throw new FrameworkException("Circular hierarchy not allowed");
		}
		Map params = new HashMap();
		// This project's non-empty family, solution and visibility are passed to addChildObjects
		// as parameters along with the new children.
		String attr = getFamily(context);
		if (attr != null && attr.length() > 0) {
			params.put(ATTRIBUTE_FAMILY, attr);
		}
		attr = getSolution(context);
		if (attr != null && attr.length() > 0) {
			params.put(ATTRIBUTE_SOLUTION, attr);
		}
		attr = getVisibility(context);
		if (attr != null && attr.length() > 0) {
			params.put(ATTRIBUTE_VISIBILITY, attr);
		}
		return addChildObjects(context, this, RELATIONSHIP_SUB_PROJECT,
				TYPE_PNO_PROJECT, projectNames, params);
	}

	public void removeChildProjects(Context context, StringList projectNames)
			throws FrameworkException {
		removeChildObjects(context, this, RELATIONSHIP_SUB_PROJECT,
				TYPE_PNO_PROJECT, projectNames);
	}

	/**
	 * Gets the child projects of this project.
	 * <p>
	 * Mandatory Input parameters are Context
	 * 
	 * @param context
	 * @param level
	 * @param selectables
	 * @param whereClause
	 * @return MapList
	 */
	public MapList getChildProjects(Context context, int level,
			StringList selectables, String whereClause)
			throws FrameworkException {
		// Level and whereClause are passed unchanged to the base query, which follows the
		// sub-project relationship downward.
		return getChildObjects(context, this, RELATIONSHIP_SUB_PROJECT,
				TYPE_PNO_PROJECT, null, level, selectables, whereClause);
	}

	public MapList getSecurityContexts(Context context, String typePattern,
			StringList selectables, String whereClause)
			throws FrameworkException {
		// Security contexts are found as parents of this project over the security-context-project
		// relationship, one level deep. typePattern narrows their type.
		return getParentObjects(context, this,
				RELATIONSHIP_SECURITY_CONTEXT_PROJECT, TYPE_SECURITY_CONTEXT,
				typePattern, 1, selectables, whereClause);
	}

	public static MapList getAssignedProjects(Context context,
			Person person, String typePattern, StringList selectables,
			String whereClause) throws FrameworkException {
		// The query expands two hops from the person: assigned security contexts at level 1, then
		// their projects at level 2.
		MapList returnList = new MapList();
		StringList selects = new StringList();
		if (selectables != null && selectables.size() > 0)
			selects.addAll(selectables);
		// id is always selected because results are de-duplicated by it.
		if (!selects.contains("id"))
			selects.addElement("id");

		MapList list = getChildObjects(context,
				person,
				PeopleConstants.RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT
						+ ","
						+ RELATIONSHIP_SECURITY_CONTEXT_PROJECT,
				TYPE_SECURITY_CONTEXT + "," + TYPE_PNO_PROJECT, typePattern, 2,
				selects, whereClause);

		if (list != null && list.size() > 0) {
			selects.clear();
			StringList processedIds = new StringList();
			Iterator i = list.iterator();
			while (i.hasNext()) {
				Map m = (Map) i.next();
				// Level-1 rows are security contexts and are dropped, and a project reached
				// through several contexts is kept once. Example: contexts A.O.P and B.O.P both
				// lead to P, giving one entry for P.
				if (m != null && !m.get("level").equals("1")) {
					if (!processedIds.contains(m.get("id"))) {
						processedIds.add((String) m.get("id"));
						returnList.add(m);
					}
				}
			}
		}
		return returnList;

	}
	
	public MapList getProjectAssignees(Context context, String typePattern,
			StringList selectables, String whereClause, StringList roleNames,
			StringList orgNames) throws FrameworkException {
		MapList returnList = new MapList();
		StringList ids = new StringList();
		StringList fields = new StringList();

		// The project's name supplies the last segment of each security context name searched for.
		String projectName = getInfo(context, "name");

		StringList rn = new StringList();
		// A null or empty role list or organization list becomes the wildcard, so every role or
		// organization matches.
		if (roleNames != null && roleNames.size() > 0) {
			rn.addAll(roleNames);
		} else {
			rn.add("*");
		}

		StringList on = new StringList();
		if (orgNames != null && orgNames.size() > 0) {
			on.addAll(orgNames);
		} else {
			on.add("*");
		}

		// security context names have the form role.organization.project
		StringItr i = new StringItr(rn);
		StringItr j;
		String roleName;
		String orgName;
		StringBuilder sb;
		// Builds the cross product of roles and organizations. Example: roles [R1, R2] and
		// organizations [*] for project P give R1.*.P and R2.*.P.
		while (i.next()) {
			j = new StringItr(on);
			roleName = i.obj();
			while (j.next()) {
				orgName = j.obj();
				sb = new StringBuilder(roleName);
				sb.append(".").append(orgName).append(".")
						.append(projectName);
				fields.addElement(sb.toString());
			}
		}
		String nameWhereClause = buildWhereClause("name", fields);

		// retrieve security contexts

		fields.clear();
		fields.addElement("id");

		// The first pass selects only the ids of this project's security contexts whose names
		// match.
		MapList list = getParentObjects(context, this,
				RELATIONSHIP_SECURITY_CONTEXT_PROJECT, TYPE_SECURITY_CONTEXT,
				null, 1, fields, nameWhereClause);

		if (list != null && list.size() > 0) {
			// The caller's selectables, plus id, are used for the person query on each context.
			fields.clear();
			if (selectables != null && selectables.size() > 0)
				fields.addAll(selectables);
			if (!fields.contains("id"))
				fields.addElement("id");

			Map map;
			SecurityContext secCxt;
			String id;
			MapList lst;
			Map entry;
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				map = (Map) iterator.next();
				if (map == null) {
					continue;
				}
				secCxt = null;
				try {
					secCxt = new SecurityContext((String) map
							.get("id"));
				} catch (Exception e) {
					// A context that cannot be constructed is skipped rather than failing the
					// whole list.
					continue;
				}
				// Persons are parents of each context over the assigned-security-context
				// relationship, filtered by typePattern and whereClause. Ids already collected
				// from an earlier context are skipped, so each person appears once.
				lst = getParentObjects(context, secCxt,
						PeopleConstants.RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT, TYPE_PERSON,
						typePattern, 1, fields, whereClause);
				for (Iterator iterator1 = lst.iterator(); iterator1.hasNext();) {
					entry = (Map) iterator1.next();
					if (entry == null) {
						continue;
					}
					id = (String) entry.get("id");
					if (ids.contains(id)) {
						continue;
					}
					ids.add(id);
					returnList.add(entry);
				}
			}
		}

		return returnList;
	}

	public String preCheckin(Context cntxt, String oid, String clientFileName,
			String format, String formatType, String fileFullPath,
			String checkinReason) throws Exception {
		// Builds a single-proxy list for object oid from the format and formatType arguments, and
		// starts a check-in to get a ticket. It then uploads through FcsClient, using the ticket's
		// export string and action URL and the session cookie.
		List list1 = new ArrayList();
		list1.add(new BusinessObjectProxy(oid, format, formatType, true, false));
		TicketWrapper ticket = CheckinStart.doIt(cntxt, checkinReason,
				clientFileName, list1);
		String url = FcsClient.checkin(ticket.getExportString(),
				ticket.getActionURL(), cntxt.getSession().getCookieString(),
				null, new FcsSupport.AdkInputStreamSource(fileFullPath + File.separator
						+ formatType, format), checkinReason);
		return url;
	}
	
	public ImageManagerImageInfo setImage(Context context, String imageName,
			String mcsURL, String jobReceiptID) throws FrameworkException {
		// All three arguments must be non-null and non-empty.
		if (imageName == null || imageName.isEmpty() || jobReceiptID == null
				|| jobReceiptID.isEmpty() || mcsURL == null
				|| mcsURL.isEmpty()) {
			throw new FrameworkException("Illegal call of method");
		}
		// The current image is looked up before the new one is associated, so its name can be
		// compared afterwards.
		ImageManagerImageInfo info = getImageInfo(context, mcsURL);
		// An existing image is removed only after the new one was associated. If the later checks
		// fail, the old image is kept.
		String allowedFormats = EnoviaResourceBundle.getProperty(context,
				"emxComponents.ImageManager.AllowedFormats").toLowerCase();
		// The extension is the text after the last dot, or the whole name if there is no dot. It
		// passes if it occurs anywhere in the lowercased allowed-formats property, so "logo.PNG"
		// is accepted when that property contains "png".
		String extension = imageName.substring(imageName.lastIndexOf(".") + 1,
				imageName.length());
		if (allowedFormats.indexOf(extension.toLowerCase()) < 0) {
			throw new FrameworkException("Invalid name: " + extension);
		}

		// Request map for the associateImage JPO: one file under the generic format for this
		// object's id, placed on an image holder of the given type and policy in the image store.
		Map requestMap = new HashMap();
		requestMap.put("objectId", getInfo(context, "id"));
		requestMap.put("fileName0", imageName);
		requestMap.put(DocumentUtil.getJobReceiptParameterName(context),
				jobReceiptID);
		requestMap.put("mcsUrl", mcsURL);
		requestMap.put("noOfFiles", "1");
		requestMap.put("format0",
				FORMAT_GENERIC);
		requestMap.put("type",
				TYPE_IMAGE_HOLDER);
		requestMap.put("policy",
				POLICY_IMAGE_HOLDER);
		requestMap.put("parentId", "");
		requestMap.put("objectAction", "image");
		requestMap.put("fcsEnabled", "true");
		requestMap.put("store",
				PropertyUtil.getSchemaProperty(context, "store_ImageStore"));
		try {
			JPO.invoke(context, "emxImageManager", null, "associateImage",
					JPO.packArgs(requestMap), Map.class);
		} catch (Exception e) {
			throw new FrameworkException(e);
		}
		// The old image is removed only when the names differ; uploading a file with the same name
		// as the current image deletes nothing here.
		if (info != null && !info.getImageName().equals(imageName)) { // there is already an old image which must be
							// deleted
			deleteImageInternal(context, info.getImageName());
		}
		// Re-reads the holder so the result reflects the newly associated image.
		return getImageInfo(context, mcsURL);
	}

	public ImageManagerImageInfo getImageInfo(Context context, String mcsURL)
			throws FrameworkException {
		// Returns null when there is no image holder or the holder lists no images. Otherwise
		// returns the first entry built by getImageViewerData.
		if (mcsURL == null || mcsURL.isEmpty()) {
			throw new FrameworkException("Illegal call of method");
		}
		Image imageHolder = getImageObject(context);
		if (imageHolder == null) {
			return null;
		}
		List imageInfoList = null;
		try {
			imageInfoList = getImageViewerData(context, imageHolder, mcsURL,
					ImageManagerUtil.defaultThumbnailUrl(context));
		} catch (Exception e) {
			throw new FrameworkException(e);
		}
		if (imageInfoList.isEmpty()) {
			return null;
		}
		return (ImageManagerImageInfo) imageInfoList.get(0);
	}

	private boolean is3dImage(Context context, String extension) {
		// Reads the comma-separated CAD extension property. If it cannot be read, the list stays
		// empty and the answer is false. The match is exact and case-sensitive.
		StringList cadFormats = new StringList();

		try {
			final String CAD_EXTENSIONS_STRING = EnoviaResourceBundle
					.getProperty(context,
							"emxComponents.3DXML.CADFormats.Extensions");
			cadFormats = StringUtil.split(CAD_EXTENSIONS_STRING, ",");
		} catch (FrameworkException fmEx) {
			// Swallow exception and move on
		}

		return (cadFormats.contains(extension));
	}

	private List getImageViewerData(Context context, Image imageObject,
			String mcsURL, String defaultThumbnailUrl) throws Exception {
		// Maps each format to its file names, leaving out the auto-converted formats. With nothing
		// attached, an empty list is returned.
		Map formatToImageName = getImageHolderFileNames(context, imageObject,
				false);
		if (formatToImageName.size() == 0) {
			return new ArrayList(0);
		}

		// File names under the medium-image format and their base names are kept as parallel
		// lists, so a base-name index also gives the full file name.
		StringList mdfSmallThumbnailFormatFileNames = imageObject
				.getInfoList(context, "format["
						+ FORMAT_MX_MEDIUM_IMAGE + "].file.name");
		StringList mdfSmallThumbnailFileNames = new StringList(
				mdfSmallThumbnailFormatFileNames.size());
		for (Iterator iter = mdfSmallThumbnailFormatFileNames.iterator(); iter
				.hasNext();) {
			String imageName = (String) iter.next();
			mdfSmallThumbnailFileNames.addElement(ImageManagerUtil
					.getFileBaseName(imageName));
		}

		// The same parallel lists for files under FORMAT_MX_IMAGE. They are used to substitute
		// that file for an ordinary image with the same base name.
		StringList mdfLargeThumbnailFormatFileNames = imageObject
				.getInfoList(context, "format["
						+ FORMAT_MX_IMAGE + "].file.name");
		StringList mdfLargeThumbnailFileNames = new StringList(
				mdfLargeThumbnailFormatFileNames.size());
		for (Iterator iter = mdfLargeThumbnailFormatFileNames.iterator(); iter
				.hasNext();) {
			String imageName = (String) iter.next();
			mdfLargeThumbnailFileNames.addElement(ImageManagerUtil
					.getFileBaseName(imageName));
		}

		// Each extension bucket keeps a name list and a proxy list filled together. A name's index
		// in its list is therefore the index of its URL in that bucket's batch result below.
		StringList allAssociatedImageNames = new StringList();
		List getImageURLsList3dXML = new ArrayList();
		List get3dImageURLsList = new ArrayList();
		List getImageURLsListSVG = new ArrayList();
		List getImageURLsList = new ArrayList();
		List getMedThumbnailData = new ArrayList();

		StringList cadImageNames = new StringList();
		StringList imageImageNames = new StringList();
		StringList svgImageNames = new StringList();
		StringList otherImageNames = new StringList();
		StringList mdfLargeThumbnailNamesInPairings = new StringList();

		String dObjId = imageObject.getId(context);
		for (Iterator iterator = formatToImageName.keySet().iterator(); iterator
				.hasNext();) {
			String format = (String) iterator.next();
			StringList imageNames = (StringList) formatToImageName.get(format);
			for (Iterator iter = imageNames.iterator(); iter.hasNext();) {
				String imageName = (String) iter.next();
				String imageBaseName = ImageManagerUtil
						.getFileBaseName(imageName);
				String imgExt = ImageManagerUtil.getFileExtension(imageName);
				// cgr and 3dxml files go to separate buckets. 3dxml proxies always name
				// FORMAT_3DXML rather than the format the file was found under.
				if ("cgr".equalsIgnoreCase(imgExt)) { // CGR
					cadImageNames.addElement(imageName);
					getImageURLsList3dXML.add(new BusinessObjectProxy(dObjId,
							format, imageName, false, false));
				} else if ("3dxml".equalsIgnoreCase(imgExt)) { // 3DXML
					imageImageNames.addElement(imageName);
					get3dImageURLsList.add(new BusinessObjectProxy(dObjId,
							FORMAT_3DXML, imageName, false, false));
				} else if ("swf".equalsIgnoreCase(imgExt)
						|| "svg".equalsIgnoreCase(imgExt)) { // SWF/SVG
					svgImageNames.addElement(imageName);
					getImageURLsListSVG.add(new BusinessObjectProxy(dObjId,
							format, imageName, false, false));
				} else {
					// For other extensions, a file with the same base name under FORMAT_MX_IMAGE
					// replaces this file and format in the URL request. Example: "part.tif" with
					// "part.jpg" under that format requests "part.jpg".
					otherImageNames.addElement(imageName);
					int mdfLargeIndex = mdfLargeThumbnailFileNames
							.indexOf(imageBaseName);
					String formatName = format;
					String imageNameTemp = imageName;
					if (mdfLargeIndex != -1) { // Set the appropriate format
												// name for mdf images
						imageNameTemp = mdfLargeThumbnailFormatFileNames
								.get(mdfLargeIndex);
						formatName = FORMAT_MX_IMAGE;
					}
					getImageURLsList.add(new BusinessObjectProxy(dObjId,
							formatName, imageNameTemp, false, false));
				}

				// Every image, in any bucket, gets a medium-format thumbnail request when a medium
				// file shares its base name. The paired medium names list lines up with the
				// thumbnail proxies.
				allAssociatedImageNames.addElement(imageName);
				int mdfThumbnailIndex = mdfSmallThumbnailFileNames
						.indexOf(imageBaseName);
				if (mdfThumbnailIndex != -1) { // Set the appropriate format
												// name for mdf images
					String mdfThumbnailFormat = mdfSmallThumbnailFormatFileNames
							.get(mdfThumbnailIndex);
					mdfLargeThumbnailNamesInPairings
							.addElement(mdfThumbnailFormat);
					getMedThumbnailData
							.add(new BusinessObjectProxy(dObjId,
									FORMAT_MX_MEDIUM_IMAGE,
									mdfThumbnailFormat, false, false));
				}
			}
		}

		// One URL request per bucket plus one for thumbnails makes five calls, however many images
		// there are.
		String[] getImageURLsArray3dXML = ImageRequestData.getImageURLS(
				context, mcsURL, getImageURLsList3dXML);
		String[] get3dImageURLsArray = ImageRequestData.getImageURLS(context,
				mcsURL, get3dImageURLsList);
		String[] getImageURLsArraySVG = ImageRequestData.getImageURLS(context,
				mcsURL, getImageURLsListSVG);
		String[] getImageURLsArray = ImageRequestData.getImageURLS(context,
				mcsURL, getImageURLsList);
		String[] getMedThumbnailArray = ImageRequestData.getImageURLS(context,
				mcsURL, getMedThumbnailData);

		List imageInfoList = new ArrayList(allAssociatedImageNames.size());
		// Loop Over All Images for dedicated URLs and Extensions.
		for (int i = 0; i < allAssociatedImageNames.size(); i++) {
			// The second pass goes over all names in the order they were collected. Each URL comes
			// from the bucket chosen by the extension, at the name's position in that bucket's
			// name list. cgr and 3dxml URLs also get the URL-encoded file name appended as a name
			// parameter.
			String imageName = allAssociatedImageNames.get(i);
			String imageBaseName = ImageManagerUtil
					.getFileBaseName(imageName);
			String imgExt = ImageManagerUtil.getFileExtension(imageName);
			String imageUrl = null;
			if ("cgr".equalsIgnoreCase(imgExt)) { // CGR
				// encode the image Name
				imageUrl = getImageURLsArray3dXML[cadImageNames
						.indexOf(imageName)]
						+ "&name=" + XSSUtil.encodeForURL(imageName);
			} else if ("3dxml".equalsIgnoreCase(imgExt)) { // 3dxml
				imageUrl = get3dImageURLsArray[imageImageNames
						.indexOf(imageName)]
						+ "&name=" + XSSUtil.encodeForURL(imageName);
			} else if ("swf".equalsIgnoreCase(imgExt)
					|| "svg".equalsIgnoreCase(imgExt)) { // SWF/SVG
				imageUrl = getImageURLsArraySVG[svgImageNames
						.indexOf(imageName)];
			} else {
				// For all others return a valid URL
				imageUrl = getImageURLsArray[otherImageNames
						.indexOf(imageName)];
			}
			// for thumbnail URLs
			int mdfThumbnailIndex = mdfSmallThumbnailFileNames
					.indexOf(imageBaseName);
			// The thumbnail is the medium-format URL when a medium file shares the base name;
			// otherwise it is the default thumbnail URL passed in.
			String mdfThumbnailImageName = (mdfThumbnailIndex != -1) ? mdfSmallThumbnailFormatFileNames
					.get(mdfThumbnailIndex)
					: "";
			String thumbnailUrl = mdfLargeThumbnailNamesInPairings
					.contains(mdfThumbnailImageName) ? getMedThumbnailArray[mdfLargeThumbnailNamesInPairings
					.indexOf(mdfThumbnailImageName)] : defaultThumbnailUrl;
			ImageManagerImageInfo imageInfo = new ImageManagerImageInfo();
			imageInfo.setImageName(imageName);
			imageInfo.setImageURL(imageUrl);
			imageInfo.setThumbnailURL(thumbnailUrl);
			// Show3dImage depends only on the extension being listed in the CAD extensions
			// property.
			imageInfo.setShow3dImage(is3dImage(context, imgExt));
			imageInfo.setFileBaseName(imageBaseName);
			imageInfo.setFileExtension(imgExt);
			imageInfoList.add(imageInfo);
		}
		return imageInfoList;

	}

	private Map getImageHolderFileNames(Context context, Image imageObject,
			boolean getAutoCreated) throws Exception {
		// Returns null, not an empty map, when no image object is given.
		Map result = new HashMap();
		if (imageObject == null) {
			return null;
		}
		FormatList formats = imageObject.getFormats(context);
		StringList queryList = new StringList();
		StringList out = new StringList();
		for (Iterator iterator = formats.iterator(); iterator.hasNext();) {
			Format format = (Format) iterator.next();
			String formatName = format.getName();
			// Auto-converted formats are skipped unless getAutoCreated is true. The hasfile
			// selects for the remaining formats are read in one batched getInfo call.
			if (getAutoCreated == false
					&& autoConvertedFormats.contains(formatName)) {
				continue; // skip it
			}
			out.addElement(formatName);
			// Query whether the format has at least one file attached to it.
			queryList.addElement("format[" + formatName
					+ "].hasfile");
		}
		Map formatQueryMap = imageObject.getInfo(context, queryList);
		for (Iterator iterator = out.iterator(); iterator.hasNext();) {
			String format = (String) iterator.next();
			// Only formats whose hasfile value is TRUE, in any letter case, are included, each
			// mapped to its list of file names.
			if ("TRUE".equalsIgnoreCase((String) formatQueryMap
					.get("format[" + format + "].hasfile"))) { // File
																// is
																// associated
																// with
																// this
																// format
				result.put(format, imageObject.getInfoList(context,
						"format[" + format
								+ "].file.name"));
			}
		}
		return result;
	}

	public void deleteImage(Context context, String mcsURL, String jobReceiptID)
			throws FrameworkException {
		if (mcsURL == null || mcsURL.isEmpty() || jobReceiptID == null
				|| jobReceiptID.isEmpty()) {
			throw new FrameworkException("Illegal call of method");
		}
		// The URL argument is used to look up the current image, and the job receipt is only
		// checked for presence.
		ImageManagerImageInfo info = getImageInfo(context, mcsURL);
		// With no current image, the call does nothing.
		if (info != null) {
			deleteImageInternal(context, info.getImageName());
		}
	}

	/*
	 * Deletes the named image from the image holder of this object
	 */
	private void deleteImageInternal(Context context, String imageName)
			throws FrameworkException {
		// Removes the one named file through this object's image holder.
		Image imageObject = getImageObject(context);
		imageObject.deleteImages(context, new String[] { imageName });
	}



	/*
	 * Get the groups and group proxies assigned to the security contexts of this project
	 */
	public MapList getProjectGroupAssignees(Context context,
			String groupNames, StringList selectables, String whereClause,
			StringList roleNames, StringList orgNames)
			throws FrameworkException {

		// Uses the same role.organization.project name matching as getProjectAssignees, but
		// collects the groups and group proxies linked to those security contexts instead of
		// persons.
		MapList  retVal = new MapList();
		
		boolean enableEscape = false;
		String projectName =  getInfo(context,"name");
		
		
		// The project name is required because it forms the last part of every security context
		// name searched for.
		if(projectName == null || projectName.isEmpty())
			throw new FrameworkException("PnOProject is not valid");
		
		//Create pattern out of users input, if empty put *
		StringList lRoleNames =  new StringList();
		if(roleNames!= null && roleNames.size()>0){
			lRoleNames.addAll(roleNames);
		}else{
			lRoleNames.add("*");
		}
		
		StringList lOrgNames =  new StringList();
		if(orgNames!= null && orgNames.size()>0){
			lOrgNames.addAll(orgNames);
		}else{
			lOrgNames.add("*");
		}
		
		//Build the role.organization.project names to search in name field
		StringList lOrgRolesPairs =  new StringList();
		StringItr itr = new StringItr(lRoleNames);
	    StringItr itrorgs;
	    String sorgroupname ;  
	    String sroleName ;  	    
	    while(itr.next())
	    {
	    	sroleName = itr.obj();
	    	itrorgs = new StringItr(lOrgNames);
	    	while(itrorgs.next())
		    {
	    		sorgroupname = itrorgs.obj();	    		
	    		StringBuilder sbOrgRoleKey = new StringBuilder(sroleName);
				sbOrgRoleKey.append(".").append(sorgroupname).append(".").append(projectName);
				lOrgRolesPairs.addElement(sbOrgRoleKey.toString());
		    }
	    }
	    
	    String buildname = buildWhereClause("name", lOrgRolesPairs);
	    
	    // The final expression is [ groupExpr || proxyExpr ]. Level-1 security contexts pass
	    // through the name clause; level-2 objects pass through the group type test plus the
	    // optional group and caller criteria. The %1 and %2 in groupExpr become " && (criteria)"
	    // or are removed.
	    String orExpression = "[ %1 || %2 ]";
	    
		
	    
	    String groupExpr  ="((type matchlist const'"+PeopleConstants.TYPE_GROUP+","+PeopleConstants.TYPE_GROUP_PROXY+"' ',') %1 %2)";
	    String proxyExpr  ="((type==const'"+TYPE_SECURITY_CONTEXT+"') && ("+buildname+"))";
		
	    String sGroupCriteria = null;
	    
	    //Convert user entered text into proper escaped values
	    if(groupNames!= null && !groupNames.isEmpty()){
	    	
	    	// Comma-separated group names are converted to URIs and turned into a clause on the
	    	// group URI attribute. GroupProxy decides whether that clause needs the escape prefix.
	    	// Example: "g1,g2" gives a two-element list.
	    	StringList sgroupUnquoted =  new StringList(groupNames.split(","));
			if(sgroupUnquoted != null && !sgroupUnquoted.isEmpty())
			{
				StringList groupQuoted = GroupProxy.getRDFCompatibleGroupURI(sgroupUnquoted);  
				sGroupCriteria =  GroupProxy.buildWhereClause(GroupProxy.SELECT_ATTR_GROUP_URI,groupQuoted);	
				enableEscape = GroupProxy.isEscapeEnabledExpression(sGroupCriteria);

			}
	    }
	    
	    if(sGroupCriteria != null && !(sGroupCriteria.isEmpty())){
	    	groupExpr = groupExpr.replace("%1", " && ("+sGroupCriteria+")");
	    }else{
	    	groupExpr = groupExpr.replace("%1", "");
	    }
	    
	    if(whereClause != null && !(whereClause.isEmpty())){
	    	groupExpr = groupExpr.replace("%2", " && ("+whereClause+")");
	    }else{
	    	groupExpr = groupExpr.replace("%2", "");
	    }	   
	    	    
	    String expression = orExpression.replace("%1", groupExpr).replace("%2", proxyExpr);
	    
	    // The escape prefix is added to the whole expression when the group clause needs it.
	    if(enableEscape){
	    	expression = "escape "+expression;
	    }
	    
		lOrgRolesPairs.clear(); 
			
		StringList selects = new StringList();		
	    if(selectables != null && !selectables.isEmpty()){
	    	selects.addAll(selectables);	
	    }
	    	    
	    // id is forced in for de-duplication, the group URI for callers, and level to tell
	    // security contexts apart from groups.
	    if(!selects.contains("id")){
	    	selects.addElement("id");
	    }
	    
	    if(!selects.contains(GroupProxy.SELECT_ATTR_GROUP_URI)){
	    	selects.addElement(GroupProxy.SELECT_ATTR_GROUP_URI);
	    }
	    
	    selects.addElement("level");
	    
	    // Expands two levels from this project in the "to" direction, first to its security
	    // contexts and then to their groups or group proxies, with the expression as the object
	    // filter.
	    MapList projectRelatedObjects = getRelatedObjects(context, // PLM Context
	    		RELATIONSHIP_SECURITY_CONTEXT_PROJECT+","+RELATIONSHIP_GROUP_ASSIGNED_SECURITY_CONTEXT, // String
				TYPE_SECURITY_CONTEXT+","+PeopleConstants.TYPE_GROUP_PROXY, // String
				selects, // StringList
				new StringList(), // StringList
				true,
				false,
				(short) 2,
				expression,
				"",
				(short) 0,
				false,
				true,
				(short) 0, // short limit
				null, // StringList
				null, // StringList
				null, // StringList
				null);
		
	    if(projectRelatedObjects == null || projectRelatedObjects.isEmpty())
	    	return retVal;
	    
	    Iterator objectIterator = projectRelatedObjects.iterator();
	    Map relatedObjectMap;
	    String relatedObjectId;
	    StringList lUsersProcessed = new StringList();
	    while (objectIterator.hasNext()) {
	    	
	    	relatedObjectMap = (Map)objectIterator.next();
	    	if((relatedObjectMap == null || relatedObjectMap.isEmpty()))
		    	continue;
	    	
	    	String sType = (String)relatedObjectMap.get("type");
	    	String sLevel = (String)relatedObjectMap.get("level");
	    		    	
	    	if((sType == null || sType.isEmpty()) || (sLevel == null || sLevel.isEmpty()))
		    	continue;
	    	
	    	// Only level-2 rows of group or group proxy type are returned, once per id, with the
	    	// level key removed. Level-1 security contexts serve only as the path to them.
	    	if("2".equals(sLevel))
	    	{
		    	if(sType.equals(PeopleConstants.TYPE_GROUP) || sType.equals(PeopleConstants.TYPE_GROUP_PROXY))
		    	{
		    		relatedObjectId = (String) relatedObjectMap.get("id");
			    	if (lUsersProcessed.contains(relatedObjectId))
			    		continue;
					    	
					lUsersProcessed.add(relatedObjectId);
					relatedObjectMap.remove("level");
					retVal.add(relatedObjectMap);
		    	}
	    	}	    	
		}
		return retVal; 
	}
	
	public String getProjectTitle(Context context) throws FrameworkException{
		return getAttributeValue(context, ATTRIBUTE_TITLE);
	}
	
	public void setProjectTitle(Context context, String sTitle) throws FrameworkException{
		// A null or blank title is ignored without error.
		if(sTitle != null && !(sTitle.trim().isEmpty())){
			setAttributeValue(context, ATTRIBUTE_TITLE, sTitle);
		}	
	}

	public String inferNameFromTitle(String sTitle) throws FrameworkException
	{
		try 
		{
			// A null or empty title throws. Otherwise each backslash, *, $, ?, double quote,
			// single quote, comma, semicolon, newline, carriage return and period becomes an
			// underscore, then each pair of spaces becomes one. Example: "Plan v1.2  draft" gives
			// "Plan v1_2 draft".
			if (sTitle== null || sTitle.isEmpty())
			{
				throw new FrameworkException("Invalid definition of attribute Title for "+Project.class.getSimpleName());
			}

			String sName = sTitle;
			final String SYMBOLS = "[\\\\*$?\"',;\\n\\r.]"; 
			Pattern p = Pattern.compile(SYMBOLS);
			Matcher m = p.matcher(sName);
			sName = m.replaceAll("_");
			sName=sName.replaceAll("  ", " ");
			return sName;

		} catch (FrameworkException e) {
			throw e;
		}
	}
	
	public void create(Context context, String sName, String sPolicy, String sVault, Map mapAttributes) throws FrameworkException
	{
		
		boolean nameInferred = false; 
		boolean titleFromName = false;
		// Without a Title entry, the name becomes the title, and that entry is put into the
		// caller's map when one was passed.
		boolean hasTitleInAttributeMap = (mapAttributes != null)?mapAttributes.containsKey(ATTRIBUTE_TITLE):false; 

		String sTitle;
		if(!hasTitleInAttributeMap){
			sTitle=sName;
			if(mapAttributes == null){
				mapAttributes = new HashMap();
			}
			mapAttributes.put(ATTRIBUTE_TITLE, sTitle);
			titleFromName = true;
		}else
			sTitle = (String)mapAttributes.get(ATTRIBUTE_TITLE);


		// A blank title fails with a message that shows its source: "Invalid name" when the title
		// came from the name, otherwise the Title message.
		if (sTitle== null || sTitle.trim().isEmpty()){
			if (titleFromName)
				throw new FrameworkException("Invalid name: "+Project.class.getSimpleName());
			throw new FrameworkException("Invalid definition of attribute Title for "+Project.class.getSimpleName());
		}

		// A given name containing two consecutive spaces is rejected. A null name is replaced by
		// one inferred from the title.
		if (sName!=null && sName.contains("  "))
			throw new FrameworkException("Object name cannot contain consecutive white spaces");

		if(sName == null){
			sName = inferNameFromTitle(sTitle);
			nameInferred = true;
		}

		try
		{
			create_internal(context, sName, sPolicy, sVault, mapAttributes); 					

		}catch(FrameworkException fe){
			// on a name clash, retry with a unique suffix
			if (fe.getMessage().startsWith("Object not unique: ") 
					|| doesProjectExists(context, sName)
					|| nameInferred)
			{
				// A retry with a UUID hex suffix is made when the message starts with "Object not
				// unique: ", when a project with that name exists, or on any failure when the name
				// was inferred. Example: a null name with title "A.B" tries "A_B", then "A_B" plus
				// the suffix. A failure of the retry is not caught.
				create_internal(context, sName + UUID.getNewUUIDHEXString(), sPolicy, sVault, mapAttributes); 
			}                       	
			else
			{
				throw fe;
			}
		}

	}
	
	/**
	 * Creates a Project Object, with Private visibility unless given in the
	 * attributes, and sets its owner and originator to the current user.
	 * <p>
	 * Mandatory Input parameters are Context
	 * 
	 * @param context
	 * @param sName
	 * @param sPolicy
	 * @param sVault
	 * @param mapAttributes
	 * @throws exception
	 *             if the operation fails
	 */
	private void create_internal(Context context, String sName, String sPolicy, String sVault, Map mapAttributes) throws FrameworkException
	{

		// The policy defaults to the project policy. Visibility defaults to Private, set on a copy
		// so the caller's map is unchanged.
		if (sPolicy == null || sPolicy.length() == 0){
			sPolicy = POLICY_PNO_PROJECT;
		}

		Map copyAttributes = new HashMap();
		if (mapAttributes != null)
			copyAttributes.putAll(mapAttributes);

		if (!copyAttributes.containsKey(ATTRIBUTE_VISIBILITY)) {
			copyAttributes.put(
					ATTRIBUTE_VISIBILITY, "Private");
		}

		// Read before the agent context is pushed, so that owner and Originator are set to the
		// calling user.
		String user = context.getUser();
		PLMSecurityManager securityManager = new com.lanvebex.vplmsecurity.PLMSecurityManager(context);
		try {
			try {
				// Creation and the owner update run under the pushed user agent context. The
				// finally block pops it whether or not they succeed, and a failed pop is thrown as
				// a FrameworkException that replaces any earlier exception.
				securityManager.pushUserAgentContext();

				create(context, 
						TYPE_PNO_PROJECT, 
						sName, 
						sPolicy, 
						sVault, 
						copyAttributes);

				// Opens the policy to read its first sequence value. That value fills the third
				// part of the type, name and revision identifier in the MQL modify command that
				// sets owner and Originator.
				Policy pol = new Policy(sPolicy);
				pol.open(context);
				String state = pol.getFirstInSequence();
				pol.close(context);

				MqlUtil
						.mqlCommand(context,
								false,
								"modify bus $1 $2 $3 owner \"$4\" \"$5\" \"$6\"",
								false, new String[] { TYPE_PNO_PROJECT, sName, state, user,
								"Originator", user });

			} catch (MatrixException e) {
				throw new FrameworkException(e);
			}
		} finally {
			try {
				securityManager.popUserAgentContext();
			} catch (MatrixException e) {
				throw new FrameworkException(e);
			}
		}
	}

	public static MapList getProjectsWithTitleFilter(Context context , StringList sProjectNameFilter,StringList sProjectTitleFilter, StringList sSelects,String sWhere) throws FrameworkException
	{
		MapList oProjectsList = new MapList();
		try {

			// id, name and title are always selected. These three are removed from the caller's
			// list in place before the rest is appended, so the caller sees its list changed.
			StringList sMandatorySelects = new StringList(new String[]{"id", "name", SELECT_ATTRIBUTE_TITLE});
			if(sSelects != null && !sSelects.isEmpty())
			{
				if(sSelects.contains("id"))
					sSelects.remove("id");
				if(sSelects.contains("name"))
					sSelects.remove("name");
				if(sSelects.contains(SELECT_ATTRIBUTE_TITLE))
					sSelects.remove(SELECT_ATTRIBUTE_TITLE);

				sMandatorySelects.addAll(sSelects);
			}
			//Constructing the where clause with the Project Name and Project Title <and>
			String sProjectNameWhere = null;
			String sProjectTitleWhere = null;
		    
			if(sProjectNameFilter != null)
		    	sProjectNameWhere = buildWhereClause("name", sProjectNameFilter);
		    
		    if(sProjectTitleFilter != null)
		    	sProjectTitleWhere = buildWhereClause(SELECT_ATTRIBUTE_TITLE, sProjectTitleFilter);
			
		    String sProjectQuery = "";

			
			// The name filter, title filter and sWhere are each wrapped in parentheses and joined
			// with &&. Example: a name filter alone with sWhere "current==Active" gives ((N) &&
			// (current==Active)), where N is the name clause.
			if(sProjectNameWhere != null && !sProjectNameWhere.isEmpty())
				sProjectQuery =  "(" + sProjectNameWhere + ")";
			
			if(sProjectTitleWhere != null && !sProjectTitleWhere.isEmpty())
			{
				if (sProjectQuery.isEmpty())
					sProjectQuery =  "(" + sProjectTitleWhere + ")";
				else
					sProjectQuery = "(" + sProjectQuery + " && (" + sProjectTitleWhere + "))";
			}
			
			if(sWhere != null && !sWhere.isEmpty())
			{
				if (sProjectQuery.isEmpty())
					sProjectQuery = "(" + sWhere+ ")";
				else
					sProjectQuery = "(" + sProjectQuery + " && (" + sWhere + "))";
			}
				
			System.out.println("## Where Clause Project  "+ sProjectQuery);
			// With no filters at all, an empty list is returned instead of every project.
			if(sProjectQuery.isEmpty())
				return oProjectsList;
				
	        return getProjects(context, null, sMandatorySelects,sProjectQuery);
		}catch (FrameworkException e) {
			throw e;
		}
	}

	
}
