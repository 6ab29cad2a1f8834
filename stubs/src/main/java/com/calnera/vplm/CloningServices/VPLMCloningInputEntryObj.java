// Stand-in for the platform's cloning input entry of an object: the object, its target name, revision and attributes.
package com.calnera.vplm.CloningServices;

import com.calnera.itf.ItfVPLMCloneVersionOptions;
import com.calnera.plmql.cmd.PLMID;

import matrix.db.AttributeList;
import matrix.db.BusinessObject;

public class VPLMCloningInputEntryObj {

    private final PLMID _plmid;
    private final BusinessObject _entity;
    private BusinessObject _toRevise;
    private final String _name;
    private String _revision, _vault, _type, _versionId;
    private int _minor, _major;
    private final AttributeList _attributes;
    final ItfVPLMCloneVersionOptions _options;

    VPLMCloningInputEntryObj(PLMID plmid, BusinessObject entity, BusinessObject toRevise, String name, String revision, String vault,
            AttributeList attributes, ItfVPLMCloneVersionOptions options) {
        _plmid = plmid;
        _entity = entity;
        _toRevise = toRevise;
        _name = name;
        _revision = revision;
        _vault = vault;
        _attributes = attributes == null ? new AttributeList() : attributes;
        _options = options;
    }

    public PLMID getPLMID() { return _plmid; }
    public String getType() { return _type != null ? _type : _plmid.getTypeName(); }
    public BusinessObject getEntity() { return _entity; }
    public BusinessObject getEntityToRevise() { return _toRevise; }
    public void setEntityToRevise(BusinessObject object) { _toRevise = object; }
    /** The object a new version revises, else the object cloned. */
    public BusinessObject getEntityToReviseOrClone() { return _toRevise != null ? _toRevise : _entity; }
    public String getCloneName() { return _name; }
    public String getCloneRevision() { return _revision; }
    public String getVault() { return _vault; }
    public String getVersionId() { return _versionId; }
    public int getMinororder() { return _minor; }
    public int getMajororder() { return _major; }
    public void setType(String type) { _type = type; }
    public void setCloneRevision(String revision) { _revision = revision; }
    public void setVault(String vault) { _vault = vault; }
    public void setVersionId(String id) { _versionId = id; }
    public void setMinororder(int order) { _minor = order; }
    public void setMajororder(int order) { _major = order; }
    public AttributeList getAttributeList() { return _attributes; }
}
