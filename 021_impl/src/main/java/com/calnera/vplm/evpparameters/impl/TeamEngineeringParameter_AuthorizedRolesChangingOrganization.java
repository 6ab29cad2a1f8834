/*
 * Reads and writes the setting that decides which roles may change an object's organization. The
 * setting is stored as the value of the schema expression resolved from the label
 * expression_AuthorizedRolesChangingOrganization. _PossibleValues and _PossibleExprValues are
 * parallel arrays: the label at index i stands for the comma-separated role list at the same
 * index. GetValue maps the stored list back to a label, and SetValue or RestoreFactoryDefault
 * writes the list for a label. After each write the transfer-by-owner expression is recomputed
 * from this expression and its two sibling role expressions.
 */
package com.calnera.vplm.evpparameters.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TeamEngineeringParameter_AuthorizedRolesChangingOrganization
		implements ITeamEngineeringParameter, IParamAccessor {
	private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_AuthorizedRolesChangingOrganization.class);

	private static final String EXPR = "expression_AuthorizedRolesChangingOrganization";
	/**
	 * This must equal one entry of _PossibleValues, or RestoreFactoryDefault fails validation and
	 * returns 4; it names the widest level, index 5.
	 */
	private static final String DEFAULT_VALUE = "Administrator_Owner_Leader_Author_Contributor_Reader";
	private static final String UPDATE_CMD = "modify expression $1 value $2";
	private static final String PRINT_CMD = "print expression $1 select $2 dump";
	private static final String VALUE = "value";
	
	private String _Name="TeamEngineeringParameter_AuthorizedRolesChangingOrganization";
	private String[] _PossibleValues = {"Administrator",
										"Administrator_Owner",
										"Administrator_Owner_Leader",
                                        "Administrator_Owner_Leader_Author",
										"Administrator_Owner_Leader_Author_Contributor",
										"Administrator_Owner_Leader_Author_Contributor_Reader"
                                        };
	/**
	 * Each entry is the previous one plus the next level's roles, from role_VPLMAdmin alone at
	 * index 0 up to all eleven roles at index 5. Every entry from index 2 onward contains
	 * role_VPLMProjectLeader, which is the token ApplyParam looks for.
	 */
	private String[] _PossibleExprValues = {"role_VPLMAdmin",
	                                        "role_VPLMAdmin,role_VPLMProjectAdministrator,role_3DSRestrictedOwner",
                                            "role_VPLMAdmin,role_VPLMProjectAdministrator,role_3DSRestrictedOwner,role_VPLMProjectLeader,role_3DSRestrictedLeader",
                                            "role_VPLMAdmin,role_VPLMProjectAdministrator,role_3DSRestrictedOwner,role_VPLMProjectLeader,role_3DSRestrictedLeader,role_VPLMCreator,role_3DSRestrictedAuthor",
                                            "role_VPLMAdmin,role_VPLMProjectAdministrator,role_3DSRestrictedOwner,role_VPLMProjectLeader,role_3DSRestrictedLeader,role_VPLMCreator,role_3DSRestrictedAuthor,role_VPLMExperimenter,role_3DSRestrictedContributor",
                                            "role_VPLMAdmin,role_VPLMProjectAdministrator,role_3DSRestrictedOwner,role_VPLMProjectLeader,role_3DSRestrictedLeader,role_VPLMCreator,role_3DSRestrictedAuthor,role_VPLMExperimenter,role_3DSRestrictedContributor,role_VPLMViewer,role_3DSRestrictedReader"
                                            } ;
	

	// Constructor
	public TeamEngineeringParameter_AuthorizedRolesChangingOrganization() {
	}
	
	
	// Interface IParamAccessor
	@Override
	public String getValue(Context context,String parameterName) {
		try {			
			// A null parameterName throws NullPointerException here, and the catch below turns it
			// into a null result just like a name mismatch.
			if(!parameterName.equals(_Name)) {
				throw new MatrixException("Parameter value " + parameterName + " is not valid");
			}
            return GetValue(context);
		} catch (Exception e) {
			_log.catching(e);
            e.printStackTrace();
			return null;
		}
	}
	

	// Interface ITeamEngineeringParameter
	@Override
	public  String GetName() throws Exception {return _Name;}
	
	
	@Override
	public  String[] GetPossibleValues() throws Exception {return _PossibleValues;}
	
	
	@Override
	public  int SetValue(Context context, String value) throws Exception {
		return ApplyParam(context, value);		
	}
	
	
	@Override
	public  String GetValue(Context context) throws Exception {
        try {
			if (null == context) {
				throw new MatrixException("Context is null");
			}

			String sExpr = PropertyUtil.getSchemaProperty(context, EXPR);
			String[] argExpr = {sExpr, VALUE};

			String sExprVal = MqlUtil.mqlCommand(context, PRINT_CMD, argExpr).trim();
            // The match is an exact comparison of the whole string, so the same roles in another
            // order, or with spaces after the commas, give -1 and a null result. Example: a stored
            // value of "role_VPLMAdmin" matches index 0 and returns "Administrator".
            int valid = isValidPossibleExprValue(sExprVal);
			if (valid == -1) {
				throw new MatrixException("Parameter value " + sExprVal + " is not valid");
			}
            else {
                return _PossibleValues[valid];
            }
        } catch (MatrixException e) {
			_log.catching(e);
            e.printStackTrace();
            return null;
		}

	}
	
	
	@Override
	public  int RestoreFactoryDefault(Context context) throws Exception {
		return ApplyParam(context, DEFAULT_VALUE);		
	}
	
	
	// Private second order methods
	private int isValidPossibleValue(String value) {
		int iSuccess = -1;
		
		// The loop scans every entry and keeps the last match; the labels are distinct, so at most
		// one index can match. A null value throws here, and ApplyParam reports that as 4.
		for (int i = 0; i < _PossibleValues.length; i++) {
			if(value.equals(_PossibleValues[i])) 
				iSuccess = i;
		}
		
		return iSuccess;
	}

    
	private int isValidPossibleExprValue(String exprValue) {
		int iSuccess = -1;

		for (int i = 0; i < _PossibleExprValues.length; i++) {
			if(exprValue.equals(_PossibleExprValues[i])) 
				iSuccess = i;
		}
		
		return iSuccess;
	}


	/**
	 * Returns 0 only when both expression writes succeed and 4 on any Throwable, so the initial -1
	 * is never returned to the caller.
	 */
	private int ApplyParam(Context context, String value) {
		int iSuccess = -1;
		
		try {
			
			if (null == context) {
				throw new MatrixException("ERROR: Context is null");
			}
			// check validity of parameter value
			int valid = isValidPossibleValue(value);
			if (valid == -1) {
				throw new MatrixException("Parameter value " + value + " is not valid");
			} 
			// update the role expression of this parameter
			String sExpr = PropertyUtil.getSchemaProperty(context, EXPR);
			String[] argUpdateExpr = {UPDATE_CMD, sExpr, _PossibleExprValues[valid]};

			if (0 != JPO.invokeLocal(context, "TeamSecuritySetup_mxJPO", null, "mqlCommand", argUpdateExpr)) {
				throw new Exception("ERROR: Unable to update expression " + sExpr + " with value " + _PossibleExprValues[valid]);
			}

                    // read current role expressions: transfer by owner is allowed
                    // as soon as one of them grants the project leader role
					String roleExprResponsible = getExprVal(context, "expression_AuthorizedRolesChangingResponsible");
					// These reads run after this parameter's own write, so the value just set is
					// part of the check.
					String roleExprOrganification = getExprVal(context, "expression_AuthorizedRolesChangingOrganization");
					String roleExprProject = getExprVal(context, "expression_AuthorizedRolesChangingProject");

                    String expressionValue_VPLMTransferByOwner = "";
                    // This is a substring test: the result is "false" only when none of the three
                    // lists contains role_VPLMProjectLeader. Example: setting
                    // "Administrator_Owner" (index 1) gives "false" only if the other two
                    // expressions are also at index 0 or 1.
                    if (roleExprResponsible.indexOf("role_VPLMProjectLeader") == -1
                            && roleExprOrganification.indexOf("role_VPLMProjectLeader") == -1
                            && roleExprProject.indexOf("role_VPLMProjectLeader") == -1)
                        expressionValue_VPLMTransferByOwner = "false";
                    else
                        expressionValue_VPLMTransferByOwner = "true";

                    // update expression_VPLMTransferByOwner
                    String exprTransferByOwner = PropertyUtil.getSchemaProperty(context, "expression_VPLMTransferByOwner");
                    String[] argExprTransferByOwner = {UPDATE_CMD, exprTransferByOwner, expressionValue_VPLMTransferByOwner};
                    // If this write fails, 4 is returned even though this parameter's own
                    // expression has already been changed.
                    if(0 != JPO.invokeLocal(context, "TeamSecuritySetup_mxJPO", null, "mqlCommand", argExprTransferByOwner)) {
                        throw new Exception("ERROR: Unable to update expression " + exprTransferByOwner + " with value " + expressionValue_VPLMTransferByOwner);
                    }

					iSuccess = 0;
		} catch (Throwable e) {
			_log.catching(e);
            e.printStackTrace();
			iSuccess = 4;
		}
		
		return iSuccess;
	}

    protected final String getExprVal(Context context, String exprLabel) throws MatrixException {
        String sExpr = PropertyUtil.getSchemaProperty(context, exprLabel);
		String[] argExpr = {sExpr, VALUE};

        return MqlUtil.mqlCommand(context, PRINT_CMD, argExpr).trim();
    }
}
