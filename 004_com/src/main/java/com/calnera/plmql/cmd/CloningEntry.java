/*
 * Holds one entry of a cloning request. It is a PLMQLEntry plus the PLMID of the resulting clone,
 * an event string and optional PLMCopy options, all read and set through plain accessors. No
 * constructor sets the clone id, and only the string constructor sets the event.
 */
package com.calnera.plmql.cmd;

import com.calnera.vplm.CloningServices.VPLMOptionsForPLMCopy;

import java.util.List;

public class CloningEntry extends PLMQLEntry {
	
	// Option for PLMCopy
	private VPLMOptionsForPLMCopy	PLMCopyOptions	= null;
	
	private PLMID _cloneId;
	private String _event;
	
	public CloningEntry() {
		super();
	}
	public CloningEntry(String strEvent) {
		super();
		_event = strEvent;
	}
    public CloningEntry(PLMID plmid, CEStamp ceStamp, List properties, List interfaces)
    {
    	super(plmid, ceStamp, properties, interfaces);
    	// PLMCopy options start null with every constructor and are supplied afterwards through
    	// setPLMCopyOptions.
    	PLMCopyOptions	= null;
    }
    public VPLMOptionsForPLMCopy getPLMCopyOptions() { return PLMCopyOptions;}
    public void setPLMCopyOptions(VPLMOptionsForPLMCopy options) {PLMCopyOptions = options;}
    
    public PLMID getCloneId() {
		return _cloneId;
	}
	public void setCloneId(PLMID cloneId) {
		this._cloneId = cloneId;
	}
	public String getEvent() {
		return _event;
	}
	public void setEvent(String event) {
		this._event = event;
	}
    /**
     * Prints only the PLMID, so getPLMID() must be non-null. When a CEStamp exists, only its label
     * is added, not its value.
     */
    public String toString()
    {
    	StringBuffer sb = new StringBuffer("\n=== Clone Entry : [ PLMID:");
    	
    	sb.append(this.getPLMID().toPLMQLFormat());
    	if (null!= this.getCEStamp()) {
    		sb.append("   CEStamp: ");
    	}
        sb.append("]");    	
    	return sb.toString();
    }
}
