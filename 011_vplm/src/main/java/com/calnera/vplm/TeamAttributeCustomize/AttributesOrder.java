package com.calnera.vplm.TeamAttributeCustomize;

import com.calnera.vplm.ParameterizationInfrastructure.IXPParameter;
import com.calnera.vplm.ParameterizationInfrastructure.XPParameterBase;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;

/**
 * Class used to manage the AttributesOrder Parameters which are in charge of
 * managing the order the AttributeProperties Parameters arguments are displayed
 * into the Properties Dialog Box.
 */
public class AttributesOrder extends XPParameterBase {
	/**
	 * Parameters with the same collection ID are grouped and treated as conflicting with each
	 * other.
	 */
	private String _collectionID;
	private String[] _attributeUserNames;

	private static final String ATTRIBUTE_SEPARATOR = ",";

	/**
	 * Constructor: creates a new AttributesOrder Parameter instance.
	 */
	public AttributesOrder() {
		_collectionID = "";
		// The names array is never null, so getArguments can read its length without a null check.
		_attributeUserNames = new String[0];
	}

	/**
	 * Constructor: creates a new AttributesOrder Parameter instance.
	 * 
	 * @param collectionID
	 *            The ID used to found the AttributesOrder Parameters which have
	 *            to be managed together.
	 * @param attributeProperties
	 *            The list of all relevant AttributeProperties Parameters. This
	 *            list is used to retrieve the user names of the relevant
	 *            properties.
	 */
	public AttributesOrder(String collectionID,
			AttributeProperties[] attributeProperties) {
		setCollectionID(collectionID);
		setAttributeUserNames(attributeProperties);
	}

	/**
	 * Returns the labels of the parameters defined in the AttributesOrder
	 * class.
	 * 
	 * @return The labels of the parameters defined in the AttributesOrder
	 *         class.
	 */
	public String[] getArgumentsLabels() {
		return new String[] { "CollectionID", "AttributeUserNames" };
	}

	/**
	 * Returns the values of the parameters defined in the AttributesOrder
	 * class.
	 * 
	 * @return The values of the parameters defined in the AttributesOrder
	 *         class.
	 */
	public String[] getArguments() {
		String pArguments[] = new String[2];
		pArguments[0] = _collectionID;
		// The names are joined with commas; for example {"A","B","C"} becomes "A,B,C". A name that
		// contains a comma is split into two names when the value is read back by setArguments.
		if (_attributeUserNames.length == 0) {
			pArguments[1] = "";
		} else {
			pArguments[1] = _attributeUserNames[0];
			for (int i = 1; i < _attributeUserNames.length; i++) {
				pArguments[1] += ATTRIBUTE_SEPARATOR + _attributeUserNames[i];
			}
		}
		return pArguments;
	}

	/**
	 * Sets the AttributesOrder parameters according to the input array.
	 * <ul>
	 * <li>If the input array is not valid, the parameters are not changed and a
	 * negative value is returned. Otherwise, the parameters are set with the
	 * input arguments values.
	 * <li>A null attribute user names value is assimilated to an empty String
	 * value.
	 * </ul>
	 * 
	 * @param pArguments
	 *            the values of the parameters defined in the AttributesOrder
	 *            class.
	 * @return 0 if the input array is properly filled, -1 otherwise.
	 */
	public int setArguments(String[] pArguments) {
		// On a wrong length nothing is changed. A null array throws instead of returning -1.
		if (pArguments.length != 2) {
			return -1;
		}
		_collectionID = pArguments[0];
		// A blank names value gives an empty array rather than one empty name, so an empty list
		// round-trips through getArguments.
		if (pArguments[1] == null || "".equals(pArguments[1].trim())) {
			_attributeUserNames = new String[0];
		} else {
			_attributeUserNames = StringUtilities.splitString(pArguments[1],
					ATTRIBUTE_SEPARATOR);
		}
		return 0;
	}

	/**
	 * Returns <code>true</code> if two parameters are conflictual, for example
	 * if there is an ID in them which should be unique for these parameters.
	 * 
	 * @param parameterToCheck
	 *            The parameter to also compare with this AttributesOrder
	 *            parameter.
	 * @return <code>true</code> if two parameters are conflictual, for example
	 *         if there is an ID in them which should be unique for these
	 *         parameters, <code>false</code> otherwise.
	 * @see com.calnera.vplm.ParameterizationInfrastructure.XPParameterBase#isConflictual(com.calnera.vplm.ParameterizationInfrastructure.IXPParameter)
	 */
	public boolean isConflictual(IXPParameter parameterToCheck) {
		if (parameterToCheck == null) {
			return false;
		}
		// Only parameters of this exact runtime class or its subclasses can conflict.
		if (!(this.getClass().isInstance(parameterToCheck))) {
			return false;
		}
		// This throws NullPointerException if this parameter's collection ID is null.
		return getCollectionID().equals(
				((AttributesOrder) parameterToCheck).getCollectionID());
	}

	/**
	 * Sets the Collection Identifier which is used to found the
	 * AttributesOrder Parameters which have to be managed together.
	 * 
	 * @param collectionID
	 *            The ID used to found the AttributesOrder Parameters which have
	 *            to be managed together.
	 */
	public final void setCollectionID(String collectionID) {
		_collectionID = collectionID;
	}

	/**
	 * Returns the Collection Identifier which is used to found the
	 * AttributesOrder Parameters which have to be managed together.
	 * 
	 * @return The ID used to found the AttributesOrder Parameters which have to
	 *         be managed together.
	 */
	public String getCollectionID() {
		return _collectionID;
	}

	/**
	 * Sets the attribute user names from the given AttributeProperties
	 * Parameters; the VPM name is used when no user name is set.
	 * 
	 * @param attributeProperties
	 *            The list of all relevant AttributeProperties Parameters. This
	 *            list is used to retrieve the user names of the relevant
	 *            properties.
	 */
	public final void setAttributeUserNames(
			AttributeProperties[] attributeProperties) {
		// The names are rebuilt from scratch, so a second call replaces the earlier names instead
		// of appending to them. Null entries are skipped, so the result can be shorter than the
		// input.
		_attributeUserNames = new String[0];
		for (AttributeProperties attributeProperty : attributeProperties) {
			if (attributeProperty != null) {
				_attributeUserNames = StringUtilities.addString(
						_attributeUserNames,
						attributeProperty.getUserName() != null
								&& !attributeProperty.getUserName().isEmpty() ? attributeProperty
								.getUserName() : attributeProperty.getVPMName());
			}
		}
	}

	/**
	 * Returns a copy of the attribute user names, in display order.
	 * 
	 * @return The attribute user names.
	 */
	public String[] getAttributeUserNames() {
		// A copy is returned so that callers cannot reorder the stored names.
		return _attributeUserNames.clone();
	}

	/**
	 * Groups AttributesOrder Parameters by Collection ID.
	 * 
	 * @param parameters
	 *            The list of all relevant Parameters which must be selected
	 *            from this list.
	 * @return The list of all relevant AttributesOrder Parameters grouped by
	 *         Collection ID.
	 */
	public static AttributesOrder[][] getSortedAttributesOrder(
			IXPParameter[] parameters) {
		// Each row holds the parameters of one collection ID, in input order, and rows appear in
		// order of first occurrence. Null, foreign and ID-less entries are dropped.
		AttributesOrder[][] sortedAttributesOrder = new AttributesOrder[0][];
		if (parameters == null) {
			return sortedAttributesOrder;
		}
		for (int i = 0; i < parameters.length; i++) {
			if ((parameters[i] == null)
					|| !(AttributesOrder.class.isInstance(parameters[i]))) {
				continue;
			}
			AttributesOrder attributesOrder = (AttributesOrder) parameters[i];
			if (attributesOrder.getCollectionID() == null
					|| "".equals(attributesOrder.getCollectionID())) {
				continue;
			}
			int j = 0;
			// A row is created only when it gets its first element, so [j][0] always exists in
			// this search.
			for (j = 0; j < sortedAttributesOrder.length; j++) {
				if (sortedAttributesOrder[j][0].getCollectionID().equals(
						attributesOrder.getCollectionID())) {
					break;
				}
			}
			// When no row matched, j equals the old length, which becomes the index of the new
			// row.
			if (j >= sortedAttributesOrder.length) {
				AttributesOrder[][] temp = sortedAttributesOrder;
				sortedAttributesOrder = new AttributesOrder[temp.length + 1][];
				for (int k = 0; k < temp.length; k++) {
					sortedAttributesOrder[k] = temp[k];
				}
				sortedAttributesOrder[temp.length] = new AttributesOrder[0];
			}
			AttributesOrder[] temp = sortedAttributesOrder[j];
			sortedAttributesOrder[j] = new AttributesOrder[temp.length + 1];
			for (int k = 0; k < temp.length; k++) {
				sortedAttributesOrder[j][k] = temp[k];
			}
			sortedAttributesOrder[j][temp.length] = attributesOrder;
		}
		return sortedAttributesOrder;
	}

	/**
	 * Selects the AttributesOrder Parameters of a given Collection ID.
	 * 
	 * @param collectionID
	 *            The ID of the Properties Collection to which the list of
	 *            Attributes Orders is required
	 * @param parameters
	 *            The list of all relevant Parameters which must be selected
	 *            from this list.
	 * @return The AttributesOrder Parameters having the given Collection ID.
	 */
	public static AttributesOrder[] getAttributesOrder(String collectionID,
			IXPParameter[] parameters) {
		// Unlike getSortedAttributesOrder, an empty collection ID is matched here and not skipped.
		if (collectionID == null || parameters == null) {
			return new AttributesOrder[0];
		}
		AttributesOrder[] sortedAttributesOrder = new AttributesOrder[0];
		for (IXPParameter parameter : parameters) {
			// A null parameter fails isInstance, so null entries are skipped without a separate
			// check.
			if (!AttributesOrder.class.isInstance(parameter)
					|| !collectionID
							.equals(((AttributesOrder) parameter)
									.getCollectionID()))
				continue;
			AttributesOrder[] temp = sortedAttributesOrder;
			sortedAttributesOrder = new AttributesOrder[sortedAttributesOrder.length + 1];
			for (int k = 0; k < temp.length; k++) {
				sortedAttributesOrder[k] = temp[k];
			}
			sortedAttributesOrder[temp.length] = (AttributesOrder) parameter;
		}
		return sortedAttributesOrder;
	}
}
