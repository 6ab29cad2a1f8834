package com.calnera.vplm.session;

import com.calnera.util.XMLUtil;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A session structure
 *
 */
public class VPLMSession {

	/**
	 * session values by key
	 */
	private Hashtable _Hash = null;

	/**
	 * Construit un objet VPLMSession avec une table vide
	 *
	 */
	public VPLMSession() {
		_Hash = new Hashtable();

	}

	/**
	 * Get Value for a key
	 * @param key String
	 * @return  String
	 */
	public String get(String key) {
		String value = null;

		// Returns null for a missing key and an empty string for a key that was put with a null
		// value.
		value = (String) _Hash.get(key);

		return value;
	}

	/**
	 * put value for a key
	 * @param key String
	 * @param value String
	 */
	public void put(String key, String value) {

		String v = value;
		// Hashtable rejects null values, so a null value is stored as an empty string. A null key
		// still throws NullPointerException.
		if(v == null)
			v = "";
		_Hash.put(key, v);
	}

	/**
	 * Output XML session structure
	 * @return String, the XML String
	 */
	public String toXML() {
		StringBuilder XMLStr = new StringBuilder();

		XMLStr.append("<vplmSession>");

		// Hashtable key order is unspecified, so the order of elements can vary between runs.
		Enumeration Eenum = _Hash.keys();
		while (Eenum.hasMoreElements()) {
			String key = (String) Eenum.nextElement();

			// surtout pas de password
			if (!key.equals("pwd")) {
				// The "pwd" entry is left out here, in toXML(PrintStream) and in
				// toStringWithFilter.
				XMLStr.append("<" + key + " value=\"" + (String) _Hash.get(key)
						+ "\"/>\n");
			}
		}

		XMLStr.append("</vplmSession>");

		return (XMLStr.toString());
	}

	/**
	 * output XML session structure
	 * @param ps PrintStream
	 */
	public void toXML(PrintStream ps)
	{
		ps.print("<vplmSession>");

		Enumeration Eenum = _Hash.keys();
		while (Eenum.hasMoreElements())
		{
			String key = (String) Eenum.nextElement();

			// surtout pas de password
			if(!key.equals("pwd"))
			{
				XMLUtil.printlnSimpleTagValue(ps,key,"value",(String) _Hash.get(key));

			}
		}

		ps.print("</vplmSession>");

	}

	/**
	 * @return String the session entries as key="value"; pairs, without the password
	 */
	public String toStringWithFilter()
	{
		StringBuilder XMLStr = new StringBuilder();
		Enumeration Eenum = _Hash.keys();
		while (Eenum.hasMoreElements())
		{
			String key = (String) Eenum.nextElement();
			String value = (String) _Hash.get(key);

			// surtout pas de password
			if (!key.equals("pwd"))
			{
				XMLStr.append(key+"="+"\""+value+"\";");
			}
		}

		return (XMLStr.toString());

	}

}
