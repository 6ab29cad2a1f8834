/*
 * Turns M1 model elements into one MQL command, collected piece by piece in a single MQLOrder that
 * getMQLOrder hands back. Most visit overrides call the matching super visit first and then append
 * their own clauses. The admin-object, business-object and migration visits push a command header
 * before delegating upward, so the header, then the inherited clauses, then the kind-specific
 * clauses come out in that order. Clauses are mostly pushed as push(1).push(2) followed by text,
 * M1Ids or a nested MQLOrder built separately for relationship ends. One StringBuffer is shared as
 * scratch space, and input the code does not support is rejected with MQLGeneratorException.
 */
package com.calnera.vplm.mqljgenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One instance collects one order: mqlOrder is final and never reset, so visiting a second element
 * would append its clauses to the same order.
 */
class M1ElementVisitor_MQLOrderBuilder extends M1ElementVisitor {
  private final MQLGenerator gen;

  /**
   * The order being assembled, created with the builder and never replaced; every visit method
   * appends to it directly.
   */
  private final MQLOrder mqlOrder = new MQLOrder();
  /**
   * Scratch text shared by all methods; each user calls setLength(0) before appending, since
   * nested calls such as dumpProperties leave their own content behind in it.
   */
  private final StringBuffer buf = new StringBuffer();

  //----------------------------------------------------------------------------
  //
  // M1ElementVisitor_MQLOrderBuilder(...) constructor
  //
  //----------------------------------------------------------------------------
  M1ElementVisitor_MQLOrderBuilder(MQLGenerator gen) {
    this.gen = gen;
  }
  //----------------------------------------------------------------------------
  //
  // MQLOrder getMQLOrder() method
  //
  //----------------------------------------------------------------------------
  MQLOrder getMQLOrder() {
    // Returns the live instance rather than a copy, so any later visit on this builder keeps
    // changing what the caller holds.
    return mqlOrder;
  }
  //----------------------------------------------------------------------------
  //
  // void visit_M1Element(M1Element e) method
  //
  //----------------------------------------------------------------------------  
  @Override
  void visit_M1Element(M1Element e) {
    // The generic element visit is refused outright; only the specific overrides in this class
    // know how to write clauses for an element.
    throw new MQLGeneratorException("method shouldn't be called for " + e);
  }
  //----------------------------------------------------------------------------
  //
  // void visit_M1Object(M1Object m1) method
  //
  //----------------------------------------------------------------------------  
  @Override
  void visit_M1Object(M1Object m1) {
    // description
    String description = m1.getDescription();

    // A null description adds nothing; otherwise the text is wrapped in double quotes as is, e.g.
    // abc gives description "abc".
    if (description != null) {
      buf.setLength(0);
      buf.append("description \"").append(description).append("\"");
      mqlOrder.push(1).push(2).push(buf.toString());
    }
    // Both flags are only ever raised here and never cleared, so once any visited object sets them
    // they stay on the order.
    if (m1.isPostponed()) {
      mqlOrder.setPostponed(true);
    }
    if (m1.isCommented()) {
      mqlOrder.setCommented(true);
    }
  }
  //----------------------------------------------------------------------------
  //
  // void visit_M1AdminObject(M1AdminObject m1 ) method
  //
  //----------------------------------------------------------------------------  
  @Override
  void visit_M1AdminObject(M1AdminObject m1) {
    // The command code drives keyword choice below: code 0 adds flag 2 to the id push, code 1
    // clears pertinence, and only code 1 may carry a new name.
    int cmd = m1.getCommand();
    String name = m1.getName();

    // command
    int flags = 0;

    if (cmd == 0) {
      flags |= 2;
    }
    // The header is pushed before super.visit_M1AdminObject so the inherited clauses follow it:
    // the command name, a space and the admin type name as one piece, then the id with the flags
    // computed above.
    mqlOrder.push(m1.getCommandName() + " " + m1.getM1Id().getAdminTypeName());
    mqlOrder.push(m1.getM1Id(), flags);
    if (cmd == 1) {
      // a modification is only pertinent once something is added to it
      mqlOrder.setPertinent(false);
    }
    // general information first
    super.visit_M1AdminObject(m1);

    // and them modal operations
    if (name != null) {
      // The clause prefix is pushed before the command check, so when the exception is thrown
      // these pieces are already in the order.
      mqlOrder.push(1).push(2);

      // a new name is only expected on modification
      if (cmd != 1) {
        throw new MQLGeneratorException("Unexpected command " + cmd);
      }
      // notify old name change !
      if (m1.isNotificationActive()) {
        // With notification active the rename is recorded through notifyNameChange and written by
        // pushing the id with flag 2 instead of literal text; otherwise the new name is quoted
        // directly, e.g. name "Part2".
        mqlOrder.notifyNameChange(m1.getM1Id(), name);
        mqlOrder.push("name").push(m1.getM1Id(), 2);
      } else {
        mqlOrder.push("name \"").push(name).push("\"");
      }
    }
    // Three states: null writes nothing, true writes hidden, false writes !hidden.
    Boolean ishidden = m1.isHidden();
    if (ishidden != null) {
      mqlOrder.push(1)
          .push(2)
          .push(ishidden.booleanValue() ? "hidden" : "!hidden");
    }
    // Properties go out as added, modified, then deleted; the prefixes give property for added
    // under code 0 and add property otherwise, plain property for modified and remove property for
    // deleted, and only the first two lists carry values.
    @SuppressWarnings("unchecked")
    final List<M1Property>[] plst = new List[] {m1.getAddedProperties(), m1.getModifiedProperties(), m1.getDeletedProperties()};
    dumpProperties(plst,
                   new String[] { cmd == 0 ? "" : "add ", "", "remove " },
                   new boolean[] { true, true, false });

    // Package ownership is written only for codes 0 and 1 and only when flagged as updated; a null
    // package with the flag set writes remove topackage.
    if ((cmd == 0) || (cmd == 1)) {
      if (m1.isOwningPackageUpdated()) {
        M1Id pkg = m1.getOwningPackage();
        if (pkg != null) {
          mqlOrder.push(1)
              .push(2)
              .push("topackage")
              .push(pkg);
        } else {
          mqlOrder.push(1).push(2).push("remove topackage");
        }
      }
    }
  }
  /**
   * used to dump list of M1Property
   */
  private void dumpProperties(final List<M1Property>[] plst, String[] cmdnames, boolean[] values) {
    // Each list is sorted in place with Collections.sort, so M1Property's natural ordering fixes
    // the output order and the lists passed in end up reordered.
    for (int i = 0; i < plst.length; i++) {

      Collections.sort(plst[i]);
      for (M1Property p : plst[i]) { // get all properties           
        mqlOrder.push(1).push(2);
        buf.setLength(0);
        buf.append(cmdnames[i]).append("property \"").append(p.getName()).append("\"");
        // With a target object, the text so far is pushed first, then the target M1Id, and buf is
        // cleared so the value becomes a separate piece; e.g. prefix add, property p, target of
        // admin type T, value v pushes add property "p" to T, then the id, then value "v" with a
        // leading space.
        if (p.getToAdminObject() != null) {
          buf.append(" to ").append(p.getToAdminObject().getAdminTypeName());
          mqlOrder.push(buf.toString());
          mqlOrder.push(p.getToAdminObject());
          buf.setLength(0);
        }
        // Values are skipped for the deleted list and for null values, so a deleted property is
        // written by name only.
        if (values[i] && p.getValue() != null) {
          buf.append(" value \"").append(p.getValue()).append("\"");
        }
        // Without a target this holds the whole clause; with a target and no value written, an
        // empty string is pushed.
        mqlOrder.push(buf.toString());
      }
    }
  }

  //----------------------------------------------------------------------------
  //
  // void visit_M1Application(M1Application m1) method
  //
  //----------------------------------------------------------------------------  
  @Override
  void visit_M1Application(M1Application m1) {
    // Inherited clauses come first, then one member clause per entry of the three lists.
    super.visit_M1Application(m1);

    String addedCommand = m1.getCommand() == 0 ? "member" : "add member";

    String modifiedCommand = "member";
    String deletedCommand = "remove member";

    @SuppressWarnings("unchecked")
    List<M1Application.Member>[] mlst = new List[] {m1.getAddedMembers(), m1.getModifiedMembers(), m1.getRemovedMembers()};

    String[] cmdnames = new String[] { addedCommand, modifiedCommand, deletedCommand };
    boolean[] values = new boolean[] { true, true, false };

    for (int i = 0; i < mlst.length; i++) {
      // Sorted in place like properties; added members come before modified, then removed.
      Collections.sort(mlst[i]);
      for (M1Application.Member mem : mlst[i]) { // get all members           

        mqlOrder.push(1).push(2).push(cmdnames[i]);
        // Each clause reads, e.g., add member, a space, the member's admin type name and its id,
        // then an access clause for added and modified members.
        mqlOrder.push(" ").push(mem.m1Id.getAdminTypeName()).push(mem.m1Id);
        if (values[i]) {
          // Access -1 aborts generation; 0, 1 and 2 give public, protected and private; any other
          // value matches no case and adds no access clause.
          switch (mem.access) {
            case -1:
              throw new MQLGeneratorException("undefinded access");
            case 0:
              mqlOrder.push(" access public");
              break;
            case 1:
              mqlOrder.push(" access protected");
              break;
            case 2:
              mqlOrder.push(" access private");
              break;
          }
        }
      }
    }
  }

  //----------------------------------------------------------------------------
  //
  // void visit_M1Attribute(M1Attribute m1) method
  //
  //----------------------------------------------------------------------------  
  @Override
  void visit_M1Attribute(M1Attribute m1) {
    // The type clause is written unless getType returns -1; its text comes from getTypeName.
    super.visit_M1Attribute(m1);
    if (m1.getType() != -1) {
      mqlOrder.push(1).push(2).push("type " + m1.getTypeName());
    }

    // owner
    if (m1.isOwnerUpdated()) {
      M1Id owner = m1.getOwner();

      // A present owner is written as owner, its admin type name and its id; under code 1 it also
      // requires active notification and records the change through notifyOwnerChange, and without
      // notification generation stops. A null owner with the updated flag always throws.
      if (owner != null) {
        mqlOrder.push(1)
            .push(2)
            .push("owner ")
            .push(owner.getAdminTypeName())
            .push(owner);

        if (m1.getCommand() == 1) {
          if (m1.isNotificationActive()) {
            mqlOrder.notifyOwnerChange(m1.getM1Id(), m1.getOwner());
          } else {
            throw new MQLGeneratorException("no identified usecase for now " + m1);
          }
        }
      } else {
        throw new MQLGeneratorException("cannot remove owner for " + m1);
      }
    }
    // default
    String dval = m1.getDefaultValue();
    // The default value is quoted verbatim; maxlength uses the Integer's decimal text, e.g.
    // maxlength 100.
    if (dval != null) {
      mqlOrder.push(1)
          .push(2)
          .push("default \"" + dval + "\"");
    }
    // maxlength
    Integer imax = m1.getMaxLength();
    if (imax != null) {
      mqlOrder.push(1).push(2).push("maxlength " + imax);
    }
    // These three flags share the three-state rule: null writes nothing, true writes the keyword,
    // false writes it prefixed with !.
    Boolean resetOnCloning = m1.getResetOnCloning();
    if (resetOnCloning != null) {
      mqlOrder.push(1)
          .push(2)
          .push(resetOnCloning.booleanValue() ? "resetonclone" : "!resetonclone");
    }
    Boolean resetOnNewVersion = m1.getResetOnNewVersion();
    if (resetOnNewVersion != null) {
      mqlOrder.push(1)
          .push(2)
          .push(resetOnNewVersion.booleanValue() ? "resetonrevision" : "!resetonrevision");
    }
    Boolean multiValue = m1.getMultiValue();
    if (multiValue != null) {
      mqlOrder.push(1)
          .push(2)
          .push(multiValue.booleanValue() ? "multivalue" : "!multivalue");
    }
    M1Id dimension = m1.getDimension();
    if (dimension != null) {
      // Dimension operation 2 writes remove dimension before the id; any other operation writes
      // dimension before the id.
      if (m1.getDimensionOperation() == 2) {
        mqlOrder.push(1)
            .push(2)
            .push("remove dimension")
            .push(dimension);
      } else {
        mqlOrder.push(1).push(2).push("dimension").push(dimension);
      }
    }

    // Value ranges go out added first, then removed: range under code 0 or add range otherwise,
    // and rem range for removals, each range rendered by toMQLString after a space.
    String addedCommand = m1.getCommand() == 0 ? "range" : "add range";
    String deletedCommand = "rem range";

    @SuppressWarnings("unchecked")
    List<M1ValueRange>[] mlst = new List[] {m1.getAddedValueRanges(), m1.getRemovedValueRanges()};

    String[] cmdnames = new String[] { addedCommand, deletedCommand };

    for (int i = 0; i < mlst.length; i++) {
      // Sorted in place, so M1ValueRange's natural ordering decides clause order.
      Collections.sort(mlst[i]);
      for (M1ValueRange ran : mlst[i]) { // get all ranges           
        mqlOrder.push(1).push(2).push(cmdnames[i]);
        mqlOrder.push(" ").push(ran.toMQLString());
      }
    }
  }
  //----------------------------------------------------------------------------
  //
  // void visit_M1Entity(M1Entity m1) method
  //
  //----------------------------------------------------------------------------  
  @Override
  void visit_M1Entity(M1Entity m1) {
    super.visit_M1Entity(m1);

    int cmd = m1.getCommand();

    // Commands other than 0 and 1 contribute only what the inherited visit pushed.
    if ((cmd != 0) && (cmd != 1)) {
      // nothing to do
      return;
    }

    String addedCommand = cmd == 0 ? "attribute" : "add attribute";
    String deletedCommand = "remove attribute";

    @SuppressWarnings("unchecked")
    List<M1Id>[] alst = new List[] {m1.getAddedAttributes(), m1.getRemovedAttributes()};

    String[] acmdnames = new String[] { addedCommand, deletedCommand };

    // Attributes are not sorted; they are written in list order, added before removed, each as
    // keyword then id.
    for (int i = 0; i < alst.length; i++) {
      for (M1Id an : alst[i]) { // get all attributes           
        mqlOrder.push(1)
            .push(2)
            .push(acmdnames[i])
            .push(an);
      }
    }

    String dDeletedCommand = "remove trigger";
    String dAddedCommand = cmd == 0 ? "trigger" : "add trigger";

    // Triggers run the other way round: removed triggers are written before added ones.
    @SuppressWarnings("unchecked")
    List<M1Trigger>[] tlst = new List[] {m1.getRemovedTriggers(), m1.getAddedTriggers()};

    String[] cmdnames = new String[] { dDeletedCommand, dAddedCommand };
    boolean[] values = new boolean[] { false, true };

    for (int i = 0; i < tlst.length; i++) {
      for (M1Trigger tr : tlst[i]) { // get all triggers     
        buf.setLength(0);
        // E.g. under code 1 an added trigger with event name E, trigger type name T, program P and
        // input x gives add trigger E T P input "x"; a removed trigger stops after the event and
        // trigger type names.
        buf.append(cmdnames[i])
            .append(" ").append(tr.getEventTypeName())
            .append(" ").append(tr.getTriggerTypeName());

        if (values[i]) { // added
          buf.append(" ").append(tr.getProgramName());
          if (tr.getInput() != null) {
            buf.append(" input \"").append(tr.getInput()).append("\"");
          }
        }
        mqlOrder.push(1).push(2).push(buf.toString());
      }
    }
  }
  //----------------------------------------------------------------------------
  //
  // void visit_M1HierarchicalEntity(M1HierarchicalEntity m1) method
  //
  //----------------------------------------------------------------------------
  @Override
  void visit_M1HierarchicalEntity(M1HierarchicalEntity m1) {
    super.visit_M1HierarchicalEntity(m1);

    int cmd = m1.getCommand();

    // Same guard: only codes 0 and 1 get hierarchical clauses.
    if ((cmd != 0) && (cmd != 1)) {
      // nothing to do
      return;
    }

    // Unlike the ! flags elsewhere, abstract is written as abstract true or abstract false.
    Boolean abs = m1.isAbstract();
    if (abs != null) {
      mqlOrder.push(1)
          .push(2)
          .push(abs.booleanValue() ? "abstract true" : "abstract false");
    }

    // composed
    Boolean composed = m1.isComposed();
    if (composed != null) {
      mqlOrder.push(1)
          .push(2)
          .push(composed.booleanValue() ? "composed" : "!composed");
    }

    // A null super entity with the updated flag set writes remove derived; a present one writes
    // derived and the id.
    if (m1.isSuperEntityUpdated()) {
      M1Id superent = m1.getSuperEntity();
      if (superent != null) {
        mqlOrder.push(1).push(2).push("derived")
            .push(superent);
      } else {
        mqlOrder.push(1).push(2).push("remove derived");
      }
    }
  }
  //----------------------------------------------------------------------------
  //
  // void visit_M1Interface(M1Interface m1) method
  //
  //----------------------------------------------------------------------------
  @Override
  void visit_M1Interface(M1Interface m1) {
    super.visit_M1Interface(m1);

    // Interface scopes use the form without a prefix, and unlike most kinds here this runs for
    // every command code.
    buildSubPart_M1ScopeRef(m1.getTarget(), mqlOrder, m1.getCommand());
  }
  //----------------------------------------------------------------------------
  //
  // void visit_M1Type(M1Type m1) method
  //
  //----------------------------------------------------------------------------
  @Override
  void visit_M1Type(M1Type m1) {
    // Adds nothing beyond the inherited visit.
    super.visit_M1Type(m1);
  }
  //----------------------------------------------------------------------------
  //
  // void visit_M1Relationship(M1Relationship m1) method
  //
  //----------------------------------------------------------------------------
  @Override
  void visit_M1Relationship(M1Relationship m1) {
    super.visit_M1Relationship(m1);

    // compositional      
    Boolean compositional = m1.isCompositional();
    // Compositional is written before the command guard, so it appears for any command code.
    if (compositional != null) {
      mqlOrder.push(1)
          .push(2)
          .push(compositional.booleanValue() ? "compositional" : "!compositional");
    }
    int cmd = m1.getCommand();

    if ((cmd != 0) && (cmd != 1)) {
      // nothing to do
      return;
    }

    M1RelationshipEnd[] ends = new M1RelationshipEnd[] { m1.getFrom(), m1.getTo() };
    String[] endnames = new String[] { "from", "to" };
    for (int i = 0; i < ends.length; i++) {
      // Each end is built into a fresh MQLOrder so it can be nested under its from or to keyword;
      // it is included only when the sub-order reports itself pertinent after building.
      MQLOrder scopeOrder = new MQLOrder();
      buildSubPart_M1RelationshipEnd(ends[i], scopeOrder, m1.getCommand());
      if (scopeOrder.isPertinent()) {
        mqlOrder.push(1)
            .push(2)
            .push(endnames[i])
            .push(scopeOrder);
      }
    }
  }
  //----------------------------------------------------------------------------
  //
  // void visit_M1Index(M1Index m1) method
  //
  //----------------------------------------------------------------------------
  @Override
  void visit_M1Index(M1Index m1) {
    super.visit_M1Index(m1);

    int cmd = m1.getCommand();

    if ((cmd != 0) && (cmd != 1)) {
      // nothing to do
      return;
    }

    // Three states: null writes nothing, true unique, false notunique.
    Boolean unique = m1.isUnique();
    if (unique != null) {
      mqlOrder.push(1)
          .push(2)
          .push(unique.booleanValue() ? "unique" : "notunique");
    }

    String addedCommand = cmd == 0 ? "attribute" : "add attribute";
    String deletedCommand = "remove attribute";

    @SuppressWarnings("unchecked")
    List<M1Id>[] alst = new List[] {m1.getAddedAttributes(), m1.getRemovedAttributes()};

    String[] acmdnames = new String[] { addedCommand, deletedCommand };

    // Same attribute output as entities: list order, added before removed.
    for (int i = 0; i < alst.length; i++) {
      for (M1Id an : alst[i]) { // get all attributes           
        mqlOrder.push(1)
            .push(2)
            .push(acmdnames[i])
            .push(an);
      }
    }
  }
  //----------------------------------------------------------------------------
  //
  // void visit_M1UniqueKey(M1UniqueKey m1) method
  //
  //----------------------------------------------------------------------------
  @Override
  void visit_M1UniqueKey(M1UniqueKey m1) {
    super.visit_M1UniqueKey(m1);

    int cmd = m1.getCommand();

    if ((cmd != 0) && (cmd != 1)) {
      // nothing to do
      return;
    }

    // Scope references come right after the inherited clauses and before the global flag.
    buildSubPart_M1ScopeRef(m1.getTarget(), mqlOrder, cmd);

    Boolean global = m1.isGlobal();
    if (global != null) {
      mqlOrder.push(1)
          .push(2)
          .push(global.booleanValue() ? "global" : "notglobal");
    }

    // remove 
    M1Id removed_interface = m1.getRemovedInterface();
    // The removed interface is written before the added one; the added one gets an empty prefix
    // under code 0 and add otherwise, then its admin type name and id.
    if (removed_interface != null) {
      mqlOrder.push(1)
          .push(2)
          .push("remove ")
          .push(removed_interface.getAdminTypeName())
          .push(removed_interface);
    }

    // add
    M1Id added_interface = m1.getAddedInterface();
    if (added_interface != null) {
      mqlOrder.push(1)
          .push(2)
          .push(cmd == 0 ? "" : "add ")
          .push(added_interface.getAdminTypeName())
          .push(added_interface);
    }

    // fields
    @SuppressWarnings("unchecked")
    final List<M1Id>[] adding_attributes = new List[] {m1.getAddedAttributes(), m1.
                                                                                   getRemovedAttributes()};
    @SuppressWarnings("unchecked")
    final List<String>[] adding_fields = new List[] {m1.getAddedFields(), m1.getRemovedFields()};
    String[] cmdnames = new String[] { cmd == 0 ? "field" : "add field", "rem field" };

    for (int i = 0; i < 2; i++) {
      // The field header is written only when the attribute and field lists at this index hold at
      // least one entry between them; index 0 is additions, index 1 removals.
      if ((adding_attributes[i].size() + adding_fields[i].size()) > 0) {

        // field
        mqlOrder.push(1).push(2).push(cmdnames[i]);

        // E.g. under code 1 with added attribute A and field f this gives add field, then four
        // spaces and attribute[ with A pushed with flag 1 and a closing ], then four spaces and f.
        for (M1Id an : adding_attributes[i]) {
          mqlOrder.push(1)
              .push(2)
              .push("    attribute[")
              .push(an, 1)
              .push("]");
        }
        for (String field : adding_fields[i]) {
          mqlOrder.push(1).push(2).push("    " + field);
        }
      }
    }
    // Add Type 
    @SuppressWarnings("unchecked")
    List<M1Id>[] type_lst = new List[] {m1.getAddedTypes(), m1.getRemovedTypes()};
    // Types go out added first, then removed, each as keyword then id.
    String[] typenames = new String[] { cmd == 0 ? "type" : "add type", "remove type" };

    for (int i = 0; i < 2; i++) {
      if (type_lst[i].size() > 0) {
        for (M1Id type : type_lst[i]) {
          mqlOrder.push(1)
              .push(2)
              .push(typenames[i])
              .push(type);
        }
      }
    }
  }
  //----------------------------------------------------------------------------
  //
  // void visit_M1Dimension(M1Dimension m1) method
  //
  //----------------------------------------------------------------------------  
  @Override
  void visit_M1Dimension(M1Dimension m1) {
    super.visit_M1Dimension(m1);

    int cmd = m1.getCommand();

    if ((cmd != 0) && (cmd != 1)) {
      // nothing to do
      return;
    }

    // units
    @SuppressWarnings("unchecked")
    final List<M1Unit>[] plst = new List[] {m1.getDeletedUnits(), m1.getAddedUnits(), m1.
                                                                                         getModifiedUnits()};
    // Units go out removed, added, then modified; only added and modified units get the indented
    // extension clauses below.
    String[] cmdnames = new String[] { "remove ", cmd == 0 ? "" : "add ", "modify " };
    boolean[] values = new boolean[] { false, true, true };

    for (int i = 0; i < plst.length; i++) {

      // Sorted in place, so M1Unit's natural ordering fixes the output order.
      Collections.sort(plst[i]);
      for (M1Unit u : plst[i]) { // get all units           
        buf.setLength(0);
        // E.g. an added unit mm under code 1 gives add unit "mm".
        buf.append(cmdnames[i]).append("unit \"").append(u.getName()).append("\"");;
        mqlOrder.push(1).push(2).push(buf.toString());

        // extension
        if (values[i]) {

          // property
          @SuppressWarnings("unchecked")
          final List<M1Property>[] ulst = new List[] {u.getAddedProperties(), u.
                                                                                  getModifiedProperties(), u.getDeletedProperties()};
          // The four-space prefixes make dumpProperties write indented property clauses under the
          // unit; it clears and reuses buf, which is why each later clause resets buf again.
          String[] ext_cmdnames = new String[] { "    ", "    ", "    remove " };
          boolean[] ext_values = new boolean[] { true, true, false };
          dumpProperties(ulst, ext_cmdnames, ext_values);

          // name
          String name = u.getNewName();
          if (name != null) {
            buf.setLength(0);
            buf.append("    name \"").append(name).append("\"");
            mqlOrder.push(1).push(2).push(buf.toString());
          }

          // label
          String label = u.getLabel();
          if (label != null) {
            buf.setLength(0);
            buf.append("    label \"").append(label).append("\"");
            mqlOrder.push(1).push(2).push(buf.toString());

          }

          // default
          Boolean is_default = u.getIsDefault();
          // Three states: null writes nothing, true default, false notdefault, all indented by
          // four spaces.
          if (is_default != null) {
            mqlOrder.push(1)
                .push(2)
                .push(is_default.booleanValue() ? "    default" : "    notdefault");
          }

          // multiplier
          String mul = u.getMultiplier();
          // Multiplier and offset are appended verbatim and unquoted after their keyword.
          if (mul != null) {
            mqlOrder.push(1).push(2).push("    multiplier " + mul);
          }

          // offset
          String offset = u.getOffset();
          if (offset != null) {
            mqlOrder.push(1).push(2).push("    offset " + offset);
          }
        }
      }
    }
  }
  //----------------------------------------------------------------------------
  //
  // void visit_M1AdminObjectWithSettings(M1AdminObjectWithSettings m1) method
  //
  //----------------------------------------------------------------------------  
  @Override
  void visit_M1AdminObjectWithSettings(M1AdminObjectWithSettings m1) {
    super.visit_M1AdminObjectWithSettings(m1);

    // label
    String label = m1.getLabel();
    // The label is quoted verbatim, e.g. label "Part".
    if (label != null) {
      buf.setLength(0);
      buf.append("label \"").append(label).append("\"");
      mqlOrder.push(1).push(2).push(buf.toString());
    }

    @SuppressWarnings("unchecked")
    final List<M1Setting>[] mlst = new List[] {m1.getAddedSettings(), m1.
                                                                          getModifiedSettings(), m1.getDeletedSettings()};
    // Settings go out added, modified, then deleted; the first two carry a quoted value, e.g. add
    // setting "k" "v", and deletions carry only the name.
    String[] cmdnames = new String[] { m1.getCommand() == 0 ? "" : "add ", "", "remove " };
    boolean[] values = new boolean[] { true, true, false };

    for (int i = 0; i < mlst.length; i++) {

      for (M1Setting s : mlst[i]) { // get all settings           

        buf.setLength(0);
        buf.append(cmdnames[i]).append("setting ");
        buf.append("\"").append(s.getName()).append("\"");

        if (values[i]) {
          buf.append(" \"").append(s.getValue()).append("\"");
        }
        mqlOrder.push(1).push(2).push(buf.toString());
      }
    }
  }
  //----------------------------------------------------------------------------
  //
  // void visit_M1Command(M1Command m1) method
  //
  //----------------------------------------------------------------------------
  @Override
  void visit_M1Command(M1Command m1) {
    super.visit_M1Command(m1);

    // Only code 0 gets the extra user all clause after the inherited ones.
    if (m1.getCommand() == 0) {
      // add user all
      mqlOrder.push(1).push(2).push("user all");
    }
  }
  //----------------------------------------------------------------------------
  //
  // void visit_M1Menu(M1Menu m1) method
  //
  //----------------------------------------------------------------------------
  @Override
  void visit_M1Menu(M1Menu m1) {
    super.visit_M1Menu(m1);

    // command
    @SuppressWarnings("unchecked")
    final List<M1Command>[] cmdlst = new List[] {m1.getAddedCommands(), m1.getModifiedCommands(), m1.getDeletedCommands()};
    // Each command clause is the prefix joined to command, then the command's id; lists are
    // written unsorted.
    String[] cmdnames = new String[] { m1.getCommand() == 0 ? "" : "add ", "", "remove " };

    for (int i = 0; i < cmdlst.length; i++) {

      for (M1Command cmd : cmdlst[i]) { // get all commands           
        mqlOrder.push(1).push(2).push(cmdnames[i] + "command")
            .push(cmd.getM1Id());
      }
    }
  }
  //----------------------------------------------------------------------------
  //
  // void visit_M1Program(M1Program m1) method
  //
  //----------------------------------------------------------------------------  
  @Override
  void visit_M1Program(M1Program m1) {
    super.visit_M1Program(m1);
  }
  //----------------------------------------------------------------------------
  //
  // void visit_M1Package(M1Package m1) method
  //
  //----------------------------------------------------------------------------  
  @Override
  void visit_M1Package(M1Package m1) {
    super.visit_M1Package(m1);

    int cmd = m1.getCommand();

    if ((cmd != 0) && (cmd != 1)) {
      // nothing to do
      return;
    }

    // custom
    Boolean custom = m1.isCustom();
    // Three states: null writes nothing, otherwise custom true or custom false.
    if (custom != null) {
      mqlOrder.push(1)
          .push(2)
          .push(custom.booleanValue() ? "custom true" : "custom false");
    }

    // used
    @SuppressWarnings("unchecked")
    final List<M1Id>[] mlst = new List[] {m1.getAddedUsedPackages(), m1.getRemovedUsedPackages()};
    String[] cmdnames = new String[] { cmd == 0 ? "usespackage" : "add usespackage",
        "remove usespackage" };

    for (int i = 0; i < mlst.length; i++) {

      // The keyword is written once per non-empty list and later entries are preceded by a comma,
      // e.g. packages P1 and P2 under code 1 give add usespackage, P1, a comma, P2; an empty list
      // writes nothing.
      boolean first = true;
      for (M1Id mem : mlst[i]) { // get all used packages           

        if (first) {
          mqlOrder.push(1).push(2).push(cmdnames[i]);
          first = false;
        } else {
          mqlOrder.push(",");
        }
        mqlOrder.push(mem);
      }
    }

    // members
    @SuppressWarnings("unchecked")
    final List<M1Id>[] mid_lst = new List[] {m1.getAddedMembers(), m1.getRemovedMembers()};
    String[] mid_cmdnames = new String[] { cmd == 0 ? "member" : "add member",
        "remove member" };

    for (int i = 0; i < mid_lst.length; i++) {

      boolean first = true;
      for (M1Id mem : mid_lst[i]) { // get all members           

        if (first) {
          mqlOrder.push(1).push(2).push(mid_cmdnames[i]);
          first = false;
        } else {
          mqlOrder.push(",");
        }
        // Member entries also push a space and the admin type name before each id, unlike used
        // packages.
        mqlOrder.push(" ").push(mem.getAdminTypeName()).push(mem);
      }
    }
  }
  //----------------------------------------------------------------------------
  //
  // void visit_M1BusObject(M1BusObject m1) method
  //
  //----------------------------------------------------------------------------  
  @Override
  void visit_M1BusObject(M1BusObject m1) {
    // Command
    buf.setLength(0);
    // E.g. name N and revision R give the command name plus bus, then the type, then "N" "R" with
    // a leading space.
    buf.append(" \"").append(m1.getName()).append("\" \"").append(m1.getRevision()).append("\"");

    mqlOrder.push(m1.getCommandName() + " bus").push(m1.getType()).push(buf.toString());

    // Same pertinence reset as for admin objects, placed before the inherited visit.
    if (m1.getCommand() == 1) {
      // a modification is only pertinent once something is added to it
      mqlOrder.setPertinent(false);
    }

    // general information first
    super.visit_M1BusObject(m1);

    // and them modal operations
    // owner
    if (m1.getOwnerInt() != null) {
      // A numeric owner takes precedence; the string owner is written only when getOwnerInt
      // returns null, so at most one owner clause appears.
      mqlOrder.push(1)
          .push(2)
          .push("owner \"")
          .push(m1.getOwnerInt().intValue())
          .push("\"");

    } else if (m1.getOwner() != null) {
      buf.setLength(0);
      buf.append("owner \"").append(m1.getOwner()).append("\"");
      mqlOrder.push(1).push(2).push(buf.toString());
    }

    // policy
    if (m1.getPolicy() != null) {
      // Policy, state and vault follow the same pattern: a quoted value when non-null, nothing
      // otherwise.
      buf.setLength(0);
      buf.append("policy \"").append(m1.getPolicy()).append("\"");
      mqlOrder.push(1).push(2).push(buf.toString());
    }

    // state
    if (m1.getState() != null) {
      buf.setLength(0);
      buf.append("state \"").append(m1.getState()).append("\"");
      mqlOrder.push(1).push(2).push(buf.toString());
    }

    // vault
    if (m1.getVault() != null) {
      buf.setLength(0);
      buf.append("vault \"").append(m1.getVault()).append("\"");
      mqlOrder.push(1).push(2).push(buf.toString());
    }

    // Attributes
    if (m1.getAttributeList().size() > 0) {
      // Attributes are copied into a new ArrayList before sorting, so the bus object's own list
      // keeps its order; each is written as "name" "value".
      ArrayList<M1BusObject.Attribute> al = new ArrayList<M1BusObject.Attribute>(m1.getAttributeList());
      Collections.sort(al);
      for (M1BusObject.Attribute a : al) {

        buf.setLength(0);
        buf.append("\"").append(a.getName()).append("\" \"").append(a.getValue()).append("\"");
        mqlOrder.push(1).push(2).push(buf.toString());
      }
    }
  }
  //----------------------------------------------------------------------------
  //
  // void visit_M1AttributeConvertMigration(M1AttributeConvertMigration m1) method
  //
  //----------------------------------------------------------------------------
  @Override
  void visit_M1AttributeConvertMigration(M1AttributeConvertMigration m1) {
    // Command 
    mqlOrder.push(m1.getCommandName()).push(" attribute");

    // Generic part
    super.visit_M1AttributeConvertMigration(m1);

    // Translation Map
    String mapping = toMQLString(m1.getMappingTable());

    // Attributes
    mqlOrder.push(" convert").push(m1.getSourceAttribute());
    // The command header and inherited part precede these, and convert, to and map follow back to
    // back, each keyword directly followed by its value; the mapping text is built before any of
    // them is pushed.
    mqlOrder.push(" to").push(m1.getTargetAttribute());
    mqlOrder.push(" map").push(mapping);
  }
  //----------------------------------------------------------------------------
  //
  // void visit_M1AttributeMultivalMigration(M1AttributeMultivalMigration m1) method
  //
  //----------------------------------------------------------------------------
  @Override
  void visit_M1AttributeMultivalMigration(M1AttributeMultivalMigration m1) {
    // Command 
    mqlOrder.push(m1.getCommandName()).push(" attribute");

    // Generic part
    super.visit_M1AttributeMultivalMigration(m1);

    // Attributes
    mqlOrder.push(" from").push(m1.getSourceAttribute());
    mqlOrder.push(" relationship").push(m1.getSourceRelationship());
    // The orderby clause appears only when a rank attribute is set, and cleanup only when
    // getCleanUp is true.
    if (m1.getSourceRankAttribute() != null) {
      mqlOrder.push(" orderby").push(m1.getSourceRankAttribute());
    }
    mqlOrder.push(" to").push(m1.getTargetAttribute());

    // Clean up
    if (m1.getCleanUp()) {
      mqlOrder.push(" cleanup");
    }
  }
  // ---------------------------------------------------------------------------
  // PRIVATE METHODS
  // ---------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  //
  // String toMQLString(Map<String, String> mappingTable) method
  //
  //----------------------------------------------------------------------------
  private String toMQLString(Map<String, String> mappingTable) {
    // Each entry adds a space, the key unquoted, a space and the value in quotes, e.g. a to b
    // gives a "b" with a leading space; entries follow the map's iteration order and an empty map
    // yields an empty string.
    StringBuffer mqlMapping = new StringBuffer();
    for (Map.Entry<String, String> entry : mappingTable.entrySet()) {
      String sourceValue = entry.getKey();
      String destinationValue = entry.getValue();
      mqlMapping.append(" ").append(sourceValue).append(" \"").append(destinationValue).append("\"");
    }
    return mqlMapping.toString();
  }
  //----------------------------------------------------------------------------
  //
  // void buildSubPart_M1ScopeRef(...) method
  //
  //----------------------------------------------------------------------------
  protected void buildSubPart_M1ScopeRef(M1ScopeRef m1, MQLOrder scopeOrder, int cmd) {
    // Delegates with a null prefix; interfaces and unique keys use this form, while relationship
    // ends pass four spaces.
    buildSubPart_M1ScopeRef(m1, scopeOrder, cmd, null);
  }
  //-------------------------------------------------------------------------------
  protected void buildSubPart_M1ScopeRef(M1ScopeRef m1,
                                         MQLOrder scopeOrder,
                                         int cmd,
                                         String prefix) {

    // Code 0 selects the plain keywords; every other code selects the add forms.
    String type_all_Command = cmd == 0 ? "type all" : "add type all";
    String rel_all_Command = cmd == 0 ? "rel all" : "add rel all";

    String type_add_Command = cmd == 0 ? "type" : "add type";
    String rel_add_Command = cmd == 0 ? "rel" : "add rel";
    @SuppressWarnings("unchecked")
    List<M1Id>[] ids = new List[] {m1.getAddedTypeScopes(), m1.getRemovedTypeScopes(), m1.
                                                                                           getAddedRelScopes(), m1.getRemovedRelScopes()};

    String[] cmdnames = new String[] { type_add_Command, "remove type", rel_add_Command,
        "remove rel" };

    // type all
    Boolean type_all = m1.hasTypeAllScope();
    // Three states for type all and likewise for rel all: true writes type all or add type all,
    // false writes remove type all, null writes nothing.
    if (type_all != null) {
      scopeOrder.push(1)
          .push(2)
          .push(prefix)
          .push(
              type_all.booleanValue() ? type_all_Command
                  : "remove type all");
    }

    // rel
    Boolean rel_all = m1.hasRelAllScope();
    if (rel_all != null) {
      scopeOrder.push(1)
          .push(2)
          .push(prefix)
          .push(
              rel_all.booleanValue() ? rel_all_Command
                  : "remove rel all");
    }

    // Lists go out as added types, removed types, added rels, removed rels, each comma-joined
    // under one keyword, e.g. T1 and T2 added under code 0 give the prefix, type, T1, a comma, T2.
    for (int i = 0; i < ids.length; i++) {

      boolean first = true;
      for (M1Id an : ids[i]) { // get all scopes           
        if (first) {
          scopeOrder.push(1)
              .push(2)
              .push(prefix)
              .push(cmdnames[i]);
          first = false;
        } else {
          scopeOrder.push(",");
        }
        scopeOrder.push(an);
      }
    }
  }
  //----------------------------------------------------------------------------
  //
  // void buildSubPart_M1RelationshipEnd(...) method
  //
  //----------------------------------------------------------------------------
  protected void buildSubPart_M1RelationshipEnd(M1RelationshipEnd m1,
                                                MQLOrder scopeOrder,
                                                int cmd) {
    // target
    buildSubPart_M1ScopeRef(m1, scopeOrder, cmd, "    ");

    // cardinality
    if (m1.getCardinality() != 0) {
      // Cardinality 0 writes nothing; other values use getCardinalityName, indented by four
      // spaces.
      scopeOrder.push(1)
          .push(2)
          .push("    cardinality " + m1.getCardinalityName());
    }

    // propagate
    String propagate = m1.getPropagateNames();
    // Null or empty propagate text is skipped; otherwise it is written verbatim with the
    // four-space indent.
    if ((propagate != null) && (propagate.length() > 0)) {
      scopeOrder.push(1).push(2).push("    " + propagate);
    }
  }
  //-------------------------------------------------------------------------------
}
