/*
 * Serves a small command protocol over SIDL request and response streams. appExecute opens both
 * streams, reads an int command code and hands the streams to one handler, which writes its
 * results as strings. Upload reads a length and an optional payload and reports the read time.
 * Download answers with a zero-filled payload of the requested size and the write time, and ping
 * returns only an OK status. Exceptions are logged and rethrown, and the streams are closed in the
 * finally block.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlInputStream;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlOutputStream;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlRequest;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlResponse;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;
import com.calnera.vplm.session.VPLMContext;

import java.io.IOException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ComServiceProcessor extends SpecificProcessor {
	// commands
	static public final int ComServiceProcessorCmdUpload   	= 1;
	static public final int ComServiceProcessorCmdDownload   	= 0;
	static public final int ComServiceProcessorCmdPing   = 2;
	static public final int ComServiceProcessorCmdKOALAConfig  =  100;

    // status codes
    static public final int ComServiceProcessorRequestStatusOK	= 0;
    static public final int ComServiceProcessorRequestStatusFailed	= 1;

    // largest download a client may ask for
    static public final int ComServiceProcessorMaxDownloadLen	= 64 * 1024 * 1024;

	private final XLogger _log = XLoggerFactory.getXLogger(getClass());

	// throw exceptions on error
	@Override
	public void appExecute(VPLMContext ctx, CATISidlRequest request, CATISidlResponse response) throws Exception {

		CATISidlInputStream in = null;
		CATISidlOutputStream out = null;

		try {
			in	= request.getInputStream();
			out	= response.getOutputStream();

			in.open();
			out.open();

			// The command code is the first value on the stream. It is matched against the codes
			// 1, 0, 2 and 100.
			int cmd = in.readInt();
			if (cmd ==ComServiceProcessorCmdUpload) {
				executeUpload(in,out);
			} else if (cmd ==ComServiceProcessorCmdDownload) {
				executeDownload(in,out);
			} else if (cmd ==ComServiceProcessorCmdPing) {
				executePing(in,out);
			} else if (cmd ==ComServiceProcessorCmdKOALAConfig) {
				executeKOALAConfig(in,out);
			} else {
				// An unknown code gets the failed status and a message instead of an exception.
				manageError("Invalid Command",out);
			}
		}
		catch(Exception e) {
			_log.catching(e);
			// Rethrowing after logging lets the caller still see the failure.
			throw e;		
		}
		finally {
			// Errors while closing are only logged, so they cannot replace an exception already
			// being thrown.
			try {
			out.close();
			in.close();
			} 
			catch(Exception me) {
				_log.catching(me);
			}
		}
	}

	private void executeUpload(CATISidlInputStream in,CATISidlOutputStream out) throws IOException {

	 	long	serverPerformenceRead = 0, 
	 		clientPerformenceWrite = -1;
		
		long start = System.currentTimeMillis();

		String iClientDataLenStr = in.readString();

		// The length arrives as a decimal string. A non-numeric value throws
		// NumberFormatException, which propagates.
		int iClientDataLen = Integer.parseInt(iClientDataLenStr);

		// A length of zero means no payload string follows. A negative length is rejected below.
		if (iClientDataLen > 0) {
			String clientData = in.readString();
		}
		else if (iClientDataLen < 0) {
			throw new IOException ("executeUpload: invalid  length to upload receive");
		}
		
		long end = System.currentTimeMillis();
		serverPerformenceRead = (end - start);

		Long serverPerformenceReadLong = new Long (serverPerformenceRead);
				
		Integer oStatus = new Integer(ComServiceProcessorRequestStatusOK);

		// The reply order is status, elapsed milliseconds, then the unit "ms".
		out.writeString(oStatus.toString());
		out.writeString(serverPerformenceReadLong.toString());
		out.writeString("ms");
	}
	

	private void executeDownload(CATISidlInputStream in,CATISidlOutputStream out) throws IOException {
						
	 	long	serverPerformenceWrite = 0, 
	 		clientPerformenceRead = -1;
		
		long start = System.currentTimeMillis();

		String iClientDataLenStr = in.readString();

		int iClientDataLen = Integer.parseInt(iClientDataLenStr);

		// For example, a request for 67,108,865 is rejected, while exactly 64 MiB passes.
		if (iClientDataLen > ComServiceProcessorMaxDownloadLen) {
			throw new IOException ("executeDownload: invalid  length to download receive");
		}
		// A length of zero or less writes no status and no payload, only the timing strings.
		if (iClientDataLen > 0) {
			Integer oStatus = new Integer(ComServiceProcessorRequestStatusOK);
			out.writeString(oStatus.toString());

			byte oBuf[] = new byte[iClientDataLen];
			// A new byte array holds only zeros, and it is decoded with the platform default
			// charset.
			out.writeString(new String(oBuf));
		}

		long end = System.currentTimeMillis();
		serverPerformenceWrite = (end - start);

		Long serverPerfWriteLong = new Long(serverPerformenceWrite);

		out.writeString(serverPerfWriteLong.toString());
		out.writeString("ms");
		
	}

    private void executePing(CATISidlInputStream in,CATISidlOutputStream out) throws IOException {
	Integer oStatus = new Integer(ComServiceProcessorRequestStatusOK);
	out.writeString(oStatus.toString());
    }
	
	private void manageError(String err, CATISidlOutputStream out) throws IOException {
		// The failed status is written with writeInt, unlike the handlers, which write their
		// statuses with writeString.
		out.writeInt(ComServiceProcessorRequestStatusFailed);
		out.writeString(err);
	}
	
	private void executeKOALAConfig(CATISidlInputStream in,CATISidlOutputStream out) throws IOException { 
	// Writes a fixed string with no status before it.
	out.writeString("Bientot Dispo");
	}

	public void checkCtx (VPLMContext ctx, CATISidlSession session) throws Exception {
	    // Do nothing
	}

	@Override
	public boolean isLogin() throws Exception{
		// Returns true for every call.
		return true;
	}


}
