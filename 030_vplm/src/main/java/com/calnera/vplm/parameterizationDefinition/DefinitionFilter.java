package com.calnera.vplm.parameterizationDefinition;

import com.calnera.vplm.parameterizationUtilities.MatrixUtilities;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;

import java.util.Hashtable;

import matrix.db.Context;

/**
 * DefinitionFilter is a class that filters and sort a list of ParameterizationDefinitions. The filtering details are 
 * specific of the context.
 * See DefinitionFilter.filterAndSortDefinitions()
 */
public class DefinitionFilter
{
    /**
     * Storage space for the different filters regarding the different contexts.
     * An extra attention has to be noticed on this variable, and its subsequent methods, as every sub classes of 
     * UnitaryDefinitionFilter might play on the target.
     */
    private static final Hashtable<String, UnitaryDefinitionFilter[]> _filtersHashtable = new Hashtable< >();
    /**
     * The table is keyed by tenant, with a null tenant stored under the empty string; every read
     * and write goes through this synchronized accessor so the lookup and insert in
     * filterAndSortDefinitions stay paired.
     */
    private static synchronized Hashtable<String, UnitaryDefinitionFilter[]> getFiltersHashtable()
    {
        return _filtersHashtable;
    }

    /**
     * Internal trace capability, with some useful static methods
     */
    private static final ParameterizationTrace _trace = ParameterizationTrace.get("ParameterizationInfrastructure");
    protected static final void debug(final String iMessage)
    {
        _trace.traceText("DefinitionFilter::" + iMessage);
    }
    
    /**
     * Internal method to construct a new filters table when needed.
     * 
     * @param iContext the context to be used.
     * @return never null an initialize table of filters.
     */
    private static synchronized UnitaryDefinitionFilter[] initNewFilterTab(final Context iContext)
    {
        // Only an OnPremise install with CONFIG3DS_DISABLE_LICENSE_CHECK set to ON, in any case,
        // drops the license-based ProcessesDefinitionFilter; every other case, including an unset
        // variable, gets all three filters.
        UnitaryDefinitionFilter[] oResult = null;
        final String install = MatrixUtilities.getCurrentInstall(iContext);
        if("OnPremise".equalsIgnoreCase(install))
        {
            final String licenseCheck = System.getenv("CONFIG3DS_DISABLE_LICENSE_CHECK");
            if(licenseCheck != null && "ON".equalsIgnoreCase(licenseCheck))
            {
                oResult = new UnitaryDefinitionFilter[] { 
                    new PackagingsDefinitionFilter(iContext), 
                    new SolutionsDefinitionFilter(iContext)
                };
            }
        }
        // The fallback also covers a null context, since getCurrentInstall is then asked with null
        // and its result decides the branch.
        if(null == oResult)
            oResult = new UnitaryDefinitionFilter[] { 
            new PackagingsDefinitionFilter(iContext), 
            new SolutionsDefinitionFilter(iContext), 
            new ProcessesDefinitionFilter(iContext) 
        };
        return oResult;     
    }
    
    /**
     * Releases internal caches to ensure a full reload.
     * 
     * @param iContext the context to be used.
     */
    public static synchronized void releaseFilter(final Context iContext)
    {
        // A null context removes nothing; with a null tenant, the empty-string entry is removed,
        // matching the key used when filters are stored.
        if(null != iContext)
        {
            String tenant = iContext.getTenant();
            if(tenant == null)
                tenant = "";
            getFiltersHashtable().remove(tenant);
        }
    }

    /**
     * Filters and sorts the provided list of definitions.
     * The sort considers the position of the definitions.
     * The filter considers the current packaging (onPremise or onTheCloud), the license,
     * and the solution of the user. If any of these 3 elements is not compliant with the current declared
     * in the definitions, it leads the rejection of the definition.
     * 
     * In case of error the returned value might be an empty table but never null.
     * 
     * @param iContext the context to be used.
     * @param iDefinitions the table of definitions to be processed.
     * @return never null a table of processed definitions.
     */
    public static synchronized ParameterizationDefinition[] filterAndSortDefinitions(final Context iContext, final ParameterizationDefinition[] iDefinitions)
    {
        // Filters built with a null context are never cached, so each call with a null context
        // builds a new set.
        UnitaryDefinitionFilter[] filters = null;
        if(null != iContext)
        {
            String tenant = iContext.getTenant();
            if(tenant == null)
                tenant = "";
            filters = getFiltersHashtable().get(tenant);
            if(null == filters)
            {
                filters = initNewFilterTab(iContext);
                getFiltersHashtable().put(tenant, filters);
            }
        }
        else
            filters = initNewFilterTab(iContext);

        // The result starts empty and is grown one slot per accepted definition, so a null or
        // fully rejected input gives a zero-length table, never null.
        ParameterizationDefinition[] oDefinitions = new ParameterizationDefinition[0];
        if(null == iDefinitions)
            return oDefinitions;
        
        for(ParameterizationDefinition definition : iDefinitions)
            if(null != definition)
            {
                boolean toBeStored = true;
                // A definition is kept only if every filter accepts it; the first rejection stops
                // the remaining filters from being asked.
                for(UnitaryDefinitionFilter filter : filters)
                    if(!filter.passThroughFilter(definition))
                    {
                        toBeStored = false;
                        break;
                    }
                if(toBeStored)
                {
                    final ParameterizationDefinition tempDef[] = oDefinitions;
                    oDefinitions = new ParameterizationDefinition[tempDef.length + 1];

                    int index = 0;
                    // This is an insertion into an already sorted table: copy the entries whose
                    // position is lower or equal, place the new one, then shift the rest up by
                    // one. Equal positions keep input order, because the scan passes over ties.
                    // Example: positions [1,3] plus 2 give [1,2,3]; [1,2] plus 2 gives [1,2,2]
                    // with the new one last.
                    while(index < tempDef.length)
                    {
                        if(definition.getPosition() < tempDef[index].getPosition())
                            break;
                        oDefinitions[index] = tempDef[index];
                        index ++;
                    }
                    oDefinitions[index] = definition;
                    while(index < tempDef.length)
                    {
                        oDefinitions[index+1] = tempDef[index];
                        index ++;
                    }
                }
            }
        return oDefinitions;
    }
    /**
     * Embedded class used to filters a list of ParameterizationDefinition.
     * The method passThroughFilter performs the job.
     * Some other methods are provided to get a caching. It should be noticed that the caches are
     * using the iContext given at the instanciation. This proper of the ParameterizationDefinition might
     * not be compliant with some of the used MatrixUtilities method. Please verify the impactlevel when adding
     * a new method.
     * 
     * Following the available or needed ParameterizationDefinition properties some new features might be
     * useful.
     */
    private static abstract class UnitaryDefinitionFilter
    {
        /**
         * The context given at construction is kept and used for every later lookup, even though
         * the filter instance is cached and reused for its tenant.
         */
        private final Context _context;
        public UnitaryDefinitionFilter(final Context iContext)
        {
            _context = iContext;
        }
        public Context getContext()
        {
            return (_context);
        }
        public abstract boolean passThroughFilter(ParameterizationDefinition iParameterizationDefinition);
        
    }
    /**
     * Filter activated the given ParameterizationDefinition regarding its property Packagings.
     * The caches are updated or not.
     */
    private static class PackagingsDefinitionFilter extends UnitaryDefinitionFilter
    {
        private String _currentPackaging = null;
        
        public PackagingsDefinitionFilter(final Context iContext)
        {
            super(iContext);
        }
        @Override
        public boolean passThroughFilter(final ParameterizationDefinition iParameterizationDefinition)
        {
            // A definition with no packagings always passes, and the install is then not looked up
            // at all.
            if(iParameterizationDefinition.getPackagings().length == 0)
                return true;
            // The install is read once and kept for the life of this filter; releaseFilter is the
            // way to force a new read.
            if(_currentPackaging == null)
                _currentPackaging = MatrixUtilities.getCurrentInstall(getContext());
            // An empty install value lets every definition pass; a null value rejects any
            // definition that lists packagings.
            return _currentPackaging != null
                    &&
                   ("".equals(_currentPackaging) 
                    ||
                    StringUtilities.stringIsIn(_currentPackaging, iParameterizationDefinition.getPackagings()));
        }
    }
    /**
     * Filter activated the given ParameterizationDefinition regarding its property Solutions.
     * The caches are updated or not.
     */
    private static class SolutionsDefinitionFilter extends UnitaryDefinitionFilter
    {
        private String _currentSolution = null;
        
        public SolutionsDefinitionFilter(final Context iContext)
        {
            super(iContext);
        }
        @Override
        public boolean passThroughFilter(final ParameterizationDefinition iParameterizationDefinition)
        {
            // A definition with no solutions always passes; the current solution is read once and
            // kept, as for packagings.
            if(iParameterizationDefinition.getSolutions().length == 0)
                return true;
            if(_currentSolution == null)
                _currentSolution = MatrixUtilities.getCurrentSolution(getContext());
            // An empty current solution accepts everything; otherwise the solution must be listed
            // in the definition.
            return _currentSolution != null
                    &&
                   ("".equals(_currentSolution) || StringUtilities.stringIsIn(_currentSolution, iParameterizationDefinition.getSolutions()));
        }
    }
    /**
     * Filter activated the given ParameterizationDefinition regarding its property Processes.
     * The caches are updated or not.
     */
    private static class ProcessesDefinitionFilter extends UnitaryDefinitionFilter
    {
        private String[] _currentProcesses = null;
        
        public ProcessesDefinitionFilter(final Context iContext)
        {
            super(iContext);
        }
        @Override
        public boolean passThroughFilter(final ParameterizationDefinition iParameterizationDefinition)
        {
            // A definition with no processes always passes.
            if(iParameterizationDefinition.getProcesses().length == 0)
                return true;
            if(_currentProcesses == null)
                _currentProcesses = MatrixUtilities.getCurrentLicenses(getContext());
            // A null license list is not kept (the field stays null), so each later check retries
            // the lookup and rejects until it succeeds.
            if(_currentProcesses == null)
                return false;
            // An empty license list accepts every definition, while a null one rejects; the two
            // cases must stay distinct.
            if(_currentProcesses.length == 0)
                return true;
            boolean passThrough = false;
            // One matching process between the definition and the user's licenses is enough to
            // pass.
            for(String process : iParameterizationDefinition.getProcesses())
                if(StringUtilities.stringIsIn(process, _currentProcesses))
                {
                    passThrough = true;
                    break;
                }
            return passThrough;
        }
    }
}
