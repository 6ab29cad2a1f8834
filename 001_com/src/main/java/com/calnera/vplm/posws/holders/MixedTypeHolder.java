package com.calnera.vplm.posws.holders;

import com.calnera.vplm.posws.types.MixedType;

/*
 * This class is used to store a reference on a MixedType object.
 */

public class MixedTypeHolder {

  /**
   * Null until setValue is called. getValue returns the last reference set, not a copy.
   */
  private MixedType _value;

  // getValue
  public MixedType getValue() {
    return _value;
  }

  // setValue
  public void setValue( MixedType value ) {
    _value = value;
  }

} // end of class MixedTypeHolder
