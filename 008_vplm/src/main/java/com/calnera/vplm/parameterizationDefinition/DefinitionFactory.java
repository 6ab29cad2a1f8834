/*
 * Turns element names into definition objects and numeric type codes. Known names have fixed
 * negative codes. Any other name is stored in a static list when first met and gets its list index
 * as a non-negative code, so those codes depend on the order names are met. One factory method
 * reads from an XML reader at an element; the other reads from a row of a string table.
 */
package com.calnera.vplm.parameterizationDefinition;

import com.calnera.jsystem.xml.IReader;
import com.calnera.jsystem.xml.ReaderException;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;

public final class DefinitionFactory 
{
	static final String STR_ROOT = "ROOT";
	
	public static final String STR_DOMAIN = "Domain"; //Domain
	public static final String STR_FAMILY = "Family"; //Family
	static final String STR_PARAMETER = "Parameter"; //Parameter
	static final String STR_ARGUMENT = "Argument"; //Argument
	static final String STR_VALUE = "Value"; //Value
	public static final String STR_CONSTANT = "Constant"; //Constant
	static final String STR_COLUMN = "Column"; //Column
	static final String STR_UIVALUECHECK = "UIValueCheck";
	
	
	/**
	 * Holds every unknown type name seen so far. A name's index is its type code, and the list
	 * only grows, by one name at a time.
	 */
	private static String[] _unexpectedTypes = new String[0];
	
	/**
	 * Known codes are negative so they never clash with the non-negative indexes of unknown names.
	 */
	public static final int TYPE_ROOT = -1;
	public static final int TYPE_DOMAIN = -2;
	public static final int TYPE_FAMILY = -3;
	public static final int TYPE_PARAMETER = -4;
	public static final int TYPE_ARGUMENT = -5;
	public static final int TYPE_VALUE = -6;
	public static final int TYPE_CONSTANT = -7;
	public static final int TYPE_COLUMN = -8;
	public static final int TYPE_UIVALUECHECK = -9;

	
	
	
	static ParameterizationDefinition getNewDefinition(IReader reader, String definitionID, ParameterizationDefinition parent) throws ReaderException, DefinitionException
	{	
		ParameterizationDefinition pd;
		String xmlTypeName = reader.getLocalName();
		
		// Attributes are copied before the definition is built and applied afterwards. They are
		// therefore set last, after anything read from the subtree.
		String[] attributeNames = new String[0];
		String[] attributeValues = new String[0];
		for(int i=0;i<reader.getAttributeCount();i++) {
			attributeNames = StringUtilities.addString(attributeNames, reader.getAttributeLocalName(i));
			attributeValues = StringUtilities.addString(attributeValues, reader.getAttributeValue(i));
		}
		
		pd = null;
		if (STR_DOMAIN.equals(xmlTypeName))
			pd = new DomainDefinition(definitionID, TYPE_DOMAIN, reader.subtree(), parent);
		else if (STR_FAMILY.equals(xmlTypeName))
			pd = new FamilyDefinition(definitionID, TYPE_FAMILY, reader.subtree(), parent);
		else if (STR_PARAMETER.equals(xmlTypeName))
			pd = new ParameterDefinition(definitionID, TYPE_PARAMETER, reader.subtree(), parent);
		else if (STR_ARGUMENT.equals(xmlTypeName))
			pd = new ArgumentDefinition(definitionID, TYPE_ARGUMENT, reader.subtree(), parent);
		else if (STR_VALUE.equals(xmlTypeName))
			pd = new ValueDefinition(definitionID, TYPE_VALUE, reader.subtree(), parent);
		else if (STR_CONSTANT.equals(xmlTypeName))
			pd = new ConstantDefinition(definitionID, TYPE_CONSTANT, reader.subtree(), parent);
		else if (STR_COLUMN.equals(xmlTypeName))
			pd = new ColumnDefinition(definitionID, TYPE_COLUMN, reader.subtree(), parent);
		else if (STR_UIVALUECHECK.equals(xmlTypeName))
			pd = new UIValueCheckDefinition(definitionID, TYPE_UIVALUECHECK, reader.subtree(), parent);
		else
			pd = new GenericItemDefinition(definitionID, newUnexpectedType(xmlTypeName), reader.subtree(), parent);
		
		// The result of setValue is ignored, so attributes no class recognizes are dropped without
		// an error.
		for (int i=0; i<attributeNames.length; i++) {
			pd.setValue(attributeNames[i], attributeValues[i]);
		}
		
		return pd;
	}
	
	/**
	 * entries[id][0] holds the type name. "CATEGORY" and "COLLECTION" are taken as Domain and
	 * Family. Every other name, including Parameter, becomes a generic item.
	 */
	static ParameterizationDefinition getNewDefinition(String definitionID, String[][] entries, int id, ParameterizationDefinition parent) throws DefinitionException
	{	
		ParameterizationDefinition pd = null;
		String xmlTypeName = entries[id][0];
		if ("CATEGORY".equals(xmlTypeName) || STR_DOMAIN.equals(xmlTypeName))
			pd = new DomainDefinition(definitionID, TYPE_DOMAIN, entries, id, parent);
		else if ("COLLECTION".equals(xmlTypeName) || STR_FAMILY.equals(xmlTypeName))
			pd = new FamilyDefinition(definitionID, TYPE_FAMILY, entries, id, parent);
		else
			pd = new GenericItemDefinition(definitionID, newUnexpectedType(xmlTypeName), entries, id, parent);
			
		return pd;
	}
	
    // Registers an unknown type name and returns its index (non-negative type number)
    private static int newUnexpectedType(String name) 
    {
    	// A name already present returns its existing index. Example: "Foo" gets 0, then "Bar"
    	// gets 1, and "Foo" again returns 0.
    	for (int i=0; i<_unexpectedTypes.length; i++)
    		if (_unexpectedTypes[i].equals(name)) 
    			return i;
    	String[] newTab = new String[_unexpectedTypes.length+1];
    	for (int i=0; i<_unexpectedTypes.length; i++)
    		newTab[i] = _unexpectedTypes[i];
    	newTab[_unexpectedTypes.length] = name;
    	_unexpectedTypes = newTab;
    	return _unexpectedTypes.length-1;
    }
	
	/**
	 * Reverse of getTypeNb. A negative code that is not known, or an index past the list, gives
	 * "ERROR".
	 */
	public static String getTypeName(int type)
	{
		switch (type) {
		case TYPE_ROOT: return STR_ROOT;
		case TYPE_DOMAIN: return STR_DOMAIN;
		case TYPE_FAMILY: return STR_FAMILY;
		case TYPE_PARAMETER: return STR_PARAMETER;
		case TYPE_ARGUMENT: return STR_ARGUMENT;
		case TYPE_VALUE: return STR_VALUE;
		case TYPE_CONSTANT: return STR_CONSTANT;
		case TYPE_COLUMN: return STR_COLUMN;
		case TYPE_UIVALUECHECK: return STR_UIVALUECHECK;
		}
		if (type >= 0 && type < _unexpectedTypes.length)
			return _unexpectedTypes[type];
		return "ERROR";
	}
	
	/**
	 * Looks a name up without registering it. A name that is neither known nor registered, or
	 * null, gives -1000000.
	 */
	public static int getTypeNb(String type)
	{
		if (STR_ROOT.equals(type))
			return TYPE_ROOT;
		if (STR_DOMAIN.equals(type))
			return TYPE_DOMAIN;
		if (STR_FAMILY.equals(type))
			return TYPE_FAMILY;
		if (STR_PARAMETER.equals(type))
			return TYPE_PARAMETER;
		if (STR_ARGUMENT.equals(type))
			return TYPE_ARGUMENT;
		if (STR_VALUE.equals(type))
			return TYPE_VALUE;
		if (STR_CONSTANT.equals(type))
			return TYPE_CONSTANT;
		if (STR_COLUMN.equals(type))
			return TYPE_COLUMN;
		if (STR_UIVALUECHECK.equals(type))
			return TYPE_UIVALUECHECK;
		for (int i=0; i<_unexpectedTypes.length; i++)
			if (_unexpectedTypes[i].equals(type))
				return i;
		return -1000000;
	}


}
