package com.calnera.vplm.dataChecker.Rules;

import com.calnera.vplm.m1mapping.Mapping;

import java.util.List;

/**
 * A mapped entity (class or relationship mapping) and the list of its multivaluated
 * attributes ({@link DCMultiValAttributeObj}).
 */
public class DCMultiValAttributeUtil
{
	private Mapping _mapping;
	private List _objList;

	public DCMultiValAttributeUtil(Mapping mapping, List objList)
	{
		_mapping = mapping;
		// The list is held by reference, not copied. Changes the caller makes show through
		// getobjList.
		_objList = objList;
	}

	public Mapping getMapping()
	{
		return _mapping;
	}

	public List getobjList()
	{
		return _objList;
	}
}
