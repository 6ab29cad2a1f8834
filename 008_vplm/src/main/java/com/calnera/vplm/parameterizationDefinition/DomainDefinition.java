/*
 * Holds a domain's settings: a jsp page name, a cache-reload flag and four display sizes. setValue
 * first offers each node to the base class and handles it here only when the base declines it.
 * getMemberNames and getMemberValues return parallel arrays. makeConsistent keeps the sizes only
 * as a complete group, and FamilyDefinition copies them when a family inherits from its enclosing
 * domain.
 */
package com.calnera.vplm.parameterizationDefinition;

import com.calnera.jsystem.xml.IReader;
import com.calnera.jsystem.xml.ReaderException;

public final class DomainDefinition extends ParameterizationDefinition {
    private static final String FLAG_JSP = "jsp";
    private String _jsp = "emxPLMOnlineAdminXPParamDataApplications.jsp";
    private static final String FLAG_RELOADCACHE = "reloadCache";
    private boolean _reloadCache = false;
    private static final String PARAMETERTEXT_SIZE_FLAG = "parameterTextSize";
    private static final String ARGUMENTTEXT_SIZE_FLAG = "argumentTextSize";
    private static final String WIDGET_SIZE_FLAG = "widgetSize";
    private static final String STATUS_SIZE_FLAG = "statusSize";
    /**
     * -1 means unset; makeConsistent here and FamilyDefinition treat any negative size as missing.
     */
    private int _parameterTextSize = -1;
    private int _argumentTextSize = -1;
    private int _widgetSize = -1;
    private int _statusSize = -1;

    DomainDefinition(final String id, final int position, final IReader reader, final ParameterizationDefinition previousItem) throws ReaderException, DefinitionException {
        super(id, position, reader, previousItem);
    }

    DomainDefinition(final String id, final int position, final String[][] substitutions, final int depth, final ParameterizationDefinition previousItem) throws DefinitionException {
        super(id, position, substitutions, depth, previousItem);
    }

    @Override
    protected String[] getMemberNames() {
        // Must stay the same length and order as getMemberValues, since entry i of one names entry
        // i of the other.
        return new String[] { FLAG_JSP, FLAG_RELOADCACHE, PARAMETERTEXT_SIZE_FLAG, ARGUMENTTEXT_SIZE_FLAG, WIDGET_SIZE_FLAG, STATUS_SIZE_FLAG };
    }

    @Override
    protected String[] getMemberValues() {
        return new String[] { _jsp, String.valueOf(_reloadCache), String.valueOf(_parameterTextSize), String.valueOf(_argumentTextSize), String.valueOf(_widgetSize),
                String.valueOf(_statusSize) };
    }

    /**
     * Returns true when this class or the base recognised the node name. A size that does not
     * parse becomes -1 instead of failing.
     */
    @Override
    protected boolean setValue(final String nodeName, final String content) {
        if (super.setValue(nodeName, content)) {
            return true;
        }
        if (FLAG_JSP.equals(nodeName)) {
            _jsp = content;
        } else if (FLAG_RELOADCACHE.equals(nodeName)) {
            _reloadCache = "true".equalsIgnoreCase(content);
        } else if (PARAMETERTEXT_SIZE_FLAG.equals(nodeName)) {
            try {
                // Integer.valueOf throws on null or non-numeric text, which is caught here. For
                // example "12" gives 12, while "abc" or " 12" gives -1.
                _parameterTextSize = Integer.valueOf(content);
            } catch (Exception e) {
                _parameterTextSize = -1;
            }
        } else if (ARGUMENTTEXT_SIZE_FLAG.equals(nodeName)) {
            try {
                _argumentTextSize = Integer.valueOf(content);
            } catch (Exception e) {
                _argumentTextSize = -1;
            }
        } else if (WIDGET_SIZE_FLAG.equals(nodeName)) {
            try {
                _widgetSize = Integer.valueOf(content);
            } catch (Exception e) {
                _widgetSize = -1;
            }
        } else if (STATUS_SIZE_FLAG.equals(nodeName)) {
            try {
                _statusSize = Integer.valueOf(content);
            } catch (Exception e) {
                _statusSize = -1;
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean makeConsistent() {
        super.makeConsistent();
        if (_parameterTextSize < 0 || _statusSize < 0) {
            _parameterTextSize = -1;
            _argumentTextSize = -1;
            _widgetSize = -1;
            _statusSize = -1;
        }
        return true;
    }

    public final String getJSP() {
        return _jsp;
    }

    public final boolean getReloadCache() {
        return _reloadCache;
    }

    /**
     * Package-private; FamilyDefinition reads these sizes when a family has none of its own.
     */
    int getParameterTextSize() {
        return _parameterTextSize;
    }

    int getArgumentTextSize() {
        return _argumentTextSize;
    }

    int getWidgetSize() {
        return _widgetSize;
    }

    int getStatusSize() {
        return _statusSize;
    }

    @Override
    protected void mergeMembersWith(final ParameterizationDefinition otherDefinition) {
        // The reload flag is ORed: true on either definition stays true, and no other field is
        // merged. The cast throws ClassCastException if the other definition is not a
        // DomainDefinition.
        if (((DomainDefinition) otherDefinition)._reloadCache) {
            _reloadCache = true;
        }
    }
}
