package com.calnera.vplm.corecommands;

import com.lanvebex.plmsecurity.util.Logger;
import com.lanvebex.vplm.util.PLMStatisticImpl;
import com.calnera.vplm.session.VPLMContext;

/**
 * 
 * Trace Utility to manage "proc.sidl" traces with : TID/Hash/Class/Operation/Message
 * - TID  : current Thread ID
 * - Hash : recovered from MDC or generated from creation time
 * - Class/Operation : usually method trace (class and name)
 * - Message : specific complement to trace
 *
 */
public class ProcessorTraces {

	private static final Logger _log = Logger.getLogger("proc.sidl");
    /**
     * Read once when the class loads, so later changes to the logger level are not reflected here,
     * unlike isDebugEnabled() which asks the logger each time.
     */
    public static boolean _isActive = _log.isDebugEnabled();
    private final String _traceName;
    private final long _startTime;
    

    /**
     * The context is accepted but not stored; only the name and the creation time are kept.
     */
    private ProcessorTraces(String name,VPLMContext context) {
        _startTime = System.currentTimeMillis();
        _traceName = name;        
    }

    /**
     * Get Instance for specific class/context 
     * @param name Class Name
     * @param context possibly Context
     * @return ProcessorTraces to build traces
     */
    public static ProcessorTraces getInstance(String name, VPLMContext context) {

        return new ProcessorTraces(name, context);
    }
    
	/**
	 * Builds "tid=..;hash=..;class=\"..\";operation=\"..\"; message", omitting class, operation
	 * and message when they are null.
	 */
	private String computeTrace(String m,String op) {
		StringBuilder sb = new StringBuilder("");
		
		// Thread Id
		sb.append("tid=" + Thread.currentThread().getId());
		
		// Hash
		String thash = PLMStatisticImpl.getMDC("hash");
		// With no "hash" in the MDC, the value is derived from the creation time modulo this
		// object's identity hash, so traces from one instance share a hash. The cast binds before
		// %, so only the low 32 bits of the time are used, and a negative result prints as eight
		// hex digits.
		if ( thash == null) thash = Integer.toHexString((int)_startTime%this.hashCode());
		sb.append(";hash="+thash);
		
		// Add Class
		if ( _traceName != null) sb.append(";class=\"" + _traceName+"\"");
		
		// Add Operation
		if ( op!= null) sb.append(";operation=\"" + op+"\"");
		
		// Add Message
		if ( m!= null) sb.append("; " + m);
		
		return sb.toString();
	}

 
    public void traceException(String m, Throwable e) {
        // Checking the level first avoids building the trace string when it would be discarded.
        if (!_log.isErrorEnabled())
            return;
        _log.error(computeTrace(m,null), e);
    }

    public void traceStat(String operation, String m) {
        if (!_log.isDebugEnabled())
            return;
        _log.debug(computeTrace(m,operation));
    }

    public void traceErr(String m) {
        if (!_log.isErrorEnabled())
            return;
        _log.error(computeTrace(m,null));
    }

    public void traceDebug(String m) {
        if (!_log.isDebugEnabled())
            return;
        _log.debug(computeTrace(m,null));
    }
    
    public void traceTrace(String m) {
        if (!_log.isTraceEnabled())
            return;
        _log.trace(computeTrace(m,null));
    }
    
    public boolean isDebugEnabled() {
    	return _log.isDebugEnabled();
    }
    public boolean isTraceEnabled() {
    	return _log.isTraceEnabled();
    }
}// CLS:ProcessorTraces
