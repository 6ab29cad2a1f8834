package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;

import java.util.Comparator;

import matrix.db.Context;

/**
 * Comparator for IVPLMCoreDictionaryBaseObject.
 * Take care of System attributes thanks to their Uuid 
 */

class DicObjectComparator
  implements Comparator<IVPLMCoreDictionaryBaseObject> {

  static final Context NCTX = null;

  /**
   * get the unique ID.
   * @param object  the object to get the unique ID
   * @return the unique ID
   */
  String getId(IVPLMCoreDictionaryBaseObject object) {
    // System attributes get an id built from their owner's uuid and their name, e.g. "U1/V_name",
    // so the same system attribute on different types gets distinct ids.
    if (    (object instanceof IVPLMCoreDictionaryAttribute)
         && (((IVPLMCoreDictionaryAttribute)object).isSystemAttribute(
               NCTX
             )
        )
       ) {
      IVPLMCoreDictionaryAttribute attribute = (IVPLMCoreDictionaryAttribute)object;
      IVPLMCoreDictionaryBaseObject owner    = attribute.getType(NCTX);
      if (owner == null) {
        owner = attribute.getExtensionType(NCTX);
      }
      // Throws NullPointerException when the attribute has neither a type nor an extension type.
      return owner.getUuid(NCTX) + "/" + attribute.getName(NCTX);
    }
    return object.getUuid(NCTX);
  }

  /**
   * compare two objects by their unique ID
   * @param object  the first object
   * @param second  the second object
   * @return the comparison of the unique IDs
   */
  public int compare(
                     IVPLMCoreDictionaryBaseObject object,
                     IVPLMCoreDictionaryBaseObject second) {
    // Ordering is plain String order of the ids, and 0 means the same id.
    return getId(object).compareTo(getId(second));
  }
}
