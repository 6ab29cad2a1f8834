/*
 * Describes one parameter: its owning domain ID, implementation, cache and auto-update flags, and
 * an upgrade action. The reader constructor adds each instance to a static list shared by all
 * parameter definitions, skipping an entry whose ID and domain ID are already present.
 * getParameterDefinitions passes that whole list through DefinitionFilter for the caller's
 * context, then keeps one domain's entries in position order. flush empties the list.
 * makeConsistent fills an empty domain ID from the nearest previous domain-type item.
 */
package com.calnera.vplm.parameterizationDefinition;

import com.calnera.jsystem.xml.IReader;
import com.calnera.jsystem.xml.ReaderException;

import matrix.db.Context;

public final class ParameterDefinition extends ParameterizationDefinition {
	/**
	 * getMemberValues writes these codes as "nothing", "init" and "deploy"; setValue reads back
	 * only the last two.
	 */
	public static final int DO_NOTHING_ON_UPGRADE = 0;
	public static final int REINIT_ON_UPGRADE = 1;
	public static final int REDEPLOY_ON_UPGRADE = 2;
	
	private static final String FLAG_DOMAINID = "domainID"; 
	private String _domainID = "";
	private static final String FLAG_IMPLEMENTATION = "implementation";
	private String _implementation = DEFAULT_IMPLEMENTATION;
	private static final String FLAG_IMPLEMENTATIONCACHE = "implCache";
	private boolean _implementationCache = false;
	private static final String FLAG_AUTOUPDATE = "autoUpdate";
	private boolean _autoUpdate = false;
	private static final String FLAG_UPGRADEACTION = "upgradeAction";
	private int _upgradeAction = DO_NOTHING_ON_UPGRADE;
	
	ParameterDefinition(final String id, final int position, final IReader reader, final ParameterizationDefinition previousItem) throws ReaderException, DefinitionException {
		super(id, position, reader, previousItem);

		// Added to the shared registry; an entry with the same ID and domain ID already registered
		// is kept and this one is not added.
		addParameterDefinition(this);
	}

	@Override
	protected String[] getMemberNames() {
		return new String[] { FLAG_DOMAINID, FLAG_IMPLEMENTATION, FLAG_IMPLEMENTATIONCACHE, FLAG_AUTOUPDATE, FLAG_UPGRADEACTION };
	}

	@Override
	protected String[] getMemberValues() {
		String stringUpgradeAction;
		// Any code other than the two named ones is written as "nothing".
		if(_upgradeAction == REINIT_ON_UPGRADE) {
			stringUpgradeAction = "init";
		} else if(_upgradeAction == REDEPLOY_ON_UPGRADE) {
			stringUpgradeAction = "deploy";
		} else {
			stringUpgradeAction = "nothing";
		}
		return new String[] { _domainID, _implementation, String.valueOf(_implementationCache), String.valueOf(_autoUpdate), stringUpgradeAction };
	}

    @Override
    protected boolean setValue(final String nodeName, final String content) {
        if (super.setValue(nodeName, content)) {
            return true;
        }
        if (FLAG_IMPLEMENTATION.equals(nodeName)) {
            _implementation = content;
        } else if (FLAG_IMPLEMENTATIONCACHE.equals(nodeName)) {
            _implementationCache = "true".equalsIgnoreCase(content);
        } else if (FLAG_AUTOUPDATE.equals(nodeName)) {
        	_autoUpdate = "true".equalsIgnoreCase(content);
        } else if (FLAG_UPGRADEACTION.equals(nodeName)) {
        	// Matching ignores letter case. Any other text leaves the current action unchanged, so
        	// it stays at DO_NOTHING_ON_UPGRADE or an earlier setting.
        	if("init".equalsIgnoreCase(content)) {
        		_upgradeAction = REINIT_ON_UPGRADE;
        	} else if("deploy".equalsIgnoreCase(content)) {
        		_upgradeAction = REDEPLOY_ON_UPGRADE;
        	}
        } else {
            return false;
        }
        return true;
    }
	
	@Override
	protected boolean makeConsistent() {
    	super.makeConsistent();

    	// Example: domain D1, then a family, then this parameter with no domain ID. The walk
    	// passes the family, reaches D1 and sets the domain ID to "D1".
    	if("".equals(_domainID)) {
			ParameterizationDefinition parent = this;
			while(true) {
				parent = parent.getPreviousItem();
				if(parent == null) {
					break;
				}
				// -2 is the domain item type
				if(parent.getType() == -2) {
					_domainID = parent.getID();
					break;
				}
			}
			// Returns false only when no domain ancestor exists; the domain ID then stays empty.
			return parent != null;
    	}
    	return true;
	}

	public final String getDomainID() {
		return _domainID;
	}
	
	public final String getImplementation() {
		return _implementation;
	}

	public final boolean getAutoUpdate() {
		return _autoUpdate;
	}
	
	public final boolean getImplementationCache() {
		return _implementationCache;
	}
	
	public final int getUpgradeAction() {
		return _upgradeAction;
	}
	
	@Override
	protected void mergeMembersWith(final ParameterizationDefinition otherDefinition) {
    	// Flags are ORed: true on either definition stays true. The cast throws if the other
    	// definition is not a ParameterDefinition.
    	if(((ParameterDefinition)otherDefinition)._implementationCache) {
    		_implementationCache = true;
    	}
    	if(((ParameterDefinition)otherDefinition)._autoUpdate) {
    		_autoUpdate = true;
    	}
	}
	
	// ParameterDefinition Static access tools
	private static ParameterizationDefinition[] _parameterDefinitions = new ParameterDefinition[0];
	
	/**
	 * Linear scan over the registry, so each add costs time proportional to the number already
	 * registered.
	 */
	public static synchronized void addParameterDefinition(ParameterDefinition pd) {
		boolean found = false;
		for(ParameterizationDefinition cur : _parameterDefinitions) {
			// The cast holds because this method is the only one that adds to the list.
			if(cur.getID().equals(pd.getID()) && ((ParameterDefinition)cur).getDomainID().equals(pd.getDomainID())) {
				found = true;
				break;
			}
		}
		if(!found) {
			_parameterDefinitions = addDefinition(_parameterDefinitions, pd);
		}
	}
	/**
	 * After this, lookups find nothing until new parameter definitions are constructed.
	 */
	public static synchronized void flush() {
		_parameterDefinitions = new ParameterDefinition[0];
	}
	/**
	 * applicationID must be non-null. The filtering and sorting run over the whole registry on
	 * every call, before the domain match, so results come back in position order. The result is
	 * empty when nothing matches.
	 */
	public static synchronized ParameterDefinition[] getParameterDefinitions(Context ctx, String applicationID) {
		ParameterDefinition[] parameterDefinitions = new ParameterDefinition[0];
		ParameterizationDefinition[] allParameterDefinitions = DefinitionFilter.filterAndSortDefinitions(ctx, _parameterDefinitions);
		for(ParameterizationDefinition definition : allParameterDefinitions) {
			if(applicationID.equals(((ParameterDefinition)definition).getDomainID())) {
				ParameterDefinition[] tmpParams = new ParameterDefinition[parameterDefinitions.length+1];
				for(int i = 0 ; i < parameterDefinitions.length ; i++) {
					tmpParams[i] = parameterDefinitions[i];
				}
				tmpParams[parameterDefinitions.length] = (ParameterDefinition)definition;
				parameterDefinitions = tmpParams;
			}
		}
		return parameterDefinitions;
	}
	/**
	 * Returns the first match in position order, or null. Each call filters the registry again.
	 */
	public static synchronized ParameterDefinition getParameterDefinition(Context ctx, String applicationID, String parameterID) {
		for(ParameterDefinition pd : getParameterDefinitions(ctx, applicationID)) {
			if(parameterID.equals(pd.getID())) {
				return pd;
			}
		}
		return null;
	}
}
