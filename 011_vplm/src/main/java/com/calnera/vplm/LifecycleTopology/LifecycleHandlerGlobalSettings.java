/*
 * Holds two global lifecycle handler settings, a copy-to-distribution flag and a CATNLS file name;
 * it can be constructed only inside the package.
 */
package com.calnera.vplm.LifecycleTopology;

public class LifecycleHandlerGlobalSettings{

	private boolean copytodistrib;
	private String CATNLSFile;


	LifecycleHandlerGlobalSettings(){
	}

	public boolean istobeCopiedtodistrib() {
		return copytodistrib;
	}

	public void setCopytodistrib(boolean copytodistrib) {
		this.copytodistrib = copytodistrib;
	}

	public String getCATNLSFile() {
		return CATNLSFile;
	}

	public void setCATNLSFile(String cATNLSFile) {
		CATNLSFile = cATNLSFile;
	}

}
