/*
 * Encrypts and decrypts with Triple DES in CBC mode without padding, through four parallel methods
 * that each build a fresh Cipher from a DESede key spec. Two of them use an IV of eight zero
 * bytes, and the other two take the IV from the caller. If the cipher can't be created or
 * initialised, the failure is logged and an empty array is returned, so callers must check the
 * result length. The methods differ only in how a failed doFinal is reported.
 */
package com.evlavel.helper.helpers.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This helper class provides TDEA (DESede) CBC encryption and decryption without padding.
 *
 */
public class TDEAHelper {

	/**
	 * Shared by all four methods to log each failure before they return an empty array or throw.
	 */
	private final static Logger LOGGER = LoggerFactory.getLogger(TDEAHelper.class);
	
	public static byte[] decrypt (byte[] data, byte[] key){
		SecretKey secretKey = new SecretKeySpec(key, "DESede");
		
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("DESede/CBC/NoPadding");
		} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
			LOGGER.error("Can not create cipher", e);
			return new byte[0];
		}
		// With an IV of eight zero bytes, the first block is not changed by CBC chaining, so
		// identical first blocks under one key give identical output.
		IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);
		
		try {
			cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
		} catch (InvalidAlgorithmParameterException | InvalidKeyException e) {
			LOGGER.error("Can not initalize cipher", e);
			return new byte[0];
		}
		try {
			// With NoPadding, data whose length is not a multiple of 8 bytes (for example 12)
			// raises IllegalBlockSizeException; this variant rethrows it as
			// IllegalArgumentException rather than returning an empty array.
			return cipher.doFinal(data);
		} catch (BadPaddingException | IllegalBlockSizeException e) {
			LOGGER.error("Can not decrypt TDEA data", e);
			throw new IllegalArgumentException("Can not decrypt TDEA data", e);
		}
	}
	
	public static byte[] encrypt(byte[] data, byte[] key){
		SecretKey secretKey = new SecretKeySpec(key, "DESede");
		
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("DESede/CBC/NoPadding");
		} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
			LOGGER.error("Can not create cipher", e);
			return new byte[0];
		}
		IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);
		
		try {
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
		} catch (InvalidAlgorithmParameterException | InvalidKeyException e) {
			LOGGER.error("Can not initalize cipher", e);
			return new byte[0];
		}
		try {
			return cipher.doFinal(data);
		} catch (BadPaddingException | IllegalBlockSizeException e) {
			LOGGER.error("Can not encrypt TDEA data", e);
			throw new IllegalArgumentException("Can not encrypt TDEA data", e);
		}
	}
	
	public static byte[] decrypt (byte[] data, byte[] key, byte[] iV){
		SecretKey secretKey = new SecretKeySpec(key, "DESede");
		
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("DESede/CBC/NoPadding");
		} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
			LOGGER.error("Can not create cipher", e);
			return new byte[0];
		}
		// The IV must be 8 bytes, the DESede block size; any other length fails init and is
		// reported as an empty array.
		IvParameterSpec ivParameterSpec = new IvParameterSpec(iV);
		
		try {
			cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
		} catch (InvalidAlgorithmParameterException | InvalidKeyException e) {
			LOGGER.error("Can not initalize cipher", e);
			return new byte[0];
		}
		try {
			// Unlike the zero-IV variant, a block-size failure here is logged and returned as an
			// empty array, which looks the same to the caller as a setup failure.
			return cipher.doFinal(data);
		} catch (BadPaddingException | IllegalBlockSizeException e) {
			LOGGER.error("Can not decrypt TDEA data", e);
			return new byte[0];
		}
	}
	
	public static byte[] encrypt(byte[] data, byte[] key, byte[] iV){
		SecretKey secretKey = new SecretKeySpec(key, "DESede");
		
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("DESede/CBC/NoPadding");
		} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
			LOGGER.error("Can not create cipher", e);
			return new byte[0];
		}
		IvParameterSpec ivParameterSpec = new IvParameterSpec(iV);
		
		try {
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
		} catch (InvalidAlgorithmParameterException | InvalidKeyException e) {
			LOGGER.error("Can not initalize cipher", e);
			return new byte[0];
		}
		try {
			return cipher.doFinal(data);
		} catch (BadPaddingException | IllegalBlockSizeException e) {
			LOGGER.error("Can not encrypt TDEA data", e);
			return new byte[0];
		}
	}
	
}
