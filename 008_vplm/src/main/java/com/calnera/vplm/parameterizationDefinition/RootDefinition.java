/*
 * Top node of the definition tree, built either with the fixed ID "ROOT" or with given values and
 * child domains. It also carries temporary values that package code sets and reads: a reg-suite
 * string and packaging, solution and process lists. reinitFilters restores the three lists to the
 * base defaults. Each list setter turns the exact string "ALL" into an empty array and splits any
 * other text on commas.
 */
package com.calnera.vplm.parameterizationDefinition;

import com.calnera.vplm.parameterizationUtilities.StringUtilities;

public class RootDefinition extends ParameterizationDefinition {
	public RootDefinition() {
		super("ROOT", "ROOT", "Root element of definition tree", new ParameterizationDefinition[0]);
	}

	// tmp definitions
	private String _tmpRegSuite = "";
	void setTmpRegSuite(String regSuite) {
		_tmpRegSuite = regSuite;
	}
	String getTmpRegSuite() {
		return _tmpRegSuite;
	}

	public void reinitFilters() {
		_tmpPackagings = DEFAULT_PACKAGINGS;
		_tmpSolutions = DEFAULT_SOLUTIONS;
		_tmpProcesses = DEFAULT_PROCESSES;
			
	}
	private String[] _tmpPackagings = DEFAULT_PACKAGINGS;
	void setTmpPackagingsString(String packagings) {
		// The match is case-sensitive, so "all" is split like any other text.
		if("ALL".equals(packagings)) {
			_tmpPackagings = new String[0];
		} else {
			_tmpPackagings = StringUtilities.splitString(packagings, ",");
		}
	}
	String[] getTmpPackagings() {
		// Returns a copy, so callers cannot change the stored array.
		return _tmpPackagings.clone();
	}
	
	private String[] _tmpSolutions = DEFAULT_SOLUTIONS;
	void setTmpSolutionsString(String solutions) {
		if("ALL".equals(solutions)) {
			_tmpSolutions = new String[0];
		} else {
			_tmpSolutions = StringUtilities.splitString(solutions, ",");
		}
	}
	String[] getTmpSolutions() {
		return _tmpSolutions.clone();
	}

	private String[] _tmpProcesses = DEFAULT_PROCESSES;
	void setTmpProcessesString(String processes) {
		if("ALL".equals(processes)) {
			_tmpProcesses = new String[0];
		} else {
			_tmpProcesses = StringUtilities.splitString(processes, ",");
		}
	}
	String[] getTmpProcesses() {
		return _tmpProcesses.clone();
	}

	public RootDefinition(String id, String name, String description, ParameterizationDefinition[] domains) {
		super(id, name, description, domains);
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
