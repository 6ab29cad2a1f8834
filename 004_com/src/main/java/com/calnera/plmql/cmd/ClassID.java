package com.calnera.plmql.cmd;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * This class represents the PLMID of a CAA V6 class.
 */

public class ClassID extends PLMID {
	
	private static final String _EMPTY_STRING_ = "";

	private final XLogger _log = XLoggerFactory.getXLogger(getClass());
	
    /**
     * Constructor for ClassID which takes the PID and LID for the class object as parameters. MID and type name are set to LID.
     * @param PID the PID for the class id.
     * @param LID the logical id for the class id.
     */

    public ClassID(String PID, String LID) {
        // Prefixes "Class/" only when the PID does not already start with it, so "Class/X" and "X"
        // both yield "Class/X". A null PID throws NullPointerException.
        super((0==PID.indexOf("Class/")?PID:"Class/"+PID) , LID, LID, LID);
    }

    /**
     * Constructor for ClassID which takes the PID, LID, MID and type name as parameters.
     * @param PID the PID for the class id.
     * @param LID the logical id for the class id.
     * @param MID the media id for the class id.
     * @param typeName the type name for the class id.
     */

    public ClassID(String PID, String LID, String MID, String typeName) {
        super((0==PID.indexOf("Class/")?PID:"Class/"+PID), LID, MID, typeName);
    }

	/**
	 * A null or empty value leaves the LID unchanged; the exception is built only to log it and
	 * never reaches the caller.
	 */
	public void setLid(String newLid) {
		if ((newLid == null) || (newLid.equals(_EMPTY_STRING_))) {
			try {
				throw new Exception("Lid null or empty");
			}
			catch (Exception e) {
				_log.catching(e);
			}
		}
		else { lid = newLid; }
	}
	/**
	 * Same rule as setLid: a null or empty MID is logged and ignored.
	 */
	public void setMid(String newMid) {
		if ((newMid == null) || (newMid.equals(_EMPTY_STRING_))) {
			try {
				throw new Exception("Mid null or empty");
			}
			catch (Exception e) {
				_log.catching(e);
			}
		}
		else { mid = newMid; }
	}
    
    /**
     * This method checks the sizes of the pid and lid and that the type name is set. If not, it throws an IllegalArgumentException.
     */

    protected void check() {

        String pid = getPid();
        String lid = getLid();
        String typeName = getTypeName();

        boolean toThrow = false;
        // The PID is always size-checked; the LID only when it is not empty, so an empty LID
        // passes.
        if (!isSizeOK(pid, 32)) {
        	toThrow = true;
        }
        if(!_EMPTY_STRING_.equals(lid)) {

            if (!(isSizeOK(lid, 32))) {
                toThrow = true;
            }
        }
        if ((typeName == null) || (typeName.length() == 0)) {
        	toThrow = true;
        }

        if (!toThrow) { return; }


        StringBuffer tmp = new StringBuffer();
        tmp.append("pid=");
        tmp.append(pid);
        tmp.append(";");
        tmp.append("lid=");
        tmp.append(((null != lid)?lid:"null"));
        tmp.append(";");
        tmp.append("typename=");
        tmp.append(typeName);
        tmp.append(";");

        // All failing fields are reported together in one message, e.g.
        // "pid=Class/A;lid=null;typename=;".
        throw new IllegalArgumentException(tmp.toString());
    }
}
