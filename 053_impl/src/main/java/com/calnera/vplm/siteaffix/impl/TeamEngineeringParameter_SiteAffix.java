/*
 * Reads and writes one team parameter kept in the database expression "VPLMTeamSiteAffix", using
 * MQL commands run under the caller's Context. getValue answers only when asked for this class's
 * own name and delegates to GetValue, which prints the expression's value. SetValue and
 * RestoreFactoryDefault both write through SetTeamSiteAffix and return its numeric status. The
 * class-wide logger is set in the static block at class initialisation, before any instance code
 * uses it.
 */
package com.calnera.vplm.siteaffix.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamEngineeringParameter_SiteAffix implements ITeamEngineeringParameter, IParamAccessor
{
    public static final Logger _trace;

    private String _Name;
    private String[] _PossibleValues;

    public TeamEngineeringParameter_SiteAffix()
    {
    	// The same string is returned by GetName and compared against the requested name in
    	// getValue, so changing it changes which lookups this class answers.
    	_Name = "TeamEngineeringParameter_SiteAffix";
    	// GetPossibleValues hands back this null as it stands, since nothing assigns the array.
    	_PossibleValues = null;
    }

    public String getValue(Context ctx, String sParamName)
    {
			String sValue = null;

			try
			{
				// A different parameter name yields null without touching the database.
				if (sParamName.equals(_Name) == false) return null;

				sValue = GetValue(ctx);
			}
			catch (Exception ex)
			{
			}

			return sValue;
    }

    public String GetName() throws Exception
    {
        return _Name;
    }

    public String[] GetPossibleValues() throws Exception
    {
        return _PossibleValues;
    }

    /**
     * Passes SetTeamSiteAffix's code through unchanged, so callers see 0, 1, 3 or 4; a
     * MatrixException that escapes it is also reported as 1.
     */
    public int SetValue(Context context, String sp_value) throws Exception
    {
        int iRC = 0;
        try
        {
            iRC = SetTeamSiteAffix(context, sp_value);
        }
        catch(MatrixException me)
        {
            iRC = 1;
        }

        return iRC;
    }

    public String GetValue(Context context) throws Exception
    {
        String sValue = null;

        // With no context there is no session to run MQL in, so null is returned.
        if (context == null)
        {
            if (_trace.isDebugEnabled())
            {
                _trace.debug("SiteAffix::GetValue --> Context is null");
            }

            return sValue;
        }

        try
        {
            MQLCommand mqlCommand = new MQLCommand();

            // The $1 placeholder is bound to the expression name from the argument array, so the
            // name is not spliced into the command text.
            mqlCommand.executeCommand(context, "print expression $1 select value dump", new String[] { "VPLMTeamSiteAffix" });

            // The printed result is trimmed of surrounding whitespace before it is returned.
            sValue = mqlCommand.getResult().trim();
		}
        catch(MatrixException exc1)
        {
        	exc1.printStackTrace();
        }

        return sValue;
    }

    public int RestoreFactoryDefault(Context context) throws Exception
    {
        // Resetting writes the literal "TBD" through the normal setter, so it returns the same
        // status codes.
        return SetValue(context, "TBD");
    }

    // Returns 0 on success, 1 without context, 3 if the command failed, 4 on a Matrix exception.
    private int SetTeamSiteAffix(Context context, String sValue) throws Exception
    {
        MQLCommand mqlCommand;
        boolean result;
        // Starting at 1 makes the null-context early return report 1.
        int iRC = 1;

        if (context == null)
        {
            if (_trace.isDebugEnabled())
            {
                _trace.debug("SiteAffix::SetTeamSiteAffix --> Context is null");
            }

            return iRC;
        }

        try
        {
            mqlCommand = new MQLCommand();
            result = mqlCommand.executeCommand(context, "modify expression $1 value $2", new String[] {"VPLMTeamSiteAffix", sValue});

            // A false result from executeCommand is a failed command rather than an exception, and
            // it maps to code 3.
            if (result == true)
            {
                iRC = 0;
                if (_trace.isDebugEnabled()) _trace.debug((new StringBuilder()).append("SiteAffix::SetTeamSiteAffix --> ").append(sValue).append(" : successful").toString());
            }
            else
            {
                iRC = 3;
                if (_trace.isDebugEnabled())
                {
                    _trace.debug((new StringBuilder()).append("SiteAffix::SetTeamSiteAffix --> ").append(sValue).append(" : failed").toString());
                    _trace.debug((new StringBuilder()).append("SiteAffix::SetTeamSiteAffix --> ").append(sValue).append(" : ").append("Check user privilege / DB readiness / Licences / ...").toString());
                    _trace.debug((new StringBuilder()).append("SiteAffix::SetTeamSiteAffix --> ").append(sValue).append(" : ").append("You may relaunch the command").toString());
                }
            }
		}
        catch(MatrixException me)
        {
			me.printStackTrace();

            iRC = 4;
            if (_trace.isDebugEnabled())
            {
                _trace.debug((new StringBuilder()).append("SiteAffix::SetTeamSiteAffix --> ").append(sValue).append(" : failed").toString());
                _trace.debug((new StringBuilder()).append("SiteAffix::SetTeamSiteAffix --> ").append(sValue).append(" : ").append("Check user privilege / DB readiness / Licences / ...").toString());
                _trace.debug((new StringBuilder()).append("SiteAffix::SetTeamSiteAffix --> ").append(sValue).append(" : ").append("You may relaunch the command").toString());
            }
        }

        return iRC;
    }

    static
    {
        _trace = LoggerFactory.getLogger(TeamEngineeringParameter_SiteAffix.class);
    }
}
