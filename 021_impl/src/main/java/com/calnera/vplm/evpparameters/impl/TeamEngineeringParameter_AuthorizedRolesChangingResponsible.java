/*
 * Reads and writes the setting that decides which roles may change an object's responsible, stored
 * as the value of the schema expression resolved from
 * expression_AuthorizedRolesChangingResponsible. Six level labels, each adding roles to the one
 * before, map by position to the role lists written into the expression. GetValue reverses that
 * mapping and gives null for any stored list that is not an exact match. Writes go through
 * ApplyParam, which updates this expression and then recomputes the transfer-by-owner expression
 * from all three role-change expressions.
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

public class TeamEngineeringParameter_AuthorizedRolesChangingResponsible
		implements ITeamEngineeringParameter, IParamAccessor {
	private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_AuthorizedRolesChangingResponsible.class);

	private static final String EXPR = "expression_AuthorizedRolesChangingResponsible";
	/**
	 * ApplyParam validates this value like any caller's input, so it must stay an exact entry of
	 * _PossibleValues.
	 */
	private static final String DEFAULT_VALUE = "Administrator_Owner_Leader_Author_Contributor_Reader";
	private static final String UPDATE_CMD = "modify expression $1 value $2";
	private static final String PRINT_CMD = "print expression $1 select $2 dump";
	private static final String VALUE = "value";
	
	private String _Name="TeamEngineeringParameter_AuthorizedRolesChangingResponsible";
	/**
	 * The labels are distinct, so each one selects exactly one role list.
	 */
	private String[] _PossibleValues = {"Administrator",
										"Administrator_Owner",
										"Administrator_Owner_Leader",
                                        "Administrator_Owner_Leader_Author",
										"Administrator_Owner_Leader_Author_Contributor",
										"Administrator_Owner_Leader_Author_Contributor_Reader"
                                        };
	/**
	 * Entries at indexes 0 and 1 lack role_VPLMProjectLeader, and entries at 2 to 5 contain it.
	 * This split decides the transfer-by-owner flag.
	 */
	private String[] _PossibleExprValues = {"role_VPLMAdmin",
                                            "role_VPLMAdmin,role_VPLMProjectAdministrator,role_3DSRestrictedOwner",
                                            "role_VPLMAdmin,role_VPLMProjectAdministrator,role_3DSRestrictedOwner,role_VPLMProjectLeader,role_3DSRestrictedLeader",
                                            "role_VPLMAdmin,role_VPLMProjectAdministrator,role_3DSRestrictedOwner,role_VPLMProjectLeader,role_3DSRestrictedLeader,role_VPLMCreator,role_3DSRestrictedAuthor",
                                            "role_VPLMAdmin,role_VPLMProjectAdministrator,role_3DSRestrictedOwner,role_VPLMProjectLeader,role_3DSRestrictedLeader,role_VPLMCreator,role_3DSRestrictedAuthor,role_VPLMExperimenter,role_3DSRestrictedContributor",
                                            "role_VPLMAdmin,role_VPLMProjectAdministrator,role_3DSRestrictedOwner,role_VPLMProjectLeader,role_3DSRestrictedLeader,role_VPLMCreator,role_3DSRestrictedAuthor,role_VPLMExperimenter,role_3DSRestrictedContributor,role_VPLMViewer,role_3DSRestrictedReader"
                                            } ;
	

	// Constructor
	public TeamEngineeringParameter_AuthorizedRolesChangingResponsible() {
	}
	
	
	// Interface IParamAccessor
	@Override
	public String getValue(Context context,String parameterName) {
		try {			
			// A null or unknown parameter name is logged, and null is returned.
			if(!parameterName.equals(_Name))
				throw new MatrixException("Parameter value " + parameterName + " is not valid");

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
            // Example: the stored list for index 3 returns "Administrator_Owner_Leader_Author". A
            // list edited by hand that matches no entry returns null.
            int valid = isValidPossibleExprValue(sExprVal);
			if (valid == -1)
				throw new MatrixException("Parameter value " + sExprVal + " is not valid");
            else
                return _PossibleValues[valid];
		} catch (MatrixException e) {
			_log.catching(e);
            e.printStackTrace();
            return null;
		}

	}
	
	
	@Override
	public  int RestoreFactoryDefault(Context context) throws Exception {
		// This returns the same codes as SetValue: 0 on success, 4 on any failure.
		return ApplyParam(context, DEFAULT_VALUE);		
	}
	
	
	// Private second order methods
	private int isValidPossibleValue(String value) {
		int iSuccess = -1;
		
		// This returns the index of the matching label or -1, and ApplyParam uses that index to
		// pick the role list.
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
	 * A label is applied in order: validate it, write this expression, re-read all three role
	 * expressions, then write the derived flag. Any Throwable along the way is logged and turned
	 * into 4.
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
			// The resolved expression name and the role list at the same index fill $1 and $2 of
			// UPDATE_CMD.
			String[] argUpdateExpr = {UPDATE_CMD, sExpr, _PossibleExprValues[valid]};

			if (0 != JPO.invokeLocal(context, "TeamSecuritySetup_mxJPO", null, "mqlCommand", argUpdateExpr)) {
				throw new Exception("ERROR: Unable to update expression " + sExpr + " with value " + _PossibleExprValues[valid]);
			}

                    // read current role expressions: transfer by owner is allowed
                    // as soon as one of them grants the project leader role
					String roleExprResponsible = getExprVal(context, "expression_AuthorizedRolesChangingResponsible");
					// The Responsible read above returns the list just written, so the check
					// reflects the new level.
					String roleExprOrganification = getExprVal(context, "expression_AuthorizedRolesChangingOrganization");
					String roleExprProject = getExprVal(context, "expression_AuthorizedRolesChangingProject");

                    String expressionValue_VPLMTransferByOwner = "";
                    // The flag is "true" as soon as any one of the three lists contains
                    // role_VPLMProjectLeader, which holds whenever any of them is at index 2 or
                    // higher.
                    if (roleExprResponsible.indexOf("role_VPLMProjectLeader") == -1
                            && roleExprOrganification.indexOf("role_VPLMProjectLeader") == -1
                            && roleExprProject.indexOf("role_VPLMProjectLeader") == -1)
                        expressionValue_VPLMTransferByOwner = "false";
                    else
                        expressionValue_VPLMTransferByOwner = "true";

                    // update expression_VPLMTransferByOwner
                    String exprTransferByOwner = PropertyUtil.getSchemaProperty(context, "expression_VPLMTransferByOwner");
                    String[] argExprTransferByOwner = {UPDATE_CMD, exprTransferByOwner, expressionValue_VPLMTransferByOwner};
                    // A non-zero return from the JPO is turned into an exception, so SetValue
                    // reports 4.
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

    /**
     * Exceptions are not caught here. In ApplyParam they end as 4.
     */
    protected final String getExprVal(Context context, String exprLabel) throws MatrixException {
        String sExpr = PropertyUtil.getSchemaProperty(context, exprLabel);
		String[] argExpr = {sExpr, VALUE};

        return MqlUtil.mqlCommand(context, PRINT_CMD, argExpr).trim();
    }
}
