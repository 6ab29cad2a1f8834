/*
 * Turns changes in the pub/sub settings of VPLM entity mappings, seen between an old side (index
 * 0) and a new side (index 1), into generated admin and business objects. Each visit method first
 * calls toProcess, which reads the PubSub of both sides, records add, delete or modify in a
 * ProcessParams, and throws MQLGeneratorException for suite or same-version changes it does not
 * accept. For an add or a delete, the main visit method builds per-event commands, an events menu,
 * a menu property, triggers and notification objects, then appends them to the entity's schema
 * definition in two subsets, mirrored and reversed for delete. A modify goes to the upgrade
 * method, which throws whenever the versions differ. Entity visits also emit one global
 * transaction-notification trigger object when a mapping owning a fixed uuid is added.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.PubSub;
import com.calnera.vplm.mqljgenerator.M1Id.AdminType;
import com.calnera.vplm.mqljgenerator.M1Object.Command;
import com.calnera.vplm.mqljgenerator.M1Trigger.TriggerEvent;
import com.calnera.vplm.mqljgenerator.M1Trigger.TriggerType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;

import matrix.db.Context;

/**
 * Visitor for pub/sub output; every step goes through gen for the per-side dictionaries, the
 * modeler metadata and M1Id creation.
 */
class MappingDiffVisitor_PubSub extends MappingDiffVisitor {
  /**
   * Passed as the context argument to every dictionary getter in this class.
   */
  static final Context NCTX = null; // no context
  /**
   * OLD and NEW index the two-element arrays here and are also the side arguments to getMapping,
   * getName and newSubSet.
   */
  static final int OLD = 0;
  static final int NEW = 1;
  static final int CURRENT_VERSION = 7;
  /**
   * Supplies env[0] and env[1] modelers, metadataHashMap and getM1Id, and is handed to every
   * generated object.
   */
  private final MQLGenerator gen;

  MappingDiffVisitor_PubSub(MQLGenerator gen) {
    this.gen = gen;
  }

  /**
   * Maps the state codes kept in ProcessParams to commands: 0 gives ADD, 1 MODIFY, 2 DELETE; any
   * other value throws, e.g. 3 gives "unexpected state value : 3".
   */
  static Command getCommand(final int state) {
    switch (state) {
    case 0: // add
      return Command.ADD;
    case 1: // modify
      return Command.MODIFY;
    case 2: // delete
      return Command.DELETE;
    default:
      throw new MQLGeneratorException("unexpected state value : " + state);
    }
  }

  /**
   * Filled by toProcess and read by the visit methods: pubSub is the new side for add and modify
   * and the old side for delete, oldPubSub is set only for modify, and pattern comes from the new
   * mapping on add and from the old one otherwise.
   */
  private static class ProcessParams {
    int state;
    PubSub pubSub;
    PubSub oldPubSub;
    int pattern;
  }

  /**
   * A side's PubSub is selected only if its mapping exists, its modeler's metadata says
   * hasToBeProcessed, and the matching stateOldNull/stateNewNull flag is false; the flags let a
   * caller make a side count as absent. Returns true only when there is output to generate.
   */
  private boolean toProcess(final MappingDiff_VPLM_ENTITY mappingDiff,
                            final ProcessParams params,
                            final boolean stateOldNull,
                            final boolean stateNewNull) {
    boolean ret = false;

    /* Selection */

    PubSub[] pubSubs = new PubSub[] { null, null };

    // checkArray[i] pairs with pubSubs[i] and gen.env[i], so index 0 is always the old side.
    boolean []checkArray = new boolean[] { stateOldNull, stateNewNull };

    for (int i = 0; i < 2; i++) {
      Mapping_VPLM_ENTITY mapping = (Mapping_VPLM_ENTITY) mappingDiff.getMapping(i);
      if (mapping != null) {
        // The modeler is resolved in the environment of the same side, so an old mapping is looked
        // up in the old dictionary and a new one in the new.
        IVPLMCoreDictionaryModeler vplmModeler = gen.env[i].getModeler(mapping.getVplmObject(NCTX));
        if (gen.metadataHashMap.get(vplmModeler.getName(NCTX)).hasToBeProcessed() && ! checkArray[i]) {
          pubSubs[i] = mapping.getPubSub(NCTX);
        }
      }
    }

    // If neither side yields a PubSub, state stays 1 but the method returns false, so no visit
    // follows.
    params.state = 1; // By default, modify

    if (pubSubs[OLD] != null || pubSubs[NEW] != null) {
      // Only the new side has a pub/sub: an add, with the pattern taken from the new mapping
      // because the old mapping may be absent.
      if (pubSubs[OLD] == null && pubSubs[NEW] != null) {
        // add pubsub
        params.state = 0;
        params.pubSub = pubSubs[NEW];
        params.pattern = mappingDiff.getMapping(NEW).getPattern(NCTX);
        ret = true;
      } else if (pubSubs[OLD] != null && pubSubs[NEW] == null) {
        // delete pubsub
        params.state = 2;
        // Only the old side has a pub/sub: a delete, so pattern and PubSub both come from the old
        // mapping.
        params.pubSub = pubSubs[OLD];
        params.pattern = mappingDiff.getMapping(OLD).getPattern(NCTX);
        ret = true;
      } else {
        // old and new exists
        if (!pubSubs[OLD].equals(pubSubs[NEW])) { // something changed
          // Both the suite name and the suite short name must match, otherwise the else branch
          // throws because the notification would move to another suite.
          if (pubSubs[OLD].getSuiteName(NCTX).equals(pubSubs[NEW].getSuiteName(NCTX)) &&
              pubSubs[OLD].getSuiteShortName(NCTX).equals(pubSubs[NEW].getSuiteShortName(NCTX))) {
            // Same suite but another version is the only change reported as a modify; both PubSubs
            // are kept so the upgrade step can compare versions.
            if (pubSubs[OLD].getVersion(NCTX) != pubSubs[NEW]
                .getVersion(NCTX)) {
              params.state = 1;
              params.oldPubSub = pubSubs[OLD];
              params.pubSub = pubSubs[NEW];
              params.pattern = mappingDiff.getMapping(OLD).getPattern(NCTX);
              ret = true;
            } else {
              // Same suite and same version but some other field differs: no migration path
              // exists, so generation stops here.
              throw new MQLGeneratorException("migration from pubsub=\"" + pubSubs[OLD] + "\" to \"" +
                  pubSubs[NEW] + "\" not supported");
            }
          } else {
            // notification for 2 different applications
            // this is wrong

            throw new MQLGeneratorException("migration from pubsub=\"" + pubSubs[OLD] + "\" to \"" +
                pubSubs[NEW] + "\" not supported");
          }
        }
      }
    }

    return ret;

  }

  /**
   * Considers both sides; no side is forced to count as absent.
   */
  private boolean toProcess(final MappingDiff_VPLM_ENTITY mappingDiff,
                            final ProcessParams params) {

    return toProcess(mappingDiff, params, false, false);
  }

  /**
   * assertion : mapping diff must belong to the same domain
   */

  void visit_MappingDiff_VPLM_ENTITY(MappingDiff_VPLM_ENTITY mappingDiff) {
    // Runs before toProcess and whatever it returns, and only for entity diffs; the relation
    // visits below skip it.
    processPubSubGlobalDeclarations(mappingDiff);

    final ProcessParams params = new ProcessParams();
    if (toProcess(mappingDiff, params)) {
      // For an entity mapping the entity also receives the triggers, so it is passed as both
      // targets.
      visit_MappingDiff_VPLM_ENTITY(mappingDiff, mappingDiff.getM1Entity(),
                                    mappingDiff.getM1Entity(), params);
    }
  }

  /**
   * For a relation mapping, commands, menu, property and schema output go to the M1 entity while
   * the triggers go to the M1 relationship.
   */
  void visit_MappingDiff_VPLM_REL(MappingDiff_VPLM_REL mappingDiff) {
    final ProcessParams params = new ProcessParams();
    if (toProcess(mappingDiff, params)) {
      visit_MappingDiff_VPLM_ENTITY(mappingDiff, mappingDiff.getM1Entity(),
                                    mappingDiff.getM1Relationship(), params);
    }
  }

  /**
   * Handled like the REL case: triggers on the relationship, everything else on the entity.
   */
  void visit_MappingDiff_VPLM_RELATIONCLASS(
      MappingDiff_VPLM_RELATIONCLASS mappingDiff) {
    final ProcessParams params = new ProcessParams();
    if (toProcess(mappingDiff, params)) {
      visit_MappingDiff_VPLM_ENTITY(mappingDiff, mappingDiff.getM1Entity(),
          mappingDiff.getM1Relationship(), params);
    }
  }

  // assertion : the relationship M1 associated to the same pforeign Mdiff is
  // the same -> nothing to do here
  void visit_MappingDiff_VPLM_RELATIONSHIP(
      MappingDiff_VPLM_RELATIONSHIP mappingDiff) {
    // nothing to do here (in fact a relation dictionnary shall not have pubsub)
  }

  /**
   * Path types produce no pub/sub output.
   */
  void visit_MappingDiff_VPLM_PATHTYPE(
      MappingDiff_VPLM_PATHTYPE mappingDiff) {
    // nothing to do here
  }

  /**
   * Trigger event and kind for one pub/sub event; PROMOTE has a null event.
   */
  static class M1TriggerParam {
    TriggerEvent event;
    TriggerType type;

    M1TriggerParam(final TriggerEvent event, final TriggerType type) {
      this.event = event;
      this.type = type;
    }
  }

  /**
   * Per-event strings: eventName builds command, menu and notification names, eventNameForDesc
   * only feeds descriptions, global and historyBit become command settings, triggerType ends the
   * trigger object name, and seqNum and arg1 become trigger-parameter attributes.
   */
  static class AEFTriggerParam {
    String eventName;
    String eventNameForDesc;
    String global;
    String historyBit;
    String triggerType;
    String seqNum;
    String arg1;

    /**
     * historyBit is the fourth argument although it is assigned last; a null value means the
     * command gets no "History Bit" setting.
     */
    AEFTriggerParam(final String eventName, final String eventNameForDesc,
                      final String global, final String historyBit,
                      final String triggerType, final String seqNum,
                      final String arg1) {
      this.eventName = eventName;
      this.eventNameForDesc = eventNameForDesc;
      this.global = global;
      this.triggerType = triggerType;
      this.seqNum = seqNum;
      this.arg1 = arg1;
      this.historyBit = historyBit;
    }
  }

  /**
   * values() returns these in declaration order, which fixes the order of commands, menu entries
   * and notifications in the output.
   */
  static enum PubSubEvent {
    CREATE, DELETE, MODIFY, PROMOTE, REVISION, CHGOWNER, CHGNAME, MAJORREVISION
  };

  /**
   * Shared by type and relationship mappings; of its entries the visit code reads only DELETE.
   */
  final static private EnumMap<PubSubEvent, M1TriggerParam> M1_TRIGGER_PARAM;
  /**
   * Every event in the active set chosen for a pattern needs an entry here, since a missing
   * EnumMap key gives null and the name building in the loop would then fail.
   */
  final static private EnumMap<PubSubEvent, AEFTriggerParam> AEF_TRIGGER_PARAM_FOR_TYPE;
  final static private EnumMap<PubSubEvent, AEFTriggerParam> AEF_TRIGGER_PARAM_FOR_REL;
  /**
   * Type mappings get all eight events, relationship mappings only create, delete and modify.
   */
  final static private EnumSet<PubSubEvent> ACTIVE_TRIGGERS_FOR_TYPE;
  final static private EnumSet<PubSubEvent> ACTIVE_TRIGGERS_FOR_REL;

  static {
    M1_TRIGGER_PARAM = new EnumMap<PubSubEvent, M1TriggerParam>(PubSubEvent.class);
    M1_TRIGGER_PARAM.put(PubSubEvent.CREATE, new M1TriggerParam(TriggerEvent.CREATE,
                                                                TriggerType.ACTION));
    M1_TRIGGER_PARAM.put(PubSubEvent.DELETE, new M1TriggerParam(TriggerEvent.DELETE,
                                                                TriggerType.OVERRIDE));
    M1_TRIGGER_PARAM.put(PubSubEvent.MODIFY, new M1TriggerParam(TriggerEvent.MODIFY,
                                                                TriggerType.ACTION));
    // PROMOTE has no trigger event, only a type.
    M1_TRIGGER_PARAM.put(PubSubEvent.PROMOTE, new M1TriggerParam(null, TriggerType.ACTION));
    M1_TRIGGER_PARAM.put(PubSubEvent.REVISION, new M1TriggerParam(TriggerEvent.REVISION,
                                                                  TriggerType.ACTION));
    M1_TRIGGER_PARAM.put(PubSubEvent.CHGOWNER, new M1TriggerParam(TriggerEvent.CHANGEOWNER,
                                                                TriggerType.ACTION));
    M1_TRIGGER_PARAM.put(PubSubEvent.CHGNAME, new M1TriggerParam(TriggerEvent.CHANGENAME,
                                                                TriggerType.ACTION));
    M1_TRIGGER_PARAM.put(PubSubEvent.MAJORREVISION, new M1TriggerParam(TriggerEvent.MAJORREVISION,
                                                                       TriggerType.ACTION));

    AEF_TRIGGER_PARAM_FOR_TYPE = new EnumMap<PubSubEvent, AEFTriggerParam>(PubSubEvent.class);
    AEF_TRIGGER_PARAM_FOR_TYPE.put(PubSubEvent.CREATE,
                                   new AEFTriggerParam("Create", "Create",
                                                       "TRUE", "create", "Action",
                                                       "101", "${OBJECTID}"));
    // Delete is the only event of kind Override and has no history bit.
    AEF_TRIGGER_PARAM_FOR_TYPE.put(PubSubEvent.DELETE,
                                   new AEFTriggerParam("Delete", "Delete",
                                                       "TRUE", null, "Override",
                                                       "102", "${OBJECTID}"));
    // Modify passes ${ID} as its first argument, where the other type events pass ${OBJECTID}.
    AEF_TRIGGER_PARAM_FOR_TYPE.put(PubSubEvent.MODIFY,
                                   new AEFTriggerParam("Modify", "Modify",
                                                       "TRUE", "modify", "Action",
                                                       "103", "${ID}"));
    AEF_TRIGGER_PARAM_FOR_TYPE.put(PubSubEvent.PROMOTE,
                                   new AEFTriggerParam("Promote",
                                                       "Change maturity",
                                                       "TRUE", "promote", "Action",
                                                       "104", "${OBJECTID}"));
    AEF_TRIGGER_PARAM_FOR_TYPE.put(PubSubEvent.REVISION,
                                   new AEFTriggerParam("Revision", "Revision",
                                                       "TRUE", "revisioned", "Action",
                                                       "105", "${OBJECTID}"));
    AEF_TRIGGER_PARAM_FOR_TYPE.put(PubSubEvent.CHGOWNER,
                                   new AEFTriggerParam("ChangeOwner", "ChangeOwner",
                                                       "TRUE", "change owner", "Action",
                                                       "106", "${OBJECTID}"));
    // The name event is described as "Modify" although its own name is ChangeName.
    AEF_TRIGGER_PARAM_FOR_TYPE.put(PubSubEvent.CHGNAME,
                                   new AEFTriggerParam("ChangeName", "Modify",
                                                       "TRUE", "change name", "Action",
                                                       "107", "${OBJECTID}"));
    AEF_TRIGGER_PARAM_FOR_TYPE.put(PubSubEvent.MAJORREVISION,
                                   new AEFTriggerParam("MajorRevision", "MajorRevision",
                                                       "TRUE", "majorrevisioned", "Action",
                                                       "108", "${OBJECTID}"));

    AEF_TRIGGER_PARAM_FOR_REL = new EnumMap<PubSubEvent, AEFTriggerParam>(PubSubEvent.class);
    // Relationship events all use sequence number "1" and pass ${RELID}.
    AEF_TRIGGER_PARAM_FOR_REL.put(PubSubEvent.CREATE,
                                  new AEFTriggerParam("Create", "Create",
                                                      "TRUE", "create", "Action",
                                                      "1", "${RELID}"));
    AEF_TRIGGER_PARAM_FOR_REL.put(PubSubEvent.DELETE,
                                  new AEFTriggerParam("Delete", "Delete",
                                                      "TRUE", null, "Override",
                                                      "1", "${RELID}"));
    AEF_TRIGGER_PARAM_FOR_REL.put(PubSubEvent.MODIFY,
                                  new AEFTriggerParam("Modify", "Modify",
                                                      "TRUE", "modify", "Action",
                                                      "1", "${RELID}"));

    ACTIVE_TRIGGERS_FOR_TYPE = EnumSet.of(PubSubEvent.CREATE, PubSubEvent.DELETE, PubSubEvent.MODIFY, PubSubEvent.PROMOTE, PubSubEvent.REVISION,
                                          PubSubEvent.CHGOWNER, PubSubEvent.CHGNAME, PubSubEvent.MAJORREVISION);
    ACTIVE_TRIGGERS_FOR_REL = EnumSet.of(PubSubEvent.CREATE, PubSubEvent.DELETE, PubSubEvent.MODIFY);

  }

  // patterns 2 and 18 are mapped on a relationship
  private boolean mappedOnType(final int pattern) {
    // E.g. pattern 18 returns false, so the visit picks the "Relationship" name prefix and the
    // three-event tables; pattern 5 returns true and picks the type tables.
    switch(pattern) {
    case 2 :
    case 18 :
      return false;
    default:
      return true;
    }
  }

  /**
   * Handles only states 0 and 2 itself and sends 1 to the upgrade method. All names are built from
   * params.pubSub, which for a delete is the old side's PubSub.
   */
  void visit_MappingDiff_VPLM_ENTITY(final MappingDiff_VPLM_ENTITY mappingDiff,
                                     final M1Entity m1Entity,
                                     final M1Entity m1Relationship, // for relationship mapping
                                                                    // identical to m1Entity
                                     final ProcessParams params) {
    final int state = params.state;
    final PubSub newProps = params.pubSub;

    switch (state) {
    case 0 : // add
    case 2 : { // delete
      // A delete uses the name the entity had on the old side, so the objects it removes carry the
      // names an earlier add gave them.
      final String domain = m1Entity.getM1Id().getName(state == 0 ? NEW : OLD);

      // objects gathers commands and the menu; admin gathers trigger-parameter and notification
      // business objects; the two lists go to different subsets at the end.
      final List<M1Object> objects = new ArrayList<M1Object>();
      final List<M1Object> admin = new ArrayList<M1Object>();

      final String suiteShortName = newProps.getSuiteShortName(NCTX);
      final String suiteName = newProps.getSuiteName(NCTX);

      // Both names go into every generated name and setting, so a missing one stops generation.
      if (suiteShortName == null || suiteName == null) {
        throw new MQLGeneratorException("parameters suiteShortName and suiteName need to be specified");
      }

      // Each name is suiteShortName + domain + eventName + "Event", e.g. "X", "Dom" and CREATE
      // give "XDomCreateEvent"; the same string names the command, the notification and the
      // trigger lookup key.
      final EnumMap<PubSubEvent, String> pubSubEvents = new EnumMap<PubSubEvent, String>(PubSubEvent.class); // the names of the type subscription events
      final EnumMap<PubSubEvent, M1Command> pubSubCommands = new EnumMap<PubSubEvent, M1Command>(PubSubEvent.class);  // the command for type subscription events

      final boolean mappedOnType = mappedOnType(params.pattern);
      final String buffer = mappedOnType ? "Type" : "Relationship";
      // The active set and the AEF table are chosen together so both loops below see the same
      // events.
      final EnumSet<PubSubEvent> activeEvents = mappedOnType ? ACTIVE_TRIGGERS_FOR_TYPE : ACTIVE_TRIGGERS_FOR_REL;
      final EnumMap<PubSubEvent, AEFTriggerParam> aefTriggerParams = mappedOnType ? AEF_TRIGGER_PARAM_FOR_TYPE : AEF_TRIGGER_PARAM_FOR_REL;
      final EnumMap<PubSubEvent, M1TriggerParam> m1TriggerParams = M1_TRIGGER_PARAM;

      M1Command tempComm = null;

      for (PubSubEvent pubSubEvent : PubSubEvent.values()) {
        if (activeEvents.contains(pubSubEvent)) {
          pubSubEvents.put(pubSubEvent, suiteShortName + domain + aefTriggerParams.get(pubSubEvent).eventName + "Event");

        // 1) create M1 Command
          final M1Id m1IdCom = gen.getM1Id(AdminType.COMMAND, pubSubEvents.get(pubSubEvent));


          // An add builds the full command with description, label and settings; a delete only
          // issues DELETE on the same id.
          if (state == 0) {
            tempComm = new M1Command(gen, m1IdCom, getCommand(0));

            tempComm.setDescription(aefTriggerParams.get(pubSubEvent).eventNameForDesc + " event of " + domain + " objects");
            tempComm.setLabel(domain + aefTriggerParams.get(pubSubEvent).eventName + "Event");

            tempComm.addSetting(new M1Setting(gen, "Event Type", aefTriggerParams.get(pubSubEvent).eventName));
            tempComm.addSetting(new M1Setting(gen, "Registered Suite", suiteName));
            tempComm.addSetting(new M1Setting(gen, "Global", aefTriggerParams.get(pubSubEvent).global));
            if (aefTriggerParams.get(pubSubEvent).historyBit != null) {
              tempComm.addSetting(new M1Setting(gen, "History Bit", aefTriggerParams.get(pubSubEvent).historyBit));
            }
          } else { // DELETE
            tempComm = new M1Command(gen, m1IdCom, getCommand(2));
          }
          objects.add(tempComm);
          // Kept per event so the menu below can list the same commands in enum order.
          pubSubCommands.put(pubSubEvent, tempComm);
        }
      }

      // =============================================
      // object 2
      // edxervices event type = X object Events

      final String objMenuName = suiteShortName + domain + "Events";
      // Named suiteShortName + domain + "Events", e.g. "XDomEvents".
      final M1Id m1IdObjM = gen.getM1Id(M1Id.AdminType.MENU, objMenuName);
      M1Menu menu;
      if (state == 0) {
        menu = new M1Menu(gen, m1IdObjM, Command.ADD);
        menu.setDescription("All " + domain + " Events");
        menu.setLabel(domain + "Events");

        menu.addSetting(new M1Setting(gen, "Registered Suite", suiteName));

        // Depends on the command loop above having filled pubSubCommands for every active event.
        for (PubSubEvent pubSubEvent : PubSubEvent.values()) {
          if (activeEvents.contains(pubSubEvent)) {
            menu.addCommand(pubSubCommands.get(pubSubEvent));
          }
        }
      } else {
        menu = new M1Menu(gen, m1IdObjM, Command.DELETE);
      }
      objects.add(menu);
      // =============================================

      // 2') set property SubscriptionEventsMenu
      M1Property property = new M1Property(gen, "SubscriptionEventsMenu", null, menu.getM1Id());
      // The property points the entity at the menu id; a delete removes a property built the same
      // way.
      if (state == 0) {
        m1Entity.addProperty(property);
      } else {
        m1Entity.removeProperty(property);
      }

      // override trigger on delete
      M1Trigger deleteTrigger;

      // Gives event DELETE with type OVERRIDE.
      M1TriggerParam tempM1TriggerParam = m1TriggerParams.get(PubSubEvent.DELETE);

      // The trigger argument is prefix + delete event name + triggerType, e.g. "Type" +
      // "XDomDeleteEvent" + "Override", which equals objectName at step 3, so the trigger refers
      // to the parameter object created there.
      deleteTrigger = new M1Trigger(gen,
                                    tempM1TriggerParam.event,
                                    tempM1TriggerParam.type,
                                    "emxTriggerManager",
                                    buffer + pubSubEvents.get(PubSubEvent.DELETE) +
                                    aefTriggerParams.get(PubSubEvent.DELETE).triggerType);

      // transaction notification trigger
      M1Trigger allTransDelete = new M1Trigger(gen, M1Trigger.TriggerEvent.TRANSACTION,
                                               M1Trigger.TriggerType.ACTION,
                                               "emxTriggerManager",
                                               "TypeAllTransactionNotificationAction");


      // Triggers go on m1Relationship, which is the entity itself for entity mappings; removal
      // uses triggers built with the same arguments. The transaction trigger's argument matches
      // the object name created by processPubSubGlobalDeclarations.
      if (state == 0) {
        m1Relationship.addTrigger(deleteTrigger);
        m1Relationship.addTrigger(allTransDelete);
      } else {
        m1Relationship.removeTrigger(deleteTrigger);
        m1Relationship.removeTrigger(allTransDelete);
      }

      // ===========================================================

      // 3)
      PubSubEvent pubSubEvent = PubSubEvent.DELETE;
      // Only the DELETE event gets a trigger-parameter object.
      M1Id m1IdTr = gen.getM1Id(AdminType.TYPE,
                                "eService Trigger Program Parameters",
                                "type_eServiceTriggerProgramParameters");

      String objectName = buffer + pubSubEvents.get(pubSubEvent) + aefTriggerParams.get(pubSubEvent).triggerType;
      // Revision is domain + eventName, e.g. "DomDelete".
      String revName = domain + aefTriggerParams.get(pubSubEvent).eventName;

      M1BusObject trAdd = null;
      M1BusObject trDemote = null;
      M1BusObject trPromote = null;

      // An add lists create, enable as Active, promote; a delete lists delete, enable as Inactive,
      // demote, and that list is reversed below so demotion comes first and deletion last.
      if (state == 0) {
        trAdd = new M1BusObject(gen, m1IdTr, objectName, revName, Command.ADD);
        trAdd.setVault("eService Administration");
        trAdd.setPolicy("eService Trigger Program Policy");
        trAdd.setOwner(MQLText.TokenType.CREATOR);
        trAdd.setDescription(aefTriggerParams.get(pubSubEvent).eventNameForDesc + " trigger for " + domain + " object");
        // The notification method depends on whether the pattern is mapped on a type or a
        // relationship.
        trAdd.setAttribute("eService Method Name", mappedOnType ? "objectNotification" : "relationshipNotification");
        trAdd.setAttribute("eService Program Name", "emxNotificationUtil");
        trAdd.setAttribute("eService Program Argument 2", pubSubEvents.get(pubSubEvent));
        trAdd.setAttribute("eService Program Argument 1", aefTriggerParams.get(pubSubEvent).arg1);
        trAdd.setAttribute("eService Sequence Number", aefTriggerParams.get(pubSubEvent).seqNum);

        trDemote = new M1BusObject(gen, m1IdTr, objectName, revName, Command.ENABLE);
        trDemote.setState("Active");
        trPromote = new M1BusObject(gen, m1IdTr, objectName, revName, Command.PROMOTE);
      } else { // state == DELETE
        trAdd = new M1BusObject(gen, m1IdTr, objectName, revName, Command.DELETE);
        trDemote = new M1BusObject(gen, m1IdTr, objectName, revName, Command.ENABLE);
        trDemote.setState("Inactive");
        trPromote = new M1BusObject(gen, m1IdTr, objectName, revName, Command.DEMOTE);
      }
      if (trAdd != null)
        admin.add(trAdd);
      if (trDemote != null)
        admin.add(trDemote);
      if (trPromote != null)
        admin.add(trPromote);
      // ===========================================================

      // 4) Notification

      M1Id m1IdNot = gen.getM1Id(AdminType.TYPE, "Notification", "type_Notification");

      // One notification per active event, named like its command and revisioned domain +
      // eventName.
      for (PubSubEvent pSubEvent : PubSubEvent.values()) {
        if (activeEvents.contains(pSubEvent)) {

          String notName = pubSubEvents.get(pSubEvent);
          String notRev = domain + aefTriggerParams.get(pSubEvent).eventName;

          M1BusObject notAdd = null;
          M1BusObject notDemote = null;
          M1BusObject notPromote = null;


          if (state == 0) {
            // Message keys are built from this root, e.g. "emx" + suite +
            // ".Notification.XDomCreateEvent" followed by ".Body.HTML", ".Body" or ".Subject".
            String rootBundle = "emx" + suiteName + ".Notification." + pubSubEvents.get(pSubEvent);

            // state is 0 here, so this is ADD.
            notAdd = new M1BusObject(gen, m1IdNot, notName, notRev, getCommand(state));
            notAdd.setVault("eService Administration");
            notAdd.setPolicy("Business Rule");
            notAdd.setOwner(MQLText.TokenType.CREATOR);
            notAdd.setDescription(aefTriggerParams.get(pSubEvent).eventNameForDesc + " notification for " + domain + " object");
            notAdd.setAttribute("Body HTML", rootBundle + ".Body.HTML");
            notAdd.setAttribute("Body Text", rootBundle + ".Body");
            notAdd.setAttribute("From Agent", "$<person_UserAgent>");
            notAdd.setAttribute("Registered Suite", suiteName);
            notAdd.setAttribute("Static To List", "JPO emxSubscriptionUtil:getSubscribersList");
            notAdd.setAttribute("Subject Text", rootBundle + ".Subject");
            notAdd.setAttribute("URL Suffix", "&mode=tree");

            notDemote = new M1BusObject(gen, m1IdNot, notName, notRev, Command.ENABLE);
            notDemote.setState("Active");
            notPromote = new M1BusObject(gen, m1IdNot, notName, notRev, Command.PROMOTE);
          } else { // state == DELETE
            notAdd = new M1BusObject(gen, m1IdNot, notName, notRev, Command.DELETE);
            notDemote = new M1BusObject(gen, m1IdNot, notName, notRev, Command.ENABLE);
            notDemote.setState("Inactive");
            notPromote = new M1BusObject(gen, m1IdNot, notName, notRev, Command.DEMOTE);
          }
          if (notAdd != null) {
            admin.add(notAdd);
          }
          if (notDemote != null) {
            admin.add(notDemote);
          }
          if (notPromote != null) {
            admin.add(notPromote);
          }
        }
      }

      // On add, subset OLD receives the commands and menu and subset NEW the business objects; on
      // delete the lists swap subsets and each is reversed, so the delete mirrors the add sequence
      // backwards.
      m1Entity.getSchemaDefinition().newSubSet(OLD).append(state == 0 ? objects : reverseList(admin));
      m1Entity.getSchemaDefinition().newSubSet(NEW).append(state == 0 ? admin : reverseList(objects));

      break;
    }
    // toProcess reports state 1 only when the versions differ.
    case 1 : { // modify
      visit_MappingDiff_VPLM_ENTITY_upgrade(mappingDiff, m1Entity, m1Relationship, params);
      break;
    }
    }
  }

  // visit entity only for upgrade
  void visit_MappingDiff_VPLM_ENTITY_upgrade(final MappingDiff_VPLM_ENTITY mappingDiff,
                                             final M1Entity m1Entity,
                                             final M1Entity m1Relationship, // for relationship mapping
                                             // identical to m1Entity
                                             final ProcessParams params) {
    // oldPubSub is read before the switch, so this method relies on being called only with a
    // modify from toProcess, the only case where oldPubSub is set.
    final int state = params.state;
    final PubSub oldProps = params.oldPubSub;
    final PubSub newProps = params.pubSub;
    final int oldVersion = oldProps.getVersion(NCTX);
    final int newVersion = newProps.getVersion(NCTX);

    switch (state) {
    case 0 : // add
    case 2 : { // delete
      // do nothing
      break;
    }
    case 1 : { // modify
      // Since toProcess reports a modify only when the versions differ, this throws for every
      // modify that reaches here.
      if (oldVersion != newVersion) {
        throw new RuntimeException(mappingDiff + " : not supported anymore, pubsub version migration from " + oldProps.getVersion(NCTX) + " to " + newProps.getVersion(NCTX));
      }
      break;
    }
    }
  }

  /**
   * Returns a new list in reverse order and leaves the input unchanged; an empty list gives an
   * empty list.
   */
  private List<M1Object> reverseList(final List<M1Object> list) {
    M1Object[] array = list.toArray(new M1Object[0]);

    final List<M1Object> ret = new ArrayList<M1Object>(array.length);
    for (int i = array.length - 1; i >= 0; i--) {
      ret.add(array[i]);
    }

    return ret;
  }

  // /////// Processing global declaration

  private void processPubSubGlobalDeclarations(final MappingDiff_VPLM_ENTITY mappingDiff) {
    final int state = mappingDiff.getState();

    boolean add = false;
    boolean enable = false;

    if (state == 0) {
      // on add of the object with this uuid, declare the pub/sub triggers (add & enable trigger)
      IVPLMCoreDictionaryBaseObject oldVplmObj = mappingDiff.getOwnedVplmObject(NEW);
      // Without an owned object on the new side nothing is emitted.
      if (oldVplmObj != null) {
        final String oldUuid = oldVplmObj.getUuid(NCTX);
        if (oldUuid.equals("70A6D59FD91B4665BFFA977C12FF9C41")) {
          add = true;
          enable = true;
        }
      }
    }
    // add and enable are set together, so both are true or both false.
    if (add || enable) {
      M1Id m1IdTr = gen.getM1Id(AdminType.TYPE,
                                "eService Trigger Program Parameters",
                                "type_eServiceTriggerProgramParameters");

      // Must match the argument of the transaction trigger added in the main visit method.
      String objectName = "TypeAllTransactionNotificationAction";
      String revName = "AllTransactionNotificationEvent";

      M1BusObject trAdd = null;
      M1BusObject trDemote = null;
      M1BusObject trDemoteStep = null;
      M1BusObject trPromote = null;

      // test order
      final boolean order = true;

      if (order) {
        if (add) {
          // Attributes set the method, program, transaction-history argument and sequence number
          // "1" for the global trigger program.
          trAdd = new M1BusObject(gen, m1IdTr, objectName, revName, Command.ADD);
          trAdd.setVault("eService Administration");
          trAdd.setPolicy("eService Trigger Program Policy");
          trAdd.setOwner(MQLText.TokenType.CREATOR);
          trAdd.setAttribute("eService Method Name", "transactionNotifications");
          trAdd.setAttribute("eService Program Name", "emxTransactionNotificationUtilExtension");
          trAdd.setAttribute("eService Program Argument 1", "${TRANSHISTORY}");
          trAdd.setAttribute("eService Sequence Number", "1");
        }
        if (enable) {
          trDemote = new M1BusObject(gen, m1IdTr, objectName, revName, Command.ENABLE);
          trDemote.setState("Active");
          // After enabling as Active the object is promoted, as appended below.
          trPromote = new M1BusObject(gen, m1IdTr, objectName, revName, Command.PROMOTE);
        }
      } else {
        if (add) {
          trAdd = new M1BusObject(gen, m1IdTr, objectName, revName, Command.DELETE);
        }
        if (enable) {
          trDemote = new M1BusObject(gen, m1IdTr, objectName, revName, Command.ENABLE);
          trDemote.setState("Inactive");
          trPromote = new M1BusObject(gen, m1IdTr, objectName, revName, Command.DEMOTE);
        }
      }

      // The global object joins the schema of the entity whose diff carried the uuid.
      final M1Entity entity2 = mappingDiff.getM1Entity();

      List<M1Object> admin2 = new ArrayList<M1Object>();
      if (trAdd != null) {
        admin2.add(trAdd);
      }
      if (trDemote != null) {
        admin2.add(trDemote);
      }
      if (trDemoteStep != null) {
        admin2.add(trDemoteStep);
      }
      if (trPromote != null) {
        admin2.add(trPromote);
      }

      // order is true, so the list is appended as built: add, enable, promote.
      entity2.getSchemaDefinition().newSubSet(NEW).append(order ? admin2 : reverseList(admin2));
    }
  }
}
