/*
 * Turns one M1 model element into an MQL command text held in an MQLOrder. Each typed visit first
 * calls its super visit, then appends its own clauses. A clause is usually pushed as ENDL, INDENT
 * and then text or M1Id tokens, so each clause lands on its own indented line after the header.
 * The header comes from visit_M1AdminObject, visit_M1BusObject or
 * visit_M1AttributeMultivalMigration. Every visit writes into the same MQLOrder and reuses one
 * scratch StringBuffer, so everything visited by one instance accumulates into one order. Most
 * keywords depend on the command: ADD uses the bare keyword, and other commands get an "add "
 * prefix.
 */
package com.calnera.vplm.mqljgenerator;

import static com.calnera.vplm.mqljgenerator.MQLText.TokenType.ENDL;
import static com.calnera.vplm.mqljgenerator.MQLText.TokenType.INDENT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import com.calnera.vplm.mqljgenerator.M1Object.Command;

class M1ElementVisitor_MQLOrderBuilder extends M1ElementVisitor {
	private final MQLGenerator gen;
	/**
	 * The single order that every visit of this instance appends to; getMQLOrder hands it out once
	 * visiting is done.
	 */
	private final MQLOrder mqlOrder = new MQLOrder();
	/**
	 * Scratch buffer shared by all methods; each use starts with setLength(0), so text left over
	 * from an earlier clause never leaks into the next one.
	 */
	private final StringBuffer buf = new StringBuffer();

	M1ElementVisitor_MQLOrderBuilder(MQLGenerator gen) {
		this.gen = gen;
	}

	MQLOrder getMQLOrder() {
		return mqlOrder;
	}

	@Override
	void visit_M1Element(M1Element m1Element) {
		// Every concrete element kind is expected to arrive through a more specific override;
		// reaching the generic entry point is treated as an error.
		throw new MQLGeneratorException("method shouldn't be called for " + m1Element);
	}

	@Override
	void visit_M1Object(M1Object m1Object) {
		// A null description adds no line, while a non-null one (even empty) becomes description
		// "..." with the text inserted unescaped.
		String desc = m1Object.getDescription();
		if (desc != null) {
			buf.setLength(0);
			buf.append("description \"").append(desc).append('"');
			mqlOrder.push(ENDL).push(INDENT).push(buf.toString());
		}
		// These flags are only ever switched on here, never cleared, so once set they stay set for
		// the rest of the order.
		if (m1Object.isPostponed())
			mqlOrder.setPostponed(true);
		if (m1Object.isCommented())
			mqlOrder.setCommented(true);
	}

	/**
	 * Walks parallel arrays: list i is sorted in place by M1Property's natural order and written
	 * with prefix[i], and its value is written only when dumpAlsoValueOnSubParts[i] is true. For
	 * example, prefix "add " and a property p with value v and no admin target give the line add
	 * property "p" value "v".
	 */
	private void dumpProperties(List<M1Property> addedProps[], String[] prefix, boolean dumpAlsoValueOnSubParts[]) {
		for (int i = 0; i < addedProps.length; i++) {
			Collections.sort(addedProps[i]);
			for (M1Property prop : addedProps[i]) {
				mqlOrder.push(ENDL).push(INDENT);
				buf.setLength(0);
				buf.append(prefix[i]);
				buf.append("property \"").append(prop.getName()).append('"');
				// When the property points at an admin object, the text so far is flushed together
				// with that object's id, and the buffer is reset. The value part then starts
				// fresh, so p to an admin object with value v yields: add property "p" to
				// <adminTypeName>, the id, then value "v".
				if (prop.getToAdminObject() != null) {
					buf.append(" to ").append(prop.getToAdminObject().getAdminTypeName());
					mqlOrder.push(buf.toString());
					mqlOrder.push(prop.getToAdminObject());
					buf.setLength(0);
				}
				if (dumpAlsoValueOnSubParts[i] && prop.getValue() != null) {
					buf.append(" value \"").append(prop.getValue()).append('"');
				}
				// Always pushes the buffer, which is an empty string when an admin target was
				// flushed and no value follows.
				mqlOrder.push(buf.toString());
			}
		}
	}

	@Override
	void visit_M1AdminObject(M1AdminObject m1Object) {
		// Writes the header "<commandName> <adminTypeName>" followed by the object's id, then lets
		// the superclass visit run before the name, hidden, property and package clauses are
		// appended.
		M1Object.Command cmd = m1Object.getCommand();
		String name = m1Object.getName();
		int flags = 0;
		// Only ADD passes flags 2 with the header id; every other command passes 0.
		if (cmd == M1Object.Command.ADD)
			flags |= 2;
		mqlOrder.push(m1Object.getCommandName() + " " + m1Object.getM1Id().getAdminTypeName());
		mqlOrder.push(m1Object.getM1Id(), flags);
		// For MODIFY the pertinent flag is cleared right after the header, so the header alone
		// does not mark the order pertinent; ADD and other commands leave the flag untouched.
		if (cmd == M1Object.Command.MODIFY)
			mqlOrder.setPertinent(false);
		super.visit_M1AdminObject(m1Object);
		// A name on the object means a rename, which is accepted only under MODIFY; any other
		// command throws after ENDL/INDENT were already pushed.
		if (name != null) {
			mqlOrder.push(ENDL).push(INDENT);
			if (cmd != M1Object.Command.MODIFY)
				throw new MQLGeneratorException("Unexpected command " + cmd);
			// With notification active, the order is told about the new name and the id token is
			// pushed with flags 2, instead of writing the literal quoted name.
			if (m1Object.isNotificationActive()) {
				mqlOrder.notifyNameChange(m1Object.getM1Id(), name);
				mqlOrder.push("name").push(m1Object.getM1Id(), 2);
			} else {
				mqlOrder.push("name \"").push(name).push("\"");
			}
		}

		// A null hidden means unchanged, so no line is written; true and false give hidden and
		// !hidden.
		Boolean hidden = m1Object.isHidden();
		if (hidden != null) {
			mqlOrder.push(ENDL).push(INDENT).push(hidden ? "hidden" : "!hidden");
		}

		// Added properties take no prefix on ADD and for flat table types, and "add " otherwise.
		// So a MODIFY of a plain admin object writes add property ..., while a MODIFY of a flat
		// table type writes property ...
		String addPrefix =
				cmd == M1Object.Command.ADD || m1Object instanceof M1FlatTableType ? "" : "add ";
		// Added and modified properties carry their values, and deleted ones get "remove " and no
		// value.
		dumpProperties(
				new List[] {
					m1Object.getAddedProperties(),
					m1Object.getModifiedProperties(),
					m1Object.getDeletedProperties()
				},
				new String[] {
					addPrefix,
					"",
					"remove "
				},
			    new boolean[] { true, true, false });

		// Package membership is written only for ADD or MODIFY, and only when it was marked
		// updated; a null owning package then becomes remove topackage.
		if ((cmd == M1Object.Command.ADD || cmd == M1Object.Command.MODIFY)
				&& m1Object.isOwningPackageUpdated()) {
			M1Id owningPackage = m1Object.getOwningPackage();
			if (owningPackage != null)
				mqlOrder.push(ENDL).push(INDENT).push("topackage").push(owningPackage);
			else 
				mqlOrder.push(ENDL).push(INDENT).push("remove topackage");
		}
	}

	@Override
	void visit_M1Attribute(M1Attribute m1Attribute) {
		// The super call comes first so the header and the common clauses precede the
		// attribute-specific lines.
		super.visit_M1Attribute(m1Attribute);
		if (m1Attribute.getType() != null)
			mqlOrder.push(ENDL).push(INDENT).push("type " + m1Attribute.getType());
		// An owner update must name an owner, since removal is rejected. Under MODIFY it also
		// requires notification to be active, and the owner change is then reported to the order
		// after the owner line is pushed.
		if (m1Attribute.isOwnerUpdated()) {
			M1Id owner = m1Attribute.getOwner();
			if (owner == null)
				throw new MQLGeneratorException("cannot remove owner for " + m1Attribute);
			mqlOrder.push(ENDL).push(INDENT).push("owner ").push(owner.getAdminTypeName()).push(owner);
			if (m1Attribute.getCommand() == Command.MODIFY) {
				if (! m1Attribute.isNotificationActive())
					throw new MQLGeneratorException("no identified usecase for now " + m1Attribute);
				mqlOrder.notifyOwnerChange(m1Attribute.getM1Id(), m1Attribute.getOwner());
			}
		}
		String defaultValue = m1Attribute.getDefaultValue();
		// The default value is wrapped in quotes without escaping; the Boolean flags below follow
		// one rule each: null is skipped, true gives the keyword and false gives it with a leading
		// "!".
		if (defaultValue != null) 
			mqlOrder.push(ENDL).push(INDENT).push("default " + "\"" + defaultValue + "\"");
		Boolean hasdefault = m1Attribute.getHasDefault();
		if (hasdefault != null) 
			mqlOrder.push(ENDL).push(INDENT).push(hasdefault ? "hasdefault" : "!hasdefault");
		Integer maxLength = m1Attribute.getMaxLength();
		if (maxLength != null) 
			mqlOrder.push(ENDL).push(INDENT).push("maxlength " + maxLength);
		Boolean resetOnCloning = m1Attribute.getResetOnCloning();
		if (resetOnCloning != null)
			mqlOrder.push(ENDL).push(INDENT).push(resetOnCloning ? "resetonclone" : "!resetonclone");
		Boolean resetOnNewVersion = m1Attribute.getResetOnNewVersion();
		if (resetOnNewVersion != null)
			mqlOrder.push(ENDL).push(INDENT).push(resetOnNewVersion ? "resetonrevision" : "!resetonrevision");
		Boolean multivalue = m1Attribute.getMultiValue();
		if (multivalue != null)
			mqlOrder.push(ENDL).push(INDENT).push(multivalue ? "multivalue" : "!multivalue");
		Boolean multiline = m1Attribute.getMultiLine();
		if (multiline != null)
			mqlOrder.push(ENDL).push(INDENT).push(multiline ? "multiline" : "!multiline");

		M1Id dimension = m1Attribute.getDimension();
		// The dimension operation picks between remove dimension and dimension; any operation
		// other than REMOVE writes the plain form.
		if (dimension != null) {
			if (m1Attribute.getDimensionOperation() == M1Attribute.DimensionOperation.REMOVE)
				mqlOrder.push(ENDL).push(INDENT).push("remove dimension").push(dimension);
			else
				mqlOrder.push(ENDL).push(INDENT).push("dimension").push(dimension);
		}

		// Value ranges are sorted in place, added before removed. On MODIFY an added range r
		// becomes add range, a space and r's toMQLString(), while removed ranges always use "rem
		// range".
		String addedValueRangesPhrase = m1Attribute.getCommand() == Command.ADD ? "range" : "add range";
		String deletedValueRangesPhrase = "rem range";
		List<M1ValueRange>[] ranges = new List[] {
				m1Attribute.getAddedValueRanges(),
				m1Attribute.getRemovedValueRanges()
		};
		String[] rangesPhases = new String[] {
			addedValueRangesPhrase,
			deletedValueRangesPhrase
		};
		for (int j = 0; j < ranges.length; j++) {
			Collections.sort(ranges[j]);
			for (M1ValueRange m1ValueRange : ranges[j]) {
				mqlOrder.push(ENDL).push(INDENT).push(rangesPhases[j]).push(" ").push(m1ValueRange.toMQLString());
			}
		}
		// Rules are written in list order without sorting. Modified rules have an empty phrase, so
		// only the rule id is pushed on their line.
		List<M1Id>[] rules = new List[] {
				m1Attribute.getAddedRules(),
				m1Attribute.getModifiedRules(),
				m1Attribute.getDeletedRules()
		};
		String[] rulesPhases = new String[] {
				m1Attribute.getCommand() == Command.ADD ? "rule" : "add rule",
				"",
				"remove rule"
		};
		for (int j = 0; j < rules.length; j++) {
			for (M1Id rule : rules[j]) {
				mqlOrder.push(ENDL).push(INDENT).push(rulesPhases[j]).push(rule);
			}
		}
		
	}

	@Override
	void visit_M1Entity(M1Entity m1Entity) {
		super.visit_M1Entity(m1Entity);
		M1Object.Command cmd = m1Entity.getCommand();
		// Entity clauses are emitted only for ADD or MODIFY; other commands keep whatever the
		// superclass visit wrote.
		if (cmd == M1Object.Command.ADD || cmd == M1Object.Command.MODIFY) {
			List<M1Id>[] attributes = new List[] {
					m1Entity.getAddedAttributes(), m1Entity.getRemovedAttributes()
			};
			String[] attributesPrefix = new String[] { cmd == M1Object.Command.ADD ? "attribute" : "add attribute",
					"remove attribute" };
			for (int j = 0; j < attributes.length; j++) {
				for (M1Id m1AttributeId : attributes[j]) {
					mqlOrder.push(ENDL).push(INDENT).push(attributesPrefix[j]).push(m1AttributeId);
				}
			}
			// Triggers are written removed-first, then added. A removed trigger line names only
			// its event and type, e.g. remove trigger <event> <type>. An added trigger on MODIFY
			// also carries the program and an optional quoted input: add trigger <event> <type>
			// <program> input "x".
			List[] triggers = new List[] {
					m1Entity.getRemovedTriggers(),
					m1Entity.getAddedTriggers()
			};
			String[] triggersPrefix = new String[] {
					"remove trigger",
					cmd == M1Object.Command.ADD ? "trigger" : "add trigger"
			};
			boolean[] dumpDetails = new boolean[] {
					false, true
			};
			for (int j = 0; j < triggers.length; j++) {
				for (Iterator it = triggers[j].iterator(); it.hasNext();) {
					M1Trigger m1Trigger = (M1Trigger) it.next();
					buf.setLength(0);
					buf.append(triggersPrefix[j]).append(' ');
					buf.append(m1Trigger.getTriggerEventName()).append(' ');
					buf.append(m1Trigger.getTriggerTypeName());
					if (dumpDetails[j]) {
						buf.append(' ').append(m1Trigger.getProgramName());
						if (m1Trigger.getInput() != null)
							buf.append(" input \"").append(m1Trigger.getInput()).append('"');
					}
					mqlOrder.push(ENDL).push(INDENT).push(buf.toString());
				}

			}
		}
	}

	/**
	 * Maps the three-valued composed flag to its keyword; the default branch can only be hit if
	 * Trilean gains a constant this switch does not list. Callers must check for null first, since
	 * switching on null throws.
	 */
	private String toComposedKeyword(Trilean created) {
		switch (created) {
		case TRUE:
			return "composed";
		case MAYBE:
			return "maybecomposed";
		case FALSE:
			return "!composed";
		default:
			throw new IncompatibleClassChangeError();
		}
	}

	@Override
	void visit_M1HierarchicalEntity(M1HierarchicalEntity m1Entity) {
		super.visit_M1HierarchicalEntity(m1Entity);
		M1Object.Command cmd = m1Entity.getCommand();
		if (cmd == M1Object.Command.ADD || cmd == M1Object.Command.MODIFY) {
			// Each Boolean or Trilean below is skipped when null. The super-entity clause is
			// written only when it was marked updated, and a null super entity then means remove
			// derived.
			Boolean isAbstract = m1Entity.isAbstract();
			if (isAbstract != null)
				mqlOrder.push(ENDL).push(INDENT).push(isAbstract ? "abstract true" : "abstract false");
			Trilean isComposed = m1Entity.isComposed();
			if (isComposed != null)
				mqlOrder.push(ENDL).push(INDENT).push(toComposedKeyword(isComposed));
			Boolean isLowObjectCount = m1Entity.isLowObjectCount();
			if (isLowObjectCount != null)
				mqlOrder.push(ENDL).push(INDENT).push(isLowObjectCount ? "lowobjectcount true" : "lowobjectcount false");
			if (m1Entity.isSuperEntityUpdated()) {
				M1Id superEntity = m1Entity.getSuperEntity();
				if (superEntity != null)
					mqlOrder.push(ENDL).push(INDENT).push("derived").push(superEntity);
				else
					mqlOrder.push(ENDL).push(INDENT).push("remove derived");
				
			}
		}
	}

	@Override
	void visit_M1Interface(M1Interface m1Interface) {
		super.visit_M1Interface(m1Interface);
		// Scope clauses for an interface go straight into the main order with no indent prefix.
		buildSubPart_M1ScopeRef(m1Interface.getTarget(), mqlOrder, m1Interface.getCommand());
	}

	@Override
	void visit_M1Type(M1Type m1Entity) {
		super.visit_M1Type(m1Entity);
	}

	/**
	 * Decides whether end index (0 = from, 1 = to) is written. The "to" end and a pertinent "from"
	 * end depend only on their own sub-order; the special case below lets an empty "from" end
	 * through.
	 */
	private boolean needToDumpRelEndOrderSubPart(int index, M1Relationship m1Relationship, MQLOrder[] subOrders) {
		if (index == 0 && ! subOrders[0].isPertinent())
			// "from" end empty: still dump it when the "to" end is dumped
			// and only the relationship properties changed
			return subOrders[1].isPertinent()
					&& (m1Relationship.getAddedProperties().size() != 0
							|| m1Relationship.getModifiedProperties().size() != 0
							|| m1Relationship.getDeletedProperties().size() != 0)
					&& m1Relationship.isAbstract() == null && m1Relationship.isComposed() == null
					&& m1Relationship.isLowObjectCount() == null && ! m1Relationship.isSuperEntityUpdated();
		return subOrders[index].isPertinent();
	}

	@Override
	void visit_M1Relationship(M1Relationship m1Relationship) {
		// The compositional flag is written whatever the command, before the ADD/MODIFY check that
		// guards the ends.
		super.visit_M1Relationship(m1Relationship);
		Boolean isCompositional = m1Relationship.isCompositional();
		if (isCompositional != null)
			mqlOrder.push(ENDL).push(INDENT).push(isCompositional ? "compositional" : "!compositional");
		M1Object.Command cmd = m1Relationship.getCommand();
		if (cmd == M1Object.Command.ADD || cmd == M1Object.Command.MODIFY) {
			// Both ends are built into separate sub-orders before any is pushed, because deciding
			// whether to write the "from" end needs the "to" end's result.
			M1RelationshipEnd[] relEnds = new M1RelationshipEnd[] {
					m1Relationship.getFrom(), m1Relationship.getTo()
			};
			String[] subPartPrefixes = new String[] { "from", "to", };
			MQLOrder[] subOrders = new MQLOrder[] { new MQLOrder(), new MQLOrder(), };
			for (int i = 0; i < relEnds.length; i++)
				buildSubPart_M1RelationshipEnd(relEnds[i], subOrders[i], m1Relationship.getCommand());
			for (int i = 0; i < relEnds.length; i++) {
				// A written end is pushed as "from" or "to" followed by its whole sub-order, which
				// nests its indented clause lines.
				if (needToDumpRelEndOrderSubPart(i, m1Relationship, subOrders))
					mqlOrder.push(ENDL).push(INDENT).push(subPartPrefixes[i]).push(subOrders[i]);
			}
		}

	}

	@Override
	void visit_M1PathType(M1PathType m1PathType) {
		super.visit_M1PathType(m1PathType);

		// The same owner rules as for attributes: removal is rejected, and MODIFY requires
		// notification and reports the owner change.
		if (m1PathType.isOwnerUpdated()) {
			M1Id owner = m1PathType.getOwner();
			if (owner == null)
				throw new MQLGeneratorException("cannot remove owner for " + m1PathType);
			mqlOrder.push(ENDL).push(INDENT).push("owner ").push(owner.getAdminTypeName()).push(owner);
			if (m1PathType.getCommand() == Command.MODIFY) {
				if (! m1PathType.isNotificationActive())
					throw new MQLGeneratorException("no identified usecase for now " + m1PathType);
				mqlOrder.notifyOwnerChange(m1PathType.getM1Id(), m1PathType.getOwner());
			}
		}

		M1Object.Command cmd = m1PathType.getCommand();
		if (cmd == M1Object.Command.ADD || cmd == M1Object.Command.MODIFY) {
			M1RelationshipEnd[] relEnds = new M1RelationshipEnd[] {
					m1PathType.getFrom(), m1PathType.getTo()
			};
			String[] subPartPrefixes = new String[] {
					"from", "to",
			};
			// Unlike relationships, each path type end is written purely on its own sub-order's
			// pertinence.
			for (int i = 0; i < relEnds.length; i++) {
				MQLOrder subOrder = new MQLOrder();
				buildSubPart_M1RelationshipEnd(relEnds[i], subOrder, m1PathType.getCommand());
				if (subOrder.isPertinent())
					mqlOrder.push(ENDL).push(INDENT).push(subPartPrefixes[i]).push(subOrder);
			}
		}

	}

	@Override
	void visit_M1Index(M1Index m1Index) {
		super.visit_M1Index(m1Index);
		Command cmd = m1Index.getCommand();
		if (cmd == M1Object.Command.ADD || cmd == M1Object.Command.MODIFY) {
			// A null unique flag writes nothing; true and false give unique and notunique, and the
			// attribute lists follow with add/remove prefixes.
			Boolean unique = m1Index.isUnique();
			if (unique != null)
				mqlOrder.push(ENDL).push(INDENT).push(unique ? "unique" : "notunique");
			List<M1Id>[] attributes = new List[] {
					m1Index.getAddedAttributes(), m1Index.getRemovedAttributes()
			};
			String[] attributesPrefix = new String[] {
					cmd == M1Object.Command.ADD ? "attribute" : "add attribute", "remove attribute"
			};
			for (int j = 0; j < attributes.length; j++) {
				for (M1Id m1AttributeId : attributes[j]) {
					mqlOrder.push(ENDL).push(INDENT).push(attributesPrefix[j]).push(m1AttributeId);
				}
		}
	}
	}
	
	@Override
	void visit_M1UniqueKey(M1UniqueKey m1UniqueKey) {
		super.visit_M1UniqueKey(m1UniqueKey);

		Command cmd = m1UniqueKey.getCommand();
		if (cmd == M1Object.Command.ADD || cmd == M1Object.Command.MODIFY) {
			// The scope clauses are written into the main order with no indent prefix, ahead of
			// the key-specific clauses.
			buildSubPart_M1ScopeRef(m1UniqueKey.getTarget(), mqlOrder, cmd);
			Boolean global = m1UniqueKey.isGlobal();
			if (global != null)
				mqlOrder.push(ENDL).push(INDENT).push(global ? "global" : "notglobal");
			// The removed interface is written before the added one. On ADD the added line is just
			// the admin type name and the id, with no keyword.
			M1Id remInterface = m1UniqueKey.getRemovedInterface();
			if (remInterface != null)
				mqlOrder.push(ENDL).push(INDENT).push("remove ").push(remInterface.getAdminTypeName()).push(remInterface);			
			M1Id addInterface = m1UniqueKey.getAddedInterface();
			if (addInterface != null)
				mqlOrder.push(ENDL).push(INDENT).push(cmd == M1Object.Command.ADD ? "" : "add ").push(addInterface.getAdminTypeName()).push(addInterface);			

			List<M1Id>[] attributes = new List[] {
					m1UniqueKey.getAddedAttributes(), m1UniqueKey.getRemovedAttributes()
			};
			List<String>[] fields = new List[] {
					m1UniqueKey.getAddedFields(), m1UniqueKey.getRemovedFields()
			};
			String[] attributesPrefix = new String[] {
					cmd == M1Object.Command.ADD ? "field" : "add field", "rem field"
			};
			// For each side, one header line (field, add field or rem field) is pushed when
			// attributes or fields exist, followed by one indented line per entry. ADD with
			// attribute A and field f gives: field / attribute[A] / f. The attribute id is pushed
			// with flags 1.
			for (int j = 0; j < attributes.length; j++) {
				if (attributes[j].size() + fields[j].size() > 0) {
					mqlOrder.push(ENDL).push(INDENT).push(attributesPrefix[j]);
					for (M1Id m1AttributeId : attributes[j]) {
						mqlOrder.push(ENDL).push(INDENT).push("    attribute[").push(m1AttributeId, 1).push("]");
					}
					for (String field : fields[j]) {
						mqlOrder.push(ENDL).push(INDENT).push("    " + field);
					}
				}
			}

			// Types are listed one per line, added before removed, in list order.
			List<M1Id>[] types = new List[] {
					m1UniqueKey.getAddedTypes(), m1UniqueKey.getRemovedTypes()
			};
			String[] typePrefix = new String[] {
					cmd == M1Object.Command.ADD ? "type" : "add type", "remove type"
			};
			for (int j = 0; j < types.length; j++) {
				if (types[j].size() > 0) {
					for (Iterator<M1Id> it = types[j].iterator(); it.hasNext();) {
						M1Id type = it.next();
						mqlOrder.push(ENDL).push(INDENT).push(typePrefix[j]).push(type);
					}
				}
			}
			
		}
	}

	@Override
	void visit_M1Dimension(M1Dimension m1Dim) {
		super.visit_M1Dimension(m1Dim);

		Command cmd = m1Dim.getCommand();
		if (cmd == M1Object.Command.ADD || cmd == M1Object.Command.MODIFY) {
		// Units are processed deleted, then added, then modified, each list sorted in place by
		// M1Unit's natural order. A deleted unit writes only its name line, e.g. remove unit "u".
		List[] units = new List[] {
				m1Dim.getDeletedUnits(),
				m1Dim.getAddedUnits(),
				m1Dim.getModifiedUnits()
		};
		String[] unitPrefixes = new String[] {
			"remove ",
			cmd == M1Object.Command.ADD ? "" : "add ",
			"modify "
		};
		boolean[] unitDumpDetails = new boolean[] {
			false,
			true,
			true
		};
		for (int i = 0; i < units.length; i++) {
			Collections.sort(units[i]);
			for (Iterator it = units[i].iterator(); it.hasNext();) {
				M1Unit m1Unit = (M1Unit) it.next();
				buf.setLength(0);
				buf.append(unitPrefixes[i]).append("unit \"").append(m1Unit.getName()).append('"');
				mqlOrder.push(ENDL).push(INDENT).push(buf.toString());
				// Added and modified units get their details as four-space-indented lines under
				// the unit line: properties, new name, label, default flag, and the multiplier and
				// offset strings written unquoted.
				if (unitDumpDetails[i]) {
					dumpProperties(
							new List[] {
								m1Unit.getAddedProperties(),
								m1Unit.getModifiedProperties(),
								m1Unit.getDeletedProperties()
							},
							new String[] {
								"    ",
								"    ",
								"    remove "
							},
						    new boolean[] { true, true, false });
					String newName = m1Unit.getNewName();
					if (newName != null) {
						buf.setLength(0);
						buf.append("    name \"").append(newName).append('"');
						mqlOrder.push(ENDL).push(INDENT).push(buf.toString());
					}
					String label = m1Unit.getLabel();
					if (label != null) {
						buf.setLength(0);
						buf.append("    label \"").append(label).append('"');
						mqlOrder.push(ENDL).push(INDENT).push(buf.toString());
					}
					Boolean isDefault = m1Unit.getIsDefault();
					if (isDefault != null) {
						mqlOrder.push(ENDL).push(INDENT).push(isDefault ? "    default" : "    notdefault");
					}
					String mult = m1Unit.getMultiplier();
					if (mult != null) {
						mqlOrder.push(ENDL).push(INDENT).push("    multiplier " + mult);
					}
					String off = m1Unit.getOffset();
					if (off != null) {
						mqlOrder.push(ENDL).push(INDENT).push("    offset " + off);
					}
				}
				}
			}
		}
	}

	/**
	 * Orders flat-table columns. REF_FIRST and REF_LAST move REFERENCE columns ahead of or behind
	 * the others; NEW_NAMES compares by new name, falling back to the current name. null compares
	 * by name only.
	 */
	private static class M1FlatTableColumnComparator implements Comparator<M1FlatTableColumn> {
		private final Param param;

		enum Param {
			REF_FIRST, REF_LAST, NEW_NAMES
		};

		M1FlatTableColumnComparator(Param p) {
			this.param = p;
		}

		@Override
		public int compare(M1FlatTableColumn co1, M1FlatTableColumn co2) {
			boolean c1isRef = co1.getType() == M1FlatTableColumn.Type.REFERENCE;
			boolean c2isRef = co2.getType() == M1FlatTableColumn.Type.REFERENCE;
			// The reference rule applies only when exactly one of the two columns is a reference.
			// NEW_NAMES has no case in the switch, so it falls through. With REF_FIRST, reference
			// column b sorts before plain column a.
			if (param != null && (c1isRef ^ c2isRef)) {
				switch (param) {
				case REF_FIRST:
					return c1isRef ? -1 : 1;
				case REF_LAST:
					return c1isRef ? 1 : -1;
				}
			}
			// With NEW_NAMES, column a renamed to z sorts after an unrenamed column b, since z is
			// compared with b.
			if (param == Param.NEW_NAMES) {
				String n1 = co1.getNewName();
				String n2 = co2.getNewName();
				if (n1 == null)
					n1 = co1.getName();
				if (n2 == null)
					n2 = co2.getName();
				return n1.compareTo(n2);
			}
			return co1.getName().compareTo(co2.getName());
		}
	}

	@Override
	void visit_M1FlatTableType(M1FlatTableType m1FTT) {
		super.visit_M1FlatTableType(m1FTT);

		Command cmd = m1FTT.getCommand();
		// Clauses run in a fixed order: masterdetail and addonly flags, deleted indexes, deleted
		// columns with references last, renames, added then modified columns, and finally added
		// indexes. Each list is sorted in place before writing.
		if (cmd == M1Object.Command.ADD || cmd == M1Object.Command.MODIFY) {
			Boolean masterDetail = m1FTT.isMasterDetail();
			if (masterDetail != null)
				mqlOrder.push(ENDL).push(INDENT).push(masterDetail ? "masterdetail true" : "masterdetail false");

			Boolean addOnly = m1FTT.isAddOnly();
			if (addOnly != null)
				mqlOrder.push(ENDL).push(INDENT).push(addOnly ? "addonly" : "!addonly");

			Collections.sort(m1FTT.getDeletedIndexes(), (a, b) -> a.getName().compareTo(b.getName()));
			for (M1FlatTableIndex m1FlatTableIndex : m1FTT.getDeletedIndexes()) {
				buf.setLength(0);
				buf.append("remove index name \"").append(m1FlatTableIndex.getName()).append('"');
				mqlOrder.push(ENDL).push(INDENT).push(buf.toString());
			}

			Collections.sort(m1FTT.getDeletedColumns(),
					new M1FlatTableColumnComparator(M1FlatTableColumnComparator.Param.REF_LAST));
			for (M1FlatTableColumn m1FlatTableColumn : m1FTT.getDeletedColumns()) {
				buf.setLength(0);
				buf.append("remove column name \"").append(m1FlatTableColumn.getName()).append('"');
				mqlOrder.push(ENDL).push(INDENT).push(buf.toString());
			}

			Collections.sort(m1FTT.getRenamedColumns(), new M1FlatTableColumnComparator(null));
			// Renamed columns are sorted by their current name, and a column whose new name is
			// null writes no line.
			for (M1FlatTableColumn m1FlatTableColumn : m1FTT.getRenamedColumns()) {
				String newName = m1FlatTableColumn.getNewName();
				if (newName != null) {
					buf.setLength(0);
					buf.append("rename column name \"").append(m1FlatTableColumn.getName()).append("\" to \"").append(newName).append('"');
					mqlOrder.push(ENDL).push(INDENT).push(buf.toString());
				}
			}

			// Added and modified columns share one loop through parallel arrays. Added columns
			// sort references first and resize with "size". Modified columns sort by new name and
			// use "modify " and "resize".
			List[] colLists = new List[] {
					m1FTT.getAddedColumns(), m1FTT.getModifiedColumns()
			};
			String[] colModeList = new String[] {
					cmd == M1Object.Command.ADD ? "" : "add ", "modify "
			};
			String[] sizeSynt = new String[] {
					"size", "resize"
			};
			M1FlatTableColumnComparator.Param[] paramList = new M1FlatTableColumnComparator.Param[] {
					M1FlatTableColumnComparator.Param.REF_FIRST,
					M1FlatTableColumnComparator.Param.NEW_NAMES
			};
			for (int m = 0; m < colLists.length; m++) {
				Collections.sort(colLists[m], new M1FlatTableColumnComparator(paramList[m]));
				for (Iterator it = colLists[m].iterator(); it.hasNext();) {
					M1FlatTableColumn m1FlatTableColumn = (M1FlatTableColumn) it.next();
					// A column is named by its new name when it has one, otherwise by its current
					// name.
					String colName = m1FlatTableColumn.getNewName() == null ? m1FlatTableColumn.getName() : m1FlatTableColumn.getNewName();
					buf.setLength(0);
					buf.append(colModeList[m]).append("column name \"").append(colName).append('"');
					mqlOrder.push(ENDL).push(INDENT).push(buf.toString());
					M1FlatTableColumn.Type type = m1FlatTableColumn.getType();
					if (type != null) {
						buf.setLength(0);
						buf.append("    datatype ").append(type.toString());
						mqlOrder.push(ENDL).push(INDENT).push(buf.toString());
					}
					Integer size = m1FlatTableColumn.getSize();
					if (size != null) {
						mqlOrder.push(ENDL).push(INDENT).push("    " + sizeSynt[m] + " " + size);
					}
					String selectable = m1FlatTableColumn.getSelectable();
					if (selectable != null) {
						mqlOrder.push(ENDL).push(INDENT).push("    selectable \"" + selectable + "\"");
					}
					String defaultValue = m1FlatTableColumn.getDefaultValue();
					if (defaultValue != null) {
						mqlOrder.push(ENDL).push(INDENT).push("    default \"" + defaultValue + "\"");
					}
					Boolean isNotNull = m1FlatTableColumn.getNotNull();
					if (isNotNull != null) {
						mqlOrder.push(ENDL).push(INDENT).push("    constraint " + (isNotNull ? "notnull" : "!notnull"));
					}
					M1FlatTableColumn.SubTable subTable = m1FlatTableColumn.getSubTable();
					if (subTable != null) {
						buf.setLength(0);
						buf.append("    appliesto ").append(subTable.toString());
						mqlOrder.push(ENDL).push(INDENT).push(buf.toString());
					}
					dumpProperties(
							new List[] {
								m1FlatTableColumn.getAddedProperties(),
								m1FlatTableColumn.getModifiedProperties(),
								m1FlatTableColumn.getDeletedProperties()
							},
							new String[] {
								"    ",
								"    ",
								"    remove "
							},
						    new boolean[] { true, true, false });
				}
			}

			Collections.sort(m1FTT.getAddedIndexes(), (a, b) -> a.getName().compareTo(b.getName()));
			for (M1FlatTableIndex m1FlatTableIndex : m1FTT.getAddedIndexes()) {
				buf.setLength(0);
				// A null unique flag counts as not unique. On MODIFY a unique index ix writes add
				// unique index name "ix".
				boolean unique = m1FlatTableIndex.getUnique() == Boolean.TRUE;
				buf.append(cmd == M1Object.Command.ADD ? "" : "add ").append(unique ? "unique " : "").append("index name \"")
						.append(m1FlatTableIndex.getName()).append('"');
				mqlOrder.push(ENDL).push(INDENT).push(buf.toString());
				M1FlatTableIndex.SubTable subTable = m1FlatTableIndex.getSubTable();
				if (subTable != null) {
					buf.setLength(0);
					buf.append("    appliesto ").append(subTable.toString());
					mqlOrder.push(ENDL).push(INDENT).push(buf.toString());
				}
				buf.setLength(0);
				// Column names are joined with commas and no spaces, e.g. column c1,c2.
				buf.append("    column ").append(m1FlatTableIndex.getAddedColumns().stream().map(c -> c.getName()).collect(Collectors.joining(",")));
				mqlOrder.push(ENDL).push(INDENT).push(buf.toString());
			}
		}
	}

	@Override
	void visit_M1AdminObjectWithSettings(M1AdminObjectWithSettings m1WithSettings) {
		super.visit_M1AdminObjectWithSettings(m1WithSettings);
		String label = m1WithSettings.getLabel();
		if (label != null) {
			buf.setLength(0);
			buf.append("label \"").append(label).append('"');
			mqlOrder.push(ENDL).push(INDENT).push(buf.toString());
		}

		// Settings are written added, modified, deleted, in list order. On MODIFY an added setting
		// k with value v writes add setting "k" "v", while a deleted one writes remove setting "k"
		// without its value.
		List[] settings = new List[] {
				m1WithSettings.getAddedSettings(),
				m1WithSettings.getModifiedSettings(),
				m1WithSettings.getDeletedSettings(),
		};
		String[] settingLabels = new String[] {
				m1WithSettings.getCommand() == Command.ADD ? "" : "add ",
				"",
				"remove ",
		};
		boolean[] withValue =  new boolean[] {
			true,
			true,
			false
		};
		for (int s = 0; s < settings.length; s++) {
			for (Iterator it = settings[s].iterator(); it.hasNext();) {
				M1Setting setting = (M1Setting) it.next();
				buf.setLength(0);
				buf.append(settingLabels[s]).append("setting \"").append(setting.getName()).append('"');
				if (withValue[s])
					buf.append(" \"").append(setting.getValue()).append('"');
				mqlOrder.push(ENDL).push(INDENT).push(buf.toString());
			}
		}
		
	}

	@Override
	void visit_M1Command(M1Command m1Command) {
		super.visit_M1Command(m1Command);
		// Only newly added commands get the user all line.
		if (m1Command.getCommand() == M1Object.Command.ADD)
			mqlOrder.push(ENDL).push(INDENT).push("user all");
	}

	@Override
	void visit_M1Menu(M1Menu m1Menu) {
		super.visit_M1Menu(m1Menu);

		// Menu entries are written as "<prefix>command" followed by the command's id. The prefix
		// is empty on ADD, "add " otherwise, empty for modified commands and "remove " for deleted
		// ones.
		List[] commands = new List[] {
				m1Menu.getAddedCommands(),
				m1Menu.getModifiedCommands(),
				m1Menu.getDeletedCommands(),
		};
		String[] commandLabels = new String[] {
				m1Menu.getCommand() == Command.ADD ? "" : "add ",
				"",
				"remove ",
		};
		for (int c = 0; c < commands.length; c++) {
			for (Iterator it = commands[c].iterator(); it.hasNext();) {
				M1Command command = (M1Command) it.next();
				mqlOrder.push(ENDL).push(INDENT).push(commandLabels[c] + "command").push(command.getM1Id());
			}
		}
	}

	@Override
	void visit_M1Program(M1Program m1Program) {
		super.visit_M1Program(m1Program);
	}

	@Override
	void visit_M1Package(M1Package m1Package) {
		super.visit_M1Package(m1Package);
		Command cmd = m1Package.getCommand();
		// Despite the indentation, both the used-package and the member loops are inside this
		// ADD/MODIFY check.
		if (cmd == M1Object.Command.ADD || cmd == M1Object.Command.MODIFY) {
			Boolean custom = m1Package.isCustom();
			if (custom != null)
				mqlOrder.push(ENDL).push(INDENT).push(custom ? "custom true" : "custom false");


		List[] usedPackages = new List[] {
				m1Package.getAddedUsedPackages(),
				m1Package.getRemovedUsedPackages(),
		};
		String[] usedPackageLabels = new String[] {
				cmd == M1Object.Command.ADD ? "usespackage" : "add usespackage",
				"remove usespackage",
		};
		// Only the first package of each list opens a line with the label, and later ones are
		// comma-separated on the same line. On ADD, used packages P and Q give usespackage P , Q.
		for (int c = 0; c < usedPackages.length; c++) {
			boolean first = true;
			for (Iterator it = usedPackages[c].iterator(); it.hasNext();) {
				M1Id m1Used = (M1Id) it.next();
				if (first) {
					mqlOrder.push(ENDL).push(INDENT).push(usedPackageLabels[c]);
					first = false;
				} else {
					mqlOrder.push(",");
				}
				mqlOrder.push(m1Used);
			}
		}

		List[] typesPackages = new List[] {
				m1Package.getAddedMembers(),
				m1Package.getRemovedMembers(),
		};
		String[] typesPackageLabels = new String[] {
				cmd == M1Object.Command.ADD ? "member" : "add member",
				"remove member",
		};
		// Members follow the same comma scheme, but each member is preceded by a space and its
		// admin type name before its id.
		for (int c = 0; c < typesPackages.length; c++) {
			boolean first = true;
			for (Iterator it = typesPackages[c].iterator(); it.hasNext();) {
				M1Id m1Type = (M1Id) it.next();
				if (first) {
					mqlOrder.push(ENDL).push(INDENT).push(typesPackageLabels[c]);
					first = false;
				} else {
					mqlOrder.push(",");
				}
				mqlOrder.push(" ").push(m1Type.getAdminTypeName()).push(m1Type);
			}
		}

		}
	}

	@Override
	void visit_M1BusObject(M1BusObject m1BusObject) {
		// The header is "<commandName> bus", the type token, then the quoted name and revision.
		// MODIFY clears the pertinent flag right after it, before the superclass visit appends
		// anything.
		buf.setLength(0);
		buf.append(" \"").append(m1BusObject.getName()).append("\" \"").append(m1BusObject.getRevision()).append('"');
		mqlOrder.push(m1BusObject.getCommandName() + " bus").push(m1BusObject.getType())
				.push(buf.toString());
		if (m1BusObject.getCommand() == Command.MODIFY)
			mqlOrder.setPertinent(false);
		super.visit_M1BusObject(m1BusObject);
		// An owner token takes precedence over a plain owner and is pushed as its own token
		// between the quote tokens.
		if (m1BusObject.getOwnerToken() != null)
			mqlOrder.push(ENDL).push(INDENT).push("owner \"").push(m1BusObject.getOwnerToken()).push("\"");
		else if (m1BusObject.getOwner() != null) {
			buf.setLength(0);
			buf.append("owner \"").append(m1BusObject.getOwner()).append('"');
			mqlOrder.push(ENDL).push(INDENT).push(buf.toString());
		}
		if (m1BusObject.getPolicy() != null) {
			buf.setLength(0);
			buf.append("policy \"").append(m1BusObject.getPolicy()).append('"');
			mqlOrder.push(ENDL).push(INDENT).push(buf.toString());
		}
		if (m1BusObject.getState() != null) {
			buf.setLength(0);
			buf.append("state \"").append(m1BusObject.getState()).append('"');
			mqlOrder.push(ENDL).push(INDENT).push(buf.toString());
		}
		if (m1BusObject.getVault() != null) {
			buf.setLength(0);
			buf.append("vault \"").append(m1BusObject.getVault()).append('"');
			mqlOrder.push(ENDL).push(INDENT).push(buf.toString());
		}
		if (m1BusObject.getAttributeList().size() > 0) {
			// The attributes are sorted on a fresh ArrayList copy, so the bus object's own list
			// keeps its order; each line is the quoted name then the quoted value.
			ArrayList<M1BusObject.Attribute> list = new ArrayList<M1BusObject.Attribute>(m1BusObject.getAttributeList());
			Collections.sort(list);
			for (Iterator<M1BusObject.Attribute> it = list.iterator(); it.hasNext();) {
				M1BusObject.Attribute a = it.next();
				buf.setLength(0);
				buf.append('"').append(a.name()).append("\" \"").append(a.value()).append('"');
				mqlOrder.push(ENDL).push(INDENT).push(buf.toString());
			}
		}
	}

	@Override
	void visit_M1AttributeMultivalMigration(M1AttributeMultivalMigration m1Migration) {
		// Builds a single-line command with no ENDL breaks: each clause carries its own leading
		// space, and the superclass visit runs between the header and the from clause.
		mqlOrder.push(m1Migration.getCommandName()).push(" attribute");
		super.visit_M1AttributeMultivalMigration(m1Migration);
	mqlOrder.push(" from").push(m1Migration.getSourceAttribute());
	mqlOrder.push(" relationship").push(m1Migration.getSourceRelationship());
	if (m1Migration.getSourceRankAttribute() != null)
		mqlOrder.push(" orderby").push(m1Migration.getSourceRankAttribute());
	mqlOrder.push(" to").push(m1Migration.getTargetAttribute());
	if (m1Migration.getCleanUp())
		mqlOrder.push(" cleanup");
	}

	protected void buildSubPart_M1ScopeRef(M1ScopeRef scopeRef, MQLOrder order, Command command) {
		// Delegates with a null indent prefix.
		buildSubPart_M1ScopeRef(scopeRef, order, command, null);
	}

	protected void buildSubPart_M1ScopeRef(M1ScopeRef scopeRef, MQLOrder order, Command command, String indentPrefix) {
		// On ADD each scope kind uses its bare keyword, otherwise "add " is prefixed; removals
		// always use "remove ...".
		String addedTypeScopes = command == M1Object.Command.ADD ? "type" : "add type";
		String deletedTypeScopes = "remove type";
		String addedRelScopes = command == M1Object.Command.ADD ? "rel" : "add rel";
		String deleteRelScopes = "remove rel";
		String addedPathScope = command == M1Object.Command.ADD ? "pathtype" : "add pathtype";
		String deleteddPathScope = "remove pathtype";
		List[] classes = new List[] {
				scopeRef.getAddedTypeScopes(),
				scopeRef.getRemovedTypeScopes(),
				scopeRef.getAddedRelScopes(),
				scopeRef.getRemovedRelScopes(),
				scopeRef.getAddedPathScopes(),
				scopeRef.getRemovedPathScopes()
		};
		String[] classesPhases = new String[] {
				addedTypeScopes,
				deletedTypeScopes,
				addedRelScopes,
				deleteRelScopes,
				addedPathScope,
				deleteddPathScope
		};
		// The all-scope flags are written before the explicit lists: true gives the add phrase and
		// false the remove phrase, both followed by " all", and null writes nothing.
		Boolean typeAll = scopeRef.hasTypeAllScope();
		if (typeAll != null)
			order.push(ENDL).push(INDENT).push(indentPrefix).push(typeAll ? addedTypeScopes : deletedTypeScopes).push(" all");
		Boolean relAll = scopeRef.hasRelAllScope();
		if (relAll != null)
			order.push(ENDL).push(INDENT).push(indentPrefix).push(relAll ? addedRelScopes : deleteRelScopes).push(" all");
		Boolean pathAll = scopeRef.hasPathAllScope();
		if (pathAll != null)
			order.push(ENDL).push(INDENT).push(indentPrefix).push(pathAll ? addedPathScope : deleteddPathScope).push(" all");
		// Within each list the first scope opens a line with its phrase and later ones are
		// comma-separated. On MODIFY, removed rel scopes R1 and R2 give remove rel R1 , R2.
		for (int i = 0; i < classes.length; i++) {
			boolean first = true;
			for (Iterator it = classes[i].iterator(); it.hasNext();) {
				M1Id clazz = (M1Id) it.next();
				if (first) {
					order.push(ENDL).push(INDENT).push(indentPrefix).push(classesPhases[i]);
					first = false;
				} else {
					order.push(",");
				}
				order.push(clazz);
			}
		}
	}

	/**
	 * Writes one relationship end with a four-space indent: scope clauses first, then cardinality
	 * when set, then propagation and action text; a null or empty propagation or action string is
	 * skipped.
	 */
	protected void buildSubPart_M1RelationshipEnd(M1RelationshipEnd relEnd, MQLOrder order, Command command) {
		String indentPrefix = "    ";
		buildSubPart_M1ScopeRef(relEnd, order, command, indentPrefix);
		if (relEnd.getCardinality() != null)
			order.push(ENDL).push(INDENT).push(indentPrefix + "cardinality " + relEnd.getCardinalityName());
		String s = relEnd.getPropagatesAsString();
		if (s != null && s.length() > 0)
			order.push(ENDL).push(INDENT).push(indentPrefix + s);
		s = relEnd.getActionsAsString();
		if (s != null && s.length() > 0)
			order.push(ENDL).push(INDENT).push(indentPrefix + s);
	}
}
