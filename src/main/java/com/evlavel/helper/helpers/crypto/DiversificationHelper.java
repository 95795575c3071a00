/*
 * Derives two AES subkeys by encrypting a block of sixteen zero bytes and doubling it twice. It
 * then turns a diversification input into a new 16-byte key: the input is prefixed, padded and
 * masked with one subkey, encrypted with AESHelper, and the last 16 bytes of the result are
 * returned.
 */
package com.evlavel.helper.helpers.crypto;

import com.evlavel.helper.helpers.ByteHelper;

/**
 * This helper class implements AES-128 key diversification based on CMAC subkeys.
 *
 */
public class DiversificationHelper {
	
	public static byte[][] calculateSubKeysAes128 (byte[] key) {
		int length = 16;
		
		byte[] L = new byte[length];
		
		byte[][] K = new byte[2][length];
		
		byte Rb = (byte) (0x87);
		
		L = AESHelper.encrypt(L, key);
		boolean mshb = false;
		
		if ((L[0] & 0x80) > 0) {
			mshb = true;
		}
		
		byte overFlow = 0;
		
		// Shifts the whole block left by one bit, walking from the last byte so that each byte's
		// top bit carries into the byte before it; the top bit of byte 0 is dropped here and
		// handled by the Rb step below.
		for(int i = L.length-1; i >= 0; i--) {
			boolean bit = false;
			if((L[i] & 0x80) > 0) {
				bit = true;
			}
			L[i] = (byte) (((L[i]) << 1) + overFlow);
			overFlow = (byte) (bit ? 1 : 0);
		}
		if(mshb) {
			L[length-1] = (byte) (((L[length-1]) ^ Rb));
		}
		
		System.arraycopy(L, 0, K[0], 0, L.length);
		
		mshb = false;
		
		if ((K[0][0] & 0x80) > 0) {
			mshb = true;
		}
		
		overFlow = 0;
		
		for(int i = L.length-1; i >= 0; i--) {
			boolean bit = false;
			if((K[0][i] & 0x80) > 0) {
				bit = true;
			}
			L[i] = (byte) (((L[i]) << 1) + overFlow);
			overFlow = (byte) (bit ? 1 : 0);
		}
		if(mshb) {
			L[length-1] = (byte) (((L[length-1]) ^ Rb));
		}
		
		System.arraycopy(L, 0, K[1], 0, L.length);	
		
		return K;
	}
	
	public static byte[] diversifyAes128Key(byte[] key, byte[] diversificationInput) {
		byte[][] subKeys = calculateSubKeysAes128(key);
		byte[] diversificationArray = ByteHelper.concat(new byte[]{0x01}, diversificationInput);
		// If the input is not a multiple of 32 bytes, it gets 0x80 and zeros and is masked with
		// the second subkey. For example, 15 input bytes give 16, then 1 + 15 padding bytes make
		// 32. Exact multiples are masked with the first subkey instead.
		if(diversificationArray.length % 32 != 0) {
			byte[] zeros = new byte[32-(diversificationArray.length % 32)-1];
			diversificationArray = ByteHelper.concat(diversificationArray, new byte[]{(byte) 0x80}, zeros);			
			for(int i = 0; i < subKeys[1].length; i++) {
				diversificationArray[diversificationArray.length - subKeys[1].length + i] = (byte) (diversificationArray[diversificationArray.length - subKeys[1].length + i] ^ subKeys[1][i]);
			}
		} else {
			for(int i = 0; i < subKeys[1].length; i++) {
				diversificationArray[diversificationArray.length - subKeys[0].length + i] = (byte) (diversificationArray[diversificationArray.length - subKeys[0].length + i] ^ subKeys[0][i]);
			}
		}
		
		byte[] encDiversificationArray = AESHelper.encrypt(diversificationArray, key);
		return ByteHelper.subArray(encDiversificationArray, encDiversificationArray.length - 16, 16);
	}
	
}
