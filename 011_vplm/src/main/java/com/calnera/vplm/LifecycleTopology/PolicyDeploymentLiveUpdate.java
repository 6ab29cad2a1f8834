/*
 * Applies live edits to the transitions of one named lifecycle policy by running parameterized MQL
 * through MatrixUtilities.executeMQL, and every command binds the held policy name to $1.
 * addTransitionbetweenStates first reads whether the target state is blocked from the source and
 * unblocks it if so. It then clears other signatures on that from/to pair and adds the signature
 * with its approve/reject roles or per-user filters, plus the branch. removeTransitionFromState
 * reads the signature's tenant and either deletes the signature or, for a global one off premise,
 * blocks the branch instead. Methods report S_OK (0) or E_INTERNAL_ERROR (11), and a null
 * executeMQL result counts as failure.
 */
package com.calnera.vplm.LifecycleTopology;

import com.calnera.vplm.parameterizationUtilities.MatrixUtilities;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import matrix.db.Context;

public class PolicyDeploymentLiveUpdate {
    /**
     * Name of the policy every command targets; setPolicy may change it between calls, and each
     * method reads the current value when it builds its arguments.
     */
    private String policy;
    private static final String className = PolicyDeploymentLiveUpdate.class.getSimpleName();
    /**
     * The check helpers below also return 1, 2 and 10, so the error code 11 stays distinct from
     * every status they produce.
     */
    public static final int S_OK = 0;
    public static final int E_INTERNAL_ERROR = 11;
    private static final ParameterizationTrace _trace = ParameterizationTrace.get("ParamsTrace");

    /**
     * Each trace line is prefixed with the class name so its output can be told apart in the
     * shared ParamsTrace channel.
     */
    private static void debug(final String txt)
    {
        _trace.traceText(className + "::" + txt);
    }

    PolicyDeploymentLiveUpdate (final String policy)
    {
        this.policy = policy;
    }

    /**
     * The context argument is not stored; each public method takes its own context and passes it
     * on to every command it runs.
     */
    PolicyDeploymentLiveUpdate (final Context context, final String policy)
    {
        this.policy = policy;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    /**
     * Removes the signature iSignature leaving stateSysId, choosing how by the tenant dump. An
     * empty result is treated as a global transition: on premise it is deleted, otherwise the
     * branch from stateSysId to resolvedStateSysId is blocked. Any other result, including null
     * from a failed query (null is not equal to ""), takes the delete path. The return is the code
     * of whichever command ran.
     */
    public int removeTransitionFromState (final Context context, final String stateSysId, final String resolvedStateSysId, final String iSignature)
    {
        debug("removeTransitionFromState::");
        int retVal = S_OK;
        final String Tenant  = getTransitionScope( context, stateSysId, iSignature );
        if( "".equalsIgnoreCase ( Tenant ) ) {
            if (MatrixUtilities.isOnPremise(context)) {
                debug("removeTransitionFromState::global transition, onPremise, remove it");
                retVal = deleteSignatureTransition(context, stateSysId, iSignature);
            } else {
                debug("removeTransitionFromState::global transition, block it");
                retVal = blockBranch( context, stateSysId, resolvedStateSysId );
            }
        } else {
            debug("removeTransitionFromState::local Transition, to " + Tenant + ", remove it");
            retVal = deleteSignatureTransition( context, stateSysId, iSignature);
        }
        return retVal;
    }

    /**
     * Creates the transition iFrom to iTo named iSignature. The blocked check gives 1, 0 or
     * E_INTERNAL_ERROR. For 1 the branch is unblocked and the signature is added only when
     * isPromote is set. For 0 it is added directly. For E_INTERNAL_ERROR neither step runs and
     * S_OK is returned. filters must not be null since isEmpty is called on it: an empty table
     * picks the role-based path, a non-empty one the per-user filter path.
     */
    public int addTransitionbetweenStates ( final Context context, final String iFrom, final String iTo,
                                            final String iSignature, final String iRoles,
                                            boolean isPromote, Hashtable<String, String> filters)
    {

        int retVal = S_OK;

        final int blockedStatus = checkforBlockedBranch(context, iFrom,iTo);
        debug("addTransitionbetweenStates::checkforBlockedBranch " + blockedStatus);

        if(  blockedStatus == 1)
        {
            debug("addTransitionbetweenStates::checkforBlockedBranch::unblock ");
            retVal =  unblockBranch( context, iFrom,iTo );

            if(isPromote){
                int RetValue;
                if( filters.isEmpty() ){
                    RetValue = addSignaturebetweenStatesWithExistCheck(context, iFrom, iTo, iSignature, iRoles);
                }
                else{
                    RetValue = addSignaturebetweenStatesWithExistCheckAndFilter(context, iFrom, iTo, iSignature, iRoles, filters);
                }
                // A failed add replaces the unblock result; when the add succeeds, a failed
                // unblock is still what gets returned.
                if(RetValue != S_OK)
                    retVal = RetValue;
            }
        }
        else if ( blockedStatus == 0)
        {
            if( filters.isEmpty() ){
                retVal =  addSignaturebetweenStatesWithExistCheck( context, iFrom, iTo, iSignature, iRoles);
            }
            else{
                retVal = addSignaturebetweenStatesWithExistCheckAndFilter(context, iFrom, iTo, iSignature, iRoles, filters);
            }
        }

        return retVal;
    }


    /**
     * Other signatures on the same from/to pair are removed first. The signature is still added
     * when a removal failed; when the same signature already exists nothing is added (S_OK), nor
     * when the signatures cannot be read (E_INTERNAL_ERROR).
     */
    private int addSignaturebetweenStatesWithExistCheck ( final Context context, final String iFrom, final String iTo,
                                                          final String iSignature, final String iRoles)
    {
        debug("addTransitionbetweenStates::Checking if a Signature already exists");
        // Codes from the check: 0 nothing found, 1 others removed, 10 a removal failed, 2 this
        // signature already exists, anything else a read failure.
        final int hasSameSignature  = checkExistenceandDeleteSignature( context, iFrom , iTo, iSignature );
        if (S_OK == hasSameSignature)
        {
            debug("addTransitionbetweenStates::no current Signature found, all is clear");
        }
        else if (1 == hasSameSignature)
        {
            debug("addTransitionbetweenStates::previous Signature(s) detected and successfully eliminated");
        }
        else if (10 == hasSameSignature)
        {
            debug("addTransitionbetweenStates::Signatures found but could not be deleted");
        }
        else if (2 == hasSameSignature)
        {
            debug("addTransitionbetweenStates::Same Signature found nothin undertaken");
            return S_OK;
        }
        else
        {
            debug("addTransitionbetweenStates::Internal Error");
            return E_INTERNAL_ERROR;
        }

        // The signature must exist on the from state before the approve/reject and branch
        // commands, which address it by name, can run.
        String strResult = MatrixUtilities
				.executeMQL(context, "mod policy $1 state $2 add signature $3", new String[] { this.policy, iFrom, iSignature });

        if (null != strResult)
        {
            debug("addTransitionbetweenStates::executeMQLCommand result :" + strResult);
            debug("addTransitionbetweenStates::add signature " + iSignature + " from " + iFrom + " Succeded");

            // Add approvers
            if (iRoles != null && !"".equalsIgnoreCase(iRoles)) {
                List<String> args = new ArrayList<String>();

                args.add(this.policy);
                args.add(iFrom);
                args.add(iSignature);

                // Each role is bound twice, once as approver and once as rejector, and index runs
                // on across both loops so the placeholders follow the args order. For iRoles
                // "R1,R2" the command is "mod policy $1 state $2 signature $3 add approve $4,$5
                // add reject $6,$7" with args policy, from, signature, R1, R2, R1, R2. split does
                // no trimming, so spaces stay part of a role name.
                final String[] aRoles = iRoles.split(",");

                StringBuffer mqlCommand = new StringBuffer( "mod policy $1 state $2 signature $3 add approve " );
                int index = 4;

                //approver
                for (int i = 0; i < aRoles.length; ++i) {
                    mqlCommand.append('$');
                    mqlCommand.append((new Integer(index)).toString());
                    // A comma goes only between placeholders, never after the last one.
                    if ( i<(aRoles.length-1))
                        mqlCommand.append(',');
                    index++;
                    args.add(aRoles[i]);
                }

                //reject
                mqlCommand.append(" add reject ");

                for (int i = 0; i < aRoles.length; ++i) {
                    mqlCommand.append('$');
                    mqlCommand.append((new Integer(index)).toString());
                    if ( i<(aRoles.length-1))
                        mqlCommand.append(',');
                    index++;
                    args.add(aRoles[i]);
                }

				String strApproveResult = MatrixUtilities.executeMQL(
						context, mqlCommand.toString(),
						args.toArray(new String[0]));

                if (null != strApproveResult) {
                    debug("addTransitionbetweenStates::executeMQLCommand result :" + strApproveResult);
                    debug("addTransitionbetweenStates::add approveRole "
                                    + iSignature + " from " + iFrom
                                    + " Succeded");
                } else {
                    debug("add approveRole " + iSignature + " from " + iFrom
                            + " failed");
                    // Returning here skips the branch command, so the signature just added stays
                    // on the state without a branch.
                    return E_INTERNAL_ERROR;
                }
            }

            //add branch
			strResult = MatrixUtilities.executeMQL(context,
					"mod policy $1 state $2 signature $3 add branch $4",
					new String[] { this.policy, iFrom, iSignature, iTo });
            if (null != strResult)
            {
                debug("addTransitionbetweenStates::executeMQLCommand result :" + strResult);
                debug("addTransitionbetweenStates::add branch " + iSignature + " from " + iFrom + " to " + iTo + " Succeded");
                debug("addTransitionbetweenStates::returning S_OK");
                return S_OK;
            }
            else
            {
                debug("add branch " + iSignature + " from " + iFrom
                        + " to " + iTo + " failed");
                return E_INTERNAL_ERROR;
            }
        }
        else
        {
            debug("add signature " + iSignature + " from " + iFrom + " failed");
            return E_INTERNAL_ERROR;
        }

    }

    /**
     * Variant for a non-empty filters table. The existence-check code is only logged, and the
     * method goes on for every code, 2 and errors included. No separate add signature command is
     * run; each user clause of one combined command names the signature itself. With iRoles null
     * or empty, no command runs and S_OK is returned.
     */
    private int addSignaturebetweenStatesWithExistCheckAndFilter ( final Context context, final String iFrom, final String iTo,
                                                                   final String iSignature, final String iRoles, Hashtable<String, String> filters)
    {
        debug("addTransitionbetweenStates::Checking if a Signature already exists");
        final int hasSameSignature  = checkExistenceandDeleteSignature( context, iFrom , iTo, iSignature );
        if (S_OK == hasSameSignature)
        {
            debug("addTransitionbetweenStates::no current Signature found, all is clear");
        }
        else if (1 == hasSameSignature)
        {
            debug("addTransitionbetweenStates::previous Signature(s) detected and successfully eliminated");
        }
        else if (10 == hasSameSignature)
        {
            debug("addTransitionbetweenStates::Signatures found but could not be deleted");
        }
        else if (2 == hasSameSignature)
        {
            debug("addTransitionbetweenStates::Same Signature found nothin undertaken");
        }
        else
        {
            debug("addTransitionbetweenStates::Internal Error");
        }

        // All users are appended to this single command so the state is modified in one executeMQL
        // call.
        StringBuffer mqlCommand = new StringBuffer( "mod policy $1 state $2" );

        if (iRoles != null && !"".equalsIgnoreCase(iRoles))
        {
                    // For iRoles "U1,U2" with a filter only for U1, the command becomes "mod
                    // policy $1 state $2 add user $3 signature $4 approve filter $5 branch $6 add
                    // user $7 signature $8 approve branch $9". Its args are policy, from, U1,
                    // signature, U1's filter, iTo, U2, signature, iTo. Filter keys must equal the
                    // split names exactly, as containsKey uses equals.
                    final String[] aUsers = iRoles.split(",");
                    List<String> args = new ArrayList<String>();

                    args.add(this.policy);
                    args.add(iFrom);
                    int index = 3;

                    //approver
                    for (int i = 0; i < aUsers.length; ++i)
                    {
                        mqlCommand.append(" add user $");
                        mqlCommand.append((new Integer(index)).toString());
                        args.add(aUsers[i]);
                        index++;
                        mqlCommand.append(" signature $");
                        mqlCommand.append((new Integer(index)).toString());
                        args.add(iSignature);
                        index++;
                        if( filters.containsKey(aUsers[i]) ){
                            mqlCommand.append(" approve filter $");
                            mqlCommand.append((new Integer(index)).toString());
                            args.add(filters.get(aUsers[i]));
                            index++;
                            mqlCommand.append(" branch $");
                            mqlCommand.append((new Integer(index)).toString());
                            args.add(iTo);
                        }
                        else{
                            mqlCommand.append(" approve branch $");
                            mqlCommand.append((new Integer(index)).toString());
                            args.add(iTo);
                        }
                        // This one increment serves the branch placeholder of both cases, so the
                        // next user's clause starts one past it.
                        index++;
                    }

                        String strApproveResult = MatrixUtilities.executeMQL(context, mqlCommand.toString(), args.toArray(new String[0]));

                        if (null != strApproveResult)
                        {
                            debug("addTransitionbetweenStates::executeMQLCommand result :" + strApproveResult);
                            debug("addTransitionbetweenStates::add approveRole " + iSignature + " from " + iFrom + " Succeded");

                        }
                        else
                        {
                            debug("add approveRole " + iSignature + " from " + iFrom
                                    + " failed");
                            return E_INTERNAL_ERROR;
                        }
        }

        debug("addTransitionbetweenStates::returning S_OK");
        return S_OK;
    }

    /**
     * Removes the named signature from iFrom; any non-null command result counts as S_OK, null
     * gives E_INTERNAL_ERROR.
     */
    private int deleteSignatureTransition( final Context context, final String iFrom, final String iSignature )
    {
        String strResult = MatrixUtilities.executeMQL(context,
        		"modify policy $1 state $2 remove signature $3",
				new String[] { this.policy, iFrom, iSignature });

        if( null != strResult )
        {
            debug("removeTransitionFromState::remove Transition Succeeded ::" + iSignature);
            return S_OK;
        }
        else
        {
            debug("removeTransitionFromState::remove Transition Failed ::"   + iSignature);
        }
        return E_INTERNAL_ERROR;
    }


    /**
     * Returns the raw dump of the signature's tenant field, or null when the command fails;
     * removeTransitionFromState treats "" as global and anything else as local.
     */
    private String getTransitionScope(  final Context iContext, final String iState, final String iSignature )
    {
        debug("getTransitionSelectability::for  stateSysId  iSignature");
        String strResult = null;
        String tmpcmd = "print policy $1 select $2 dump $3";
        List<String> tmpargs = new ArrayList<String>();
        tmpargs.add(this.policy);
        tmpargs.add("state[" + iState + "].signature[" + iSignature
                + "].tenant");
        tmpargs.add("|");

        debug("getTransitionSelectability::exec cmd " + tmpcmd + " with args " + tmpargs);
        strResult = MatrixUtilities.executeMQL(iContext, tmpcmd, tmpargs.toArray(new String[0]));

        return strResult;
    }



    /**
     * Blocks the branch from iFromState to iToState instead of deleting the signature.
     * unblockBranch reverses this, and checkforBlockedBranch detects it through the target state's
     * blockedfrom list.
     */
    private int blockBranch( final Context iContext, final String iFromState, final String iToState )
    {
        debug("blockBranch:: " + iFromState + " --> " + iToState);
        String tmpcmd = "modify policy $1 state $2 block branch $3";
        List<String> tmpargs = new ArrayList<String>();
        tmpargs.add(this.policy);
        tmpargs.add(iFromState);
        tmpargs.add(iToState);

        String strResult = MatrixUtilities.executeMQL(iContext, tmpcmd, tmpargs.toArray(new String[0]));

        if( null != strResult )
        {
            debug("blockBranch::block Branch Succeeded ::" );
            return S_OK;
        }
        else
        {
            debug("blockBranch::block Branch Failed ::" );
        }
        return E_INTERNAL_ERROR;
    }

    private int unblockBranch( final Context iContext, final String iFromState, final String iToState )
    {
        debug("unblockBranch:: " + iFromState + " --> " + iToState);
        String tmpcmd = "modify policy $1 state $2 unblock branch $3";
        List<String> tmpargs = new ArrayList<String>();
        tmpargs.add(this.policy);
        tmpargs.add(iFromState);
        tmpargs.add(iToState);

        String strResult = MatrixUtilities.executeMQL(iContext, tmpcmd, tmpargs.toArray(new String[0]));

        if( null != strResult )
        {
            debug("unblockBranch::unblock Branch Succeeded ::" );
            return S_OK;
        }
        else
        {
            debug("unblockBranch::unblock Branch Failed ::" );
        }
        return E_INTERNAL_ERROR;
    }

    /**
     * Reads blockedfrom on the target state, not the source. Returns 1 when iFrom occurs anywhere
     * within the dump string, 0 when the dump is empty or lacks it, and E_INTERNAL_ERROR when the
     * result is null.
     */
    private int checkforBlockedBranch (final Context iContext, final String iFrom, final String iNextState)
    {
        final int isBlocked = 1;
        final int isNotBlocked = 0;

        String strResult = null;
        String tmpcmd = "print policy $1 select $2 dump $3";
        List<String> tmpargs = new ArrayList<String>();
        tmpargs.add(this.policy);
        tmpargs.add("state[" + iNextState + "].blockedfrom");
        tmpargs.add("|");
        strResult = MatrixUtilities.executeMQL(iContext, tmpcmd, tmpargs.toArray(new String[0]));

        if (null == strResult)
        {
            return E_INTERNAL_ERROR;
        }

        if( "".equals( strResult ) )
        {
            return isNotBlocked;
        }


        if( strResult.indexOf( iFrom ) >= 0)
        {
            return isBlocked;
        }

        return isNotBlocked;

    }

    /**
     * Scans every signature on iFrom and reads its branch. A different signature whose branch dump
     * equals iTo is removed through removeTransitionFromState, so the tenant rule applies and a
     * global one off premise is only blocked. The last such removal sets the result: 1 on success,
     * 10 on failure. Reaching iSignature returns 2 at once, even after removals. Example: with
     * signatures "S1;S2", S1 branching to iTo and iSignature S2, S1 is removed and 2 is returned.
     */
    private int checkExistenceandDeleteSignature( final Context iContext, final String iFrom, final String iTo, final String iSignature )
    {
        debug("checkandDeleteSignatureExistence::Checking " + iFrom +" to " + iTo);
        int returnValue = 0;

        // ';' joins the signature names in the dump and is reused as the split pattern; split
        // takes a regex, and ';' has no special meaning there.
        final String Delimiter = ";";
        String[] stringList;
        String strResult = null;


            String tmpcmd = "print policy $1 select $2 dump $3";
            List<String> tmpargs = new ArrayList<String>();
            tmpargs.add(this.policy);
            tmpargs.add("state[" + iFrom + "].signature");
            tmpargs.add(Delimiter);

		    strResult = MatrixUtilities.executeMQL(iContext, tmpcmd, tmpargs.toArray(new String[0]));

            if (null != strResult)
            {
                debug("checkandDeleteSignatureExistence::executeMQLCommand result :" + strResult);
                debug("checkandDeleteSignatureExistence:: Successfully Retrieved Signatures");
                final String tmpStr = strResult;
                stringList = tmpStr.split( Delimiter );
                if(stringList != null)
                {
                    for (final String signature : stringList)
                    {
                        //here we get the next state
                        tmpcmd = "print policy $1 select $2 dump $3";
                        tmpargs = new ArrayList<String>();
                        tmpargs.add(this.policy);
                        tmpargs.add("state[" + iFrom + "].signature[" + signature + "].branch");
                        tmpargs.add("|");

                        debug("checkandDeleteSignatureExistence::Launching Cmd " + tmpcmd + " with args " + tmpargs );

                        strResult = MatrixUtilities.executeMQL(iContext, tmpcmd, tmpargs.toArray(new String[0]));

                        // A failed branch query is only logged; that signature is then neither
                        // removed nor matched on branch, but the name check below still runs.
                        if( null != strResult )
                       {
                            debug("checkandDeleteSignatureExistence::executeMQLCommand result:: " + strResult);
                       }

                        if( ( null != strResult ) && ( strResult.equals( iTo ) ) && !signature.equals( iSignature ) )
                        {
                            // Same source/destination but another signature found, remove it.
                            debug("checkandDeleteSignatureExistence::found existing signature for " + iTo);

                            if( S_OK == removeTransitionFromState( iContext, iFrom, iTo, signature ) )
                            {
                                debug("checkandDeleteSignatureExistence:: " + signature+ " successfully removed");
                                returnValue = 1;
                            }
                            else
                            {
                                debug("checkandDeleteSignatureExistence::could not remove " + signature);
                                returnValue = 10;
                            }
                       }

                        // This check comes after the removal step, so different signatures listed
                        // before iSignature are already removed when 2 is returned.
                        if (signature.equals(iSignature))
                        {
                            debug("checkandDeleteSignatureExistence::same signature was found, nothing was made:: " + signature);
                            return 2;
                        }

                    }

                }
                debug("checkandDeleteSignatureExistence:: returning " + returnValue);
                return returnValue;
            }
            else
            {
                debug("checkandDeleteSignatureExistence, executeMQLCommand failure ");
                return E_INTERNAL_ERROR;
            }
    }
}
