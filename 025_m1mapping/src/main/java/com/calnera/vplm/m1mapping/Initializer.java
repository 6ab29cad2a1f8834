/*
 * Builds the mapping entries for each modeler that the core dictionary lists, then copies mapping
 * data from parent entities down to their child entities. For each modeler, init loads from an XML
 * file when the file finder returns a URL, and otherwise runs the hardcoded initializer. Warnings
 * about unresolved URLs are printed or kept quiet; any other failure stops the whole load.
 * Inheritance runs only after every modeler is loaded. It walks the entity mappings held by the
 * MappingManager and handles each parent before its child.
 */
package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionary;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseClass;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.db.Vault;

class Initializer {

	// modelers whose unresolved mapping warnings are not displayed in non trace mode
	private final Set<String> filteredOutWarnings = new HashSet<String>();

	// vplm ids of the entities whose inheritance has already been processed
	private Set<String> entityInheritanceProcessed = null;
	final MappingManager mappingManager;
	final IVPLMCoreDictionary vplmDic;
	final Vault m1Vault;

	Initializer(IVPLMCoreDictionary vplmDic, MappingManager mappingManager) {
		this.vplmDic = vplmDic;
		this.mappingManager = mappingManager;
		m1Vault = new Vault("");

		// Only the UnresolvedURL handler in init reads these names, and only when traces are off.
		filteredOutWarnings.add("VPMOB");
		filteredOutWarnings.add("PLMPosACI");
		filteredOutWarnings.add("PnOAgreementDS");
		filteredOutWarnings.add("TEST");
		filteredOutWarnings.add("PLMPosAuthACI");
		filteredOutWarnings.add("PLMPosFunctionACI");
		filteredOutWarnings.add("PLMPosACIGroup");
		filteredOutWarnings.add("PLMPosBuddyList");
		filteredOutWarnings.add("PLMMigratedII");
		filteredOutWarnings.add("PLMPosAgreement");
		filteredOutWarnings.add("PLMPosSecurityLevel");
		filteredOutWarnings.add("PLMPosCondition");
		filteredOutWarnings.add("PLMPosFunctionACIGroup");
		filteredOutWarnings.add("CBPODTModeler");
		filteredOutWarnings.add("ODTInstanceMigration");
	}

	void init(MappingFileFinder fileFinder, String[] licences, PubSub pubsub) {
		// This null context is passed to every dictionary and mapping call made from init.
		Context context = null;

		// init via XML files
		XmlInitializer xmlInitializer = new XmlInitializer(this);
		// init via done by hand code
		HardcodedInitializer hardCodedInitializer = new HardcodedInitializer(this, licences, pubsub);

		List<IVPLMCoreDictionaryModeler> modelers = vplmDic.getModelers(context);
		for (IVPLMCoreDictionaryModeler modeler : modelers) {

			URL url = null;
			try {
				url = fileFinder.getMappingInputURL(context, modeler.getName(context));
				if (url != null) {
					if (MappingManager.traces) System.out.println("mapping : " + modeler.getName(context) + " -> mapping = " + url.toExternalForm());
					xmlInitializer.init(context, modeler, url);
				} else {
					if (MappingManager.traces) System.out.println("mapping : " + modeler.getName(context) + " -> mapping = computed");
					hardCodedInitializer.init(context, modeler);
				}
			} catch (UnresolvedURLMappingFilteredOut e) {
				if (MappingManager.traces) System.out.println(e.getMessage());
			} catch (UnresolvedURL e) {
				if (MappingManager.traces) System.out.println(e.getMessage());
				else {
					// Without traces, the warning for a modeler named "TEST" is never printed,
					// while one for an unlisted modeler is.
					if (!filteredOutWarnings.contains(modeler.getName(context))) {
						// same warning as for UnresolvedURLMappingFilteredOut
						// but displayed in non trace mode
						// we display it if and only if not in the filtered out list
						System.out.println(e.getMessage());
					}
				}
			} catch (Exception e) {
				String msg = "FATAL ERROR while loading mapping " + modeler.getName(context) + " (" +
				(url != null ? url.toExternalForm() : "computed") + ")";
				System.err.println(msg);
				e.printStackTrace(System.err);
				// Rethrowing here stops the loop, so no modeler after the failing one is loaded.
				throw new RuntimeException(msg, e);
			}
		}

		// Runs after the loop so that getSuperMapping can find any parent's mapping, whichever
		// modeler defines it.
		processInheritance(context);
	} // init

	private void processInheritance(Context context) {
		// A fresh set for each pass means every entity is handled once per pass, no matter how
		// many children reach it.
		entityInheritanceProcessed = new HashSet<String>();

		for (Mapping m : mappingManager.getMappingEntries()) {
			if (m instanceof Mapping_VPLM_ENTITY) {
				processInheritance(context, (Mapping_VPLM_ENTITY) m);
			}
		}
	} // processInheritance

	/**
	 * @param context
	 * @param eChild
	 * @param eParent
	 * @return true if pattern(eChild) == pattern(eParent)
	 */
	private boolean standardReport(Context context, Mapping_VPLM_ENTITY eChild, Mapping_VPLM_ENTITY eParent) {
		if (eChild.getPattern(context) == eParent.getPattern(context)) return true;
		return false;
	} // standardReport

	private void processInheritance(Context context, Mapping_VPLM_ENTITY eChild) {
		String eChildVplmId = eChild.getVplmId(context);

		// already processed ?
		if (eChildVplmId == null) return;
		// The id is marked before the parent is handled, so a superclass chain that leads back to
		// this entity ends here instead of recursing forever.
		if (entityInheritanceProcessed.contains(eChildVplmId)) return;
		entityInheritanceProcessed.add(eChildVplmId);

		// beware of interface modeler with no super class
		final Mapping_VPLM_ENTITY eParent = getSuperMapping(context, eChild);

		// we have a parent?
		if (eParent == null) return;

		// the parent is processed first
		processInheritance(context, eParent);

		// inheritance required?
		boolean m1Inheritance = (eChild.getM1Inheritance() == 1) ? true : false;

		// inherit only between entities of the same pattern, when M1 inheritance is not set
		if (!standardReport(context, eChild, eParent) || m1Inheritance) return;

		// add parents vplmHash and m1Hash
		{
			final List<Mapping> mappings = new ArrayList<Mapping>();
			mappings.addAll(eParent.vplmHash.values());
			mappings.addAll(eParent.m1Hash.values());

			for (int j = 0; j < mappings.size(); j++) {
				final Mapping mpg = mappings.get(j);
				final String vplmId = mpg.getVplmId(context);
				final String m1Id = mpg.getM1Id();

				// The child's own entries win. Take a parent mapping with vplm id A and M1 id X.
				// It is copied when the child has neither A nor X. It is also copied when only X
				// is already used, unless it is a basic concatenation. It is skipped when the
				// child already maps A.
				if (eChild.getMappingForVplm(vplmId) == null && eChild.getMappingForM1(m1Id) == null) {
					eChild.addMapping(context, mpg);
				}
				else if (eChild.getMappingForVplm(vplmId) == null) {
					// do not inherit a duplicate basic!!!
					if (mpg.getPattern(context) != Mapping.VPLM_BASIC_CONCAT) {
						eChild.addMapping(context, mpg);
					}
				}
			} // for j
		} // end scope of mappings

		// add parents m1HashConcat
		{
			List<Mapping> mappings = new ArrayList<Mapping>();
			mappings.addAll(eParent.m1HashConcat.values());
			for (int j = 0; j < mappings.size(); j++) {
				Mapping m = mappings.get(j);
				// Concatenation mappings are matched on M1 id alone.
				if (eChild.getMappingForM1Concat(m.getM1Id()) == null) {
					eChild.addMapping(context, m);
				}
			}
		}

		// add parents externals
		for (final Map.Entry<String, Mapping.ExternalElem> e : eParent.externals.entrySet()) {
			final String key = e.getKey();

			// Copied entries keep the parent as their owner, so dumpExternals on the child does
			// not write them out.
			if (eChild.getExternal(context, key) != null) continue;

			eChild.externals.put(key, e.getValue());
		}

		// The parent was handled first, so a value the parent itself inherited passes on. For
		// example, a grandparent's where clause reaches a grandchild when neither of the two lower
		// levels sets one.
		if (eChild.getM1WhereClause() == null) eChild.setM1WhereClause(eParent.getM1WhereClause());
		if (eChild.getReadOnly() == null) eChild.setReadOnly(eParent.getReadOnly());
		if (eChild.getSDIntegerFormat() == null) eChild.setSDFormat(eParent.getSDIntegerFormat());

		if (eParent.srMappings.size() > 0) {
			if (eChild.srMappings.size() > 0) {
				// A child may not define SR mappings when its parent already has some.
				throw new RuntimeException("SR Mapping overloading not supported");
			}
			// The child takes a reference to the parent's collection, so both entities hold the
			// same object.
			eChild.srMappings = eParent.srMappings;
		}

	} // processInheritance

	private Mapping_VPLM_ENTITY getSuperMapping(Context context, Mapping_VPLM_ENTITY eChild) {
		final IVPLMCoreDictionaryBaseClass superClass = eChild.getSuperClass(context);

		if (superClass != null) {
			// The superclass mapping is cast to an entity mapping. If it is missing, loading fails
			// with an error that names the superclass.
			final Mapping_VPLM_ENTITY eParent = (Mapping_VPLM_ENTITY) mappingManager.getMappingForVplm(context, superClass);
			if (eParent == null) {
				throw new RuntimeException("mapping not found for " + superClass.getName(context));
			}
			return eParent;
		}
		// No superclass means a root entity, which ends the parent recursion.
		return null;
	}
}
