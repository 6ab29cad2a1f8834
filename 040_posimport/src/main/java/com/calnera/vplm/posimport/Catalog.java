package com.calnera.vplm.posimport;

import com.lanvebex.plmsecurity.util.Logger;
import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.common.CommonCommandDefinition;
import com.calnera.vplm.posimport.enovia.phase1.Phase1CommandDefinition;
import com.calnera.vplm.posimport.enovia.phase2.Phase2CommandDefinition;
import com.calnera.vplm.posimport.matrix.MatrixCommandDefinition;

import java.util.LinkedList;

/**
 * This class is the repository of CommandDefinition objects
 * and the one for finding the appropriate definition of a
 * given command
 */
public class Catalog
{
	// Logger related variable 
	protected static Logger _monitor = Logger.getLogger("Catalog");
	/**
	 * Raw list of CommandDefinition objects kept in insertion order; several versions of one
	 * keyword may sit side by side and getDefinition scans all of them.
	 */
	private LinkedList _lstDefinition  = new LinkedList();
	
	/**
	 * Constructor
	 */
	public Catalog()
	{
		_monitor.traceEntry("Catalog",null);
		_monitor.traceExit("Catalog",this);
	}
	/**
	 * Adds default definitions of the import to the Catalog
	 * 
	 * @exception ImportException
	 *                when 2 definitions with identical keywords and versions
	 *                are added
	 */
	public void addDefaultDefinitions() throws ImportException
	{
		_monitor.traceEntry("addDefaultDefinitions",null);
		// Adds common definitions
		CommandDefinition[] lstCommonDefinition = CommonCommandDefinition.getDefinitions();
		// The four sources are added in this fixed order, so a duplicate keyword/version across
		// sources is reported against whichever source comes later.
		for (int i=0;i<lstCommonDefinition.length;i++)
		{
			addDefinition(lstCommonDefinition[i]);
		}
		// Adds Phase 1 command
		CommandDefinition[] lstPhase1Definition = Phase1CommandDefinition.getDefinitions();
		for (int i=0;i<lstPhase1Definition.length;i++)
		{
			addDefinition(lstPhase1Definition[i]);
		}
		// Adds Phase 2 command
		CommandDefinition[] lstPhase2Definition = Phase2CommandDefinition.getDefinitions();
		for (int i=0;i<lstPhase2Definition.length;i++)
		{
			addDefinition(lstPhase2Definition[i]);
		}
		// Adds Matrix command
		CommandDefinition[] lstMatrixDefinition = MatrixCommandDefinition.getDefinitions();
		for (int i=0;i<lstMatrixDefinition.length;i++)
		{
			addDefinition(lstMatrixDefinition[i]);
		}		
		// Ends method
		_monitor.traceExit("addDefaultDefinitions",null);
	}
	/**
	 * Adds a definition object to the catalog
	 * 
	 * @param paramDefinition
	 * 		a definition object built from the model 
	 * 			or the internal definition import
	 * @exception ImportException
	 *                when 2 definitions with identical keywords and versions
	 *                are added
	 */
	public void addDefinition(CommandDefinition paramDefinition) throws ImportException
	{
		_monitor.traceEntry("addDefinition",new Object[]{paramDefinition});
		// Null is rejected with IllegalArgumentException rather than ImportException, so callers
		// handling only ImportException will not catch it.
		if (paramDefinition==null)
		{
			_monitor.traceText("Error: null input definition");
			_monitor.traceExit("addDefinition",null);
			throw new IllegalArgumentException("Definition must not be null");
		}
		CommandDefinition tmpDefinition;
		// Only the first stored definition whose name matches is checked by compareVersion; any
		// ImportException for a duplicate version comes from that call and stops the add.
		for (int i=0;i<_lstDefinition.size();i++)
		{
			tmpDefinition = (CommandDefinition)(_lstDefinition.get(i));
			// If the name match, its a new version
			if (paramDefinition.compare(tmpDefinition))
			{
				// Check that this version of the command does not already exist
				paramDefinition.compareVersion(tmpDefinition);
				
				// Stops the looop
				break;
			}
		}
		// Reached when no name matched or the version check passed; the new definition is appended
		// and earlier versions stay in the list.
		_lstDefinition.add(paramDefinition);
		
		// Ends method
		_monitor.traceExit("addDefinition",null);
	}
	/**
	 * Returns a CommandDefinition object for the given command
	 * 
	 * @param paramKey
	 * 		the keyword identifying the command in the input file
	 * 
	 * @param paramOperation
	 * 		the operation actually required on the command
	 *  
	 * @param paramLevel
	 * 		the depth the command reaches in the command
	 *  hiearchy
	 *  
	 * @param paramForcedVersion
	 * 		the version of the definition required 
	 * 			for an old command
	 * 		null if the last version is required
	 * 		
	 * 
	 * @return the definition to apply to the command
	 * 
	 * @exception ImportException
	 * 		if no complying definition can be found 
	 */
	public CommandDefinition getDefinition(String paramKey,Operation paramOperation,long paramLevel,String paramForcedVersion) throws ImportException
	{
		_monitor.traceEntry("getDefinition",new Object[]{paramKey,paramOperation,new Long(paramLevel),paramForcedVersion});
		CommandDefinition returnValue = null;
		CommandDefinition tmpDefinition;
		// Every stored definition is scanned; among applicable ones the newest wins, and on a tie
		// the one added first is kept because isNewer must be true to replace it.
		for (int i=0;i<_lstDefinition.size();i++)
		{
			tmpDefinition = (CommandDefinition)(_lstDefinition.get(i));
			// Keeps the newest applicable definition
			if (tmpDefinition.isApplicable(paramKey,paramOperation,paramLevel,paramForcedVersion) && ((returnValue==null) ||  (tmpDefinition.isNewer(returnValue))))
			{
				returnValue = tmpDefinition;
			}
		}
		// An empty catalog or no applicable entry ends here, with NoDefinitionFoundException as
		// the reported error.
		if (returnValue==null)
		{
			_monitor.traceText("Error: couldn't find complying definition");
			// This path exits under the trace name "addDefinition", so trace entry and exit names
			// differ for this method.
			_monitor.traceExit("addDefinition",null);
			throw new NoDefinitionFoundException("Couldn't find complying definition for keyword " + paramKey);
		}
		_monitor.traceExit("addDefinition",returnValue);
		return returnValue;
	}
}
