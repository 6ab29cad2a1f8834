package com.calnera.vplm.corecommands;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlInputStream;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlOutputStream;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlRequest;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlResponse;
import com.lanvebex.plmsecurity.ticket.LoginTicketServices;
import com.lanvebex.plmsecurity.util.Logger;
import com.lanvebex.plmsecurity.util.ProbeBeginEnd;
import com.lanvebex.vplm.util.PLMStatisticImpl;
import com.lanvebex.vplmsecurity.util.PLMUtil;
import com.calnera.vplm.session.VPLMContext;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import matrix.db.Context;

/**
 * Process login tickets.
 * 
 * Used to: 
 * - compute login tickets,
 * - invalidate login tickets.
 *
 */
public class LoginTicketProcessor extends SpecificProcessor {
	
	/** Service logger */
	protected static final Logger _log  = Logger.getLogger(LoginTicketProcessor.class);
	
	/**
	 * Splits each entry at its first "=", so a value may itself contain "=".
	 */
	private static final String _gsSEP = "=";
	
	/**
	 * Load input request parameters / description
	 * @param is Stream where to load properties from
	 * @param properties Map where to fill in all properties found in input stream
	 * @throws IOException when failure in reading stream
	 * @throws IllegalArgumentException when no input stream is given
	 */
	private void loadProperties( CATISidlInputStream is, HashMap<String, String> properties ) throws IOException, IllegalArgumentException
	{
		if ( is == null ) throw new IllegalArgumentException( "no input stream" );
		
		try {
			// get list of parameters, each one preceded by a positive marker
			is.open();
			// Wire format is an int marker then one string; a marker of zero or less ends the
			// list. Entries with no "=" or with an empty name are skipped.
			while ( is.readInt() > 0 ) {
				String prop = is.readString();
				int sep = prop.indexOf(_gsSEP);
				if( sep > 0 ) {
					String name = prop.substring(0, sep);						
					String value = prop.substring(sep + 1);
					// insert property into map
					_log.debug("property[{}]", new Object[]{name}); 
					// Names are lowercased, so "MaxUse=3" is stored as maxuse -> "3". A later
					// duplicate name overwrites the earlier one.
					properties.put( name.toLowerCase(), value);
						
				}
			}
		}
		finally {
			// Close failures are swallowed so they cannot replace a read exception.
			try { is.close(); } catch (Exception e) { }
		}
	}
	
	/**
	 * @param s
	 * @return true if the string is null or empty
	 */
	private boolean isEmpty( String s )
	{
		return s == null || s.isEmpty();
	}
	
	
	@Override
	public void appExecute( VPLMContext ctx, CATISidlRequest request, CATISidlResponse response ) throws Exception
	{
		_log.debug("execute()");
		
		ProcessorTraces trace = ProcessorTraces.getInstance( "LoginTicketProcessor", ctx );
		
		// ---------------------------------------------------
		// Get parameters packaged in a property map
		// ---------------------------------------------------
		final HashMap<String, String> props = new HashMap<String, String>();
		// A load failure does not stop the request. With no "operation" property the request falls
		// through to ticket creation.
		try {
			trace.traceDebug("load properties");
			
			loadProperties( request.getInputStream(), props );
		}
		catch (Exception e) {
			// parameter description error
			// => report exception AND continue
			trace.traceException("load properties", e );
		}
		
		CATISidlOutputStream os = null;
		try
		{
			// ---------------------------------------------------
			// Open streams
			// ---------------------------------------------------
			os = response.getOutputStream();
			// Opened before validation so that the catch can write the failure status 0.
			os.open();
			
			// ---------------------------------------------------
			// Get PowerStation Context validated
			// ---------------------------------------------------
			Context cx = ctx._Ctx;
			if ( cx == null ) throw new IllegalStateException( "Context is null" );
			// Anonymous users are refused for both create and invalidate.
			if ( isEmpty( cx.getUser() ) ) throw new IllegalStateException( "Anonymous user cannot compute login ticket" );
			
			// ---------------------------------------------------
			// Execute requested operation
			// ---------------------------------------------------
			ProbeBeginEnd probe = PLMStatisticImpl.get();
			String operation = props.get( "operation" );
			probe.put( "tk_cmd", operation );
			// Any operation other than exactly "invalidate", including a missing one, creates a
			// ticket.
			if ( "invalidate".equals( operation ) ) {
				// ---------------------------------------------------
				// Invalidate a ticket
				// ---------------------------------------------------
				trace.traceDebug("invalidating ticket");
				probe.put( "tk", props.get( "ticket" ) );
				invalidateTicket( cx, props );
				// Returned properties:
				// - status
				os.writeInt( 1 ); 
			}
			else {
				// ---------------------------------------------------
				// Compute a ticket using given parameters
				// ---------------------------------------------------
				trace.traceDebug("computing ticket");
				String sticket = createTicket( cx, props );
				probe.put( "tk", sticket );
				
				// Returned properties:
				// - status
				os.writeInt( 1 );
				// - ticket token
				os.writeString( sticket );
				// Create reply is status 1, the token, then an int 0.
				os.writeInt( 0 );
			}
			
			trace.traceDebug( "=> SUCCEEDED" );
		}
		catch (Exception e) {
			_log.error("Failed to process login ticket", e);
			trace.traceException("=> EXCEPTION processing ticket", e );
			
			// Returned properties:
			// - statut request failure
			os.writeInt( 0 );
			
			// throw real exception
			throw e;
		}
		finally {
			try {
				if ( os != null ) os.close();
			}
			catch (Exception e) {
				// ignore stream close exceptions
			}
		}
	}
	
	/**
	 * Create a login ticket
	 * @param cx PowerStation context
	 * @param props Login ticket properties
	 * @return a new login ticket token
	 * @throws IllegalArgumentException when exception occurs processing input parameters
	 * @throws Exception when ticket creation fails
	 */
	private String createTicket( Context cx, HashMap<String, String> props ) throws IllegalArgumentException, Exception
	{
		// ---------------------------------------------------
		// Get needed input properties 
		
		// Get user for which ticket is generated
		String user = cx.getUser();
		
		// Get user's security context by which ticket is created
		String userContext = cx.getRole() == null ? null : PLMUtil.M1RoleToContext(cx.getRole());
		
		// Get user etc requested context(s) by which ticket will be used
		String forUser = props.get( "runas" );
		// A non-empty runasctx overrides the context derived from the role; an empty value is
		// ignored.
		String ctx = props.get( "runasctx" );
		if ( ! isEmpty( ctx ) ) userContext = ctx;
		
		// Either the role or runasctx must yield a context.
		if ( isEmpty( userContext ) ) throw new IllegalStateException( "No security context is specified" );
		
		// Ticket uses counter parameter, negative values are reset to 0
		int counter = 0;
		String param = props.get( "maxuse" );
		if ( ! isEmpty( param ) ) {
			try {
				counter = Integer.parseInt( param );
				// Non-numeric or out-of-int-range text such as "abc" or "3000000000" rejects the
				// request. A missing or empty value keeps 0.
				if ( counter < 0 ) counter = 0;
			}
			catch ( NumberFormatException nfe ) {
				throw new IllegalArgumentException( "Invalid number for 'maxuse' login ticket parameter", nfe );
			}
		}
		
		// Optional date for start validity of the ticket
		Date start = null;
		param = props.get( "start" );
		// Only null is skipped, so a present but empty value is still parsed.
		if ( param != null ) {
			start = LoginTicketServices.getDateFromParameter( param, "start");
		}
		
		// Optional date for expiration time of the ticket
		Date expiration = null;
		param = props.get( "expiration" );
		if ( param != null ) {
			expiration = LoginTicketServices.getDateFromParameter( param, "expiration");
			// Expiration must lie in the future when the request is handled. Start is not compared
			// with it here.
			if ( System.currentTimeMillis() >= expiration.getTime() ) {
				throw new IllegalArgumentException( "'expiration' date has already expired" );
			}
		}
		
		
		
		
		// Optional list of clients which may use the ticket
		Set<String> clients = null;

		param = props.get( "clients" );
		if (param != null) {
			// Duplicates collapse and order is sorted by the TreeSet, so "b,a,b" gives {a, b}. The
			// set stays null when the parameter is absent or splits into nothing.
			String[] parts = PLMUtil.split(param, ",");
			if (parts != null && parts.length > 0) {
				clients = new TreeSet<String>();
				for (int i = 0; i < parts.length; i++)
					clients.add( parts[i] );
			}
		}

		if ( _log.isDebugEnabled() ) {
			_log.debug("Login ticket parameters:");
			_log.debug("- user       : {}", new Object[]{ user } );
			_log.debug("- run as user: {}", new Object[]{ forUser } );
			_log.debug("- run as ctx : {}", new Object[]{ ctx } );
			_log.debug("- max use    : {}", new Object[]{ Integer.valueOf( counter ) } );
			_log.debug("- start date : {}", new Object[]{ start } );
			_log.debug("- expiration : {}", new Object[]{ expiration } );
		}

		// Create ticket with needed parameters
		final String token;
		// forUser is null when runas is absent.
		token = LoginTicketServices.requireLoginTicket(cx, forUser, userContext, start, expiration, counter, clients).getToken();
		_log.debug("=> Ticket created");
		
		return token;
	}
	
	/**
	 * Invalidate a login ticket.
	 * @param cx PowerStation context
	 * @param props Login ticket properties
	 * @throws IllegalArgumentException when exception occurs processing input parameters
	 * @throws Exception when ticket invalidation fails
	 */
	private void invalidateTicket( Context cx, HashMap<String, String> props ) throws IllegalArgumentException, Exception
	{
		// Get user for which ticket is generated
		String user = cx.getUser();
		// Get user's security context by which ticket is created
		String userContext = cx.getRole() == null ? null : PLMUtil.M1RoleToContext(cx.getRole());
				
		// Get token to invalidate
		String token = props.get("ticket");
		// Only presence is checked; an empty token is passed on.
		if ( token == null ) throw new IllegalArgumentException( "Missing ticket parameter" );
		
		// Invalidate ticket
		LoginTicketServices.invalidateLoginTicket(cx, token);
	}

}
