package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;

/**
 * Base class that represents a mapping information for a VPLM
 * base object.
 * 
 */
public abstract class Mapping {

	// relationship direction constants
    /** Relationship direction constant : from to */
  	public static final int FROM_TO = 0;
  	/** Relationship direction constant : to from */
  	public static final int TO_FROM = 1;
  	/** Relationship direction constant : from */
  	public static final int FROM = 2;
  	/** Relationship direction constant : to */
  	public static final int TO = 3;
  	// mapping patterns
  	/** VPLM attribute pattern constant : class */
  	public final static int VPLM_CLASS = 0;
  	/** VPLM attribute pattern constant : extension */
  	public final static int VPLM_EXTENSION = 1;
  	/** VPLM attribute pattern constant : relationship */
  	public final static int VPLM_REL = 2;
  	/** VPLM attribute pattern constant : class external */
  	public final static int VPLM_CLASS_EXTERNAL = 4;// when mapping is not on this mapping file
  	/** VPLM attribute pattern constant : simple */
  	public final static int VPLM_SIMPLE = 5; // attribute
  	/** VPLM attribute pattern constant : simple multivalued */
  	public final static int VPLM_SIMPLE_MULTIVALUATED = 6;
  	/** VPLM attribute pattern constant : simple basic */
  	public final static int VPLM_SIMPLE_BASIC = 7;
  	/** VPLM attribute pattern constant : simple constant */
  	public final static int VPLM_SIMPLE_CONSTANT = 8;// constantValue
  	/** VPLM attribute pattern constant : M1 attribute concatenation */
  	public final static int VPLM_BASIC_CONCAT = 9;// for M1 attribute concatenation
  	/** VPLM attribute pattern constant : VPLM relationship */
  	public final static int VPLM_RELATIONSHIP = 10;
  	
  	/** VPLM attribute pattern constant : relationship end */
  	public final static int VPLM_RELATIONSHIP_END = 11;
  	/** VPLM attribute pattern constant : CBP side relationship end */
  	public final static int VPLM_CBP_SR = 12;
  	/** VPLM attribute pattern constant : package */
  	public final static int VPLM_PACKAGE = 13;
  	/** VPLM attribute pattern constant : volatile */
  	public final static int VPLM_VOLATILE = 14;
  	/** VPLM attribute pattern constant : uniquekey */
  	public final static int VPLM_UNIQUEKEY = 15;
  	/** VPLM attribute pattern constant : dimension */
  	public final static int VPLM_DIMENSION = 16; // dimension
  	/** VPLM attribute pattern constant : unit */
  	public final static int VPLM_UNIT = 17; // unit_mapping

  	/** VPLM attribute pattern constant : relation class */
  	public final static int VPLM_RELATIONCLASS = 18;
  	/** VPLM attribute pattern constant : path type */
  	public final static int VPLM_PATHTYPE = 19;
  	
  	/** VPLM attribute pattern constant : flat table */
  	public final static int VPLM_FLATTABLE = 20;  // to a FlatTable
  	/** VPLM attribute pattern constant : column */
  	public final static int VPLM_COLUMN = 21;  // to a FlatTable column
  	/** VPLM attribute pattern constant : index */
  	public final static int VPLM_INDEX = 22;


  	// Standard Deviation constants
  	public static final int SDV0 = 0;
  	public static final int SDV1 = 1;
  	public static final int SDV2 = 2;
  	/**
  	 * The mapping format level used for this run. It is 9 by default, 10 when PATHTYPE_GENERATION
  	 * is set, or the integer given in MAPPING_VERSION. Setting both variables throws an Error
  	 * while the class loads, and a MAPPING_VERSION that is not a number throws
  	 * NumberFormatException.
  	 */
  	static final int VERSION;

  	static {
	  	// to handle various version settings
	  	int lVERSION = 9;
	  	// to handle PATHTYPE_PROTOTYPE_VERSION
	  	final String PATHTYPE_PROTOTYPE_VERSION = System.getenv("PATHTYPE_GENERATION");
	  	if (PATHTYPE_PROTOTYPE_VERSION != null) {
	  		lVERSION = 10;
			String SLINE = "mapping : Info: PROTOTYPE VERSION ACTIVATED (enforcing MAPPING_VERSION+UF_PATHTYPE to "+lVERSION+")";
			System.out.println(SLINE);
	  	}
	  	final String mappingVersion_Prototype = System.getenv("MAPPING_VERSION");
	  		if (mappingVersion_Prototype != null) {
	  		if (PATHTYPE_PROTOTYPE_VERSION != null)
	  			throw new Error("environment variables PATHTYPE_GENERATION and MAPPING_VERSION cannot be both set");
	  		lVERSION = Integer.parseInt(mappingVersion_Prototype);
			String SLINE = "mapping : Info: PROTOTYPE VERSION ACTIVATED (version "+mappingVersion_Prototype+")";
			System.out.println(SLINE);
	  	}
	  	VERSION = lVERSION;
  	}

  	/** Universal feature : attribute protection_flags */
  	public static final int UF_ATTRESETFLAGS=0;
  	/** Universal feature : attribute maxlength */
  	public static final int UF_MAXLENGTH =1;
  	/** Universal feature : attribute force_update */
  	public static final int UF_NATIVEUPDATESTAMP =2;
  	/** Universal feature : attribute CESTAMP */
  	public static final int UF_NATIVECESTAMP =3;
  	/** Universal feature : vpmdic properties */
  	public static final int UF_VPMDICPROPERTIES =4;
  	/** Universal feature : attribute value ranges */
  	public static final int UF_VALUERANGE =5;
  	/** Universal feature : main table volatiles */
  	public static final int UF_VOLATILES =6;
  	/** Universal feature : attribute distance units */
  	public static final int UF_MAGNITUDE =7;
  	/** Universal feature : specialization XML exposition */
  	public static final int UF_3DXMLEXPOSED =8;
  	/** Universal feature : specialization CAA API */
  	public static final int UF_CAADERIVABLE =9;
  	/** Universal feature : specialization customer customization of external form documents */
  	public static final int UF_CUSTOMEREXPOSITION =10;
  	/**
  	 * These universal feature ids index ufIntroductionLevel, so each must stay below
  	 * _UF_NB_FEATURES.
  	 */
  	public static final int UF_EXTENSIBLE =11;
  	public static final int UF_MANDATORY =12;
  	public static final int UF_PLMIMPACTING =13;
  	public static final int UF_PROTECTION =14;
  	public static final int UF_SPECIALIZATION =15;
  	public static final int UF_DEPLOYMENT =16;
  	public static final int UF_SPECIALIZABLE =17;
  	public static final int UF_CUSTOMEREXTENSIBLE =18;
  	public static final int UF_CREATEINSTNAME =19;
  	public static final int UF_DISCIPLINE =20;
  	public static final int UF_FACETED =21;
  	public static final int UF_EXTENDEDENTERPRISE =22;
  	public static final int UF_ARCHITECTURE =23;
  	public static final int UF_COREDATAATTRULE = 24;
  	public static final int UF_TNRREMOVABLE = 25;
  	public static final int UF_HIDDENATTR = 26;
  	public static final int UF_NONAMEMAPPING = 27;
  	public static final int UF_NATIVEMULTIVAL = 28;
  	public static final int UF_COMPOSITION = 29;
  	public static final int UF_CADMODEL = 30;
  	public static final int UF_INTERNALMATERIAL = 31;
  	public static final int UF_REQUIREMENT = 32;
  	public static final int UF_PATHTYPE = 33; // appears mapping version proto 10
  	public static final int UF_NEWSYMBNAME = 34;
  	public static final int UF_PUBLICRESOURCEURI = 35;
  	public static final int UF_PUBLICRESOURCEURI2 = 36;
  	public static final int UF_LOWOBJECTCOUNT = 37;
  	public static final int UF_MANIPULATIONUNIT = 38;
  	public static final int UF_COREDATAATTRULEROLLBACK = 39;
  	/**
  	 * Array size for ufIntroductionLevel; it must stay one more than the highest UF_ id, which is
  	 * 40 for UF_COREDATAATTRULEROLLBACK = 39.
  	 */
  	public static final int _UF_NB_FEATURES = 40;
  	static final int[] ufIntroductionLevel;

  	public static final String SYS_ATT_REPOPRIVILEGE = "RepoPrivilege";
  	static {
	  	// The lowest VERSION at which each feature appears. With the default VERSION of 9,
	  	// UF_PATHTYPE (10) is not yet present, while UF_PUBLICRESOURCEURI2 (9) is. The values 100
	  	// and 1000 are above any version set here. A feature added without an entry here keeps
	  	// level 0.
	  	ufIntroductionLevel = new int[_UF_NB_FEATURES];
	  	ufIntroductionLevel[Mapping.UF_ATTRESETFLAGS] = 1;
	  	ufIntroductionLevel[Mapping.UF_MAXLENGTH] = 1;
	  	ufIntroductionLevel[Mapping.UF_NATIVEUPDATESTAMP] = 1000; // never
	  	ufIntroductionLevel[Mapping.UF_NATIVECESTAMP] = 4;
	  	ufIntroductionLevel[Mapping.UF_VPMDICPROPERTIES] = 1;
	  	ufIntroductionLevel[Mapping.UF_VALUERANGE] = 2;
	  	ufIntroductionLevel[Mapping.UF_VOLATILES] = 100; // never?
	  	ufIntroductionLevel[Mapping.UF_MAGNITUDE] = 4;
	  	ufIntroductionLevel[Mapping.UF_3DXMLEXPOSED] = 1;
	  	ufIntroductionLevel[Mapping.UF_CAADERIVABLE] = 1;
	  	ufIntroductionLevel[Mapping.UF_CUSTOMEREXPOSITION] = 1;
	  	ufIntroductionLevel[Mapping.UF_EXTENSIBLE] = 1;
	  	ufIntroductionLevel[Mapping.UF_MANDATORY] = 1;
	  	ufIntroductionLevel[Mapping.UF_PLMIMPACTING] = 1;
	  	ufIntroductionLevel[Mapping.UF_PROTECTION] = 1;
	  	ufIntroductionLevel[Mapping.UF_SPECIALIZATION] = 2;
	  	ufIntroductionLevel[Mapping.UF_DEPLOYMENT] = 2;
	  	ufIntroductionLevel[Mapping.UF_SPECIALIZABLE] = 2;
	  	ufIntroductionLevel[Mapping.UF_CUSTOMEREXTENSIBLE] = 2;
	  	ufIntroductionLevel[Mapping.UF_CREATEINSTNAME] = 2;
	  	ufIntroductionLevel[Mapping.UF_DISCIPLINE] = 2;
	  	ufIntroductionLevel[Mapping.UF_FACETED] = 2;
	  	ufIntroductionLevel[Mapping.UF_EXTENDEDENTERPRISE] = 2;
	  	ufIntroductionLevel[Mapping.UF_ARCHITECTURE] = 7;
	  	ufIntroductionLevel[Mapping.UF_COREDATAATTRULE] = 7;
	  	ufIntroductionLevel[UF_TNRREMOVABLE] = 3;
	  	ufIntroductionLevel[Mapping.UF_HIDDENATTR] = 4;
	  	ufIntroductionLevel[Mapping.UF_NONAMEMAPPING] = 5;
	  	ufIntroductionLevel[Mapping.UF_NATIVEMULTIVAL] = 4;
	  	ufIntroductionLevel[Mapping.UF_COMPOSITION] = 5;
	  	ufIntroductionLevel[Mapping.UF_CADMODEL] = 1;
	  	ufIntroductionLevel[Mapping.UF_INTERNALMATERIAL] = 6;
	  	ufIntroductionLevel[UF_REQUIREMENT] = 7;
	  	ufIntroductionLevel[Mapping.UF_PATHTYPE] = 10;
	  	ufIntroductionLevel[Mapping.UF_NEWSYMBNAME] = 7;
	  	ufIntroductionLevel[Mapping.UF_PUBLICRESOURCEURI] = 8;
	  	ufIntroductionLevel[Mapping.UF_PUBLICRESOURCEURI2] = 9;
	  	ufIntroductionLevel[Mapping.UF_LOWOBJECTCOUNT] = 8;
	  	ufIntroductionLevel[Mapping.UF_MANIPULATIONUNIT] = 9;
  	    ufIntroductionLevel[Mapping.UF_COREDATAATTRULEROLLBACK] = 9;
  	}
	
  	public static final String SYS_ATT_RANK = "RANK";  
    public static final String SYS_ATT_CESTAMP="CESTAMP";
	public static final String SYS_ATT_STREAMDESCRIPTORS="StreamDescriptors";

	final Mapping parent;
	final MappingManager mappingManager;
	final IVPLMCoreDictionaryBaseObject vplmObj;
	final String m1Id; // ne dependant que des informations contenues dans le fichier de mapping (et pas du ppr)
	/**
	 * Read once when the class loads; later changes to the environment have no effect.
	 */
	static final boolean hasPathTypeGenerationVariableBeenExported = System.getenv("PATHTYPE_GENERATION") != null;

	/**
	 * Class holding an 'external' value given by user and relative
	 * to some VPLM object represented in the mapping.
	 *
	 */
	static final class ExternalElem {
		String val;
		Mapping owner;

		/**
		 * Constructs a new object.
		 * @param val the external value
		 * @param m the object Mapping the external belongs to 
		 */
		ExternalElem(String val, Mapping m) {
			this.val = val;
			this.owner = m;
		}
	}
  	/**
  	 * Keyed by external key; entries copied in from a parent entity keep the parent as their
  	 * owner.
  	 */
  	Map<String, ExternalElem> externals = new HashMap<String, ExternalElem>(0);

	/**
	 * Constructs a new Mapping object.
	 * @param mappingManager : the manager owning this mapping
	 * @param vplmObj : VPLM object to map
	 * @param parent : the parent mapping
	 * @param m1Id : the M1 identifier
	 */
	Mapping(final MappingManager mappingManager, final IVPLMCoreDictionaryBaseObject vplmObj, final Mapping parent, final String m1Id) {
		this.mappingManager = mappingManager;
		this.parent = parent;
		this.vplmObj = vplmObj;
		this.m1Id = m1Id;
	}

	/**
	 * Adds an external to this mapping.
	 * Do nothing if key or value is null or empty
	 * @param key personal key to refer to the external value. useful for some
	 * CAA3DEXP export services
	 * @param value string holding external value (typically serialized XML). 
	 */
	void addExternal(final String key, final String value) {
		// Null or empty keys and values are ignored; a repeated key replaces the earlier value.
		if (key == null || value == null || key.length() == 0 || value.length() == 0) return;
		externals.put(key, new ExternalElem(value, this));
	}

	/**
	 * Gets an external value associated to this mapping object (given during
	 * the mapping in the mapping file or in a BWf IJPO to denotate the externals).
	 * Works with inheritance.
	 * @param key personal key to refer to the external value. useful for some
	 * CAA3DEXP export services
	 */
	String getExternal(Context context, final String key) {
		// Looks only at this mapping's own table; inherited externals are found here only after
		// Initializer has copied them in.
		final ExternalElem e = externals.get(key);
		return (e != null) ? e.val : null;
	}

	IVPLMCoreDictionaryBaseObject getVplmObj() {
		return vplmObj;
	}

	String getVplmId(Context context) {
		return mappingManager.getVplmId(context, vplmObj);
	}

	String getM1Id() {
		return m1Id;
	}

	abstract void dump(Context context, final Writer w, final String tab) throws IOException;

	void dumpExternals(final Writer w, final String tab) throws IOException {
		final ArrayList<String> list = new ArrayList<String>(externals.keySet());
		Collections.sort(list);
		for (final String key : list) {
			final ExternalElem e = externals.get(key);
			// Only externals owned by this mapping are written, so inherited ones are not written
			// out again for each child. Keys are sorted so the output comes out in a stable order.
			if (e.owner == this) {
				w.write(tab + "<external key=\"" + escapeXmlAttr(key) + "\" classname=\"" + escapeXmlAttr(e.val) + "\" />\n\n");
			}
		}
	}

	private static String escapeXmlAttr(final String s) {
		final StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	 /**
	  * Sorts mappings with shallow entities before deep ones, then by pattern, name and vplm id. A
	  * mapping with no vplm object sorts first among those of its depth.
	  */
	 static class MappingComparator implements Comparator<Mapping> {
		private final Context ctx;
		final MappingManager mappingManager;

		MappingComparator(final Context ctx, final MappingManager mappingManager) {
			this.ctx = ctx;
			this.mappingManager = mappingManager;
		}

		/**
		 * Entities count one for themselves plus one for each superclass mapping up the chain, for
		 * example a root entity with one child gives the child a depth of 2. Mappings that are not
		 * entities have depth 0.
		 */
		private int getDepth(Mapping m) {
			int i = 0;
			if (m instanceof Mapping_VPLM_ENTITY) {
				Mapping_VPLM_ENTITY e = (Mapping_VPLM_ENTITY) m;
				while (e != null) {
					i++;
					e = e.getSuperClassMapping(ctx);
				}
			}
			return i;
		}

		public int compare(Mapping m1, Mapping m2) {
			int d1 = getDepth(m1);
			int d2 = getDepth(m2);
			if (d1 != d2) return d1 < d2 ? -1 : 1;

			// The pattern is written in base 36 so that pattern values up to 35 take a single
			// character; the order only compares names and ids within the same pattern if no
			// pattern ever reaches 36.
			String s1 = (m1.vplmObj!=null) ? Integer.toString(m1.getPattern(ctx), 36) + m1.vplmObj.getName(ctx) + mappingManager.getVplmId(ctx, m1.vplmObj) : "";
			String s2 = (m2.vplmObj!=null) ? Integer.toString(m2.getPattern(ctx), 36) + m2.vplmObj.getName(ctx) + mappingManager.getVplmId(ctx, m2.vplmObj) : "";

			return s1.compareTo(s2);
		}
	}

	@Override
	public String toString() {
		// A null context is used, as elsewhere in this package.
		final Context ctx = null;

		final Mapping p = this.getParent(ctx);
		// For a mapping under a non-package parent, the name is written as parent.child.
		if (p != null && p.getPattern(ctx) != Mapping.VPLM_PACKAGE) {
			return "Mapping(pattern=" + this.getPatternName(ctx) + ",vplmname=" + p.vplmObj.getName(ctx) + "." + this.vplmObj.getName(ctx) + ")";
		}
		return "Mapping(pattern=" + this.getPatternName(ctx) + ",vplmname=" + this.vplmObj.getName(ctx) + ")";
	}

	public abstract int getPattern(Context ctx);
	public abstract String getPatternName(Context ctx);

	public Mapping getParent(Context ctx) {
		return parent;
	}

	public MappingManager getMappingManager() {
		return mappingManager;
	}

	public void accept(MappingVisitor v) {
		v.visit_Mapping(this);
	}
}
