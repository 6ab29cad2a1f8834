package com.calnera.vplm.TeamAttributeCustomize;

import com.calnera.vplm.LifecycleTopology.LifecycleCheckBase;
import com.calnera.vplm.ParameterizationInfrastructure.IXPParameter;
import com.calnera.vplm.ParameterizationInfrastructure.XPParameterBase;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;

public class AttributeProperties extends XPParameterBase {
    // Default values
    public static final boolean DEFAULT_READONLY = false;
    public static final boolean DEFAULT_MANDATORY = false;
    public static final boolean DEFAULT_RESTWHENDUPLICATE = false;
    public static final boolean DEFAULT_RESTWHENVERSION = false;
    public static final boolean DEFAULT_INDEXED = true;
    public static final boolean DEFAULT_MULTIVALUATED = false;
    public static final boolean DEFAULT_MULTILINE = false;
    // Values list separator
    public static final String VALUES_SEPARATOR = ",";
    private static final String TYPE_SEPARATOR = ",";
    // CollectionID Record
    private AttributeCollection _collection = null;
    private String _collectionID = "";
    // Type and Length
    private String _attributeType = "";
    private String _attributeLength = "0";
    // Names
    private String _vpmName = "";
    private String _m1Name = "";
    private String _m1AdminName = "";
    private String _userName = "";
    // Values
    private String _defaultValue = "";
    private String[] _valuesList = new String[0];
    private boolean _authorizedValues = false;
    // Properties
    private boolean _readOnly = DEFAULT_READONLY;
    private boolean _mandatory = DEFAULT_MANDATORY;
    private boolean _indexed = DEFAULT_INDEXED;
    private String _sixWTag = "";
    private boolean _3DXMLExpoxed = false;
    private String _dimension = "";
    private String _preferredUnit = "";
    private boolean _resetWhenDuplicate = false;
    private boolean _resetWhenRevision = false;
    private boolean _multiValuated = DEFAULT_MULTIVALUATED;
    private boolean _multiline = false;
    private int _whatChanged = 0;
    public static final int _CHANGED_IN_NAME = 1 << 0;
    public static final int _CHANGED_IN_DEFAULTVAL = 1 << 1;
    public static final int _CHANGED_IN_3DXMLEXPORTED = 1 << 2;
    public static final int _CHANGED_IN_PERFFEREDVAL = 1 << 3;
    public static final int _CHANGED_IN_READONLY = 1 << 4;
    public static final int _CHANGED_IN_MANDATORY = 1 << 5;
    public static final int _CHANGED_IN_RESETDUP = 1 << 6;
    public static final int _CHANGED_IN_RESETREVISION = 1 << 7;
    public static final int _CHANGED_IN_AUTHORINGVAL = 1 << 8;
    public static final int _CHANGED_IN_INDEXED = 1 << 9;
    public static final int _CHANGED_IN_6WPREDICATE = 1 << 10;
    public static final int _CHANGED_IN_MULTIVALUATED = 1 << 11;
    public static final int _CHANGED_IN_MULTILINE = 1 << 12;
    

    // Flags every characteristic that differs between this object and the given one
    public void setWhatChanged(AttributeProperties cthat)
    {
    	if(cthat != null) {
    		if (! (this.getUserName().equals(cthat.getUserName()))) { _whatChanged |= _CHANGED_IN_NAME; }
    		if (! (this.getDefaultValue().equals(cthat.getDefaultValue()))) { _whatChanged |= _CHANGED_IN_DEFAULTVAL; }
			if (! (this.getValuesListString().equals(cthat.getValuesListString()))) { _whatChanged |=  _CHANGED_IN_AUTHORINGVAL; }
			if (this.getReadOnly() != cthat.getReadOnly()) { _whatChanged |=  _CHANGED_IN_READONLY; }
			if (this.get_resetWhenDuplicate() !=  cthat.get_resetWhenDuplicate()) { _whatChanged |= _CHANGED_IN_RESETDUP;}
			if (this.get_resetWhenRevision() != cthat.get_resetWhenRevision()) { _whatChanged |=  _CHANGED_IN_RESETREVISION; }
			if (this.is_multiValuated() != cthat.is_multiValuated()) { _whatChanged |=  _CHANGED_IN_MULTIVALUATED; }
			if (this.is_multiline() != cthat.is_multiline()) { _whatChanged |=  _CHANGED_IN_MULTILINE; }
			if (!java.util.Objects.equals(this.get_preferredUnit(), cthat.get_preferredUnit())) { _whatChanged |= _CHANGED_IN_PERFFEREDVAL; }
			if (this.get_3DXMLExpoxed() != cthat.get_3DXMLExpoxed()) { _whatChanged |= _CHANGED_IN_3DXMLEXPORTED; }
			if (this.getMandatory() != cthat.getMandatory()) { _whatChanged |= _CHANGED_IN_MANDATORY; }
			if (this.getIndexed() != cthat.getIndexed()) { _whatChanged |= _CHANGED_IN_INDEXED; }
			if (! (this.getSixWTag().equals(cthat.getSixWTag()))) { _whatChanged |= _CHANGED_IN_6WPREDICATE; } 
    	}
    }
    
    public boolean isChanged()
	{
    	return (_whatChanged != 0);
	}
	   
	
	public int whatChanged()
	{
		return _whatChanged;
	}
	
	public void resetWhatChanged()
	{
		 _whatChanged = 0;
	}
	  
	public boolean isCharchteristicChanged( int hisNumber )
	{
    	return ((_whatChanged & hisNumber) == hisNumber );
	}
	// Function test equivalence other than on logical name
    public boolean equalsExceptInternalNames(AttributeProperties iProperties) {
    	if ( (iProperties == null) || (!this.getCollectionID().equals(iProperties.getCollectionID())) || (!this.getAttributeType().equals(iProperties.getAttributeType())) ||
    		    (! this.getAttributeLength().equals(iProperties.getAttributeLength()))   ||  ("".equals(this.getUserName())) ||
    		    (! this.getUserName().equals(iProperties.getUserName())) ||  (! this.getDefaultValue().equals(iProperties.getDefaultValue())) ||
    		    (! this.getValuesListString().equals(iProperties.getValuesListString())) || (this.getAuthorizedValues() != iProperties.getAuthorizedValues()) ||
    		    (this.getReadOnly() != iProperties.getReadOnly()) ||  (this.get_resetWhenDuplicate() !=  iProperties.get_resetWhenDuplicate()) ||
    		    (this.get_resetWhenRevision() != iProperties.get_resetWhenRevision()) ||  (this.is_multiValuated() != iProperties.is_multiValuated()) ||
    		    (this.is_multiline() != iProperties.is_multiline()) || (!this.get_dimension().equals(iProperties.get_dimension())) ||
    		    (!this.get_preferredUnit().equals(iProperties.get_preferredUnit())) || (this.get_3DXMLExpoxed() != iProperties.get_3DXMLExpoxed()) ||
    		    (this.getMandatory() != iProperties.getMandatory()) || (! this.getSixWTag().equals(iProperties.getSixWTag())) ) {
        	return false;
        }
        return true;
    }
    public boolean is_multiValuated() {
		return _multiValuated;
	}
	public boolean is_multiline() {
		return _multiline;
	}
	public void set_multiValuated(boolean _multiValuated) {
		this._multiValuated = _multiValuated;
	}
	public void set_multiline(boolean _multiline) {
		this._multiline = _multiline;
	}
	public boolean is_resetWhenDuplicate() {
		return _resetWhenDuplicate;
	}
	public void set_resetWhenDuplicate(boolean _resetWhenDuplicate) {
		this._resetWhenDuplicate = _resetWhenDuplicate;
		
	}
	public boolean is_resetWhenRevision() {
		return _resetWhenRevision;
	}
	public void set_resetWhenRevision(boolean _resetWhenRevision) {
		this._resetWhenRevision = _resetWhenRevision;
	}
	public boolean get_resetWhenRevision() {
		return _resetWhenRevision;
	}
	public boolean get_resetWhenDuplicate() {
		return _resetWhenDuplicate;
	}
	
	public String get_dimension() {
		return _dimension;
	}
	public void set_dimension(String _dimension) {
		this._dimension = _dimension;
	}
	public String get_preferredUnit() {
		return _preferredUnit;
	}
	public void set_preferredUnit(String _preferredUnit) {
		this._preferredUnit = _preferredUnit;
	}
	public boolean get_3DXMLExpoxed() {
		return _3DXMLExpoxed;
	}
	public void set_3DXMLExpoxed(boolean exposed) {
		_3DXMLExpoxed = exposed;
	}

    public void copyInternalNames(AttributeProperties iProperties) {
        this.setVPMName(iProperties.getVPMName());
        this.setM1Name(iProperties.getM1Name());
        this.setM1AdminName(iProperties.getM1AdminName());
    }

    public boolean isEquivalentInAnotherCollection(AttributeProperties iProperties) {
        if ((iProperties != null) && (!this.getCollectionID().equals(iProperties.getCollectionID()))) {
            if (this.getUserName().equals(iProperties.getUserName()) &&
                    this.getAttributeType().equals(iProperties.getAttributeType()) &&
                    this.getAttributeLength().equals(iProperties.getAttributeLength())) {
                return true;
            }
        }
        return false;
    }

    public String[] getArgumentsLabels() {
        return new String[] { "CollectionID",
        		"DataType", "AttributeInternalNames", "CustomName",
        		"DefaultValue", "ValuesList", "AreAuthorizedValues",
                "ReadOnly",
                "Mandatory", "Indexed", "SixWTag" };
    }

    public String[] getArguments() {
        String[] args = new String[getArgumentsLabels().length];
        args[0] = getCollectionID();
        if ("0".equals(getAttributeLength())) {
            args[1] = getAttributeType();
        } else {
            args[1] = getAttributeType() + "(" + getAttributeLength() +")";
        }
        args[2] = getVPMName();
        args[3] = getUserName();
        args[4] = getDefaultValue();
        if ("Boolean".equalsIgnoreCase(getAttributeType())) {
            // Force a boolean because AuthorizedValue does not exist for this type.
            args[5] = "TRUE" + TYPE_SEPARATOR + "FALSE";
            args[6] = "TRUE";
        } else {
            args[5] = getValuesListString();
            args[6] = getAuthorizedValues() ? "TRUE" : "FALSE";
        }
        args[7] = (getReadOnly() ? "TRUE" : "FALSE") + TYPE_SEPARATOR + (get_3DXMLExpoxed() ? "TRUE" : "FALSE") + 
        		TYPE_SEPARATOR + (get_resetWhenDuplicate() ? "TRUE" : "FALSE") + TYPE_SEPARATOR + (get_resetWhenRevision() ? "TRUE" : "FALSE") + 
        		TYPE_SEPARATOR + (is_multiValuated() ? "TRUE" : "FALSE") + TYPE_SEPARATOR + (is_multiline() ? "TRUE" : "FALSE");
                
        String mandatory = getMandatory() ? "TRUE" : "FALSE";
        StringBuffer ch = new StringBuffer();
        if (!get_dimension().equals(""))
        {
        	ch.append(mandatory);
        	ch.append(TYPE_SEPARATOR);
        	ch.append(get_dimension());
        	if(!get_preferredUnit().equals(""))
        	{
        		ch.append(";");
        		ch.append(get_preferredUnit());
        	}
        	mandatory = ch.toString();
        }
        
        args[8] = mandatory;
        args[9] = getIndexed() ? "TRUE" : "FALSE";
        args[10] = getSixWTag();
        return args;
    }

    public int setArguments(String[] iArgs) {
        // Collection ID
        setCollectionID(iArgs[0]);
        // AttributeType and AttributeLength
        int leftPar = iArgs[1].indexOf('(');
        if (leftPar < 0) {
            setAttributeType(iArgs[1]);
            setAttributeLength("0");
        } else {
            setAttributeType(iArgs[1].substring(0, leftPar));
            int rightPar = iArgs[1].indexOf(')', leftPar);
            setAttributeLength(iArgs[1].substring(leftPar + 1, rightPar));
        }
        // Names
        String[] tmp = StringUtilities.splitString(iArgs[2], ",");
        setVPMName(tmp[0]);
        if (tmp.length == 1) {
            setInternalNames(null, null);
        } else {
            setM1Name(tmp[1]);
            setM1AdminName(tmp[2]);
        }
        setUserName(iArgs[3]);
        // Default values
        setDefaultValue(iArgs[4]);
        if (iArgs.length > 5) {
            setValuesListString(iArgs[5]);
            setAuthorizedValues(iArgs[6].equalsIgnoreCase("TRUE"));
            String[] args = iArgs[7].split(TYPE_SEPARATOR);
            switch (args.length) {
            	case 1:
            		 setReadOnly("TRUE".equalsIgnoreCase(args[0]));
            		 set_3DXMLExpoxed(false);
            		 set_resetWhenDuplicate(false);
            		 set_resetWhenRevision(false);
            		 set_multiValuated(false);
            		 set_multiline(false);
            		 break;
            	case 2:
            		setReadOnly("TRUE".equalsIgnoreCase(args[0]));
                    set_3DXMLExpoxed("TRUE".equalsIgnoreCase(args[1]));
                    set_resetWhenDuplicate(false);
                    set_resetWhenRevision(false);
                    set_multiValuated(false);
                    set_multiline(false);
                    break;
            	case 3:
            		setReadOnly("TRUE".equalsIgnoreCase(args[0]));
                    set_3DXMLExpoxed("TRUE".equalsIgnoreCase(args[1]));
                    set_resetWhenDuplicate("TRUE".equalsIgnoreCase(args[2]));
                    set_resetWhenRevision(false);
                    set_multiValuated(false);
                    set_multiline(false);
                    break;
            	case 4:
            		setReadOnly("TRUE".equalsIgnoreCase(args[0]));
                    set_3DXMLExpoxed("TRUE".equalsIgnoreCase(args[1]));
                    set_resetWhenDuplicate("TRUE".equalsIgnoreCase(args[2]));
                    set_resetWhenRevision("TRUE".equalsIgnoreCase(args[3]));
                    set_multiValuated(false);
                    set_multiline(false);
                    break;
            	case 5:
            		setReadOnly("TRUE".equalsIgnoreCase(args[0]));
                    set_3DXMLExpoxed("TRUE".equalsIgnoreCase(args[1]));
                    set_resetWhenDuplicate("TRUE".equalsIgnoreCase(args[2]));
                    set_resetWhenRevision("TRUE".equalsIgnoreCase(args[3]));
                    set_multiValuated("TRUE".equalsIgnoreCase(args[4]));
                    set_multiline(false);
                    break;
            	case 6:
            		setReadOnly("TRUE".equalsIgnoreCase(args[0]));
                    set_3DXMLExpoxed("TRUE".equalsIgnoreCase(args[1]));
                    set_resetWhenDuplicate("TRUE".equalsIgnoreCase(args[2]));
                    set_resetWhenRevision("TRUE".equalsIgnoreCase(args[3]));
                    set_multiValuated("TRUE".equalsIgnoreCase(args[4]));
                    set_multiline("TRUE".equalsIgnoreCase(args[5]));
                    break;
                default:
                    break;
            }
        }
        if (iArgs.length > 8) {
            String s = iArgs[8];
            String[] p = s.split(",");
            setMandatory("TRUE".equalsIgnoreCase(p[0]));
            if (p.length == 1) {
                set_dimension("");
                set_preferredUnit("");
            } else {
                	String[] tmpDim = p[1].split(";");
		            set_dimension(tmpDim[0]);
		            if (tmpDim.length>1)    
		            	set_preferredUnit(tmpDim[1]);
            }
        }
        if (iArgs.length > 9) {
            setIndexed(iArgs[9].equalsIgnoreCase("TRUE"));
        }
        if (iArgs.length > 10) {
            setSixWTag(iArgs[10]);
        }
        return 0;
    }

    public boolean isConflictual(IXPParameter iParam) {
        if ((iParam != null) && this.getClass().isInstance(iParam)) {
            if (!this.getCollectionID().equals(((AttributeProperties) iParam).getCollectionID())) {
                return false;
            }

            if ("".equals(this.getUserName())) {
                if (this.getVPMName().equals(((AttributeProperties) iParam).getVPMName()) ||
                        this.getM1Name().equals(((AttributeProperties) iParam).getM1Name())) {
                    return true;
                }
            } else if ((this.getUserName().equals(((AttributeProperties) iParam).getUserName())) ||
                    (this.getVPMName().equals(((AttributeProperties) iParam).getVPMName())) ||
                    (this.getM1Name().equals(((AttributeProperties) iParam).getM1Name()))) {
                return true;
            }
        }
        return false;
    }

    private AttributeCollection retrieveCollection() {
        if (_collection != null) {
            return _collection;
        };
        if (getContext() == null || _collectionID == null || "".equals(_collectionID.trim())) {
            return null;
        };
        _collection = AttributeCollection.getCollection(getContext(), _collectionID);
        return _collection;
    }

    public boolean isDeployable() {
        return (retrieveCollection() != null);
    }

    // Getter & Setter
    public AttributeCollection getCollection() {
        return retrieveCollection();
    }

    public String getCollectionID() {
        return _collectionID;
    }

    public void setCollectionID(String iID) {
        _collectionID = iID;
        retrieveCollection();
    }

    public String getAttributeType() {
        return _attributeType;
    }

    public void setAttributeType(String iType) {
        _attributeType = iType;
    }

    public String getAttributeLength() {
        return _attributeLength;
    }

    public void setAttributeLength(String iLength) {
        if(iLength == null || "".equals(iLength.trim())) { 
            _attributeLength = "0";
        } else {
            _attributeLength = iLength;
        }
    }

    public String getVPMName() {
        return _vpmName;
    }

    public void setVPMName(String iName) {
        _vpmName = iName;
    }

    public String getM1Name() {
        return _m1Name;
    }

    public void setM1Name(String iName) {
        _m1Name = iName;
    }

    public String getM1AdminName() {
        return _m1AdminName;
    }

    public void setM1AdminName(String iName) {
        _m1AdminName = iName;
    }

    public String getUserName() {
        return _userName;
    }

    public String getUserNameM1NLSEncoding() {

        StringBuilder strBuild = new StringBuilder();

        for (char c : getUserName().toCharArray()) {
            // No NLS Encoding for a-z/A-Z 0-9
            if (((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')) || ((c >= '0') && (c <= '9'))) {
                strBuild.append(c);
                // NLS Encoding for other chars
            } else {
                String padString = Integer.toHexString(c);
                switch (padString.length()) {
                case 1:
                    padString = "\\u000" + padString;
                    break;
                case 2:
                    padString = "\\u00" + padString;
                    break;
                case 3:
                    padString = "\\u0" + padString;
                    break;
                default:
                    padString = "\\u" + padString;
                    break;
                }
                strBuild.append(padString);
            }
        }
        return strBuild.toString();
    }

    public void setUserName(String iName) {
        _userName = iName;
    }

    public String getDefaultValue() {
        return _defaultValue;
    }

    public void setDefaultValue(String iValue) {
        _defaultValue = iValue;
    }

    public String[] getValuesList() {
        return _valuesList.clone();
    }

    public String getValuesListString() {
        if (_valuesList.length == 0) {
            return "";
        }
        String s = _valuesList[0];
        for (int i = 1; i < _valuesList.length; i++) {
            s += VALUES_SEPARATOR + _valuesList[i];
        }
        return s;
    }

    public void setValuesList(String[] iValues) {
        _valuesList = iValues.clone();
    }

    public void setValuesListString(String iValues) {
        if (iValues == null) {
            _valuesList = new String[0];
        } else {
            _valuesList = StringUtilities.splitString(iValues, VALUES_SEPARATOR);
        }
    }

    public boolean getAuthorizedValues() {
        return _authorizedValues;
    }

    public void setAuthorizedValues(boolean iValue) {
        _authorizedValues = iValue;
    }

    public boolean getReadOnly() {
        return _readOnly;
    }

    public void setReadOnly(boolean iValue) {
        _readOnly = iValue;
    }

    public boolean getMandatory() {
        return _mandatory;
    }

    public void setMandatory(boolean iValue) {
        _mandatory = iValue;
    }

    public boolean getIndexed() {
        return _indexed;
    }

    public void setIndexed(boolean iValue) {
        _indexed = iValue;
    }

    public String getSixWTag() {
        return _sixWTag;
    }

    public void setSixWTag(String iValue) {
        _sixWTag = iValue;
    }

    public boolean setInternalNames(AttributeProperties[] iOtherProps, TeamAttributeCustomize iCtxt) {
        if (isDeployable()) {
            return getCollection().getNamingSystem().setNewAttributeNames(this, iOtherProps, iCtxt);
        } else {
            return false;
        }
    }

    /**
     * Used in UI.
     */
    public void setUIData(IXPParameter[] iXPParams) {
        for (IXPParameter xp : iXPParams) {
            String temp = xp.isUsedBy(getCollectionID(), getVPMName());
            if (temp.trim().isEmpty()) {
                if (LifecycleCheckBase.class.isInstance(xp)) {
                    if (!getUserName().trim().isEmpty()) {
                        temp = xp.isUsedBy(getCollectionID(), getUserName());
                    }
                }
            }
            if (!_isUsedInSynchro && "Synchro".equals(temp)) {
                _isUsedInSynchro = true;
            }
            if (!_isUsedInLifecycleCheck && "LifeCycle".equals(temp)) {
                _isUsedInLifecycleCheck = true;
            }
            if (!_isUsedInXCAD && "XCAD".equals(temp)) {
                _isUsedInXCAD = true;
            }
        }
    }

    public boolean isUsedInSynchro() {
        return _isUsedInSynchro;
    }

    public boolean isUsedInLifecycleCheck() {
        return _isUsedInLifecycleCheck;
    }

    public boolean isUsedInXCAD() {
        return _isUsedInXCAD;
    }
    
    private boolean _isUsedInXCAD = false;
	private boolean _isUsedInSynchro = false;
	private boolean _isUsedInLifecycleCheck = false;

    /**
     * Return the properties grouped by collection ID.
     */
    public static AttributeProperties[][] getSortedAttributeProperties(IXPParameter[] iXPParams) {
        AttributeProperties[][] res = new AttributeProperties[0][];
        if (iXPParams == null) {
            // Return a length OK array.
            return res;
        }
        for (int i = 0; i < iXPParams.length; i++) {
            if ((iXPParams[i] != null) && (AttributeProperties.class.isInstance(iXPParams[i]))) {
                AttributeProperties atrProp = (AttributeProperties) iXPParams[i];
                if (atrProp.getCollectionID() == null || "".equals(atrProp.getCollectionID())) {
                    // This is wrong case, so the property value must be ignored
                    continue;
                }
                int ind = 0;
                for (; ind < res.length; ind++) {
                    if (res[ind][0].getCollectionID().equals(atrProp.getCollectionID())) {
                        break;
                    }
                }
                if (ind >= res.length) {
                    AttributeProperties[][] temp = res;
                    res = new AttributeProperties[temp.length + 1][];
                    for (int x = 0; x < temp.length; x++) {
                        res[x] = temp[x];
                    }
                    res[temp.length] = new AttributeProperties[0];
                }
                AttributeProperties[] temp = res[ind];
                res[ind] = new AttributeProperties[temp.length + 1];
                for (int x = 0; x < temp.length; x++) {
                    res[ind][x] = temp[x];
                }
                res[ind][temp.length] = atrProp;
            }
        }
        return res;
    }

    /**
     * Return properties for a given collection.
     */
    public static AttributeProperties[] getAttributeProperties(String iCollectionID, IXPParameter[] iXPParams) {
        if ((iCollectionID != null) && (iXPParams != null)) {
        } else {
            return new AttributeProperties[0];
        }

        AttributeProperties[] res = new AttributeProperties[0];
        for (IXPParameter xp : iXPParams) {
            if (AttributeProperties.class.isInstance(xp)) {
                if (iCollectionID.equals(((AttributeProperties) xp).getCollectionID())) {
                    AttributeProperties[] temp = res;
                    res = new AttributeProperties[res.length + 1];
                    for (int i = 0; i < temp.length; i++) {
                        res[i] = temp[i];
                    }
                    res[temp.length] = (AttributeProperties) xp;
                }
            }
        }
        return res;
    }
}
