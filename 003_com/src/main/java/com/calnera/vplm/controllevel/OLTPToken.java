/*
 * Keeps two tables of OLCPTokenSource entries, required and supplied, each keyed by the token's
 * name, and renders them as text. The getters hand out the live tables, so a caller that edits a
 * returned table edits this object.
 */
package com.calnera.vplm.controllevel;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Required and supplied tokens of a certificate, each table keyed by token name.
 */
public class OLTPToken
{
    /**
     * Both tables start empty and are never replaced, so the getters never return null.
     */
    private Hashtable _reqToken = new Hashtable();
    private Hashtable _supToken = new Hashtable();

    public Hashtable getReqToken(){
        return _reqToken;
    }

    public Hashtable getSupToken(){
        return _supToken;
    }

    /**
     * The name is the key, so a second token with the same name replaces the first.
     */
    public void setReqToken(OLCPTokenSource token){
        _reqToken.put(token.getTokenName(), token);
    }

    public void setSupToken(OLCPTokenSource token){
        _supToken.put(token.getTokenName(), token);
    }

    /**
     * The supplied values as name=value pairs separated by ";".
     */
    public String toStringSupValueMap(){
        // Entries follow Hashtable enumeration order, not insertion order; every pair ends with
        // ";", so two tokens give "a=1;b=2;" and an empty table gives "".
        StringBuffer sb = new StringBuffer();
        Enumeration e = _supToken.elements();
        while(e.hasMoreElements()){
            OLCPTokenSource s = (OLCPTokenSource)e.nextElement();
            sb.append(s.getTokenName()).append("=").append(s.getValue()).append(";");
        }
        return sb.toString();
    }

    public String toStringReqTokenMap(){
        return toStringMap(_reqToken);
    }

    public String toStringSupTokenMap(){
        return toStringMap(_supToken);
    }

    private static String toStringMap(Hashtable table){
        // Separators go only between elements: two entries give "[x, y]", and an empty table gives
        // "[]".
        StringBuffer sb = new StringBuffer("[");
        Enumeration e = table.elements();
        while(e.hasMoreElements()){
            sb.append(e.nextElement().toString());
            if(e.hasMoreElements()) sb.append(", ");
        }
        return sb.append("]").toString();
    }
}
