/*
 * Holds a family's display settings: an icon, a collab-apps string, four sizes and a
 * start-collapsed flag. setValue parses node text into these fields after the base class declines
 * a node. makeConsistent fills missing sizes by walking back through previous items to the first
 * domain-type item and copying that DomainDefinition's current sizes. The domain's own size reset
 * therefore carries over only if it has already run. mergeMembersWith combines this family with
 * another one, taking the other's sizes and collab apps only where this family lacks them.
 */
package com.calnera.vplm.parameterizationDefinition;

import com.calnera.jsystem.xml.IReader;
import com.calnera.jsystem.xml.ReaderException;

public final class FamilyDefinition extends ParameterizationDefinition {
    private static final String FLAG_ICON = "icon";
    private String _icon = "iconParameterizationDefault.gif";
    private static final String FLAG_COLLABAPPS = "collabApps";
    private String _collabApps = "";
    /**
     * Same node names DomainDefinition uses for its sizes, so the same element names work at both
     * levels.
     */
    static final String PARAMETERTEXT_SIZE_FLAG = "parameterTextSize";
    static final String ARGUMENTTEXT_SIZE_FLAG = "argumentTextSize";
    static final String WIDGET_SIZE_FLAG = "widgetSize";
    static final String STATUS_SIZE_FLAG = "statusSize";
    /**
     * -1 means unset; any negative parameter or status size counts as missing.
     */
    private int _parameterTextSize = -1;
    private int _argumentTextSize = -1;
    private int _widgetSize = -1;
    private int _statusSize = -1;
    private static final String FLAG_STARTCOLLAPSED = "startCollapsed";
    private boolean _startCollapsed = false;

    FamilyDefinition(final String id, final int position, final IReader reader, final ParameterizationDefinition previousItem) throws ReaderException, DefinitionException {
        super(id, position, reader, previousItem);
    }

    FamilyDefinition(final String id, final int position, final String[][] substitutions, final int depth, final ParameterizationDefinition previousItem) throws DefinitionException {
        super(id, position, substitutions, depth, previousItem);
    }

    @Override
    protected String[] getMemberNames() {
        return new String[] { FLAG_ICON, FLAG_COLLABAPPS, PARAMETERTEXT_SIZE_FLAG, ARGUMENTTEXT_SIZE_FLAG, WIDGET_SIZE_FLAG, STATUS_SIZE_FLAG, FLAG_STARTCOLLAPSED };
    }

    @Override
    protected String[] getMemberValues() {
        return new String[] { _icon, _collabApps, String.valueOf(_parameterTextSize), String.valueOf(_argumentTextSize), String.valueOf(_widgetSize),
                String.valueOf(_statusSize), String.valueOf(_startCollapsed) };
    }

    /**
     * Returns true when this class or the base recognised the node name. Unparsable sizes become
     * -1.
     */
    @Override
    protected boolean setValue(final String nodeName, final String content) {
        if (super.setValue(nodeName, content)) {
            return true;
        }
        if (FLAG_ICON.equals(nodeName)) {
            _icon = content;
        } else if (FLAG_COLLABAPPS.equals(nodeName)) {
            _collabApps = content;
        } else if (PARAMETERTEXT_SIZE_FLAG.equals(nodeName)) {
            try {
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
        } else if (FLAG_STARTCOLLAPSED.equals(nodeName)) {
            // Only "true", in any letter case, sets the flag; any other text, including null,
            // clears it.
            _startCollapsed = "true".equalsIgnoreCase(content);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean makeConsistent() {
        // Make sure super class does it
        super.makeConsistent();

        // Make sure sizes are set; if not, inherit from the enclosing domain
        if (_parameterTextSize < 0 || _statusSize < 0) {
            // All four are cleared first, so a family with no domain ancestor ends with every size
            // at -1 rather than a partial set.
            _parameterTextSize = -1;
            _argumentTextSize = -1;
            _widgetSize = -1;
            _statusSize = -1;
            // Example chain: family, then a value item, then a domain. The first step reaches the
            // value item, which is not a domain; the second reaches the domain, copies its four
            // sizes and stops.
            ParameterizationDefinition parent = this;
            while (true) {
                parent = parent.getPreviousItem();
                if (parent == null) {
                    break;
                }
                // -2 is the domain item type
                if (parent.getType() == -2) {
                    // The cast relies on every domain-type item being a DomainDefinition.
                    _parameterTextSize = ((DomainDefinition) parent).getParameterTextSize();
                    _argumentTextSize = ((DomainDefinition) parent).getArgumentTextSize();
                    _widgetSize = ((DomainDefinition) parent).getWidgetSize();
                    _statusSize = ((DomainDefinition) parent).getStatusSize();
                    break;
                }
            }
        }

        // Returns true even when no domain ancestor was found.
        return true;
    }

    public final String getIcon() {
        return _icon;
    }

    public final String getCollabApps() {
        return _collabApps;
    }

    public final boolean getStartCollapsed() {
        return _startCollapsed;
    }

    public int getParameterTextSize() {
        return _parameterTextSize;
    }

    public int getArgumentTextSize() {
        return _argumentTextSize;
    }

    public int getWidgetSize() {
        return _widgetSize;
    }

    public int getStatusSize() {
        return _statusSize;
    }

    @Override
    protected void mergeMembersWith(final ParameterizationDefinition otherDefinition) {
        // Unlike the other merge methods shown, a null or non-family argument is ignored rather
        // than cast.
        if (otherDefinition == null || !(otherDefinition instanceof FamilyDefinition)) {
            return;
        }
        // Handle sizes
        if (_parameterTextSize < 0 || _statusSize < 0) {
            _parameterTextSize = ((FamilyDefinition) otherDefinition).getParameterTextSize();
            _argumentTextSize = ((FamilyDefinition) otherDefinition).getArgumentTextSize();
            _widgetSize = ((FamilyDefinition) otherDefinition).getWidgetSize();
            _statusSize = ((FamilyDefinition) otherDefinition).getStatusSize();
        }
        // An empty collab-apps string counts as unset and is filled from the other family.
        if ("".equals(_collabApps)) {
            _collabApps = ((FamilyDefinition) otherDefinition)._collabApps;
        }
        // The flag stays true only when both families have it true: AND, where DomainDefinition
        // and ParameterDefinition OR their flags.
        _startCollapsed = _startCollapsed && ((FamilyDefinition) otherDefinition)._startCollapsed;
    }
}
