package com.calnera.vplm.posimpexp.util;

/**
 * Representation of a status in report info. 
 */
public final class Status {
  // status : OK
  public static final Status OK = new Status();
  // status : INFO
  public static final Status INFO = new Status();
  // status : WARNING
  public static final Status WARNING = new Status();
  // status : ERROR
  public static final Status ERROR = new Status();
  
  /**
   * The private constructor limits instances to the four constants, so identity comparison is
   * sufficient.
   */
  private Status() {}
  
  /** String representation of an OK status. */
  public static final String STRING_OK      = "OK"; 
  
  /** String representation of an INFO status. */
  public static final String STRING_INFO    = "INFO"; 
  
  /** String representation of a WARNING status. */
  public static final String STRING_WARNING = "WARNING";
  
  /** String representation of a ERROR status. */
  public static final String STRING_ERROR   = "ERROR";
  
  /**
   * Returns the string representation of this status.
   * @return String that represents this status.
   */
  @Override
  public String toString() {
	  // Only reachable with the four constants, so the empty fallback is never returned in
	  // practice.
	  String lString = "";
	  	  
	if (this == OK) {
		lString = STRING_OK;
	} else if (this == INFO) {
		lString = STRING_INFO;
	} else if (this == WARNING) {
		lString = STRING_WARNING;
	} else if (this == ERROR) {
		lString = STRING_ERROR;
	}
	    
	return lString;
  }
}
