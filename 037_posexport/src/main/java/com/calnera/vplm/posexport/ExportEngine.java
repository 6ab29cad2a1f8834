/*
 * Exports organization, person, role, project, security context, discipline, group and resource
 * table objects from the repository into a line-based command script. A public entry point opens
 * or takes an output stream and binds it to the engine while the export runs; a second stream is
 * refused while one is bound. An export runs in three phases. Each requested type and name pattern
 * is first expanded into named items. Each item is then loaded into a per-type cache together with
 * the related objects its mode pulls in, and the cached objects are finally written section by
 * section in a fixed order after a header and global commands. The cache is created by initialize
 * and dropped by reset, so every cache method needs an export in progress.
 */
package com.calnera.vplm.posexport;

import com.lanvebex.pos.resource.interfaces.IPLMxPosAbstractTable;
import com.lanvebex.pos.resource.interfaces.IPLMxPosDiscipline;
import com.lanvebex.pos.resource.interfaces.IPLMxPosEntity;
import com.lanvebex.pos.resource.interfaces.PLMxPosDisciplineServices;
import com.lanvebex.pos.resource.interfaces.PLMxPosFilter;
import com.lanvebex.pos.resource.interfaces.PLMxPosManagerAccess;
import com.lanvebex.pos.resource.interfaces.PLMxPosResourceServices;
import com.calnera.apps.common.BusinessUnit;
import com.calnera.apps.common.Company;
import com.calnera.apps.common.Department;
import com.calnera.apps.common.Organization;
import com.calnera.apps.common.Person;
import com.calnera.apps.domain.DomainConstants;
import com.calnera.apps.domain.DomainObject;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.vplm.posbusinessmodel.BusinessRole;
import com.calnera.vplm.posbusinessmodel.GroupProxy;
import com.calnera.vplm.posbusinessmodel.PeopleUtil;
import com.calnera.vplm.posbusinessmodel.Project;
import com.calnera.vplm.posbusinessmodel.SecurityContext;
import com.calnera.vplm.posexport.util.EngineServices;
import com.calnera.vplm.posexport.util.Report;
import com.calnera.vplm.posimpexp.ImpExpEngine;
import com.calnera.vplm.posimpexp.ImpExpException;
import com.calnera.vplm.posimpexp.ObjectType;
import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimpexp.util.Status;
import com.calnera.vplm.posmodel.license.LicenseInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.SelectList;
import matrix.util.StringList;

public class ExportEngine extends ImpExpEngine {
	/**
	 * Cache of loaded objects. It maps each ObjectType to a TreeMap from object key (a name, a
	 * group URI or a table identifier) to its CacheItem. It is null outside an export: initialize
	 * creates it and reset clears it.
	 */
	private HashMap _mapTypes = null;
	/**
	 * Output stream bound for one export. writeLine quietly writes nothing while it is null, and
	 * the public export methods treat a non-null value as an export already running and reject the
	 * call.
	 */
	private OutputStream _stream = null;
	/**
	 * When true, exportObjects adds the corporate section and writeProjects adds RESOURCE lines
	 * for discipline and resource-manager bindings. It is read while the sections are written.
	 */
	private boolean _isDataSetupSupport = false;

	public boolean getDataSetupSupport() {
		return _isDataSetupSupport;
	}

	public void setDataSetupSupport(boolean dataSetupSupport) {
		_isDataSetupSupport = dataSetupSupport;
	}

	//************************************************************************************************************
	private class CacheItem {
		/**
		 * Cache entry for one object: the repository object itself plus the export mode recorded
		 * for it. The load methods create it with addItem and fill the object at once with
		 * setItemObject.
		 */
		private Object _object = null;
		private Mode _exportMode = null;

		//**********************************************************************************************************
		public CacheItem(Mode mode) {
			// A mode is required so that the load methods can always compare a cached entry's mode
			// with a newly requested one.
			if (mode != null) {
				_exportMode = mode;
			} else {
				throw new IllegalArgumentException("Mode must not be null");
			}
		}

		//**********************************************************************************************************
		public Mode getMode() {
			return _exportMode;
		}

		//**********************************************************************************************************
		public Object getObject() {
			return _object;
		}

		//**********************************************************************************************************
		public void setMode(Mode mode) {
			if (mode != null) {
				// The mode is only ever raised. PARTIAL replaces LOCAL, and GLOBAL replaces LOCAL
				// or PARTIAL. Every other combination leaves the stored mode as it is, including a
				// lower mode or a mode outside these three. For example, an entry at PARTIAL asked
				// for LOCAL stays PARTIAL, and asked for GLOBAL becomes GLOBAL.
				if ((mode == Mode.LOCAL && _exportMode == null)
						|| (mode == Mode.PARTIAL && (_exportMode == null || _exportMode == Mode.LOCAL))
						|| (mode == Mode.GLOBAL && (_exportMode == null || _exportMode == Mode.LOCAL || _exportMode == Mode.PARTIAL))) {
					_exportMode = mode;
				}
			} else {
				throw new IllegalArgumentException("Export mode must not be null");
			}
		}

		//**********************************************************************************************************
		public void setObject(Object object) {
			// A null object is rejected, so an entry's object stays non-null once set.
			// isObjectLoaded and getItemObjects rely on that to tell loaded entries from missing
			// ones.
			if (object != null) {
				_object = object;
			} else {
				throw new IllegalArgumentException("Object must not be null");
			}
		}
	}

	//************************************************************************************************************
	private class AttributeComparator implements Comparator<Attribute> {

		//**********************************************************************************************************
		public AttributeComparator() {

		}

		//**********************************************************************************************************
		@Override
		public int compare(Attribute attribute1, Attribute attribute2) {
			// Orders attributes by name in case-sensitive String order, which gives
			// writeObjectAttributes a stable line order from one export to the next. Both
			// attributes must be non-null.
			if (attribute1 != null && attribute2 != null) {
				return attribute1.getName().compareTo(attribute2.getName());
			} else {
				throw new IllegalArgumentException("Object must not be null");
			}
		}

		//**********************************************************************************************************
		@Override
		public boolean equals(Object comparator) {
			// Equality is identity only, so two separate comparator instances are never equal.
			return this == comparator;
		}
	}

	//************************************************************************************************************
	final class ObjectComparator implements Comparator {

		//**********************************************************************************************************
		public ObjectComparator() {

		}

		//**********************************************************************************************************
		public int compare(Object object_1, Object object_2) {
			// Orders query result rows by their "name" value, case-sensitively. It is used to sort
			// memberships, context assignments and group members before their lines are written.
			// Each row must be a Map holding a non-null String under "name".
			if (object_1 != null && object_2 != null) {
				String name_1 = (String) (((Map) object_1).get("name"));
				String name_2 = (String) (((Map) object_2).get("name"));
				return name_1.compareTo(name_2);
			} else {
				throw new IllegalArgumentException("Object must not be null");
			}
		}

		//**********************************************************************************************************
		@Override
		public boolean equals(Object comparator) {
			return this == comparator;
		}
	}

	//************************************************************************************************************
	public ExportEngine() throws ExecutionException {
		// The base engine constructor may fail with ExecutionException; the trace calls here only
		// record entry and exit.
		super();
		getMonitor().traceEntry(ExportEngine.class.getSimpleName(), null);
		getMonitor().traceExit(ExportEngine.class.getSimpleName(), this);
	}

	//************************************************************************************************************
	private void addItem(ObjectType objectType, String objectId, Mode exportMode) throws ExportException {
		getMonitor().traceEntry("addItem", new Object[] { objectType, objectId, exportMode });
		// The per-type map is created lazily as a TreeMap, so getItemObjects later visits the keys
		// of one type in ascending String order.
		Map map = (Map) _mapTypes.get(objectType);
		if (map == null) {
			map = new TreeMap();
			_mapTypes.put(objectType, map);
		}
		CacheItem item = searchItem(objectType, objectId);
		// A duplicate key keeps the existing entry and its mode unchanged and only traces a
		// warning. Raising the mode of a known object has to go through setItemMode.
		if (item == null) {
			map.put(objectId, new CacheItem(exportMode));
		} else {
			getMonitor().traceText("Warning: object already added");
		}
		getMonitor().traceExit("addItem", null);
	}

	//************************************************************************************************************
	protected void closeFile(OutputStream stream) throws OutputFileException {
		// An IOException on close is rethrown as OutputFileException with the same message; a null
		// stream is a caller error.
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				throw new OutputFileException(e.getMessage());
			}
		} else {
			throw new IllegalArgumentException("Stream must not be null");
		}
	}

	//************************************************************************************************************
	private void exportAllObjects(Context context) throws ExportException {
		getMonitor().traceEntry("exportAllObjects", null);
		// An optional JVM system property narrows the full export. Its value is wrapped in
		// wildcards and then used as the name pattern for every type.
		String nameSearch = System.getProperty("com.calnera.vplmposexport.searchpattern");

		String searchPattern = "*";
		if (nameSearch != null) {
			// For example, a property value of "Eng" gives the pattern "*Eng*", and no property
			// leaves "*", which matches every name.
			searchPattern = "*" + nameSearch + "*";
		}
		getMonitor().traceText("Using name pattern: [" + searchPattern + "]");
		// Every type is requested in GLOBAL mode, so each match also pulls in its children and
		// members. The items are processed by loadObjects in this order, and an object cached
		// while loading an earlier item is not loaded again for a later one.
		exportObjects(context,
				new Item[] { new Item(ObjectType.COMPANY, searchPattern, Mode.GLOBAL),
						new Item(ObjectType.BUSINESSUNIT, searchPattern, Mode.GLOBAL),
						new Item(ObjectType.DEPARTMENT, searchPattern, Mode.GLOBAL),
						new Item(ObjectType.ROLE, searchPattern, Mode.GLOBAL),
						new Item(ObjectType.PROJECT, searchPattern, Mode.GLOBAL),
						new Item(ObjectType.CONTEXT, searchPattern, Mode.GLOBAL),
						new Item(ObjectType.DISCIPLINE, searchPattern, Mode.GLOBAL),
						new Item(ObjectType.RESOURCE, searchPattern, Mode.GLOBAL),
						new Item(ObjectType.PERSON, searchPattern, Mode.GLOBAL),
						new Item(ObjectType.GROUP, searchPattern, Mode.GLOBAL) });
		getMonitor().traceExit("exportAllObjects", null);
	}

	//************************************************************************************************************
	public void exportAllObjects(Context context, String scriptFile) throws ExportException {
		getMonitor().traceEntry("exportAllObjects", new Object[] { scriptFile });
		// The named file is opened for overwriting, the stream overload does the export, and the
		// stream is closed once that call returns.
		OutputStream stream = openFile(scriptFile);
		exportAllObjects(context, stream);
		closeFile(stream);
		getMonitor().traceExit("exportAllObjects", null);
	}

	//************************************************************************************************************
	public void exportAllObjects(Context context, OutputStream stream) throws ExportException {
		getMonitor().traceEntry("exportAllObjects", new Object[] { stream });
		// A null stream is rejected before any export state changes.
		if (stream != null) {
			// Only one stream can be bound at a time. The field is set for the nested export and
			// set back to null when it returns. A call made while it is set is reported and
			// rejected with UnexpectedException.
			if (_stream == null) {
				_stream = stream;
				exportAllObjects(context);
				_stream = null;
				getMonitor().traceExit("exportAllObjects", null);
			} else {
				getMonitor().traceText("Error: stream already opened");
				Report.report(this, "", "", Status.ERROR, Report.getMessage("Could not set export file"));
				getMonitor().traceExit("exportAllObjects", null);
				throw new UnexpectedException("Stream already opened");
			}
		} else {
			getMonitor().traceText("Error: stream must not be null");
			getMonitor().traceExit("exportAllObjects", null);
			throw new IllegalArgumentException("Stream must not be null");
		}
	}

	//************************************************************************************************************
	private void exportObjects(Context context, Item[] items) throws ExportException {
		getMonitor().traceEntry("exportObjects", new Object[] { items });
		if (items != null) {
			try {
				// Initialization creates an empty cache and opens the report file. A failure is
				// reported and rethrown before anything reaches the stream.
				initialize(context);
			} catch (ExportException e) {
				getMonitor().traceText("Error: couldn't initialize engine");
				Report.report(this, "", "", Status.ERROR, Report.getMessage("Could not initialize engine: ", new String[] { e.getMessage() }));
				getMonitor().traceExit("importFile", e);
				throw e;
			}
			System.out.print("Listing objects...");
			// Phase one expands the requested items. Each item's identifier is used as a name
			// pattern for its type, and every match is recorded with the mode of the item that
			// requested it.
			Vector tempVector = new Vector(items.length);
			for (int i = 0; i < items.length; i++) {
				// listObjects returns Item entries whose identifiers are the matched keys and
				// whose mode is DEFAULT. The loop below copies each entry with the requesting
				// item's mode instead.
				Item[] itemsFromType = listObjects(context, items[i].getObjectType(), items[i].getObjectId());
				tempVector.ensureCapacity(tempVector.size() + itemsFromType.length);
				for (int j = 0; j < itemsFromType.length; j++) {
					// For example, a request (ROLE, "Des*", GLOBAL) that matches the roles
					// "Designer" and "DesignLead" adds two role items, both GLOBAL.
					tempVector.addElement(new Item(itemsFromType[j].getObjectType(), itemsFromType[j].getObjectId(), items[i].getMode()));
				}
			}
			System.out.println(" done");
			System.out.print("Loading objects...");
			// Phase two loads every expanded item into the cache, together with the related
			// objects its mode requires, before any line is written. The write methods below
			// therefore see the full set of objects.
			loadObjects((Item[]) tempVector.toArray(new Item[0]));
			System.out.println(" done");
			System.out.print("Writing header & global commands...");
			// The header is comment lines only. The version, null-token and separator commands
			// that follow record the environment values that writeCommand uses for every later
			// line.
			writeHeader();
			writeVersion();
			writeNull();
			writeSeparator();
			System.out.println(" done");
			writeEmptyLine();
			System.out.print("Writing companies...");
			// Sections come in a fixed order: organizations, roles and disciplines, then projects,
			// security contexts, persons and groups. Each later section names objects whose own
			// sections are written earlier, such as a context's role, project and organization, or
			// a person's organizations and contexts.
			writeCompanies();
			System.out.println(" done");
			writeEmptyLine();
			System.out.print("Writing business units...");
			writeBusinessUnits();
			System.out.println(" done");
			writeEmptyLine();
			System.out.print("Writing departments...");
			writeDepartments();
			System.out.println(" done");
			writeEmptyLine();
			System.out.print("Writing roles...");
			writeRoles();
			System.out.println(" done");
			writeEmptyLine();
			System.out.print("Writing disciplines...");
			writeDisciplines();
			System.out.println(" done");
			writeEmptyLine();
			// The corporate section is written only with data-setup support, between disciplines
			// and projects.
			if (getDataSetupSupport()) {
				System.out.print("Writing corporate...");
				writeCorporate();
				System.out.println(" done");
				writeEmptyLine();
			}
			System.out.print("Writing projects...");
			writeProjects();
			System.out.println(" done");
			writeEmptyLine();
			System.out.print("Writing security contexts...");
			writeSecurityContexts();
			System.out.println(" done");
			writeEmptyLine();
			System.out.print("Writing persons...");
			writePersons();
			System.out.println(" done");
			writeEmptyLine();
			System.out.print("Writing groups...");
			writeGroups();
			System.out.println(" done");

			System.out.print("Writing resource tables...");
			// Resource tables come last. writeTables writes its own leading empty line, and writes
			// nothing when no table was loaded.
			writeTables();
			System.out.println(" done");

			// reset drops the cache after all sections are written; the next export builds a new
			// one in initialize.
			reset();
			getMonitor().traceExit("exportObjects", null);
		} else {
			getMonitor().traceExit("exportObjects", null);
			throw new IllegalArgumentException();
		}
	}

	//************************************************************************************************************
	public void exportObjects(Context context, Item[] items, String scriptFile) throws ExportException {
		getMonitor().traceEntry("exportObjects", new Object[] { items, scriptFile });
		// Same file handling as the full export: the named file is overwritten, the given items
		// are exported to it, and the stream is closed once the export returns.
		OutputStream stream = openFile(scriptFile);
		exportObjects(context, items, stream);
		closeFile(stream);
		getMonitor().traceExit("exportObjects", null);
	}

	//************************************************************************************************************
	public void exportObjects(Context context, Item[] items, OutputStream stream) throws ExportException {
		getMonitor().traceEntry("exportObjects", new Object[] { items, stream });
		if (stream != null) {
			// As in the full export, a stream that is already bound causes rejection, but here
			// without a report entry.
			if (_stream == null) {
				_stream = stream;
				exportObjects(context, items);
				_stream = null;
				getMonitor().traceExit("exportObjects", null);
			} else {
				getMonitor().traceText("Error: stream already opened");
				getMonitor().traceExit("exportObjects", null);
				throw new UnexpectedException("Stream already opened");
			}
		} else {
			getMonitor().traceText("Error: stream must not be null");
			getMonitor().traceExit("exportObjects", null);
			throw new IllegalArgumentException("Stream must not be null");
		}
	}

	//************************************************************************************************************
	private CacheItem getItem(ObjectType objectType, String objectId) throws ExportException {
		// Strict lookup, used where the entry must exist, such as when reading or raising its
		// mode. A missing entry is an UnexpectedException, not null.
		CacheItem item = searchItem(objectType, objectId);
		if (item != null) {
			return item;
		} else {
			throw new UnexpectedException("No item found for type " + objectType + " and identifier " + objectId);
		}
	}

	//************************************************************************************************************
	private List getItemObjectHierarchy(Object object, List hierarchy, Set keys) throws ExportException {
		getMonitor().traceEntry("getItemObjectHierarchy", new Object[] { object, hierarchy });
		// Builds a list in which each object appears after its ancestors. The parent chain is
		// walked recursively, and the object is appended only after its parent's branch has
		// returned.
		if (object != null && hierarchy != null && keys != null) {
			List list = hierarchy;
			// The identifier key, not object equality, decides whether an object is already
			// listed. A parent reached from several children is therefore added once, and a key
			// seen before ends the walk.
			String key = EngineServices.getObjectIdentifier(getContext(), object);
			if (!keys.contains(key)) {
				Object parent = null;
				try {
					// The parent lookup depends on the object's class. Organizations, projects,
					// roles and disciplines can have a parent; any other object has none and is
					// appended directly.
					if (Organization.class.isAssignableFrom(object.getClass())) {
						Organization parentOrganization = EngineServices.getParentOrganization(getContext(), (Organization) object);
						if (parentOrganization != null) {
							// The parent organization is opened only to read its type name and is
							// closed again before it is used.
							parentOrganization.open(getContext());
							// Only a parent of the same organization type belongs to the hierarchy
							if (parentOrganization.getTypeName().equals(((Organization) object).getTypeName())) {
								parent = parentOrganization;
							}
							parentOrganization.close(getContext());
						}
					} else if (Project.class.isAssignableFrom(object.getClass())) {
						parent = ((Project) object).getParentProject(getContext());
					} else if (BusinessRole.class.isAssignableFrom(object.getClass())) {
						parent = ((BusinessRole) object).getParentRole(getContext());
					} else if (IPLMxPosDiscipline.class.isAssignableFrom(object.getClass())) {
						parent = ((IPLMxPosDiscipline) object).getParentDiscipline(getContext());
					}
				} catch (MatrixException e) {
					getMonitor().traceText("Error: couldn't get object parent: " + e.getMessage());
					getMonitor().traceExit("getItemObjectHierarchy", null);
					throw new ExecutionException(e.getMessage());
				}
				getMonitor().traceObject("Parent hierarchy", parent);
				if (parent != null) {
					// Example: department D3 sits under department D2, which sits under business
					// unit B1. The result is [D2, D3], because B1's type name differs and ends the
					// chain. A later call for D2 finds its key and adds nothing.
					list = getItemObjectHierarchy(parent, list, keys);
				}
				list.add(object);
				keys.add(key);
			}
			getMonitor().traceExit("getItemObjectHierarchy", list);
			return list;
		} else {
			getMonitor().traceExit("getItemObjectHierarchy", null);
			throw new IllegalArgumentException((object == null ? "Object type" : (hierarchy == null ? "Object list" : "Key set")) + " must not be null");
		}
	}

	//************************************************************************************************************
	private Mode getItemMode(ObjectType objectType, String objectId) throws ExportException {
		// The load methods call this only after searchItemObject has found an object, so the entry
		// exists and getItem does not throw.
		return getItem(objectType, objectId).getMode();
	}

	//************************************************************************************************************
	private List getItemObjects(ObjectType objectType) throws ExportException {
		getMonitor().traceEntry("getItemObjects", new Object[] { objectType });
		if (objectType != null) {
			try {
				// objects is the output list and keys holds the identifiers already placed in it.
				// Both are shared across all entries of the type, so overlapping hierarchies are
				// merged without repeats.
				List objects = new LinkedList();
				Set keys = new HashSet();
				Map map = (Map) _mapTypes.get(objectType);
				if (map != null) {
					// Keys are visited in ascending String order. An ancestor is pulled in just
					// ahead of the first descendant visited, so the list follows name order except
					// where a parent has to come earlier.
					Iterator iterator = map.keySet().iterator();
					while (iterator.hasNext()) {
						String objectId = (String) iterator.next();
						CacheItem item = (CacheItem) map.get(objectId);
						Object object = item.getObject();
						if (object != null) {
							getMonitor().traceObject("Object", object);
							Mode mode = item.getMode();
							// GLOBAL and PARTIAL entries bring their ancestor chain with them. Any
							// other mode adds only the object itself, and that check uses equals
							// rather than the identifier key.
							if (mode == Mode.GLOBAL || mode == Mode.PARTIAL) {
								objects = getItemObjectHierarchy(object, objects, keys);
							} else {
								if (!objects.contains(object)) {
									objects.add(object);
								}
							}
						} else {
							getMonitor().traceText("Error: null object");
							// Every cached entry is expected to hold an object. A null one is
							// reported against its type and key and stops the section with
							// ExecutionException.
							Report.report(this, objectType.toString(), objectId, Status.ERROR,
									Report.getMessage("Could not get definition or hierarchy of object /P01.", new String[] { objectId }));
							throw new ExecutionException("Null export object");
						}
					}
				} else {
					getMonitor().traceText("Info: no object for specified type");
				}
				getMonitor().traceExit("getItemObjects", objects);
				return objects;
			} catch (ExportException e) {
				getMonitor().traceText("Error: couldn't get object: " + e.getMessage());
				getMonitor().traceExit("getItemObjects", null);
				throw e;
			}
		} else {
			getMonitor().traceExit("getItemObjects", null);
			throw new IllegalArgumentException("Object type must not be null");
		}
	}

	//************************************************************************************************************
	protected void initialize(Context context) throws ExportException {
		getMonitor().traceEntry("initialize", new Object[] { context });
		try {
			// The base engine is initialized first. The cache is then replaced by an empty map,
			// which discards whatever an earlier export left, and the report file is opened. An
			// ImpExpException from any of these steps becomes an InitializationException.
			super.initialize(context);
			_mapTypes = new HashMap();
			openReportFile();
		} catch (ImpExpException e) {
			getMonitor().traceText("Error: couldn't initialize engine: " + e.getMessage());
			getMonitor().traceExit("initialize", null);
			throw new InitializationException(e.getMessage());
		}
		getMonitor().traceExit("initialize", null);
	}

	//************************************************************************************************************
	private boolean isObjectLoaded(ObjectType objectType, String objectId) throws ExportException {
		// An entry counts as loaded only when it holds an object; its mode plays no part, so an
		// object cached at a lower mode still counts as loaded.
		return (searchItemObject(objectType, objectId) != null ? true : false);
	}

	//************************************************************************************************************
	private Item[] listBusinessUnits(Context context, String searchPattern) throws ExportException {
		// The three organization types share one query in listOrganizations; these wrappers only
		// fix the type.
		return listOrganizations(context, DomainConstants.TYPE_BUSINESS_UNIT, searchPattern);
	}

	//************************************************************************************************************
	private Item[] listCompanies(Context context, String searchPattern) throws ExportException {
		return listOrganizations(context, DomainConstants.TYPE_COMPANY, searchPattern);
	}

	//************************************************************************************************************
	private Item[] listDepartments(Context context, String searchPattern) throws ExportException {
		return listOrganizations(context, DomainConstants.TYPE_DEPARTMENT, searchPattern);
	}

	//************************************************************************************************************
	private Item[] listObjects(Context context, ObjectType objectType, String searchPattern) throws ExportException {
		getMonitor().traceEntry("listObjects", new Object[] { objectType, searchPattern });
		if (objectType != null) {
			Item[] items = null;
			// Each type goes to its own listing method. All of them return Item entries with mode
			// DEFAULT, which exportObjects then re-tags with the requested mode. Types not handled
			// here are rejected with IllegalArgumentException.
			if (objectType == ObjectType.BUSINESSUNIT) {
				items = listBusinessUnits(context, searchPattern);
			} else if (objectType == ObjectType.COMPANY) {
				items = listCompanies(context, searchPattern);
			} else if (objectType == ObjectType.CONTEXT) {
				items = listSecurityContexts(context, searchPattern);
			} else if (objectType == ObjectType.DEPARTMENT) {
				items = listDepartments(context, searchPattern);
			} else if (objectType == ObjectType.PERSON) {
				items = listPersons(context, searchPattern);
			} else if (objectType == ObjectType.PROJECT) {
				items = listProjects(context, searchPattern);
			} else if (objectType == ObjectType.ROLE) {
				items = listRoles(context, searchPattern);
			} else if (objectType == ObjectType.DISCIPLINE) {
				items = listDisciplines(context, searchPattern);
			} else if (objectType == ObjectType.RESOURCE)
				items = listTables(context, searchPattern);
			else if (objectType == ObjectType.GROUP) {
				items = listGroups(context, searchPattern);
			} else {
				getMonitor().traceText("Error: unmanaged object type");
				getMonitor().traceExit("listObjects", null);
				throw new IllegalArgumentException("Object type must not be null");
			}
			getMonitor().traceExit("listObjects", items);
			return items;
		} else {
			getMonitor().traceExit("listObjects", null);
			throw new IllegalArgumentException("Object type must not be null");
		}
	}

	//************************************************************************************************************
	private Item[] listOrganizations(Context context, String organizationType, String searchPattern) throws ExportException {
		getMonitor().traceEntry("listOrganizations", new Object[] { organizationType, searchPattern });
		// Only business unit, company and department types are accepted. The query is filtered by
		// a where clause that compares type with the quoted type constant, so one call returns
		// organizations of the requested type only.
		if (organizationType.equals(DomainConstants.TYPE_BUSINESS_UNIT) || organizationType.equals(DomainConstants.TYPE_COMPANY)
				|| organizationType.equals(DomainConstants.TYPE_DEPARTMENT)) {
			try {
				StringList verifySelectables = new StringList(1);
				verifySelectables.addElement("name");
				MapList organizations = Department.getOrganizations(context, searchPattern, verifySelectables, "type == \"" + organizationType + "\"");
				getMonitor().traceText("Number of organization(s) = [" + organizations.size() + "]");
				Item[] items = new Item[organizations.size()];
				for (int i = 0; i < organizations.size(); i++) {
					// The item type mirrors the organization type. Business unit and company map
					// to their own types, and the remaining accepted type, department, maps to
					// DEPARTMENT.
					ObjectType objectType = ObjectType.COMPANY;
					if (organizationType.equals(DomainConstants.TYPE_BUSINESS_UNIT)) {
						objectType = ObjectType.BUSINESSUNIT;
					} else if (organizationType.equals(DomainConstants.TYPE_COMPANY)) {
						objectType = ObjectType.COMPANY;
					} else {
						objectType = ObjectType.DEPARTMENT;
					}
					// Items are keyed by organization name, which the load methods later pass to
					// the repository search.
					items[i] = new Item(objectType, (String) organizations.get(i).get("name"), Mode.DEFAULT);
				}
				getMonitor().traceExit("listOrganizations", items);
				return items;
			} catch (FrameworkException e) {
				getMonitor().traceText("Error: couldn't list organizations: " + e.getMessage());
				getMonitor().traceExit("listOrganizations", null);
				throw new ExecutionException(e.getMessage());
			}
		} else {
			getMonitor().traceExit("listOrganizations", null);
			throw new IllegalArgumentException(organizationType == null ? "Object type must not be null" : "Invalid object type");
		}
	}

	//************************************************************************************************************
	private Item[] listPersons(Context context, String searchPattern) throws ExportException {
		getMonitor().traceEntry("listPersons", new Object[] { searchPattern });
		try {
			StringList verifySelectables = new StringList(1);
			verifySelectables.addElement("name");
			// Persons are matched on name only: the other search fields are wildcards, and only
			// the name is selected.
			MapList persons = Person.findObjects(context, DomainConstants.TYPE_PERSON, searchPattern, "*", "*", "*", null, false, verifySelectables);
			getMonitor().traceText("Number of person(s) = [" + persons.size() + "]");
			Item[] items = new Item[persons.size()];
			for (int i = 0; i < persons.size(); i++) {
				items[i] = new Item(ObjectType.PERSON, (String) persons.get(i).get("name"), Mode.DEFAULT);
			}
			getMonitor().traceExit("listPersons", items);
			return items;
		} catch (FrameworkException e) {
			getMonitor().traceText("Error: couldn't list persons: " + e.getMessage());
			getMonitor().traceExit("listProjects", null);
			throw new ExecutionException(e.getMessage());
		}
	}

	//************************************************************************************************************
	private Item[] listDisciplines(Context context, String searchPattern) throws ExportException {
		try {
			// A transaction is started on the passed context with start(false) when none is
			// active. A MatrixException from this step is ignored and the listing goes on.
			if (!context.isTransactionActive()) {
				context.start(false);
			}
		} catch (MatrixException e) {
		}
		getMonitor().traceEntry("listDisciplines", new Object[] { searchPattern });
		try {
			// The search itself runs on the engine's context from getContext(), matching the
			// pattern against discipline names. A null result is treated as no match.
			IPLMxPosDiscipline[] disciplines = PLMxPosDisciplineServices.getAllDisciplines(getContext(), searchPattern);
			if (disciplines == null)
				disciplines = new IPLMxPosDiscipline[0];
			getMonitor().traceText("Number of discipline(s) = [" + disciplines.length + "]");
			Item[] items = new Item[disciplines.length];
			for (int i = 0; i < disciplines.length; i++) {
				// Items are keyed by the discipline's V_Name attribute. The load methods use the
				// same attribute to name parents, sub-disciplines and project disciplines.
				items[i] = new Item(ObjectType.DISCIPLINE, (String) (disciplines[i].getAttributes().get("V_Name")), Mode.DEFAULT);
			}
			getMonitor().traceExit("listDisciplines", items);
			return items;
		} catch (Exception e) {
			// Every failure, whether checked or unchecked, is wrapped into an ExecutionException
			// carrying its message.
			getMonitor().traceText("Error: couldn't list disciplines: " + e.getMessage());
			getMonitor().traceExit("listDisciplines", null);
			throw new ExecutionException(e.getMessage());
		}
	}

	//************************************************************************************************************
	private Item[] listTables(Context context, String searchPattern) throws ExportException {
		try {
			// As in listDisciplines, a transaction is started when none is active, and a
			// MatrixException from that step is ignored.
			if (!context.isTransactionActive()) {
				context.start(false);
			}
		} catch (MatrixException e) {
		}
		getMonitor().traceEntry("listTables", new Object[] { searchPattern });
		try {

			// Pattern is "<table name>[:<row name>]"
			String tableName = searchPattern;
			// Example: "Tab*:R1" gives table name "Tab*" and row "R1", while "Tab*" alone keeps
			// row "*". A colon at position 0 does not split, so ":R1" stays whole as the table
			// name and the row is "*".
			int index = searchPattern.indexOf(":", 0);
			String myNode = "*";
			if (0 < index) {
				tableName = searchPattern.substring(0, index);
				myNode = searchPattern.substring(index + 1);
			}
			// The repository search returns each resource-table reference whose V_row_name matches
			// the row part. The table part is applied afterwards, as a substring test on each
			// identifier.
			PLMxPosFilter ft = new PLMxPosFilter();
			ft.setPLMType("PLMPosAbstractTable/PLMPosAbstractTableRef");
			ft.setAttributeValue("V_row_name", myNode);
			IPLMxPosEntity[] tables = PLMxPosManagerAccess.getResourceManager().search(getContext(), ft);
			if (tables == null)
				tables = new IPLMxPosEntity[0];
			List itemList = new ArrayList();
			for (int i = 0; i < tables.length; i++) {
				// Table items are keyed by the PLM identifier, which loadTable later passes to the
				// table search.
				String tableID = tables[i].getPLMIdentifier();
				// Identifiers containing the two base table reference names are excluded. Wildcards
				// are dropped from the table name, so the default pattern "*" matches every
				// identifier.
				if ((!tableID.contains("PLMPosTableRef")) && (!tableID.contains("PLMPosAdminTableRef")) && tableID.contains(tableName.replace("*", "")))
					itemList.add(new Item(ObjectType.RESOURCE, tableID, Mode.DEFAULT));
			}
			Item[] items = (Item[]) itemList.toArray(new Item[0]);
			getMonitor().traceText("Number of resource table(s) = [" + items.length + "]");
			getMonitor().traceExit("listTables", items);
			return items;
		} catch (Exception e) {
			getMonitor().traceText("Error: couldn't list resource tables: " + e.getMessage());
			getMonitor().traceExit("listTables", null);
			throw new ExecutionException(e.getMessage());
		}
	}

	//************************************************************************************************************
	private Item[] listProjects(Context context, String searchPattern) throws ExportException {
		getMonitor().traceEntry("listProjects", new Object[] { searchPattern });
		try {
			StringList verifySelectables = new StringList(1);
			verifySelectables.addElement("name");
			// Projects, roles and security contexts are listed the same way: a name pattern with
			// no extra where clause, selecting only names.
			MapList projects = Project.getProjects(context, searchPattern, verifySelectables, null);
			getMonitor().traceText("Number of project(s) = [" + projects.size() + "]");
			Item[] items = new Item[projects.size()];
			for (int i = 0; i < projects.size(); i++) {
				items[i] = new Item(ObjectType.PROJECT, (String) projects.get(i).get("name"), Mode.DEFAULT);
			}
			getMonitor().traceExit("listProjects", items);
			return items;
		} catch (FrameworkException e) {
			getMonitor().traceText("Error: couldn't list projects: " + e.getMessage());
			getMonitor().traceExit("listProjects", null);
			throw new ExecutionException(e.getMessage());
		}
	}

	//************************************************************************************************************
	private Item[] listRoles(Context context, String searchPattern) throws ExportException {
		getMonitor().traceEntry("listRoles", new Object[] { searchPattern });
		try {
			StringList verifySelectables = new StringList(1);
			verifySelectables.addElement("name");
			MapList roles = BusinessRole.getRoles(context, searchPattern, verifySelectables, null);
			getMonitor().traceText("Number of role(s) = [" + roles.size() + "]");
			Item[] items = new Item[roles.size()];
			for (int i = 0; i < roles.size(); i++) {
				items[i] = new Item(ObjectType.ROLE, (String) roles.get(i).get("name"), Mode.DEFAULT);
			}
			getMonitor().traceExit("listRoles", items);
			return items;
		} catch (FrameworkException e) {
			getMonitor().traceText("Error: couldn't list roles: " + e.getMessage());
			getMonitor().traceExit("listRoles", null);
			throw new ExecutionException(e.getMessage());
		}
	}

	//************************************************************************************************************
	private Item[] listSecurityContexts(Context context, String searchPattern) throws ExportException {
		getMonitor().traceEntry("listSecurityContexts", new Object[] { searchPattern });
		try {
			String complexSearchPattern = searchPattern;
			StringList verifySelectables = new StringList(1);
			verifySelectables.addElement("name");
			MapList securityContexts = SecurityContext.getSecurityContexts(context, complexSearchPattern, verifySelectables, null);
			getMonitor().traceText("Number of security context(s) = [" + securityContexts.size() + "]");
			Item[] items = new Item[securityContexts.size()];
			for (int i = 0; i < securityContexts.size(); i++) {
				items[i] = new Item(ObjectType.CONTEXT, (String) securityContexts.get(i).get("name"), Mode.DEFAULT);
			}
			getMonitor().traceExit("listSecurityContexts", items);
			return items;
		} catch (FrameworkException e) {
			getMonitor().traceText("Error: couldn't list security contexts: " + e.getMessage());
			getMonitor().traceExit("listSecurityContexts", null);
			throw new ExecutionException(e.getMessage());
		}
	}

	//************************************************************************************************************
	private Item[] listGroups(Context context, String searchPattern) throws ExportException {
		getMonitor().traceEntry("listGroups", new Object[] { searchPattern });
		try {
			Item[] items = new Item[] {};
			// A null or blank pattern returns an empty array without any query.
			if (searchPattern == null || searchPattern.trim().isEmpty()) {
				return items;
			}
			StringList verifySelectables = new StringList(1);
			verifySelectables.addElement(GroupProxy.SELECT_ATTR_GROUP_URI);
			StringList inputURIs = new StringList();
			inputURIs.addElement(searchPattern);
			// The pattern is converted to the RDF-compatible URI form and used in a where clause
			// on the group URI attribute, so groups are matched by URI, not by name.
			StringList groupURIs = GroupProxy.getRDFCompatibleGroupURI(inputURIs);
			String innerSelect = GroupProxy.buildWhereClause(GroupProxy.SELECT_ATTR_GROUP_URI, groupURIs);
			MapList groups = GroupProxy.getGroups(context, verifySelectables, innerSelect);
			getMonitor().traceText("Number of group(s) = [" + groups.size() + "]");
			if (groups != null && !groups.isEmpty()) {
				items = new Item[groups.size()];
				for (int i = 0; i < groups.size(); i++) {
					// Group items are keyed by their URI, which loadGroup later passes to the
					// group search.
					items[i] = new Item(ObjectType.GROUP, (String) groups.get(i).get(GroupProxy.SELECT_ATTR_GROUP_URI), Mode.DEFAULT);
				}
			}

			getMonitor().traceExit("listGroups", items);
			return items;
		} catch (FrameworkException e) {
			getMonitor().traceText("Error: couldn't list groups: " + e.getMessage());
			getMonitor().traceExit("listGroups", null);
			throw new ExecutionException(e.getMessage());
		}
	}

	//************************************************************************************************************
	private void loadBusinessUnit(String businessUnitName, Mode exportMode) throws ExportException {
		getMonitor().traceEntry("loadBusinessUnit", new Object[] { businessUnitName, exportMode });
		try {
			BusinessUnit businessUnit = (BusinessUnit) searchItemObject(ObjectType.BUSINESSUNIT, businessUnitName);
			// Every load method follows this pattern. It acts only when the key is not cached or
			// the requested mode compares greater than the cached one under Mode.compareTo.
			// Otherwise the call does nothing, and that is what ends the recursion between related
			// objects. Example: department D at PARTIAL loads its parent business unit B at
			// PARTIAL; if B is already cached at PARTIAL, that call returns at once.
			if (businessUnit == null || 0 < exportMode.compareTo(getItemMode(ObjectType.BUSINESSUNIT, businessUnitName))) {
				if (businessUnit == null) {
					try {
						// An uncached unit is fetched and cached before its relations are
						// followed. Any path that leads back to it during the recursion then finds
						// it cached.
						businessUnit = EngineServices.searchBusinessUnit(getContext(), businessUnitName);
					} catch (ImpExpException e) {
						throw new ExecutionException(e.getMessage());
					}
					if (businessUnit != null) {
						addItem(ObjectType.BUSINESSUNIT, businessUnitName, exportMode);
						setItemObject(ObjectType.BUSINESSUNIT, businessUnitName, businessUnit);
					}
				} else {
					// A cached unit asked for a higher mode has its mode raised, and its relations
					// are followed again with the new mode.
					setItemMode(ObjectType.BUSINESSUNIT, businessUnitName, exportMode);
				}
				if (businessUnit != null) {
					// PARTIAL and GLOBAL pull in the parent at PARTIAL: as a company when the
					// parent is one, otherwise as a business unit.
					if (exportMode == Mode.GLOBAL || exportMode == Mode.PARTIAL) {
						Organization parent = null;
						try {
							parent = EngineServices.getParentOrganization(getContext(), businessUnit);
						} catch (ImpExpException e) {
							throw new ExecutionException(e.getMessage());
						}
						getMonitor().traceObject("Parent organization", parent);
						try {
							if (Company.class.isAssignableFrom(parent.getClass())) {
								loadCompany(parent.getName(), Mode.PARTIAL);
							} else {
								loadBusinessUnit(parent.getName(), Mode.PARTIAL);
							}
						} catch (FrameworkException e) {
							getMonitor().traceText("Error: couldn't load parent organization of business unit " + businessUnitName + ":" + e.getMessage());
							throw new ExecutionException(e.getMessage());
						}
					}
					if (exportMode == Mode.GLOBAL) {
						try {
							StringList verifySelectables = new StringList(1);
							verifySelectables.addElement("name");
							// GLOBAL descends one level per call. Direct child business units and
							// departments are loaded GLOBAL, so they recurse further, while member
							// persons are loaded PARTIAL and bring only their own parents and
							// contexts.
							MapList subordinateOrganizations = businessUnit.getBusinessUnits(getContext(), 1, verifySelectables, false);
							if (subordinateOrganizations != null) {
								for (int i = 0; i < subordinateOrganizations.size(); i++) {
									loadBusinessUnit((String) subordinateOrganizations.get(i).get("name"), Mode.GLOBAL);
								}
							}
						} catch (FrameworkException e) {
							getMonitor().traceText("Error: couldn't load child business units of business unit " + businessUnitName + ": " + e.getMessage());
							throw new ExecutionException(e.getMessage());
						}
					}
					if (exportMode == Mode.GLOBAL) {
						try {
							StringList verifySelectables = new StringList(1);
							verifySelectables.addElement("name");
							MapList departments = businessUnit.getDepartments(getContext(), 1, verifySelectables);
							if (departments != null) {
								for (int i = 0; i < departments.size(); i++) {
									loadDepartment((String) departments.get(i).get("name"), Mode.GLOBAL);
								}
							}
						} catch (FrameworkException e) {
							getMonitor().traceText("Error: couldn't load departments of business unit " + businessUnitName + ": " + e.getMessage());
							throw new ExecutionException(e.getMessage());
						}
					}
					if (exportMode == Mode.GLOBAL) {
						try {
							StringList verifySelectables = new StringList(1);
							verifySelectables.addElement("name");
							MapList persons = businessUnit.getMemberPersons(getContext(), verifySelectables, null, null);
							if (persons != null) {
								for (int i = 0; i < persons.size(); i++) {
									loadPerson((String) persons.get(i).get("name"), Mode.PARTIAL);
								}
							}
						} catch (FrameworkException e) {
							getMonitor().traceText("Error: couldn't load members of business unit " + businessUnitName + ": " + e.getMessage());
							throw new ExecutionException(e.getMessage());
						}
					}
				} else {
					// A name the repository search does not find fails the whole load with
					// ExecutionException.
					throw new ExecutionException("Couldn't load business unit " + businessUnitName);
				}
			} else {
				getMonitor().traceText("Info: business unit already loaded");
			}
			getMonitor().traceExit("loadBusinessUnit", businessUnit);
		} catch (ExportException e) {
			getMonitor().traceText("Error: couldn't load business unit: " + e.getMessage());
			getMonitor().traceExit("loadBusinessUnit", null);
			throw e;
		}
	}

	//************************************************************************************************************
	private void loadCompany(String companyName, Mode exportMode) throws ExportException {
		getMonitor().traceEntry("loadCompany", new Object[] { companyName, exportMode });
		try {
			Company company = (Company) searchItemObject(ObjectType.COMPANY, companyName);
			if (company == null || 0 < exportMode.compareTo(getItemMode(ObjectType.COMPANY, companyName))) {
				if (company == null) {
					try {
						company = EngineServices.searchCompany(getContext(), companyName);
					} catch (ImpExpException e) {
						throw new ExecutionException(e.getMessage());
					}
					if (company != null) {
						addItem(ObjectType.COMPANY, companyName, exportMode);
						setItemObject(ObjectType.COMPANY, companyName, company);
					}
				} else {
					setItemMode(ObjectType.COMPANY, companyName, exportMode);
				}
				if (company != null) {
					if (exportMode == Mode.GLOBAL || exportMode == Mode.PARTIAL) {
						Company parent = null;
						try {
							// Only a parent company is followed upward; a company without one ends
							// the chain there.
							parent = EngineServices.getParentCompany(getContext(), company);
						} catch (ImpExpException e) {
							throw new ExecutionException(e.getMessage());
						}
						if (parent != null) {
							getMonitor().traceObject("Parent company", parent);
							try {
								loadCompany(parent.getName(), Mode.PARTIAL);
							} catch (FrameworkException e) {
								getMonitor().traceText("Error: couldn't load parent company of company " + companyName + ":" + e.getMessage());
								throw new ExecutionException(e.getMessage());
							}
						}
					}
					if (exportMode == Mode.GLOBAL) {
						try {
							StringList verifySelectables = new StringList(1);
							verifySelectables.addElement("name");
							// GLOBAL loads subsidiaries, business units and departments at GLOBAL,
							// then employees and members at PARTIAL. A person found in both lists
							// is processed once, because the second call finds the entry at the
							// same mode.
							MapList subsidiaries = company.getSubsidiaries(getContext(), verifySelectables);
							if (subsidiaries != null) {
								for (int i = 0; i < subsidiaries.size(); i++) {
									loadCompany((String) subsidiaries.get(i).get("name"), Mode.GLOBAL);
								}
							}
						} catch (FrameworkException e) {
							getMonitor().traceText("Error: couldn't load subsidiaries of company " + companyName + ": " + e.getMessage());
							throw new ExecutionException(e.getMessage());
						}
					}
					if (exportMode == Mode.GLOBAL) {
						try {
							StringList verifySelectables = new StringList(1);
							verifySelectables.addElement("name");
							MapList businessUnits = company.getBusinessUnits(getContext(), 1, verifySelectables, false);
							if (businessUnits != null) {
								for (int i = 0; i < businessUnits.size(); i++) {
									loadBusinessUnit((String) businessUnits.get(i).get("name"), Mode.GLOBAL);
								}
							}
						} catch (FrameworkException e) {
							getMonitor().traceText("Error: couldn't load business units of company " + companyName + ": " + e.getMessage());
							throw new ExecutionException(e.getMessage());
						}
					}
					if (exportMode == Mode.GLOBAL) {
						try {
							StringList verifySelectables = new StringList(1);
							verifySelectables.addElement("name");
							MapList departments = company.getDepartments(getContext(), 1, verifySelectables);
							if (departments != null) {
								for (int i = 0; i < departments.size(); i++) {
									loadDepartment((String) departments.get(i).get("name"), Mode.GLOBAL);
								}
							}
						} catch (FrameworkException e) {
							getMonitor().traceText("Error: couldn't load departments " + companyName + ": " + e.getMessage());
							throw new ExecutionException(e.getMessage());
						}
					}
					if (exportMode == Mode.GLOBAL) {
						try {
							StringList verifySelectables = new StringList(1);
							verifySelectables.addElement("name");
							MapList persons = company.getPersons(getContext(), verifySelectables, null, null);
							if (persons != null) {
								for (int i = 0; i < persons.size(); i++) {
									loadPerson((String) persons.get(i).get("name"), Mode.PARTIAL);
								}
							}
						} catch (FrameworkException e) {
							getMonitor().traceText("Error: couldn't load employees " + companyName + ": " + e.getMessage());
							throw new ExecutionException(e.getMessage());
						}
					}
					if (exportMode == Mode.GLOBAL) {
						try {
							StringList verifySelectables = new StringList(1);
							verifySelectables.addElement("name");
							MapList persons = company.getMemberPersons(getContext(), verifySelectables, null, null);
							if (persons != null) {
								for (int i = 0; i < persons.size(); i++) {
									loadPerson((String) persons.get(i).get("name"), Mode.PARTIAL);
								}
							}
						} catch (FrameworkException e) {
							getMonitor().traceText("Error: couldn't load members " + companyName + ": " + e.getMessage());
							throw new ExecutionException(e.getMessage());
						}
					}
				} else {
					throw new ExecutionException("Couldn't load company " + companyName);
				}
			} else {
				getMonitor().traceText("Info: company already loaded");
			}
			getMonitor().traceExit("loadCompany", company);
		} catch (ExportException e) {
			getMonitor().traceText("Error: couldn't load company: " + e.getMessage());
			getMonitor().traceExit("loadCompany", null);
			throw e;
		}
	}

	//************************************************************************************************************
	private void loadDepartment(String departmentName, Mode exportMode) throws ExportException {
		getMonitor().traceEntry("loadDepartment", new Object[] { departmentName, exportMode });
		try {
			Department department = (Department) searchItemObject(ObjectType.DEPARTMENT, departmentName);
			if (department == null || 0 < exportMode.compareTo(getItemMode(ObjectType.DEPARTMENT, departmentName))) {
				if (department == null) {
					try {
						department = EngineServices.searchDepartment(getContext(), departmentName);
					} catch (ImpExpException e) {
						throw new ExecutionException(e.getMessage());
					}
					if (department != null) {
						addItem(ObjectType.DEPARTMENT, departmentName, exportMode);
						setItemObject(ObjectType.DEPARTMENT, departmentName, department);
					}
				} else {
					setItemMode(ObjectType.DEPARTMENT, departmentName, exportMode);
				}
				if (department != null) {
					if (exportMode == Mode.GLOBAL || exportMode == Mode.PARTIAL) {
						Organization parent = null;
						try {
							// A department's parent may be a company, a business unit or another
							// department, and is loaded PARTIAL with the matching method. A parent
							// of any other class fails the load.
							parent = EngineServices.getParentOrganization(getContext(), department);
						} catch (ImpExpException e) {
							throw new ExecutionException(e.getMessage());
						}
						getMonitor().traceObject("Parent organization", parent);
						try {
							if (Company.class.isAssignableFrom(parent.getClass())) {
								loadCompany(parent.getName(), Mode.PARTIAL);
							} else if (BusinessUnit.class.isAssignableFrom(parent.getClass())) {
								loadBusinessUnit(parent.getName(), Mode.PARTIAL);
							} else if (Department.class.isAssignableFrom(parent.getClass())) {
								loadDepartment(parent.getName(), Mode.PARTIAL);
							} else {
								getMonitor().traceText("Error: unexpected parent organization class " + parent.getClass() + " for department " + departmentName);
								throw new ExecutionException("Error: unexpected parent organization class " + parent.getClass() + " for department " + departmentName);
							}
						} catch (FrameworkException e) {
							getMonitor().traceText("Error: couldn't load parent organization of department " + departmentName + ":" + e.getMessage());
							throw new ExecutionException(e.getMessage());
						}
					}
					if (exportMode == Mode.GLOBAL) {
						try {
							StringList verifySelectables = new StringList(1);
							verifySelectables.addElement("name");
							// GLOBAL descends to direct sub-departments at GLOBAL and to member
							// persons at PARTIAL.
							MapList subordinateOrganizations = department.getDepartments(getContext(), 1, verifySelectables);
							if (subordinateOrganizations != null) {
								for (int i = 0; i < subordinateOrganizations.size(); i++) {
									loadDepartment((String) subordinateOrganizations.get(i).get("name"), Mode.GLOBAL);
								}
							}
						} catch (FrameworkException e) {
							getMonitor().traceText("Error: couldn't load child departments of department " + departmentName + " : " + e.getMessage());
							throw new ExecutionException(e.getMessage());
						}
					}
					if (exportMode == Mode.GLOBAL) {
						try {
							StringList verifySelectables = new StringList(1);
							verifySelectables.addElement("name");
							MapList persons = department.getMemberPersons(getContext(), verifySelectables, null, null);
							if (persons != null) {
								for (int i = 0; i < persons.size(); i++) {
									loadPerson((String) persons.get(i).get("name"), Mode.PARTIAL);
								}
							}
						} catch (FrameworkException e) {
							getMonitor().traceText("Error: couldn't load members of department " + departmentName + ": " + e.getMessage());
							throw new ExecutionException(e.getMessage());
						}
					}
				} else {
					throw new ExecutionException("Couldn't load department " + departmentName);
				}
			} else {
				getMonitor().traceText("Info: department already loaded");
			}
			getMonitor().traceExit("loadDepartment", department);
		} catch (ExportException e) {
			getMonitor().traceText("Error: couldn't load department: " + e.getMessage());
			getMonitor().traceExit("loadDepartment", null);
			throw e;
		}
	}

	//************************************************************************************************************
	private void loadObjects(Item[] items) throws ExportException {
		getMonitor().traceEntry("loadObjects", new Object[] { items });
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				getMonitor().traceObject("Object type[" + i + "]", items[i].getObjectType());
				getMonitor().traceObject("Object id[" + i + "]", items[i].getObjectId());
				getMonitor().traceObject("Export mode[" + i + "]", items[i].getMode());
				ObjectType objectType = items[i].getObjectType();
				String objectId = items[i].getObjectId();
				Mode exportMode = items[i].getMode();
				// Items whose object is already cached are skipped, whatever mode they request. An
				// object first reached as a relation of an earlier item therefore keeps the mode
				// it was loaded with. In the full export, for instance, persons already loaded
				// PARTIAL through their companies are not loaded again for the later GLOBAL person
				// items.
				if (!isObjectLoaded(objectType, objectId)) {
					// Dispatch by type mirrors listObjects. An unknown type is traced and rejected
					// with ExecutionException.
					if (objectType.equals(ObjectType.BUSINESSUNIT)) {
						loadBusinessUnit(objectId, exportMode);
					} else if (objectType.equals(ObjectType.COMPANY)) {
						loadCompany(objectId, exportMode);
					} else if (objectType.equals(ObjectType.CONTEXT)) {
						loadSecurityContext(objectId, exportMode);
					} else if (objectType.equals(ObjectType.DEPARTMENT)) {
						loadDepartment(objectId, exportMode);
					} else if (objectType.equals(ObjectType.PERSON)) {
						loadPerson(objectId, exportMode);
					} else if (objectType.equals(ObjectType.PROJECT)) {
						loadProject(objectId, exportMode);
					} else if (objectType.equals(ObjectType.ROLE)) {
						loadRole(objectId, exportMode);
					} else if (objectType.equals(ObjectType.DISCIPLINE)) {
						loadDiscipline(objectId, exportMode);
					} else if (objectType.equals(ObjectType.RESOURCE))
						loadTable(objectId, exportMode);
					else if (objectType.equals(ObjectType.GROUP))
						loadGroup(objectId, exportMode);
					else {
						getMonitor().traceText("Error: invalid object type [" + objectType + "]");
						getMonitor().traceExit("loadObjects", null);
						throw new ExecutionException("Invalid object type " + objectType);
					}
				} else {
					getMonitor().traceText("Info: load unnecessary");
				}
			}
			getMonitor().traceExit("loadObjects", null);
		} else {
			getMonitor().traceExit("loadObjects", null);
			throw new IllegalArgumentException();
		}
	}

	//************************************************************************************************************
	private void loadPerson(String personName, Mode exportMode) throws ExportException {
		getMonitor().traceEntry("loadPerson", new Object[] { personName, exportMode });
		try {
			Person person = (Person) searchItemObject(ObjectType.PERSON, personName);
			if (person == null || 0 < exportMode.compareTo(getItemMode(ObjectType.PERSON, personName))) {
				if (person == null) {
					try {
						person = EngineServices.searchPerson(getContext(), personName);
					} catch (ImpExpException e) {
						throw new ExecutionException(e.getMessage());
					}
					if (person != null) {
						addItem(ObjectType.PERSON, personName, exportMode);
						setItemObject(ObjectType.PERSON, personName, person);
					}
				} else {
					setItemMode(ObjectType.PERSON, personName, exportMode);
				}
				if (person != null) {
					if (exportMode == Mode.GLOBAL || exportMode == Mode.PARTIAL) {
						try {
							// PARTIAL and GLOBAL need a company. When the person has one, it is
							// loaded PARTIAL. Without one, a warning goes to standard output, the
							// person's entry is removed and the method returns. The person is then
							// absent from the person section and from every later cache check.
							Company parent = person.getCompany(getContext());
							getMonitor().traceObject("Parent company", parent);
							if (parent != null) {
								try {
									loadCompany(parent.getName(), Mode.PARTIAL);
								} catch (FrameworkException e) {
									getMonitor().traceText("Error: couldn't load parent company:" + e.getMessage());
									getMonitor().traceExit("loadCompany", null);
									throw new ExecutionException(e.getMessage());
								}
							} else {
								System.out.println("Warning: Person \"" + personName + "\" is not associated to a Company - skipped");
								removeItem(ObjectType.PERSON, personName);
								return;
							}
						} catch (FrameworkException e) {
							throw new ExecutionException(e.getMessage());
						}
					}
					if (exportMode == Mode.GLOBAL || exportMode == Mode.PARTIAL) {
						try {
							StringList verifySelectables = new StringList(1);
							verifySelectables.addElement("name");
							// Each security context assigned to the person is loaded PARTIAL,
							// which in turn loads that context's role, project and organization.
							MapList securityContexts = SecurityContext.getSecurityContexts(getContext(), person, "*", verifySelectables, null);
							if (securityContexts != null) {
								getMonitor().traceText("Number of assigned security context(s): " + securityContexts.size());
								for (int i = 0; i < securityContexts.size(); i++) {
									loadSecurityContext((String) securityContexts.get(i).get("name"), Mode.PARTIAL);
								}
							}
						} catch (FrameworkException e) {
							getMonitor().traceText("Error: couldn't load assignees:" + e.getMessage());
							throw new ExecutionException(e.getMessage());
						}
					}
					if (exportMode == Mode.GLOBAL) {
						try {
							StringList verifySelectables = new StringList(1);
							verifySelectables.addElement("type");
							verifySelectables.addElement("name");
							// GLOBAL follows the person's member relationships one level and loads
							// each business unit, company or department found there at PARTIAL.
							// Related objects of other types are ignored.
							MapList organizations = person.getRelatedObjects(getContext(), Person.RELATIONSHIP_MEMBER, "*", verifySelectables,
									DomainConstants.EMPTY_STRINGLIST, true, false, (short) 1, "", "");
							if (organizations != null) {
								for (int i = 0; i < organizations.size(); i++) {
									String type = (String) organizations.get(i).get("type");
									if (type.equals(DomainConstants.TYPE_BUSINESS_UNIT)) {
										loadBusinessUnit((String) organizations.get(i).get("name"), Mode.PARTIAL);
									} else if (type.equals(DomainConstants.TYPE_COMPANY)) {
										loadCompany((String) organizations.get(i).get("name"), Mode.PARTIAL);
									} else if (type.equals(DomainConstants.TYPE_DEPARTMENT)) {
										loadDepartment((String) organizations.get(i).get("name"), Mode.PARTIAL);
									}
								}
							}
						} catch (FrameworkException e) {
							getMonitor().traceText("Error: couldn't load memberships: " + e.getMessage());
							throw new ExecutionException(e.getMessage());
						}
					}
				} else if (person == null) {
					throw new ExecutionException("Couldn't load person " + personName);
				}
			} else {
				getMonitor().traceText("Info: person already loaded");
			}
			getMonitor().traceExit("loadPerson", person);
		} catch (ExportException e) {
			getMonitor().traceText("Error: couldn't load person: " + e.getMessage());
			getMonitor().traceExit("loadPerson", null);
			throw e;
		}
	}

	//************************************************************************************************************
	private void loadDiscipline(String disciplineName, Mode exportMode) throws ExportException {
		getMonitor().traceEntry("loadDiscipline", new Object[] { disciplineName, exportMode });
		try {
			IPLMxPosDiscipline discipline = (IPLMxPosDiscipline) searchItemObject(ObjectType.DISCIPLINE, disciplineName);
			if (discipline == null || 0 < exportMode.compareTo(getItemMode(ObjectType.DISCIPLINE, disciplineName))) {
				if (discipline == null) {
					try {
						discipline = EngineServices.searchDiscipline(getContext(), disciplineName);
					} catch (ImpExpException e) {
						throw new ExecutionException(e.getMessage());
					}
					if (discipline != null) {
						addItem(ObjectType.DISCIPLINE, disciplineName, exportMode);
						setItemObject(ObjectType.DISCIPLINE, disciplineName, discipline);
					}
				} else {
					setItemMode(ObjectType.DISCIPLINE, disciplineName, exportMode);
				}
				if (discipline != null) {
					if (exportMode == Mode.GLOBAL || exportMode == Mode.PARTIAL) {
						IPLMxPosDiscipline parent = null;
						try {
							// The parent discipline is read from the object and loaded PARTIAL
							// under its V_Name.
							parent = discipline.getParentDiscipline(getContext());
							getMonitor().traceObject("Parent discipline", parent);
							try {
								if (parent != null) {
									loadDiscipline((String) (parent.getAttributes().get("V_Name")), Mode.PARTIAL);
								}

							} catch (FrameworkException e) {
								getMonitor().traceText("Error: couldn't load parent discipline:" + e.getMessage());
								getMonitor().traceExit("loadDiscipline", null);
								throw new ExecutionException(e.getMessage());
							}
						} catch (FrameworkException e) {
							throw new ExecutionException(e.getMessage());
						}
					}

					if (exportMode == Mode.GLOBAL || exportMode == Mode.PARTIAL) {
						try {
							// Projects that use the discipline are loaded with the discipline's
							// own mode, not PARTIAL. A GLOBAL discipline therefore makes its
							// projects GLOBAL, and they in turn load their child projects and
							// their disciplines.
							StringList projects = PLMxPosDisciplineServices.getProjectsForDiscipline(getContext(), discipline);
							if (projects != null) {
								for (int i = 0; i < projects.size(); i++) {
									loadProject(projects.get(i), exportMode);
								}
							}
						} catch (FrameworkException e) {
							getMonitor().traceText("Error: couldn't load projects:" + e.getMessage());
							throw new ExecutionException(e.getMessage());
						}
					}

					if (exportMode == Mode.GLOBAL) {
						try {
							// GLOBAL also descends to the sub-disciplines, each loaded GLOBAL
							// under its V_Name.
							IPLMxPosDiscipline[] children = discipline.getSubDisciplines(getContext());
							if (children != null) {
								for (int i = 0; i < children.length; i++) {
									loadDiscipline((String) (children[i].getAttributes().get("V_Name")), Mode.GLOBAL);
								}
							}

						} catch (FrameworkException e) {
							getMonitor().traceText("Error: couldn't load children: " + e.getMessage());
							throw new ExecutionException(e.getMessage());
						}
					}
				} else if (discipline == null) {
					throw new ExecutionException("Couldn't load discipline " + disciplineName);
				}
			} else {
				getMonitor().traceText("Info: discipline already loaded");
			}
			getMonitor().traceExit("loadDiscipline", discipline);
		} catch (ExportException e) {
			getMonitor().traceText("Error: couldn't load discipline: " + e.getMessage());
			getMonitor().traceExit("loadDiscipline", null);
			throw e;
		}
	}

	//************************************************************************************************************
	private void loadTable(String tableName, Mode exportMode)
			throws ExportException {
		getMonitor().traceEntry("loadTable", new Object[] { tableName, exportMode });
		try {
			// Resource tables are cached like the other types but have no relations to follow, so
			// the mode only decides whether an existing entry's mode is raised.
			IPLMxPosAbstractTable table = (IPLMxPosAbstractTable) searchItemObject(
					ObjectType.RESOURCE, tableName);
			if (table == null
					|| 0 < exportMode.compareTo(getItemMode(
							ObjectType.RESOURCE, tableName))) {
				if (table == null) {
					try {
						table = EngineServices.searchTable(getContext(),
								tableName);
					} catch (ImpExpException e) {
						throw new ExecutionException(e.getMessage());
					}
					if (table != null) {
						addItem(ObjectType.RESOURCE, tableName, exportMode);
						setItemObject(ObjectType.RESOURCE, tableName, table);
					}
				} else {
					setItemMode(ObjectType.RESOURCE, tableName, exportMode);
				}

				// A null table at this point means the repository search found nothing for the
				// identifier, which fails the load.
				if (table == null) {
					throw new ExecutionException("Couldn't load resource table "
							+ tableName);
				}

			} else {
				getMonitor().traceText("Info: resource table already loaded");
			}

			getMonitor().traceExit("loadTable", table);
		} catch (ExportException e) {
			getMonitor().traceText(
					"Error: couldn't load resource table: " + e.getMessage());
			getMonitor().traceExit("loadTable", null);
			throw e;
		}

	}

	//************************************************************************************************************
	private void loadProject(String projectName, Mode exportMode) throws ExportException {
		getMonitor().traceEntry("loadProject", new Object[] { projectName, exportMode });
		try {
			Project project = (Project) searchItemObject(ObjectType.PROJECT, projectName);
			if (project == null || 0 < exportMode.compareTo(getItemMode(ObjectType.PROJECT, projectName))) {
				if (project == null) {
					try {
						project = EngineServices.searchProject(getContext(), projectName);
					} catch (ImpExpException e) {
						throw new ExecutionException(e.getMessage());
					}
					if (project != null) {
						addItem(ObjectType.PROJECT, projectName, exportMode);
						setItemObject(ObjectType.PROJECT, projectName, project);
					}
				} else {
					setItemMode(ObjectType.PROJECT, projectName, exportMode);
				}
				if (project != null) {
					if (exportMode == Mode.GLOBAL || exportMode == Mode.PARTIAL) {
						Project parent = null;
						try {
							// The parent project, if any, is loaded PARTIAL under the name read
							// through getInfo.
							parent = project.getParentProject(getContext());
						} catch (FrameworkException e) {
							throw new ExecutionException(e.getMessage());
						}
						if (parent != null) {
							getMonitor().traceObject("Parent project", parent);
							try {
								loadProject(parent.getInfo(getContext(), "name"), Mode.PARTIAL);
							} catch (FrameworkException e) {
								getMonitor().traceText("Error: couldn't load parent project:" + e.getMessage());
								throw new ExecutionException(e.getMessage());
							}
						}
					}
					if (exportMode == Mode.GLOBAL) {
						try {
							StringList verifySelectables = new StringList(1);
							verifySelectables.addElement("name");
							// GLOBAL descends to the direct child projects, each loaded GLOBAL.
							MapList childProjects = project.getChildProjects(getContext(), 1, verifySelectables, null);
							if (childProjects != null) {
								for (int i = 0; i < childProjects.size(); i++) {
									loadProject((String) childProjects.get(i).get("name"), Mode.GLOBAL);
								}
							}
						} catch (FrameworkException e) {
							getMonitor().traceText("Error: couldn't load child projects: " + e.getMessage());
							throw new ExecutionException(e.getMessage());
						}
					}
					if (exportMode == Mode.GLOBAL) {
						try {
							// A transaction is started on the engine context when none is active,
							// before the discipline services are queried, as in listDisciplines.
							if (!getContext().isTransactionActive())
								getContext().start(false);
							// The project's disciplines are loaded PARTIAL. They bring their
							// parents and, at PARTIAL, their own projects, but not their
							// sub-disciplines.
							IPLMxPosDiscipline[] disciplines = PLMxPosDisciplineServices.getDisciplinesForProject(getContext(), projectName);
							if (disciplines != null) {
								for (int i = 0; i < disciplines.length; i++) {
									loadDiscipline((String) (disciplines[i].getAttributes().get("V_Name")), Mode.PARTIAL);
								}
							}
						} catch (Exception e) {
							// This catch takes any Exception, including an ExportException from
							// the nested discipline loads, and rethrows it as ExecutionException
							// with the same message.
							getMonitor().traceText("Error: couldn't load child disciplines: " + e.getMessage());
							throw new ExecutionException(e.getMessage());
						}
					}
				} else {
					throw new ExecutionException("Couldn't load project " + projectName);
				}
			} else {
				getMonitor().traceText("Info: project already loaded");
			}
			getMonitor().traceExit("loadProject", project);
		} catch (ExportException e) {
			getMonitor().traceText("Error: couldn't load project: " + e.getMessage());
			getMonitor().traceExit("loadProject", null);
			throw e;
		}
	}

	//************************************************************************************************************
	private void loadRole(String roleName, Mode exportMode) throws ExportException {
		getMonitor().traceEntry("loadRole", new Object[] { roleName, exportMode });
		try {
			BusinessRole role = (BusinessRole) searchItemObject(ObjectType.ROLE, roleName);
			if (role == null || 0 < exportMode.compareTo(getItemMode(ObjectType.ROLE, roleName))) {
				if (role == null) {
					try {
						role = EngineServices.searchRole(getContext(), roleName);
					} catch (ImpExpException e) {
						throw new ExecutionException(e.getMessage());
					}
					if (role != null) {
						addItem(ObjectType.ROLE, roleName, exportMode);
						setItemObject(ObjectType.ROLE, roleName, role);
					}
				} else {
					setItemMode(ObjectType.ROLE, roleName, exportMode);
				}
				if (role != null) {
					if (exportMode == Mode.GLOBAL || exportMode == Mode.PARTIAL) {
						BusinessRole parent = null;
						try {
							// The parent role, if any, is loaded PARTIAL under the name read
							// through getInfo, as for projects.
							parent = role.getParentRole(getContext());
						} catch (FrameworkException e) {
							throw new ExecutionException(e.getMessage());
						}
						if (parent != null) {
							getMonitor().traceObject("Parent role", parent);
							try {
								loadRole(parent.getInfo(getContext(), "name"), Mode.PARTIAL);
							} catch (FrameworkException e) {
								getMonitor().traceText("Error: couldn't load parent role:" + e.getMessage());
								throw new ExecutionException(e.getMessage());
							}
						}
					}
					if (exportMode == Mode.GLOBAL) {
						try {
							StringList verifySelectables = new StringList(1);
							verifySelectables.addElement("name");
							// GLOBAL descends to the direct child roles, each loaded GLOBAL.
							MapList childRoles = role.getChildRoles(getContext(), 1, verifySelectables, null);
							if (childRoles != null) {
								for (int i = 0; i < childRoles.size(); i++) {
									loadRole((String) childRoles.get(i).get("name"), Mode.GLOBAL);
								}
							}
						} catch (FrameworkException e) {
							getMonitor().traceText("Error: couldn't load child roles: " + e.getMessage());
							throw new ExecutionException(e.getMessage());
						}
					}
					if (exportMode == Mode.GLOBAL) {
						try {
							StringList verifySelectables = new StringList("name");
							verifySelectables.addElement("type");
							// GLOBAL also loads each organization the role applies to at PARTIAL,
							// choosing the method by the row's type. Null rows and other types are
							// skipped.
							MapList organizations = role.getApplicableOrganizations(getContext(), "*", verifySelectables, null);
							if (organizations != null) {
								for (int i = 0; i < organizations.size(); i++) {
									Map bag = organizations.get(i);
									if (bag != null) {
										String type = (String) bag.get("type");
										if (Organization.TYPE_BUSINESS_UNIT.equals(type)) {
											loadBusinessUnit((String) bag.get("name"), Mode.PARTIAL);
										} else if (Organization.TYPE_COMPANY.equals(type)) {
											loadCompany((String) bag.get("name"), Mode.PARTIAL);
										} else if (Organization.TYPE_DEPARTMENT.equals(type)) {
											loadDepartment((String) bag.get("name"), Mode.PARTIAL);
										}
									}
								}
							}
						} catch (FrameworkException e) {
							getMonitor().traceText("Error: couldn't load child roles: " + e.getMessage());
							throw new ExecutionException(e.getMessage());
						}
					}
				} else {
					throw new ExecutionException("Couldn't load role " + roleName);
				}
			} else {
				getMonitor().traceText("Info: role already loaded");
			}
			getMonitor().traceExit("loadRole", role);
		} catch (ExportException e) {
			getMonitor().traceText("Error: couldn't load role: " + e.getMessage());
			getMonitor().traceExit("loadRole", null);
			throw e;
		}
	}

	//************************************************************************************************************
	private void loadSecurityContext(String securityContextName, Mode exportMode) throws ExportException {
		getMonitor().traceEntry("loadSecurityContext", new Object[] { securityContextName, exportMode });
		try {
			SecurityContext securityContext = (SecurityContext) searchItemObject(ObjectType.CONTEXT, securityContextName);
			if (securityContext == null || 0 < exportMode.compareTo(getItemMode(ObjectType.CONTEXT, securityContextName))) {
				if (securityContext == null) {
					try {
						securityContext = EngineServices.searchSecurityContext(getContext(), securityContextName);
					} catch (ImpExpException e) {
						throw new ExecutionException(e.getMessage());
					}
					if (securityContext != null) {
						addItem(ObjectType.CONTEXT, securityContextName, exportMode);
						setItemObject(ObjectType.CONTEXT, securityContextName, securityContext);
					}
				} else {
					setItemMode(ObjectType.CONTEXT, securityContextName, exportMode);
				}
				if (securityContext != null) {
					try {
						// Unlike the other types, a context follows its role, project and
						// organization in every mode, each loaded PARTIAL, so the objects it
						// refers to are cached along with it.
						BusinessRole role = securityContext.getRole(getContext());
						Project project = securityContext.getProject(getContext());
						Organization organization = securityContext.getOrganization(getContext());
						loadRole(role.getInfo(getContext(), "name"), Mode.PARTIAL);
						loadProject(project.getInfo(getContext(), "name"), Mode.PARTIAL);
						// The organization is dispatched by class. An organization of any other
						// class removes the context from the cache and returns, which leaves the
						// context out of the export; its role and project stay loaded.
						if (BusinessUnit.class.isAssignableFrom(organization.getClass())) {
							loadBusinessUnit(organization.getName(), Mode.PARTIAL);
						} else if (Company.class.isAssignableFrom(organization.getClass())) {
							loadCompany(organization.getName(), Mode.PARTIAL);
						} else if (Department.class.isAssignableFrom(organization.getClass())) {
							loadDepartment(organization.getName(), Mode.PARTIAL);
						} else {
							removeItem(ObjectType.CONTEXT, securityContextName);
							return;
						}
					} catch (FrameworkException e) {
						getMonitor().traceText("Error: couldn't load parent organization:" + e.getMessage());
						throw new ExecutionException(e.getMessage());
					}
					if (exportMode == Mode.GLOBAL) {
						try {
							StringList verifySelectables = new StringList(1);
							verifySelectables.addElement("name");
							// GLOBAL also loads each person assigned to the context at PARTIAL.
							// Each of those persons reloads its contexts at PARTIAL and finds this
							// one already cached.
							MapList persons = securityContext.getPersonAssignments(getContext(), null, verifySelectables, null);
							if (persons != null) {
								for (int i = 0; i < persons.size(); i++) {
									loadPerson((String) persons.get(i).get("name"), Mode.PARTIAL);
								}
							}
						} catch (FrameworkException e) {
							getMonitor().traceText("Error: couldn't load assignees:" + e.getMessage());
							throw new ExecutionException(e.getMessage());
						}
					}
				} else {
					throw new ExecutionException("Couldn't load security context " + securityContextName);
				}
			} else {
				getMonitor().traceText("Info: security context already loaded");
			}
			getMonitor().traceExit("loadSecurityContext", securityContext);
		} catch (ExportException e) {
			getMonitor().traceText("Error: couldn't load security context: " + e.getMessage());
			getMonitor().traceExit("loadSecurityContext", null);
			throw e;
		}
	}

	//************************************************************************************************************
	private void loadGroup(String groupName, Mode exportMode) throws ExportException {
		getMonitor().traceEntry("loadGroup", new Object[] { groupName, exportMode });
		try {
			GroupProxy group = (GroupProxy) searchItemObject(ObjectType.GROUP, groupName);
			if (group == null || 0 < exportMode.compareTo(getItemMode(ObjectType.GROUP, groupName))) {
				if (group == null) {
					try {
						group = EngineServices.searchGroup(getContext(), groupName);
					} catch (ImpExpException e) {
						throw new ExecutionException(e.getMessage());
					}
					if (group != null) {
						addItem(ObjectType.GROUP, groupName, exportMode);
						setItemObject(ObjectType.GROUP, groupName, group);
					}
				} else {
					setItemMode(ObjectType.GROUP, groupName, exportMode);
				}
				if (group != null) {
					if (exportMode == Mode.GLOBAL || exportMode == Mode.PARTIAL) {
						SelectList verifySelectables = new SelectList(1);
						verifySelectables.add("id");
						verifySelectables.add("name");

						try {
							// PARTIAL and GLOBAL both load every group member at PARTIAL by name,
							// then every security context assigned to the group at PARTIAL. Other
							// modes cache only the group itself.
							MapList persons = group.getGroupMembers(getContext(), "*", verifySelectables, null);
							if (persons != null && !persons.isEmpty()) {
								getMonitor().traceText("Number of Persons in group: " + persons.size());
								for (int i = 0; i < persons.size(); i++) {
									loadPerson((String) persons.get(i).get("name"), Mode.PARTIAL);
								}
							}
						} catch (FrameworkException e) {
							getMonitor().traceText("Error: couldn't load persons for Group:" + e.getMessage());
							getMonitor().traceExit("loadPerson for Group", null);
							throw new ExecutionException(e.getMessage());
						}
					}
					if (exportMode == Mode.GLOBAL || exportMode == Mode.PARTIAL) {
						try {
							StringList verifySelectables = new StringList(1);
							verifySelectables.addElement("name");
							MapList securityContexts = null;
							try {
								securityContexts = group.getAssignedSecurityContexts(getContext(), "*", verifySelectables, null);
							} catch (FrameworkException e) {
								throw new ExecutionException(e.getMessage());
							}
							if (securityContexts != null && !securityContexts.isEmpty()) {
								getMonitor().traceText("Number of assigned security context(s) to group: " + securityContexts.size());
								for (int i = 0; i < securityContexts.size(); i++) {
									loadSecurityContext((String) securityContexts.get(i).get("name"), Mode.PARTIAL);
								}
							}
						} catch (FrameworkException e) {
							getMonitor().traceText("Error: couldn't load assignees:" + e.getMessage());
							getMonitor().traceExit("loadSecurityContext for Group", null);
							throw new ExecutionException(e.getMessage());
						}
					}
				} else if (group == null) {
					throw new ExecutionException("Couldn't load group " + groupName);
				}

			} else {
				getMonitor().traceText("Info: Group already loaded");
			}
			getMonitor().traceExit("loadGroup", group);
		} catch (ExportException e) {
			getMonitor().traceText("Error: couldn't load group: " + e.getMessage());
			getMonitor().traceExit("loadGroup", null);
			throw e;
		}
	}

	//************************************************************************************************************
	public void report(String message) {
		// Writes one line to the report file opened by initialize; an ImpExpException from the
		// write is ignored, so the caller goes on.
		try {
			writeReportLine(message);
		} catch (ImpExpException e) {
		}
	}

	//************************************************************************************************************
	private OutputStream openFile(String scriptFile) throws OutputFileException {
		getMonitor().traceExit("openFile", new Object[] { scriptFile });
		try {
			// The script is opened for overwriting (append false). An IOException is reported and
			// rethrown as OutputFileException.
			return new FileOutputStream(scriptFile, false);
		} catch (IOException e) {
			Report.report(this, "", "", Status.ERROR, Report.getMessage("Could not set export file"));
			throw new OutputFileException(e.getMessage());
		}
	}

	//************************************************************************************************************
	private void removeItem(ObjectType objectType, String objectId) throws ExportException {
		getMonitor().traceEntry("removeItem", new Object[] { objectType, objectId });
		// Removing a key that is not cached does nothing. loadPerson and loadSecurityContext use
		// this to drop objects they leave out of the export.
		Map map = (Map) _mapTypes.get(objectType);
		if (map != null && map.containsKey(objectId)) {
			map.remove(objectId);
		}
		getMonitor().traceExit("removeItem", null);
	}

	//************************************************************************************************************
	protected void reset() {
		getMonitor().traceEntry("reset", null);
		// The base engine is reset first, then the cache is released, so cache lookups are valid
		// only between initialize and reset.
		super.reset();
		_mapTypes = null;
		getMonitor().traceExit("reset", null);
	}

	//************************************************************************************************************
	private Object searchItemObject(ObjectType objectType, String objectId) throws ExportException {
		// Lenient lookup that returns null when the type map or the entry is missing, or when the
		// entry has no object yet.
		CacheItem item = searchItem(objectType, objectId);
		return (item != null ? item.getObject() : null);
	}

	//************************************************************************************************************
	private CacheItem searchItem(ObjectType objectType, String objectId) throws ExportException {
		CacheItem item = null;
		// Returns null rather than failing when nothing of the type has been cached yet.
		Map map = (Map) _mapTypes.get(objectType);
		if (map != null) {
			item = (CacheItem) map.get(objectId);
		}
		return item;
	}

	//************************************************************************************************************
	private void setItemMode(ObjectType objectType, String objectId, Mode exportMode) throws ExportException {
		// Delegates to CacheItem.setMode, which only raises the mode; the entry must already
		// exist, or getItem throws.
		getItem(objectType, objectId).setMode(exportMode);
	}

	//************************************************************************************************************
	private void setItemObject(ObjectType objectType, String objectId, Object object) throws ExportException {
		// The entry must already exist; the load methods create it with addItem immediately before
		// this call.
		if (object != null) {
			getItem(objectType, objectId).setObject(object);
		} else {
			throw new IllegalArgumentException("Object must not be null");
		}
	}

	//************************************************************************************************************
	private void writeObjectAttributes(DomainObject object, String[] unmanagedAttributes) throws ExportException {
		getMonitor().traceEntry("writeObjectAttributes", new Object[] { object });
		if (object != null) {
			try {
				// All attribute values of the object are read and sorted by name, then written as
				// one ADD ATTRIBUTE line each carrying name and value, skipping names listed as
				// unmanaged.
				AttributeList attributes = EngineServices.getObjectAttributeValues(getContext(), object);
				List list = new ArrayList(attributes);
				Collections.sort(list, new AttributeComparator());
				// Unmanaged names are matched exactly, including case, through List.contains.
				List unmanageds = Arrays.asList(unmanagedAttributes);
				for (int i = 0; i < list.size(); i++) {
					Attribute attribute = (Attribute) list.get(i);
					getMonitor().traceText("Attribute[" + i + "]: [" + attribute.getName() + "] = [" + attribute.getValue() + "]");
					if (!unmanageds.contains(attribute.getName())) {
						writeCommand(Operation.ADD, "ATTRIBUTE", new String[] { attribute.getName(), attribute.getValue() });
					} else {
						getMonitor().traceText("    Attribute is unmanaged - skipped");
					}
				}
			} catch (MatrixException e) {
				getMonitor().traceExit("writeObjectAttributes", null);
				throw new ExecutionException(e.getMessage());
			}
		} else {
			getMonitor().traceExit("writeObjectAttributes", null);
			throw new IllegalArgumentException("Object must not be null");
		}
	}

	//************************************************************************************************************
	private void writeObjectAttributes(DomainObject object) throws ExportException {
		// This overload excludes no attribute names.
		writeObjectAttributes(object, new String[0]);
	}

	//************************************************************************************************************
	private void writeBusinessUnits() throws ExportException {
		getMonitor().traceEntry("writeBusinessUnits", null);
		// Objects come from getItemObjects, so each business unit follows its parent business
		// units. Each gets a CREATEUPDATE line built from its values, followed by its attribute
		// lines.
		List businessUnits = getItemObjects(ObjectType.BUSINESSUNIT);
		try {
			writeComment(" -----------------------------------------------------------------------------");
			writeComment(" P&O business units");
			// The banner records the element count; three objects, for example, give the comment
			// line "// 3 element(s)".
			writeComment(new StringBuffer().append(" ").append(new Integer(businessUnits.size()).toString()).append(" element(s)").toString());
			writeComment(" -----------------------------------------------------------------------------");
			for (int i = 0; i < businessUnits.size(); i++) {
				BusinessUnit businessUnit = (BusinessUnit) businessUnits.get(i);
				getMonitor().traceObject("Business unit[" + i + "]", businessUnit);
				writeCommand(Operation.CREATEUPDATE, "BUSINESSUNIT", EngineServices.getBusinessUnitValues(getContext(), businessUnit));
				writeObjectAttributes(businessUnit);
			}
		} catch (ExportException e) {
			getMonitor().traceText("Error: couldn't write business units: " + e.getMessage());
			getMonitor().traceExit("writeBusinessUnits", null);
			throw e;
		}
		getMonitor().traceExit("writeBusinessUnits", null);
	}

	//************************************************************************************************************
	private void writeCommand(Operation operation, String keyword, String[] values) throws ExportException {
		getMonitor().traceEntry("writeCommand", new Object[] { operation, keyword, values });
		if (operation != null && keyword != null && values != null) {
			// Builds one script line: the operation's text directly followed by the keyword, then
			// a space and the values joined by the environment separator. An empty value is
			// written as the environment's null token, and each value must be non-null.
			StringBuffer command = new StringBuffer(operation.toString());
			command.append(keyword);
			if (0 < values.length) {
				command.append(" ");
			}
			for (int i = 0; i < values.length; i++) {
				// Example: values {"A", "", "C"} are written as A, the null token and C, with the
				// separator between each pair. An empty array, as used for ADMIN, gives the
				// operation and keyword alone with no trailing space.
				if (0 < values[i].length()) {
					command.append(values[i]);
				} else {
					command.append(getEnvironment().getNull());
				}
				if (i < values.length - 1) {
					command.append(getEnvironment().getSeparator());
				}
			}
			String line = command.toString();
			getMonitor().traceText("Writing command : [" + line + "]");
			writeLine(line);
			getMonitor().traceExit("writeCommand", null);
		} else {
			getMonitor().traceExit("writeCommand", null);
			throw new IllegalArgumentException((operation == null ? "Operation" : (keyword == null ? "Keywords" : "Values")) + " must not be null");
		}
	}

	//************************************************************************************************************
	private void writeComment(String comment) throws ExportException {
		// A comment line is the text prefixed with "//", so text that starts with a space reads
		// "// ...".
		writeLine(new StringBuffer("//").append(comment).toString());
	}

	//************************************************************************************************************
	private void writeCompanies() throws ExportException {
		getMonitor().traceEntry("writeCompanies", null);
		// Same layout as the business unit section, with each parent company placed before its
		// subsidiaries.
		List companies = getItemObjects(ObjectType.COMPANY);
		try {
			writeComment(" -----------------------------------------------------------------------------");
			writeComment(" P&O companies");
			writeComment(new StringBuffer().append(" ").append(new Integer(companies.size()).toString()).append(" element(s)").toString());
			writeComment(" -----------------------------------------------------------------------------");
			for (int i = 0; i < companies.size(); i++) {
				Company company = (Company) companies.get(i);
				getMonitor().traceObject("Company[" + i + "]", company);
				writeCommand(Operation.CREATEUPDATE, "COMPANY", EngineServices.getCompanyValues(getContext(), company));
				writeObjectAttributes(company);
			}
		} catch (ExportException e) {
			getMonitor().traceText("Error: couldn't write companies: " + e.getMessage());
			getMonitor().traceExit("writeCompanies", null);
			throw e;
		}
		getMonitor().traceExit("writeCompanies", null);
	}

	//************************************************************************************************************
	private void writeDepartments() throws ExportException {
		getMonitor().traceEntry("writeDepartments", null);
		// Each department comes after its parent departments. A parent business unit or company is
		// not part of this list, because its type name differs.
		List departments = getItemObjects(ObjectType.DEPARTMENT);
		try {
			writeComment(" -----------------------------------------------------------------------------");
			writeComment(" P&O departments");
			writeComment(new StringBuffer().append(" ").append(new Integer(departments.size()).toString()).append(" element(s)").toString());
			writeComment(" -----------------------------------------------------------------------------");
			for (int i = 0; i < departments.size(); i++) {
				Department department = (Department) departments.get(i);
				writeCommand(Operation.CREATEUPDATE, "DEPARTMENT", EngineServices.getDepartmentValues(getContext(), department));
				writeObjectAttributes(department);
			}
		} catch (ExportException e) {
			getMonitor().traceText("Error: couldn't write departments: " + e.getMessage());
			getMonitor().traceExit("writeDepartments", null);
			throw e;
		}
		getMonitor().traceExit("writeDepartments", null);
	}

	//************************************************************************************************************
	private void writeEmptyLine() throws ExportException {
		writeLine("");
	}

	//************************************************************************************************************
	private void writeHeader() throws ExportException {
		getMonitor().traceEntry("writeHeader", null);
		writeComment(" -----------------------------------------------------------------------------");
		writeComment(" VPLM - P&O and Security database export");
		writeComment(" ");
		// The date uses SimpleDateFormat's default pattern and locale, so its text depends on the
		// JVM's settings.
		writeComment(new StringBuffer().append(" Date: ").append((new SimpleDateFormat()).format(new Date(System.currentTimeMillis()))).toString());
		// The repository line shows the host of the engine context's session.
		writeComment(new StringBuffer().append(" Repository: ").append(getContext().getSession().getHost()).toString());
		writeComment(" -----------------------------------------------------------------------------");
		getMonitor().traceExit("writeHeader", null);
	}

	//************************************************************************************************************
	private void writeLine(String line) throws OutputFileException {
		// With no stream bound, the line is dropped without error.
		if (_stream != null) {
			try {
				// The bytes come from String.getBytes() in the platform default charset, and each
				// line ends with a single newline character on every platform.
				_stream.write(line.getBytes());
				_stream.write("\n".getBytes());
			} catch (IOException e) {
				throw new OutputFileException(e.getMessage());
			}
		}
	}

	//************************************************************************************************************
	private void writeNull() throws ExportException {
		// Records the environment's null token as the value of the NULL command.
		writeCommand(Operation.CREATEUPDATE, "NULL", new String[] { getEnvironment().getNull() });
	}

	//************************************************************************************************************
	private void writePersons() throws ExportException {
		getMonitor().traceEntry("writePersons", null);
		// Persons left out during loading for having no company are not in the cache, so they get
		// no lines here.
		List persons = getItemObjects(ObjectType.PERSON);
		try {
			writeComment(" -----------------------------------------------------------------------------");
			writeComment(" P&O persons");
			writeComment(new StringBuffer().append(" ").append(new Integer(persons.size()).toString()).append(" element(s)").toString());
			writeComment(" -----------------------------------------------------------------------------");
			for (int i = 0; i < persons.size(); i++) {
				Person person = (Person) persons.get(i);
				getMonitor().traceObject("Person", person);
				// Each person gets a CREATEUPDATE line, then its attributes minus the unmanaged
				// person attributes. ADD lines follow in this order: memberships, ADMIN, INACTIVE,
				// contexts, preferred context and accreditation.
				writeCommand(Operation.CREATEUPDATE, "PERSON", EngineServices.getPersonValues(getContext(), person));
				writeObjectAttributes(person, EngineServices.getPersonUnmanagedAttributes());
				SelectList verifySelectables = new SelectList(1);
				verifySelectables.add("id");
				verifySelectables.add("name");
				MapList organizations;
				try {
					// Memberships are read again from the repository, one level along the member
					// relationship, and sorted by organization name.
					organizations = person.getRelatedObjects(getContext(), Person.RELATIONSHIP_MEMBER, "*", verifySelectables, DomainConstants.EMPTY_STRINGLIST,
							true, false, (short) 1, "", "");
				} catch (FrameworkException e) {
					throw new ExecutionException(e.getMessage());
				}
				Collections.sort(organizations, new ObjectComparator());
				for (int j = 0; j < organizations.size(); j++) {
					Map organization = organizations.get(j);
					getMonitor().traceObject("Organization id", organization.get("name"));
					String organizationSN = (String) organization.get("name");
					// A membership is written only when an organization with that name is cached
					// as a business unit, company or department. MEMBER lines thus only name
					// organizations that have lines in the earlier sections.
					if (null != searchItemObject(ObjectType.BUSINESSUNIT, organizationSN) || null != searchItemObject(ObjectType.COMPANY, organizationSN)
							|| null != searchItemObject(ObjectType.DEPARTMENT, organizationSN)) {
						Organization organizationObject;
						try {
							organizationObject = new Organization((String) organization.get("id"));
						} catch (Exception e) {
							throw new ExecutionException(e.getMessage());
						}
						// The MEMBER values come from the organization opened by the row's id.
						writeCommand(Operation.ADD, "MEMBER", EngineServices.getPersonMembershipValues(getContext(), organizationObject));
					}
				}
				int isAdministratorPerson = 0;
				try {
					// ADMIN carries no values and is written only for persons that PeopleUtil
					// reports as administrators.
					isAdministratorPerson = PeopleUtil.isAdministratorPerson(getContext(), person.getName()) ? 1 : 0;
				} catch (FrameworkException e) {
					throw new ExecutionException(e.getMessage());
				}
				if (isAdministratorPerson != 0)
					writeCommand(Operation.ADD, "ADMIN", new String[] {});
				int activePerson = 1;
				try {
					// A person whose current state is exactly "Inactive" gets an INACTIVE line;
					// any other state writes nothing.
					if (person.getInfo(getContext(), "current").equals("Inactive"))
						activePerson = 0;
				} catch (FrameworkException e) {
					throw new ExecutionException(e.getMessage());
				}
				if (activePerson == 0) {
					writeCommand(Operation.ADD, "INACTIVE", new String[] {});
				}
				StringList selectables = new StringList(2);
				selectables.addElement("id");
				if (!selectables.contains("name"))
					selectables.addElement("name");
				MapList securityContexts = null;
				try {
					securityContexts = SecurityContext.getSecurityContexts(getContext(), person, "*", selectables, null);
				} catch (FrameworkException e) {
					throw new ExecutionException(e.getMessage());
				}
				// CONTEXT and PREFERREDCONTEXT lines are written only for a person with at least
				// one assigned context, and the contexts are sorted by name.
				if (0 < securityContexts.size()) {
					Collections.sort(securityContexts, new ObjectComparator());
					Vector licenses = new Vector();
					// With license support, the person's licenses are fetched once and sorted
					// case-insensitively, and the same list goes into every CONTEXT line; without
					// it, an empty list is passed.
					if (getLicenseSupport()) {
						LicenseInfo.getUserLicenses(getContext(), person.getName(), licenses);
						Collections.sort(licenses, String.CASE_INSENSITIVE_ORDER);
					}
					for (int j = 0; j < securityContexts.size(); j++) {
						Map securityContext = securityContexts.get(j);
						getMonitor().traceObject("Security context id", securityContext.get("name"));
						String securityContextId = (String) securityContext.get("name");
						// As with memberships, only contexts cached in the load phase are written.
						if (null != searchItemObject(ObjectType.CONTEXT, securityContextId)) {
							SecurityContext securityContextObject;
							try {
								securityContextObject = new SecurityContext((String) securityContext.get("id"));
							} catch (Exception e) {
								throw new ExecutionException(e.getMessage());
							}
							writeCommand(Operation.ADD, "CONTEXT", EngineServices.getPersonSecurityContextValues(getContext(), securityContextObject, (String[]) licenses
									.toArray(new String[0])));
						}
					}
					try {
						// The preferred context is written only when it is non-empty; a
						// FrameworkException while reading it is ignored.
						String preferredSecurityContext = SecurityContext.getPreferredSecurityContext(getContext(), person.getName());
						if (!(preferredSecurityContext == null)) {
							if (0 < preferredSecurityContext.length())
								writeCommand(Operation.ADD, "PREFERREDCONTEXT", new String[] { preferredSecurityContext });
						}
					} catch (FrameworkException e) {
					}
				}

				// Person accreditation, if any
				try {
					// An exception of any kind while reading the accreditation is ignored, and an
					// empty value writes nothing.
					String personAccreditation = PeopleUtil.getPersonAccreditation(getContext(), person);
					if ((personAccreditation != null) && (personAccreditation.length() > 0))
						writeCommand(Operation.ADD, "ACCREDITATION", new String[] { personAccreditation });
				} catch (Exception e) {
				}
			}
		} catch (ExportException e) {
			getMonitor().traceText("Error: couldn't write persons: " + e.getMessage());
			getMonitor().traceExit("exportPersons", null);
			throw e;
		}
		getMonitor().traceExit("exportPersons", null);
	}

	//************************************************************************************************************
	private void writeDisciplines() throws ExportException {
		getMonitor().traceEntry("writeDisciplines", null);
		// Each discipline comes after its parent disciplines and is written as a CREATEUPDATE line
		// only, without attribute lines.
		List disciplines = getItemObjects(ObjectType.DISCIPLINE);
		try {
			writeComment(" -----------------------------------------------------------------------------");
			writeComment(" P&O disciplines");
			writeComment(new StringBuffer().append(" ").append(new Integer(disciplines.size()).toString()).append(" element(s)").toString());
			writeComment(" -----------------------------------------------------------------------------");
			for (int i = 0; i < disciplines.size(); i++) {
				IPLMxPosDiscipline discipline = (IPLMxPosDiscipline) disciplines.get(i);
				getMonitor().traceObject("Discipline", discipline);
				writeCommand(Operation.CREATEUPDATE, "DISCIPLINE", EngineServices.getDisciplineValues(getContext(), discipline));
			}
		} catch (ExportException e) {
			getMonitor().traceText("Error: couldn't write disciplines: " + e.getMessage());
			getMonitor().traceExit("exportDisciplines", null);
			throw e;
		}
		getMonitor().traceExit("exportDisciplines", null);
	}

	//************************************************************************************************************
	private void writeTables() throws ExportException {
		getMonitor().traceEntry("writeTables", null);
		List tables = getItemObjects(ObjectType.RESOURCE);
		try {
			// The banner and the empty line before it appear only when at least one table was
			// loaded.
			if (tables.size() > 0) {
				writeEmptyLine();
				writeComment(" -----------------------------------------------------------------------------");
				writeComment(" P&O resource tables");
				writeComment(new StringBuffer().append(" ").append(new Integer(tables.size()).toString()).append(" element(s)").toString());
				writeComment(" -----------------------------------------------------------------------------");
			}
			for (int i = 0; i < tables.size(); i++) {
				IPLMxPosAbstractTable table = (IPLMxPosAbstractTable) tables.get(i);
				getMonitor().traceObject("Table", table);

				// getTableValues returns rows of values. The first row feeds the CREATEUPDATE
				// RESOURCE line and each further row one ADD ATTRIBUTE line; three rows, for
				// example, give one RESOURCE line and two ATTRIBUTE lines.
				String[][] tableValues = EngineServices.getTableValues(getContext(), table);

				writeCommand(Operation.CREATEUPDATE, "RESOURCE", tableValues[0]);
				for (int j = 1; j < tableValues.length; j++) {
					writeCommand(Operation.ADD, "ATTRIBUTE", tableValues[j]);
				}

			}
		} catch (ExportException e) {
			getMonitor().traceText("Error: couldn't write resource tables: " + e.getMessage());
			getMonitor().traceExit("writeTables", null);
			throw e;
		}
		getMonitor().traceExit("writeTables", null);
	}

	//************************************************************************************************************
	private void writeProjects() throws ExportException {
		getMonitor().traceEntry("writeProjects", null);
		// Each project comes after its parent projects.
		List projects = getItemObjects(ObjectType.PROJECT);
		try {
			writeComment(" -----------------------------------------------------------------------------");
			writeComment(" P&O projects");
			writeComment(new StringBuffer().append(" ").append(new Integer(projects.size()).toString()).append(" element(s)").toString());
			writeComment(" -----------------------------------------------------------------------------");
			for (int i = 0; i < projects.size(); i++) {
				Project project = (Project) projects.get(i);
				writeCommand(Operation.CREATEUPDATE, "PROJECT", EngineServices.getProjectValues(getContext(), project));
				// After the project line and its attributes minus the unmanaged project attributes
				// come the optional TITLE, DISCIPLINE, ACCREDITATION, VISIBILITY and
				// resource-manager RESOURCE lines, in that order.
				writeObjectAttributes(project, EngineServices.getProjectUnmanagedAttributes());
				try {
					// A transaction is started when none is active, before the title and
					// discipline services are called; a failure here is only printed.
					if (!getContext().isTransactionActive())
						getContext().start(false);
				} catch (MatrixException e) {
					e.printStackTrace();
				}
				try {
					// A missing or empty title writes nothing, and any exception while reading it
					// is ignored.
					String projectTitle = project.getProjectTitle(getContext());
					if ((projectTitle != null) && (!projectTitle.isEmpty())) {
						writeCommand(Operation.ADD, "TITLE", new String[] { projectTitle });
					}
				} catch (Exception e) {
				}

				// The project's disciplines are read by V_Name with null entries dropped, then
				// sorted in String order. This list comes from the repository, not from the cache.
				IPLMxPosDiscipline[] proDisc = PLMxPosDisciplineServices.getDisciplinesForProject(getContext(), project.getName());
				if (proDisc != null) {
					ArrayList proDiscL = new ArrayList();
					for (int j = 0; j < proDisc.length; j++) {
						IPLMxPosDiscipline disc = proDisc[j];
						if (null != disc)
							proDiscL.add((String) disc.getAttributes().get("V_Name"));
					}
					Collections.sort(proDiscL);
					for (int j = 0; j < proDiscL.size(); j++) {
						writeCommand(Operation.ADD, "DISCIPLINE", new String[] { ((String) proDiscL.get(j)) });
						if (getDataSetupSupport()) {
							// With data-setup support, each DISCIPLINE line is followed by one
							// RESOURCE line per resource bound to that discipline in this project,
							// carrying the discipline name and the resource's PLMID.
							MapList disciplineResources = PLMxPosResourceServices.getDisciplineResources(getContext(), project.getName(), (String) proDiscL.get(j));
							if (disciplineResources != null && disciplineResources.size() > 0) {
								for (int k = 0; k < disciplineResources.size(); k++) {
									Map mapContent = disciplineResources.get(k);
									writeCommand(Operation.ADD, "RESOURCE", new String[] { (String) proDiscL.get(j), (String) mapContent.get("PLMID") });
								}
							}
						}
					}
				}
				// Project accreditation, if any
				try {
					// Any exception while reading the accreditation is ignored, as it is for
					// visibility below.
					String projectAccreditation = project.getAccreditation(getContext());
					if ((projectAccreditation != null) && (projectAccreditation.length() > 0))
						writeCommand(Operation.ADD, "ACCREDITATION", new String[] { projectAccreditation });
				} catch (Exception e) {
				}
				// Project visibility, if any
				try {
					String projectVisibility = project.getVisibility(getContext());
					if ((projectVisibility != null) && (projectVisibility.length() > 0))
						writeCommand(Operation.ADD, "VISIBILITY", new String[] { projectVisibility });
				} catch (Exception e) {
				}

				// Resources referenced by the project's resource managers
				if (getDataSetupSupport()) {
					MapList projectResourceMngts = PLMxPosResourceServices.getProjectResourceMngts(getContext(), project.getName());
					if (projectResourceMngts != null && projectResourceMngts.size() > 0) {
						for (int j = 0; j < projectResourceMngts.size(); j++) {
							Map mapContent = projectResourceMngts.get(j);
							// The empty first value is written as the null token. A PLMID P1, for
							// example, gives RESOURCE followed by the null token, the separator
							// and P1.
							writeCommand(Operation.ADD, "RESOURCE", new String[] { "", (String) mapContent.get("PLMID") });
						}
					}
				}
			}
		} catch (ExportException e) {
			getMonitor().traceText("Error: couldn't write projects: " + e.getMessage());
			getMonitor().traceExit("writeProjects", null);
			throw e;
		}
		getMonitor().traceExit("writeProjects", null);
	}

	//************************************************************************************************************
	private void writeCorporate() throws ExportException {
		getMonitor().traceEntry("writeCorporate", null);
		try {
			// Called only with data-setup support. Writes one CREATEUPDATE CORPORATE line with no
			// values, then an ADD RESOURCE line for each resource set bound to the corporate
			// resource node.
			writeEmptyLine();
			writeComment(" -----------------------------------------------------------------------------");
			writeComment(" P&O Corporate object");
			writeComment(" 1 element");
			writeComment(" -----------------------------------------------------------------------------");
			writeCommand(Operation.CREATEUPDATE, "CORPORATE", new String[] {});
			String[] strResourcesPLMIDS = PLMxPosManagerAccess.getProjectResourceManager()
					.getCorporateResourceNode(getContext()).getBoundResourceSets(getContext());

			if (strResourcesPLMIDS != null) {
				for (String strResourcePLMID : strResourcesPLMIDS) {
					try {
						// As for project-level resources, the empty first value is written as the
						// null token; any exception becomes ExecutionException.
						writeCommand(Operation.ADD, "RESOURCE", new String[] { "", strResourcePLMID });
					} catch (Exception bindResourcesExp) {
						throw new ExecutionException(bindResourcesExp.getMessage());
					}
				}
			}
		} catch (ExportException e) {
			getMonitor().traceText("Error: couldn't write corporate: " + e.getMessage());
			getMonitor().traceExit("writeCorporate", null);
			throw e;
		}
		getMonitor().traceExit("writeCorporate", null);
	}

	//************************************************************************************************************
	private void writeRoles() throws ExportException {
		getMonitor().traceEntry("writeRoles", null);
		// Each role comes after its parent roles.
		List roles = getItemObjects(ObjectType.ROLE);
		try {
			writeComment(" -----------------------------------------------------------------------------");
			writeComment(" P&O roles");
			writeComment(new StringBuffer().append(" ").append(new Integer(roles.size()).toString()).append(" element(s)").toString());
			writeComment(" -----------------------------------------------------------------------------");
			for (int i = 0; i < roles.size(); i++) {
				BusinessRole role = (BusinessRole) roles.get(i);
				writeCommand(Operation.CREATEUPDATE, "ROLE", EngineServices.getRoleValues(getContext(), role));
				// Each role line is followed by its attributes minus the unmanaged role
				// attributes, an ACCREDITATION line when the value is non-empty, and one ORG line
				// per applicable organization.
				writeObjectAttributes(role, EngineServices.getRoleUnmanagedAttributes());
                // Role accreditation, if any
                String roleAccrecition = "";
                try {
                    // Unlike persons and projects, a failure while reading a role's accreditation
                    // stops the export with ExecutionException.
                    roleAccrecition = role.getAccreditation(getContext());
                    if ((roleAccrecition != null) && (roleAccrecition.length() > 0)) {
                        writeCommand(Operation.ADD, "ACCREDITATION", new String[] { roleAccrecition });
					}
                } catch (Exception e) {
                    throw new ExecutionException(e.getMessage());
                }
				try {
					// Applicable organizations are sorted by name and written without a cache
					// check, unlike person memberships.
					MapList applicableOrgs = role.getApplicableOrganizations(getContext(), "*", new StringList("name"), null);
					applicableOrgs.sort("name", null, null);
					for (int j = 0; j < applicableOrgs.size(); j++) {
						writeCommand(Operation.ADD, "ORG", new String[] { (String) applicableOrgs.get(j).get("name") });
					}
				} catch (Exception e) {
					throw new ExecutionException(e.getMessage());
				}
			}
		} catch (ExportException e) {
			getMonitor().traceText("Error: couldn't write roles: " + e.getMessage());
			getMonitor().traceExit("writeRoles", null);
			throw e;
		}
		getMonitor().traceExit("writeRoles", null);
	}

	//************************************************************************************************************
	private void writeSecurityContexts() throws ExportException {
		getMonitor().traceEntry("writeSecurityContexts", null);
		// Contexts have no parent lookup, so getItemObjects returns them in name order. Each gets
		// its CREATEUPDATE line and its attributes minus the unmanaged context attributes.
		List securityContexts = getItemObjects(ObjectType.CONTEXT);
		try {
			writeComment(" -----------------------------------------------------------------------------");
			writeComment(" P&O contexts");
			writeComment(new StringBuffer().append(" ").append(new Integer(securityContexts.size()).toString()).append(" element(s)").toString());
			writeComment(" -----------------------------------------------------------------------------");
			for (int i = 0; i < securityContexts.size(); i++) {
				SecurityContext securityContext = (SecurityContext) securityContexts.get(i);
				writeCommand(Operation.CREATEUPDATE, "CONTEXT", EngineServices.getSecurityContextValues(getContext(), securityContext));
				writeObjectAttributes(securityContext, EngineServices.getSecurityContextUnmanagedAttributes());
			}
		} catch (ExportException e) {
			getMonitor().traceText("Error: couldn't write security contexts: " + e.getMessage());
			getMonitor().traceExit("writeContexts", null);
			throw e;
		}
		getMonitor().traceExit("writeSecurityContexts", null);
	}

	//************************************************************************************************************
	private void writeSeparator() throws ExportException {
		// The separator character is written as a one-character value. A single value needs no
		// joining, so the separator itself does not occur between values on this line.
		writeCommand(Operation.CREATEUPDATE, "SEPARATOR", new String[] { (new Character(getEnvironment().getSeparator())).toString() });
	}

	//************************************************************************************************************
	private void writeVersion() throws ExportException {
		// The environment version is written through getVersionAlias rather than as it is.
		writeCommand(Operation.CREATEUPDATE, "VERSION", new String[] { getVersionAlias(getEnvironment().getVersion()) });
	}

	/**
	 * Writes the group section. Each cached group gets a CREATEUPDATE line, then ADD MEMBER lines
	 * for its members and ADD CONTEXT lines for its assigned contexts; both lists are read again
	 * from the repository and sorted by name.
	 */
	private void writeGroups() throws ExportException {
		getMonitor().traceEntry("writeGroups", null);
		List groups = getItemObjects(ObjectType.GROUP);
		if (groups == null) {
			groups = new ArrayList<Object>();
		}
		try {
			writeComment(" -----------------------------------------------------------------------------");
			writeComment(" P&O Groups");
			writeComment(new StringBuffer().append(" ").append(new Integer(groups.size()).toString()).append(" element(s)").toString());
			writeComment(" -----------------------------------------------------------------------------");
			Context context = getContext();
			for (int i = 0; i < groups.size(); i++) {
				GroupProxy group = (GroupProxy) groups.get(i);
				getMonitor().traceObject("Group", group);
				writeCommand(Operation.CREATEUPDATE, "GROUP", EngineServices.getGroupValues(context, group));
				SelectList verifySelectables = new SelectList(1);
				verifySelectables.add("id");
				verifySelectables.add("name");
				MapList groupPersons;
				try {
					groupPersons = group.getGroupMembers(context, "*", verifySelectables, null);
				} catch (FrameworkException e) {
					throw new ExecutionException(e.getMessage());
				}

				if (groupPersons != null && !groupPersons.isEmpty()) {
					// Members are written without a check against the person cache, unlike person
					// memberships.
					Collections.sort(groupPersons, new ObjectComparator());
					for (int j = 0; j < groupPersons.size(); j++) {
						Map person = groupPersons.get(j);
						getMonitor().traceObject("Person id", person.get("name"));
						Person personObject;
						try {
							personObject = new Person((String) person.get("id"));
						} catch (Exception e) {
							throw new ExecutionException(e.getMessage());
						}
						// The MEMBER values come from the person opened by the row's id.
						writeCommand(Operation.ADD, "MEMBER", EngineServices.getGroupMembershipValues(context, personObject));
					}
				}

				StringList selectables = new StringList(2);
				selectables.addElement("id");
				if (!selectables.contains("name"))
					selectables.addElement("name");
				MapList securityContexts = null;
				try {
					// Assigned contexts are read with id and name and written without a check
					// against the context cache.
					securityContexts = group.getAssignedSecurityContexts(context, "*", selectables, null);
				} catch (FrameworkException e) {
					throw new ExecutionException(e.getMessage());
				}
				if (securityContexts != null && !securityContexts.isEmpty()) {
					Collections.sort(securityContexts, new ObjectComparator());
					for (int j = 0; j < securityContexts.size(); j++) {
						Map securityContext = securityContexts.get(j);
						getMonitor().traceObject("Security context id", securityContext.get("name"));
						SecurityContext securityContextObject;
						try {
							securityContextObject = new SecurityContext((String) securityContext.get("id"));
						} catch (Exception e) {
							throw new ExecutionException(e.getMessage());
						}
						writeCommand(Operation.ADD, "CONTEXT", EngineServices.getGroupSecurityContextValues(getContext(), securityContextObject));
					}
				}
			}
		} catch (ExportException e) {
			getMonitor().traceText("Error: couldn't write groups: " + e.getMessage());
			getMonitor().traceExit("exportGroups", null);
			throw e;
		}
		getMonitor().traceExit("exportGroups", null);
	}
}
