/*
 * OLCPException subtype that OLCPCertifReader treats as an optional-file load failure.
 */
package com.calnera.vplm.controllevel;

public class OLCPEnvException extends OLCPException {
    
    /**
     * Constructor
     * 
     * @param messageKey
     */
    public OLCPEnvException(String messageKey){
        super(messageKey);
    }
}
