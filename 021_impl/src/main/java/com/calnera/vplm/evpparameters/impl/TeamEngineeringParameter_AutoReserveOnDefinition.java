/*
 * Maps a four-way setting (None, Reference, Instance, Both) onto the lifecycle states of three
 * trigger parameter business objects, each found by type, name and the revision AutoReserve.
 * SetValue and RestoreFactoryDefault both go through ApplyParam. ApplyParam validates the value,
 * writes it into the AutoLockMode expression, reads the current state of the reference-create,
 * instance-create and batch clone-or-revise triggers, and then promotes or demotes each trigger to
 * reach the requested combination. GetValue derives the setting back from the two create triggers
 * only. Caught failures are logged and become null or return code 4.
 */
package com.calnera.vplm.evpparameters.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TeamEngineeringParameter_AutoReserveOnDefinition implements ITeamEngineeringParameter,IParamAccessor
{


	private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_AutoReserveOnDefinition.class);

	private static final String EXPR = "expression_AuthorizedRolesChangingProject";
	private static final String EXPR_AUTOLOCK = "AutoLockMode";
	private static final String DEFAULT_VALUE = "None";
	private static final String PROMOTE_CMD = "promote bus $1 $2 $3";
	private static final String DEMOTE_CMD = "demote bus $1 $2 $3";
	private static final String PRINT_CMD = "print bus $1 $2 $3 select $4 dump";
	private static final String UPDATE_CMD = "modify expression $1 value $2";
	private static final String TRIGGER_TYPE = "eService Trigger Program Parameters";
	private static final String TRIGGER_NAME_INS_CREATE = "3DX_TypePLMInstanceCreateAction";
	private static final String TRIGGER_NAME_REF_CREATE = "3DX_TypePLMEntityCreateAction";
	private static final String TRIGGER_NAME_REF_COPY = "3DX_TypePLMEntityCopyAction";
	private static final String TRIGGER_NAME_REF_MAJREV = "3DX_TypePLMEntityMajorRevisionAction";
	private static final String TRIGGER_NAME_REF_MINREV = "3DX_TypePLMEntityRevisionAction";
	private static final String TRIGGER_NAME_AUTOLOCK = "3DX_TypePLMEntityAndInstanceBatchCloneOrReviseAction";
	private static final String TRIGGER_REV_AR = "AutoReserve";
	private static final String ATTR_CURRENT = "current";
	private static final String ACTIVE = "Active";
	private static final String INACTIVE = "Inactive";

	private String _Name = "TeamEngineeringParameter_AutoReserveOnDefinition";
	/**
	 * The empty string passes validation and ApplyParam writes it as None.
	 */
	private String[] _PossibleValues = new String[] { "" , "None", "Reference", "Instance", "Both"};


	public TeamEngineeringParameter_AutoReserveOnDefinition() {
	}
	
	/**
	 * Returns null, after logging, when the name differs from _Name, when the name is null, or
	 * when GetValue throws.
	 */
	public String getValue(Context context, String arg1) {
		try {
			if (!arg1.equals(this._Name)){
				throw new MatrixException("Parameter value "+arg1+" is not valid");
			}
			else {
				return this.GetValue(context);
			}
		} catch (Exception e) {
			_log.catching(e);
			e.printStackTrace();
			return null;
		}
	}

    @Override
	public String GetName() throws Exception {
		return this._Name;
	}

    @Override
	public String[] GetPossibleValues() throws Exception {
		return this._PossibleValues;
	}

    @Override
	public int SetValue(Context context, String value) throws Exception {
		return ApplyParam(context,value);
	}

    @Override
	public String GetValue(Context context) throws Exception {
		
		try {
			if (context == null){
				throw new MatrixException ("Context is null");
			}
			
			// Each read selects only the current state of one trigger object. The result is
			// trimmed so the comparisons with Active and Inactive match exactly.
			String ref = MqlUtil.mqlCommand(context, PRINT_CMD, new String[] {TRIGGER_TYPE, TRIGGER_NAME_REF_CREATE, TRIGGER_REV_AR, ATTR_CURRENT}).trim();
			String inst = MqlUtil.mqlCommand(context, PRINT_CMD, new String[] {TRIGGER_TYPE, TRIGGER_NAME_INS_CREATE, TRIGGER_REV_AR, ATTR_CURRENT}).trim();
			String value = "None";
			// At most one of the three checks can replace None. For example, ref Active with inst
			// Inactive gives Reference. Both Inactive, or any state other than Active or Inactive,
			// leaves None. The batch trigger and the AutoLockMode expression are not read here.
			if (ACTIVE.equals(ref) && ACTIVE.equals(inst)) {
				value = "Both";
			}
			if (ACTIVE.equals(ref) && INACTIVE.equals(inst)) {
				value = "Reference";
			}
			if (INACTIVE.equals(ref) && ACTIVE.equals(inst)) {
				value = "Instance";
			}

			return value;
		} catch (MatrixException e) {
			_log.catching(e);
			e.printStackTrace();
			return null;
			
		}
	}
	

    @Override
	public int RestoreFactoryDefault(Context context) throws Exception {
		// Resetting to None demotes every trigger that is currently Active.
		return ApplyParam(context,DEFAULT_VALUE); 
	}


	/**
	 * Returns the index of the matching entry, or -1 if none matches. A null value throws
	 * NullPointerException, which ApplyParam catches and reports as 4.
	 */
	private int isValidPossibleValue (String value) {
		
		//If the value matches a possible value return the index of it in the possible values			
		int result = -1;
		for(int i=0; i < _PossibleValues.length; i++) {
			if (value.equals(_PossibleValues[i])) {
				result = i;
			}
		}
		return result;

	}

	/**
	 * Returns 0 on success and 4 on any Throwable, including failed validation. The steps run in
	 * order, so a failure after the expression write leaves the expression changed while some
	 * triggers keep their old state.
	 */
	private int ApplyParam (Context context, String value) {
		try { 
			
			
			if (context == null){
				throw new MatrixException ("ERROR: Context is null");
			}
			
			int result = isValidPossibleValue(value);

			if (result == -1) {
				throw new MatrixException ("Parameter value "+value+" is not valid");
			}
			// Empty input becomes None here, so both the expression write and the branches below
			// see None.
			value = value.equals("") ? DEFAULT_VALUE : value;
			// The write goes through the mqlCommand method of the TeamSecuritySetup_mxJPO program.
			// A nonzero result aborts the call before any trigger is touched.
			if (0 != JPO.invokeLocal(context, "TeamSecuritySetup_mxJPO", null, "mqlCommand", new String[] {UPDATE_CMD, EXPR_AUTOLOCK, value})){
				throw new Exception("ERROR: Unable to update expression "+EXPR_AUTOLOCK+" with value "+value);
			}
			
			String refCreate = MqlUtil.mqlCommand(context, PRINT_CMD, new String[] {TRIGGER_TYPE, TRIGGER_NAME_REF_CREATE, TRIGGER_REV_AR, ATTR_CURRENT}).trim();
			String instCreate = MqlUtil.mqlCommand(context, PRINT_CMD, new String[] {TRIGGER_TYPE, TRIGGER_NAME_INS_CREATE, TRIGGER_REV_AR, ATTR_CURRENT}).trim();
			
			// All three states are read before any branch runs, so each decision uses the states
			// as they were before any promote or demote.
			String replaceBatch = MqlUtil.mqlCommand(context, PRINT_CMD, new String[] {TRIGGER_TYPE, TRIGGER_NAME_AUTOLOCK, TRIGGER_REV_AR, ATTR_CURRENT}).trim();

			// A trigger moves only when its state is exactly the opposite of its target, so
			// applying the same value twice issues no promote or demote the second time. For
			// Reference, the batch and reference-create triggers end Active and the
			// instance-create trigger ends Inactive.
			if ("Reference".equals(value)) {
				if (INACTIVE.equals(replaceBatch)) {
					MqlUtil.mqlCommand(context, PROMOTE_CMD, new String[] {TRIGGER_TYPE, TRIGGER_NAME_AUTOLOCK, TRIGGER_REV_AR});
				}

				if (INACTIVE.equals(refCreate)) {
					MqlUtil.mqlCommand(context, PROMOTE_CMD, new String[] {TRIGGER_TYPE, TRIGGER_NAME_REF_CREATE, TRIGGER_REV_AR});
				}

				if (ACTIVE.equals(instCreate)) {
					MqlUtil.mqlCommand(context, DEMOTE_CMD, new String[] {TRIGGER_TYPE, TRIGGER_NAME_INS_CREATE, TRIGGER_REV_AR});
				}
			}

			// Instance mirrors Reference: the batch and instance-create triggers are promoted and
			// the reference-create trigger is demoted.
			if ("Instance".equals(value)) {
				if (INACTIVE.equals(replaceBatch)) {
					MqlUtil.mqlCommand(context, PROMOTE_CMD, new String[] {TRIGGER_TYPE, TRIGGER_NAME_AUTOLOCK, TRIGGER_REV_AR});
				}

				if (ACTIVE.equals(refCreate)) {
					MqlUtil.mqlCommand(context, DEMOTE_CMD, new String[] {TRIGGER_TYPE, TRIGGER_NAME_REF_CREATE, TRIGGER_REV_AR});
				}

				if (INACTIVE.equals(instCreate)) {
					MqlUtil.mqlCommand(context, PROMOTE_CMD, new String[] {TRIGGER_TYPE, TRIGGER_NAME_INS_CREATE, TRIGGER_REV_AR});
				}
			}

			if ("Both".equals(value)) {
				if (INACTIVE.equals(replaceBatch)) {
					MqlUtil.mqlCommand(context, PROMOTE_CMD, new String[] {TRIGGER_TYPE, TRIGGER_NAME_AUTOLOCK, TRIGGER_REV_AR});
				}

				if (INACTIVE.equals(refCreate)) {
					MqlUtil.mqlCommand(context, PROMOTE_CMD, new String[] {TRIGGER_TYPE, TRIGGER_NAME_REF_CREATE, TRIGGER_REV_AR});
				}

				if (INACTIVE.equals(instCreate)) {
					MqlUtil.mqlCommand(context, PROMOTE_CMD, new String[] {TRIGGER_TYPE, TRIGGER_NAME_INS_CREATE, TRIGGER_REV_AR});
				}
			}

			// This is the only branch that turns the batch trigger off.
			if ("None".equals(value) || "".equals(value)) {
				if (ACTIVE.equals(replaceBatch)) {
					MqlUtil.mqlCommand(context, DEMOTE_CMD, new String[] {TRIGGER_TYPE, TRIGGER_NAME_AUTOLOCK, TRIGGER_REV_AR});
				}

				if (ACTIVE.equals(refCreate)) {
					MqlUtil.mqlCommand(context, DEMOTE_CMD, new String[] {TRIGGER_TYPE, TRIGGER_NAME_REF_CREATE, TRIGGER_REV_AR});
				}

				if (ACTIVE.equals(instCreate)) {
					MqlUtil.mqlCommand(context, DEMOTE_CMD, new String[] {TRIGGER_TYPE, TRIGGER_NAME_INS_CREATE, TRIGGER_REV_AR});
				}
			}
		return 0;
		} catch (Throwable e) {
			_log.catching(e);
			e.printStackTrace();
			return 4;
		}
	}
}
