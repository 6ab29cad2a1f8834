package com.calnera.vplm.posws.holders;

import com.calnera.vplm.posws.types.ListOfPersonType;

/*
 * This class is used to store a reference on a ListOfPersonType object.
 */

public class ListOfPersonTypeHolder {

  /**
   * Null until setValue is called. getValue returns the last reference set, not a copy.
   */
  private ListOfPersonType _value;

  // getValue
  public ListOfPersonType getValue() {
    return _value;
  }

  // setValue
  public void setValue( ListOfPersonType value ) {
    _value = value;
  }

} // end of class ListOfPersonTypeHolder
