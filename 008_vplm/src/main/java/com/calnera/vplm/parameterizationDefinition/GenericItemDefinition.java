/*
 * A definition item with no members of its own: parsing and consistency come entirely from the
 * base class, and it reports empty member name and value arrays.
 */
package com.calnera.vplm.parameterizationDefinition;

import com.calnera.jsystem.xml.IReader;
import com.calnera.jsystem.xml.ReaderException;

public final class GenericItemDefinition extends ParameterizationDefinition {
    GenericItemDefinition(final String id, final int position, final IReader reader, final ParameterizationDefinition previousItem) throws ReaderException, DefinitionException {
        super(id, position, reader, previousItem);
    }

    GenericItemDefinition(final String id, final int position, final String[][] substitutions, final int depth, final ParameterizationDefinition previousItem) throws DefinitionException {
        super(id, position, substitutions, depth, previousItem);
    }

    @Override
    protected String[] getMemberNames() {
        // Empty arrays keep names and values parallel at length zero.
        return new String[0];
    }

    @Override
    protected String[] getMemberValues() {
        return new String[0];
    }
}
