/*
 * Serves a check-in ticket request over a binary request and response stream pair. appExecute
 * reads a base URL, a count and that many file URLs, and stores the base URL in the session. It
 * then asks the ticket service for pre-check-in tickets inside a database transaction and writes
 * them back through streamResponse and streamVVSUrls. Every reply starts with a status int: 1
 * followed by ticket data, or -1 followed by a message from streamErrMsg.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlInputStream;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlOutputStream;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlRequest;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlResponse;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlStreamProcessor;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATSidlException;
import com.calnera.plmql.cmd.FCSURLServices;
import com.calnera.vplm.fcs.vvs.VVSFCSTicketServices;
import com.calnera.vplm.session.VPLMContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import matrix.db.TicketWrapper;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class CheckinTicketProcessor extends SpecificProcessor implements CATISidlStreamProcessor {

	// Attriute format.file.name
	private static final String _FILE_NAME_SELECTABLE_ = "format.file.name";

	private final XLogger _log = XLoggerFactory.getXLogger(getClass());

	public CheckinTicketProcessor() {
		super();
	}

	@Override
	public void appExecute(VPLMContext context, CATISidlRequest request, CATISidlResponse response) throws Exception {

		_log.entry(new Object[] { context });

		CATISidlInputStream inStream = null;
		CATISidlOutputStream outStream = null;

		try {
			inStream = request.getInputStream();
			outStream = response.getOutputStream();

			int length;
			String mcsurl = null;
			try {
				// Both streams must be opened before anything is read or written. A read failure
				// here is answered with an error reply, and the method returns normally instead of
				// throwing.
				inStream.open();
				outStream.open();
				mcsurl = inStream.readString();
				length = inStream.readInt();
			} catch (IOException e) {
				streamErrMsg(outStream, "CheckoutTicketProcessor inputstream readInt failed!", e);
				return;
			}

			// setup session with mcsurl
			final CATISidlSession session = request.getSession();
			// Only one trailing slash is dropped before the URL is stored under ematrix.mcsurl, so
			// "abc/" becomes "abc" and "abc//" becomes "abc/".
			if (mcsurl.endsWith("/")) {
				mcsurl = mcsurl.substring(0, mcsurl.length() - 1);
			}
			session.setAttribute("ematrix.mcsurl", mcsurl);

			_log.trace("CheckinTicketProcessor has {} VVSURLL to process", length);

			if (0 == length) {
				streamErrMsg(outStream, " no vvs url, useless SRV CALL !!", null);
				return;
			}

			Vector vvsURLName = new Vector(length);

			List plmIdArray = new ArrayList(length);

			String url = null;

			// Reads exactly length URLs in order. A failed read or a null URL stops with an error
			// reply, so the ticket service is called only when every URL arrived.
			for (int i = 0; i < length; i++) {
				try {
					url = inStream.readString();
					if (url != null) {
						String plmId = FCSURLServices.computePLMID(url);
						plmIdArray.add(plmId);
					}
				} catch (IOException e) {
					streamErrMsg(outStream, " readString for vvs url " + i + " failed ", e);
					return;
				}

				if (null == url) {
					streamErrMsg(outStream, "CheckinTicketProcessor null VVSURL passed!", null);
					return;
				}
				vvsURLName.add(url);
			}

			url = null;

			Vector tickets = new Vector();
			Vector urls = new Vector();
			Vector plmIds = new Vector();

			_log.trace("mcsUrl={}", mcsurl);
			boolean doUseMcsUrl = true;
			try {
				Vector plmFileIds = vvsURLName;
				// The ticket lookup runs between start and commit. Any exception aborts the
				// transaction and is rethrown, then wrapped by the outer catch.
				context._Ctx.start(false);
				// tickets, urls and plmIds start empty here and are what streamResponse writes
				// afterwards.
				VVSFCSTicketServices.getPreCheckinTickets(context._Ctx, mcsurl, plmFileIds, tickets, urls, plmIds);
				context._Ctx.commit();
			} catch (Exception e) {
				context._Ctx.abort();
				throw e;
			}

			try {
				streamResponse(outStream, urls, tickets, plmIds);
			} catch (IOException e) {
				streamErrMsg(outStream, "streamResponse failed", e);
				return;
			}

		} catch (Exception e) {
			_log.catching(e);
			// Exceptions that the error replies above did not handle reach the caller as a
			// CATSidlException with id CheckinTicket_00001.
			throw new CATSidlException(e, "CheckinTicketProcessor", "CheckinTicket_00001");

		} finally {
			// Runs on every path, early returns included. Output is closed before input, and close
			// failures are only logged, so they cannot replace the exception already propagating.
			try {
				if (null != outStream) {
					outStream.close();
				}
				if (null != inStream) {
					inStream.close();
				}
			} catch (Exception e) {
				_log.catching(e);
			}
			_log.exit();
		}

	}

	/**
	 * Writes the -1 status and the message, appending the exception's message when e is given: msg
	 * "x" with exception message "y" gives "x Exception : y". Write failures are logged, not
	 * thrown, so callers can simply return afterwards.
	 */
	private final void streamErrMsg(CATISidlOutputStream out, String msg, Exception e) {
		if (null == msg) {
			try {
				out.writeInt(-1);
				out.writeString(" Unkown ERROR");
			} catch (IOException e1) {
				_log.error("CheckinTicketProcessor.sendErrMsg failed :");
				_log.catching(e1);
			}

			return;
		}
		_log.error(msg);
		if (e != null) {
			msg += " Exception : " + e.getMessage();
		}
		try {
			out.writeInt(-1);
			out.writeString(msg);
		} catch (IOException e1) {
			_log.error("CheckinTicketProcessor.sendErrMsg failed :");
			_log.catching(e1);
		}
	}

	/**
	 * Writes status 1 and the size of the first vector. For each index k it then writes the string
	 * at k of the first vector, the export string and action URL of the ticket at k of the second,
	 * and the list at k of the third. The second and third vectors need at least as many entries
	 * as the first.
	 */
	private final void streamResponse(CATISidlOutputStream out, Vector plmIds, Vector tickets, Vector vvsURLs) throws IOException {

		_log.entry(new Object[0]);
		out.writeInt(1);
		int size = plmIds.size();
		out.writeInt(size);

		String id = null;
		TicketWrapper ticket = null;
		ArrayList vvsURLArray = null;

		for (int k = 0; k < size; k++) {
			id = (String) plmIds.get(k);
			out.writeString(id);
			ticket = (TicketWrapper) tickets.get(k);
			out.writeString(ticket.getExportString());
			out.writeString(ticket.getActionURL());
			vvsURLArray = (ArrayList) vvsURLs.get(k);
			streamVVSUrls(out, vvsURLArray);
		}
		_log.exit();
	}

	/**
	 * Writes the list size and then each element as a string, so an empty list is sent as a single
	 * 0.
	 */
	private final void streamVVSUrls(CATISidlOutputStream out, ArrayList al) throws IOException {

		int size = al.size();

		out.writeInt(size);

		String url = null;

		for (int k = 0; k < size; k++) {
			url = (String) al.get(k);
			out.writeString(url);
		}

	}

}
