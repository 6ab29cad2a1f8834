/*
 * Answers index-bridge text requests: run reads the whole request, finds its "0,Query,<text>"
 * line, and either answers the request itself or forwards it to the shared text processor. The
 * install check and the two crawl queries (access lists, and IOV/DOV security data) write a small
 * IDXResponse XML document straight to the output stream. Any other request gets a tenant
 * parameter block in front of it and goes to the inherited execute through an
 * IDXPostProcOutputStream. RPE values are set up before dispatch and cleaned in a finally block,
 * so they are released on every path, including failures.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlRequest;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATSidlException;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.vplm.session.VPLMContext;
import com.calnera.vplm.session.VPLMSession;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Scanner;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.db.RelationshipWithSelectList;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class IndexBridgeProcessorTxt extends IndexBridgeProcessor
{
  /**
   * Format for the install-check reply; %d is filled with 1 when the KOALA properties file is
   * found and 0 otherwise.
   */
  private String IndexInstallQueryResponse = "<IDXResponse><Info><Query>IS INDEX SERVER INSTALLED</Query></Info><Row><Int>%d</Int></Row></IDXResponse>";

  private final XLogger _log = XLoggerFactory.getXLogger(getClass());

  private static final String ERROR_PREFIX = "IndexBridgeProcessorTxt:Error:";

  public static String convertStreamToString(InputStream inputStream)
  {
    // The "\\A" delimiter matches only at the start of input, so the single token is the whole
    // stream; an empty stream has no token and yields "". Scanner here decodes with the platform
    // default charset.
    Scanner s = new Scanner(inputStream).useDelimiter("\\A");
    return s.hasNext() ? s.next() : "";
  }

  public void checkCtx(VPLMContext ctx, CATISidlRequest arg1, CATISidlSession arg2) throws Exception
  {
  }

  /**
   * Prefixes every line of msg with msgPrefix so that multi-line requests stay readable in the
   * log; a null prefix suppresses the message.
   */
  public void logDebug(String msg, String msgPrefix)
  {
    if (_log.isDebugEnabled() && (msgPrefix != null))
      _log.debug("\n" + msgPrefix + msg.replace("\n", "\n" + msgPrefix));
  }

  @Override
  public void run(VPLMContext ctx, CATISidlSession arg1, InputStream inputStream, OutputStream outputStream)
      throws Exception
  {
    try
    {
      initRPEValues(ctx._Ctx);
      String response;
      String processName = "IndexBridgeTextProcessor";
      boolean isBroker = false;

      // The request is read fully into memory because it is scanned for the query line and, on the
      // default path, re-sent behind the parameter block.
      String inquiry = convertStreamToString(inputStream);
      logDebug(inquiry, "[inquery] ");

      /*
       * Dispatch on the query type found in the input stream: the install check and the crawl queries are answered
       * here, everything else goes to the text processor.
       */
      String tempQueryString = getQueryString(inquiry);

      logDebug(tempQueryString, "[querytype] ");

      // The install check must match the query text exactly, while the crawl queries only need to
      // contain their keyword because their text carries trailing arguments, e.g.
      // "CRAWL_ACCESS_LIST 1234".
      if (tempQueryString.equals("IS INDEX SERVER INSTALLED"))
      {
        Object indexServerResponse = null;
        if (IndexServerInstallChecker.IsIndexServerInstalled(ctx._Ctx) == true)
          response = String.format(IndexInstallQueryResponse, 1);
        else
          response = String.format(IndexInstallQueryResponse, 0);
        outputStream.write(response.getBytes());
        return;
      }
      else if (tempQueryString.contains(IndexClassicConstants.QUERY_ACCESS_LIST))
      {
        queryCrawlAccessList(ctx, tempQueryString, outputStream);
        return;
      }
      else if (tempQueryString.contains(IndexClassicConstants.QUERY_IOV_DOV))
      {
        queryCrawlSecurity(ctx, tempQueryString, outputStream);
        return;
      }

      // The forwarded request starts with the parameter count on its own line, then the parameter
      // lines, then the original request. addTenantIDIfAny always adds exactly one line, so the
      // prefix is "1\n0,TenantId, 0<tenant>\n".
      ArrayList<String> parameters = new ArrayList<String>();
      addTenantIDIfAny(ctx, parameters);
      StringBuilder sb = new StringBuilder();
      sb.append(parameters.size());
      sb.append("\n");
      for (int i = 0; i < parameters.size(); i++)
      {
        sb.append(parameters.get(i));
      }
      String finalQuery = sb.toString() + inquiry;
      logDebug(finalQuery, "[finalquery] ");
      InputStream inputStream2 = new ByteArrayInputStream(finalQuery.getBytes());

      // Processor output goes through IDXPostProcOutputStream, which init binds to the caller's
      // stream; finishJob and the timing print run only after execute returns and are skipped if
      // execute throws.
      IDXPostProcOutputStream idxOutputStream = new IDXPostProcOutputStream();
      idxOutputStream.init(ctx._Ctx, outputStream);

      super.execute(processName, ctx, isBroker, arg1, inputStream2, idxOutputStream);
      idxOutputStream.finishJob();
      idxOutputStream.printElapsedTime();
    }
    catch (CATSidlException e)
    {
      // CATSidlException is rethrown without logging; any other exception is logged through
      // catching before being rethrown.
      throw e;
    }
    catch (Exception e)
    {
      _log.catching(e);
      throw e;
    }
    finally
    {
      cleanRPEValues(ctx._Ctx);
    }
  }

  /**
   * Builds the single tenant parameter line: "0,TenantId, 0", then the session's "onlineinstance"
   * value if any, then a newline. For example, the value "t1" gives "0,TenantId, 0t1\n"; with no
   * context, session or value, the line ends right after the last "0".
   */
  private void addTenantIDIfAny(VPLMContext ctx, ArrayList<String> vect)
  {
    String onlineInstance = null;
    if (ctx != null)
    {
      VPLMSession session = ctx._VPLMSession;
      if (session != null)
      {
        onlineInstance = session.get("onlineinstance");
        _log.debug("TenantId:{}", onlineInstance);
      }
    }
    StringBuilder sb = new StringBuilder();
    sb.append(0).append(",TenantId, 0");
    if (onlineInstance != null)
    {
      sb.append(onlineInstance);
    }
    sb.append("\n");
    vect.add(sb.toString());
  }

  /**
   * Returns the third field of the first line of the form "0,Query,<text>", with CR and LF
   * stripped; "0,Query,IS INDEX SERVER INSTALLED" gives "IS INDEX SERVER INSTALLED". A line with
   * more than three comma-separated fields does not match. When no line matches, the result is "",
   * which sends the request down the default processor path.
   */
  private String getQueryString(String inputQuery)
  {
    String retval = new String();

    String[] tempAllLines = inputQuery.split("\n");

    for (String line : tempAllLines)
    {
      String[] tempLineArray = line.split(",");
      if ((tempLineArray.length == 3) && (tempLineArray[0].equals("0")) && (tempLineArray[1].equals("Query")))
      {
        retval = tempLineArray[2].replaceAll("[\\r\\n]", "");
        break;
      }
    }
    return retval;
  }

  @Override
  public String getName()
  {
    return "IndexBridgeTxt";
  }

  private void queryCrawlAccessList(VPLMContext ctx, String inputQuery, OutputStream out)
  {
    // The optional second space-separated token is a Unix time in seconds. It is multiplied by
    // 1000 for Date and formatted with a 12-hour clock (KK is 0 to 11) plus AM/PM, in the JVM
    // default time zone. A non-numeric token throws NumberFormatException here, before any output
    // is written.
    String[] params = inputQuery.split(" ");
    String modifiedAfter = "";
    if (params.length > 1)
    {
      modifiedAfter = params[1];
    }
    String timeString = "";
    if (!modifiedAfter.isEmpty())
    {
      long time = Long.parseLong(modifiedAfter) * 1000;
      Date date = new Date(time);
      SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy KK:mm:ss a");
      timeString = sdf.format(date);
    }

    try
    {
      // write header
      out.write("<IDXResponse><Info><Query>CRAWL_ACCESS_LIST</Query></Info>".getBytes());

      String resultString = "";
      // With a time, only access lists modified after it are listed; without one, every access
      // list is listed. Both forms select the oid and access.pass values.
      if ((timeString != null) && (!timeString.isEmpty()))
      {
        resultString = MqlUtil.mqlCommand(ctx._Ctx, "list accesslist modified after '$1' select $2 $3",
            new String[] { timeString, IndexClassicConstants.ATTR_OID, IndexClassicConstants.ATTR_ACCESS_PASS });
      }
      else
      {
        resultString = MqlUtil.mqlCommand(ctx._Ctx, "list accesslist select $1 $2",
            new String[] { IndexClassicConstants.ATTR_OID, IndexClassicConstants.ATTR_ACCESS_PASS });
      }

      // An empty MQL result still yields a well-formed document: the header followed directly by
      // the footer.
      if (resultString.isEmpty())
      {
        out.write("</IDXResponse>".getBytes());
        out.flush();
        return;
      }

      BufferedReader br = new BufferedReader(new StringReader(resultString));
      String line = "";
      int i = 0;
      // Each output row is tagged with a record index i. An "oid =" line contributes only its last
      // space-separated token, any other line with "=" is emitted trimmed, and a line without "="
      // ends the current record and increments i. The oid test must come first because an oid line
      // also contains "=".
      while ((line = br.readLine()) != null)
      {
        if (line.contains(IndexClassicConstants.ATTR_OID + " ="))
        {
          String[] values = line.split(" ");
          out.write(("<Row><String>" + i + ":" + values[values.length - 1].trim() + "</String></Row>").getBytes());
        }
        else if (line.contains("="))
        {
          out.write(("<Row><String>" + i + ":" + line.trim() + "</String></Row>").getBytes());
        }
        else
        {
          i++;
          out.flush();
        }
      }
      br.close();

      // write footer
      out.write("</IDXResponse>".getBytes());
      out.flush();

    }
    catch (Exception e)
    {
      _log.info("Exception in accesslist retrieval.");
      _log.catching(e);
      // Any failure, including I/O on the output stream, is logged and rethrown unchecked, so part
      // of the response may already be on the stream.
      throw new RuntimeException(e);
    }
  }

  private void queryCrawlSecurity(VPLMContext ctx, String inputQuery, OutputStream out)
  {

    try
    {
      // write header
      out.write(("<IDXResponse><Info><Query>" + IndexClassicConstants.QUERY_IOV_DOV + "</Query></Info>").getBytes());

      // Expects "CRAWL_IOV_DOV <kind> <id>..." separated by spaces. Fewer than three tokens means
      // no ids, so only the header and footer are written.
      String[] params = inputQuery.split(" ");
      if ((params.length < 3))
      {
        out.write(("</IDXResponse>").getBytes());
        out.flush();
        return;
      }

      StringList selectables = new StringList();
      selectables.addElement(IndexClassicConstants.ATTR_PHYSICALID);
      selectables.addElement(IndexClassicConstants.ATTR_DOV_OID);
      selectables.addElement(IndexClassicConstants.ATTR_IOV_OID);

      // Tokens from the third onward are the ids to query; "CRAWL_IOV_DOV REF a b" gives objectIds
      // {"a", "b"}.
      String[] objectIds = new String[params.length - 2];
      for (int i = 2; i < params.length; i++)
      {
        objectIds[i - 2] = params[i];
      }

      int counter = 0;
      // A kind containing "INST" reads relationship data, one containing "REF" reads business
      // object data, and any other kind produces no rows. Each result item writes one row per
      // selectable, all tagged with the same counter, in the form "counter:attr:value".
      if (params[1].contains(IndexClassicConstants.INST))
      {
        RelationshipWithSelectList rwsl = Relationship.getSelectRelationshipData(ctx._Ctx, objectIds, selectables);
        for (int i = 0; i < rwsl.size(); i++)
        {
          RelationshipWithSelect rss = rwsl.elementAt(i);
          for (int j = 0; j < selectables.size(); j++)
          {
            String attr = selectables.elementAt(j);
            String val = rss.getSelectData(attr);
            out.write(("<Row><String>" + counter + ":" + attr + ":" + val + "</String></Row>").getBytes());
          }
          counter++;
        }
      }
      else if (params[1].contains(IndexClassicConstants.REF))
      {
        BusinessObjectWithSelectList bwsl = BusinessObject.getSelectBusinessObjectData(ctx._Ctx, objectIds, selectables);
        for (int i = 0; i < bwsl.size(); i++)
        {
          BusinessObjectWithSelect bos = bwsl.elementAt(i);
          for (int j = 0; j < selectables.size(); j++)
          {
            String attr = selectables.elementAt(j);
            String val = bos.getSelectData(attr);
            out.write(("<Row><String>" + counter + ":" + attr + ":" + val + "</String></Row>").getBytes());
          }
          counter++;
        }
      }

      // write footer
      out.write("</IDXResponse>".getBytes());
      out.flush();
    }
    catch (Exception e)
    {
      _log.info("Exception in list attribute retrieval.");
      _log.catching(e);
      throw new RuntimeException(e);
    }
  }
}
