/*
 * Runs AES over byte arrays through the JCE Cipher API in CBC mode, with a zero or caller-given
 * IV, and in ECB mode, all without cipher padding, plus a marker-and-zeros padding pair. Each
 * cipher method turns every failure (missing algorithm, bad key or IV, wrong data length) into a
 * logged error and an empty array instead of an exception. While the start flag is set, a shared
 * static StopWatch adds up the time spent inside these methods. Each call resumes it on entry and
 * suspends it on every exit path.
 */
package com.evlavel.helper.helpers.crypto;

import com.evlavel.helper.helpers.ByteHelper;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AESHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(AESHelper.class);
    /**
     * One StopWatch for all calls, not reset between operations, so its time is the running total
     * of timed calls until resetCummulativeAesHelperTime.
     */
    private static final StopWatch cumulativeAesHelperTime = new StopWatch();
    /**
     * Gate for all timing; while false the run and suspend helpers return at once.
     */
    private static boolean cumulativeAesHelperTimeStart = false;

    /**
     * Inverse of encrypt(data, key): both use AES/CBC/NoPadding with an IV of 16 zero bytes, so
     * data must already be a multiple of 16 bytes long (see addPadding) or doFinal throws
     * IllegalBlockSizeException and an empty array comes back.
     */
    public static byte[] decrypt(byte[] data, byte[] key) {
        runCummulativeAesHelperTime();
        // A key that is not 16, 24 or 32 bytes long passes this constructor and is rejected by
        // cipher.init as InvalidKeyException.
        SecretKey secretKey = new SecretKeySpec(key, "AES");

        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            suspendCummulativeAesHelperTime();
            LOGGER.error("Can not create cipher", e);
            return new byte[0];
        }

        IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[16]);
        try {
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
        } catch (InvalidAlgorithmParameterException | InvalidKeyException e) {
            suspendCummulativeAesHelperTime();
            LOGGER.error("Can not initalize cipher", e);
            return new byte[0];
        }

        try {
            byte[] result = cipher.doFinal(data);
            // Suspending before the return on success and in each catch keeps every run call
            // paired with a suspend; a new return path needs the same.
            suspendCummulativeAesHelperTime();
            return result;
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            suspendCummulativeAesHelperTime();
            LOGGER.error("Can not decryptAES data", e);
            return new byte[0];
        }
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        runCummulativeAesHelperTime();
        SecretKey secretKey = new SecretKeySpec(key, "AES");

        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            suspendCummulativeAesHelperTime();
            LOGGER.error("Can not create cipher", e);
            return new byte[0];
        }

        IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[16]);
        try {
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
        } catch (InvalidAlgorithmParameterException | InvalidKeyException e) {
            suspendCummulativeAesHelperTime();
            LOGGER.error("Can not initalize cipher", e);
            return new byte[0];
        }

        try {
            byte[] result = cipher.doFinal(data);
            suspendCummulativeAesHelperTime();
            return result;
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            suspendCummulativeAesHelperTime();
            LOGGER.error("Can not encryptAES data", e);
            return new byte[0];
        }
    }

    /**
     * Same as decrypt(data, key) but with the caller's IV, which must be 16 bytes or init fails
     * with InvalidAlgorithmParameterException and an empty array is returned.
     */
    public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
        runCummulativeAesHelperTime();
        SecretKey secretKey = new SecretKeySpec(key, "AES");

        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            suspendCummulativeAesHelperTime();
            LOGGER.error("Can not create cipher", e);
            return new byte[0];
        }

        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        try {
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
        } catch (InvalidAlgorithmParameterException | InvalidKeyException e) {
            suspendCummulativeAesHelperTime();
            LOGGER.error("Can not initalize cipher", e);
            return new byte[0];
        }

        try {
            byte[] result = cipher.doFinal(data);
            suspendCummulativeAesHelperTime();
            return result;
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            suspendCummulativeAesHelperTime();
            LOGGER.error("Can not decryptAES data", e);
            return new byte[0];
        }
    }

    /**
     * The same IV given here must be passed to the three-argument decrypt to recover the data.
     */
    public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) {
        runCummulativeAesHelperTime();
        SecretKey secretKey = new SecretKeySpec(key, "AES");

        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            suspendCummulativeAesHelperTime();
            LOGGER.error("Can not create cipher", e);
            return new byte[0];
        }

        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        try {
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
        } catch (InvalidAlgorithmParameterException | InvalidKeyException e) {
            suspendCummulativeAesHelperTime();
            LOGGER.error("Can not initalize cipher", e);
            return new byte[0];
        }

        try {
            byte[] result = cipher.doFinal(data);
            suspendCummulativeAesHelperTime();
            return result;
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            suspendCummulativeAesHelperTime();
            LOGGER.error("Can not encryptAES data", e);
            return new byte[0];
        }
    }

    /**
     * ECB takes no IV, so init gets only the key and each 16-byte block is decrypted on its own;
     * the length must still be a multiple of 16.
     */
    public static byte[] decryptEcb(byte[] data, byte[] key) {
        runCummulativeAesHelperTime();
        SecretKey secretKey = new SecretKeySpec(key, "AES");

        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            suspendCummulativeAesHelperTime();
            LOGGER.error("Can not create cipher", e);
            return new byte[0];
        }

        try {
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
        } catch (InvalidKeyException e) {
            suspendCummulativeAesHelperTime();
            LOGGER.error("Can not initalize cipher", e);
            return new byte[0];
        }

        try {
            byte[] result = cipher.doFinal(data);
            suspendCummulativeAesHelperTime();
            return result;
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            suspendCummulativeAesHelperTime();
            LOGGER.error("Can not decryptAES data", e);
            return new byte[0];
        }
    }

    /**
     * Inverse of decryptEcb; under ECB, equal 16-byte plaintext blocks encrypt to equal ciphertext
     * blocks.
     */
    public static byte[] encryptEcb(byte[] data, byte[] key) {
        runCummulativeAesHelperTime();
        SecretKey secretKey = new SecretKeySpec(key, "AES");

        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            suspendCummulativeAesHelperTime();
            LOGGER.error("Can not create cipher", e);
            return new byte[0];
        }

        try {
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        } catch (InvalidKeyException e) {
            suspendCummulativeAesHelperTime();
            LOGGER.error("Can not initalize cipher", e);
            return new byte[0];
        }

        try {
            byte[] result = cipher.doFinal(data);
            suspendCummulativeAesHelperTime();
            return result;
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            suspendCummulativeAesHelperTime();
            LOGGER.error("Can not encryptAES data", e);
            return new byte[0];
        }
    }

    /**
     * Appends a -128 byte as end marker, then zero bytes up to the next multiple of 16. For
     * example, 20 bytes become 21 plus 11 zeros, 32 in all, and 15 bytes become exactly 16. 16
     * bytes become 17 plus 15 zeros, and empty input becomes 16. The marker is always added, so
     * removePadding can find it.
     */
    public static byte[] addPadding(byte[] data) {
        runCummulativeAesHelperTime();
        byte[] paddedData = ByteHelper.concat(data, new byte[]{-128});

        // The outer % 16 turns a full block's 16 into 0, so a length already on a boundary gets no
        // zeros.
        byte[] padding = new byte[(16 - (paddedData.length % 16)) % 16];

        paddedData = ByteHelper.concat(paddedData, padding);
        suspendCummulativeAesHelperTime();
        return paddedData;
    }

    /**
     * Scans back from the last byte for the -128 marker. addPadding puts only zeros after it, so
     * the last such byte is the marker even when the data itself holds -128. ByteHelper.subArray
     * is then called with start 0 and the marker's index.
     */
    public static byte[] removePadding(byte[] data) {
        runCummulativeAesHelperTime();
        int ind = data.length - 1;

        // The loop stops at index 0 even without a match, so input with no marker leaves ind at 0.
        while (ind > 0) {
            if (data[ind] == -128) {
                break;
            }
            ind--;
        }

        byte[] result = ByteHelper.subArray(data, 0, ind);
        suspendCummulativeAesHelperTime();
        return result;
    }

    /**
     * Builds a new SecureRandom per call and fills an array of the requested length; this method
     * is not timed.
     */
    public static byte[] generateSecureRandom(int length) {

        SecureRandom secureRandom = new SecureRandom();
        byte[] randomBytes = new byte[length];
        secureRandom.nextBytes(randomBytes);

        return randomBytes;
    }

    /**
     * When false, later operations skip the stopwatch entirely, so only calls made while it is
     * true add time.
     */
    public static void setCumulativeAesHelperTimeStart(boolean flag) {
        cumulativeAesHelperTimeStart = flag;
    }

    /**
     * Returns the shared instance itself, so a caller reading getTime sees the total up to the
     * last suspend.
     */
    public static StopWatch getCumulativeAesHelperStopWatch() {
        return cumulativeAesHelperTime;
    }

    /**
     * After reset the stopwatch is neither started nor suspended, so the next timed call takes the
     * start branch again.
     */
    public static void resetCummulativeAesHelperTime() {
        cumulativeAesHelperTime.reset();
    }

    /**
     * The first timed call finds the stopwatch neither started nor suspended and starts it. Later
     * calls find it suspended by the previous call's exit and resume it, so time accumulates
     * across calls.
     */
    private static void runCummulativeAesHelperTime() {
        if (!cumulativeAesHelperTimeStart) {
            return;
        }
        if (!cumulativeAesHelperTime.isSuspended()) {
            cumulativeAesHelperTime.start();
        } else {
            cumulativeAesHelperTime.resume();
        }
    }

    private static void suspendCummulativeAesHelperTime() {
        if (!cumulativeAesHelperTimeStart) {
            return;
        }
        cumulativeAesHelperTime.suspend();
    }
}
