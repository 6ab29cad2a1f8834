/*
 * Decides whether a certificate token is kept, using server state that needs a database context.
 * isValidated opens an anonymous context, initialises it, pushes the user agent context for its
 * checks, and in every case pops that context and shuts the database context down afterwards. Four
 * token names are tested case-insensitively, each against a deployment or feature condition. Any
 * other name, or a failure while setting up, leaves the token validated.
 * isUserFactStructureDeployed runs an MQL listing for the CCM check, and printException reports
 * setup failures on standard output.
 */
package com.calnera.vplm.controllevel.certificates;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.vplmsecurity.Initializer;
import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.calnera.util.ActiveFeatures;
import com.calnera.vplm.controllevel.OLCPBasic;
import com.calnera.vplm.controllevel.OLCPTokenSource;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class OLCPFilter {
	private static final String _gsStrongExceptionLine = "***********************************************************************";

	public static boolean isValidated(OLCPTokenSource src)
	{
		boolean value = true;
		Context ctx = null;

		try {
			ctx = Initializer.getAnonymousContext("");
			Initializer.init(ctx,null);

			PLMSecurityManager psm = new PLMSecurityManager(ctx);

			// The checks below run under the user agent context. The inner finally pops it even
			// when a check throws MatrixException; that exception is only printed, and value stays
			// as it stood.
			psm.pushUserAgentContext() ;

			try
			{
				// These are separate ifs rather than else-ifs, but the four names are distinct
				// even ignoring case, so at most one of them can match a given token.
				if(src.getTokenName().equalsIgnoreCase("DS.ServerCCM") && !isUserFactStructureDeployed(ctx))
				{
					if (OLCPBasic.isTraceActivated()) System.out.println( "OLCPFilter: key=" + src.getTokenName() + " removed because CCM DataModel is not installed");
					value = false;
				}
                if(src.getTokenName().equalsIgnoreCase("DS.ServerSRV2.213FD0") && !ActiveFeatures.isActivateLinksOnAttributes)
                {
                    if (OLCPBasic.isTraceActivated()) System.out.println( "OLCPFilter: key=" + src.getTokenName() + " deleted because Links on attributes is not activated");
                    value = false;
                }
                if(src.getTokenName().equalsIgnoreCase("DS.ClientSRV2.213FD0") && !ActiveFeatures.isActivateLinksOnAttributes)
                {
                    if (OLCPBasic.isTraceActivated()) System.out.println( "OLCPFilter: key=" + src.getTokenName() + " deleted because Links on attributes is not activated");
                    value = false;
                }
                // Because && short-circuits, the dictionary factory is built and queried only for
                // this token name, never for the other names.
                if(src.getTokenName().equalsIgnoreCase("DS.ServerNewTyping") && ! new IPLMDictionaryPublicFactory().getDictionary().isNewTypingActivated(ctx))
                {
                    if (OLCPBasic.isTraceActivated()) System.out.println( "OLCPFilter: key=" + src.getTokenName() + " deleted because new Typing is not supported");
                    value = false;
                }
			}catch(matrix.util.MatrixException m){
				m.printStackTrace(System.err);
			}finally{
				psm.popUserAgentContext();
			}
		} 
		catch(RuntimeException e)
		{
			printException(null, e);
		}
		catch(Exception e)
		{
			printException(null, e);
		}
		finally
		{
			try {if(ctx != null) ctx.shutdown();} catch(Exception e) {}
			// returning here also swallows any Error raised above
			return value;
		}

	}

	/**
	 * Both callers pass null for s, so the Reason line is skipped here. The banner and the stack
	 * trace go to standard output, not standard error.
	 */
	private static final void printException(String s, Throwable throwable) {
		System.out.println(_gsStrongExceptionLine);
		System.out.println("*** FATAL ERROR: Initializer execution FAILED");
		if ((s != null) && (s.length() > 0)) System.out.println("*** Reason: " + s);
		System.out.println("*** Raised Exception:");
		throwable.printStackTrace(System.out);
		System.out.println(_gsStrongExceptionLine);
	}
	private static boolean isUserFactStructureDeployed(Context context) throws matrix.util.MatrixException
	{
		boolean bExist=false;
		int color = 0;

		// Opens a command stream on the given context, runs one listing and closes the stream. A
		// MatrixException from this method propagates to isValidated, where it is printed and the
		// token stays validated.
		MQLCommand mqlstream = new MQLCommand();
		mqlstream.open(context);
		String result = MQLCommand.executeCommand(mqlstream, context, "list attribute VPLMatt/UserFact/* ");  // check one Attribute
		mqlstream.close(context);

		// Any non-empty reply counts as deployed; null or an empty string means the structure is
		// absent.
		if (result != null && !result.equalsIgnoreCase("") )
			bExist=true;

		return bExist;
	}
}
