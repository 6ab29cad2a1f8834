/*
 * Checks each mapping difference before MQL is generated and throws MQLGeneratorException for
 * changes whose MQL orders could not be installed over the old schema; tolerated exceptions only
 * print a warning. Each visit method first calls the superclass visit, then inspects its kind of
 * difference: attribute max length, unique keys, custom packages, class IdentifierSets and
 * ContextKeys, relation nature and flat table unique indexes. Old and new definitions are read
 * through index 0 and 1. The generator supplies M1 admin object lookup, the old dictionary and the
 * comparator used to match dictionary objects.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryFlatTableColumn;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryFlatTableIndex;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryIdentifierSet;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.calnera.vplm.mqljgenerator.DoubleList.Couple;
import com.calnera.vplm.mqljgenerator.M1Object.Command;
import com.calnera.vplm.mqljgenerator.MappingDiff.State;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import matrix.db.Context;

class MappingDiffVisitor_InstallCheck extends MappingDiffVisitor {
	/**
	 * Null context passed to every dictionary call in this class.
	 */
	static final Context NCTX = null;
	/**
	 * Index 0 is read as the old definition, both here and in gen.env[0].
	 */
	static final int OLD = 0;
	static final int NEW = 1;

	private final MQLGenerator gen;
	
	/**
	 * The generator is stored once and only read by the checks.
	 */
	MappingDiffVisitor_InstallCheck(MQLGenerator gen) {
		this.gen = gen;
	}
	
	@Override
	void visit_MappingDiff_VPLM_ATTRIBUTE(MappingDiff_VPLM_ATTRIBUTE attribute) {
    	super.visit_MappingDiff_VPLM_ATTRIBUTE(attribute);
        if (attribute.getState() == MappingDiff.State.UPDATED) {
            // A max length of 0 is treated as unbounded. Example: old 100 and new 0 gives 100 and
            // MAX_VALUE, which passes. Old 0 and new 100 gives MAX_VALUE and 100, which is
            // rejected.
            final int[]              m1Size = new int[2];
            for (int oldnew = 0; oldnew < 2; oldnew++) {
                m1Size[oldnew] = attribute.getM1MaxLength(oldnew);
                if (m1Size[oldnew] == 0) {
                    m1Size[oldnew] = Integer.MAX_VALUE;
                }
            }
            if (m1Size[0] > m1Size[1]) {
                throw new MQLGeneratorException(attribute +" : Attribute MaxLength decrease not supported");
            }
        }
    }

    @Override
    void visit_MappingDiff_VPLM_UNIQUEKEY(MappingDiff_VPLM_UNIQUEKEY uniquekey) {
    	super.visit_MappingDiff_VPLM_UNIQUEKEY(uniquekey);

    	// Returns early when the new owning type has the exempt UUID; a warning is printed
    	// instead.
    	if (!checkContraintsUpwardCompatibility(uniquekey)) return;
    	
    	State   state = uniquekey.getState();
        
    	if (state == MappingDiff.State.ADDED) {
        	// If the unique key's interface already exists, the key must be compatible with the
        	// IdentifierSet or ContextKey the old type had.
        	M1AdminObject	m1Interface = gen.getM1AdminObject(uniquekey.m1UniqueKey.getAddedInterface());

        	if (m1Interface == null || m1Interface.getCommand() != Command.ADD) {
	        	IVPLMCoreDictionaryType	interface0 = uniquekey.getOwnedVplmObject(1).getType(NCTX);
	        	if (gen.env[0].dictionary != null && interface0 != null) {
	            	// Finds the old version of the type in the old dictionary by the UUID of the
	            	// new interface's type.
	            	IVPLMCoreDictionaryType type = gen.env[0].dictionary.getTypeByUuid(NCTX, interface0.getUuid(NCTX));
	            	if (type != null) {
	            		List<IVPLMCoreDictionaryAttribute>	oldAttributes = new ArrayList<>();

	            		boolean					withContextKey = false;
	            		IVPLMCoreDictionaryIdentifierSet	idSet = type.getIdentifierSet(NCTX);
	    		    	if (idSet != null) {
	    		    		if (MappingDiff_VPLM_CLASS.isOrdinaryIDSet(idSet)) {
	    		    			// An ordinary IDSet can never be turned into a unique key, even
	    		    			// before attribute matching.
	    		    			throw new MQLGeneratorException(uniquekey + " : Ordinary IDSet cannot become UK");
	    		    		}
	    		    		oldAttributes.addAll(idSet.getAttributes(NCTX));
	    		    	}
	    		    	IVPLMCoreDictionaryAttribute	contextKey = type.getContextKeyAttribute(NCTX);
    		    		if (contextKey != null) {
    		    			withContextKey = true;
	    		    		oldAttributes.add(contextKey);
	    		    	}
	    		    	if (idSet != null || contextKey != null) {
	    		    		// Derivable types and types with subtypes are rejected here, before
	    		    		// any attribute matching.
	    		    		validateTNRScopeIssue(uniquekey, type, idSet != null);
	    		    	}
	    		    	if (!oldAttributes.isEmpty()) {
	    		    		List<IVPLMCoreDictionaryAttribute>	newAttributes = new ArrayList<>(uniquekey.getOwnedVplmObject(1).getAttributes(NCTX));
	    		    		boolean	possibleUK = true;
	    	            	// DoubleList pairs old and new attributes by comparator, and obj2 null
	    	            	// means an old attribute has no match in the key. Example: old {A,B}
	    	            	// with key {A,B,C} stays possible, while key {A} leaves B unmatched.
	    	            	for (Couple c : new DoubleList<>(oldAttributes, newAttributes, gen.dicObjectComparator)) {
	    	            		if (c.obj2 == null) possibleUK = false;
	    	            	}
	    	            	boolean	hasComposerFlag = uniquekey.hasComposerFlag(NEW);
	    	            	// A former ContextKey is only acceptable when the new side has the
	    	            	// composer flag.
	    	            	if (withContextKey && !hasComposerFlag) {
	    	            		possibleUK = false;
	    	            	}
		    		    	// A compatible key is accepted here; anything else falls through to
		    		    	// the owning-scope check.
		    		    	if (possibleUK) {
		    		    		return;
		    		    	}
	    		    	}
	            	}
	        	}
        	} else {
        		// interface is new
        		return;
        	}

        	// Fallback rule: the key must target exactly one added type or relation scope, and
        	// that scope's admin object must be newly added.
        	M1ScopeRef scope = uniquekey.m1UniqueKey.getTarget();
        	List<M1Id>	from = new ArrayList<>();
        	from.addAll(scope.getAddedTypeScopes());
        	from.addAll(scope.getAddedRelScopes());
        	if (from.size() == 1) {
	        	M1Id Id = from.get(0);
	        	m1Interface = gen.getM1AdminObject(Id);
	        	if (m1Interface.getCommand() == Command.ADD) {
	        		// owning class is new
	        		return;
	        	}
        	}
        	
        	// Reached with zero or several added scopes, or when the single scope is not a new
        	// object.
        	throw new MQLGeneratorException(uniquekey + " : Uniquekey is neither owned by a new <Class> nor compatible with previous <IdentifierSet>");
    	} else if (state == MappingDiff.State.UPDATED) {
        	// For an update, this key plus every MODIFY unique key in the old and new object lists
        	// of the main subset must all pass the restrictions below.
        	List<M1UniqueKey>	m1UniqueKeys = new ArrayList<>();
        	SchemaDefinition.SubSet	mainSet = uniquekey.m1UniqueKey.getSchemaDefinition().getMainSubSet();
        	m1UniqueKeys.add(uniquekey.m1UniqueKey);
        	for (int oldnew = 0; oldnew < 2; oldnew++) {
        		for (M1Object m1Object : mainSet.m1Objects[oldnew]) {
        			// Exact class comparison, so subclasses of M1UniqueKey are not collected.
        			if ((m1Object.getClass() == M1UniqueKey.class && m1Object.getCommand() == Command.MODIFY)) {
        				m1UniqueKeys.add((M1UniqueKey)m1Object);
        			}
        		}
        	}
        	
        	// no scope change between modify admin-obj
        	for (M1UniqueKey m1 : m1UniqueKeys) {
        		if (!m1.getTarget().isEmpty()) {
	            	throw new MQLGeneratorException(uniquekey + " : changing target would potentially generate uninstallable MQL orders");
        		}
        		// Removing an interface is allowed only when the interface that replaces it is
        		// itself being added.
        		if (m1.getRemovedInterface() != null) {
        			M1AdminObject	Interface = gen.getM1AdminObject(m1.getAddedInterface());
        			if (Interface == null || Interface.getCommand() != Command.ADD) {
        				throw new MQLGeneratorException(uniquekey + " : removing or changing interface would potentially generate uninstallable MQL orders");
        			}
        		}
        		// Null is treated like false, so only an explicit switch to global is rejected.
        		if (m1.isGlobal() != null && m1.isGlobal()) {
	            	throw new MQLGeneratorException(uniquekey + " : changing to global would potentially generate uninstallable MQL orders");
        		}
        		List<M1Id>	attributesRemoved = m1.getRemovedAttributes();
        		if (!attributesRemoved.isEmpty()) {
	            	// Only the first removed attribute is named in the message.
	            	throw new MQLGeneratorException(uniquekey + " : removing " + attributesRemoved.get(0) + " would potentially generate uninstallable MQL orders");
        		}
        		List<String>	fieldsRemoved = m1.getRemovedFields();
        		if (!fieldsRemoved.isEmpty()) {
	            	throw new MQLGeneratorException(uniquekey + " : removing " + fieldsRemoved.get(0) + " would potentially generate uninstallable MQL orders");
        		}
        	}
    	}
    }
    
    @Override
    void visit_MappingDiff_VPLM_PACKAGE(MappingDiff_VPLM_PACKAGE mdvplmpackage) {
    	super.visit_MappingDiff_VPLM_PACKAGE(mdvplmpackage);
        // Only added custom packages are checked. The property must be exactly "Yes" or "No", so
        // null or any other spelling fails.
        if (mdvplmpackage.getState() == MappingDiff.State.ADDED && mdvplmpackage.isCustom(NEW)) {
            String value = mdvplmpackage.getOwnedVplmObject(NEW).getPropertyValue(NCTX, "OptionalInstallation");
            if (!"No".equals(value) && !"Yes".equals(value)) throw new MQLGeneratorException(mdvplmpackage + " : Package property \"OptionalInstallation\" has not been set");
        }
    }
    
    @Override
    void visit_MappingDiff_VPLM_CLASS(MappingDiff_VPLM_CLASS mdvplmclass) {
    	super.visit_MappingDiff_VPLM_CLASS(mdvplmclass);
    	
    	if (mdvplmclass.getState() == State.UPDATED) {
	    	IVPLMCoreDictionaryType	oldClass = mdvplmclass.getOwnedVplmObject(OLD);
	    	IVPLMCoreDictionaryType	newClass = mdvplmclass.getOwnedVplmObject(NEW);
	    	IVPLMCoreDictionaryIdentifierSet	oldIDSet = oldClass.getIdentifierSet(NCTX, true);
	    	IVPLMCoreDictionaryIdentifierSet	newIDSet = newClass.getIdentifierSet(NCTX, true);
	    	IVPLMCoreDictionaryAttribute		oldContextKey = oldClass.getContextKeyAttribute(NCTX);
	    	IVPLMCoreDictionaryAttribute		newContextKey = newClass.getContextKeyAttribute(NCTX);
	    	// The upward compatibility rules apply only to updates, and they are skipped for the
	    	// exempt class or IDSet UUIDs.
	    	if (checkContraintsUpwardCompatibility(mdvplmclass)) {
		    	// upward compatibility
		    	if ((oldIDSet != null && oldContextKey != null) || (newIDSet != null && newContextKey != null)) {
		    		throw new MQLGeneratorException(mdvplmclass + " : cannot have both an IDSet and a ContextKey");
		    	}
		    	if (oldIDSet != null && newIDSet != null) {
		        	boolean	oldIsOrdinary = MappingDiff_VPLM_CLASS.isOrdinaryIDSet(oldIDSet);
		        	boolean	newIsOrdinary = MappingDiff_VPLM_CLASS.isOrdinaryIDSet(newIDSet);
		        	// Ordinary to non-ordinary is rejected; the reverse is not checked here.
		        	if (oldIsOrdinary && !newIsOrdinary) {
		        		throw new MQLGeneratorException(mdvplmclass + " : Ordinary IDSet cannot become non-ordinary");
		        	}
		
		        	List<IVPLMCoreDictionaryAttribute>	oldAttributes = new ArrayList<>(oldIDSet.getAttributes(NCTX));
		        	List<IVPLMCoreDictionaryAttribute>	newAttributes = new ArrayList<>(newIDSet.getAttributes(NCTX));
		        	// Every old IDSet attribute must appear in the new IDSet unless
		        	// isRevisionIncluded accepts its name. Attributes added to the new IDSet are
		        	// allowed.
		        	for (Couple c : new DoubleList<>(oldAttributes, newAttributes, gen.dicObjectComparator)) {
		        		if (c.obj2 == null) {
			        		if (!MappingDiff_VPLM_CLASS.isRevisionIncluded(((IVPLMCoreDictionaryAttribute) c.obj1).getName(NCTX))) {
			        			throw new MQLGeneratorException(mdvplmclass + " : Different IDSets (removing \"" + ((IVPLMCoreDictionaryAttribute) c.obj1).getName(NCTX) + "\")");
			        		}
		        		}
		        	}
		    	}
		    	// On a concrete class an IDSet may be added only if it is ordinary; abstract
		    	// classes may add any IDSet.
		    	if (oldIDSet == null && newIDSet != null) {
		        	boolean	newIsOrdinary = MappingDiff_VPLM_CLASS.isOrdinaryIDSet(newIDSet);
		        	if (!oldClass.isAbstract(NCTX) && !newIsOrdinary) {
		        		throw new MQLGeneratorException(mdvplmclass + " : Cannot add non-ordinary IDSets on non-abstract entity");
		        	}
		    	}
		    	// Both sides have a ContextKey, so the comparator must report them equal.
		    	if (oldContextKey != null && newContextKey != null && gen.dicObjectComparator.compare(oldContextKey, newContextKey) != 0) {
		    		throw new MQLGeneratorException(mdvplmclass + " : Different ContextKey (replacing \"" + oldContextKey.getName(NCTX) + "\" with \"" + newContextKey.getName(NCTX) + "\")");
		    	}
		    	if (oldContextKey == null && newContextKey != null && !oldClass.isAbstract(NCTX)) {
		    		throw new MQLGeneratorException(mdvplmclass + " : Cannot add a ContextKey on non-abstract entity");
		    	}
	    	}
    	}
    	
    	// Runs for added and updated classes whether or not the compatibility checks above were
    	// skipped.
    	if (mdvplmclass.getState() != State.DELETED) {
	    	IVPLMCoreDictionaryType	newClass = mdvplmclass.getOwnedVplmObject(NEW);
	    	IVPLMCoreDictionaryIdentifierSet	newIDSet = newClass.getIdentifierSet(NCTX, true);
	    	IVPLMCoreDictionaryAttribute		newContextKey = newClass.getContextKeyAttribute(NCTX);
	    	if (newIDSet != null || newContextKey != null) {
	    		// Only an ordinary IDSet without a ContextKey skips the scope check. Any
	    		// ContextKey, or any non-ordinary IDSet, goes to validateTNRScopeIssue.
	    		if (!(newContextKey != null) && MappingDiff_VPLM_CLASS.isOrdinaryIDSet(newIDSet)) {
	    			// safe case
	    		} else {
	    			validateTNRScopeIssue(mdvplmclass, newClass, newIDSet != null);
	    		}
	    	}
	    	String	property = "EnforcedMxTNRManagement";
	    	String	value = newClass.getPropertyValue(NCTX, property);
	    	// Null or empty means the property is unset and nothing is checked. Otherwise the
	    	// class must be maybe-aggregated and not derivable, and the value must be Controlled
	    	// or NotControlled.
	    	if (value != null && !value.isEmpty()) {
	    		if (!newClass.isMayBeAggregated(NCTX, false)) {
	    			throw new MQLGeneratorException(mdvplmclass + " : <Property Name=\"" + property + "\"> not supported on non-maybeaggregated Classes");
	    		}
	    		if (isDerivable(newClass)) {
	    			throw new MQLGeneratorException(mdvplmclass + " : <Property Name=\"" + property + "\"> not supported on specializable Classes");
	    		}
	    		if (!"Controlled".equals(value) && !"NotControlled".equals(value)) {
	    			throw new MQLGeneratorException(mdvplmclass + " : <Property Name=\"" + property + "\"> does not support value " + value);
	    		}
	    	}
    	}
    }

    @Override
    void visit_MappingDiff_VPLM_RELATIONCLASS(MappingDiff_VPLM_RELATIONCLASS relationclass) {
    	super.visit_MappingDiff_VPLM_RELATIONCLASS(relationclass);
    	if (relationclass.getState() == State.UPDATED) {
    		String oldRelNat = relationclass.getOwnedVplmObject(OLD).getPropertyValue(NCTX, "RelationNature");
    		String newRelNat = relationclass.getOwnedVplmObject(NEW).getPropertyValue(NCTX, "RelationNature");
    		// Compares only whether each side equals "Instanciation", with null counting as not
    		// equal. Changes between other values pass.
    		if ("Instanciation".equals(oldRelNat) != "Instanciation".equals(newRelNat)) {
    			throw new MQLGeneratorException(relationclass + " : RelationNature property changes are not supported");
    		}
        }
	}

	@Override
	void visit_MappingDiff_VPLM_FLATTABLE(MappingDiff_VPLM_FLATTABLE flattable) {
		super.visit_MappingDiff_VPLM_FLATTABLE(flattable);
		// Added and updated flat tables may not put a nullable column in any unique index.
		if (flattable.getState() != State.DELETED) {
			// The raw List cast reinterprets the returned element type as index objects.
			List<IVPLMCoreDictionaryFlatTableIndex> newIndices = (List<IVPLMCoreDictionaryFlatTableIndex>) (List) flattable.getOwnedVplmObject(NEW).getIndexes(NCTX);
			for (IVPLMCoreDictionaryFlatTableIndex index : newIndices) {
				if (index.isUniqueIndex(NCTX)) {
					for (IVPLMCoreDictionaryFlatTableColumn column : (List<IVPLMCoreDictionaryFlatTableColumn>) (List) index.getColumns(NCTX)) {
						if (column.isNullAllowed(NCTX)) {
							throw new MQLGeneratorException(flattable + " : unique index \"" + index.getName(NCTX) + "\" contains at least one nullable column, \"" + column.getName(NCTX) + "\"");
						}
					}
				}
			}
		}
		if (flattable.getState() == State.UPDATED) {
	    	// Per side, the unique indexes are reduced to their name and set of column UUIDs.
	    	List<_Idx>[]	indices = new List[] { new ArrayList<>(), new ArrayList<>()};
	    	for (int oldnew = 0; oldnew < 2; oldnew++) {
				List<IVPLMCoreDictionaryFlatTableIndex> newIndices = (List<IVPLMCoreDictionaryFlatTableIndex>) (List) flattable.getOwnedVplmObject(oldnew).getIndexes(NCTX);
				for (IVPLMCoreDictionaryFlatTableIndex index : newIndices) {
					if (index.isUniqueIndex(NCTX)) {
						indices[oldnew].add(new _Idx(index.getName(NCTX), index.getColumns(NCTX)));
					}
				}
	    	}
	    	// each new unique index must contain all columns of some former unique index.
	    	// if not, it's a failure. Upward compatibility must be maintained.
	    	outerloop:
	    	for (_Idx o : indices[NEW]) {
	    		boolean	isSubFound = false;
	    		for (_Idx n : indices[OLD]) {
	    			if (o.contains(n)) {
	    				isSubFound = true;
	    				continue outerloop;
	    			}
	    		}
	    		if (!isSubFound) throw new MQLGeneratorException(flattable + " : validity of unique index \"" + o.name + "\" is not ensured by former unique indexes");
	    	}
		}
	}

	/**
	 * Unique index reduced to a name and a set of column UUIDs, so comparisons ignore column order
	 * and duplicates.
	 */
	static class _Idx {
		final String	name;
		final HashSet<String>	colUuids;
		_Idx(String name, List<IVPLMCoreDictionaryFlatTableColumn> cols) {
			this.name = name;
			this.colUuids = cols.stream().map(c -> c.getUuid(NCTX)).collect(Collectors.toCollection(HashSet::new));
		}
		
		/**
		 * True when every column UUID of o is in this index. An o with no columns is always
		 * contained.
		 */
		boolean contains(_Idx o) {
			for (String s : o.colUuids) {
				if (!this.colUuids.contains(s)) return false;
			}
			return true;
		}
	}
	
	/**
	 * Rejects a type with a non-ordinary IDSet or a ContextKey when it is derivable or has
	 * subtypes. ObjectTypeReference kinds, and for subtypes one specific type UUID, only get a
	 * warning. isIdSet only selects the message wording.
	 */
	private void validateTNRScopeIssue(MappingDiff diff, IVPLMCoreDictionaryType type, boolean isIdSet) {
		if (isDerivable(type)) {
			// ObjectTypeReference is accepted with a warning
			if (type.isKindOf(NCTX, "ObjectTypeReference")) {
				System.out.println("WARNING: " + diff + " : type with " + (isIdSet ? "non-ordinary IDSet" : "ContextKey") + " has sub-types");
			} else {
				throw new MQLGeneratorException(diff + " : type with " + (isIdSet ? "non-ordinary IDSet" : "ContextKey") + " cannot be derivable");
			}
		}
		if (isDerived(type)) {
			// this type is accepted with a warning
			if ("ED52A0051DAB47C6B4E627DC70B49DEE".equals(type.getUuid(NCTX))) {
				System.out.println("WARNING: " + diff + " : type with " + (isIdSet ? "non-ordinary IDSet" : "ContextKey") + " has sub-types");
			} else if (type.isKindOf(NCTX, "ObjectTypeReference")) {
				System.out.println("WARNING: " + diff + " : type with " + (isIdSet ? "non-ordinary IDSet" : "ContextKey") + " has sub-types");
			} else {
				throw new MQLGeneratorException(diff + " : type with " + (isIdSet ? "non-ordinary IDSet" : "ContextKey") + " has sub-types");
			}
		}
	}
		
	private boolean checkContraintsUpwardCompatibility(MappingDiff_VPLM_UNIQUEKEY uniquekey) {
    	// A deleted key is always checked. A non-deleted key whose new type has the exempt UUID
    	// skips the checks with a warning.
    	if (uniquekey.getState() != State.DELETED && uniquekey.getOwnedVplmObject(NEW).getType(NCTX) != null && "2F68003325E840B5A0947177920EBDA1".equals(uniquekey.getOwnedVplmObject(NEW).getType(NCTX).getUuid(NCTX))) {
    		System.out.println("WARNING: " + uniquekey + " : no upward compatibility tests made");
    		return false;
    	}
    	return true;
	}

	/**
	 * Are upward compatibility tests on IdentifierSet / ContextKey to be made ?
	 * @param mdvplmclass
	 * @return		false if the tests are skipped
	 */
	private boolean checkContraintsUpwardCompatibility(MappingDiff_VPLM_CLASS mdvplmclass) {
    	// Two exemptions for non-deleted classes: the class's own UUID, or the UUID of its
    	// IdentifierSet.
    	if (mdvplmclass.getState() != State.DELETED && "2F68003325E840B5A0947177920EBDA1".equals(mdvplmclass.getOwnedVplmObject(NEW).getUuid(NCTX))) {
    		System.out.println("WARNING: " + mdvplmclass + " : no upward compatibility tests made");
    		return false;
    	}
    	if (mdvplmclass.getState() != State.DELETED && mdvplmclass.getOwnedVplmObject(NEW).getIdentifierSet(NCTX, true) != null && "4ECE6AF06F4B41AB8C732CEC7F2DD0A3".equals(mdvplmclass.getOwnedVplmObject(NEW).getIdentifierSet(NCTX, true).getUuid(NCTX))) {
    		System.out.println("WARNING: " + mdvplmclass + " : no upward compatibility tests made");
    		return false;
    	}
    	return true;
	}
	
	/** derivable or specializable */
	private boolean isDerivable(IVPLMCoreDictionaryType type) {
		return type.isCAADerivable(NCTX) || type.isSpecializable(NCTX);
	}
	
	/** has subtypes */
	private boolean isDerived(IVPLMCoreDictionaryType type) {
		// A null subtype list is treated the same as an empty one.
		List<IVPLMCoreDictionaryType>	descendants = type.getSubTypes(NCTX, false);
		return descendants != null && !descendants.isEmpty();
	}
}
