/*
 * Holds one text member, js, taken from the node of that name once the base class declines it. The
 * name and value arrays expose it as the single member.
 */
package com.calnera.vplm.parameterizationDefinition;

import com.calnera.jsystem.xml.IReader;
import com.calnera.jsystem.xml.ReaderException;

public class UIValueCheckDefinition extends ParameterizationDefinition {
    private static final String FLAG_JS = "js";
    private String _js = "";

    UIValueCheckDefinition(final String id, final int position, final IReader reader, final ParameterizationDefinition previousItem) throws ReaderException, DefinitionException {
        super(id, position, reader, previousItem);
    }

    @Override
    protected String[] getMemberNames() {
        return new String[] { FLAG_JS };
    }

    @Override
    protected String[] getMemberValues() {
        return new String[] { _js };
    }

    /**
     * Returns false for any other node, telling the caller it was not consumed; js stays empty if
     * never set.
     */
    @Override
    protected boolean setValue(final String nodeName, final String content) {
        if (super.setValue(nodeName, content)) {
            return true;
        }
        if (FLAG_JS.equals(nodeName)) {
            _js = content;
        } else {
            return false;
        }
        return true;
    }

    public final String getJS() {
        return _js;
    }
}
