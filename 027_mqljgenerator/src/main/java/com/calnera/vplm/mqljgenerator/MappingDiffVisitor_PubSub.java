/*
 * Generates the schema objects that register a mapped VPLM entity for publish/subscribe
 * notifications when its PubSub setting appears, disappears or changes between the old and new
 * mapping. Each visit first calls toProcess, which compares the PubSub of the old (index 0) and
 * new (index 1) mapping and fills a ProcessParams with the resulting state, PubSub and pattern.
 * The five-argument visit_MappingDiff_VPLM_ENTITY then builds event commands, an events menu, a
 * menu property, triggers and trigger-program and notification business objects, and appends them
 * to the entity's schema definition subsets. An UPDATED result goes to the upgrade step, which
 * throws when the versions differ. For entities only, processPubSubGlobalDeclarations runs first
 * and declares a shared transaction-notification trigger object when one specific entity is added.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.PubSub;
import com.calnera.vplm.mqljgenerator.M1Id.AdminType;
import com.calnera.vplm.mqljgenerator.MQLText.TokenType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;

import matrix.db.Context;

class MappingDiffVisitor_PubSub extends MappingDiffVisitor
{
   /**
    * Passed as the context argument to every dictionary, mapping and PubSub getter in this class.
    */
   static final Context NCTX = null;
   /**
    * OLD and NEW index every old/new pair used here: getMapping, gen.env, M1Id.getName,
    * getOwnedVplmObject and the schema definition subsets all take 0 for the side before the
    * change and 1 for the side after it.
    */
   static final int OLD = 0;
   static final int NEW = 1;
   static final int CURRENT_VERSION = 7;

   private final MQLGenerator gen;

   MappingDiffVisitor_PubSub(MQLGenerator gen)
   {
      this.gen = gen;
  }

   // -----------------------------------------------------------------------------------------------------------------

   enum PubSubEvent { CREATE, DELETE, MODIFY, PROMOTE, REVISION, CHGOWNER, CHGNAME, MAJORREVISION }

   /**
    * Pairs a kernel trigger event with its trigger kind; only the DELETE entry is read below,
    * which yields a DELETE event of type OVERRIDE.
    */
   record M1TriggerParam(M1Trigger.TriggerEvent event, M1Trigger.TriggerType type) { }

   /**
    * Per-event settings: eventName goes into object names and the Event Type setting,
    * eventNameForDesc into descriptions, and a null historyBit skips the History Bit setting;
    * triggerType, seqNum and arg1 are used only for the DELETE trigger program object.
    */
   record AEFTriggerParam(
   	String eventName,
   	String eventNameForDesc,
   	String global,
   	String historyBit,
   	String triggerType,
   	String seqNum,
   	String arg1) {
   	}

   private static final EnumMap<PubSubEvent, M1TriggerParam> M1_TRIGGER_PARAM;
   private static final EnumMap<PubSubEvent, AEFTriggerParam> AEF_TRIGGER_PARAM_FOR_TYPE;
   private static final EnumMap<PubSubEvent, AEFTriggerParam> AEF_TRIGGER_PARAM_FOR_REL;
   /**
    * Events that get a command and a notification object; the relationship set holds exactly the
    * keys present in AEF_TRIGGER_PARAM_FOR_REL, so aefParam.get(e) inside the event loops never
    * returns null.
    */
   private static final EnumSet<PubSubEvent> ACTIVE_TRIGGERS_FOR_TYPE;
   private static final EnumSet<PubSubEvent> ACTIVE_TRIGGERS_FOR_REL;

   static {
		   M1_TRIGGER_PARAM = new EnumMap<PubSubEvent, M1TriggerParam>(PubSubEvent.class);
		   M1_TRIGGER_PARAM.put(PubSubEvent.CREATE,   new M1TriggerParam(M1Trigger.TriggerEvent.CREATE,   M1Trigger.TriggerType.ACTION));
		   M1_TRIGGER_PARAM.put(PubSubEvent.DELETE,   new M1TriggerParam(M1Trigger.TriggerEvent.DELETE,   M1Trigger.TriggerType.OVERRIDE));
		   M1_TRIGGER_PARAM.put(PubSubEvent.MODIFY,   new M1TriggerParam(M1Trigger.TriggerEvent.MODIFY,   M1Trigger.TriggerType.ACTION));
		   // PROMOTE carries no kernel event; this is harmless because M1_TRIGGER_PARAM is only
		   // looked up with DELETE.
		   M1_TRIGGER_PARAM.put(PubSubEvent.PROMOTE,  new M1TriggerParam(null,                            M1Trigger.TriggerType.ACTION));
		   M1_TRIGGER_PARAM.put(PubSubEvent.REVISION, new M1TriggerParam(M1Trigger.TriggerEvent.REVISION, M1Trigger.TriggerType.ACTION));
		   M1_TRIGGER_PARAM.put(PubSubEvent.CHGOWNER, new M1TriggerParam(M1Trigger.TriggerEvent.CHANGEOWNER, M1Trigger.TriggerType.ACTION));
		   M1_TRIGGER_PARAM.put(PubSubEvent.CHGNAME,  new M1TriggerParam(M1Trigger.TriggerEvent.CHANGENAME, M1Trigger.TriggerType.ACTION));
		   M1_TRIGGER_PARAM.put(PubSubEvent.MAJORREVISION, new M1TriggerParam(M1Trigger.TriggerEvent.MAJORREVISION, M1Trigger.TriggerType.ACTION));


		   AEF_TRIGGER_PARAM_FOR_TYPE = new EnumMap<PubSubEvent, AEFTriggerParam>(PubSubEvent.class);
		   AEF_TRIGGER_PARAM_FOR_TYPE.put(PubSubEvent.CREATE,   new AEFTriggerParam("Create", "Create",    "TRUE", "create", "Action",   "101", "${OBJECTID}"));
		   AEF_TRIGGER_PARAM_FOR_TYPE.put(PubSubEvent.DELETE,   new AEFTriggerParam("Delete",    "Delete",    "TRUE", null,     "Override", "102", "${OBJECTID}"));
		   AEF_TRIGGER_PARAM_FOR_TYPE.put(PubSubEvent.MODIFY,   new AEFTriggerParam("Modify",    "Modify",    "TRUE", "modify", "Action",   "103", "${ID}"));
		   AEF_TRIGGER_PARAM_FOR_TYPE.put(PubSubEvent.PROMOTE,  new AEFTriggerParam("Promote",   "Change maturity", "TRUE", "promote", "Action",   "104", "${OBJECTID}"));
		   AEF_TRIGGER_PARAM_FOR_TYPE.put(PubSubEvent.REVISION, new AEFTriggerParam("Revision",  "Revision",  "TRUE", "revisioned", "Action",   "105", "${OBJECTID}"));
		   AEF_TRIGGER_PARAM_FOR_TYPE.put(PubSubEvent.CHGOWNER, new AEFTriggerParam("ChangeOwner",  "ChangeOwner",  "TRUE", "change owner", "Action",   "106", "${OBJECTID}"));
		   // CHGNAME reuses "Modify" for its description, so its command reads "Modify event of X
		   // objects" while its name ends in "ChangeNameEvent".
		   AEF_TRIGGER_PARAM_FOR_TYPE.put(PubSubEvent.CHGNAME,  new AEFTriggerParam("ChangeName",    "Modify",    "TRUE", "change name", "Action",   "107", "${OBJECTID}"));
		   AEF_TRIGGER_PARAM_FOR_TYPE.put(PubSubEvent.MAJORREVISION, new AEFTriggerParam("MajorRevision", "MajorRevision", "TRUE", "majorrevisioned", "Action", "108", "${OBJECTID}"));
		   
 
		   AEF_TRIGGER_PARAM_FOR_REL = new EnumMap<PubSubEvent, AEFTriggerParam>(PubSubEvent.class);
		   // Relationship entries all use sequence number 1 and pass ${RELID} as the first program
		   // argument.
		   AEF_TRIGGER_PARAM_FOR_REL.put(PubSubEvent.CREATE, new AEFTriggerParam("Create", "Create", "TRUE", "create", "Action",   "1", "${RELID}"));
		   AEF_TRIGGER_PARAM_FOR_REL.put(PubSubEvent.DELETE, new AEFTriggerParam("Delete", "Delete", "TRUE", null,     "Override", "1", "${RELID}"));
		   AEF_TRIGGER_PARAM_FOR_REL.put(PubSubEvent.MODIFY, new AEFTriggerParam("Modify", "Modify", "TRUE", "modify", "Action",   "1", "${RELID}"));

		   ACTIVE_TRIGGERS_FOR_TYPE = EnumSet.of(PubSubEvent.CREATE, PubSubEvent.DELETE, PubSubEvent.MODIFY, PubSubEvent.PROMOTE, PubSubEvent.REVISION,
                       PubSubEvent.CHGOWNER, PubSubEvent.CHGNAME, PubSubEvent.MAJORREVISION);
		   ACTIVE_TRIGGERS_FOR_REL  = EnumSet.of(PubSubEvent.CREATE, PubSubEvent.DELETE, PubSubEvent.MODIFY);
		   }

   // -----------------------------------------------------------------------------------------------------------------

   private static final class ProcessParams
     {
	 /**
	  * Filled by toProcess and read by the visit methods: state picks add, delete or upgrade;
	  * pubSub is the new setting for ADDED and UPDATED and the old one for DELETED; oldPubSub is
	  * set only for UPDATED; pattern selects type or relationship mapping.
	  */
	 MappingDiff.State state;
	 PubSub pubSub;
	 PubSub oldPubSub;
	 int pattern;
	 }


   /**
    * Translates a diff state into the generator command; any state other than ADDED, UPDATED or
    * DELETED raises IncompatibleClassChangeError.
    */
   static M1Object.Command getCommand(MappingDiff.State state)
   {
      M1Object.Command cmd;
      switch (state) {
         case ADDED: cmd=M1Object.Command.ADD; break;
         case UPDATED: cmd=M1Object.Command.MODIFY; break;
         case DELETED: cmd=M1Object.Command.DELETE; break;
         default: throw new IncompatibleClassChangeError();
      }
      return cmd;
   }

   // -----------------------------------------------------------------------------------------------------------------

   private boolean toProcess(MappingDiff_VPLM_ENTITY entity, ProcessParams params, boolean ignoreOldTest, boolean ignoreNewTest)
   {
      // Returns true only when exactly one side has a PubSub, or when both have different ones. In
      // that case params is filled; otherwise only params.state is set, to UPDATED.
      boolean rc=false;
      // A true flag for a side suppresses reading that side's PubSub, so that side counts as
      // having none; the two-argument overload passes false for both.
      boolean[] pubSubEnvTest=new boolean [] { ignoreOldTest, ignoreNewTest };
      PubSub[] pubSub = new PubSub[] { null, null };

      for (int i=OLD; i<=NEW; ++i)
        {
	Mapping_VPLM_ENTITY m = (Mapping_VPLM_ENTITY) entity.getMapping(i);
         if (m != null)
           {
            // A side contributes its PubSub only if its mapping exists and the metadata entry
            // stored under its modeler's name reports hasToBeProcessed.
            IVPLMCoreDictionaryModeler ivplmModeler = gen.env[i].getModeler(m.getVplmObject(NCTX));
            if (gen.metadataHashMap.get(ivplmModeler.getName(NCTX)).hasToBeProcessed() && ! pubSubEnvTest[i])
               pubSub[i]=m.getPubSub(NCTX);
            }
         }
      // This default remains when neither side has a PubSub or both are equal, in which case the
      // method returns false and nothing is generated.
      params.state=MappingDiff.State.UPDATED;
      if (pubSub[OLD] != null || pubSub[NEW] != null)
       {
         if (pubSub[OLD] == null && pubSub[NEW] != null)
           {
            params.state=MappingDiff.State.ADDED;
            params.pubSub=pubSub[NEW];
            params.pattern=entity.getMapping(NEW).getPattern(NCTX);
            rc=true;
	    }
         else if (pubSub[OLD] != null && pubSub[NEW] == null)
           {
            params.state=MappingDiff.State.DELETED;
            params.pubSub=pubSub[OLD];
            params.pattern=entity.getMapping(OLD).getPattern(NCTX);
            rc=true;
            }
         else if (pubSub[OLD] != null && pubSub[NEW] != null && ! pubSub[OLD].equals(pubSub[NEW]))
           {
            // A change is accepted only when both suite names are unchanged and the versions
            // differ; for example, versions 3 and 4 pass, while 3 and 3 with any other difference
            // throw MQLGeneratorException.
            if (!pubSub[OLD].getSuiteName(NCTX).equals(pubSub[NEW].getSuiteName(NCTX))
               || !pubSub[OLD].getSuiteShortName(NCTX).equals(pubSub[NEW].getSuiteShortName(NCTX))
               || pubSub[OLD].getVersion(NCTX) == pubSub[NEW].getVersion(NCTX))
                  throw new MQLGeneratorException("migration from pubsub=\"" + pubSub[OLD] + "\" to \"" + pubSub[NEW] + "\" not supported");
            params.state=MappingDiff.State.UPDATED;
            params.oldPubSub=pubSub[OLD];
            params.pubSub=pubSub[NEW];
            // The pattern is taken from the old mapping for updates and from the side holding the
            // PubSub for additions and deletions.
            params.pattern=entity.getMapping(OLD).getPattern(NCTX);
            rc=true;
            }
      }
    return rc;
   }

   private boolean toProcess(MappingDiff_VPLM_ENTITY entity, ProcessParams params)
   {
     return toProcess(entity, params, false, false);
   }


	@Override
	void visit_MappingDiff_VPLM_ENTITY(MappingDiff_VPLM_ENTITY entity)
	  {
	  // Runs before the PubSub check, so the global trigger object can be declared even for
	  // entities without a PubSub.
	  processPubSubGlobalDeclarations(entity);
      ProcessParams params=new ProcessParams();
	  if (toProcess(entity, params))
	    {
         // For a plain entity, the same M1Entity is passed twice, so triggers are attached to the
         // entity itself; the relationship visitors pass their M1Relationship as the trigger
         // holder instead.
         visit_MappingDiff_VPLM_ENTITY(entity, entity.getM1Entity(), entity.getM1Entity(), params);
	    }
	  }

	@Override
	void visit_MappingDiff_VPLM_REL(MappingDiff_VPLM_REL entity)
    {
      ProcessParams params=new ProcessParams();
      if (toProcess(entity, params))
       {
         visit_MappingDiff_VPLM_ENTITY(entity, entity.getM1Entity(), entity.getM1Relationship(), params);
      }
    }

	@Override
	void visit_MappingDiff_VPLM_RELATIONCLASS(MappingDiff_VPLM_RELATIONCLASS entity)
    {
      ProcessParams params=new ProcessParams();
      if (toProcess(entity, params))
       {
         visit_MappingDiff_VPLM_ENTITY(entity, entity.getM1Entity(), entity.getM1Relationship(), params);
      }
    }

	/**
	 * Relationships and path types generate nothing in this visitor.
	 */
	@Override
	void visit_MappingDiff_VPLM_RELATIONSHIP(MappingDiff_VPLM_RELATIONSHIP entity) {
    }

	@Override
	void visit_MappingDiff_VPLM_PATHTYPE(MappingDiff_VPLM_PATHTYPE entity) {}

  // patterns 2 and 18 are mapped on relationships, all others on types
  private boolean mappedOnType(int pattern)
  {
    // For example, pattern 2 gives false, so majorCategory becomes "Relationship" and the
    // three-event relationship tables are used, while pattern 5 gives true and selects all eight
    // events.
    return pattern != 2 && pattern != 18;
  }

	void visit_MappingDiff_VPLM_ENTITY(MappingDiff_VPLM_ENTITY entity, M1Entity m1Entity, M1Entity m1Rel,
 			ProcessParams params)
     {
      final MappingDiff.State state = params.state;
      final PubSub pubSub = params.pubSub;
      if (state == MappingDiff.State.ADDED || state == MappingDiff.State.DELETED)
        {
	   // The object name comes from the side that holds the PubSub: new when adding and old when
	   // deleting.
	   String vplmObjectName=m1Entity.getM1Id().getName( (state==MappingDiff.State.ADDED) ? NEW : OLD);

         final List<M1Object> objs1=new ArrayList<M1Object>();
	   final List<M1Object> objs2=new ArrayList<M1Object>();

	   String suiteName;
         String suiteShortName=pubSub.getSuiteShortName(NCTX);
	   String tmpSuiteName=pubSub.getSuiteName(NCTX);
	   // Both suite names are required on both paths; a missing one throws before any object is
	   // built.
	   if (suiteShortName == null || tmpSuiteName == null)
	     throw new MQLGeneratorException("parameters suiteShortName and suiteName need to be specified");
            suiteName=tmpSuiteName;

         // for interface, command or menu
	   final EnumMap <PubSubEvent, String> eventNames=new EnumMap<PubSubEvent, String>(PubSubEvent.class);    // key: DELETE, VALUE0 = FasteningInstallationDeleteEvent
         final EnumMap <PubSubEvent, M1Command> commands=new EnumMap<PubSubEvent, M1Command>(PubSubEvent.class); // key: DELETE, VALUE1 = M1Command(gen, M1Id(Command="FasteningInstallationDeleteEvent")

         // for the attached trigger
	   String pubsubMenuName;
         M1Menu pubsubMenu=null;

	   final int pattern = params.pattern;
	   final boolean mappedOnType=mappedOnType(pattern);
	   final String majorCategory=mappedOnType ? "Type" : "Relationship";
	   final EnumSet<PubSubEvent> activeTrigger = mappedOnType ? ACTIVE_TRIGGERS_FOR_TYPE : ACTIVE_TRIGGERS_FOR_REL;
	   final EnumMap<PubSubEvent, AEFTriggerParam> aefParam = mappedOnType ? AEF_TRIGGER_PARAM_FOR_TYPE : AEF_TRIGGER_PARAM_FOR_REL;
	   final EnumMap<PubSubEvent, M1TriggerParam> m1Param = M1_TRIGGER_PARAM;

	   // for trigger with settings
         String baseName;
         M1BusObject boMQL0=null, boMQL0bis=null, boMQL1=null;
         M1Trigger m1Trigger=null;

         // foreach event...
	   for (PubSubEvent e : PubSubEvent.values())
	     {
	      if (activeTrigger.contains(e))
	        {
		 // Example: suite short name "Abc", object "Part" and CREATE give "AbcPartCreateEvent".
		 // That name is used for the command, the notification object's name and the trigger's
		 // program argument.
		 eventNames.put(e, suiteShortName+vplmObjectName+aefParam.get(e).eventName()+"Event");
               final M1Id commandId=gen.getM1Id(AdminType.COMMAND, eventNames.get(e));
               M1Command c;
               // When adding, the command is created with its settings; when deleting, only its id
               // and the DELETE command are needed.
               if (state == MappingDiff.State.ADDED)
                 {
                  c=new M1Command(gen, commandId, getCommand(MappingDiff.State.ADDED));
	            c.setDescription(aefParam.get(e).eventNameForDesc()+" event of "+vplmObjectName+" objects");
	            c.setLabel(vplmObjectName+aefParam.get(e).eventName()+"Event");
	            c.addSetting(new M1Setting(gen, "Event Type", aefParam.get(e).eventName()));
	            c.addSetting(new M1Setting(gen, "Registered Suite", suiteName));
                  c.addSetting(new M1Setting(gen, "Global", aefParam.get(e).global()));
                  if (aefParam.get(e).historyBit() != null)
                     c.addSetting(new M1Setting(gen, "History Bit", aefParam.get(e).historyBit()));
		  }
               else
                  c=new M1Command(gen, commandId, getCommand(MappingDiff.State.DELETED));
              // Commands are kept per event so the menu can list them in enum order; objs1
              // collects the administrative objects, and objs2 later collects the business
              // objects.
              commands.put(e, c);
              objs1.add(c);
	        }
	      }
         // With the example values this gives "AbcPartEvents", labelled "PartEvents".
         pubsubMenuName=suiteShortName+vplmObjectName+"Events";
         final M1Id menuId=gen.getM1Id(AdminType.MENU, pubsubMenuName);
         if (state == MappingDiff.State.ADDED)
           {
            pubsubMenu=new M1Menu(gen, menuId, getCommand(MappingDiff.State.ADDED));
            pubsubMenu.setDescription("All "+vplmObjectName+" Events");
            pubsubMenu.setLabel(vplmObjectName+"Events");
            pubsubMenu.addSetting(new M1Setting(gen, "Registered Suite", suiteName));
            for (PubSubEvent e : PubSubEvent.values())
              if (activeTrigger.contains(e))
                  pubsubMenu.addCommand(commands.get(e));
            }
         else
            pubsubMenu=new M1Menu(gen, menuId, getCommand(MappingDiff.State.DELETED));
         objs1.add(pubsubMenu);

        // Add a MQL global property "SubscriptionEventsMenu"
        final M1Property property=new M1Property(gen, "SubscriptionEventsMenu", null, pubsubMenu.getM1Id());
	// The property links the entity to the events menu; on deletion an equally built property is
	// removed.
	if (state == MappingDiff.State.ADDED)
	  m1Entity.addProperty(property);
        else
          m1Entity.removeProperty(property);

        // Create trigger
        PubSubEvent e=PubSubEvent.DELETE;
		    // Only DELETE gets an event trigger. For a type, its program argument is "Type" +
		    // "AbcPartDeleteEvent" + "Override", that is "TypeAbcPartDeleteEventOverride", which
		    // equals baseName of the trigger program object built below.
		    m1Trigger=new M1Trigger(gen, m1Param.get(e).event(), m1Param.get(e).type(), "emxTriggerManager",
			      majorCategory+eventNames.get(e)+aefParam.get(e).triggerType());
        if (state == MappingDiff.State.ADDED)
          m1Rel.addTrigger(m1Trigger);
        else
          m1Rel.removeTrigger(m1Trigger);
        // Also attaches a transaction action trigger that names
        // TypeAllTransactionNotificationAction, the object declared in
        // processPubSubGlobalDeclarations.
        m1Trigger=new M1Trigger(gen, M1Trigger.TriggerEvent.TRANSACTION, M1Trigger.TriggerType.ACTION, "emxTriggerManager", "TypeAllTransactionNotificationAction");
        if (state == MappingDiff.State.ADDED)
          m1Rel.addTrigger(m1Trigger);
        else
          m1Rel.removeTrigger(m1Trigger);

        e=PubSubEvent.DELETE;
        final M1Id id=gen.getM1Id(AdminType.TYPE, "eService Trigger Program Parameters", "type_eServiceTriggerProgramParameters");
        // The trigger program object is identified by baseName and triggerObjectName, for example
        // "TypeAbcPartDeleteEventOverride" and "PartDelete"; all three business-object steps below
        // use this pair.
        baseName=majorCategory+eventNames.get(e)+aefParam.get(e).triggerType();
        final String triggerObjectName=vplmObjectName + aefParam.get(e).eventName();

        // add or delete
        if (state == MappingDiff.State.ADDED)
          {
           // When adding, the steps are add, enable to Active, then promote; when deleting, they
           // are delete, enable to Inactive, then demote, and the whole list is reversed when
           // appended.
           boMQL0=new M1BusObject(gen, id, baseName, triggerObjectName, M1Object.Command.ADD);
           boMQL0.setVault("eService Administration");
           boMQL0.setPolicy("eService Trigger Program Policy");
           boMQL0.setOwner(TokenType.CREATOR);
           boMQL0.setDescription(aefParam.get(e).eventNameForDesc()+" trigger for "+vplmObjectName+" object");
           // Which method is named depends on whether the mapping is on a type or a relationship.
           boMQL0.setAttribute("eService Method Name", mappedOnType ? "objectNotification" : "relationshipNotification");
           boMQL0.setAttribute("eService Program Name", "emxNotificationUtil");
   	     boMQL0.setAttribute("eService Program Argument 2", eventNames.get(e));
   	     boMQL0.setAttribute("eService Program Argument 1", aefParam.get(e).arg1());
   	     boMQL0.setAttribute("eService Sequence Number", aefParam.get(e).seqNum());
           // enable "Active"
           boMQL0bis=new M1BusObject(gen, id, baseName, triggerObjectName, M1Object.Command.ENABLE);
           boMQL0bis.setState("Active");
           boMQL1=new M1BusObject(gen, id, baseName, triggerObjectName, M1Object.Command.PROMOTE);
          }
	    else
          {
           // delete, enable with Demotion of Policy
           boMQL0=new M1BusObject(gen, id, baseName, triggerObjectName, M1Object.Command.DELETE);
           boMQL0bis=new M1BusObject(gen, id, baseName, triggerObjectName, M1Object.Command.ENABLE);
           boMQL0bis.setState("Inactive");
           boMQL1=new M1BusObject(gen, id, baseName, triggerObjectName, M1Object.Command.DEMOTE);
          }

        if (boMQL0 != null)
          objs2.add(boMQL0);
        if (boMQL0bis != null)
          objs2.add(boMQL0bis);
        if (boMQL1 != null)
          objs2.add(boMQL1);

	    // Id of the Notification type; one notification object per active event is created under
	    // it.
	    final M1Id policyId=gen.getM1Id(AdminType.TYPE, "Notification", "type_Notification");
	    for (final PubSubEvent e2 : PubSubEvent.values())
		if (activeTrigger.contains(e2))
                  {
		   baseName=eventNames.get(e2);
		   final String notifObjectName=vplmObjectName+aefParam.get(e2).eventName();

               // Cleared so each event's three steps start fresh.
               boMQL0=boMQL0bis=boMQL1=null;
               // add or delete
               if (state == MappingDiff.State.ADDED)
                 {
                   // Example: suite "Xyz" and event "AbcPartCreateEvent" give
                   // "emxXyz.Notification.AbcPartCreateEvent", to which ".Body.HTML", ".Body" and
                   // ".Subject" are appended for the three text attributes.
                   final String notifCode="emx"+suiteName+".Notification."+eventNames.get(e2);
                   boMQL0=new M1BusObject(gen, policyId, baseName, notifObjectName, getCommand(state));
                   boMQL0.setVault("eService Administration");
                   boMQL0.setPolicy("Business Rule");
                   boMQL0.setOwner(TokenType.CREATOR);
                   boMQL0.setDescription(aefParam.get(e2).eventNameForDesc()+" notification for "+vplmObjectName+" object");
                   boMQL0.setAttribute("Body HTML", notifCode+".Body.HTML");
                   boMQL0.setAttribute("Body Text", notifCode+".Body");
                   boMQL0.setAttribute("From Agent", "$<person_UserAgent>");
                   boMQL0.setAttribute("Registered Suite", suiteName);
                   boMQL0.setAttribute("Static To List", "JPO emxSubscriptionUtil:getSubscribersList");
                   boMQL0.setAttribute("Subject Text", notifCode+".Subject");
                   boMQL0.setAttribute("URL Suffix", "&mode=tree");
                   // enable "Active"
                   boMQL0bis=new M1BusObject(gen, policyId, baseName, notifObjectName, M1Object.Command.ENABLE);
                   boMQL0bis.setState("Active");
                   boMQL1=new M1BusObject(gen, policyId, baseName, notifObjectName, M1Object.Command.PROMOTE);
                 }
               else
                 {
                  boMQL0=new M1BusObject(gen, policyId, baseName, notifObjectName, M1Object.Command.DELETE);
                  // enable with Demotion of Policy
                  boMQL0bis=new M1BusObject(gen, policyId, baseName, notifObjectName, M1Object.Command.ENABLE);
                  boMQL0bis.setState("Inactive");
                  boMQL1=new M1BusObject(gen, policyId, baseName, notifObjectName, M1Object.Command.DEMOTE);
                 }
               if (boMQL0 != null)
                 objs2.add(boMQL0);
               if (boMQL0bis != null)
                 objs2.add(boMQL0bis);
               if (boMQL1 != null)
                 objs2.add(boMQL1);
	         }
         // When adding, objs1 (commands, then menu) goes into subset OLD and objs2 into subset
         // NEW. When deleting, objs2 reversed goes into OLD and objs1 reversed into NEW, so the
         // last notification's demote comes first and the menu precedes its commands. Both
         // branches of mappedOnType append the same lists.
         if (mappedOnType)
            m1Entity.getSchemaDefinition().newSubSet(OLD).append(state == MappingDiff.State.ADDED ? objs1 : reverseList(objs2));
     else
	      m1Entity.getSchemaDefinition().newSubSet(OLD).append(state == MappingDiff.State.ADDED ? objs1 : reverseList(objs2));

         if (mappedOnType)
	      m1Entity.getSchemaDefinition().newSubSet(NEW).append(state == MappingDiff.State.ADDED ? objs2 : reverseList(objs1));
         else
		    m1Entity.getSchemaDefinition().newSubSet(NEW).append(state == MappingDiff.State.ADDED ? objs2 : reverseList(objs1));
	   }
      else if (state == MappingDiff.State.UPDATED)
        visit_MappingDiff_VPLM_ENTITY_upgrade(entity, m1Entity, m1Rel, params);
     }

	/**
	 * Handles UPDATED results: differing old and new versions raise a RuntimeException naming the
	 * entity and both versions; otherwise nothing is generated.
	 */
	void visit_MappingDiff_VPLM_ENTITY_upgrade(MappingDiff_VPLM_ENTITY entity, M1Entity m1Entity, M1Entity m1Rel,
 			ProcessParams params)
     {
      final MappingDiff.State state = params.state;
      // oldPubSub is non-null here because toProcess sets it whenever it returns true with state
      // UPDATED.
      final int oldVersion=params.oldPubSub.getVersion(NCTX), newVersion=params.pubSub.getVersion(NCTX);
      if (state == MappingDiff.State.UPDATED && oldVersion != newVersion)
          throw new RuntimeException(entity+" : not supported anymore, pubsub version migration from "+params.oldPubSub.getVersion(NCTX)+" to "+params.pubSub.getVersion(NCTX));
     }

  /**
   * Works on a copy, so the caller's list keeps its order.
   */
  private List<M1Object> reverseList(List<M1Object> objs2)
    {
     final ArrayList<M1Object> tmp=new ArrayList<M1Object>(objs2);
     Collections.reverse(tmp);
     return tmp;
    }

  private void processPubSubGlobalDeclarations(MappingDiff_VPLM_ENTITY entity)
    {
     // Only the entity with the fixed UUID below sets the flags, and it sets all three together;
     // no other entity reaches the block that builds objects.
     boolean addPath=false;
     boolean addTrigger = false;
     boolean enableTrigger = false;
     boolean enableTriggerPolicyPromote = false;
     // The TypeAllTransactionNotificationAction trigger object is declared when the entity with this UUID is added.
     if (entity.getState() == MappingDiff.State.ADDED) {
         IVPLMCoreDictionaryBaseObject ivplmEntity;
         ivplmEntity = entity.getOwnedVplmObject(NEW);
         if (ivplmEntity != null) {
             // The fixed UUID is compared against the added entity's new-side object, and only its
             // addition declares the shared trigger object.
             if (ivplmEntity.getUuid(NCTX).equals("70A6D59FD91B4665BFFA977C12FF9C41")) {
         		addTrigger = true;
         		enableTrigger = true;
         		enableTriggerPolicyPromote = true;
             }
         }
     }
     if (addTrigger || enableTrigger || enableTriggerPolicyPromote)
       {
	       addPath=true;
	       M1Id id=gen.getM1Id(AdminType.TYPE, "eService Trigger Program Parameters", "type_eServiceTriggerProgramParameters");
	       M1BusObject boMQL0, boMQL0bis, boMQL1, boMQL2;
	       boMQL0=null;
	       boMQL0bis=null;
	       boMQL1=null;
	       boMQL2=null;
	       
	       // baseName must match the program name in the transaction trigger attached in the
	       // five-argument visit method.
	       String baseName="TypeAllTransactionNotificationAction", vplmObjectName="AllTransactionNotificationEvent";

	       if (addPath)
	       {
	        // add
	        if (addTrigger)
	          {
	           // Sequence number "1" and ${TRANSHISTORY} as argument 1 configure the transaction
	           // notification program object.
	           boMQL0=new M1BusObject(gen, id, baseName, vplmObjectName, M1Object.Command.ADD);
	           boMQL0.setVault("eService Administration");
	           boMQL0.setPolicy("eService Trigger Program Policy");
	           boMQL0.setOwner(TokenType.CREATOR);
	           boMQL0.setAttribute("eService Method Name", "transactionNotifications");
	           boMQL0.setAttribute("eService Program Name", "emxTransactionNotificationUtilExtension");
	           boMQL0.setAttribute("eService Program Argument 1", "${TRANSHISTORY}");
	           boMQL0.setAttribute("eService Sequence Number", "1");
	     	   }
		// enable "Active"
		   if (enableTrigger)
		   {
		      boMQL0bis=new M1BusObject(gen, id, baseName, vplmObjectName, M1Object.Command.ENABLE);
		      boMQL0bis.setState("Active");
		   }
		   if (enableTriggerPolicyPromote)
		   {
		       boMQL2=new M1BusObject(gen, id, baseName, vplmObjectName, M1Object.Command.PROMOTE);
		   }
	        }
	       else
	       {
		    	// delete
		    	if (addTrigger)
		    		boMQL0=new M1BusObject(gen, id, baseName, vplmObjectName, M1Object.Command.DELETE);
		    	// enable with Demotion of Policy
		    	if (enableTrigger)
		    	{
		    		boMQL0bis=new M1BusObject(gen, id, baseName, vplmObjectName, M1Object.Command.ENABLE);
		    		boMQL0bis.setState("Inactive");
		    		boMQL1=new M1BusObject(gen, id, baseName, vplmObjectName, M1Object.Command.DEMOTE);
		    	}
	       }

	       // The resulting steps are appended to the entity's subset NEW; with all three flags
	       // set, they are add, enable Active, then promote.
	       final M1Entity m1Entity=entity.getM1Entity();
	       final List<M1Object> objs=new ArrayList<M1Object>();
	       if (boMQL0 != null)
	          objs.add(boMQL0);
	       if (boMQL0bis != null)
	          objs.add(boMQL0bis);
	       if (boMQL1 != null)
	          objs.add(boMQL1);
	       if (boMQL2 != null)
	     	  objs.add(boMQL2);
	       // Objects go to subset NEW in the order add, enable, promote.
	       m1Entity.getSchemaDefinition().newSubSet(NEW).append(addPath ? objs : reverseList(objs));
       }
    }
}
