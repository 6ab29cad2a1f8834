/*
 * Keeps an in-memory copy of one M1 type tree, either the interfaces or the relationships. Each
 * entry has a name, at most one parent and the attributes it declares itself.
 * Migration.loadM1Dictionary fills it by creating entries on demand and linking parents and
 * attributes. migrateInstances then reads inherited attribute lists and records the attributes it
 * plans to add.
 */
package com.calnera.vplm.plminstancedatamigration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class M1Dico
{
  final String name; // "VPLMitf/"  "VPLMrel/"
  /**
   * Keys are entry names and values are M1Dico.Entry objects; the map uses raw types, so callers
   * cast what they get.
   */
  Map          entries = new HashMap(); // M1Dico.Entry

  static final class Entry
  {
    final String name;
    private Entry parent = null;
    private ArrayList attributes = new ArrayList();

    public String toString() { return "M1Dico.Entry(name="+this.name+")"; }

    Entry(String name) { this.name = name; }

    String getName()            { return this.name    ; }
    Entry  getParent()          { return this.parent  ; }
    /**
     * Own attributes come first, then those of each ancestor in turn up to the root. A name
     * declared at several levels appears once per level, because the lists are simply joined.
     */
    List   getAttributes(boolean withParent) {
             List result = new ArrayList(this.attributes);
             if (withParent) {
               Entry ascendant = this.parent;
               while (ascendant != null) {
                 result.addAll(ascendant.attributes);
                 ascendant = ascendant.parent;
               }
             }
             return result;
           }
    /**
     * Walks from this entry toward the root and returns the first entry that declares the
     * attribute itself, so the nearest declaring type wins.
     */
    Entry getOwner(String attributeName)  {
             Entry ascendant = this;
             while (ascendant != null) {
               if (ascendant.attributes.contains(attributeName))
                 return ascendant;
               ascendant = ascendant.parent;
             }
             throw new MigrationException("No \""+attributeName+
                                          "\" attribute owner found starting from "+this.name);
           }

    /**
     * Single inheritance is enforced: a second call on an entry that already has a parent fails,
     * even when the same parent is given again.
     */
    void setParent(Entry parent)
    {
      if (this.parent!= null) {
        throw new MigrationException("Found two super-types for "+this.name+": "+
                                     parent.name+","+this.parent.name);
      }
      this.parent = parent;
    }

    void addAttribute(String attributeName)
    {
      this.attributes.add(attributeName);
    }
    void removeAttribute(String attributeName)
    {
      this.attributes.remove(attributeName);
    }
  }

  public String toString() { return "M1Dico(name="+this.name+")"; }

  M1Dico(String name) { this.name = name; }

  Entry getOrCreateEntry(String entryName)
  {
    Entry result = (Entry)this.entries.get(entryName);
    if (result == null)
      this.entries.put(entryName, result = new Entry(entryName));
    return result;
  }

  /**
   * Unlike getEntry, which returns null for an unknown name, this variant fails with a
   * MigrationException.
   */
  Entry getEntryNoNull(String entryName)
  {
    Entry result = (Entry)this.entries.get(entryName);
    if (result == null)
      throw new MigrationException(entryName+" not found in dictionary");
    return result;
  }

  Entry getEntry(String entryName)
  {
    return (Entry)this.entries.get(entryName);
  }

}
