/*
 * Holds one migration entry, which is a role, organization, project or context: a name, a type
 * code, a list of parent names without repeats, and optional family, solution, accreditation and
 * visibility strings. The type code picks the property name that getModifyProperty returns. Each
 * text getter returns an empty string until its field is set. Each setter ignores null, so a null
 * can never clear a value set earlier.
 */
package com.calnera.vplm.posmigrate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import matrix.util.StringList;

public class MigrationRole
{
	/**
	 * maturities and visibilities are parallel lists: the same index names the same level,
	 * lowercase in maturities and capitalized in visibilities.
	 */
	private static final List maturities;
	private static final List visibilities;

	/**
	 * Indexed by the type code, so its order must match the _g constants; _gCTX maps to the same
	 * property as _gROLE.
	 */
	private static final String[] _props = {"asarole", "asanorg", "asaproject", "asarole"};
	private static final String VOID = "";
	
	public static final int _gROLE = 0;
	public static final int _gORG  = 1;
	public static final int _gPRJ  = 2;	
	public static final int _gCTX  = 3;
	
	private String _name;
	private int _type;
	private StringList _parents;
	private String _family;
	private String _solution;
	private String _accreditation;
	private String _visibility;
		
	public MigrationRole(String name)
	{
		_name = name;
		_type  = _gROLE;
		_parents = new StringList();
	}

	/**
	 * Only 0 to 3 are accepted, which keeps the _props lookup in getModifyProperty within bounds.
	 */
	public void setType(int value) throws IllegalArgumentException
	{
		if(value >= _gROLE && value <= _gCTX)
		{
			_type = value;
			return;
		}
		
		throw new IllegalArgumentException("Unexpected type (" + value + ") on MigrationObject [" + _name + "]");
	}
	
	public String getName() {return _name;}
	public int getType() {return _type;}
	public String getModifyProperty() {return _props[_type];}

	/**
	 * Null, empty and repeated names are skipped; the others keep the order they were added in.
	 */
	public void addParent(String value)
	{
		if(value != null && value.length() > 0 && !_parents.contains(value))
			_parents.add(value);
	}
	
	public Iterator getParentsIterator(){return _parents.iterator();} 
	
	
	public String getFamily() {return _family == null ? VOID: _family;}
	
	public void setFamily(String value)
	{
		if(value == null)
			return;

		_family = value;
	}

	public String getSolution() {return _solution == null ? VOID: _solution;}
	
	public void setSolution(String value)
	{
		if(value == null)
			return;

		_solution = value;
	}
	
	public String getAccreditation() {return _accreditation == null ? VOID: _accreditation;}
	
	public void setAccreditation(String value)
	{
		if(value == null)
			return;

		_accreditation = value;
	}
	
	
	public String getVisibility(){return _visibility == null ? VOID: _visibility;}
	
	// Accepts a maturity or a visibility name and stores the matching visibility name; unknown values are ignored
	public void setVisibility(String value)
	{
		if(value == null)
			return;
		
		// Example: "protected" is at index 1 in maturities, so "Protected" is stored; "Protected"
		// misses maturities but matches index 1 in visibilities.
		int index = maturities.indexOf(value);
		
		if(index < 0)
			index = visibilities.indexOf(value);
		
		if(index < 0)
			return;
		
		_visibility = (String)visibilities.get(index);
		
	}
	
	static
	{
		List buf = new ArrayList();

		buf.add("Public");
		buf.add("Protected");
		buf.add("Private");
		visibilities = Collections.unmodifiableList(buf);
		
		buf = new ArrayList();
		buf.add("public");
		buf.add("protected");
		buf.add("private");
		maturities = Collections.unmodifiableList(buf);
	}	
}
