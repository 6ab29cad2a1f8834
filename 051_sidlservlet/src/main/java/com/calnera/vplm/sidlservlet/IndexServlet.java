/*
 * Answers GET requests with a liveness check of an indexing controller process, in two roles. A
 * back-end request names a pid file. The servlet reads the pid from that file in a temp directory,
 * runs an OS process-listing command and writes an HTML page of list items, one of them the status
 * line. A front-end request builds the pid-file name from configuration and gets that page. It
 * either calls doBackEndProcess in-process into a NullHttpServletResponse or fetches a configured
 * URL, then reads the status digit after the marker. The static initializer runs once and sets
 * _tmpdir, _cmdHead and _cmdTail, which every request shares.
 */
package com.calnera.vplm.sidlservlet;

import com.calnera.vplm.koala.pool.KoalaConfigFileProperties;
import com.calnera.vplm.koala.utils.KoalaTraces;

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

/**
 * Monitoring servlet checking whether the 3DIndexController process is alive.
 */
public class IndexServlet extends HttpServlet {

    /**
     * Fixed page sent to the front-end caller whenever the back-end status is 0, whatever else the
     * back-end page holds.
     */
    private static final String _rcOKResponse = "<HTML>\n<HEAD>\n<TITLE>3DIndexController Monitoring Response</TITLE>\n</HEAD>\n<BODY>\n3DIndexControllerStatus=0\n</BODY>\n</HTML>";
    /**
     * Marker searched for in the back-end page; the single character right after it is taken as
     * the status code.
     */
    private static final String _rcString = "3DIndexControllerStatus=";
    private static final int _rcStringLength = _rcString.length();
    /**
     * These two tags bound the text copied into the 503 error message when the status is not 0.
     */
    private static final String _startBody = "<BODY>";
    private static final String _endBody = "</BODY>";

    private KoalaTraces _traces = KoalaTraces.getInstance("IndexServlet");

    /**
     * Directory of the pid files, always set with a trailing separator, because paths are built as
     * _tmpdir + file with no separator added.
     */
    private static String _tmpdir = null;
    /**
     * The pid goes between head and tail, e.g. pid 1234 gives tasklist /FI "PID eq 1234" on
     * Windows and pstree -p 1234 elsewhere.
     */
    private static String _cmdHead = null;
    private static String _cmdTail = null;
    static {
        String OS = System.getProperty("os.name");
        // A KoalaLogDir system property takes precedence over the OS default temp location.
        String LogsDir = System.getProperty("KoalaLogDir");
        if ( LogsDir == null ) {
            if ( OS.toLowerCase().indexOf("windows") != -1 )
                _tmpdir = (System.getenv("tmp") + File.separator);
            else
                _tmpdir = ( "/tmp/" );
        }
        else
            _tmpdir = (LogsDir + File.separator);
        if ( _tmpdir != null )
            System.out.println( "IndexServlet initialization. tmp value:" + _tmpdir );
        else
            System.out.println( "IndexServlet initialization. tmp value is null" );

        // The OS test is repeated here so that the command choice does not depend on whether
        // KoalaLogDir was set.
        if ( OS.toLowerCase().indexOf("windows") != -1 )
        {
            _cmdHead = "tasklist /FI \"PID eq ";
            _cmdTail = "\"";
        }
        else
        {
            _cmdHead = "pstree -p ";
            _cmdTail = "";
        }

    }

    /**
     * Any POST gets a fixed text message and no error status is set.
     */
    public void  doPost( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
        PrintWriter outWriter = new PrintWriter(response.getOutputStream());
        response.setContentType("text/xml");
        outWriter.write("POST method not supported. Please access this servlet using GET method.");
        outWriter.flush();

    }


    /**
     * Both cmd and operation present selects the front-end check; otherwise a file parameter is
     * required. Every failure ends as a 400 carrying the exception message.
     */
    public void  doGet( HttpServletRequest request, HttpServletResponse response )  throws ServletException, IOException {

        try {

            // Validate parameters.

            // Calling servlet in the Front End.
            String cmd = request.getParameter( "cmd" );
            String operation = request.getParameter( "operation" );
            // Calling servlet in the Back End.
            String file = request.getParameter( "file" );

            // If only one of cmd and operation is given, the request falls through to the back-end
            // branch and must carry file.
            if ( cmd != null
                    &&
                    operation != null ) {
                // Matching ignores case, so cmd=MONITORING&operation=Check is accepted.
                if ( !cmd.equalsIgnoreCase("monitoring")
                        ||
                        !operation.equalsIgnoreCase("check") ) {
                    throw new Exception("Front End [Invalid parameter value]");
                }
                doFrontEndProcess( response );
            }
            else {
                if ( file == null ) {
                    throw new Exception("Missing required parameters");
                }
                // The name must start with the prefix and also resolve under the temp directory,
                // so a name such as KOALALog-../x that leaves it is rejected.
                if ( !file.startsWith("KOALALog-")
                        ||
                        !isInsideTmpDir( file ) ) {
                    throw new Exception("Back End [Invalid parameter value]");
                }
                doBackEndProcess( response, file );
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
            response.sendError( HttpServletResponse.SC_BAD_REQUEST, e.getMessage() );
            response.flushBuffer();
        }

    }


    /**
     * Returns 200 with the fixed page for status 0, 503 with the flattened back-end body for any
     * other status, and 500 for any failure on the way.
     */
    private void doFrontEndProcess(
            HttpServletResponse response
    ) throws ServletException, IOException {

        try {

            // Gets KoalaPropertyFileConfig object.
            KoalaConfigFileProperties koalaPropertyFileConfig = new KoalaConfigFileProperties();

            // Gets Back-End monitoring URL from properties file.
            String urlName = koalaPropertyFileConfig.get3DIdxCtlrMonitoringURL();
            // A missing or empty URL property ends as a 500 through the catch below.
            if ( urlName == null
                    ||
                    urlName.length() == 0 ) {
                throw new Exception("Unable to find property [KoalaMonitorURL]");
            }

            // Sets '?' parameters.
            StringBuffer sb = new StringBuffer( "KOALALog-" );

            int low = koalaPropertyFileConfig.getPortBase();
            // A port base of -1 is treated as the property being absent.
            if ( low == -1 ) {
                throw new Exception("Unable to find property [Port Base]");
            }
            // E.g. port base 6000 and initial pool size 4 give KOALALog-6000-4.pid.
            sb.append( low );
            sb.append( "-" );
            sb.append( koalaPropertyFileConfig.getInitPoolSize() );
            sb.append( ".pid" );

            // Generating a URL object
            String cmdCheck = sb.toString();
            URL url = null;
            InputStream is;
            // The literal localhost, in any case, skips HTTP and runs the back-end logic in this
            // JVM. This name is built here, so it bypasses the checks doGet applies to file.
            if ( urlName.equalsIgnoreCase("localhost") ){

                NullHttpServletResponse nullHttpServletResponse = new NullHttpServletResponse();

                doBackEndProcess( nullHttpServletResponse, cmdCheck );

                // The bytes the back-end call produced are read back from the null response's
                // output stream and then parsed like an HTTP reply.
                NullServletOutputStream nsos = (NullServletOutputStream) nullHttpServletResponse.getOutputStream();

                is = new ByteArrayInputStream( nsos.getStreamContent() );
            } else {
                // Both inserts go at position 0, so their order is reversed: the result is urlName
                // + "?file=" + the pid-file name.
                sb.insert( 0, "?file=" );
                sb.insert( 0, urlName );
                url = new URL( sb.toString() );
                _traces.traceDebug( url.toString() );

                is = url.openStream();
            }

            // Reading data from the URL.
            BufferedReader reader = null;
            StringBuffer resultSb = new StringBuffer();
            try {
                reader = new BufferedReader( new InputStreamReader(is) );
                String line;
                _traces.traceDebug( "-----RESPONSE START-----" );
                // Lines are joined without separators, so all marker and tag searches below run on
                // one string.
                while ( ( line = reader.readLine() ) != null ) {
                    _traces.traceDebug( line );
                    resultSb.append( line );
                }
                _traces.traceDebug( "-----RESPONSE END-----" );
            }
            finally {
                // Closing the reader also closes the wrapped URL or byte stream.
                if ( reader != null )
                    reader.close();
            }

            // Checking response status code.
            String result = resultSb.toString();
            int index = result.indexOf( _rcString );
            // A reply without the status marker becomes a 500.
            if ( index == -1  ) {

                throw new Exception("Monitoring Service Failure");
            }
            int index2 = index + _rcStringLength;
            // Exactly one character is read, e.g. "...Status=1</LI>..." gives "1".
            String rc = result.substring( index2, index2 + 1 );
            // Only "0" counts as success; 1 (pid not running or unreadable) and 3 (no pid file)
            // both go to the 503 branch.
            if ( "0".equals( rc ) ) {
                response.setStatus( HttpServletResponse.SC_OK );
                response.setContentType("text/html");
                response.getWriter().write( _rcOKResponse );
                response.flushBuffer();
            }
            else {
                // result holds the error to return.
                int startBody = result.indexOf( _startBody );
                int endBody = result.indexOf( _endBody );
                if (   startBody
                        ==
                        -1
                        ||
                        endBody
                                ==
                                -1  ) {
                    throw new Exception("No body in error message");
                }
                int startBody2 = startBody + _startBody.length();
                // E.g. the body "<LI>A=1</LI><LI>B=2</LI>" becomes " --- A=1\n --- B=2\n" after
                // the two replacements.
                StringBuffer errorMsg = new StringBuffer( result.substring( startBody2, endBody ) );
                replaceAll( errorMsg, "<LI>", " --- " );
                replaceAll( errorMsg, "</LI>", "\n" );
                response.sendError( 503, errorMsg.toString() );
                response.flushBuffer();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            response.sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage() );
            response.flushBuffer();
        }

    }


    /**
     * Sets status 0 when the pid shows up in the command output, 1 when it does not or the file
     * holds no number, and 3 when the file is absent. The page is sent with 200 in all three
     * cases. Only an exception turns it into a 500.
     */
    private void doBackEndProcess(
            HttpServletResponse response,
            String file
    ) throws ServletException, IOException {

        try {

            // Sets response header.
            response.setContentType("text/html");
            Writer writer = response.getWriter();

            int nStat = 0;
            String strMsg = "";

            // Obtains the Controller pid.
            int nControllerPid = 0;
            String line;
            // The file parameter is appended to _tmpdir unchanged, relying on the trailing
            // separator set at class load.
            File fpid = new File( _tmpdir + file );
            if ( fpid.exists() ) {

                StringBuffer sb = new StringBuffer();

                // read the file
                InputStreamReader isr = new InputStreamReader(new FileInputStream(fpid));
                BufferedReader br = new BufferedReader( isr );
                try {
                    // Lines are concatenated and trimmed before parsing, so "1234\n" parses as
                    // 1234.
                    while ((line = br.readLine()) != null ) {
                        sb.append(line);
                    }
                }
                finally {
                    if ( br != null )
                        br.close();
                }

                // Executes an  O/S command.
                Process child = null;

                try {
                    // Empty or non-numeric content throws NumberFormatException, which gives
                    // status 1 and leaves the reported pid at 0.
                    nControllerPid = Integer.parseInt( sb.toString().trim() );

                    // create a process to execute a command
                    child = Runtime.getRuntime().exec( _cmdHead + nControllerPid + _cmdTail );

                    // get the return by the command
                    sb = new StringBuffer();
                    isr = new InputStreamReader(child.getInputStream());
                    br = new BufferedReader( isr );
                    while ( ( line = br.readLine() ) != null ) {
                        sb.append( line );
                    }
                    // The running test is a plain substring search for the pid's decimal text
                    // anywhere in the command output.
                    if ( sb.toString().indexOf("" + nControllerPid) == -1 ) {
                        nStat = 1;
                        strMsg = "The  3DIndexController  pid:" + nControllerPid +"  is  not  available";
                    }
                    else {
                        nStat = 0;
                        strMsg = "The  3DIndexController  pid:" + nControllerPid +"  is  available";
                    }
                }
                catch (NumberFormatException e) {
                    nStat = 1;
                    strMsg = "The  3DIndexController  pid  is  null";
                }
                finally {
                    // br is the command-output reader once it has been reassigned; otherwise it is
                    // the pid-file reader, which is already closed.
                    if ( br != null )
                        br.close();
                    // Each child stream is closed in its own try, so an IOException on one does
                    // not skip the others; such errors are ignored.
                    try {
                        if ( child != null ) {
                            OutputStream os = child.getOutputStream();
                            if ( os != null )
                                os.close();
                        }
                    } catch (IOException ioe) {
                    }
                    try {
                        if ( child != null ) {
                            InputStream is = child.getInputStream();
                            if ( is != null )
                                is.close();
                        }
                    } catch (IOException ioe) {
                    }
                    try {
                        if ( child != null ) {
                            InputStream es = child.getErrorStream();
                            if ( es != null )
                                es.close();
                        }
                    } catch (IOException ioe) {
                    }
                }
            }
            else {
                // The pid stays 0 in the page when the file does not exist.
                nStat = 3;
                strMsg = "The  monitoring  input  file  is  not  found";
            }
            // Process the output
            response.setStatus( HttpServletResponse.SC_OK );
            // This layout is what doFrontEndProcess parses: list items between the body tags, with
            // one holding the status marker followed by a single digit.
            writer.write("<HTML>"); 															//<HTML>
            writer.write("<HEAD>");																//<HEAD>
            writer.write("<TITLE>  3DIndexController  Monitoring  response</TITLE>");			//<TITLE>  3DIndexController  Monitoring  response</TITLE>
            writer.write("</HEAD>");															//</HEAD>
            writer.write("<BODY>");																//<BODY>
            writer.write("<LI>");																//<LI>
            writer.write("3DIndexControllerPid=" + nControllerPid);								//3DIndexControllerPid=1234
            writer.write("</LI>");																//</LI>
            writer.write("<LI>");																//<LI>
            // The file value comes from the request, so it is HTML-escaped before it is echoed.
            writer.write("3DIndexControllerFile=" + escapeHtml( file ));
            writer.write("</LI>");																//</LI>
            writer.write("<LI>");																//<LI>
            writer.write("3DIndexControllerStatus=" + nStat);									//3DIndexControllerStatus=3
            writer.write("</LI>");																//</LI>
            writer.write("<LI>");																//<LI>
            writer.write("3DIndexControllerMsg=" + strMsg);										//3DIndexControllerMsg=The  3DIndexController  pid:1234  is  not  available
            writer.write("</LI>");																//</LI>
            writer.write("</BODY>");															//</BODY>
            writer.write("</HTML>");															//</HTML>
            response.flushBuffer();
        }
        catch (Exception e) {
            e.printStackTrace();
            response.sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage() );
            response.flushBuffer();
        }

    }


    /**
     * Canonical paths resolve ".." segments before the comparison. The separator appended to base
     * keeps a sibling such as /tmpx from matching /tmp, so true means the target lies strictly
     * below base.
     */
    private static boolean isInsideTmpDir( String file ) throws IOException {
        String base = new File( _tmpdir ).getCanonicalPath();
        String target = new File( _tmpdir + file ).getCanonicalPath();
        String prefix = base.endsWith( File.separator ) ? base : base + File.separator;
        return target.startsWith( prefix );
    }


    /**
     * Replaces the five characters &, <, >, " and ' with entities and copies every other character
     * unchanged.
     */
    private static String escapeHtml( String s ) {
        StringBuilder out = new StringBuilder( s.length() );
        for ( int i = 0; i < s.length(); i++ ) {
            char c = s.charAt( i );
            switch ( c ) {
                case '&': out.append( "&amp;" ); break;
                case '<': out.append( "&lt;" ); break;
                case '>': out.append( "&gt;" ); break;
                case '"': out.append( "&quot;" ); break;
                case '\'': out.append( "&#39;" ); break;
                default: out.append( c );
            }
        }
        return out.toString();
    }


    /**
     * Each search resumes after the inserted text, so a replacement that contains s1 is not
     * matched again; e.g. "<LI>a<LI>b" gives " --- a --- b".
     */
    private void replaceAll( StringBuffer buf, String s1, String s2 ) {
        int pos = buf.toString().indexOf( s1, 0 );
        int s1Length = s1.length();
        int s2Length = s2.length();
        while ( pos != -1 ) {
            buf.replace(pos, pos + s1Length, s2);
            pos = buf.toString().indexOf( s1, pos + s2Length );
        }
    }


}
