package com.calnera.vplm.security;

import com.calnera.vplm.security.itf.VPLMICryptUtil;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * AES/CBC with PKCS5 padding. Encrypt and decrypt each build the same fixed 16-byte IV, so a
 * result can be decrypted only here or with that same IV.
 */
public class VPLMCryptUtilAES implements VPLMICryptUtil {
	
	/**
	 *  Key Size in Byte
	 */
	static private int KeyLen = 16;
	
	private final XLogger _log = XLoggerFactory.getXLogger(getClass());
	
	public VPLMCryptUtilAES() {
		super();
	}


	/**
	 * Method to decrypt the specified input byte array as an array of bytes.
	 * @return byte[]
	 * @param byteCrypt byte[]
	 * @param key SecretKey
	 * @exception java.lang.Exception The exception description.
	 */
	public byte[] decrypt(byte[] byteCrypt, SecretKey key) throws Exception {
		//Construction du tableau d'octets pour entrer la séquence d'initialisation dans IvParameterSpec 
		byte[] iv = new byte[] { 
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
	
		// This IV must stay byte-for-byte equal to the one in encrypt. Otherwise the first
		// decrypted 16-byte block comes out different.
		AlgorithmParameterSpec parameterSpec = new IvParameterSpec(iv);
		_log.debug("VPLMCryptUtilAES.deCrypt: input string lenght={} input string={}",
				byteCrypt.length, asHex(byteCrypt));
	 
		
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, parameterSpec);
        // A wrong key or altered data usually raises BadPaddingException. An input whose length is
        // not a multiple of 16 raises IllegalBlockSizeException.
        byte[] plaintext = cipher.doFinal(byteCrypt);
        
      
        // Retour decrypt string
        _log.debug("VPLMCryptUtilAES.decrypt: decrypt string length={}",plaintext.length);
		
		return plaintext;
	}


	/**
	 * Method to crypt the specified input byte array as an array of bytes.
	 * @return byte[]
	 * @param byteClair byte[]
	 * @param key SecretKey
	 * @exception java.lang.Exception The exception description.
	 */
	public byte[] encrypt(byte[] byteClair, SecretKey key)	throws Exception {
		
		//Construction du tableau d'octets pour entrer la séquence d'initialisation dans IvParameterSpec 
		byte[] iv = new byte[] { 
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
			
		AlgorithmParameterSpec parameterSpec = new IvParameterSpec(iv);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, parameterSpec);          // Initialise le chiffreur

        // PKCS5 always adds 1 to 16 bytes, so 10 bytes give 16, 16 bytes give 32, and an empty
        // array gives 16.
        byte[] byteCrypt = cipher.doFinal(byteClair);                       // Chiffrement
        
        _log.debug("VPLMCryptUtilAES.encrypt: encrypt string length={} encrypt string in hex={}",
        		byteCrypt.length,asHex(byteCrypt));
		 
		
		return byteCrypt;
	}


	/**
	 * Converts the key contained in the input array to a secret key of
	 * the appropriate type for this bean's algorithm mode of operation and
	 * cipher algorithm.
	 * @return javax.crypto.spec.SecretKeySpec
	 * @param keyBytes byte[]
	 * @exception java.lang.Exception The exception description.
	 */
	public SecretKeySpec getSecretKeySpec(byte[] keyBytes) throws Exception
	{

		if (keyBytes == null) {
			throw new IllegalArgumentException("VPLMCryptUtilAES.getSecretKeySpec Missing argument key");
		}

		// Only 16-byte keys are accepted, so the key is always AES-128.
		if (keyBytes.length != KeyLen) {
			throw new IllegalArgumentException("VPLMCryptUtilAES.getSecretKeySpec the Invalid key length:"+keyBytes.length);
		}

		//generate the secret key
        SecretKeySpec cse = new SecretKeySpec(keyBytes, "AES");

		// Return from method
		_log.debug(" VPLMCryptUtilAES.getSecretKeySpec: Secret Key Format={}",
				cse.getFormat());
		return (cse);

	}
	
	/**
	 * Output the input array of bytes as a hex string.
	 * @return java.lang.String
	 * @param aBuffer byte[]
	 */
	private static String asHex(byte aBuffer[]) {
		StringBuffer strBuff = new StringBuffer(aBuffer.length * 2);
		long word;

		for (int i = 0; i < aBuffer.length; i++){
			// The mask maps negative bytes to 0..255, so (byte)0xF3 becomes 243 and prints "f3".
			// Values below 0x10 get a leading zero, so every byte takes exactly two digits: 0x0A
			// prints "0a".
			if ((aBuffer[i] & 0x00FF) < 0x10 ) {
				strBuff.append("0");
			}
			word = (aBuffer[i] & 0x00FF);
			strBuff.append( Long.toString(word, 16));
		}
		return strBuff.toString();
	}


	/**
	 *  builds the KeyLen byte key from the IP address, the MAC address and the
	 *  scrambling key, padded with '0' when shorter
	 * @return byte[]
	 * @param ipaddress String
	 * @param mdpwd String
	 * @param pwdbase64 String
	 */
	public byte[] getKeyDS(String ipaddress, String mdpwd, String pwdbase64) {
		
		//  verification arguments
		if (ipaddress == null) {
			throw new IllegalArgumentException("VPLMCryptUtilAES: Missing IPAdress argument");
		}
		if (mdpwd == null) {
			throw new IllegalArgumentException("VPLMCryptUtilAES: Missing MacAdress argument");
		}
		if (pwdbase64 == null) {
			throw new IllegalArgumentException("VPLMCryptUtilAES: Missing KeyScrambling argument");
		}
		
		
		// The concatenation order is IP, scrambling, MAC, scrambling. Changing the order or any
		// part changes the key, and data encrypted before can no longer be decrypted.
		StringBuffer key = new StringBuffer();
		key.append(ipaddress);					// KEYDS= IP
		key.append(pwdbase64);					// KEYDS= IP + scrambling
		key.append(mdpwd);						// KEYDS= IP + scrambling + MAC
		key.append(pwdbase64);					// KEYDS= IP + scrambling + MAC + scrambling

		int keyslg = key.length();				// recup longueur keyDS

		// calcul de la clef
		byte[] byteCodes = {(byte)0x30, (byte)0x30, (byte)0x30, (byte)0x30, (byte)0x30, (byte)0x30, (byte)0x30, (byte)0x30, 
				      					(byte)0x30, (byte)0x30, (byte)0x30, (byte)0x30, (byte)0x30, (byte)0x30, (byte)0x30, (byte)0x30};
			
		// Up to 15 characters overwrite only the start of the pad, and the rest keeps the pad
		// bytes. Sixteen or more are cut to their first 16 bytes, so a 20-character string loses
		// its last 4.
		if ((keyslg < KeyLen) && (keyslg > 0)) {
			System.arraycopy(key.toString().getBytes(), 0, byteCodes, 0, keyslg);		// remplissage de la clef
		}else {
			System.arraycopy(key.toString().getBytes(), 0, byteCodes, 0, KeyLen);
		}
	
		_log.debug("VPLMCryptUtilAES.getKeyDS key hex lg={}",byteCodes.length);
		
		// Always 16 bytes, the length getSecretKeySpec requires.
		return (byteCodes);
	}

}
