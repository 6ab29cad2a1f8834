package com.calnera.vplm.posws.holders;

import com.calnera.vplm.posws.types.ListOfOrganizationType;

/*
 This class is used to store a reference on a ListOfOrganizationType object.
 */

public class ListOfOrganizationTypeHolder {

  /**
   * Null until setValue is called. getValue hands back the same reference that was set, so changes
   * made through it are visible to the holder.
   */
  private ListOfOrganizationType _value;

  // getValue
  public ListOfOrganizationType getValue() {
    return _value;
  }

  // setValue
  public void setValue( ListOfOrganizationType value ) {
    _value = value;
  }

} // end of class ListOfOrganizationTypeHolder
