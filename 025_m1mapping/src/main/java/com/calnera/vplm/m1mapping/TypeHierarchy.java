package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

/**
 * The hierarchy of the dictionary classes that hold an entity mapping in the manager, each class
 * known with its chain of super types.
 */
class TypeHierarchy {

	/**
	 * A mapped class and its super type chain, root first. Types sort by that chain, so a super
	 * type comes right before its sub types, for example A, A/A1, A/A1/A11, A/A2, B.
	 */
	static final class Type implements Comparable<Type> {
		final IVPLMCoreDictionaryBaseClass dicType;
		private final List<String> path = new ArrayList<String>(); // names, root first
		private final List<String> uuidPath = new ArrayList<String>();

		Type(Context context, IVPLMCoreDictionaryBaseClass dicType) {
			this.dicType = dicType;
			// The walk climbs to the root and inserts at the front each time, so both lists end
			// root first. For A11 under A1 under A, the path grows as [A11], then [A1, A11], then
			// [A, A1, A11].
			for (IVPLMCoreDictionaryBaseClass t = dicType; t != null; t = t.getSuperType(context)) {
				path.add(0, t.getName(context));
				uuidPath.add(0, t.getUuid(context));
			}
		}

		/**
		 * True when other is this type or one of its super types.
		 */
		boolean isSubTypeOf(Type other) {
			// This is a prefix test on uuids, not names, so classes with the same name are told
			// apart. [a, a1] is a sub type of [a] and of itself.
			return uuidPath.size() >= other.uuidPath.size() && uuidPath.subList(0, other.uuidPath.size()).equals(other.uuidPath);
		}

		public int compareTo(Type other) {
			for (int i = 0; i < path.size() && i < other.path.size(); i++) {
				int c = path.get(i).compareTo(other.path.get(i));
				if (c != 0) return c;
			}
			// When one chain is a prefix of the other, the shorter one (the super type) sorts
			// first.
			return path.size() - other.path.size();
		}
	}

	/**
	 * The key is the mapping's vplm id, while getEntity looks up by the class uuid. A class is
	 * found only when the two are equal.
	 */
	private final Map<String, Type> types = new HashMap<String, Type>(); // vplm id -> type

	TypeHierarchy(Context context, MappingManager mappingManager) {
		for (Mapping mapping : mappingManager.getMappingEntries()) {
			if (mapping instanceof Mapping_VPLM_ENTITY) {
				final String vplmId = mapping.getVplmId(context);
				// Mappings without a vplm id are skipped. A later mapping with the same id
				// replaces the earlier one.
				if (vplmId != null)
					types.put(vplmId, new Type(context, ((Mapping_VPLM_ENTITY) mapping).getVplmObject(context)));
			}
		}
	}

	/**
	 * Null when the class holds no entity mapping.
	 */
	Type getEntity(Context context, IVPLMCoreDictionaryBaseClass dicType) {
		return types.get(dicType.getUuid(context));
	}
}
