/*
 * Answers an HTTP GET health check in two roles, a front end and a back end, with the back end
 * checking whether a process is running. With cmd=monitoring and operation=check, it builds a pid
 * file name from the Koala configuration and asks the back end for a report. When the monitoring
 * URL is "localhost" it calls the back end in the same process, otherwise it fetches the URL with
 * a file parameter. It then turns the reported status into 200 with a fixed page, or 503 with the
 * report's list items as text. With a file parameter, it reads a process id from that file in a
 * directory chosen once at class load, runs a platform process listing for that id, and writes
 * pid, file, status and message as an HTML list. The directory and command strings are set by the
 * static initializer and read by every request.
 */
package com.calnera.vplm.sidlservlet;

import com.calnera.vplm.koala.pool.KoalaConfigFileProperties;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class IndexServlet extends HttpServlet {
	
    private static final XLogger LOGGER = XLoggerFactory.getXLogger("IndexServlet");

    /**
     * Page sent to the front-end caller when the back end reports status 0; its body repeats the
     * status line the back end writes.
     */
    private static final String _rcOKResponse = 
        "<HTML>\n" +
        "<HEAD>\n" +
        "<TITLE>3DIndexController Monitoring Response</TITLE>\n" +
        "</HEAD>\n" +
        "<BODY>\n" +
        "3DIndexControllerStatus=0\n" +
        "</BODY>\n" +
        "</HTML>";

    /**
     * Marker searched for in the back-end report; only the single character right after it is read
     * as the status.
     */
    private static final String _rcString = "3DIndexControllerStatus=";
    private static final int _rcStringLength = _rcString.length();
    private static final String _startBody = "<BODY>";
    private static final String _endBody = "</BODY>";
    
    /**
     * Prefix that pid file names are appended to; every branch of the static block ends it with a
     * file separator.
     */
    private static String _tmpdir = null;
    /**
     * Command pieces placed before and after the pid to build the process listing command.
     */
    private static String _cmdHead = null;
    private static String _cmdTail = null;
    
    static  {
        //Get platform property value
        final String platform = System.getProperty("os.name");
        
        // A KoalaLogDir system property takes precedence over the platform default directory.
        String koalaLogDir = System.getProperty("KoalaLogDir");


        if(koalaLogDir == null ){
            // KoalaLogDir is not defined let's get TEMP directory 
            if (platform.toLowerCase().indexOf("windows") != -1) {
                // windows
                _tmpdir = System.getenv("tmp") + File.separator;
            }
            else {
                // not windows
                _tmpdir = "/tmp/";
            }
        }else {
            // KoalaLogDir defined 
            _tmpdir = koalaLogDir + File.separator;
        }
        
        if(_tmpdir != null){
            LOGGER.info("IndexServlet initialization. tmp value:"+_tmpdir);
        }else {
            LOGGER.info("IndexServlet initialization. tmp value is null");
        }

        //Build pstree command or task list command depending of platform
        if (platform.toLowerCase().indexOf("windows") != -1) {
            // windows
            _cmdHead = "tasklist /FI \"PID eq ";
            // The closing quote ends the filter, so pid 4242 gives the command tasklist /FI "PID
            // eq 4242".
            _cmdTail = "\"";
        }
        else {
            // not windows
            _cmdHead = "pstree -p ";
            // No tail is needed here, so pid 4242 gives the command pstree -p 4242.
            _cmdTail = "";
        }
    }

    /**
     * Default constructor
     * 
     */
    public IndexServlet() {
        super();
    }

    /**
     * POST is refused with a plain message, but the status is never set, so it stays at its
     * default of 200.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        final PrintWriter out = new PrintWriter(resp.getOutputStream());
        resp.setContentType("text/xml");
        out.write("POST method not supported. Please access this servlet using GET method.");
        out.flush();
    }

    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		try {

			// The cmd and operation pair is checked before file, so a request carrying all three
			// is handled as a front-end call.
			final String cmdParameter = req.getParameter("cmd");
			final String operationParameter = req.getParameter("operation");
			final String fileParameter = req.getParameter("file");

			// Both must be present; if only one is given, the request falls through to the file
			// check.
			if (cmdParameter != null && operationParameter != null) {
				if (cmdParameter.equalsIgnoreCase("monitoring") && operationParameter.equalsIgnoreCase("check")) {
					doFrontEndProcess(resp);
				} else {
					throw new Exception("Front End [Invalid parameter value]");
				}
			} else if (fileParameter != null) {
				// The name must start with KOALALog- and stay inside the directory after
				// resolution; for example, KOALALog-1/../../etc/f resolves outside it and is
				// refused.
				if (fileParameter.startsWith("KOALALog-") && isInTmpDir(fileParameter)) {
					doBackEndProcess(resp, fileParameter);
				} else {
					throw new Exception("Back End [Invalid parameter value]");
				}
			} else {
				throw new Exception("Missing required parameters");
			}
		} catch (Exception e) {
		    // Every rejection and every escaped failure becomes a 400 carrying the exception
		    // message as its reason.
		    LOGGER.catching(e);
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST,e.getMessage());
			resp.flushBuffer();
		}
    }

	/**
	 * Reads the configuration on each call, obtains the back-end report, and maps it to a
	 * response; any exception along the way becomes a 500.
	 */
	private void doFrontEndProcess(HttpServletResponse resp) throws ServletException, IOException {

		try {

			//Get Koala Monitoring service property
			KoalaConfigFileProperties config = new KoalaConfigFileProperties();
			String monitoringURL = config.get3DIdxCtlrMonitoringURL();
			if (monitoringURL == null || monitoringURL.length() == 0) {
				throw new Exception("Unable to find property [KoalaMonitorURL]");
			}

			/*
			 * The file name comes from the index control file property.
			 * Without it, the file name is built from the port base and the initial pool size.
			 */
			StringBuffer fileName = new StringBuffer();
			// A configured control file name wins; otherwise, for example, port base 5000 and
			// initial pool size 4 give KOALALog-5000-4.pid.
			String indexControleFile = config.getIndexControleFile();
			if ( (indexControleFile != null) && (indexControleFile.length() != 0)) {
			    LOGGER.info("doFrontEndProcess indexControleFile detected in properties:" + indexControleFile.toString());
			    fileName.append(indexControleFile);
			} else {
			    LOGGER.info("doFrontEndProcess indexControleFile build with properties informations");
	            fileName.append("KOALALog-");
	            int base = config.getPortBase();
	            // A port base of -1 marks the property as absent.
	            if (base == -1) {
	                throw new Exception("Unable to find property [Port Base]");
	            }
	            fileName.append(base);
	            fileName.append("-");
	            fileName.append(config.getInitPoolSize());
	            fileName.append(".pid");
			}

			//Ask KoalaMonitor
			InputStream inputstream = null;
			// Here the URL value is compared with the word localhost, ignoring case. The back end
			// then writes into an in-memory response whose output stream is cast to
			// NullServletOutputStream, and the captured bytes are read back.
			if (monitoringURL.equalsIgnoreCase("localhost")) {
			    //Optimisation for local overhead
                NullHttpServletResponse dummyResp = new NullHttpServletResponse();
                doBackEndProcess(dummyResp,fileName.toString());
                NullServletOutputStream mout = (NullServletOutputStream) dummyResp.getOutputStream();
                inputstream = new ByteArrayInputStream(mout.getStreamContent());
			} else {
				StringBuffer urlText = new StringBuffer(monitoringURL);
				urlText.append("?file=");
				urlText.append(fileName);
				URL url = new URL(urlText.toString());
				LOGGER.debug(url.toString());
				inputstream = url.openStream();
			}

			//Read response from Monitoring Servlet
			BufferedReader inBuff = null;
			StringBuffer sbInput = new StringBuffer();

			try {
				inBuff = new BufferedReader(new InputStreamReader(inputstream));
				LOGGER.debug("-----RESPONSE START-----");                
			    String line;
				while ((line = inBuff.readLine()) != null) {
					LOGGER.debug(line);
					// Lines are joined without separators, so the markers below are searched in
					// one continuous string.
					sbInput.append(line);
				}
				LOGGER.debug("-----RESPONSE END-----");
			} finally {
				if (inBuff != null)
					inBuff.close();
			}

			//Parse response
			String toHandle = sbInput.toString();

			// If the report has no status marker, the front end answers with a 500.
			int rcPos = toHandle.indexOf(_rcString);
			if (rcPos == -1) {
				throw new Exception("Monitoring Service Failure");
			} else { // Check rc value 
				rcPos += _rcStringLength;
				// For a report containing 3DIndexControllerStatus=3, rcPos lands on '3', which is
				// not "0", so a 503 follows. A marker at the very end of the text makes substring
				// throw, and that ends in the 500 path.
				if ("0".equals(toHandle.substring(rcPos,rcPos+1))) {
					resp.setStatus(HttpServletResponse.SC_OK);
					resp.setContentType("text/html");
					resp.getWriter().write(_rcOKResponse);
					resp.flushBuffer();
				} else {
					//find body of html message
					int startPos = toHandle.indexOf(_startBody);
					// The body runs from the first <BODY> to the first </BODY>.
					int endPos = toHandle.indexOf(_endBody);
					if (startPos == -1 || endPos == -1){
						throw new Exception("No body in error message");
					} else {
						//Turn the HTML list items of the body into plain text lines
						int bodyPos=startPos+_startBody.length();
						StringBuffer body = new StringBuffer(toHandle.substring(bodyPos,endPos));
						// For example, <LI>a=1</LI><LI>b=2</LI> becomes " --- a=1\n --- b=2\n".
						replaceAll(body,"<LI>"," --- ");
						replaceAll(body,"</LI>","\n");
						resp.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, body.toString());
						resp.flushBuffer();
					}
				}
			}

		} catch (Exception e) {
		    LOGGER.catching(e);
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,e.getMessage());
			resp.flushBuffer();
		}
	}

	/**
	 * Writes a report page with status 0 when the process is found, 1 when it is not found or the
	 * pid is unreadable, and 3 when the file is missing. The HTTP status is 200 for all three;
	 * only unexpected exceptions give a 500.
	 */
	private void doBackEndProcess(HttpServletResponse resp, String fileName) throws ServletException, IOException {

	    Process proc = null;
	    BufferedReader in = null;
	    
		try {

			resp.setContentType("text/html");
			Writer out = resp.getWriter();

			String message = "";
			// The page shows pid 0 when the file is missing or its content is not an integer.
			int pid = 0;
			int rc = 1;

			//Open the 3DIndexControler input  file monitoring for reading
			File input = new File(_tmpdir +fileName);
			if (input.exists()) {
	            //Get pid value
	            StringBuffer sb = new StringBuffer();
	            InputStreamReader inpIn = new InputStreamReader(new FileInputStream(input));
	            in = new BufferedReader(inpIn);
	            try {
	                String line;
	                while ((line = in.readLine()) != null) {
	                    // Lines are joined without separators and then trimmed, so a file holding
	                    // "4242\n" yields 4242.
	                    sb.append(line);
	                }
	            } finally {
	                if (in != null)
	                    in.close();
	            }

	            try {
						// Text that is not an integer skips the command and lands in the
						// NumberFormatException branch with status 1.
						pid = Integer.parseInt(sb.toString().trim());

						//Create process monitoring
		                proc = Runtime.getRuntime().exec(_cmdHead + pid + _cmdTail);
		                // Only the command's standard output is read, in full, before the check.
		                sb = new StringBuffer();
		                inpIn = new InputStreamReader(proc.getInputStream());
		                in = new BufferedReader(inpIn);
		                try {
		                    String line;
		                    while ((line = in.readLine()) != null) {
		                        sb.append(line);
		                    }
		                } finally {
		                    if (in != null)
		                        in.close();
		                }
		                
						//Check success
						if (sb.toString().indexOf("" + pid) == -1) {
							// A match anywhere in the output counts, so pid 42 is also found
							// inside 4242.
							rc = 1;
							message = "The  3DIndexController  pid:" + pid + "  is  not  available";
						} else { 
							rc = 0;
							message ="The  3DIndexController  pid:" +pid +"  is  available";
						}
					} catch (NumberFormatException e) {
						//The pid value is not a number
						rc = 1;
						message ="The  3DIndexController  pid  is  null";
					}

			} else  { // the input file is not found
				// A missing file gets its own status, 3, separate from a process that is not
				// found.
				rc = 3;
				message = "The  monitoring  input  file  is  not  found";
			}

			//format response
			resp.setStatus(HttpServletResponse.SC_OK);
			out.write("<HTML>");
			out.write("<HEAD>");
			out.write("<TITLE>  3DIndexController  Monitoring  response</TITLE>");
			out.write("</HEAD>");
			out.write("<BODY>");
			out.write("<LI>");
			out.write("3DIndexControllerPid=" + pid);
			out.write("</LI>");
            out.write("<LI>");
            // The file name comes from the request, so it is escaped; pid and message are built
            // here from a number and fixed text.
            out.write("3DIndexControllerFile=" + escapeHtml(fileName));
            out.write("</LI>");
			out.write("<LI>");
			// This is the line doFrontEndProcess searches for; the digit after = decides between
			// 200 and 503 there.
			out.write("3DIndexControllerStatus=" + rc);
			out.write("</LI>");
			out.write("<LI>");
			out.write("3DIndexControllerMsg=" + message);
			out.write("</LI>");
			out.write("</BODY>");
			out.write("</HTML>");
			resp.flushBuffer();
		} catch (Exception e) {
		    LOGGER.catching(e);
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,e.getMessage());
			resp.flushBuffer();
		} finally {
		    // Closing again after the inner finally blocks covers an exception thrown between
		    // opening and reading.
		    if (in != null)
		        in.close();
		    // Each process stream is closed separately, and close errors are ignored so one
		    // failure does not skip the others.
		    try { if (proc != null) {OutputStream os = proc.getOutputStream(); if (os != null) os.close();}} catch (IOException ioe) {}
		    try { if (proc != null) {InputStream is = proc.getInputStream(); if (is != null) is.close();}} catch (IOException ioe) {}
		    try { if (proc != null) {InputStream is = proc.getErrorStream(); if (is != null) is.close();}} catch (IOException ioe) {}
		}
	}

    // Check that the named file resolves to a location inside the tmp directory.
    private static boolean isInTmpDir(String fileName) throws IOException {
        // Canonical paths resolve "." and ".." and, where the platform supports it, symbolic
        // links, so the comparison is made on real locations.
        String base = new File(_tmpdir).getCanonicalPath();
        String target = new File(_tmpdir + fileName).getCanonicalPath();
        // The trailing separator stops a sibling such as /tmp2/x from matching a base of /tmp.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    // Escape the HTML special characters of a text.
    private static String escapeHtml(String text) {
        // Each character is checked once, so the & in an inserted entity is never escaped again.
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // Replace all occurrences of pattern in buffer by the string replacement.
    private void replaceAll(StringBuffer buffer, String pattern, String replacement) {
        // Text that is not found leaves the buffer unchanged.
        int where = buffer.toString().indexOf(pattern,0);
        int patternLength = pattern.length();
        int replacementLength = replacement.length();
        while (where != -1) {
            //Replace pattern by replacement
            buffer.replace(where,where+patternLength,replacement);
            //Find next occurrence
            where = buffer.toString().indexOf(pattern,where+replacementLength);
        }
    }
}
