/*
 * Builds an MQL script that moves PLMInstance connections from interface types to relationship
 * types. run carries out the steps in a fixed order: connect to M1, collect the VPLM_REL mappings
 * of each requested modeler, and load the interface and relationship trees into the two M1Dico
 * objects. For each mapping it then writes "modify interface ... add attribute" orders for the
 * attributes the relationship has and the interface lacks, followed by one "transition connection"
 * order. Each step leaves results in m1Context, instancesToMigrateByMetadata or m1Dico that a
 * later step reads, so the call order in run matters.
 */
package com.calnera.vplm.plminstancedatamigration;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionary;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.lanvebex.vplmcoredictionaryinterfaces.VPLMCoreDictionaryFactory;
import com.calnera.jsystem.util.MxMatcher;
import com.calnera.jsystem.util.MxPattern;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.MappingManager;
import com.calnera.vplm.m1mapping.Mapping_VPLM_REL;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

class Migration
{
  /**
   * ITF and REL index every parallel array below and also m1Dico: 0 selects the interface tree and
   * 1 selects the relationship tree.
   */
  static final int    ITF  = 0;
  static final int    REL  = 1;
  static final String NAME[]      = new String[2];
  static final String PREFIX[]    = new String[2];
  static final String ROOT[]      = new String[2];
  static final String ADMINTYPE[] = new String[2];
  static {
    NAME[ITF]  = "Mapping.VPLM_REL_ITF";
    NAME[REL]  = "Mapping.VPLM_REL";
    PREFIX[ITF]= "VPLMitf/";
    // buildNames swaps these two prefixes to derive an interface name from a relationship name.
    PREFIX[REL]= "VPLMrel/";
    ROOT[ITF]  = "VPLMitf/PLMInstance";
    ROOT[REL]  = "VPLMrel/PLMInstance";
    // The MQL admin kind that loadM1Dictionary prints for each tree.
    ADMINTYPE[ITF] = "interface";
    ADMINTYPE[REL] = "relationship";
  }

  /**
   * One dictionary per tree, indexed by ITF and REL, filled by loadM1Dictionary.
   */
  final M1Dico[]             m1Dico                  = {new M1Dico(PREFIX[ITF]), new M1Dico(PREFIX[REL])};
  final IVPLMCoreDictionary  dictionary;
  final MappingManager       mappingManager;
  /**
   * Maps each requested modeler name to a List of its VPLM_REL Mapping objects; it stays null
   * until getInstancesToMigrate runs.
   */
  Map                        instancesToMigrateByMetadata = null;
  Context                    m1Context               = null;

//-------------------------------------------------------------------------------
// Constructor

  Migration()
  {
    // The dictionary is created once per Migration, and the mapping manager is built on top of it.
    this.dictionary     = VPLMCoreDictionaryFactory.createInstance()
                                                   .getDictionary();
    this.mappingManager = MappingManager.getMappingManager(this.dictionary);
  }

//-------------------------------------------------------------------------------
// Connexion/déconnexion

  void m1Connect(ConnectionParameters params)throws MatrixException
  {
    // A non-null password selects user and password login through resetContext; otherwise the
    // context connects with the authentication file.
    if (params.getPassword()!=null) {
      this.m1Context = new Context(params.getUrl());
      this.m1Context.resetContext(params.getUser(),
                                  params.getPassword(),
                                  params.getVault(),
                                  params.getApplication());
    } else {
      this.m1Context = new Context(params.getUrl());
      this.m1Context.setApplication(params.getApplication());
      this.m1Context.setUser(params.getUser());
      this.m1Context.setVault(params.getVault());
      this.m1Context.connect(params.getAuthenticationFile());
    }
  }

  /**
   * Shuts the context down if one was opened and rethrows any failure as a MigrationException.
   * Because run calls this from a finally block, such an exception replaces any exception already
   * thrown from run's try body.
   */
  void close()
  {
    try {
      if (this.m1Context!=null)
        this.m1Context.shutdown();
    } catch (Exception ex) {
      ex.printStackTrace(System.err);
      throw new MigrationException(ex.getMessage());
    }
  }

//-------------------------------------------------------------------------------
// Lecture des mapping

  void getInstancesToMigrate(String[] metadataToLoad)
  {
    this.instancesToMigrateByMetadata = new HashMap(); // contiendra des List de com.calnera.vplm.m1mapping.Mapping_VPLM_REL

    for(int i=0; i<metadataToLoad.length; i++) {  // pour chaque metadata
      // A modeler name given twice is loaded only once, because this lookup finds the list created
      // on its first occurrence.
      List mappings = (List)this.instancesToMigrateByMetadata.get(metadataToLoad[i]);

      if (mappings == null) {  // si le metadata n'a pas encore été demandé
        this.instancesToMigrateByMetadata.put(metadataToLoad[i],
                                              mappings = new ArrayList());

        // If a modeler cannot be loaded, the whole run stops.
        IVPLMCoreDictionaryModeler metadata = this.dictionary.getModeler(this.m1Context, metadataToLoad[i]); // charger le modeler
        if (metadata == null)
          throw new MigrationException("Failed to load modeler "+metadataToLoad[i]);

        Iterator classIter = metadata.getTypes(this.m1Context)  // on parcours les types
                                     .iterator();
        while (classIter.hasNext()) {  // pour chaque type
          IVPLMCoreDictionaryType type = (IVPLMCoreDictionaryType)classIter.next();
          // Only PLMInstance types are collected. Each one must have a mapping with the VPLM_REL
          // pattern, otherwise the run fails instead of skipping the type.
          if (type.isKindOf(this.m1Context, "PLMInstance")) { // si c'est un PLMInstance
            Mapping e = this.mappingManager.getEntityMapping(this.m1Context, type);
            if (e==null) {
              throw new MigrationException("No mapping found for "+metadata.getName(this.m1Context)+"/"+type.getName(this.m1Context));
            } else if (e.getPattern(this.m1Context)==Mapping.VPLM_REL) { // pattern VPLM_REL
              mappings.add(e);
            } else {
              throw new MigrationException("Mapping file "+metadata.getName(this.m1Context)+
                                           ".m1mapping contains out-of-date data (containing the "
                                           +e.getPatternName(this.m1Context)+" pattern); "+
                                           "a newer version need to be deployed.");
            }
          }
        } // for each class
      } // if metadata not already loaded
    } // for each metadata name
  }

//-------------------------------------------------------------------------------
// Lire le dictionnaire M1 (attributs et hiérarchie des VPLMitf et des VPLMrel)

  void loadM1Dictionary()throws MatrixException
  {
    // pRelation yields a derived type and its parent, pAttribute1 an attribute declared on the
    // root itself, and pAttribute2 a derived type and one of its own attributes. pAttribute1 needs
    // "immediateattribute" right after the four leading spaces, so it does not match the
    // "derivative[...]" lines.
    MxPattern pRelation   = MxPattern.compile("    derivative\\[(.*)\\]\\.derived = (.*)");           // name=rel super=super
    MxPattern pAttribute1 = MxPattern.compile("    immediateattribute = (.*)");                       // attName
    MxPattern pAttribute2 = MxPattern.compile("    derivative\\[(.*)\\]\\.immediateattribute = (.*)"); // name=rel attName=
    // The same command shape reads the interface tree first and the relationship tree second.
    for(int i=0; i<2;i++) {  // process ITF then REL
      String adminType  = ADMINTYPE[i];
      String rootName   = ROOT[i];
      // For the interface tree the command is "print interface VPLMitf/PLMInstance select
      // derivative.derived immediateattribute derivative.immediateattribute".
      String mqlCommand = "print "+adminType+" "+rootName+" select derivative.derived immediateattribute derivative.immediateattribute";
      
      M1Dico dico = this.m1Dico[i];
      
      MQLCommand command = new MQLCommand();
      try{
        command.executeCommand(this.m1Context,mqlCommand); // exécuter
        
        // Any text on the error channel becomes a MatrixException, even when a result also came
        // back.
        if (command.getError().length()!=0) {
          throw new MatrixException(command.getError().trim());
        }
        
        String commandResult = command.getResult(); // liste les dérivés et les attributs de la racine (recursivement)
        // An empty result leaves this tree's dictionary empty, and any later getEntryNoNull on
        // that dictionary then fails.
        if (commandResult.length()>0) {
          // décoder la liste des relations
          {
            // Parents are linked before attributes are read because the derived-attribute pass
            // below uses getEntryNoNull and needs every derived entry to exist already.
            MxMatcher matchRelation = pRelation.matcher(commandResult);
            while (matchRelation.find()) {
              String name      = matchRelation.group(1);
              String superName = matchRelation.group(2);
              // A type listed twice as derived makes setParent throw.
              dico.getOrCreateEntry(name).setParent(dico.getOrCreateEntry(superName));
            }
          }
          // décoder la liste des attributs de la racine
          {
            MxMatcher matchAttribute1 = pAttribute1.matcher(commandResult);
            while (matchAttribute1.find()) {
              String attributeName = matchAttribute1.group(1);
              dico.getOrCreateEntry(rootName).addAttribute(attributeName);
            }
          }
          // décoder la liste des attributs de ses dérivés
          {
            MxMatcher matchAttribute2 = pAttribute2.matcher(commandResult);
            while (matchAttribute2.find()) {
              String name          = matchAttribute2.group(1);
              String attributeName = matchAttribute2.group(2);
              // Fails if a derived type has attributes but never appeared in a derivation line.
              dico.getEntryNoNull(name).addAttribute(attributeName);
            }
          }
        }
      } finally {
        // A failure while closing the command is only printed, so it does not hide an exception
        // from the try body.
        try {
          command.close(this.m1Context);
        } catch (MatrixException fail) {
          System.err.println(fail.getMessage());
        }
      }
    } // for each tree
  } // end of loadM1Dictionary

//-------------------------------------------------------------------------------
// Migrer les instances

  String[] buildNames(Mapping_VPLM_REL mapping)
  {
    // For example, the relationship "VPLMrel/Foo" gives {"VPLMitf/Foo", "VPLMrel/Foo"}, indexed by
    // ITF and REL; a relationship name without the VPLMrel/ prefix fails.
    String[] result = new String[2];
    String relationshipName = mapping.getM1Relationship(this.m1Context).getName();
    if (!relationshipName.startsWith(PREFIX[REL])) {
      IVPLMCoreDictionaryType vplmClass = mapping.getVplmClass(this.m1Context);
      throw new MigrationException("Invalid mapping("+
                                   vplmClass.getModeler(this.m1Context).getName(this.m1Context)+"/"+vplmClass.getName(this.m1Context)+
                                   ")="+relationshipName);
    }
    result[ITF] = PREFIX[ITF]+relationshipName.substring(PREFIX[REL].length());
    result[REL] = relationshipName;
    return result;
  }

  /**
   * Computes a merge-style difference: both lists are sorted in place, then walked together, so
   * list1Minus receives the elements found only in list1 and list2Minus those found only in list2,
   * each in sorted order. For example, [c,a,b] and [d,b] give list1Minus [a,c] and list2Minus [d].
   * Equal elements advance both lists once, so duplicates are matched in pairs: [a,a] against [a]
   * leaves one a in list1Minus. The elements must be mutually Comparable.
   */
  static void computeDifferences(List list1, // trié sur place
                                 List list2, // trié sur place
                                 List list1Minus,
                                 List list2Minus)
  {
    Collections.sort(list1);
    Collections.sort(list2);
    int i1      = 0;
    int i2      = 0;
    int end1    = list1.size();
    int end2    = list2.size();

    while ((i1<end1) || (i2<end2)) {
      Object o1 = (i1<end1) ? list1.get(i1) : null;
      Object o2 = (i2<end2) ? list2.get(i2) : null;

      int cmp;
      // Once one list is used up its side reads as null, and the remaining elements of the other
      // list are output one at a time.
      if ((o1==null) || (o2==null)) {
        if (o1!=null) {
          cmp = -1;
        } else if (o2!=null) {
          cmp = 1;
        } else {
          throw new MigrationException("");
        }
      } else {
        cmp = ((Comparable)o1).compareTo(o2);
      }

      if (cmp<0) {
        list1Minus.add(o1);
        i1++;
      } else if (cmp>0) {
        list2Minus.add(o2);
        i2++;
      } else {
        i1++;
        i2++;
      }
    }
  }

  /**
   * Orders map entries by their String key, which is the modeler name.
   */
  private static class EntryComparator implements Comparator
  {
    public int compare(Object o1, Object o2)
    {
     return ((String)((Map.Entry)o1).getKey()).compareTo(((String)((Map.Entry)o2).getKey()));
    }
  }

  /**
   * Orders mappings by the name of their M1 relationship.
   */
  private static class MappingComparator implements Comparator
  {
    public int compare(Object o1, Object o2)
    {
      return ((Mapping_VPLM_REL)o1).getM1Relationship(null).getName().compareTo(((Mapping_VPLM_REL)o2).getM1Relationship(null).getName());
    }
  }

  /**
   * Needs getInstancesToMigrate and loadM1Dictionary to have run first. A mapping whose derived
   * interface name is not in the interface dictionary produces no order, while a missing
   * relationship name fails the run.
   */
  void migrateInstances(MQLDumper dumpers[])throws IOException,MatrixException
  {
    // Trier les modelers pour avoir une sortie déterministe (facilitant les comparaisons)
    List entries = new ArrayList(this.instancesToMigrateByMetadata.entrySet());
    Collections.sort(entries, new EntryComparator());

    // Commentaire de tête
    pushComment(dumpers, "Generated DMC data migration file ("+DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.LONG).format(new Date())+")");
    pushComment(dumpers, "");
    pushComment(dumpers, "Processed metadata files :");
    {
      Iterator iterEntries = entries.iterator();
      while (iterEntries.hasNext()) {
        String metadataName  = (String)(((Map.Entry)iterEntries.next()).getKey());
        pushComment(dumpers, metadataName);
      }
    }

    // Mettre à jour chaque modeler
    Iterator iterEntries = entries.iterator();
    while (iterEntries.hasNext()) {
      Map.Entry element = (Map.Entry)iterEntries.next();
      final String metadataName  = (String)element.getKey();
      // Trier les mappings pour avoir une sortie déterministe (facilitant les comparaisons)
      List  interfacesToMigrate = new ArrayList((List)element.getValue());
      Collections.sort(interfacesToMigrate, new MappingComparator());

      startModeler(dumpers, metadataName);

      Iterator iterMapping = interfacesToMigrate.iterator();
      while (iterMapping.hasNext() ) {  // pour chaque classe
        Mapping_VPLM_REL mapping    = (Mapping_VPLM_REL)iterMapping.next();
        String[]         names      = buildNames(mapping);
        // The interface may be absent, in which case the mapping is skipped, but the relationship
        // must exist.
        M1Dico.Entry itfEntry     = this.m1Dico[ITF].getEntry(names[ITF]);
        M1Dico.Entry relEntry     = this.m1Dico[REL].getEntryNoNull(names[REL]);

        if (itfEntry!=null) {
          // Both lists include inherited attributes, so an attribute declared on any ancestor
          // counts as already present.
          List itfAttributes = itfEntry.getAttributes(true);
          List relAttributes = relEntry.getAttributes(true);

          List itfMinusRelAttributeNames = new ArrayList();
          List relMinusItfAttributeNames = new ArrayList();
          computeDifferences(itfAttributes,
                             relAttributes,
                             itfMinusRelAttributeNames,
                             relMinusItfAttributeNames);

          // Each attribute that the relationship has and the interface lacks gets one order.
          Iterator iterDifferentAttribute = relMinusItfAttributeNames.iterator();
          while (iterDifferentAttribute.hasNext()) {
            String attributeName = (String)iterDifferentAttribute.next();
            // Recording the attribute in itfEntry too means that a later mapping whose interface
            // inherits from this one sees the attribute and does not emit a second order for it.
            itfEntry.addAttribute(attributeName);
            pushMqlOrder(dumpers, "modify interface \""+itfEntry.getName()+"\" add attribute \""+attributeName+"\"");
          }
          // Written once per mapping, after that mapping's attribute orders.
          pushMqlOrder(dumpers, "transition connection from \""+ROOT[REL]+"\" interface \""+itfEntry.getName()+
                                                          "\" to \""+relEntry.getName()+"\"");
        }
      }
      endModeler(dumpers, metadataName);
    }
  } // end of migrateInstances

//-------------------------------------------------------------------------------
// Diffusion vers les dumpers

  void initMqlOut(MQLDumper[] dumpers)           throws IOException,MatrixException
  {
    // Dumpers are opened in array order. If one fails, later ones stay uninitialised, and run's
    // finally block still calls close on all of them.
    for(int i=0; i<dumpers.length; i++) {
      dumpers[i].init();
    }
  }

  void closeMqlOut(MQLDumper dumpers[]) throws IOException,MatrixException
  {
    for(int i=0; i<dumpers.length; i++) {
      dumpers[i].close();
    }
  }

  /**
   * Each broadcast helper forwards a single call to every dumper in array order; an exception from
   * one dumper ends the loop, so the dumpers after it miss that call.
   */
  void pushComment(MQLDumper dumpers[],String comment) throws IOException,MatrixException
  {
    for(int i=0; i<dumpers.length;i++) {
      dumpers[i].pushComment(comment);
    }
  }

  void startModeler(MQLDumper dumpers[],String metadataName) throws IOException,MatrixException
  {
    for(int i=0; i<dumpers.length;i++)
      dumpers[i].startModeler(metadataName);
  }

  void endModeler(MQLDumper dumpers[],String metadataName) throws IOException,MatrixException
  {
    for(int i=0; i<dumpers.length;i++)
      dumpers[i].endModeler(metadataName);
  }

  void pushMqlOrder(MQLDumper dumpers[],String mqlOrder) throws IOException,MatrixException
  {
    for(int i=0; i<dumpers.length;i++)
      dumpers[i].pushMqlOrder(mqlOrder);
  }

//-------------------------------------------------------------------------------
// Point d'entrée

  void run(ConnectionParameters params, String[] metadataNames, MQLDumper dumpers[])throws IOException,MatrixException
  {
    // Dumpers are opened before connecting, so an unwritable output file fails before any M1 work.
    // The nested finally closes the dumpers and then the context, even when closing a dumper
    // throws.
    try {
      initMqlOut(dumpers);
      m1Connect(params);
      getInstancesToMigrate(metadataNames);
      loadM1Dictionary();
      migrateInstances(dumpers);
    } finally {
      try {
        closeMqlOut(dumpers);
      } finally {
        close();
      }
    }
  }
}
