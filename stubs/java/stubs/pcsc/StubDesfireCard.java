/*
 * Stand-in for the device: a test double that replaces a real DESFire EV2 card on the contactless
 * PC/SC reader. It keeps its applications, key slots, files and data for the life of the JVM and
 * starts blank: card master key all zeros, no application. Writes to backup files stay pending
 * until CommitTransaction. Instead of DESFire cryptography it agrees with StubSamPicc on a simple
 * keyed exchange: a key slot is authenticated when the SAM returns AES(slot key, the card's
 * random), and a slot learns its new key from AES-CBC(old key, new key | new key). Its MACs are 8
 * zero bytes and are not checked.
 */
package stubs.pcsc;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.helper.helpers.crypto.AESHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class StubDesfireCard {
    private static final byte[] UID = ByteHelper.hexStringToByteArray("04A1B2C3D4E580");
    private static final byte[] MAC = new byte[8];
    // Reply data bytes per frame; the reader fetches the rest with AF.
    private static final int FRAME = 59;

    // Key slots per application, [key set][key number]; application 0 is the card level.
    private final Map<Integer, byte[][][]> keys = new HashMap<>(Map.of(0, new byte[1][1][16]));
    private final Map<Integer, Map<Integer, DataFile>> files = new HashMap<>();
    private int app;
    // Authenticated key number in the selected application, -1 for none.
    private int authKey = -1;
    // Authentication in progress: its command, key number and the card's random.
    private byte authIns;
    private int authPending;
    private byte[] rndB;
    // A command whose frames are still coming, and the rest of a chained reply.
    private byte[] command;
    private byte[] reply;

    private static class DataFile {
        private byte[] data;
        // Backup file written since the last commit: its new content.
        private byte[] pending;
        private final boolean backup;
        // Access rights as sent: read/write and change key, then read and write key.
        private final byte[] access;

        private DataFile(int size, boolean backup, byte[] access) {
            this.data = new byte[size];
            this.backup = backup;
            this.access = access;
        }
    }

    public synchronized byte[] process(byte[] apdu) {
        if (apdu[0] == (byte) 0xFF) { // reader command: GetData UID
            return apdu[1] == (byte) 0xCA ? ByteHelper.concat(UID, new byte[]{(byte) 0x90, 0x00}) : new byte[]{0x6D, 0x00};
        }
        // Native command wrapped as 90 INS 00 00 [Lc data] 00
        byte[] data = apdu.length > 5 ? ByteHelper.subArray(apdu, 5, apdu[4] & 0xFF) : new byte[0];
        if (apdu[1] != (byte) 0xAF) {
            command = null;
            reply = null;
            rndB = null;
            return run(ByteHelper.concat(new byte[]{apdu[1]}, data));
        }
        if (command != null) {
            return run(ByteHelper.concat(command, data));
        }
        if (rndB != null) {
            return authenticate(data);
        }
        return reply != null ? answer(reply) : status(0x1C);
    }

    private byte[] run(byte[] c) {
        // WriteData: header, data and (authenticated) MAC may span several frames.
        command = c[0] == 0x3D && c.length < 8 + le3(c, 5) + (authKey < 0 ? 0 : 8) ? c : null;
        if (command != null) {
            return status(0xAF);
        }
        switch (c[0]) {
            case 0x5A: // SelectApplication: ends the session and drops uncommitted writes
                if (!keys.containsKey(le3(c, 1))) {
                    return status(0xA0);
                }
                app = le3(c, 1);
                authKey = -1;
                files.values().forEach(appFiles -> appFiles.values().forEach(file -> file.pending = null));
                return answer(new byte[0]);
            case 0x0A: // Authenticate (legacy), AuthenticateEV2First, AuthenticateEV2NonFirst
            case 0x71:
            case 0x77:
                if (slot(0, c[1]) == null) {
                    return status(0x40);
                }
                authKey = -1;
                authIns = c[0];
                authPending = c[1] & 0x0F;
                rndB = ByteHelper.randomByteArray(16);
                return ByteHelper.concat(rndB, new byte[]{(byte) 0x91, (byte) 0xAF});
            case (byte) 0xCA: // CreateApplication: AID, key settings 1-3, AKS version, number of key sets, ...
                if (authKey < 0) {
                    return status(0xAE);
                }
                if (keys.containsKey(le3(c, 1))) {
                    return status(0xDE);
                }
                keys.put(le3(c, 1), new byte[Math.max(1, c[8])][c[5] & 0x0F][16]);
                files.put(le3(c, 1), new HashMap<>());
                return ok(null);
            case (byte) 0xCB: // CreateBackupDataFile, CreateStdDataFile: ... access rights (2), size (3), MAC
            case (byte) 0xCD:
                if (authKey < 0) {
                    return status(0xAE);
                }
                files.get(app).put(c[1] & 0x1F, new DataFile(le3(c, c.length - 11), c[0] == (byte) 0xCB, ByteHelper.subArray(c, c.length - 13, 2)));
                return ok(null);
            case (byte) 0xBD: // ReadData: file, offset (3), length (3, 0 = to the end)
                DataFile file = files.getOrDefault(app, Map.of()).get(c[1] & 0x1F);
                if (file == null) {
                    return status(0xF0);
                }
                if (!allowed(file.access[0] >> 4, file.access[1] >> 4)) {
                    return status(0x9D);
                }
                int length = le3(c, 5) == 0 ? file.data.length - le3(c, 2) : le3(c, 5);
                if (le3(c, 2) + length > file.data.length) {
                    return status(0xBE);
                }
                return ok(ByteHelper.subArray(file.data, le3(c, 2), length));
            case 0x3D: // WriteData: file, offset (3), length (3), data, MAC
                file = files.getOrDefault(app, Map.of()).get(c[1] & 0x1F);
                if (file == null) {
                    return status(0xF0);
                }
                if (!allowed(file.access[0] >> 4, file.access[1])) {
                    return status(0x9D);
                }
                if (le3(c, 2) + le3(c, 5) > file.data.length) {
                    return status(0xBE);
                }
                if (file.backup && file.pending == null) {
                    file.pending = file.data.clone();
                }
                System.arraycopy(c, 8, file.backup ? file.pending : file.data, le3(c, 2), le3(c, 5));
                return ok(null);
            case (byte) 0xC7: // CommitTransaction
                files.getOrDefault(app, Map.of()).values().stream().filter(each -> each.pending != null).forEach(each -> {
                    each.data = each.pending;
                    each.pending = null;
                });
                return answer(MAC);
            case (byte) 0xC4: // ChangeKey: key number, cryptogram; ChangeKeyEV2: key set, key number, cryptogram
            case (byte) 0xC6:
                if (authKey < 0) {
                    return status(0xAE);
                }
                int keySet = c[0] == (byte) 0xC6 ? c[1] : 0;
                int keyNo = c[c[0] == (byte) 0xC6 ? 2 : 1] & 0x0F;
                byte[] old = slot(keySet, keyNo);
                if (old == null) {
                    return status(0x40);
                }
                byte[] pair = AESHelper.decrypt(ByteHelper.subArray(c, c.length - 32, 32), old);
                if (!Arrays.equals(ByteHelper.subArray(pair, 0, 16), ByteHelper.subArray(pair, 16, 16))) {
                    return status(0x1E);
                }
                keys.get(app)[keySet][keyNo] = ByteHelper.subArray(pair, 0, 16);
                // A new key for the session's own key ends the session.
                if (keySet == 0 && keyNo == authKey) {
                    authKey = -1;
                }
                return ok(null);
            default:
                return status(0x1C);
        }
    }

    // Second authentication frame: the SAM's answer must start with AES(slot key, random).
    private byte[] authenticate(byte[] samAnswer) {
        byte[] expected = AESHelper.encrypt(rndB, slot(0, authPending));
        rndB = null;
        if (samAnswer.length < 16 || !Arrays.equals(ByteHelper.subArray(samAnswer, 0, 16), expected)) {
            return status(0xAE);
        }
        authKey = authPending;
        return answer(ByteHelper.randomByteArray(authIns == 0x71 ? 32 : 16));
    }

    // Key slot of the selected application, null if it has none such.
    private byte[] slot(int keySet, int keyNo) {
        byte[][][] appKeys = keys.get(app);
        keyNo &= 0x0F;
        return keySet < appKeys.length && keyNo < appKeys[keySet].length ? appKeys[keySet][keyNo] : null;
    }

    // Read and write rights: free access (E) or the authenticated key.
    private boolean allowed(int readWrite, int readOrWrite) {
        return authKey >= 0 && ((readWrite & 0x0F) == authKey || (readOrWrite & 0x0F) == authKey) || (readWrite & 0x0F) == 0x0E || (readOrWrite & 0x0F) == 0x0E;
    }

    // Reply with a MAC while authenticated.
    private byte[] ok(byte[] data) {
        return answer(authKey < 0 ? ByteHelper.concat(data) : ByteHelper.concat(data, MAC));
    }

    private byte[] answer(byte[] data) {
        reply = data.length > FRAME ? ByteHelper.subArray(data, FRAME, data.length - FRAME) : null;
        return ByteHelper.concat(ByteHelper.subArray(data, 0, Math.min(FRAME, data.length)), new byte[]{(byte) 0x91, (byte) (reply == null ? 0x00 : 0xAF)});
    }

    private static byte[] status(int code) {
        return new byte[]{(byte) 0x91, (byte) code};
    }

    private static int le3(byte[] c, int offset) {
        return (c[offset] & 0xFF) | (c[offset + 1] & 0xFF) << 8 | (c[offset + 2] & 0xFF) << 16;
    }
}
