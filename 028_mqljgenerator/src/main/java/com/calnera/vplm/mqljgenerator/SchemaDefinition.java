package com.calnera.vplm.mqljgenerator;

import java.util.ArrayList;
import java.util.List;

class SchemaDefinition {
   // This class maintains relationship between types, and orders 
   // it wrt predecessors (begin) and successors (end)
   
   static final int BEG = 0;
   static final int END = 1;
   
   final MQLGenerator gen;
   
   final M1AdminObject mainM1Object;
   /**
    * Index BEG holds subsets run before the main subset, index END those run after; each list
    * stays null until newSubSet first asks for that side.
    */
   ArrayList<SubSet>[] subSetLists = new ArrayList[] { null, null };
   final SubSet mainSubSet;
   boolean built = false;
   /**
    * Filled only by buildMQLOrders; getMQLOrders refuses to hand it out before that call.
    */
   ArrayList<MQLOrder> mqlOrders = new ArrayList<MQLOrder>(1);
   
   SchemaDefinition(MQLGenerator gen, M1AdminObject mainObject) {
      this.gen = gen;
      this.mainM1Object = mainObject;
      mainSubSet = new SubSet();
      mainObject.setSchemaDefinition(this);
   }
   
   M1Id getM1Id() {
      return mainM1Object.getM1Id();
   }
   
   M1Object.Command getPhysicalCommand() {
      return mainM1Object.getCommand();
   }
   
   // Logical state overrides the physical command once set; null means not set
   M1Object.Command logicalState = null;
   M1Object.Command getLogicalCommand() {
      if (logicalState == null)
         return mainM1Object.getCommand();
      return logicalState;
   }
   
   // Updates Logical State
   void setLogicalCommand(M1Object.Command logicalState) {
      this.logicalState = logicalState;
   }
      
   M1AdminObject getMainM1Object() {
      return mainM1Object;
   }
   
   SubSet getMainSubSet() {
      return mainSubSet;
   }
   
   /**
    * Each new BEG subset goes to the front, so the last one created runs first; END subsets keep
    * creation order. Any value other than BEG or END still creates the list but drops the subset.
    */
   SubSet newSubSet(int BEGorEND) {
      // Define groups of M1Objects which must be executed in a specific 
      // order. BEG subsets are prepended, END subsets are appended.
      if (subSetLists[BEGorEND] == null)
         subSetLists[BEGorEND] = new ArrayList<SubSet>(1);
      SubSet subSet = new SubSet();
      switch (BEGorEND) {
         case BEG : subSetLists[BEG].add(0, subSet); break;
         case END : subSetLists[END].add(subSet); break;
      }
      return subSet;
   }
   
   /**
    * The main object comes first, then the main subset, then BEG and END subsets; this is
    * collection order, not execution order.
    */
   List<M1Object> getAllM1Object() {
      List<M1Object> m1Objects = new ArrayList<M1Object>();
      m1Objects.add(mainM1Object);
      m1Objects.addAll(mainSubSet.getAllM1Object());      
      for (int BEGorEND=0; BEGorEND<2; BEGorEND++) {
         if (subSetLists[BEGorEND] == null)
            continue;
         for (SubSet subSet : subSetLists[BEGorEND])
            m1Objects.addAll(subSet.getAllM1Object());
      }
      return m1Objects;
   }
   
   /**
    * Clears the list first, so calling this again rebuilds rather than duplicates the orders.
    */
   void buildMQLOrders() {
      // Orders are collected as: BEG subsets, main subset, END subsets
      mqlOrders.clear();
      for (int BEGorEND=0; BEGorEND<2; BEGorEND++) {
         if (subSetLists[BEGorEND] != null)
            for (SubSet subSet : subSetLists[BEGorEND])
               subSet.buildMQLOrders(mqlOrders);
         // The main subset is emitted between the two passes, after every BEG subset and before
         // any END subset.
         if (BEGorEND == BEG)
            mainSubSet.buildMQLOrders(mqlOrders);
      }
      built = true;
   }
   
   List<MQLOrder> getMQLOrders() {
      if (!built)
         throw new MQLGeneratorException("SchemaDefinition was not built for " + mainM1Object);
      return mqlOrders;
   }
   
   /**
    * A SubSet has no main object of its own; only mainSubSet places mainM1Object between its BEG
    * and END objects.
    */
   class SubSet {
      // This class maintains 2 partitions.
      // Objects in BEG are meant to precede objects in mainObject object,
      // Objects in END are meant to follow objects in mainObject object,
      @SuppressWarnings("unchecked")
      ArrayList<M1Object>[] m1Objects = new ArrayList[] { null, null };
      
      void prepend(M1Object toAdd) {
         if (m1Objects[BEG] == null)
            m1Objects[BEG] = new ArrayList<M1Object>(1);
         // Inserting at index 0 means the most recently prepended object runs first.
         m1Objects[BEG].add(0, toAdd);
      }

      void append(M1Object toAdd) {
         if (m1Objects[END] == null)
            m1Objects[END] = new ArrayList<M1Object>(1);
         m1Objects[END].add(toAdd);
      }

      void append(List<? extends M1Object> toAddList) {
         for (M1Object toAdd : toAddList)
            append(toAdd);
      }
      
      void buildMQLOrders(List<MQLOrder> allMqlOrders) {
         // Builds all MQLOrder of AdminObject/subObjects
         MQLOrder mqlOrder = null;
         // A non-pertinent main order stops the whole main subset, so its BEG and END objects are
         // dropped with it.
         if (this == mainSubSet) { // if we're on mainSubSet, let's add mainM1Object first
            mqlOrder = buildMQLOrder(mainM1Object);
            if (mainM1Object.getCommand() == M1Object.Command.DELETE && !mainM1Object.applyDeletes()) // deletions are skipped unless deletes are applied
               mqlOrder.setPertinent(false);
            if (!mqlOrder.isPertinent())
               return;
         }
         for (int BEGorEND=0; BEGorEND<2; BEGorEND++) {
            if (m1Objects[BEGorEND] != null)
               for (M1Object m1Object : m1Objects[BEGorEND]) {
                  MQLOrder subOrder = buildMQLOrder(m1Object);
                  if (subOrder.isPertinent())
                     allMqlOrders.add(subOrder);
               }
            // The main order sits after all BEG objects and before all END objects; it stays null
            // for every subset but mainSubSet.
            if (BEGorEND == BEG && mqlOrder != null)
               allMqlOrders.add(mqlOrder);
         }
      }
      
      List<M1Object> getAllM1Object() {
         List<M1Object> m1ObjectList = new ArrayList<M1Object>();
         for (int BEGorEND=0; BEGorEND<2; BEGorEND++) {
            if (m1Objects[BEGorEND] == null)
               continue;
            for (M1Object elem : m1Objects[BEGorEND])
               m1ObjectList.add(elem);
         }
         return m1ObjectList;
      }
      
      private MQLOrder buildMQLOrder(M1Object m1Object) {
         M1ElementVisitor_MQLOrderBuilder oBobj = new M1ElementVisitor_MQLOrderBuilder(gen);
         m1Object.accept(oBobj);
         return oBobj.getMQLOrder();
      }
   }
}
