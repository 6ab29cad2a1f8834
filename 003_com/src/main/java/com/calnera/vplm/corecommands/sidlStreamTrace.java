/*
 * Opens per-request capture files when the system property ProcessorCapturePath is set. The static
 * block runs once per class load: it appends a yyyy_MM_dd_HHmmss timestamp folder to that path and
 * creates it. Each instance then opens four files under that folder's per-user subfolder, named
 * with a shared counter and the processor's short class name. sidlInputStream and sidlOutputStream
 * obtain these through the getters. Without the property, or when the folder is not a directory,
 * every getter returns null.
 */
package com.calnera.vplm.corecommands;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class sidlStreamTrace
{
  private String            _inputfile   = null;
  private String            _ouputfile   = null;

  /**
   * Shared by all instances and changed only through the synchronized getProcNbr, so concurrent
   * constructors get distinct numbers.
   */
  private static int        _cmpt        = 0;

  private OutputStream      _fos         = null;
  private OutputStream      _foss        = null;

  private OutputStream      _fis         = null;
  private OutputStream      _fisu        = null;

  private static String     _baseDirectory;

  private static final XLogger _log      = XLoggerFactory.getXLogger(sidlStreamTrace.class);
  
  static
  {
    _baseDirectory = null;
    // get the path to store the request and output
    try
    {
    	_baseDirectory = System.getProperty("ProcessorCapturePath");
      
      final String now = new SimpleDateFormat("yyyy_MM_dd_HHmmss").format(new Date());
      boolean bsuccess = true;
      if ((_baseDirectory != null) && ((now != null)))
      {
    	  _baseDirectory = _baseDirectory + File.separator + now;
    	  // create directory
    	  final File fref = new File(_baseDirectory);
    	  System.err.println("sidlStreamTrace file:"+_baseDirectory);
    	  if (fref.exists() == false)
    	  {
    		  // A failed mkdirs is only logged; the constructor's isDirectory check then leaves
    		  // that instance's streams null.
    		  bsuccess = bsuccess && fref.mkdirs();
    		  if (bsuccess == false)
    			  _log.error("!!!!!!!!!!!!!!sidlStreamTrace Path:{} creation failed",_baseDirectory);
    	  }
      }
    }
    catch(final Exception e)
    {
	    _log.catching(e);
          _log.error("!!!!!!!!!!!!!!sidlStreamTrace Error in static initialization");
    }
  }

  public static synchronized int getProcNbr()
  {
    // Returns the current value and then increments it, so numbering starts at 0.
    return _cmpt++;
  }

  public sidlStreamTrace(String cname, Context ctx)
  {
     if (_baseDirectory == null)
        return;

    _log.info("sidlStreamTrace Property ProcessorCapturePath is set. Value :{}", _baseDirectory);
    final File refDir = new File(_baseDirectory);
    if (! refDir.isDirectory())
    {
     _log.error("sidlStreamTrace ProcessorCapturePath:{} it is not a directory",_baseDirectory);
      return;
    }

    // get the user name
    String user = "unknown";
    String user_tmp = null;
    if (ctx != null)
          user_tmp = ctx.getUser();
    if (user_tmp != null)
          user = user_tmp;

    Integer cmpt = new Integer(getProcNbr());
    // get the processor name
    int pos = cname.lastIndexOf(".");
    String shortname = cname;
    if (pos > 0)
          shortname = cname.substring(pos+1);
 
    // Output goes to a .plmdataset file and input to a .plmql file, for example
    // 3_WakeupProcessor.plmql for counter 3. The two extra files add .unscrambled and .scrambled
    // to those names.
    this._ouputfile = _baseDirectory + File.separator + user + File.separator + cmpt.toString() + '_' + shortname + ".plmdataset";
    this._fos = createFile(this._ouputfile);
 
    this._inputfile = _baseDirectory + File.separator + user + File.separator + cmpt.toString() + '_' + shortname + ".plmql";
    this._fis = createFile(this._inputfile);

    this._fisu = createFile(this._inputfile + ".unscrambled");
    this._foss = createFile(this._ouputfile + ".scrambled");
  }

  private OutputStream createFile(String path)
  {
    FileOutputStream sfos = null;
    try
    {
        File f = new File(path);
        // Parent folders are created here, so the per-user folder appears with its first file.
        if (!f.exists())
            f.getParentFile().mkdirs();

        // Returns null if the open fails, and the null checks in the stream wrappers then skip
        // tracing for that stream.
        sfos = new FileOutputStream(path);
    }
    catch (Exception e)
    {
        _log.catching(e);
        _log.error("+Error open {}", path);
    }  
    finally
    { 
      _log.error(" File:{} opened ", path.toString());
      
    }
    return sfos;
  }

  public OutputStream getStreamForInputRequest()
  {
    return this._fis;
  }

  public OutputStream getStreamForOuputRequest()
  {
    return this._fos;
  }

  /**
   * Returns the stream of the .plmql.unscrambled file.
   */
  public OutputStream getStreamForInputRequestDecoded()
  {
    return this._fisu;
  }

  /**
   * Returns the stream of the .plmdataset.scrambled file.
   */
  public OutputStream getStreamForOutputRequestCoded()
  {
    return this._foss;
  }

}
