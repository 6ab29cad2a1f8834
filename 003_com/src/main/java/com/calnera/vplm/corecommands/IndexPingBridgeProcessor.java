/*
 * Forwards index ping requests to the inherited execute under the process name
 * "IndexPingProcessor", passing the input and output streams through unchanged, with no request
 * parsing of its own.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlRequest;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATSidlException;
import com.calnera.vplm.session.VPLMContext;

import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class IndexPingBridgeProcessor extends IndexBridgeProcessor
{
  private final XLogger _log = XLoggerFactory.getXLogger(getClass());

  public IndexPingBridgeProcessor()
  {
  }

  public void checkCtx(VPLMContext ctxWrapper, CATISidlRequest req, CATISidlSession sess) throws Exception
  {
  }

  public void run(VPLMContext ctxWrapper, CATISidlSession sess, InputStream inStream, OutputStream outStream)
      throws Exception
  {
    // RPE values are set before execute and cleared in finally, so they are released even on
    // failure. CATSidlException is rethrown as is; other exceptions are logged first.
    try
    {
      initRPEValues(ctxWrapper._Ctx);

      String processName = "IndexPingProcessor";
      boolean isBroker = false;

      execute(processName, ctxWrapper, isBroker, sess, inStream, outStream);
    }
    catch (CATSidlException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      _log.catching(e);
      throw e;
    }
    finally
    {
      cleanRPEValues(ctxWrapper._Ctx);
    }
  }

  @Override
  public String getName()
  {
    return "IndexPingBridge";
  }
}
