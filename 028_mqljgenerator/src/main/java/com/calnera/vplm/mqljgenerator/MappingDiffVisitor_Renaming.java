/*
 * Pairs the old and new owned M1 native objects of a difference by position. A class mismatch at
 * any position aborts generation, and each pair whose names differ is passed to gen.getM1Id.
 */
package com.calnera.vplm.mqljgenerator;

import matrix.db.Context;
import matrix.db.ErrorObject;

class MappingDiffVisitor_Renaming extends MappingDiffVisitor {
	static final Context NCTX = null;
	static final int OLD = 0;
	static final int NEW = 1;

	final protected MQLGenerator gen;

	MappingDiffVisitor_Renaming( MQLGenerator gen )
	{
		this.gen = gen;
	}

	@Override
	void visit_MappingDiff( MappingDiff diff )
	{
		// Runs only when both sides have a mapping, and the loop follows the length of the OLD
		// array.
		if( diff.getMapping(OLD) != null && diff.getMapping(NEW) != null )
		{
			ErrorObject m1_objects[][] = new ErrorObject[2][];

			m1_objects[OLD] = diff.getOwnedM1NativeObjects(OLD);
			m1_objects[NEW] = diff.getOwnedM1NativeObjects(NEW);

			for( int i = 0; i < m1_objects[OLD].length; i++ )
			{
				// Classes are compared exactly, so a subclass on one side counts as a mismatch.
				if( m1_objects[OLD][i].getClass() != m1_objects[NEW][i].getClass() )
				{
					throw new MQLGeneratorException( diff + " : Unexpected type difference between " + m1_objects[OLD][i].getClass().getName() + " and " + m1_objects[NEW][i].getClass().getName() );
				}

				if( m1_objects[OLD][i].getName().equals( m1_objects[NEW][i].getName() ) == false )
				{
					// The returned id is not used here; only the call with the old and new object
					// matters.
					gen.getM1Id( m1_objects[OLD][i], m1_objects[NEW][i] );
				}
			}
		}
	}

	//
	// Hardcoded stuff
	//

	@Override
	void visit_MappingDiff_VPLM_HARDCODED_SIMPLE( MappingDiff_VPLM_HARDCODED_SIMPLE diff )
	{
		ErrorObject m1_objects[][] = new ErrorObject[2][];

		m1_objects[OLD] = diff.getOwnedM1NativeObjects(OLD);
		m1_objects[NEW] = diff.getOwnedM1NativeObjects(NEW);

		// The hardcoded hook runs without checking for mappings, but it does nothing when either
		// side has no native objects, for example an empty OLD array.
		if( m1_objects[OLD].length > 0 && m1_objects[NEW].length > 0 )
		{
			for( int i = 0; i < m1_objects[OLD].length; i++ )
			{
				if( m1_objects[OLD][i].getClass() != m1_objects[NEW][i].getClass() )
				{
					throw new MQLGeneratorException( diff + " : Unexpected type difference between " + m1_objects[OLD][i].getClass().getName() + " and " + m1_objects[NEW][i].getClass().getName() );
				}

				if( m1_objects[OLD][i].getName().equals( m1_objects[NEW][i].getName() ) == false )
				{
					gen.getM1Id( m1_objects[OLD][i], m1_objects[NEW][i] );
				}
			}
		}
	}

}
