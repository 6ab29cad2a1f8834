package com.calnera.vplm.teamengineering.security;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObjectWithSelect;

/**
 * The <code>TEEngineObject</code> defines the structure of processed object
 */

public class TEEngineObject {

	/**
	 * These are the select results read by the checkers. The object reads them rather than
	 * fetching them itself.
	 */
	private BusinessObjectWithSelect _selectables;
	
	private List<String>           _statesSequenceToValidate   = null;
	private Map<String,List<String>> _SequencesToValidate       = null;      
	private Map<String,List<String>> _AuthorizedSequences       = null;      
	private List<String>           _NextTargetStatesToValidate = null;
	private List<String>           _AuthorizedNextTargetStates = null;
	private String                 _concatPolAndPOV ;
	private boolean                _CanShareAccess;
	private boolean                _nextStateChecker;
	private boolean                _sequencesChecker;
	private boolean                _isPromoted;							// used for Change Maturity
	private boolean                _setIsPromotedHasBeenCalled;

	/**
	 * <code>TEEngineObject</code> public constructor
	 * 
	 * @param selectables the Matrix <code>BusinessObjectWithSelect</code> object with user-defined selectables
	 */
	public TEEngineObject(BusinessObjectWithSelect selectables) {

		this._selectables = selectables;
		// Concatenates in the order policy|project|organization|owner|reservedby. A null value
		// becomes the text "null".
		this._concatPolAndPOV = _selectables.getSelectData( TEEngineSelectables.POLICY_SELECTABLE ) + TEEngineSelectables.PIPE_SEP  +
								_selectables.getSelectData( TEEngineSelectables.PROJECT_SELECTABLE ) + TEEngineSelectables.PIPE_SEP +
								_selectables.getSelectData( TEEngineSelectables.ORGANIZATION_SELECTABLE ) + TEEngineSelectables.PIPE_SEP +
								_selectables.getSelectData( TEEngineSelectables.OWNER_SELECTABLE ) + TEEngineSelectables.PIPE_SEP +
								_selectables.getSelectData( TEEngineSelectables.RESERVED_BY_SELECTABLE );
		this._CanShareAccess       = false;
		this._nextStateChecker     = false;
		this._sequencesChecker     = false;
		this._isPromoted           = false;
		this._setIsPromotedHasBeenCalled = false;
	}
	
	/**
	 * 
	 * <code>TEEngineObject</code> public Constructor 
	 * 
	 * @param selectables    the Matrix <code>BusinessObjectWithSelect</code> object with user-defined selectables
	 * @param statesSequence the target states sequence
	 */
	public TEEngineObject(BusinessObjectWithSelect selectables, List<String> statesSequence) {

		// populate object 
		this._selectables          = selectables;
		// The list is stored by reference. The getters return a copy, so edits to a returned list
		// do not change the object.
		setStateSequence(statesSequence);
		this._concatPolAndPOV      = _selectables.getSelectData( TEEngineSelectables.POLICY_SELECTABLE ) + TEEngineSelectables.PIPE_SEP  +
									 _selectables.getSelectData( TEEngineSelectables.PROJECT_SELECTABLE ) + TEEngineSelectables.PIPE_SEP +
									 _selectables.getSelectData( TEEngineSelectables.ORGANIZATION_SELECTABLE ) + TEEngineSelectables.PIPE_SEP +
									 _selectables.getSelectData( TEEngineSelectables.OWNER_SELECTABLE ) + TEEngineSelectables.PIPE_SEP +
									 _selectables.getSelectData( TEEngineSelectables.RESERVED_BY_SELECTABLE );
		this._CanShareAccess       = false;
		this._nextStateChecker     = false;
		this._sequencesChecker     = false;
		this._isPromoted           = false;
		this._setIsPromotedHasBeenCalled = false;
}

	/**
	 * Get pre-selectables
	 * 
	 * @return the Matrix <code>BusinessObjectWithSelect</code> containing pre-selectables
	 */
	public BusinessObjectWithSelect getSelectables() {
		return this._selectables;
	}
	
	/**
	 * Get object's States sequence
	 * 
	 * @return the original <code>List<String></code> containing object's states
	 */
	public List<String> getStateSequence() {
		// return dup of  internal List <String>
		if (null != _statesSequenceToValidate)
			return new ArrayList<String>(_statesSequenceToValidate);
		else
			return null;
	}
	
	/**
	 * Set object's states sequence
	 * @param statesSequence the <code>List<String></code> containing object's states
	 * 
	 */
	public void setStateSequence( List<String> statesSequence) {
		// The stored list is the caller's own list. Later changes the caller makes to it are
		// visible here.
		this._statesSequenceToValidate = statesSequence;
	}
	
	/**
	 * Get object's Target States sequence
	 * 
	 * @return the original <code>List<String></code> containing object's "to" states to validate
	 */
	public List<String> getNextTargetStates() {
		if (null != _NextTargetStatesToValidate)
			return new ArrayList<String>(_NextTargetStatesToValidate);
		else
			return null;
	}
	
	/**
	 * Set object's Target States sequence
	 * @param statesSequence the <code>List<String></code> containing object's "to" states to validate
	 * 
	 */
	public void setNextTargetStates( List<String> statesSequence) {
		this._NextTargetStatesToValidate = statesSequence;
	}
	
	/**
	 * Get object's Authorized Target States sequence
	 * 
	 * @return the original <code>List<String></code> containing object's authorized "to" states sequence
	 */
	public List<String> getAuthorizedNextTargetStates() {
		if (null != _AuthorizedNextTargetStates)
			return new ArrayList<String>(_AuthorizedNextTargetStates);
		else
			return null;
	}
	
	/**
	 * Set object's Authorized Target States sequence
	 * @param statesSequence the <code>List<String></code> containing object's authorized "to" states sequence
	 * 
	 */
	public void setAuthorizedNextTargetStates( List<String> statesSequence) {
		this._AuthorizedNextTargetStates = statesSequence;
	}
	
	
	/**
	 * Get object's original States sequences
	 * 
	 * @return the <code>Map<String,List<String></code> containing object's states sequences to validate
	 */
	public Map<String,List<String>> getSequences() {
		// return dup of  internal Map <String,List <String> > 
		if (null != _SequencesToValidate)
			return new HashMap<String,List<String>>(_SequencesToValidate);
		else
			return null;
	}

	/**
	 * Set object's original States sequences
	 * 
	 * @param sequences the <code>Map<String,List<String></code> containing object's states sequences to validate
	 */
	public void setSequences( Map<String,List<String>> sequences) {
		_SequencesToValidate = sequences;
	}

	/**
	 * Get object's Authorized States sequences
	 * 
	 * @return the <code>Map<String,List<String></code> containing object's authorized states sequences to validate
	 */
	public Map<String,List<String>> getAuthorizedSequences() {
		// return dup of  internal Map <String,List <String> > 
		if (null != _AuthorizedSequences)
			return new HashMap<String,List<String>>(_AuthorizedSequences);
		else
			return null;
	}

	/**
	 * Set object's Authorized States sequences
	 * 
	 * @param authorizedSequences the <code>Map<String,List<String></code> containing object's  authorized states sequences to validate
	 */
	public void setAuthorizedSequences( Map<String,List<String>> authorizedSequences) {
		_AuthorizedSequences = authorizedSequences;
	}

	
	/**
	 * Get concatenated policy | project | organization | owner | reserved owner
	 * 
	 * @return a <code>String</code> object with concatenated policy | project | organization | owner | reserved owner,
	 *         or null when fewer than 4 leading parts are set
	 */
	public String getConcatPolAndPOV() {
		if (null != _concatPolAndPOV && ! _concatPolAndPOV.isEmpty()) {
			// The split counts non-empty leading parts. An empty part resets the count to 0, which
			// forces a null result.
			String parts[] = _concatPolAndPOV.split("\\|");
			int idx = 0;
			for (String p : parts) {
				if (p.isEmpty()) {
					idx = 0;
					break;
				} else 
					idx++;
			}
			// At least four parts are required. For example, "P|Proj|Org|Own|" splits to four
			// parts, because the trailing empty part is dropped, and passes. "P||Org|Own|R"
			// returns null.
			if (idx < 4)   // policy | project | organization | owner | resev. owner
				return null;
			else 
				return _concatPolAndPOV;
		} else
			return null;
	}
	
	/**
	 * Flag can be used to imply that grant or revoke are performed on an object
	 * that may be "shared".
	 * 
	 */
	public void setCanShareAccess( boolean b) {
		_CanShareAccess = b;
	}

	/**
	 * When true, grant or revoke are performed on an object that may be "shared".
	 * 
	 * @return   a <code>boolean</code>
	 */
	public boolean getCanShareAccess() {
		return _CanShareAccess;
	}
	
	/**
	 * When true, State Machine \ Dynamic Access Checks for Next Sate are enabled
	 * 
	 * @return   a <code>boolean</code>
	 */
	public boolean getNextStateChecker() {
		return _nextStateChecker;
	}

	/**
	 * Enable next state checkers
	 * 
	 */
	public void setNextStateChecker( boolean b) {
		_nextStateChecker = b;
	}

	/**
	 * When true, State Machine \ Dynamic Access Checks for Sequences are enabled
	 * 
	 * @return   a <code>boolean</code>
	 */
	public boolean getSequencesChecker() {
		return _sequencesChecker;
	}

	/**
	 * Enable sequences checkers
	 * 
	 */
	public void setSequencesChecker( boolean b) {
		_sequencesChecker = b;
	}

	/**
	 * Define whether the considered object is promoted (true) or demoted /input checks (false)
	 * 
	 * @param b    a <code>boolean</code> defining status (Promoted)
	 */
	public void setIsPromoted (boolean b) {
		this._isPromoted = b;
		this._setIsPromotedHasBeenCalled = true;
	}

	/**
	 * Return if the considered object is promoted (true) or demoted /input checks (false)
	 * 
	 * @return    a <code>boolean</code> defining status (Promoted)
	 */
	public boolean isPromoted () throws Exception {
		if (this._setIsPromotedHasBeenCalled)
			return this._isPromoted;
		else
			throw new Exception ("ERROR: isPromoted info is missing");
	}
}
