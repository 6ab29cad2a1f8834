/*
 * A definition item built only from a reader, with no members of its own; it reports empty member
 * name and value arrays.
 */
package com.calnera.vplm.parameterizationDefinition;

import com.calnera.jsystem.xml.IReader;
import com.calnera.jsystem.xml.ReaderException;

public final class ValueDefinition extends ParameterizationDefinition {
	ValueDefinition(final String id, final int position, final IReader reader, final ParameterizationDefinition previousItem) throws ReaderException, DefinitionException {
		super(id, position, reader, previousItem);
	}
	
	@Override
	protected String[] getMemberNames() {
		return new String[0];
	}

	@Override
	protected String[] getMemberValues() {
		return new String[0];
	}
}
