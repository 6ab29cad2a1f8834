/*
 * Holds one command's name, its domain, its definition path and a list of resource names, each
 * paired by index with a registered suite. addResource and removeResource replace both arrays with
 * resized copies, so the two always have the same length, and the array getters return clones so
 * callers can't change the stored pairs.
 */
package com.calnera.vplm.parameterizationDefinition.centralConfiguration;

public class CommandDescription {
	private final String _commandName;
	private final String _domainName;
	private final String _definitionPath;
	/**
	 * These start as empty arrays rather than null, and _regSuites[i] is the suite for
	 * _resourceNames[i].
	 */
	private String[] _resourceNames = new String[0];
	private String[] _regSuites = new String[0];

	private static void debug(String texte) {
		System.out.println(texte);
	}

	CommandDescription(String commandName, String domainName, String def) {
		_commandName = commandName;
		_domainName = domainName;
		_definitionPath = def;
	}

	/**
	 * Duplicates are found by resource name only, so the first suite given for a name is kept.
	 * Adding ("R","S1") and then ("R","S2") leaves one entry, R with S1.
	 */
	void addResource(String resourceName, String regSuite) {
		for (String r : _resourceNames) {
			if (r.equals(resourceName))
				return;
		}
		String[] oldResourceNames = _resourceNames;
		String[] oldRegSuites = _regSuites;
		// Both arrays grow by one. Existing pairs keep their order, and the new pair goes at the
		// end.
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
		// This finds the first index whose name matches. If there is no match, removedIndex ends
		// equal to the length.
		for (removedIndex = 0; removedIndex < _resourceNames.length; removedIndex++) {
			if (_resourceNames[removedIndex].equals(resourceName))
				break;
		}
		if (removedIndex >= _resourceNames.length) return;
		String[] oldResourceNames = _resourceNames;
		String[] oldRegSuites = _regSuites;
		_resourceNames = new String[oldResourceNames.length - 1];
		_regSuites = new String[oldResourceNames.length - 1];
		int newIndex = 0;
		// Every pair except removedIndex is copied down. Removing "B" from [A,B,C] gives [A,C],
		// and the suites shift in the same way.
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

	public String getName() { return _commandName; }
	public String getDomainName() { return _domainName; }
	public String getDefinitionPath() { return _definitionPath; }
	/**
	 * The clones protect the internal arrays, whose index pairing the add and remove methods
	 * depend on.
	 */
	public String[] getResourceNames() { return _resourceNames.clone(); }
	public String[] getRegSuites() { return _regSuites.clone(); }

	void print(String offset) {
		debug(offset + _commandName + "    ->    " + _definitionPath + " (" + _domainName + ")");
		for (int i = 0; i < _resourceNames.length; i++)
			debug(offset + "          " + _resourceNames[i] + " (Registered Suite = " + _regSuites[i] + ")");
	}
}
