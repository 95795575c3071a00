/*
 * Stand-in for the device: a test double that replaces a real SAM (AV3) in the contact PC/SC
 * reader. Its UID, key entries and key usage counters come from stubs/stub-sam.properties, and it
 * keeps changed counters in memory for the life of the JVM.
 */
package stubs.pcsc;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.helper.helpers.crypto.AESHelper;
import com.evlavel.helper.helpers.crypto.CMACHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Properties;

public class StubSam {
    private static final byte[] OK = {(byte) 0x90, 0x00};
    private static final byte[] MORE = {(byte) 0x90, (byte) 0xAF};
    private static final byte[] DENIED = {0x69, (byte) 0x82};
    private static final byte[] NOT_FOUND = {0x6A, (byte) 0x82};
    private static final byte[] UNKNOWN = {0x6D, 0x00};
    // Fixed vectors of the offline change: encrypted with the offline change key they give the
    // decryption key (SV1) and the MAC key (SV2).
    private static final byte[] SV1 = ByteHelper.hexStringToByteArray("00007171717171717171717171717171");
    private static final byte[] SV2 = ByteHelper.hexStringToByteArray("00007272727272727272727272727272");

    private final Properties settings = new Properties();
    // Host authentication in progress: the key, the host mode byte, the SAM's first random and Kxe.
    private byte[] hostKey;
    private byte hostMode;
    private byte[] rnd2;
    private byte[] kxe;
    private byte[] offlineKey;

    public StubSam() {
        try (FileInputStream in = new FileInputStream("stubs/stub-sam.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized byte[] process(byte[] apdu) {
        switch (apdu[1]) {
            case 0x60: // GetVersion: hardware and software info, UID, batch and date, AV3 mode
                return ByteHelper.concat(new byte[14], ByteHelper.hexStringToByteArray(settings.getProperty("uid")), new byte[9], new byte[]{(byte) 0xA3}, OK);
            case (byte) 0xA4:
                return authenticateHost(apdu);
            case (byte) 0xCA:
                hostKey = null;
                return OK;
            case 0x6C:
                return getKucEntry("kuc." + (apdu[2] & 0xFF) + ".");
            case 0x01: // ActivateOfflineKey: key number and version in the data
                offlineKey = key(apdu[5], apdu[6]);
                return offlineKey == null ? NOT_FOUND : OK;
            case (byte) 0xCC:
                return changeKucEntryOffline(apdu);
            default:
                return UNKNOWN;
        }
    }

    /**
     * The three AES host authentication frames, told apart by their length: key number, version
     * and host mode (3); the host's MAC and its random (8 + 12); both final randoms (32).
     */
    private byte[] authenticateHost(byte[] apdu) {
        switch (apdu[4]) {
            case 3:
                hostKey = key(apdu[5], apdu[6]);
                if (hostKey == null) {
                    return NOT_FOUND;
                }
                hostMode = apdu[7];
                rnd2 = ByteHelper.randomByteArray(12);
                return ByteHelper.concat(rnd2, MORE);
            case 20:
                byte[] rnd1 = ByteHelper.subArray(apdu, 13, 12);
                kxe = AESHelper.encrypt(ByteHelper.concat(ByteHelper.subArray(rnd1, 7, 5), ByteHelper.subArray(rnd2, 7, 5),
                        ByteHelper.xorArrays(ByteHelper.subArray(rnd1, 0, 5), ByteHelper.subArray(rnd2, 0, 5)), new byte[]{(byte) 0x91}), hostKey);
                byte[] mac = CMACHelper.getCMAC(hostKey, ByteHelper.concat(rnd1, new byte[]{hostMode, 0x00, 0x00, 0x00}), false);
                return ByteHelper.concat(mac, AESHelper.encrypt(ByteHelper.randomByteArray(16), kxe), MORE);
            case 32:
                byte[] rndA = ByteHelper.subArray(AESHelper.decrypt(ByteHelper.subArray(apdu, 5, 32), kxe), 0, 16);
                return ByteHelper.concat(AESHelper.encrypt(ByteHelper.rotLeft(ByteHelper.rotLeft(rndA)), kxe), OK);
            default:
                return DENIED;
        }
    }

    // limit (4, little-endian) | change key number | change key version | current value (4, little-endian)
    private byte[] getKucEntry(String kuc) {
        if (settings.getProperty(kuc + "limit") == null) {
            return NOT_FOUND;
        }
        return ByteHelper.concat(ByteHelper.intToBytesLittleEndian((int) number(kuc + "limit")),
                new byte[]{(byte) number(kuc + "changeKeyNo"), (byte) number(kuc + "changeKeyVersion")},
                ByteHelper.intToBytesLittleEndian((int) number(kuc + "current")), OK);
    }

    /**
     * 80 CC entry P2 Lc | change counter (2) | encrypted entry (16) | MAC (8), keyed by the
     * activated offline change key. P2 bit 7 marks a new limit.
     */
    private byte[] changeKucEntryOffline(byte[] apdu) {
        if (offlineKey == null || !Arrays.equals(CMACHelper.getCMAC(AESHelper.encrypt(SV2, offlineKey), ByteHelper.subArray(apdu, 0, 23), false), ByteHelper.subArray(apdu, 23, 8))) {
            return DENIED;
        }
        byte[] entry = AESHelper.decrypt(ByteHelper.subArray(apdu, 7, 16), AESHelper.encrypt(SV1, offlineKey));
        if ((apdu[3] & 0x80) != 0) {
            settings.setProperty("kuc." + (apdu[2] & 0xFF) + ".limit", Integer.toUnsignedString(ByteHelper.bytesToIntLittleEndian(entry, 0)));
        }
        return OK;
    }

    private byte[] key(byte number, byte version) {
        String hex = settings.getProperty("key." + (number & 0xFF) + "." + (version & 0xFF));
        return hex == null ? null : ByteHelper.hexStringToByteArray(hex);
    }

    private long number(String name) {
        return Long.parseLong(settings.getProperty(name));
    }
}
