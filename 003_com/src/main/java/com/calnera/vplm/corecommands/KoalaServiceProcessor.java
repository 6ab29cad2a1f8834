/*
 * Serves KOALA service requests over SIDL streams: appExecute opens both streams, reads one int
 * command, writes a reply, then closes both streams. Command 100 returns an XML description of the
 * KOALA environment and connection pool. Commands 101 and 102 only log and acknowledge. Any other
 * value gets a failure reply. The processor reports isLogin as false.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlInputStream;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlOutputStream;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlRequest;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlResponse;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;
import com.calnera.vplm.koala.pool.IKoalaConnectionPool;
import com.calnera.vplm.koala.pool.IKoalaDaemonProperties;
import com.calnera.vplm.koala.pool.KoalaConfigFileProperties;
import com.calnera.vplm.koala.pool.KoalaConnectionPool;
import com.calnera.vplm.koala.pool.KoalaEnv;
import com.calnera.vplm.session.VPLMContext;

import java.io.IOException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class KoalaServiceProcessor extends SpecificProcessor
{
  /**
   * Command codes read from the request, followed by the status codes written back in replies.
   */
  public static final int ComServiceProcessorCmdKOALAConfig = 100;
  public static final int ComServiceProcessorCmdKOALATraceOn = 101;
  public static final int ComServiceProcessorCmdKOALATraceOff = 102;
  public static final int ComServiceProcessorRequestStatusOK = 0;
  public static final int ComServiceProcessorRequestStatusFailed = 1;

  private static final String MSG_PREFIX = "KoalaServiceProcessor: ";

  private static final XLogger _log = XLoggerFactory.getXLogger("KOALATrace");

  public void checkCtx(VPLMContext vplmCtx, CATISidlSession req) throws Exception
  {
  }

  @Override
  public boolean isLogin() throws Exception
  {
    return false;
  }

  @Override
  public void appExecute(VPLMContext context, CATISidlRequest request, CATISidlResponse response) throws Exception
  {
    // Declared outside the try so the finally block can close them. The output stream is closed
    // before the input stream, and any exception from closing is discarded.
    CATISidlInputStream sis = null;
    CATISidlOutputStream sos = null;

    try
    {
      int command = 0;

      sis = request.getInputStream();
      sos = response.getOutputStream();

      sis.open();
      sos.open();

      // Get the command
      command = sis.readInt();

      if (command == ComServiceProcessorCmdKOALAConfig)
      {
        _log.info("{}ComServiceProcessorCmdKOALAConfig", MSG_PREFIX);

        executeKOALAConfig(sis, sos);
      }
      else if (command == ComServiceProcessorCmdKOALATraceOn)
      {
        _log.info("{}ComServiceProcessorCmdKOALATraceOn", MSG_PREFIX);

        // Success replies write the status as a string ("0") followed by a text line, while
        // manageError writes the failure status as an int, so a client reads the first item
        // according to the outcome.
        sos.writeString(new Integer(ComServiceProcessorRequestStatusOK).toString());
        sos.writeString("ComServiceProcessorCmdKOALATraceOn");
      }
      else if (command == ComServiceProcessorCmdKOALATraceOff)
      {
        _log.info("{}ComServiceProcessorCmdKOALATraceOff", MSG_PREFIX);

        sos.writeString(new Integer(ComServiceProcessorRequestStatusOK).toString());
        sos.writeString("ComServiceProcessorCmdKOALATraceOff");
      }
      else
      {
        String errorMessage = MSG_PREFIX + "Invalid Command";
        manageError(errorMessage, sos);
      }
    }
    catch (Exception e)
    {
      _log.catching(e);
      throw e;
    }
    finally
    {
      try
      {
        sos.close();
        sis.close();
      }
      catch (Exception e)
      {
      }
    }
  }

  // utilities

  private void manageError(String error, CATISidlOutputStream sos) throws IOException
  {
    sos.writeInt(ComServiceProcessorRequestStatusFailed);
    sos.writeString(error);
  }

  /**
   * Writes the OK status, then a single string holding the whole XML document. The document wraps
   * the KOALA environment info and the pool description in a koalaConfig element, and either part
   * is skipped when it is null.
   */
  private void executeKOALAConfig(CATISidlInputStream sis, CATISidlOutputStream sos) throws IOException
  {
    sos.writeString(new Integer(ComServiceProcessorRequestStatusOK).toString());

    StringBuffer xml = new StringBuffer();

    xml.append("<?xml version=\"1.0\"?>\n");
    xml.append("<koalaConfig>\n");

    /* Add Koala env information to the buffer */
    String ftmp = KoalaEnv.printInfo();

    if (ftmp != null)
    {
      xml.append(ftmp);
    }

    // When getInstance(null) returns null, the configuration-file properties are loaded, logged to
    // the KOALATrace logger and passed to getInstance, and that result is described instead.
    IKoalaConnectionPool pool = KoalaConnectionPool.getInstance(null);

    /* If there is no pool, get the information from the configuration files */
    if (pool != null)
    {
      /* Add KOALA pool information to the xml buffer */
      ftmp = pool.toString();

      if (ftmp != null)
      {
        xml.append(ftmp);
      }
    }
    else
    {
      IKoalaDaemonProperties props = new KoalaConfigFileProperties();
      props.printInfo(_log);

      /* Add KOALA pool information to the xml buffer */
      ftmp = KoalaConnectionPool.getInstance(props).toString();

      if (ftmp != null)
        xml.append(ftmp);
    }

    xml.append("</koalaConfig>\n");

    sos.writeString(xml.toString());
  }
}
