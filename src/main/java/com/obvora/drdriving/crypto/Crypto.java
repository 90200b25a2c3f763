/*
 * Encrypts text into uppercase hex with a password, and decrypts it back. The password's bytes are
 * hashed with MD5 into a 16-byte AES key, the text is encrypted with the provider's default AES
 * transformation, and the ciphertext is hex-encoded. decryptText undoes these steps in reverse, so
 * both sides need the same password and the same default charset, since getBytes and new String
 * here use it.
 */
package com.obvora.drdriving.crypto;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

	public static String encryptText(String password,
			String text) throws InvalidKeyException, NoSuchAlgorithmException, 
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		return toHex(encryptBytes(deriveKey(password.getBytes()),text.getBytes()));	    
	}
	
	private static void appendHex (StringBuffer sb, byte b) {
		String HEX = "0123456789ABCDEF";
		// Masking after the shift drops sign extension, so byte -89 (0xA7) gives 10 then 7,
		// written as "A7".
		sb.append(HEX.charAt((b>>4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}
	
	public static String toHex(byte[] buf) {
		// A null array yields an empty string, and so does an empty array.
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2*buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}
	
	public static byte[] hexToBytes(String hex){
		// An odd final character is ignored, since n rounds down.
		int n = hex.length()/2;
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			// Either letter case parses, and values above 127 wrap, so "FF" becomes -1; a non-hex
			// pair throws NumberFormatException.
			b[i] = (byte) ((int) Integer.valueOf(hex.substring(2*i,2*i+2),16));
		}
		return b;
	}
	
	public static byte[] deriveKey(byte[] passcode) 
			throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		// MD5 always yields 16 bytes, so the key is AES-128 whatever the password length.
		byte[] digest = md.digest(passcode); 
		SecretKeySpec skeySpec = new SecretKeySpec(digest, "AES");
		return skeySpec.getEncoded();
	}
	
	public static byte[] encryptBytes(byte[] raw, byte[] clear)
		    throws InvalidKeyException, NoSuchAlgorithmException,
		            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		        // A new Cipher is made on every call, so no state is shared between calls.
		        Cipher cipher = Cipher.getInstance("AES");
		        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		        byte[] encrypted = cipher.doFinal(clear);
		        return encrypted;	        
		    } 
	
	
	public static String decryptText(String password, String text)
		    throws InvalidKeyException, NoSuchAlgorithmException,
		            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		        byte[] raw = deriveKey(password.getBytes());
		        byte[] clear = decryptBytes(raw, hexToBytes(text));
		        return new String(clear);
		    }
	
	public static byte[] decryptBytes(byte[] raw, byte[] encrypted)
	            throws InvalidKeyException, NoSuchAlgorithmException,
	            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
	        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
	        Cipher cipher = Cipher.getInstance("AES");
	        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
	        byte[] decrypted = cipher.doFinal(encrypted);
	        return decrypted;
	        }
}
