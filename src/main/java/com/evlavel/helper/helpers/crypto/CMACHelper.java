package com.evlavel.helper.helpers.crypto;

import java.util.Arrays;

import org.apache.commons.lang3.time.StopWatch;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * This helper class provides different methods to generate CMACs ( Cipher based message authentication code).
 *
 */
public class CMACHelper {
	private static StopWatch cumulativeCmacHelperTime = new StopWatch();
	private static boolean cumulativeCmacHelperTimeStart = false;
	
	/**
	 * Creates an AES CMAC and returns every second byte of it.
	 * 
	 * @param key
	 *            Secret key for the CMAC
	 * @param data
	 *            Data to use for the CMAC creation
	 * @param filterEven
	 *            True for even byte positions, false for odd byte positions
	 * @return CMAC of the given data
	 */
	public static byte[] getCMAC(byte[] key, byte[] data, boolean filterEven) {
		return evenOddFilter(getAESCMAC(key, data), filterEven);
	}

	/**
	 * Separates the given array in two arrays, even bytes(0,2,4..) and odd
	 * bytes(1,3,5..), and returns one of them.
	 * 
	 * @param data
	 *            The data to be filtered
	 * @param even
	 *            True for even byte positions, false for odd byte positions
	 * @return Even or odd array, depending on the boolean input
	 */
	public static byte[] evenOddFilter(byte[] data, boolean even) {
		byte[] outData = new byte[(data.length / 2)];

		int start = even ? 0 : 1;
		for (int i = 0; i < outData.length; i++) {
			outData[i] = data[start + (2 * i)];
		}
		return outData;
	}
	
	/**
	 * Returns a complete AES CMAC.
	 * 
	 * @param key
	 *            Secret key for the CMAC
	 * @param data
	 *            Data to use for the CMAC creation
	 * @return CMAC of the given data
	 */
	public static byte[] getAESCMAC(byte[] key, byte[] data) {
		runCummulativeCmacHelperTime();
		try {
			byte[] iv = new byte[data.length];
			Arrays.fill(iv, (byte) 0x00);
			System.arraycopy(data, 0, iv, 0, data.length);

			BlockCipher blockCipher = new AESEngine();
			Mac cmac = new CMac(blockCipher, 128);
			cmac.init(new KeyParameter(key));
			cmac.update(data, 0, data.length);
			byte[] mac = new byte[cmac.getMacSize()];
			cmac.doFinal(mac, 0);
			return mac;
		} finally {
			suspendCummulativeCmacHelperTime();
		}
	}
	
	/**
	 * Creates a 3DES CBC MAC and returns the first or second half of it.
	 * 
	 * @param key
	 *            Secret key for the CMAC
	 * @param data
	 *            Data to use for the CMAC creation
	 * @param firstHalf
	 *            True if you want the first half to be returned, false for the second half
	 * @return CMAC of the given data
	 */
	public static byte[] getDES3CMAC(byte[] key, byte[] data,
			boolean firstHalf) {
		return getDES3CMAC(key, data, true, firstHalf);
	}

	/**
	 * Creates a 3DES CBC MAC and optionally returns only the first or second half of it.
	 * 
	 * @param key
	 *            Secret key for the CMAC
	 * @param data
	 *            Data to use for the CMAC creation
	 * @param filter
	 *            True if the method has to return the first or second half, false for the complete MAC
	 * @param firstHalf
	 *            True for the first half, false for the second half
	 * @return CMAC of the given data
	 */
	public static byte[] getDES3CMAC(byte[] key, byte[] data,
			boolean filter, boolean firstHalf) {
		runCummulativeCmacHelperTime();
		try {
			byte[] iv = new byte[data.length];
			Arrays.fill(iv, (byte) 0x00);
			System.arraycopy(data, 0, iv, 0, data.length);

			BlockCipher blockCipher = new DESedeEngine();
			CBCBlockCipherMac cmac = new CBCBlockCipherMac(blockCipher, 64);
			cmac.init(new KeyParameter(key));
			cmac.update(data, 0, data.length);
			byte[] mac = new byte[cmac.getMacSize()];
			cmac.doFinal(mac, 0);

			if (filter)
				mac = splitFirstSecondHalf(mac, firstHalf);
			return mac;
		} finally {
			suspendCummulativeCmacHelperTime();
		}
	}

	private static byte[] splitFirstSecondHalf(byte[] data, boolean firstHalf) {
		byte[] outData = new byte[(data.length / 2)];

		int start = firstHalf ? 0 : outData.length;

		for (int i = 0; i < outData.length; i++) {
			outData[i] = data[start + i];
		}
		return outData;
	}
	
	public static void setCumulativeCmacHelperTimeStart(boolean b){
		CMACHelper.cumulativeCmacHelperTimeStart = b;
	}
	
	public static StopWatch getCumulativeCmacHelperStopWatch(){
		return CMACHelper.cumulativeCmacHelperTime;
	}
	
	private static void runCummulativeCmacHelperTime(){
		if(!CMACHelper.cumulativeCmacHelperTimeStart)
			return;
		if(!CMACHelper.cumulativeCmacHelperTime.isSuspended())
			CMACHelper.cumulativeCmacHelperTime.start();
		else
			CMACHelper.cumulativeCmacHelperTime.resume();
	}
	
	private static void suspendCummulativeCmacHelperTime(){
		if(!CMACHelper.cumulativeCmacHelperTimeStart)
			return;
		CMACHelper.cumulativeCmacHelperTime.suspend();
	}
	
	public static void resetCummulativeCmacHelperTime(){
		CMACHelper.cumulativeCmacHelperTime.reset();
	}
}
