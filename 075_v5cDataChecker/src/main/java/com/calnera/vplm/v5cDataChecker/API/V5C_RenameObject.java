package com.calnera.vplm.v5cDataChecker.API;

import com.calnera.vplm.v5cDataChecker.Utils.V5CDictionaryMgt;
import com.calnera.vplm.v5cDataChecker.Utils.V5CUtils;
import com.calnera.vplm.v5cDataChecker.Utils.V5C_CheckerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;

/**
 * @description Filter renaming the VPLM objects whose name follows the pattern
 *              declared in the property file.
 * 
 */
public class V5C_RenameObject extends V5CFilter implements IV5CFilter {

	/**
	 * @description Returns the name of the filter,
	 * @return java.lang.String the name of the filter.
	 */
	@Override
	public String getFilterName() {
		_log.entering(this.getClass().getName(), "getFilterName");
		_filterName = new String("V5C_RenameObject");
		_log.fine("Filter name " + this._filterName);
		_log.exiting(this.getClass().getName(), "getFilterName");
		return this._filterName;
	}

	/**
	 * @description Checks whether the current VPLM object must be renamed. The new name is computed from the
	 *              V5C_RenameObject_Pattern key of the property file, and the attribute declared by the
	 *              V5C_RenameObject_Flag key (attribute==value) is set as well.
	 * @return boolean true if the object must be migrate
	 * @exception V5C_CheckerException if the method fails to the treatment.
	 */
	@Override
	public boolean isVPLMObject_to_Migrate() throws V5C_CheckerException {
		_log.entering(this.getClass().getName(), "isVPLMObject_to_Migrate");
		boolean _isObjectToMigrate = false;
		if (null == this._vplmobject) {
			_log.severe("VPLM business object is null");
			throw new V5C_CheckerException("VPLM business object is null");
		}
		String nameType = this._vplmobject.getSelectData("type");
		String nameWithVersion = this._vplmobject.getSelectData("name");
		if (this._log.getLevel() == Level.FINE) {
			String _toPrint = this._vplmobject.getSelectData("revision");
			this._log.fine("Treated object : " + nameType + "." + nameWithVersion + "." + _toPrint);
		}
		V5CDictionaryMgt _dictionary = null;
		V5CUtils __v5cutils = null;
		try {
			__v5cutils = V5CUtils.getSingleton(this._filterName);
		} catch (V5C_CheckerException V5CCEX) {
			this._log.severe("Cannot get the V5CUtils singleton");
			this._log.throwing(getClass().getName(), "Cannot get the V5CUtils singleton", V5CCEX);
			throw new V5C_CheckerException(V5CCEX.getMessage());
		}
		// The flag must have the form attribute==value, for example "V5CRenamed==TRUE"; the left
		// part is resolved to the VPLM attribute name of the object's type and the right part is
		// the value written to it.
		String _renameString = __v5cutils.get_rule_property().getProperty("V5C_RenameObject_Flag");
		if (null == _renameString || _renameString.isEmpty()) {
			this._log.severe("Cannot find a valid key V5C_RenameObject_Flag in the property file");
			throw new V5C_CheckerException(
					"Cannot find a valid key V5C_RenameObject_Flag in the property file");
		}
		// split drops trailing empty strings, so "attr==" yields one part and is rejected here
		// along with "a==b==c".
		String[] _renameParts = _renameString.split("==");
		if (null == _renameParts || _renameParts.length != 2) {			
			this._log.severe("Cannot find a valid key rename in the property file");
			throw new V5C_CheckerException(
					"Cannot find a valid key rename in the property file");
		}
		this._log.finest("Array pattern :"+_renameParts);
		String nameObjectAttribute = _renameParts[0];
		String renameValue = _renameParts[1];
		String pattern = __v5cutils.get_rule_property().getProperty("V5C_RenameObject_Pattern");
		if (null == pattern || pattern.isEmpty()) {
			this._log.severe("Cannot find a valid key V5C_RenameObject_Pattern in the property file");
			throw new V5C_CheckerException(
					"Cannot find a valid key V5C_RenameObject_Pattern in the property file");
		}
		this._log.fine("Found pattern :"+pattern);
		// The pattern is a "+"-separated list such as NAME+_+COID; each token is either a keyword
		// or a literal separator.
		String [] _keyPattern = pattern.split("\\+");
		if (null == _keyPattern) {
			this._log.severe("Cannot find a valid key pattern in the property file");
			throw new V5C_CheckerException(
					"Cannot find a valid key pattern in the property file");
		}
		this._log.finest("Array pattern :"+_keyPattern);
		List<String> _listPattern = new ArrayList<String>(Arrays.asList(_keyPattern));
		if (_listPattern.size() == 0) {
			this._log.severe("Cannot build the list from the array");
			throw new V5C_CheckerException(
					"Cannot build the list from the array");
		}
		this._log.fine("List pattern :"+_listPattern);
		String _modifiedObjectName = modifyNameFromPattern(_listPattern, nameWithVersion);
		// A null or unchanged name means no migration, so the attribute map is left untouched for
		// this object.
		if ((null == _modifiedObjectName) || _modifiedObjectName.equals(nameWithVersion)) {
			if (this._log.getLevel() == Level.FINE)
				this._log.fine("No need to migrate the object " + nameWithVersion);
		}
		else {
			_isObjectToMigrate = true;
			// The map is rebuilt on each positive match so values from a previously filtered
			// object are not carried over.
			this._attributeModificationMap = new TreeMap();
			// PLM_ExternalID and name receive the same computed value so both identifiers stay
			// aligned.
			this._attributeModificationMap.put("PLM_ExternalID", _modifiedObjectName);
			this._attributeModificationMap.put("name", _modifiedObjectName);
			_dictionary = V5CDictionaryMgt.getSingleton();
			String _attNamePhysicalId = _dictionary.getVPLMAttribute(
					_dictionary.getVPLMTypeName(nameType), nameObjectAttribute);
			this._attributeModificationMap.put(_attNamePhysicalId, renameValue);
		}
		this._log.exiting(this.getClass().getName(), "isVPLMObject_to_Migrate");
		return _isObjectToMigrate;
	}
	
	/**
	 * This method strips the trailing pattern components from the name and appends the version id of the object
	 * 
	 * @param _listComponent
	 *            a list of String component and/or separator to build the new name
	 * @param _initialName
	 *            a String which represents the initial object name from which component parts are computed
	 * @return java.lang.String the newly computed object name
	 * @throws V5C_CheckerException
	 *             if the algorithm cannot runs
	 */
	private String modifyNameFromPattern(List<String> _listComponent,
			String _initialName) throws V5C_CheckerException {
		this._log.entering(this.getClass().getName(), "modifyNameFromPattern");
		String _strToTreat = _initialName;
		if (null == _strToTreat) {
			this._log.severe("Input name is null");
			throw new V5C_CheckerException("Input name is null");
		}
		// NAME must be the first token because stripping works from the end of the name back to
		// it; any token before NAME would never be removed.
		if (_listComponent.indexOf("NAME") != 0) {
			this._log	.severe("NAME string isn't at the first place in the pattern ==> Pattern not supported");
			throw new V5C_CheckerException(
					"NAME string isn't at the first place in the pattern ==> Pattern not supported");
		}
		// Components are removed from the end of both the list and the name until only NAME
		// remains. Example: pattern NAME+_+COID on "PART_" followed by 16 characters strips 16
		// characters, then 1, leaving "PART". The caller's list is consumed by this loop.
		do {
			String lastComponent = _listComponent.get(_listComponent.size() - 1);
			if ((lastComponent.equals("COID") || lastComponent.equals("COMPID")) && _strToTreat.length() < 16)
				return null;
			if (lastComponent.equals("COID")) {
				this._log.fine("Remove the COID");
				// COID and COMPID are each taken to occupy exactly 16 trailing characters; a
				// shorter name does not follow the pattern and is not renamed.
				_strToTreat = _strToTreat.substring(0, _strToTreat.length() - 16);
			}
			else if (lastComponent.equals("COMPID")) {
				this._log.fine("Remove the COMPID");
				_strToTreat = _strToTreat.substring(0, _strToTreat.length() - 16);
			}
			else if (false == lastComponent.equals("NAME")) {
				this._log.fine("Remove the separator [" + lastComponent + "]");
				// A separator is stripped only when the trailing characters match it; otherwise
				// the name does not follow the pattern and is not renamed.
				if (!_strToTreat.endsWith(lastComponent))
					return null;
				_strToTreat = _strToTreat.substring(0, _strToTreat.length() - lastComponent.length());
			}
			_listComponent.remove(_listComponent.size() - 1);
		} while (_listComponent.size() > 1);

		this._log.fine("Name after the stripping " + _strToTreat);
		String _versionId = this._vplmobject.getSelectData("versionid");
		this._log.fine("Add the versionid at the end of the string");
		// The version id replaces the stripped suffix, so the result differs from the input
		// whenever the stripped part differed from the version id.
		String _modifiedObjectName = _strToTreat + _versionId;
		this._log.fine("Modified name :" + _modifiedObjectName);
		this._log.exiting(this.getClass().getName(), "modifyNameFromPattern");
		return _modifiedObjectName;
	}
}
