/*
 * Error for bad definitions. The three-part constructor builds a message such as "Definition error
 * on type=-5 id=X : info" and adds it through addMessage.
 */
package com.calnera.vplm.parameterizationDefinition;

import matrix.util.MatrixException;

public class DefinitionException extends MatrixException 
{
	public DefinitionException(String msg) {
		super(msg);
	}
	public DefinitionException(int type, String name, String info) 
	{
		super();
		StringBuffer sb = new StringBuffer(256);
		sb.append("Definition error on type=");
		sb.append(type);
		sb.append(" id=");
		sb.append(name);
		sb.append(" : ");
		sb.append(info);
		addMessage(sb.toString());
	}
}
