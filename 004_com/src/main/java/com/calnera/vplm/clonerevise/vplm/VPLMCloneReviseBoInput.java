/*
 * Adapts one cloning input entry and the shared clone/version options into the
 * I3DXCloneReviseBoInput view used by clone/revise. The constructor copies the target name,
 * revision, version id, orders, attributes and vault from the entry and the policy from the
 * options. It turns the option flags into keep-* settings. getObjectToReviseOrClone chooses
 * between the entity to revise and the source entity.
 */
package com.calnera.vplm.clonerevise.vplm;

import com.calnera.itf.ItfVPLMCloneVersionOptions;
import com.calnera.vplm.CloningServices.VPLMCloningInputEntryObj;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseBoInput;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseInputOptions;

import matrix.db.AttributeList;
import matrix.db.BusinessObject;

public class VPLMCloneReviseBoInput implements I3DXCloneReviseBoInput {


    private String pid;
    private String type;
    private String targetName;
    private String targetRevision;
    private String targetVersionId;
    private int targetMinorOrder;
    private int targetMajorOrder;
    private AttributeList targetAttributes;
    private String targetVault;
    private String targetPolicy;
    private BusinessObject sourceObject;
    private BusinessObject objectToRevise;
    /**
     * Built here and filled in by the constructor, so getOptions never returns null.
     */
    private I3DXCloneReviseInputOptions options = new I3DXCloneReviseInputOptions();



    /**
     * Every field is read once here; the object keeps no link to the entry or options objects
     * afterward.
     */
    public VPLMCloneReviseBoInput(VPLMCloningInputEntryObj vplmCloningInputEntryObj, ItfVPLMCloneVersionOptions vplmCloneVersionOptions){

        this.pid = vplmCloningInputEntryObj.getPLMID().getPid();
        this.type = vplmCloningInputEntryObj.getType();
        this.sourceObject = vplmCloningInputEntryObj.getEntity();
        this.targetName = vplmCloningInputEntryObj.getCloneName();
        this.targetRevision = vplmCloningInputEntryObj.getCloneRevision();
        this.targetVersionId = vplmCloningInputEntryObj.getVersionId();
        this.targetAttributes = vplmCloningInputEntryObj.getAttributeList();
        this.objectToRevise = vplmCloningInputEntryObj.getEntityToRevise();
        this.targetMinorOrder = vplmCloningInputEntryObj.getMinororder();
        this.targetMajorOrder = vplmCloningInputEntryObj.getMajororder();
        // The policy comes from the shared options, not from the entry, so every input built with
        // the same options gets the same target policy.
        this.targetPolicy = vplmCloneVersionOptions.getPolicy();
        this.targetVault = vplmCloningInputEntryObj.getVault();
        // Keeping ownership also keeps project and organization. For example, KeepOwnership true
        // with KeepProject false still sets keepProject to true.
        this.options.setKeepOwner(vplmCloneVersionOptions.KeepOwnership());
        this.options.setKeepProject(vplmCloneVersionOptions.KeepOwnership() || vplmCloneVersionOptions.KeepProject());
        this.options.setKeepOrganization(vplmCloneVersionOptions.KeepOwnership() || vplmCloneVersionOptions.KeepOrganization());
        // KeepFamily controls whether the logical id is kept, and KeepLock controls whether the
        // reserved state is kept.
        this.options.setKeepLogicalId(vplmCloneVersionOptions.KeepFamily());
        this.options.setKeepReserved(vplmCloneVersionOptions.KeepLock());
        this.options.setKeepMaturity(vplmCloneVersionOptions.KeepMaturity());
        // The update stamp is always kept, whatever the caller's options say.
        this.options.setKeepUpdateStamp(true);

    }


    @Override
    public String getPid() {
        return pid;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public I3DXCloneReviseInputOptions getOptions() {
        return options;
    }

    @Override
    public BusinessObject getObject() {
        return sourceObject;
    }

    @Override
    public AttributeList getTargetAttributes() {
        return targetAttributes;
    }

    @Override
    public int getTargetMajorOrder() {
        return targetMajorOrder;
    }

    @Override
    public int getTargetMinorOrder() {
        return targetMinorOrder;
    }

    @Override
    public String getTargetName() {
        return targetName;
    }

    @Override
    public String getTargetRevision() {
        return targetRevision;
    }

    @Override
    public String getTargetVersionId() {
        return targetVersionId;
    }

    @Override
    public String getTargetVault() {
        return targetVault;
    }


    /**
     * Returns the entity to revise when the entry has one, otherwise the source entity. An entry
     * with no entity to revise is therefore cloned from its source.
     */
    public BusinessObject getObjectToReviseOrClone()
    {
        return objectToRevise != null ? objectToRevise : sourceObject;
    }


    public String getTargetPolicy() {
        return targetPolicy;
    }

    /**
     * Leaves out the source object, the object to revise and the options, so two inputs that print
     * the same can still differ in those.
     */
    @Override
    public String toString() {
        return "VPLMCloneReviseBoInput{" +
            "pid='" + pid + '\'' +
            ", type='" + type + '\'' +
            ", targetName='" + targetName + '\'' +
            ", targetRevision='" + targetRevision + '\'' +
            ", targetVersionId='" + targetVersionId + '\'' +
            ", targetMinorOrder=" + targetMinorOrder +
            ", targetMajorOrder=" + targetMajorOrder +
            ", targetAttributes=" + targetAttributes +
            ", targetVault='" + targetVault + '\'' +
            ", targetPolicy='" + targetPolicy + '\'' +
            '}';
    }
}
