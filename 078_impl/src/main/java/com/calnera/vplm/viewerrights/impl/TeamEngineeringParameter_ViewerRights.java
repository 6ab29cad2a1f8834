/*
 * Reads and writes the viewer-rights setting, which is stored as the database expression
 * ExtendViewerOnInWork holding "true" or "false". Reads run an MQL print command and map that text
 * to one of the two possible values. Writes first check the value against that list, then pass a
 * modify-expression command to the TeamSecuritySetup JPO. Write paths return 0 on success and 4 on
 * any failure, while read paths return null.
 */
package com.calnera.vplm.viewerrights.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TeamEngineeringParameter_ViewerRights implements ITeamEngineeringParameter, IParamAccessor
{
	private static final XLogger _log = XLoggerFactory.getXLogger( TeamEngineeringParameter_ViewerRights.class );
	
	private String _Name;
	private String [] _PossibleValues;
	
	public TeamEngineeringParameter_ViewerRights() {
		_Name = "TeamEngineeringParameter_ViewerRights";
		_PossibleValues = new String[] {"EnableViewerInWorkDataAbility", "DisableViewerInWorkDataAbility"};
	}
	
	/**
	 * Accepts either the short key "ViewerRights" or the full parameter name; any other key, or
	 * any exception from GetValue, is logged and gives null.
	 */
	public String getValue( Context ctx, String key ) {
		try {
			if( key.equals( "ViewerRights" ) || key.equals( _Name ) )
				return this.GetValue( ctx );
			else
				throw new MatrixException("Parameter value "+ key +" is not valid");
		}
		catch( Exception err ) {
			_log.catching(err);
			err.printStackTrace();
			return null;
		}
	}
	
	public String GetName() throws Exception {
		return _Name;
	}
	
	public String [] GetPossibleValues() throws Exception {
		return _PossibleValues;
	}
	
	public int SetValue( Context context, String value )  throws Exception {
		return ExtendInWorkDataAbility( context, value );
	}
	
	public String GetValue( Context context ) throws Exception {
		try{
			if( context == null )
				throw new MatrixException("Context is null");
			else 
			{
				// The dump output is trimmed before matching, so "true" maps to
				// EnableViewerInWorkDataAbility and "false" to Disable; any other text raises a
				// MatrixException and the method returns null.
				String value = MqlUtil.mqlCommand(context,"print expression $1 select value dump" ,new String[]{"ExtendViewerOnInWork"}).trim();
				if (value.equals("true"))
					return "EnableViewerInWorkDataAbility";
				else if (value.equals("false"))
					return "DisableViewerInWorkDataAbility";
				else 
					throw new MatrixException("ERROR: Unsupported expression value");
			}
		}
		catch( MatrixException err ) {
			_log.catching(err);
			err.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The factory default enables the ability, which writes "true" to the expression.
	 */
	public int RestoreFactoryDefault( Context context ) throws Exception {
		String value = "EnableViewerInWorkDataAbility";
		return ExtendInWorkDataAbility( context, value );
	}
	
	private boolean isValidPossibleValue(String value){
		boolean valid = false;
		
		// Compares against every entry without breaking early; a null value throws here, which the
		// caller turns into status 4.
		for( int i = 0; i < _PossibleValues.length; i++){
			if (value.equals(_PossibleValues[i]))
				valid = true;
		}
		
		return valid;
	}
	
	private int ExtendInWorkDataAbility( Context context, String value ) {
		int result=0;		
		try{
			if( context == null )
				throw new MatrixException("ERROR: Context is null");
			else if (!this.isValidPossibleValue(value))
				throw new MatrixException("Parameter value "+ value +" is not valid");

			String method = "mqlCommand";
			String mqlCmd = "modify expression $1 value $2";
			String strObjName = "";
			String strArgv0 = "ExtendViewerOnInWork";
			String strArgv1;

			// Validation has already passed, so the else branch is reached only by
			// DisableViewerInWorkDataAbility and writes "false".
			if (value.equals("EnableViewerInWorkDataAbility"))
				strArgv1 = "true";
			else
				strArgv1 = "false";

			// A non-zero status from the setup JPO means the expression was not updated
			result = JPO.invokeLocal(context, "TeamSecuritySetup_mxJPO", null, method,
					new String[] {mqlCmd,strArgv0, strArgv1});
			if (result != 0)
				throw new Exception("ERROR: Unable to update expression "+ strArgv0);
		}
		catch( Throwable err ) {
			_log.catching(err);
			err.printStackTrace();
			// Every failure, including a null context, an invalid value or a non-zero JPO status,
			// collapses to status 4.
			return 4;
		}
		return 0;
	}
    

}
