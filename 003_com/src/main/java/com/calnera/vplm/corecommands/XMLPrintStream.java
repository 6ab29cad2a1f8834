package com.calnera.vplm.corecommands;

import com.calnera.util.XMLUtil;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

/**
 * XML Print Stream.
 * This class provides convenience methods for writing tags and XML tag simple
 * value pairs to a print stream.
 * 
 */
public class XMLPrintStream extends PrintStream
{
  /**
   * Constructor XMLPrintStream
   * 
   * @param out
   *               OutputStream
   * @param autoFlush
   *               boolean
   * @param encoding
   *               String
   */
  public XMLPrintStream(OutputStream out, boolean autoFlush, String encoding)
      throws UnsupportedEncodingException
  {
    // Text written by the print methods is encoded with the given charset; an unknown name throws
    // here.
    super(out, autoFlush, encoding);
  }

  /**
   * Prints the simple value corresponding to a given tag along with user defined attributes.
   * (e.g. <tag attribute1="value1">value</tag>).
   * 
   * @param genericTag
   *               String
   * @param value
   *               String
   * @param genericAttributes
   *               String
   */
  public void printlnSimpleTagValue(String genericTag, final String value,
      final String genericAttributes)
  {
    // Tag, value and attributes are written by XMLUtil to this stream; for example, tag a, value v
    // and attributes x="1" give <a x="1">v</a>.
    XMLUtil.printlnSimpleTagValue(this, genericTag, value, genericAttributes);
  }
}
