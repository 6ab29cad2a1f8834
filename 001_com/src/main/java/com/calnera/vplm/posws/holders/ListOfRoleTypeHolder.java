package com.calnera.vplm.posws.holders;

import com.calnera.vplm.posws.types.ListOfRoleType;

/*
 * This class is used to store a reference on a ListOfRoleType object.
 * 
 */

public class ListOfRoleTypeHolder {

  /**
   * Null until setValue is called. getValue returns the last reference set, not a copy.
   */
  private ListOfRoleType _value;

  // getValue
  public ListOfRoleType getValue() {
    return _value;
  }

  // setValue
  public void setValue( ListOfRoleType value ) {
    _value = value;
  }

} // end of class ListOfRoleTypeHolder
