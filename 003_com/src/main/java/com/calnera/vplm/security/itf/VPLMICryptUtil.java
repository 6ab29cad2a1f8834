package com.calnera.vplm.security.itf;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * VPLMCrypUtilFactory.getInstance returns implementations of this interface. Decrypt must undo
 * encrypt when given the same key from getSecretKeySpec.
 */
public interface VPLMICryptUtil {
	
	/**
	 * Method to crypt the specified input byte array as an array of bytes.
	 * @return byte[]
	 * @param byteClair byte[]
	 * @param key SecretKey
	 * @exception java.lang.Exception The exception description.
	 */
	public byte[] encrypt(byte[] byteClair, SecretKey key) throws Exception;
	/**
	 * Method to decrypt the specified input byte array as an array of bytes.
	 * @return byte[]
	 * @param byteCrypt byte[]
	 * @param key SecretKey
	 * @exception java.lang.Exception The exception description.
	 */
	public byte[] decrypt(byte[] byteCrypt, SecretKey key) throws Exception;
	/**
	 * Converts the key contained in the input array to a secret key of
	 * the appropriate type for this bean's algorithm mode of operation and
	 * cipher algorithm.
	 * @return javax.crypto.spec.SecretKeySpec
	 * @param keyBytes byte[]
	 * @exception java.lang.Exception The exception description.
	 */
	 public SecretKeySpec getSecretKeySpec(byte[] keyBytes) throws Exception;
	
}
