package com.calnera.vplm.m1mapping;

import matrix.db.Context;
import matrix.db.ErrorObject;
import matrix.util.MatrixException;

/**
 * <p> Java Class mapping the VPLM ColumnMapping
 * <p> Usage :  this object is just a placeholder for an M1Column name
 * 
 */
public class Column extends ErrorObject<Column>
{

	private static final long serialVersionUID = 1L;

	/**
	 ** <p> Constructor with M1 object name
     * 
	 */
	public Column(String name)
	{
		// The name is the only state kept; lookups such as DynamicMappingManager read it back
		// through getName to resolve the dictionary column.
		super(name);
	}

	@Override
	public void close(Context context) throws MatrixException
	{
		// Never opened as a database object, so open, close and getIcon all throw.
		throw new MatrixException("not implemented");
	}

	@Override
	public byte[] getIcon() throws MatrixException
	{
		throw new MatrixException("not implemented");
	}

	@Override
	public void open(Context context) throws MatrixException
	{
		throw new MatrixException("not implemented");
	}

}
