/*
 * Column node that holds one widget size read by name. -1 means unset, and merging copies the size
 * from another column definition only while this one is still unset.
 */
package com.calnera.vplm.parameterizationDefinition;

import com.calnera.jsystem.xml.IReader;
import com.calnera.jsystem.xml.ReaderException;

public class ColumnDefinition extends ParameterizationDefinition 
{
	static final String WIDGET_SIZE_FLAG	= "widgetSize";
	
	private int _widgetSize = -1;
	
	ColumnDefinition(String id, int definitionType, IReader reader, ParameterizationDefinition parent) throws ReaderException, DefinitionException
	{
		super(id, definitionType, reader, parent);
	}
	
	protected String[] getMemberNames() 
	{
		return new String[] {WIDGET_SIZE_FLAG};
	}

	protected String[] getMemberValues() 
	{
		return new String[] {String.valueOf(_widgetSize)};
	}

	/**
	 * An unparsable size gives -1, the same as unset.
	 */
	protected boolean setValue(String name, String value) 
	{
		if (super.setValue(name, value))
			return true;
		if (WIDGET_SIZE_FLAG.equals(name)) {
			try {
				_widgetSize = Integer.valueOf(value).intValue();
			} catch (Exception e) {
				_widgetSize = -1;
			}
			return true;
		}
		return false;
	}
	
	public int getWidgetSize() {return _widgetSize;}
	
	/**
	 * Example: an own size of -1 merged with a column of size 120 becomes 120, while an own size
	 * of 80 stays 80. A null column or one of another type changes nothing.
	 */
	protected void mergeMembersWith(ParameterizationDefinition column) 
	{
		// The cast is to ColumnDefinition, matching the TYPE_COLUMN type being checked.
		if (_widgetSize < 0 && column != null && column.getType() == DefinitionFactory.TYPE_COLUMN)
			_widgetSize = ((ColumnDefinition)column).getWidgetSize();
	}

}
