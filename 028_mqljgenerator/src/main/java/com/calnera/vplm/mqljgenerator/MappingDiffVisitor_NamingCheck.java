/*
 * Rejects a difference when the name of its NEW dictionary object has characters outside letters,
 * digits, underscore, dot and hyphen, unless the generator's hardcoding registers that object as a
 * naming exception.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;

import java.util.regex.Pattern;

import matrix.db.Context;

class MappingDiffVisitor_NamingCheck extends MappingDiffVisitor {
	static final Context NCTX = null;
	static final int OLD = 0;
	static final int NEW = 1;

	private final MQLGenerator gen;
	private final Pattern pattern;

	MappingDiffVisitor_NamingCheck( MQLGenerator gen )
	{
		this.gen = gen;
		// The star quantifier lets an empty name match.
		this.pattern = Pattern.compile( "[a-zA-Z0-9_.-]*" );
	}

	@Override
	void visit_MappingDiff( MappingDiff diff )
	{
		// Differences without a NEW mapping or owned object are not checked.
		if( diff.getMapping(NEW) != null )
		{
			IVPLMCoreDictionaryBaseObject bo = diff.getOwnedVplmObject( NEW );

			if( bo != null )
			{
				if( !pattern.matcher( bo.getName( NCTX ) ).matches() && !gen.getHardcoding().isRegisteredVplmNamingException( bo ) )
					throw new MQLGeneratorException( "Error on " + diff + " : \"" + bo.getName( NCTX ) + "\" contains at least one unsupported caracter" );
			}
		}
	}
}
