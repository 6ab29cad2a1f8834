// Stand-in for the platform's clone/new-version options interface: what the clone or new version keeps and how it versions.
package com.calnera.itf;

public interface ItfVPLMCloneVersionOptions {
    boolean isNewVersion();
    boolean isClone();
    boolean isPLMCopy();
    boolean isMinorVersion();
    boolean isMajorVersion();
    boolean isNonLinear();
    boolean isSnapshot();
    boolean isSnapshotOfIteration();
    boolean isWorkspaceOperation();
    boolean isMappedToReviseOperation();
    boolean isCCMCommand();
    String getCommandName();
    boolean KeepFamily();
    boolean KeepLock();
    boolean KeepMaturity();
    boolean KeepOrganization();
    boolean KeepOwnership();
    boolean KeepProject();
    boolean KeepVersioning();
    String getPolicy();
    void setPolicy(String policy);
}
