package com.calnera.vplm.corecommands;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * <pre>
 * LogonParmMgt manages parameter settings.
 * - properties are stored according to a alias/value strategy
 *
 * Parameters can be loaded, and retrieved using respectively dedicated methods
 *
 * </pre>
 */
public class LogonParmMgt
{
  /**
   * Internal hashtable to store application parameters
   */
  private Hashtable _hash = null;

  //=========================================================================
  // PUBLIC METHODS
  //=========================================================================

  /**
   * LogonParmMgt Default Constructor
   */
  public LogonParmMgt()
  {
    _hash = new Hashtable();
  }

  /**
   * Load application parameters
   *
   * @param in InputStream, InputStream where parameters are defined
   *
   * <pre>
   * INPUT FORMAT is, one parameter per line:
   * name=value
   * name=value
   * with name=where alias parameter is defined and value = associated value for this alias
   *
   * Example
   *
   * parameter1=value1
   *
   * Each line is split on '=' only; names are trimmed, values are kept as they are.
   * A name without value is stored with an empty value.
   * </pre>
   *
   * Depending on which application is the target one, a particular list of parameters is expected.
   * no minimum set of parameters is requested, i.e. application is expected to apply its own default behaviour
   * in case of any expected parameter is missing
   *
   */
  public void load(InputStream in)
  {
    // Each call starts from an empty table, so a second load drops every parameter of the first; a
    // null stream leaves the table empty.
    _hash = new Hashtable();
    if (in == null)
      return;
    try
    {
        InputStreamReader isr = new InputStreamReader(in, "UTF-8");
        BufferedReader buffered = new BufferedReader(isr);
        String	parmToken	= null;

        String line = null;
        while ((line = buffered.readLine()) != null)
        {
          // StringTokenizer skips empty leading tokens, so "=x" gives name "x"; the value is the
          // rest of the line after the first '=' following the name, so "a==b" gives value "=b"
          // and "a=b=c=d" gives name "a" with value "b=c=d".
          StringTokenizer parmParser = new StringTokenizer(line, "=");
          while (parmParser.hasMoreTokens())
          {
            // Names are trimmed but values are not, so "key = v " stores "key" with value " v ".
            String name = parmParser.nextToken().trim();
            if (name == null)
              continue;
            parmToken = null;
            String value = "";
            if (parmParser.hasMoreTokens())
              value = parmParser.nextToken("").substring(1);
            if ((name != null) && (value != null))
              _hash.put(name,  value);
          }
        }
    }
    catch (Exception e)
    {
      // in case of parsing error:
      // -> one must rely on application to take into account missing parameters
      System.out.println("LogonParmMgt: input parameters are invalid");
    }
  } // END of load method


  //=========================================================================
  // PUBLIC ACCESS METHODS
  //=========================================================================
   public String toStringWithFilter()
   {
     StringBuffer strBuf = new StringBuffer();
     Enumeration enums = _hash.keys();
     while (enums.hasMoreElements())
     {
       String key =(String) enums.nextElement();
       String value = (String)  _hash.get(key);
       if ((!key.equals("pwd")))
       {
         strBuf.append(key + "=" + "\"" +value +"\";");
       }
     }
     return strBuf.toString();
   }

  /**
   * Get application parameter according to its name no defaut value if absent
   * @param name  property's name
   * @return      property's corresponding value,
   * null if the property is missing or if name is null
   */
  public String getProperty(String name)
  {
    if (_hash == null) return null;
    if (name == null) return null;
    return (String) _hash.get(name);
  }

  /**
   * Get application parameter according to its name and default value
   * @param	name property's name
   * @param	inValue default value used when the property is missing
   * @return property's corresponding value, or provided default value as a string
   * null if name is null
   */
  public String getProperty(String name, String inValue)
  {
    StringBuffer defaultValue = new StringBuffer();

    if (_hash == null)
      return null;

    if (name == null) 
    {
        return null;
     }
    // The default is only used when the name is absent; a stored empty value is returned as an
    // empty string.
    String value = (String) _hash.get(name);
    if (value == null)
    {
      // Appending a null default yields the text "null", not a null reference.
      defaultValue.append(inValue);
    }
    else
    {
        defaultValue.append(value);
    }

    return defaultValue.toString();
  }

  /**
   * Return all application provided parameter aliases
   * @return list of all property's aliases,
   * null if the internal table is not set
   */
  public Enumeration<?> propertyNames()
  {
    if (_hash == null) return null;
    return _hash.keys();
  }

} // END of LogonParmMgt class
