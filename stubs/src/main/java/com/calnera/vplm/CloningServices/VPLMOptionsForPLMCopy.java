// Stand-in for the platform's copy options: the version options given, with what the copy keeps.
package com.calnera.vplm.CloningServices;

public class VPLMOptionsForPLMCopy extends VPLMCloneVersionOptions {

    public VPLMOptionsForPLMCopy(VPLMCloneVersionOptions versionOptions) {
        super(versionOptions._newVersion, versionOptions._minor);
        _plmCopy = versionOptions._plmCopy;
        _keepFamily = versionOptions._keepFamily;
    }

    public void setKeepVersioning() { _keepVersioning = true; }
    public void setKeepLock() { _keepLock = true; }
    public void setKeepOwnership() { _keepOwnership = true; }
    public void setKeepMaturity() { _keepMaturity = true; }
}
