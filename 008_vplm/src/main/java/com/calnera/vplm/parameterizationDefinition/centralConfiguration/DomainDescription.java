/*
 * Describes one domain: its name, a fixed application-integration flag, and resource names paired
 * by index with registered suites. The add and remove methods rebuild both arrays together so
 * their lengths stay equal, and the getters return copies so the pairing can't be changed from
 * outside.
 */
package com.calnera.vplm.parameterizationDefinition.centralConfiguration;

public class DomainDescription {
	private final String _domainName;
	/**
	 * The flag is set once in the constructor and can't change afterwards.
	 */
	private final boolean _isAppIntDomain;
	private String[] _resourceNames = new String[0];
	private String[] _regSuites = new String[0];

	private static void debug(String texte) {
		System.out.println(texte);
	}

	DomainDescription(String domainName, boolean isAppIntDomain) {
		_domainName = domainName;
		_isAppIntDomain = isAppIntDomain;
	}

	/**
	 * A name already present ends the call with no change, even if a different suite is given.
	 */
	void addResource(String resourceName, String regSuite) {
		for (String r : _resourceNames) {
			if (r.equals(resourceName))
				return;
		}
		String[] oldResourceNames = _resourceNames;
		String[] oldRegSuites = _regSuites;
		// Both arrays are replaced by new arrays one slot longer. Old pairs are copied in order,
		// and the new pair fills the last slot.
		_resourceNames = new String[oldResourceNames.length + 1];
		_regSuites = new String[oldResourceNames.length + 1];
		for (int i = 0; i < oldResourceNames.length; i++) {
			_resourceNames[i] = oldResourceNames[i];
			_regSuites[i] = oldRegSuites[i];
		}
		_resourceNames[oldResourceNames.length] = resourceName;
		_regSuites[oldResourceNames.length] = regSuite;
	}

	void removeResource(String resourceName) {
		if ((_resourceNames == null) || (_resourceNames.length == 0)) return;
		int removedIndex = -1;
		// The search stops at the first matching name. With no match, removedIndex reaches the
		// length.
		for (removedIndex = 0; removedIndex < _resourceNames.length; removedIndex++) {
			if (_resourceNames[removedIndex].equals(resourceName))
				break;
		}
		// An unknown name leaves both arrays untouched.
		if (removedIndex >= _resourceNames.length) return;
		String[] oldResourceNames = _resourceNames;
		String[] oldRegSuites = _regSuites;
		_resourceNames = new String[oldResourceNames.length - 1];
		_regSuites = new String[oldResourceNames.length - 1];
		int newIndex = 0;
		// Every pair except the one at removedIndex is copied into the shorter arrays, keeping its
		// relative order.
		for (int i = 0; i < oldResourceNames.length; i++) {
			if (i < removedIndex) {
				_resourceNames[newIndex] = oldResourceNames[i];
				_regSuites[newIndex] = oldRegSuites[i];
				newIndex++;
			} else if (i > removedIndex) {
				_resourceNames[newIndex] = oldResourceNames[i];
				_regSuites[newIndex] = oldRegSuites[i];
				newIndex++;
			}
		}
	}

	public String getName() { return _domainName; }
	public boolean isAppIntDomain() { return _isAppIntDomain; }
	/**
	 * The returned arrays are clones, so callers such as the page store can't change the domain's
	 * own arrays.
	 */
	public String[] getResourceNames() { return _resourceNames.clone(); }
	public String[] getRegSuites() { return _regSuites.clone(); }

	void print(String offset) {
		// The header line says "not AppIntDomain" when the flag is false, and each resource is
		// listed below it with its suite.
		debug(offset + _domainName + " (" + (_isAppIntDomain?"":"not ") + "AppIntDomain)    ->    ");
		for (int i = 0; i < _resourceNames.length; i++)
			debug(offset + "          " + _resourceNames[i] + " (Registered Suite = " + _regSuites[i] + ")");
	}
}
