/*
 * Carries seven keep flags for one input object or relationship, read through the is-getters and
 * changed through the setters. A new instance has every flag false except keepUpdateStamp, which
 * starts true, so dropping the update stamp needs an explicit setKeepUpdateStamp(false). Instances
 * are mutable, and outputs such as I3DXCloneReviseBoOutput and I3DXCloneReviseRelOutput store the
 * same reference. A change made after they are built is therefore seen through their getOptions.
 */
package com.calnera.vplm.clonerevise.model;

/**
 * The goal of this class is to provide select options for each input objects and relationships.
 */
public class I3DXCloneReviseInputOptions {

    /**
     * Owner, project, organization, logical id, reservation and maturity are kept only when a
     * setter turns them on.
     */
    private boolean keepOwner = false;
    private boolean keepProject = false;
    private boolean keepOrganization = false;
    private boolean keepLogicalId = false;
    private boolean keepReserved = false;
    private boolean keepMaturity = false;
    private boolean keepUpdateStamp = true;

    public void setKeepOwner(boolean keepOwner) {
        this.keepOwner = keepOwner;
    }

    public void setKeepOrganization(boolean keepOrganization) {
        this.keepOrganization = keepOrganization;
    }

    public void setKeepProject(boolean keepProject) {
        this.keepProject = keepProject;
    }


    public void setKeepLogicalId(boolean keepLogicalId) {
        this.keepLogicalId = keepLogicalId;
    }

    public void setKeepReserved(boolean keepReserved) {
        this.keepReserved = keepReserved;
    }

    public void setKeepUpdateStamp(boolean keepUpdateStamp) {
        this.keepUpdateStamp = keepUpdateStamp;
    }

    public void setKeepMaturity(boolean keepMaturity) {
        this.keepMaturity = keepMaturity;
    }

    public boolean isKeepOrganization() {
        return keepOrganization;
    }

    public boolean isKeepOwner() {
        return keepOwner;
    }

    public boolean isKeepProject() {
        return keepProject;
    }

    public boolean isKeepLogicalId() {
        return keepLogicalId;
    }

    public boolean isKeepReserved() {
        return keepReserved;
    }

    public boolean isKeepUpdateStamp() {
        return keepUpdateStamp;
    }

    public boolean isKeepMaturity() {
        return keepMaturity;
    }

    @Override
    public String toString() {
        return "I3DXCloneReviseInputOptions{" +
                "keepOwner=" + keepOwner +
                ", keepProject=" + keepProject +
                ", keepOrganization=" + keepOrganization +
                ", keepLogicalId=" + keepLogicalId +
                ", keepReserved=" + keepReserved +
                ", keepMaturity=" + keepMaturity +
                ", keepUpdateStamp=" + keepUpdateStamp +
                '}';
    }
}
