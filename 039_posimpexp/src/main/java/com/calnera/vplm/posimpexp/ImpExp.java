/*
 * Base class for the import and export tools that opens and closes a database session from a map
 * of parameters. connect builds a Context for the given server and user, then logs in with either
 * an authentication file or an optional password. It then applies the security context and
 * location, requires administrator access, and initializes PeopleUtil before returning the
 * connected context. Any failure is reported as an ImpExpException. A failure after login
 * disconnects the context first, so the caller never receives a half-initialized session.
 * Subclasses call connect first and pass the result to disconnect when done.
 */
package com.calnera.vplm.posimpexp;

import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.calnera.vplm.posbusinessmodel.PeopleUtil;

import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Mother class for all implementations of Import and Export POS Levels, providing with Help and Version commands
 * @level public
 */
public abstract class ImpExp
{
    protected static final String ROLE_DEFAULT = "VPLMAdmin";
    protected static final String SECURITYCONTEXT_DEFAULT = "VPLMAdmin.Company Name.Default";
    /**
     * Dash-prefixed option strings; help and version each accept two spellings.
     */
    protected static final String OPTION_AUTHENTICATIONFILE = "-authenticationfile";
    protected static final String OPTION_HELP1 = "-help";
    protected static final String OPTION_HELP2 = "-h";
    protected static final String OPTION_LOCATION = "-location";
    protected static final String OPTION_PASSWORD = "-password";
    protected static final String OPTION_SECURITYCONTEXT = "-context";
    protected static final String OPTION_SERVER = "-server";
    protected static final String OPTION_USER = "-user";
    protected static final String OPTION_VERSION1 = "-v";
    protected static final String OPTION_VERSION2 = "-version";
    protected static final String OPTION_WITHLICENSE = "-withlicense";
    /**
     * Keys looked up in the parameters map; connect reads the user, server, location,
     * authentication file, password and security context entries.
     */
    protected static final String PARAMETER_AUTHENTICATIONFILE = "authentication file";
    protected static final String PARAMETER_HELP = "help";
    protected static final String PARAMETER_LOCATION = "location";
    protected static final String PARAMETER_PASSWORD = "password";
    protected static final String PARAMETER_SECURITYCONTEXT = "security context";
    protected static final String PARAMETER_SERVER = "server";
    protected static final String PARAMETER_USER = "user";
    protected static final String PARAMETER_VERSION = "version";
    protected static final String PARAMETER_WITHLICENSE = "withlicense";

    /**
    * Connects to the server, sets the security context and checks administrator access
    * @level protected
    */
    protected Context connect (Map parameters) throws ImpExpException
    {
        // Declared outside the first try so the second block can still disconnect it on failure.
        Context context = null;

        // Read before the try so the administrator error message below can name the user.
        String user = (String)parameters.get (PARAMETER_USER);
        try {
            context = new Context ((String)parameters.get (PARAMETER_SERVER));
            context.setSessionId ("VPLMPosImpExp");
            context.setUser (user);
            context.setApplication ("VPLM");
            context.setVault ("vplm");

            String location = (String)parameters.get (PARAMETER_LOCATION);
            if (location != null) {
                 context.setCustomData ("login_location", location);
            }

            // An authentication file takes precedence, so a password entry is ignored whenever
            // both are present.
            String authenticationFile = (String)parameters.get (PARAMETER_AUTHENTICATIONFILE);
            if (authenticationFile != null) {
                context.connect (authenticationFile);
            }
            else {
                String password = (String)parameters.get (PARAMETER_PASSWORD);
                // With no password entry, connect runs with whatever credentials the context
                // already holds.
                if (password != null) {
                    context.setPassword (password);
                }
                context.connect ();
            }
        }
        catch (MatrixException exception) {
            // No disconnect is attempted here, and only the message of the MatrixException is
            // carried into the new ImpExpException.
            System.err.println ("Error: couldn't create/connect context");
            exception.printStackTrace ();
            throw new ImpExpException (exception.getMessage ());
        }

        try {
            PLMSecurityManager securityManager = new PLMSecurityManager (context);
            securityManager.setUserContext ((String)parameters.get (PARAMETER_SECURITYCONTEXT), (String)parameters.get (PARAMETER_LOCATION));

            // The admin check runs before PeopleUtil.initialize, so a non-administrator never
            // triggers server initialization.
            if (! securityManager.checkAdminAccess ()) {
                System.err.println ("Error: user " + user + " is not an administrator");
                throw new ImpExpException ("User " + user + " is not an administrator");
            }

            if (! PeopleUtil.initialize (context)) {
                System.err.println ("Error: unable to initialize server");
                throw new ImpExpException ("Error: unable to initialize server");
            }
            return context;
        }
        catch (ImpExpException exception) {
            // Errors raised from disconnect are swallowed so that the original message is the one
            // rethrown.
            exception.printStackTrace ();
            try {context.disconnect ();} catch (MatrixException exception2) {}
            throw new ImpExpException (exception.getMessage ());
        }
        catch (Exception exception) {
            // Any other exception from the security manager or initialization lands here and is
            // treated as a security context failure.
            System.err.println ("Error: couldn't set security context");
            exception.printStackTrace ();
            try {context.disconnect ();} catch (MatrixException exception2) {}
            throw new ImpExpException (exception.getMessage ());
        }
    }

    /**
     * A null context is rejected with IllegalArgumentException rather than ignored.
     */
    protected void disconnect (Context context)
        throws MatrixException
    {
        if (context != null) {
            context.disconnect ();
        }
        else {
            throw new IllegalArgumentException ("Context must not be null");
        }
    }
}
