/*
 * Argument node of a parameterization definition. setValue receives the argument's type, input
 * widget, default, maximum length, editable and inactive settings by name. makeConsistent then
 * corrects the input and default to fit the type. getMemberNames and getMemberValues return arrays
 * that pair up by position.
 */
package com.calnera.vplm.parameterizationDefinition;

import com.calnera.jsystem.xml.IReader;
import com.calnera.jsystem.xml.ReaderException;

/*
 * 
 * Argument
 * type		: string | integer | natural | real | boolean | date | timestamp
 * input	: combobox | comboboxmultiselect | radio | textfield | checkbox | calendar | clearableCalendar, allowed values depending on type
 * default	: string (in case of integer or real, string containing the value accepted)
 * maxLength: limits the maximum number of character associated with that argument (case of string fields) 
 */
public final class ArgumentDefinition extends ParameterizationDefinition
{
	/**
	 * These two strings are the only defaults makeConsistent keeps for a boolean argument.
	 */
	public static final String CHECKED = "Enabled";
	public static final String UNCHECKED = "Disabled";
	
	public static final String TYPE_STRING = "string";
	public static final String TYPE_INTEGER = "integer";
	public static final String TYPE_NATURAL = "natural";
	public static final String TYPE_REAL = "real";
	public static final String TYPE_BOOLEAN = "boolean";
	public static final String TYPE_DATE = "date";
	public static final String TYPE_TIMESTAMP = "timestamp";
	
	
	public static final String INPUT_COMBOBOX = "combobox";
	public static final String INPUT_COMBOBOXMULTISELECT = "comboboxmultiselect";
	public static final String INPUT_RADIO = "radio";
	public static final String INPUT_TEXTFIELD = "textfield";
	public static final String INPUT_CHECKBOX = "checkbox";
	public static final String INPUT_CALENDAR = "calendar";
	public static final String INPUT_CLEARCAL = "clearableCalendar";

	private static final String FLAG_ARGUMENTTYPE = "type";
	private String _argumentType = "";
	
	private static final String FLAG_INPUT = "input";
	private String _input = "";
	
	private static final String FLAG_DEFAULT = "default";
	private String _default = "";
	
	private static final String FLAG_MAXLENGTH = "maxLength";
	/**
	 * 0 means no limit, since truncation in makeConsistent applies only when the value is above 0.
	 */
	private int _maxLength = 0;
	
	private static final String FLAG_EDITABLE = "editable";
	private boolean _editable = true;
	
	private static final String FLAG_INACTIVE = "inactive";
	private boolean _inactive = false;

	
	ArgumentDefinition(String id, int argType, IReader reader, ParameterizationDefinition parent) throws ReaderException, DefinitionException
	{
		super(id, argType, reader, parent);
	}
	
	/**
	 * The order here must match getMemberValues, because the two arrays are read pairwise.
	 */
	protected String[] getMemberNames()
	{
		return new String[] {FLAG_ARGUMENTTYPE, FLAG_INPUT, FLAG_DEFAULT, FLAG_MAXLENGTH, FLAG_EDITABLE, FLAG_INACTIVE};
	}

	protected String[] getMemberValues() {
		return new String[] {_argumentType, _input, _default, String.valueOf(_maxLength), String.valueOf(_editable), String.valueOf(_inactive)};
	}
	
	
	/**
	 * The base class gets the first chance at each name. The method returns true when the name was
	 * consumed and false when it is unknown.
	 */
	protected boolean setValue(String name, String value) 
	{
		if (super.setValue(name, value))
			return true;
		else if (FLAG_ARGUMENTTYPE.equals(name))
			_argumentType = value;
		else if (FLAG_DEFAULT.equals(name))
			_default = value;
		else if (FLAG_INPUT.equals(name))
			_input = value;
		else if (FLAG_MAXLENGTH.equals(name)) {
			// A non-numeric value such as "abc" gives 0, which means no length limit.
			try {
				_maxLength = Integer.valueOf(value).intValue();
			} catch (Exception e) {
				_maxLength = 0;
			}
		} else if (FLAG_EDITABLE.equals(name)) {
				// Any value except "false" (in any case) keeps the argument editable; "FALSE"
				// disables it, "no" does not.
				_editable = (!"false".equalsIgnoreCase(value));
		} else if (FLAG_INACTIVE.equals(name)) {
			// Only "true" (in any case) sets inactive, so "yes" leaves it false.
			_inactive = ("true".equalsIgnoreCase(value));
		}else
			return false;
		return true;
	}

	protected boolean makeConsistent() 
	{
		super.makeConsistent();
		
		// A string argument may also use a checkbox. Any other input falls back to textfield.
		if (TYPE_STRING.equals(_argumentType)) {
			if (! INPUT_COMBOBOXMULTISELECT.equals(_input) && ! INPUT_COMBOBOX.equals(_input) && ! INPUT_RADIO.equals(_input) && ! INPUT_TEXTFIELD.equals(_input) && ! INPUT_CHECKBOX.equals(_input))
				_input = INPUT_TEXTFIELD;
			// Example: with maxLength 3, the default "abcdef" becomes "abc".
			if (_maxLength > 0 && _default.length() > _maxLength)
				_default = _default.substring(0, _maxLength);
		} else if (TYPE_INTEGER.equals(_argumentType) || TYPE_NATURAL.equals(_argumentType)) {
			// Only an empty default is replaced with "0"; a non-empty default is not checked here.
			if ("".equals(_default))
				_default = String.valueOf(0);
			if (! INPUT_COMBOBOXMULTISELECT.equals(_input) && ! INPUT_COMBOBOX.equals(_input) && ! INPUT_RADIO.equals(_input) && ! INPUT_TEXTFIELD.equals(_input))
				_input = INPUT_TEXTFIELD;
		} else if (TYPE_REAL.equals(_argumentType)) {
			if ("".equals(_default))
				_default = String.valueOf(0.0);
			if (! INPUT_COMBOBOXMULTISELECT.equals(_input) && ! INPUT_COMBOBOX.equals(_input) && ! INPUT_RADIO.equals(_input) && ! INPUT_TEXTFIELD.equals(_input))
				_input = INPUT_TEXTFIELD;
		} else if (TYPE_BOOLEAN.equals(_argumentType)) {
			// Any default other than the two exact strings becomes Disabled, so "true" turns into
			// "Disabled".
			if ("".equals(_default) || !(_default.equals(UNCHECKED) || _default.equals(CHECKED)))
				_default = UNCHECKED;
			if (! INPUT_COMBOBOXMULTISELECT.equals(_input) && ! INPUT_COMBOBOX.equals(_input) && ! INPUT_RADIO.equals(_input) && ! INPUT_CHECKBOX.equals(_input))
				_input = INPUT_CHECKBOX;
		} else if (TYPE_DATE.equals(_argumentType) || TYPE_TIMESTAMP.equals(_argumentType)) {
			// Date and timestamp defaults are left as they are; only the input is forced to a
			// calendar.
			if (! INPUT_CALENDAR.equals(_input)
					 &&! INPUT_CLEARCAL.equals(_input) )
				_input = INPUT_CALENDAR;
		} else {
			// An empty or unknown type becomes string, and the method runs again so the string
			// branch applies. The second run repeats super.makeConsistent and ends because the
			// type now matches.
			_argumentType = TYPE_STRING;
			return makeConsistent();
		}
		
		return true;
	}
	
	public final String getArgumentType() {return _argumentType;}
	public final String getInput() {return _input;}
	public final String getDefault() {return _default;}
	public final int getMaxLength() {return _maxLength;}
	public final boolean getEditable() {return _editable;}
	public final boolean getInactive() {return _inactive;}

}
