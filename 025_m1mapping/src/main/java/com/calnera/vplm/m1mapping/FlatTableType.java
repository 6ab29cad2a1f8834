package com.calnera.vplm.m1mapping;

import matrix.db.Context;
import matrix.db.ErrorObject;
import matrix.util.MatrixException;

/**
 * <p> Java Class mapping the VPLM FlatTableType
 * <p> Usage :  this object is just a placeholder for an M1FlatTableType name
 * 
 */
public class FlatTableType extends ErrorObject<FlatTableType>
{

	private static final long serialVersionUID = 1L;
	
	
	/**
	 ** <p> Constructor with M1 object name
     * 
	 */
	public FlatTableType(String name)
	{
		// Holds only the flat table name; lookups read it back through getName.
		super(name);
	}

	@Override
	public void close(Context context) throws MatrixException
	{
		// Not a database object: open, close and getIcon all throw instead of acting.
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
