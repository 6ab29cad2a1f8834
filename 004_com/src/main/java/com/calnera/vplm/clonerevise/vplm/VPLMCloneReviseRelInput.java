/*
 * Holds one relationship taking part in clone/revise: its ids, type, end pids, category and target
 * attributes, with keep-* options like the business object input. A mutable relationship is built
 * from the id at construction. setToPid and setRelationship let a caller point the input at a
 * different end or relationship later. The category decides whether it counts as an instance or an
 * aggregated instance.
 */
package com.calnera.vplm.clonerevise.vplm;

import com.calnera.itf.ItfVPLMCloneVersionOptions;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseInputOptions;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseRelInput;

import matrix.db.AttributeList;
import matrix.db.Relationship;

public class VPLMCloneReviseRelInput implements I3DXCloneReviseRelInput {

    /**
     * Only INSTANCE and AGGREGATED affect the instance checks below; COMPOSITIONAL and
     * RELATIONSHIP are both treated as non-instances.
     */
    public enum RelationshipCategory {
        AGGREGATED,
        COMPOSITIONAL,
        INSTANCE,
        RELATIONSHIP
    }

    private String id;
    private String pid;
    private String type;
    private String fromPid;
    private String toPid;
    private Relationship relationship;
    private boolean isOutOfScope = false;
    private RelationshipCategory typeCategory;
    /**
     * Empty until setTargetAttributes is called, so getTargetAttributes does not return null by
     * default.
     */
    private AttributeList targetAttributes = new AttributeList();
    /**
     * Holds the default option values until setOptions is called, so an input that never gets
     * setOptions keeps those defaults.
     */
    private I3DXCloneReviseInputOptions options = new I3DXCloneReviseInputOptions();

    /**
     * The Relationship is built from id, not pid, and can later be replaced with setRelationship.
     */
    public VPLMCloneReviseRelInput(String id, String pid, String type, String fromPid, String toPid, RelationshipCategory typeCategory) {
        this.id = id;
        this.pid = pid;
        this.type = type;
        this.fromPid = fromPid;
        this.toPid = toPid;
        this.typeCategory = typeCategory;
        this.relationship = new Relationship(id);
    }

    /**
     * Same mapping as the business object input: ownership also keeps project and organization,
     * family keeps the logical id, lock keeps the reserved state, and the update stamp is always
     * kept.
     */
    public void setOptions(ItfVPLMCloneVersionOptions vplmCloneVersionOptions)
    {
        this.options.setKeepOwner(vplmCloneVersionOptions.KeepOwnership());
        this.options.setKeepProject(vplmCloneVersionOptions.KeepOwnership() || vplmCloneVersionOptions.KeepProject());
        this.options.setKeepOrganization(vplmCloneVersionOptions.KeepOwnership() || vplmCloneVersionOptions.KeepOrganization());
        this.options.setKeepLogicalId(vplmCloneVersionOptions.KeepFamily());
        this.options.setKeepReserved(vplmCloneVersionOptions.KeepLock());
        this.options.setKeepMaturity(vplmCloneVersionOptions.KeepMaturity());
        this.options.setKeepUpdateStamp(true);
    }

    public boolean isAggregatedInstance() {
        return RelationshipCategory.AGGREGATED.equals(typeCategory);
    }

    /**
     * AGGREGATED counts as an instance too, so isAggregatedInstance true implies isInstance true,
     * but not the other way around.
     */
    public boolean isInstance() {
        return RelationshipCategory.INSTANCE.equals(typeCategory) || RelationshipCategory.AGGREGATED.equals(typeCategory);
    }

    public String getId() {
        return id;
    }

    public void setOutOfScope(boolean outOfScope) {
        isOutOfScope = outOfScope;
    }

    public void setTargetAttributes(AttributeList targetAttributes) {
        this.targetAttributes = targetAttributes;
    }

    public boolean isOutOfScope() {
        return isOutOfScope;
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
    public String getFromPid() {
        return fromPid;
    }

    @Override
    public String getToPid() {
        return toPid;
    }

    @Override
    public Relationship getObject() {
        return relationship;
    }



    @Override
    public AttributeList getTargetAttributes() {
        return targetAttributes;
    }

    @Override
    public I3DXCloneReviseInputOptions getOptions() {
        return options;
    }

    /**
     * Lets the target end change after construction, while fromPid stays fixed.
     */
    public void setToPid(String toPid) {
        this.toPid = toPid;
    }

    public void setRelationship(Relationship relationship) {
        this.relationship = relationship;
    }

    /**
     * Prints only the number of target attributes, not their values, and leaves out the category,
     * the out-of-scope flag and the options.
     */
    @Override
    public String toString() {
        return "VPLMCloneReviseRelInput{" +
            "id='" + id + '\'' +
            ", pid='" + pid + '\'' +
            ", type='" + type + '\'' +
            ", fromPid='" + fromPid + '\'' +
            ", toPid='" + toPid + '\'' +
            ", targetAttributes=" + targetAttributes.size() +
            '}';
    }
}
