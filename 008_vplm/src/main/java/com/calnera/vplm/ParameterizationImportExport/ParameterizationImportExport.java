/*
 * Acts as one handler over every configured parameterization handler: it reads, stores, deploys,
 * resets and collects defaults by instantiating each handler implementation and calling the same
 * operation on it. It also moves parameters to and from XML. Handlers are created through
 * XPHandlerBase.getInstance, and this class is left out of its own list. store and deploy run the
 * handlers in an order computed from each handler's declared prerequisites, while getData, reset
 * and getDefault keep configuration order. Import reads XML into parameters and passes them to
 * store; export reads current or deployed parameters and hands them to an XML writer chosen by the
 * entry point.
 */
package com.calnera.vplm.ParameterizationImportExport;

import com.calnera.vplm.ParameterizationInfrastructure.IXPHandler;
import com.calnera.vplm.ParameterizationInfrastructure.IXPParameter;
import com.calnera.vplm.ParameterizationInfrastructure.XPHandlerBase;
import com.calnera.vplm.ParameterizationInfrastructure.XPParameterBase;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;

import java.io.InputStream;
import java.io.OutputStream;

import matrix.db.Context;

/**
 *  <u>CLASS DEFINITION</u>
 *
 *   Import/Exports parameters
 */
public class ParameterizationImportExport extends XPHandlerBase
{

  protected static final String  STR_HTML_SEP   = "/";
  public static final String     EXPORT_FILE_NAME = "Parameterization_Export.xml";

  private static final ParameterizationTrace _trace = ParameterizationTrace.get("ParameterizationImportExport");

  /**
   * Return codes of the import and export methods; store, deploy, getData and reset instead return
   * 0 when every called handler returned 0, and 1 otherwise.
   */
  public static final int S_SUCCESS   = 2;
  public static final int E_INTERNAL_ERROR = 11;


	public IXPParameter[] read()
	{
		debug(_trace, "read");
		return getAllCategoriesParameters();
	}
	
	public IXPParameter[] readDeployed()
	{
		debug(_trace, "readDeployed");
		// Deployed parameters come first, followed by deployed parameters marked for deletion, so
		// exports of deployed data carry both.
		return XPParameterBase.appendTabs(getAllCategoriesDeployedParameters(), getAllCategoriesToBeDeletedDeployedParameters());
	}
	
	public int  store(IXPParameter[] iParameters)
	{
		String traceItem = debug(_trace, "store");
		int retour = 0;

		// Parameters are grouped by handler implementation; getHandlerList reads each group's
		// implementation from its first element, so every group must be non-empty.
		IXPParameter[][] sortedParams = sortByHandlerImplementation(iParameters);
		IXPHandler[] handlersList = getHandlerList(getContext(), sortedParams);
		int[] mapping = getPrereqMapping(handlersList);

		// Handlers run in prerequisite order. sortedParams and handlersList share indexes; a group
		// whose implementation is not instantiated has a null handler and is skipped.
		for (int index : mapping)
		{
			if (handlersList[index] == null)
			{
				debug(_trace, traceItem, "no handler for parameter group " + index + " - no action");
			}
			else if (handlersList[index].isFrozen())
			{
				debug(_trace, traceItem, handlersList[index].getClass().getName() + "is frozen - no action");
			}
			else
			{
				debug(_trace, traceItem, "Launching store with handler: " + handlersList[index].getClass().getName());
				int internalRetour = handlersList[index].store(sortedParams[index]);
				
				// A failing handler does not stop the loop: later handlers still store their
				// groups and the overall result only becomes 1. Frozen or missing handlers leave
				// the result unchanged.
				if (internalRetour != 0)
				{
					retour = 1;
				}
			}
		}
		
		return retour;
	}

	public int deploy()
	{
		String traceItem = debug(_trace, "deploy");
		String[] impl = getParameterizationProperties().getAllHandlerImplementations();
		// This overload leaves out failed instantiations, so no entry here is null, unlike the
		// aligned list built in store.
		IXPHandler[] handlersList = getHandlerList(getContext(), impl);
		int[] mapping = getPrereqMapping(handlersList);
		int retour = 0;		

		for (int index : mapping)
		{
			if (handlersList[index].isFrozen())
			{
				debug(_trace, traceItem, handlersList[index].getClass().getName() + "is frozen - no action");
			}
			else
			{
				debug(_trace, traceItem, "Launching deploy with handler: " + handlersList[index].getClass().getName());
				int internalRetour = handlersList[index].deploy();
				
				if (internalRetour != 0)
				{
					retour = 1;
				}
			}
		}		

		return retour;
	}
	
	public int getData()
	{
		String traceItem = debug(_trace, "getData");
		int retour = 0;

		String[] impl = getParameterizationProperties().getAllHandlerImplementations();
		IXPHandler[] handlersList = getHandlerList(getContext(), impl);
		// Unlike store, deploy and reset, getData neither checks isFrozen nor applies prerequisite
		// order; it calls every instantiated handler in configuration order.
		for (IXPHandler handler : handlersList)
		{
			debug(_trace, traceItem, "Launching getData with handler: " + handler.getClass().getName());
			int internalRetour = handler.getData();

			if (internalRetour != 0)
			{
				retour = 1;
			}
		}
		
		return retour;
	}
        
	public int reset()
	{
		String traceItem = debug(_trace, "reset");
		String[] impl = getParameterizationProperties().getAllHandlerImplementations();
		IXPHandler[] handlersList = getHandlerList(getContext(), impl);
		int retour = 0;

		// Handlers are reset in configuration order, without the prerequisite mapping; frozen ones
		// are skipped and do not affect the result.
		for (IXPHandler handler : handlersList)
		{
			if (handler.isFrozen())
			{
				debug(_trace, traceItem, handler.getClass().getName() + "is frozen - no action");				
			}
			else
			{
				debug(_trace, traceItem, "Launching reset with handler: " + handler.getClass().getName());
				int internalRetour = handler.reset();

				if (internalRetour != 0)
				{
					retour = 1;
				}
			}		
				
			
			
		}
		
		return retour;
	}
	
	
	public IXPParameter[] getDefault()
	{
		String traceItem = debug(_trace, "getDefault");
		String[] impl = getParameterizationProperties().getAllHandlerImplementations();
		IXPHandler[] handlersList = getHandlerList(getContext(), impl);
		IXPParameter[] retour   = new IXPParameter[0];
		
		for (IXPHandler handler : handlersList)
		{
			debug(_trace, traceItem, "Launching getDefault with handler: " + handler.getClass().getName());
			
			// Defaults are appended handler by handler, so the result is their concatenation, and
			// it is empty when no handler could be instantiated.
			retour = XPParameterBase.appendTabs(retour, handler.getDefault(handler));			
		}
		
		return retour;
	}
	
	public ParameterizationImportExport()
	{
		super();
		debug(_trace, "constructor");
	}
	
	public ParameterizationImportExport(Context iContext)
	{
		super(iContext);
		debug(_trace, "constructor(Context iContext)");
	}

	private IXPHandler[] getHandlerList(Context iContext, IXPParameter[][] iSortedByHImplParameters)
	{
		debug(_trace, "getHandlerList(Context iContext, IParameter[][] iSortedByHImplParameters)");
		setContext(iContext);
		
		// Make the list of handlers implementations from parameters
		String[] handlerImpl = new String[iSortedByHImplParameters.length];
		// Index i of the result matches group i of the input, so store can pair each handler with
		// its parameters.
		for (int i = 0; i < handlerImpl.length; i++)
		{
			handlerImpl[i] = iSortedByHImplParameters[i][0].getHandlerImplementation();
		}
		
		IXPHandler[] retour = new IXPHandler[handlerImpl.length];
		for (int i = 0; i < handlerImpl.length; i++)
		{
			IXPHandler[] found = getHandlerList(iContext, new String[] { handlerImpl[i] });
			// A lookup yields one handler on success and none when instantiation fails or the
			// implementation is this class; the null kept in that slot preserves the index
			// alignment.
			retour[i] = (found.length == 1) ? found[0] : null;
		}
		return retour;
	}

	protected IXPHandler[] getHandlerList(Context iContext, String[] iHandlerImplementations)
	{
		debug(_trace, "getHandlerList(Context iContext, String[] iHandlerImplementations)");
		String traceItem = debug(_trace, "getHandlerList");
		setContext(iContext);

		IXPHandler[] retour = new IXPHandler[0];
		for (String impl : iHandlerImplementations)
		{
		  // This class is skipped so the aggregate handler never dispatches to a new instance of
		  // itself, which would run the same operation over the whole list again.
		  if (! ParameterizationImportExport.class.getName().equals(impl))
		  {
			IXPHandler handler = XPHandlerBase.getInstance(iContext, impl);
			if (handler == null)
			{
				debug(_trace, traceItem, "Instanciation of " + impl + " FAILED.");
			}
			else
			{
				IXPHandler[] old = retour;
				// The array grows by one per successful instance by copying the old entries;
				// failed implementations are traced and left out, so result indexes need not match
				// input positions.
				retour = new IXPHandler[old.length + 1];
				for (int iIdx = 0; iIdx < old.length; iIdx++)
				{
					retour[iIdx] = old[iIdx];
				}
				retour[old.length] = handler;
			}
		}
		}

		return retour;
	}
	
	protected int[] getPrereqMapping(IXPHandler[] iHandlersList)
	{		
		// If no handlers no mapping
		if (iHandlersList == null || iHandlersList.length == 0) return new int[0];
		
		// Prepare data for computing
		String[] classesList = new String[iHandlersList.length];
		String[][] prereqList = new String[iHandlersList.length][];
		int[] mapping = new int[iHandlersList.length];
		for (int i = 0; i < iHandlersList.length; i++)
		{
			mapping[i] = i;// initialize mapping
			if (iHandlersList[i] == null)
			{
				// A null handler gets the placeholder name "null" and no prerequisites, so it
				// keeps a slot in the mapping without needing to move.
				classesList[i] = "null";
				prereqList[i]  = new String[0];
			}
			else
			{
				classesList[i] = iHandlersList[i].getClass().getName();                           
				prereqList[i]  = iHandlersList[i].getHandlerPrereqImpl();
			}
		}

		// compute mapping
		return getPrereqMapping(classesList, prereqList, mapping, 0);
	}


	/**
	 * Returns a permutation of handler indexes in which each handler, as far as the search
	 * succeeds, comes after those it lists as prerequisites. Each call finds the first position i
	 * that has a prerequisite at a later position j, swaps those two entries of mapping in place
	 * and recurses, and it stops once a full scan finds nothing. Example: A requires B, with
	 * handlers [A, B, C] and mapping [0,1,2]; B is found at j=1, giving [1,0,2], and the next scan
	 * finds no later prerequisite, so B runs before A.
	 */
	private int[] getPrereqMapping(String[] classesList, String[][] prereqList, int[] mapping, int nbTries)
	{
		// Compute mapping. If a handler has a prerequisite placed after it,
		// the two are switched in the list.
		String traceItem = debug(_trace, "getPrereqMapping", "counter = " + nbTries);

		// After a while we return the mapping list
		if (nbTries >= (mapping.length * (mapping.length + 1)))
		{
			// Reached when the call count hits n*(n+1) for n handlers, which ends the recursion
			// when prerequisites form a cycle; the mapping is then returned in whatever order the
			// last swap left, for example after six swaps for two handlers that require each
			// other.
			debug(_trace, traceItem, "no handler or dead lock");
		}
		else
		{
			for (int i = 0; i < mapping.length - 1; i++)
			{
				if (prereqList[mapping[i]].length != 0)
				{
					for (int j = i + 1; j < mapping.length; j++)
					{
						if (StringUtilities.stringIsIn(classesList[mapping[j]], prereqList[mapping[i]]))
						{
							// do the switch, and recursive call.
							int old = mapping[i];
							mapping[i] = mapping[j];
							mapping[j] = old;
							return getPrereqMapping(classesList, prereqList, mapping, nbTries + 1);
						}
					}
				}
			}		
		}
		
		debug(_trace, traceItem, "mapping is:");
		for (int index : mapping)
		{
			debug(_trace, traceItem, "    " + index + " : " + classesList[index]);
		}
		
		return mapping;
	}

    /**
     * Exports parameterization parameters through the given XML writer.
     * @param iContext
     * @param isDeployed true to export deployed parameters, false for current ones
     * @param cHStreamClass XML writer used for the export
     * @return S_SUCCESS if the XML was generated, E_INTERNAL_ERROR otherwise
     */
    private int doExportParam(Context iContext, boolean isDeployed, ParameterizationXMLImportExportBase cHStreamClass)
    {
      String traceItem = debug(_trace, "exportParam(Context iContext, String iURL)");
      setContext(iContext);
      flushLog();

      IXPParameter[] params;
      if (isDeployed) 
      {
      	params = this.readDeployed();
      }
      else
      {
      	params = this.read();
      }
      
      debug(_trace, traceItem, "Parameters retrieved from DB (to be exported):");
      for (IXPParameter param : params)
      {
        param.debug(_trace);
      }

      // Exception mask
    int lExceptionMask = 0;
  
    // The parameters go to the writer chosen by the public exportParam overloads, and a writer
    // return of 0 is the only result mapped to S_SUCCESS.
    int genXML = cHStreamClass.generateXML(params, (String)null, true, (char)lExceptionMask, false );

      if (genXML == 0) return S_SUCCESS;
      return E_INTERNAL_ERROR;
    }

	private int doImportParam(Context iContext, ParameterizationXMLImportExportBase xmlFile )
	{
		String traceItem = debug(_trace, "importParam");
		setContext(iContext);
		flushLog();
		debug(_trace, traceItem, "doImportParam");
		
		IXPParameter[] params = new IXPParameter[0];
		try
		{
		  // A null result or any exception from readXML ends the import before store runs, so
		  // nothing is written when the XML cannot be read.
		  params = xmlFile.readXML();
		  if (params == null)
		  {
		    debug(_trace, traceItem, "Error while retrieving data (1).");
		    return E_INTERNAL_ERROR;
		  }
		}
		catch (Exception ex)
		{
		  debug(_trace, traceItem, "Error while retrieving data (2).");
		  return E_INTERNAL_ERROR;
		}
		
		debug(_trace, traceItem, params.length + " retrieved parameters:");
		for (IXPParameter param : params)
		{
		  param.debug(_trace);
		}
		
		// store keeps going past failed handlers, so E_INTERNAL_ERROR here can follow a partial
		// import in which other handlers already stored their groups.
		int retour = store(params);
	
		if (retour == 0)
		{
		  retour = S_SUCCESS;
		}
		else
		{
		  retour = E_INTERNAL_ERROR;
		}
	
		return retour;
	}

    /**
     * Exports parameters to an automatically-generated file.
     * @param iContext Context
     * @return EXPORT_FILE_NAME if the export succeeded, "" otherwise.
     */
    public String exportParam(Context iContext)
    {
      String traceItem = debug(_trace, "exportParam(Context iContext)");
      if (iContext == null) return "";
      // The null URL sends current, not deployed, parameters to the UI writer under
      // EXPORT_FILE_NAME, and that name is returned on success.
      if (this.exportParam(iContext, (String)null, false) == S_SUCCESS)
        return EXPORT_FILE_NAME;
      else
      {
        debug(_trace, traceItem, "Not able to generate export file");
        return "";
      }
    }

  public int exportParam(Context iContext, String iURL, boolean iIsDeployed)
  {
    ParameterizationXMLImportExportBase xmlFile;
    // A null or empty URL selects the UI writer with the fixed EXPORT_FILE_NAME; any other URL
    // selects the file writer for that location.
    if ((iURL == null) || ("".equals(iURL)))
      xmlFile = new ParameterizationXMLImportExportUI(iContext, this, EXPORT_FILE_NAME);
    else
      xmlFile = new ParameterizationXMLImportExportFile(iContext, this, iURL);
    return doExportParam(iContext, iIsDeployed, xmlFile);
  }
	
  public int exportParam(Context iContext, OutputStream iOutStream)
  {
    if (iOutStream == null)
      return E_INTERNAL_ERROR;
    // Stream export always writes current parameters, and the input stream slot is null because
    // this path only writes.
    ParameterizationXMLImportExportBase xmlFile = new ParameterizationXMLImportExportStreams(iContext, this, (InputStream)null, iOutStream);
    return doExportParam(iContext, false, xmlFile);
  }

  public int importParam(Context iContext, String iURL)
  {
    // Only the empty string is rejected here; a null URL is passed on to the file reader.
    if ("".equals(iURL))
      return E_INTERNAL_ERROR;
    ParameterizationXMLImportExportBase xmlFile = new ParameterizationXMLImportExportFile(iContext, this, iURL);
    return doImportParam(iContext, xmlFile);
  }

  public int importParam(Context iContext, InputStream iInStream)
  {
    if (iInStream == null)
      return E_INTERNAL_ERROR;
    ParameterizationXMLImportExportBase xmlFile = new ParameterizationXMLImportExportStreams(iContext, this, iInStream, (OutputStream)null);
    return doImportParam(iContext, xmlFile);
  }
}
