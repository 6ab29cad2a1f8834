/*
 * Contract for a versioned byte scrambler: keys travel as strings, and the Code and Decode pairs
 * act on indices start up to end, either in place or into a new array.
 */
package com.calnera.vplm.scrambling.itf;

import java.io.IOException;

public abstract interface VPLMIScrambling
{
  public abstract String getVersion();

  public abstract void CodeAndReplace(byte[] buffer, int start, int end, String key)
    throws IOException;

  public abstract byte[] Code(byte[] buffer, int start, int end, String key)
    throws IOException;

  public abstract void DecodeAndReplace(byte[] buffer, int start, int end, String key)
    throws IOException;

  public abstract byte[] Decode(byte[] buffer, int start, int end, String key)
    throws IOException;

  public abstract String GetCurrentKey();

  public abstract String GetNewKey();
}
