/*
 * Renders one token as a token element, with key and ruletemplate attributes and an empty
 * parameters element. A comment element is added only when the token has a comment.
 */
package com.calnera.vplm.controllevel.io;

import com.calnera.vplm.controllevel.OLCPTokenSource;

/**
 * Writes one token in the form of the certificate files.
 */
public class OLCPWriterXml
{
	private OLCPTokenSource _token = null;

	public OLCPWriterXml(OLCPTokenSource token)
	{
		_token = token;
	}

	public String toXml()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<token key=\"").append(escapeXml(_token.getTokenName())).append("\" ruletemplate=\"").append(_token.getType()).append("\" >\n");
		sb.append("   <parameters/>\n");
		if (_token.getComment() != null)
			sb.append("   <comment>").append(escapeXml(_token.getComment())).append("</comment>\n");
		sb.append("</token>\n");
		return sb.toString();
	}

	private static String escapeXml(String s)
	{
		if (s == null)
			return null;
		// "&" is replaced first so the entities added later are not escaped again: "a<b&c" becomes
		// "a&lt;b&amp;c".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
