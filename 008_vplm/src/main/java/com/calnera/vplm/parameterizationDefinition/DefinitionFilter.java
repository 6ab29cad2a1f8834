/*
 * Selects the parameterization definitions allowed for the current installation, solution and
 * licences, and returns them ordered by position. filterAndSortDefinitions gets a per-tenant array
 * of filter objects from a static table, building it with initNewFilterTab on first use. It then
 * keeps each non-null definition only if every filter in that array passes it. Each filter looks
 * up its context value when a definition first needs it and keeps it in a field, so a cached array
 * reuses those values until releaseFilter removes the tenant. All static methods synchronize on
 * the class, so table lookup, building and filtering run one caller at a time.
 */
package com.calnera.vplm.parameterizationDefinition;

import com.calnera.vplm.parameterizationUtilities.MatrixUtilities;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;

import java.util.Hashtable;

import matrix.db.Context;

public class DefinitionFilter {
	/**
	 * Keyed by tenant name, with a null tenant stored under the empty string. Each value is a
	 * filter array whose looked-up context values persist across calls.
	 */
	private static final Hashtable<String, UnitaryDefinitionFilter[]> _filtersHashtable = new Hashtable<String, UnitaryDefinitionFilter[]>();

	/**
	 * Locks the same class monitor the public methods already hold, so calls from them add no
	 * extra contention.
	 */
	private static synchronized Hashtable<String, UnitaryDefinitionFilter[]> getFiltersHashtable() {
		return _filtersHashtable;
	}

    private static final ParameterizationTrace _trace = ParameterizationTrace.get("ParameterizationInfrastructure");

    protected static final void debug(String message) {
        _trace.traceText("DefinitionFilter::" + message);
    }

	/**
	 * Builds a new filter array bound to the given context. The filter constructors only store the
	 * context; they do no lookups until a definition restricts their field.
	 */
	private static synchronized UnitaryDefinitionFilter[] initNewFilterTab(Context context) {
		String current_install = MatrixUtilities.getCurrentInstall(context);
		if(current_install != null && "OnPremise".equalsIgnoreCase(current_install)) {
			String licenseOverride = null; // no switch passes the licence check: the licence server decides
			if(licenseOverride != null && "ON".equalsIgnoreCase(licenseOverride)) {
				return new UnitaryDefinitionFilter[] {
					new PackagingsDefinitionFilter(context),
					new SolutionsDefinitionFilter(context)
				};
			}
		}
		return new UnitaryDefinitionFilter[] {
			new PackagingsDefinitionFilter(context),
			new SolutionsDefinitionFilter(context),
			new ProcessesDefinitionFilter(context)
		};
	}

	/**
	 * The next filterAndSortDefinitions call for this tenant rebuilds its filters, which then
	 * re-read installation, solution and licences from that call's context. Removing an absent
	 * tenant does nothing.
	 */
	public static synchronized void releaseFilter(String tenant) {
		getFiltersHashtable().remove(tenant);
	}

	/**
	 * Returns a new array that is never null; it is empty when definitions is null or when no
	 * definition passes.
	 */
	public static synchronized ParameterizationDefinition[] filterAndSortDefinitions(Context context, ParameterizationDefinition[] definitions) {
		UnitaryDefinitionFilter[] availableFilters;
		if(context != null) {
			String curTenant = context.getTenant();
			if(curTenant == null) {
				curTenant = "";
			}
			availableFilters = getFiltersHashtable().get(curTenant);
			if(availableFilters == null) {
				availableFilters = initNewFilterTab(context);
				// The cached filters stay bound to the first context passed for this tenant. Later
				// calls with another Context object for the same tenant reuse them.
				getFiltersHashtable().put(curTenant, availableFilters);
			}
		} else {
			// Null context, build filters that are not cached
			availableFilters = initNewFilterTab(context);
		}
		
		// Filter definitions to keep only compatible ones
		ParameterizationDefinition[] filteredDefinitions = new ParameterizationDefinition[0];
		// Filters are built and cached before this check, so even a null definitions array creates
		// the tenant's table entry.
		if(definitions == null) {
			return filteredDefinitions;
		}
		for(ParameterizationDefinition definition : definitions) {
			// Null entries are skipped rather than failing.
			if(definition == null) {
				continue;
			}
			boolean definitionKept = true;
			// Stops at the first rejecting filter, so later filters are not asked and their
			// lookups may not run yet.
			for(UnitaryDefinitionFilter filter : availableFilters) {
				if(!filter.passThroughFilter(definition)) {
					definitionKept = false;
					break;
				}
			}
			if(definitionKept) {
				// Insertion by position grows the result by one slot per kept definition. Earlier
				// entries are copied while their position is not greater, the definition is
				// placed, and the rest shift right. Because the loop breaks only on a strictly
				// smaller position, equal positions keep input order. Example: inserting 2 into
				// [1,3] copies 1, stops at 3, places 2, then shifts 3, giving [1,2,3]. Inserting
				// another 3 into [1,3] places it last.
				ParameterizationDefinition[] newFilteredDefinitions = new ParameterizationDefinition[filteredDefinitions.length+1];
				int pos;
				for(pos = 0 ; pos < filteredDefinitions.length ; pos++) {
					if(definition.getPosition() < filteredDefinitions[pos].getPosition()) {
						break;
					}
					newFilteredDefinitions[pos] = filteredDefinitions[pos];
				}
				newFilteredDefinitions[pos] = definition;
				for( ; pos < filteredDefinitions.length ; pos++) {
					newFilteredDefinitions[pos+1] = filteredDefinitions[pos];
				}
				filteredDefinitions = newFilteredDefinitions;
			}
		}
		
		return filteredDefinitions;
	}

	/**
	 * Common base of the filters; holds the context each one queries when it first needs a value.
	 */
	private static abstract class UnitaryDefinitionFilter {
		private final Context _context;
		public UnitaryDefinitionFilter(Context context) {
			_context = context;
		}
		public Context getContext() {
			return _context;
		}
		public abstract boolean passThroughFilter(ParameterizationDefinition definition);
	}
	
	private static class PackagingsDefinitionFilter extends UnitaryDefinitionFilter {
		private String _currentPackaging = null;
		public PackagingsDefinitionFilter(Context context) {
			super(context);
		}
		@Override
		public boolean passThroughFilter(ParameterizationDefinition definition) {
			// A definition with no packagings passes without any lookup.
			if(definition.getPackagings().length == 0) {
				// No filter on packagings
				return true;
			}
			// Compares against the same installation value that initNewFilterTab checks. A null
			// result is not kept, so the lookup is repeated on later calls.
			if(_currentPackaging == null) {
				_currentPackaging = MatrixUtilities.getCurrentInstall(getContext());
			}
			// If packaging is null, we don't allow anything; if empty, we allow ALL
			return _currentPackaging != null && ("".equals(_currentPackaging) || StringUtilities.stringIsIn(_currentPackaging, definition.getPackagings())) ;
		}
	}
	
	private static class SolutionsDefinitionFilter extends UnitaryDefinitionFilter {
		private String _currentSolution = null;
		public SolutionsDefinitionFilter(Context context) {
			super(context);
		}
		@Override
		public boolean passThroughFilter(ParameterizationDefinition definition) {
			// A definition with no solutions passes without any lookup.
			if(definition.getSolutions().length == 0) {
				// No filter on solutions
				return true;
			}
			// A null result is not kept, so the lookup is repeated on later calls.
			if(_currentSolution == null) {
				_currentSolution = MatrixUtilities.getCurrentSolution(getContext());
			}
			// If solution is null, we don't allow anything
			return _currentSolution != null && ("".equals(_currentSolution) || StringUtilities.stringIsIn(_currentSolution, definition.getSolutions()));
		}
	}
	
	/**
	 * Passes a definition when at least one of its processes appears among the current licences.
	 */
	private static class ProcessesDefinitionFilter extends UnitaryDefinitionFilter {
		private String[] _currentProcesses = null;
		public ProcessesDefinitionFilter(Context context) {
			super(context);
		}
		@Override
		public boolean passThroughFilter(ParameterizationDefinition definition) {
			if(definition.getProcesses().length == 0) {
				// No filter on processes
				return true;
			}
			// A null result is not kept, so the lookup is repeated on later calls.
			if(_currentProcesses == null) {
				_currentProcesses = MatrixUtilities.getCurrentLicenses(getContext());
			}

			// If licenses is null, we don't allow anything
			if(_currentProcesses == null) {
				return false;
			}
			
			// If licenses is empty, we allow all processes
			if(_currentProcesses.length == 0) {
				return true;
			}

			String[] processes = definition.getProcesses();

			// Check if one of the allowed process is active
			for(String process : processes) {
				// Example: definition processes {A, B} and licences {B}: A is not found, B is
				// found, so the definition passes.
				if(StringUtilities.stringIsIn(process, _currentProcesses)) {
					return true;
				}
			}
			return false;
		}
		
	}
}
