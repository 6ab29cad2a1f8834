package com.calnera.vplm.posws.holders;

import com.calnera.vplm.posws.types.ListOfProjectType;

/*
 This class is used to store a reference on a ListOfProjectType object.
 */

public class ListOfProjectTypeHolder {

  /**
   * Null until setValue is called. getValue returns the last reference set, not a copy, and
   * setting null clears it.
   */
  private ListOfProjectType _value;

  // getValue
  public ListOfProjectType getValue() {
    return _value;
  }

  // setValue
  public void setValue( ListOfProjectType value ) {
    _value = value;
  }

} // end of class ListOfProjectTypeHolder
