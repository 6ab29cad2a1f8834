package com.calnera.vplm.security;

import com.calnera.vplm.security.itf.VPLMICryptUtil;

import java.security.NoSuchAlgorithmException;

/**
 * Matching is exact and case-sensitive, so "aes" fails with NoSuchAlgorithmException, and a null
 * algo throws NullPointerException.
 */
public class VPLMCrypUtilFactory{

	/**
	 * return the the correct ICryptUtil implementation
	 * @param algo: "AES"
	 * @return
	 */
	public static VPLMICryptUtil getInstance(String algo) throws NoSuchAlgorithmException {
		VPLMICryptUtil cryptUtil = null;
		
		// if Actual Algo is AES
		if( algo.equals("AES") ) {
			cryptUtil = new VPLMCryptUtilAES();
		} else {
			throw new NoSuchAlgorithmException("unknow algorithm:"+algo);
		}
		
		return cryptUtil;
	}
	
}
