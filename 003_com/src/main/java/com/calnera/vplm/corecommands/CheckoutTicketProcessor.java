/*
 * Serves a checkout ticket request over a binary stream pair inside one database transaction,
 * started before anything is read. appExecute reads a base URL, a count, that many file URLs and
 * an optional marker that selects light checkout. It then gets tickets from the ticket service and
 * writes them with streamResponse. The ended flag ties the transaction to the outcome, so the
 * finally block aborts after every early return that follows an error reply from streamErrMsg.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlInputStream;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlOutputStream;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlRequest;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlResponse;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlStreamProcessor;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATSidlException;
import com.calnera.jsystem.util.StringUtils;
import com.calnera.vplm.fcs.vvs.VVSFCSTicketServices;
import com.calnera.vplm.session.VPLMContext;

import java.io.IOException;
import java.util.Vector;

import matrix.db.TicketWrapper;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class CheckoutTicketProcessor extends SpecificProcessor implements CATISidlStreamProcessor {
	private static final XLogger _logger = XLoggerFactory.getXLogger(CheckoutTicketProcessor.class);

	@Override
	public void appExecute(VPLMContext context, final CATISidlRequest request, final CATISidlResponse response) throws Exception {
		CATISidlInputStream inStream = null;
		CATISidlOutputStream outStream = null;
		// Set once the transaction has been committed or aborted, so the finally block knows
		// whether it still has to abort.
		boolean ended = false;

		try {
			context._Ctx.start(true);

			int length;
			inStream = request.getInputStream();
			outStream = response.getOutputStream();
			String mcsurl = null;
			String url = null;
			boolean bIsLightCout = false;

			try {
				inStream.open();
				outStream.open();
				// read MCSURL, length
				mcsurl = inStream.readString();
				length = inStream.readInt();

			} catch (IOException e) {
				streamErrMsg(outStream, "CheckoutTicketProcessor inputstream readString/readInt failed!", e);
				return;
			} catch (Exception e2) {
				throw e2;
			}

			// A missing base URL gets an error reply. The early return leaves ended false, so the
			// transaction is aborted in finally.
			if (null == mcsurl) {
				streamErrMsg(outStream, " no MCSURL in client request !!", null);
				return;
			}

			// setup session with mcsurl
			final CATISidlSession session = request.getSession();
			// Only one trailing slash is removed before the base URL is stored under
			// ematrix.mcsurl.
			if (mcsurl.endsWith("/")) {
				mcsurl = mcsurl.substring(0, mcsurl.length() - 1);
			}
			session.setAttribute("ematrix.mcsurl", mcsurl);

			if (0 == length) {
				streamErrMsg(outStream, " no vvs url, useless SRV CALL !!", null);
				return;
			}

			Vector vv = new Vector(length);

			// Each URL must be read and non-null; otherwise the call ends with an error reply
			// before the ticket service runs.
			for (int i = 0; i < length; i++) {
				try {
					url = inStream.readString();
				} catch (IOException e) {
					streamErrMsg(outStream, "readString for vvs url " + i + " failed ", e);
					return;
				}

				if (null == url) {
					streamErrMsg(outStream, "CheckoutTicketProcessor null VVSURL passed!", null);
					return;
				}

				vv.add(url);
			}
			// The marker after the URLs is optional. A failed read is ignored and keeps normal
			// checkout, and only the exact string LIGHTCO turns light checkout on.
			try {
				// If we read a String we will be in Light Checkout case.
				String string = inStream.readString();
				if (string != null && string.equals("LIGHTCO"))
					bIsLightCout = true;

			} catch (IOException e) {
				url = null;
			} catch (Exception e2) {
				throw e2;
			}
			url = null;

			Vector stream = new Vector();
			Vector vvsurls = new Vector();

			// stream and vvsurls start empty and are what streamResponse writes back.
			VVSFCSTicketServices.getCheckoutTickets(vv, context._Ctx, mcsurl, stream, vvsurls, bIsLightCout);

			try {
				streamResponse(outStream, vvsurls, stream);
			} catch (IOException e) {
				streamErrMsg(outStream, "streamResponse failed IOException", e);
				return;
			}
			// Commit happens only after the reply was written. A failure while writing returns
			// early and ends in an abort.
			context._Ctx.commit();
			ended = true;

		} catch (Exception t) {
			_logger.catching(t);
			// The exception's own message becomes the error id. Abort failures are swallowed, so
			// the wrapped exception is what the caller sees.
			CATSidlException pe = new CATSidlException(t, "CheckoutTicketProcessor", t.getMessage());
			ended = true;

			try {
				context._Ctx.abort();
			} catch (Throwable t1) {
			}
			throw pe;
		} finally {
			if (!ended) {
				try {
					context._Ctx.abort();
				} catch (Throwable t1) {
				}
			}

			try {
				// Input is closed before output here, and close failures are only logged.
				if (null != inStream)
					inStream.close();
				if (null != outStream)
					outStream.close();
			} catch (Exception ignored) {
				_logger.catching(ignored);
			}
		}
	}

	/**
	 * Writes status 1 and the ticket count. Each ticket then gets three length-prefixed UTF-8
	 * blocks: its export string, the URL at the same index in vvsurls, and its action URL. Lengths
	 * count bytes, so "é1" is sent with length 3. vvsurls needs at least as many entries as
	 * stream.
	 */
	private void streamResponse(CATISidlOutputStream out, Vector vvsurls, Vector stream) throws IOException {
        out.writeInt(1);
        int size = stream.size();
        out.writeInt(size);

        for (int i = 0; i < size; i++) {
            TicketWrapper t = (TicketWrapper) stream.elementAt(i);
            String exportString = t.getExportString();
            String vvsURL = (String) vvsurls.elementAt(i);
            String actionURL = t.getActionURL();

            byte[] byteArray = exportString.getBytes("UTF8");
            int byteArrayLength = byteArray.length;
            out.writeInt(byteArrayLength);
            out.write(byteArray);

            byte[] vvsURLBytes = vvsURL.getBytes("UTF8");
            int vvsURLLength = vvsURLBytes.length;
            out.writeInt(vvsURLLength);
            out.write(vvsURLBytes);

            byte[] actionURLBytes = actionURL.getBytes("UTF8");
            int actionURLLength = actionURLBytes.length;
            out.writeInt(actionURLLength);
            out.write(actionURLBytes);
        }
	}

	/**
	 * With no output stream, the message is thrown as an Exception. Otherwise the -1 status and
	 * message are written, with the exception's message appended when e is given, and write
	 * failures are only logged.
	 */
	private static void streamErrMsg(CATISidlOutputStream out, String msg, Exception e) throws Exception {
		if (null == out) {
			if (null != msg) {
				throw new Exception(msg);
			}

			throw new Exception("streamErrMsg unknwon error");
		}

		if (null == msg) {
			try {
				out.writeInt(-1);
				out.writeString(" Unkown ERROR");
			} catch (IOException e1) {
				_logger.catching(e1);
				_logger.error("CheckoutTicketProcessor.sendErrMsg failed : {}", e1.getMessage());
			}

			return;
		}

		_logger.error(msg);

		if (e != null) {
			msg += " Exception : " + e.getMessage();
		}
		try {
			out.writeInt(-1);
			out.writeString(msg);
		} catch (IOException e1) {
			_logger.catching(e1);
			_logger.error("CheckoutTicketProcessor.sendErrMsg failed : {}", e1.getMessage());
		}
	}

	private static String enleveRC(String buf) {
		return StringUtils.replaceAll(buf, "[\n\r]+", " ");
	}
}
