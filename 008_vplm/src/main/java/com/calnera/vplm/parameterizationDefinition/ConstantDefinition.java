/*
 * Constant node that carries one string read from the "value" attribute. The string is empty until
 * it is set.
 */
package com.calnera.vplm.parameterizationDefinition;

import com.calnera.jsystem.xml.IReader;
import com.calnera.jsystem.xml.ReaderException;

public final class ConstantDefinition extends ParameterizationDefinition 
{
	private static final String FLAG_VALUE = "value";
	private String _constantValue = "";

	ConstantDefinition(String id, int constantType, IReader reader, ParameterizationDefinition parent) throws ReaderException, DefinitionException
	{
		super(id, constantType, reader, parent);
	}
	
	protected String[] getMemberNames() {
		return new String[] {FLAG_VALUE};
	}

	protected String[] getMemberValues() {
		return new String[] {_constantValue};
	}

	/**
	 * Returns false for names neither the base class nor this class knows, so the caller can tell
	 * the attribute was not taken.
	 */
	protected boolean setValue(String name, String value) 
	{
		if (super.setValue(name, value))
			return true;
		if (FLAG_VALUE.equals(name))
			_constantValue = value;
		else
			return false;
		return true;
	}

	public final String getValue() {return _constantValue;}
}
