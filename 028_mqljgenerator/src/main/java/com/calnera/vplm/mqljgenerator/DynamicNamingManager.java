package com.calnera.vplm.mqljgenerator;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * class managing the naming of generated MQL scripts.
 * Contains mappings M1Id <=> renaming (String)
 */
class DynamicNamingManager {
  /** gen */
  final MQLGenerator gen;

  /** m1IdToShortName */
  private final Map<String, String> m1IdToShortName = new HashMap<String, String>();

  /** m1IdToOwner */
  private final Map<String, M1Id> m1IdToOwner = new HashMap<String, M1Id>();

  /**
   * constructor (package scope)
   * @param gen the main generator
   */
  DynamicNamingManager(MQLGenerator gen) {
    this.gen = gen;
  }

  /**
   * set the name.
   * @param id    the id
   * @param shortName  the short name
   */
  void setName(M1Id id, String shortName) {
    m1IdToShortName.put(id.getKey(), shortName);
  }

  /**
   * set the owner.
   * @param id    the id
   * @param owner the owner
   */
  void setOwner(M1Id id, M1Id owner) {
    m1IdToOwner.put(id.getKey(), owner);
  }

  /**
   * get the owner
   * @param id the key
   * @return the owner
   */
  M1Id getOwner(M1Id id) {
    M1Id owner = m1IdToOwner.get(id.getKey());
    if (owner == null) {
      // Falls back to the generator when no owner has been set explicitly.
      owner = gen.getAttributeOriginOwner(id);
    }
    return owner;
  }

  /**
   * get the local name
   * @param id the id
   * @return the local name
   */
  String getLocalName(M1Id id) {
    String shortName = m1IdToShortName.get(id.getKey());
    if (shortName == null) {
      // Without an explicit short name, name 0 of the id is used, turned into a local name only
      // when the id has an owner.
      shortName = id.getName(0);
      boolean doit = (getOwner(id) != null);
      if (doit) {
        shortName = M1Id.toLocalName(id, shortName);
      }
    }
    return shortName;
  }

  /**
   * get the name.
   * @param id the id to get from
   * @return the name
   */
  String getName(M1Id id) {
    String name  = getLocalName(id);
    M1Id   owner = getOwner(id);
    if (owner != null) {
      // Only one level of owner is prefixed, giving "owner.local"; the owner's own owner is not
      // added.
      name = getLocalName(owner) + "." + name;
    }
    return name;
  }

  /** reset */
  void reset() {
    m1IdToShortName.clear();
    m1IdToOwner.clear();
  }

  /**
   * validate the mapping (for debug)
   * @param ids the ids to validate
   */
  void validate(Collection<M1Id> ids) {
    for (M1Id id: ids) {
      String newName = getName(id);
      String dicName = id.getName(1);

      // Mismatches are only printed to standard error; nothing is thrown.
      if (!newName.equals(dicName)) {
        System.err.println(
          id + " has reached name \"" + newName + "\", not \"" + dicName + "\""
        );
      }
    }
  }
}
