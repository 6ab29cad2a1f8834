package com.calnera.vplm.teamengineering.services;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.TransactionListener;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Transaction Listener for Maturity Control
 */
public class TEMaturityCtrlListeners implements TransactionListener
{
	private static final XLogger _log               = XLoggerFactory.getXLogger("TEMaturityCtrlListeners");
	
	/**
	 * The three lists are parallel: index i in each holds one triplet, so they must only grow
	 * together through addPromotedId.
	 */
	private List<String> _promotedIds  = new ArrayList<String>();
	private List<String> _targetStates = new ArrayList<String>();
	private List<String> _childTypes   = new ArrayList<String>();

	
	/**
	 * @param promotedId
	 * @param targetState
	 * @param childType
	 * 
	 * adds an Id, Target State and ChildType triplet 
	 * 
	 */
	public void addPromotedId(String promotedId, String targetState, String childType)
	{
		_log.debug("TEMaturityCtrlListeners - addPromotedId - adding {} {} {}", promotedId, targetState, childType);
		
		// All three adds run in sequence with no checks, so null or duplicate values are stored as
		// given and keep the lists aligned.
		_promotedIds.add(promotedId);
		_targetStates.add(targetState);
		_childTypes.add(childType);
	}


	/**
	 * @return
	 * 
	 * returns the promotedId(s) list
	 * 
	 */
	public List<String> getPromotedId() 
	{
		// Returns the live list, not a copy; changes made by a caller alter the listener's state
		// and can break the alignment with the other two lists.
		return _promotedIds;
	}
	
	
	/**
	 * @return
	 * 
	 * returns the TargetState list
	 * 
	 */
	public List<String> getTargetStates() 
	{
		return _targetStates;
	}

	
	/**
	 * @return
	 * 
	 * returns the childType list
	 * 
	 */
	public List<String> getChildTypes() 
	{
		return _childTypes;
	}

	
	/**
	 * @param context
	 * @throws MatrixException
	 * 
	 * 
	 * This method is executed on commit of the transaction 
	 * 
	 */
	public void onCommit(Context context) throws MatrixException
	{
		_log.debug("TEMaturityCtrlListeners - onCommit");
		
		try
		{
			// The rule check runs at commit time and is passed only the marker argument
			// "ListenerExecution", with no ids or states.
			JPO.invokeLocal(context, "VTCPredefinedPromotionChecks_mxJPO", null, "RejectIfAnyOfTheCommonlyGovernedChildNotOnTargetState", new String[]{"ListenerExecution"});
		}
		catch(Throwable e)
		{
			_log.debug("TEMaturityCtrlListeners - catched error = {}", e.getMessage());
			_log.debug("TEMaturityCtrlListeners - Error: Transaction Listener call failed onCommit : {}", e.getMessage());
			// Any failure, including Errors, is rethrown as a MatrixException carrying only the
			// message, so the original stack trace is lost.
			throw new MatrixException(e.getMessage());
		}
		finally
		{
			_log.debug("TEMaturityCtrlListeners - finally");
		}
	}

	
	/**
	 * @param context
	 * 
	 * 
	 * This method is executed on abort of the transaction 
	 * 
	 */
	@Override
	public void onAbort(Context context) throws MatrixException
	{
		_log.debug("TEMaturityCtrlListeners - onAbort");
	}
}
