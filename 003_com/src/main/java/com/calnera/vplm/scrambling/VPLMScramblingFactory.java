/*
 * Builds scrambler instances: both creators return a VPLMScramblingV1, and version "1" is the only
 * one accepted.
 */
package com.calnera.vplm.scrambling;

import com.calnera.vplm.scrambling.itf.VPLMIScrambling;

public class VPLMScramblingFactory {
  private static final int S_Version = 1;

  public static VPLMIScrambling create()
  {
    VPLMIScrambling scrambling = new VPLMScramblingV1();

    return scrambling;
  }

  public static VPLMIScrambling create(String version) throws IllegalArgumentException {
    VPLMIScrambling scrambling = null;

    // A non-numeric string fails in parseInt with NumberFormatException; any other number, such as
    // "2", gets an IllegalArgumentException.
    if (Integer.parseInt(version) == 1) {
      scrambling = new VPLMScramblingV1();
    }
    else {
      throw new IllegalArgumentException();
    }

    return scrambling;
  }

  public static String getCurrentVersion() {
    return new Integer(1).toString();
  }
}
