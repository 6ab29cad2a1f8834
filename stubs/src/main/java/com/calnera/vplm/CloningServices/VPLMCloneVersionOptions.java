// Stand-in for the platform's clone/new-version options: flags set by the caller, read by the clone/revise engine.
package com.calnera.vplm.CloningServices;

import com.calnera.itf.ItfVPLMCloneVersionOptions;

public class VPLMCloneVersionOptions implements ItfVPLMCloneVersionOptions {

    protected boolean _newVersion, _minor, _plmCopy, _keepFamily, _keepLock, _keepMaturity, _keepOwnership, _keepVersioning;
    private String _policy;

    /** A new version (minor or major) when newVersion, else a clone. */
    public VPLMCloneVersionOptions(boolean newVersion, boolean minor) {
        _newVersion = newVersion;
        _minor = minor;
    }

    public void setKeepFamily() { _keepFamily = true; }
    public void setPLMCopy() { _plmCopy = true; }

    public boolean isNewVersion() { return _newVersion; }
    public boolean isClone() { return !_newVersion && !_plmCopy; }
    public boolean isPLMCopy() { return _plmCopy; }
    public boolean isMinorVersion() { return _newVersion && _minor; }
    public boolean isMajorVersion() { return _newVersion && !_minor; }
    public boolean isNonLinear() { return false; }
    public boolean isSnapshot() { return false; }
    public boolean isSnapshotOfIteration() { return false; }
    public boolean isWorkspaceOperation() { return false; }
    public boolean isMappedToReviseOperation() { return _newVersion; }
    public boolean isCCMCommand() { return false; }
    public String getCommandName() { return _newVersion ? "NewVersion" : _plmCopy ? "Copy" : "Clone"; }
    public boolean KeepFamily() { return _keepFamily; }
    public boolean KeepLock() { return _keepLock; }
    public boolean KeepMaturity() { return _keepMaturity; }
    public boolean KeepOrganization() { return _keepOwnership; }
    public boolean KeepOwnership() { return _keepOwnership; }
    public boolean KeepProject() { return _keepOwnership; }
    public boolean KeepVersioning() { return _keepVersioning; }
    public String getPolicy() { return _policy; }
    public void setPolicy(String policy) { _policy = policy; }
}
