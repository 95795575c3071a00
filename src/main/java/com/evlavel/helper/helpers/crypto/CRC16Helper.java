/*
 * Computes a 16-bit CRC bit by bit: each input byte and the final register are bit-reversed by
 * reflect, and the two result bytes can be returned in reversed order.
 */
package com.evlavel.helper.helpers.crypto;

import com.evlavel.helper.helpers.ByteHelper;

/**
 * This helper class calculates a reflected CRC16 (polynomial 0x1021) over the given data.
 *
 */
public class CRC16Helper {

	
	/**
	 * Reverses the lowest count bits and leaves any higher bits as they were; for example,
	 * reflect(0x01, 8) gives 0x80.
	 */
	private static short reflect(short in, int count) {
		short ret = in;
		for (int idx = 0; idx < count; idx++) {
			short srcbit = (short) (1L << idx);
			short dstbit = (short) (1L << (count - idx - 1));
			if ((in & srcbit) != 0) {
				ret |= dstbit;
			} else {
				ret &= ~dstbit;
			}
		}
		return ret;
	}

	public static byte[] calculateCRC(byte[] data, boolean invertedOrder) {
		short curValue = (short) 0xC6C6;
		short topBit = Short.MIN_VALUE;
		// Promotion to int makes this (0xFFFF8000 << 1) - 1 = 0xFFFEFFFF, which truncates to
		// 0xFFFF, so the final AND keeps all 16 bits.
		short mask = (short) ((topBit << 1) - 1);
		for (int i = 0; i < data.length; i++) {
			short curByte = (short) (data[i] & 0x00FF);
			curByte = reflect(curByte, 8);
			for (int j = 128; j != 0; j >>= 1) {
				long bit = curValue & topBit;
				curValue <<= 1;
				if ((curByte & j) != 0) {
					bit ^= topBit;
				}

				if (bit != 0) {
					curValue ^= 0x1021;
				}
			}
		}
		curValue = reflect(curValue, 16);
		if(invertedOrder)
			return ByteHelper.reverseArray(ByteHelper.shortToBytes((short) (curValue & mask)));
		else
			return ByteHelper.shortToBytes((short) (curValue & mask));
	}
}
