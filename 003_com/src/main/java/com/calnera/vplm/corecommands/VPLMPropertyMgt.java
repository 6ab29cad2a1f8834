package com.calnera.vplm.corecommands;

import com.lanvebex.plmsecurity.util.Logger;
import com.calnera.jsystem.util.Sys;

import matrix.db.Context;
import matrix.db.Environment;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/**
 * Reads repository properties, server version and login settings for the current context; every
 * getter logs failures and returns a fallback instead of throwing.
 */
public class VPLMPropertyMgt
{
  /**
   * Read once at class load, so changing NO_FTS afterwards has no effect; any value, even empty,
   * turns full text search off.
   */
  private static final boolean   _bNO_FTS   = (Sys.getEnvEx("NO_FTS") != null);
  private Context                _matrixCtx;

  private final Logger           _log       = Logger.getLogger("proc.logon");

  /**
   * Constructor VPLMPropertyMgt
   * 
   * @param ctx
   *               MatrixContext
   */
  public VPLMPropertyMgt(Context ctx)
  {
    _matrixCtx = ctx;
  }

  /**
   * Return Physical Repository ID
   * 
   * @return String
   */
  public String getPhysicalRepositoryID()
  {
    _log.debug("getPhysicalRepositoryID()");
    String ret = null;
    
    try
    {
      // The vault name vplm and the property name are fixed; if the property is absent, the result
      // is whatever the dump prints, trimmed.
      ret = exec(_matrixCtx,"print vault vplm select property[VPLMPhysicalRepositoryID].value dump '|'");
    }
    catch( Exception ex)
    {
      // Errors are logged and swallowed, so callers must handle a null return.
      _log.error("", ex );
    }
    
    return ret;
  }
  
  /**
   * Return Server Version
   * 
   * @return String
   */
  public String getServerVersion()
  {
    _log.debug("getServerVersion()");
    String ret = null;
    
    try
    {
      ret = exec(_matrixCtx,"print program eServiceSystemInformation.tcl select property[commonAppMLCVersion].value dump");
    }
    catch( Exception ex)
    {
      _log.error("", ex );
    }
    
    return ret;
  }
  
  /**
   * Return Physical Repository Name
   * 
   * @return String
   */
  public String getPhysicalRepositoryName()
  {
    _log.debug("getPhysicalRepositoryName()");
    String ret = null;
    
    try
    {
      ret = exec(_matrixCtx,"print vault vplm select property[VPLMPhysicalRepositoryName].value dump '|'");
    }
    catch( Exception ex)
    {
      _log.error("", ex );
    }
    
    return ret;
  }
  
  /**
   * Return Login date
   * 
   * @return String
   */
  public String getLoginDate()
  {
    _log.debug("getLoginDate()");
    String ret = null;
    
    try
    {
      // Returns the server time as text; null if the call fails.
      ret = String.valueOf(_matrixCtx.getServerTime());
    }
    catch( Exception ex)
    {
      _log.error("", ex );
    }    
    return ret;
  }
  
  /**
   * Return Server case sensitivity
   * 
   * @return String
   */
  public String getServerCaseSensitivity()
  {
    _log.debug("getServerCaseSensitivity()");
    String ret = null;
    
    try
    {
      String result = exec( _matrixCtx, "print system casesensitive");
      // Only the exact answers On or Off (any case) are accepted; anything else is raised here,
      // caught below, and yields null.
      if( "CaseSensitive=On".equalsIgnoreCase(result) )
      {
        ret = "CaseSensitive";
      }
      else if( "CaseSensitive=Off".equalsIgnoreCase(result) )
      {
        ret = "CaseInsensitive";
      }
      else
      {
        throw new RuntimeException( "Unexpected CaseSensitivity description : " + result);
      }
    }
    catch( Exception ex)
    {
      _log.error("", ex );
    }
    
    return ret;
  }
  
  /**
   * Return server Full Text Search State
   * 
   * @return String
   */
  public String getFullTextSearchState()
  {
    if(_bNO_FTS)
    {
      return "Off";
    }
    return "On";
  }
  
  /**
   * Return server Accept Irrelevant Searches
   * 
   * @return String
   */
  public String getAcceptIrrelevantSearches()
  {
    _log.debug("getAcceptIrrelevantSearches()");
    String ret = null;
    
    try
    {
      // Any value other than TRUE (any case), including an unset variable, gives "False"; null is
      // only returned on an exception.
      ret =  "TRUE".equalsIgnoreCase(Environment.getValue(_matrixCtx, "MX_ACCEPT_IRRELEVANT_SEARCHES")) ? "True" : "False";
    }
    catch( Exception ex)
    {
      _log.error("", ex );
    }
    
    return ret;
  }
  
  /**
   * Return server type
   * 
   * @return String
   */
  public String getServerInstalledType()
  {
    _log.debug("getServerInstalledType()");
    // Defaults to "VPM" when no property matches or a query fails.
    String ret = "VPM";
    try 
    {
      String result;

      /* Test if server is in Team mode... */
      _log.debug("getServerInstalledType() - Checking 'Team' type");
      result = exec(_matrixCtx,"print prog eServiceSystemInformation.tcl select property[Installation Mode Team Server Configuration].value dump");
      // The team branch is taken when the query returns a non-empty value; otherwise the VPM
      // property is read.
      if( (result != null) && (result.length() != 0) )
      {
        if( "Academia".equalsIgnoreCase(result) )
        {
          ret = "Academia";
        }
        else if( "Makers".equalsIgnoreCase(result) )
        {
          ret = "Makers";
        }
        else if( "SMB".equalsIgnoreCase(result) )
        {
          ret = "SMB";
        }
      }
      else
      {
        /* If server is not in Team mode, check the VPM installation mode */
        _log.debug("getServerInstalledType() - Checking 'VPM' type");
        // A result other than VPM or SMB keeps the "VPM" default.
        result = exec(_matrixCtx,"print prog eServiceSystemInformation.tcl select property[Installation Mode ENOVIA VPM Multi-discipline Collaboration Platform].value dump");
        if( (result != null) && "VPM".equalsIgnoreCase(result) )
        {
          ret = "VPM";
        }
        else if( (result != null) && "SMB".equalsIgnoreCase(result) )
        {
          ret = "SMB";
        }
        
      }
    } 
    catch( Exception ex )
    {
      _log.error("", ex );
    }
    
    return ret;
  }

  /**
   * Return max selectables to handle at the same time in the save() method
   * 
   * @return int
   */
  public int getSaveMaxSize()
  {
    // Default batch size when VPLM_SAVE_MAX_SIZE is unset or not an integer; a parse failure is
    // logged and the default returned. Zero or negative values are passed through unchecked.
    int saveMaxSize = 47000;
    
    try
    {
      // retrieve Maximum selectables to handle at the same time
      final String vplmSaveMaxSize = Sys.getEnvEx("VPLM_SAVE_MAX_SIZE");
      if( vplmSaveMaxSize != null )
      {
        saveMaxSize = Integer.parseInt(vplmSaveMaxSize);
      }
    }
    catch( Throwable t )
    {
      _log.error( "Invalid value for property VPLM_SAVE_MAX_SIZE", t);
    }
    
    return saveMaxSize;
  }
  
  
  /**
  * un-triggered MQL exec
  * 
  * @param ctx
  *               MatrixContext
  * @param cmd
  *               Command to be executed
  * @return String
  * @throws MatrixException
  */
  private String exec( Context ctx, String cmd) throws MatrixException
  {
    // Any text on the error channel turns into a MatrixException; the result is trimmed, so
    // "value\n" becomes "value".
    MQLCommand mql = new MQLCommand();
    mql.open(ctx);
    mql.executeCommand(ctx,  cmd);
    
    // On this path close is skipped, because the throw leaves the method before reaching it.
    if( mql.getError().length() != 0 )
    {
      throw new MatrixException( mql.getError().trim() );
    }
    
    mql.close(ctx);
    return mql.getResult().trim();
  }
}
