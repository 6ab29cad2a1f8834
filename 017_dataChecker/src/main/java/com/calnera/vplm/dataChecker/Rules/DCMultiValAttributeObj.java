package com.calnera.vplm.dataChecker.Rules;

import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE_MULTIVALUATED;

/**
 * One multivaluated attribute of a mapped entity: the selectable of its values, the selectable
 * of their ranks, both read on the M1 connections that carry the values, and its mapping.
 */
public class DCMultiValAttributeObj
{
	private String _attName;
	private String _attRank;
	private Mapping_VPLM_SIMPLE_MULTIVALUATED _mapping;

	/**
	 * The values are kept as given, null included. There are no setters, so they are fixed here.
	 */
	public DCMultiValAttributeObj(String attName, String attRank, Mapping_VPLM_SIMPLE_MULTIVALUATED mapping)
	{
		_attName = attName;
		_attRank = attRank;
		_mapping = mapping;
	}

	public String getAttName()
	{
		return _attName;
	}

	public String getAttRank()
	{
		return _attRank;
	}

	public Mapping_VPLM_SIMPLE_MULTIVALUATED getMapping()
	{
		return _mapping;
	}
}
