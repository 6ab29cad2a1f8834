/*
 * Collects the child mappings of one VPLM class (attributes, volatiles, relations, path types,
 * basic-concat and SR mappings) and resolves lookups against them from either the VPLM side or the
 * M1 side. addMapping sorts each child by its pattern into one of three hash maps or the sorted SR
 * list. Each lookup checks those local maps first and, where it has a fallback, asks
 * mappingManager.dynamicMappingManager only when that manager is set. The super class mapping,
 * found through the VPLM super type and the manager, lets dumpOtherElems skip entries the super
 * class already writes. Concrete subclasses write their own enclosing tags and call dumpOtherElems
 * for the children.
 */
package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseClass;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDefinedRelation;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryPathType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryVolatile;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.AttributeType;
import matrix.db.Context;
import matrix.db.PathType;
import matrix.db.RelationshipType;

/**
 * Subclasses supply getPattern, getPatternName and dump; getRelationshipMapping only searches when
 * the subclass also implements IMappingHoldingVPLMType.
 */
abstract public class Mapping_VPLM_ENTITY extends Mapping {
   static final int UNBROKEN              = 0; // no inheritance issues, can be selected
   static final int BROKEN_AND_UNWANTED   = 1; // can not be selected because of inheritance issues
   static final int BROKEN_AND_WANTED     = 2; // originally broken, but has been selected

   Map             vplmHash        = new HashMap(); // K=vplm obj id, V=Mapping
   Map             m1Hash          = new HashMap(); // K=m1 id, V=Mapping
   Map             m1HashConcat    = new HashMap(); // K=m1 id, V=basic concat Mapping
   /**
    * The next four fields are null until their setter runs; null means unset, which getSDFormat
    * reads as 0 and isReadOnly reads as false.
    */
   PubSub          pubSub          = null;
   String          m1WhereClause   = null;
   Integer         sdFormat        = null;
   Boolean         readOnly        = null;

   /**
    * dumpOtherElems compares this list with the super class list by reference (==), so sharing the
    * same list object is what stops SR mappings being written twice.
    */
   List           srMappings  = new ArrayList(); // SR mappings, may be shared with the super class mapping
   /**
    * Holds one of the three constants above; this class only stores and returns it.
    */
   int            m1Inheritance   = UNBROKEN;

   /*package*/ Mapping_VPLM_ENTITY(MappingManager mgr, IVPLMCoreDictionaryBaseClass vplmObj, Mapping parent, String m1Id) {
      super(mgr, vplmObj, parent, m1Id);
   }

   /*package*/ void setPubSub(PubSub pubSub) {
      this.pubSub = pubSub;
   }

   /*package*/ void setM1WhereClause(String whereClause) {
      this.m1WhereClause = whereClause;
   }

   /*package*/ String getM1WhereClause() {
      return m1WhereClause;
   }

   /*package*/ void setSDFormat(Integer sdFormat) {
      this.sdFormat = sdFormat;
   }

   /**
    * Unlike getSDFormat, returns the raw value, so callers can tell unset (null) from an explicit
    * 0.
    */
   Integer getSDIntegerFormat() {
      return sdFormat;
   }

   /*package*/ int getSDFormat() {
      return (sdFormat != null) ? sdFormat.intValue() : 0;
   }

   /*package*/ void setReadOnly(Boolean readOnly) {
      this.readOnly = readOnly;
   }

   /*package*/ Boolean getReadOnly() {
      return readOnly;
   }

   /*package*/ void setM1Inheritance(int inheritance) {
      this.m1Inheritance = inheritance;
   }

   /*package*/ int getM1Inheritance() {
      return m1Inheritance;
   }

   /*package*/ void addMapping(Context context, Mapping mapping) {
      // Routing depends on the child's pattern, so a child must report its final pattern before it
      // is added.
      switch (mapping.getPattern(context)) {
      case Mapping.VPLM_CBP_SR: // SR mapping
         // The whole list is re-sorted after each insert, so getSRMappings and the dump always see
         // MappingComparator order.
         srMappings.add(mapping);
         Collections.sort(srMappings, new MappingComparator(context, mappingManager));
         break;

      case Mapping.VPLM_BASIC_CONCAT: // basic concat mapping
         {
            // Basic-concat mappings are keyed only by M1 id, so getMappingForVplm never finds
            // them; they are reached through get_M1BasicConcat_Mapping.
            String id = mapping.getM1Id();
            if (id != null) {
               m1HashConcat.put(id, mapping);
            }
         }
         break;

      default:
         {
            String id = mapping.getVplmId(context);
            if (id != null) {
               // put runs before the check, so when the exception is thrown the map already holds
               // the new mapping in place of the earlier one.
               if (vplmHash.put(id, mapping) != null)
                  throw new DuplicatedMappingEntryException(this + " Duplicated VPLM Mapping Entry \"" + id + "\"");
            }

            // No duplicate check on the M1 side: a second mapping with the same M1 id silently
            // replaces the first in m1Hash.
            id = mapping.getM1Id();
            if (id != null) {
               m1Hash.put(id, mapping);
            }
         }
         break;
      }
   }

   /*package*/ Mapping getMappingForVplm(Context context, IVPLMCoreDictionaryBaseObject vplmObj) {
      // The manager turns the object into the id string used as the vplmHash key.
      String id = mappingManager.getVplmId(context, vplmObj);
      return getMappingForVplm(id);
   }

   /*package*/ Mapping getMappingForVplm(String vplmId) {
      return (Mapping) vplmHash.get(vplmId);
   }

   Mapping getMappingForM1(String m1Id) {
      return (Mapping) m1Hash.get(m1Id);
   }

   Mapping getMappingForM1Concat(String m1Id) {
      return (Mapping) m1HashConcat.get(m1Id);
   }

   /*package*/ void removeMappingForVplm(Context context, IVPLMCoreDictionaryBaseObject vplmObj) {
      String id = mappingManager.getVplmId(context, vplmObj);
      removeMappingForVplm(id);
   }

   /*package*/ void removeMappingForVplm(String vplmId) {
      // The manager gets a chance to refuse the change before anything is removed; only vplmHash
      // changes, so m1Hash and m1HashConcat keep their entries.
      mappingManager.validateModification();
      vplmHash.remove(vplmId);
   }

   IVPLMCoreDictionaryBaseClass getSuperClass(Context context) {
      // The held VPLM object is cast to a base class; a null super type ends the chain, and
      // getSuperClassMapping then returns null.
      return ((IVPLMCoreDictionaryBaseClass) vplmObj).getSuperType(context);
   }

   List<IVPLMCoreDictionaryBaseClass> getSubClassList(Context context) {
      return ((IVPLMCoreDictionaryBaseClass) vplmObj).getSubTypes(context, true);
   }

   Mapping_VPLM_ENTITY getSuperClassMapping(Context context) {
      Mapping_VPLM_ENTITY superClassMapping = null;
      IVPLMCoreDictionaryBaseClass superClass = getSuperClass(context);
      if (superClass != null) {
         // Assumes the manager's entity mapping for a class is always a Mapping_VPLM_ENTITY;
         // anything else fails with ClassCastException.
         superClassMapping = (Mapping_VPLM_ENTITY) mappingManager.getEntityMapping(context, superClass);
      }
      return superClassMapping;
   }

   /*package*/ void dumpOtherElems(Context context, Writer writer, String indent) throws IOException {
      // Because this is a constant true, the skip logic below runs on every call.
      boolean cleverDumping = true;  // skip mappings already dumped by the super class mapping
      if (getPubSub(context) != null) {
         getPubSub(context).dump(writer, indent);
      }

      // Building a sorted list of mappings
      Collection mappingCollection = new ArrayList(vplmHash.values());
      Iterator it = m1Hash.values().iterator();
      Mapping mapping = null;
      while (it.hasNext()) {
         mapping = (Mapping) it.next();
         if (vplmHash.get(mapping.getVplmId(context)) == null) {
            mappingCollection.add(mapping);
         }
      }
      it = m1HashConcat.values().iterator();
      while (it.hasNext()) {
         mapping = (Mapping) it.next();
         if (vplmHash.get(mapping.getVplmId(context)) == null) {
            mappingCollection.add(mapping);
         }
      }
      // SR mappings are left out when the list is the very object the super class holds, because
      // the super class dump writes them.
      boolean addSrMappings = true;
      if (cleverDumping) {
         Mapping_VPLM_ENTITY superClassMapping = getSuperClassMapping(context);
         if (superClassMapping != null) {
            if (superClassMapping.srMappings == this.srMappings) {
               addSrMappings = false;
            }
         }
      }
      if (addSrMappings) {
         mappingCollection.addAll(this.srMappings);
      }

      List mappingList = (new ArrayList(mappingCollection));
      // Sorting gives a stable, comparator-defined output order regardless of hash map iteration
      // order.
      Collections.sort(mappingList, new MappingComparator(context, mappingManager));

      Iterator mappingListIte = mappingList.iterator();
      while (mappingListIte.hasNext()) {
         mapping = (Mapping) mappingListIte.next();
         if (cleverDumping) {
            // A child is skipped when the super class mapping resolves the same VPLM object to
            // this exact instance, so inherited entries appear only under the class that owns
            // them. The check tests this entity's vplmObj, not the child's.
            Mapping_VPLM_ENTITY superClassMapping = getSuperClassMapping(context);
            if (superClassMapping != null && vplmObj != null) {
               if (superClassMapping.getMappingForVplm(context, mapping.vplmObj) == mapping) {
                  continue;
               }
               else if (mapping instanceof Mapping_VPLM_BASIC_CONCAT) {
                  // Basic-concat children have no VPLM key, so they are matched in the super class
                  // by their M1 basic name; that lookup may also consult the dynamic manager.
                  Mapping_VPLM_BASIC_CONCAT mappingAsBaseConcat = (Mapping_VPLM_BASIC_CONCAT) mapping;
                  String basicName = mappingAsBaseConcat.getM1Basic(context);
                  if (superClassMapping.get_M1BasicConcat_Mapping(context, basicName) == mapping) {
                     continue;
                  }
               }
            }
         }
         mapping.dump(context, writer, indent);
      }
   }

   /*override*/ String getExternal(Context context, String key) {
      // Static externals from the base class win; the dynamic manager is asked only when they give
      // null, and null is returned when neither has a value.
      String ret = super.getExternal(context, key);
      if (ret == null) {
         MappingManager vplmMgr = mappingManager;
         if (vplmMgr.dynamicMappingManager != null) {
            ret = vplmMgr.dynamicMappingManager.getDynamicExternal(context, this, key);
         }
      }
      return ret;
   }

   IVPLMCoreDictionaryBaseClass getVplmObj() {
      return (IVPLMCoreDictionaryBaseClass) super.getVplmObj();
   }
   /**
    * Returns the same object as getVplmObj; the context is not used.
    */
   public IVPLMCoreDictionaryBaseClass getVplmObject(Context context) {
      return (IVPLMCoreDictionaryBaseClass) super.getVplmObj();
   }

   /**
    * Local vplmHash first, then the dynamic manager; the volatile and VPLM path type lookups below
    * follow the same order.
    */
   public Mapping getAttributeMapping(Context context, IVPLMCoreDictionaryAttribute jobject) {
      Mapping ret = getMappingForVplm(context, jobject);
      if (ret == null) {
         MappingManager vplmMgr = mappingManager;
         if (vplmMgr.dynamicMappingManager != null) {
            ret = vplmMgr.dynamicMappingManager.getDynamicAttributeMapping(context, this, jobject);
         }
      }
      return ret;
   }

   public Mapping getVolatileMapping(Context context, IVPLMCoreDictionaryVolatile jobject) {
      Mapping ret = getMappingForVplm(context, jobject);
      if (ret == null) {
         MappingManager vplmMgr = mappingManager;
         if (vplmMgr.dynamicMappingManager != null) {
            ret = vplmMgr.dynamicMappingManager.getDynamicVolatileMapping(context, this, jobject);
         }
      }
      return ret;
   }

   public Mapping getAttributeMapping(Context context, AttributeType m1Obj) {
      // The key must be built exactly as the child's own getM1Id built it at addMapping time, or
      // the m1Hash lookup misses.
      String id = Mapping_VPLM_SIMPLE.getM1Id(m1Obj.getName());
      Mapping ret = getMappingForM1(id);
      if (ret == null) {
         MappingManager vplmMgr = mappingManager;
         if (vplmMgr.dynamicMappingManager != null) {
            ret = vplmMgr.dynamicMappingManager.getDynamicAttributeMapping(context, this, m1Obj);
         }
      }
      return ret;
   }

   public Mapping getAttributeMapping(Context context, RelationshipType m1Obj, AttributeType m1SecondObj) {
      // The key combines relationship and attribute names; there is no dynamic fallback here, so
      // an unmapped pair returns null.
      String id = Mapping_VPLM_SIMPLE_MULTIVALUATED.getM1Id(m1Obj.getName(), m1SecondObj.getName());
      return getMappingForM1(id);
   }

   public Mapping get_M1Basic_Mapping(Context context, String m1Basic) {
      // Searches only m1Hash, never m1HashConcat, and has no dynamic fallback.
      String id = Mapping_VPLM_SIMPLE_BASIC.getM1Id(m1Basic);
      return getMappingForM1(id);
   }

   public Mapping get_M1BasicConcat_Mapping(Context context, String m1BasicConcat) {
      // The key is built with the simple-basic id builder but looked up in m1HashConcat; the
      // dynamic manager receives the raw name, not the key.
      String id = Mapping_VPLM_SIMPLE_BASIC.getM1Id(m1BasicConcat);
      Mapping ret = getMappingForM1Concat(id);
      if (ret == null) {
         MappingManager vplmMgr = mappingManager;
         if (vplmMgr.dynamicMappingManager != null) {
            ret = vplmMgr.dynamicMappingManager.getDynamicM1BasicConcatMapping(context, this, m1BasicConcat);
         }
      }
      return ret;
   }

   public String getClassName(Context context, String initialExternal) {
      return getExternal(context, initialExternal);
   }

   /**
    * Builds an object of the class named by the external: a constructor taking a Context is tried
    * first, and any exception there falls back to the no-argument constructor. Failures of class
    * loading or of the fallback are printed to standard error and null is returned; a null
    * external also gives null.
    */
   public Object makeInstance(Context context, String initialExternal) {
      Object ret = null;
      String classname = getExternal(context, initialExternal);
      if (classname != null) {
         Class klass;
         try {
            klass = Class.forName(classname);
            if (klass != null) {
               Constructor constructor;
               try {
                  // getDeclaredConstructor only sees constructors declared by that exact class, so
                  // an inherited Context constructor is not used.
                  constructor = klass.getDeclaredConstructor(new Class[] { Context.class });
                  ret = constructor.newInstance(new Object[] { context });
               }
               catch(Exception e) {
                  ret = klass.newInstance();
               }
            }
         }
         catch(Exception e) {
            System.err.println(e.getMessage());
            e.printStackTrace();
         }
      }

      return ret;
   }

   public PubSub getPubSub(Context context) {
      return pubSub;
   }

   public boolean isReadOnly(Context context) {
      return readOnly == null ? false : readOnly.booleanValue();
   }

   /*override*/ public void accept(MappingVisitor visitor) {
      // Double dispatch: each subclass overrides this so the visitor receives the concrete type.
      visitor.visit_Mapping_VPLM_ENTITY(this);
   }

   public Mapping getRelationshipMapping(Context context, IVPLMCoreDictionaryDefinedRelation vplmRelation) {
      Mapping ret = null;
      if (vplmRelation != null) {
         // Only subclasses implementing IMappingHoldingVPLMType search; for others this returns
         // null without asking the dynamic manager.
         if (ret == null && this instanceof IMappingHoldingVPLMType) {
            String relationName = vplmRelation.getName(context);
            IVPLMCoreDictionaryType vplmType = ((IMappingHoldingVPLMType) this).getVplmClass(context);
            // Walks up the type chain: find the relation by name on the current type, look up its
            // definition in this entity's vplmHash, and if absent continue from the super type of
            // the type that defines it. The walk stops at the first hit, at a type not defining
            // the relation, or at the root.
            while (vplmType != null) {
               IVPLMCoreDictionaryDefinedRelation def = vplmType.getDefinedRelation(context, relationName);
               if (def == null) {
                  break;
               }

               ret = getMappingForVplm(context, def);
               if (ret != null) {
                  break;
               }
               else {
                  vplmType = def.getType(context).getSuperType(context);
               }
            }

            if (ret == null) {
               MappingManager vplmMgr = mappingManager;
               if (vplmMgr.dynamicMappingManager != null) {
                  ret = vplmMgr.dynamicMappingManager.getDynamicRelationshipMapping(context, this, vplmRelation);
               }
            }
         }
      }

      return ret;
   }

   public Mapping[] getSRMappings(Context context) {
      // Returns a new array in the sorted list order; changing the array does not change the list.
      return (Mapping[]) srMappings.toArray(new Mapping[srMappings.size()]);
   }

   /**
    * Removes the attribute from this entity's mapping and, when recursive, from the mapping of
    * every subclass returned by getSubClassList. Classes without an entity mapping are skipped,
    * and each removal triggers its own validateModification.
    */
   public void removeAttributeMapping(Context context, IVPLMCoreDictionaryAttribute vplmAttr, boolean recursive) {
      List objList = new ArrayList();
      objList.add((IVPLMCoreDictionaryBaseClass) vplmObj);

      if (recursive) {
         objList.addAll(getSubClassList(context));
      }

      Iterator it = objList.iterator();
      while (it.hasNext()) {
         // This local hides the vplmObj field; inside the loop it is the class being processed.
         IVPLMCoreDictionaryBaseClass vplmObj = (IVPLMCoreDictionaryBaseClass) it.next();
         Mapping_VPLM_ENTITY entityMapping = (Mapping_VPLM_ENTITY) mappingManager.getEntityMapping(context, vplmObj);
         if (entityMapping != null) {
            entityMapping.removeMappingForVplm(context, vplmAttr);
         }
      }
   }

   public Mapping getPathTypeMapping(Context context, IVPLMCoreDictionaryPathType jobject) {
      Mapping ret = getMappingForVplm(context, jobject);
      if (ret == null) {
         MappingManager vplmMgr = mappingManager;
         if (vplmMgr.dynamicMappingManager != null) {
            ret = vplmMgr.dynamicMappingManager.getDynamicPathTypeMapping(context, this, jobject);
         }
      }
      return ret;
   }

   public Mapping getPathTypeMapping(Context context, PathType m1Obj) {
      // M1 path types use the same key building as attributes, local m1Hash then dynamic manager.
      String id = Mapping_VPLM_PATHTYPE.getM1Id(m1Obj.getName());
      Mapping ret = getMappingForM1(id);
      if (ret == null) {
         MappingManager vplmMgr = mappingManager;
         if (vplmMgr.dynamicMappingManager != null) {
            ret = vplmMgr.dynamicMappingManager.getDynamicPathTypeMapping(context, this, m1Obj);
         }
      }
      return ret;
   }
}
