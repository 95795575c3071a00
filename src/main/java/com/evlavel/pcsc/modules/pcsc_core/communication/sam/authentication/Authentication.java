/*
 * Runs challenge-response authentications between the host and a SAM through the SamManager passed
 * at construction, and on success stores the new session state back into that manager. The AES
 * path takes three APDU exchanges. It MACs the SAM's challenge and checks the SAM's MAC over the
 * host random. It then derives an intermediate key with getKxe to swap encrypted, rotated randoms,
 * derives encryption and MAC keys with getHostSessionKeys, and resets the counters. The TDEA path
 * takes two exchanges and builds its session key from slices of both randoms. killAuthentication
 * sends a single command under a different secure-messaging property.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.authentication;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.helper.helpers.crypto.AESHelper;
import com.evlavel.helper.helpers.crypto.CMACHelper;
import com.evlavel.helper.helpers.crypto.TDEAHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManagerBase;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.ApduCommand;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.ApduResponse;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.AuthLockUnlockCommands;
import com.evlavel.pcsc.modules.pcsc_core.tools.Logger;

import java.util.Arrays;

/**
 * Keeps no session data of its own; every result of a handshake is written through SamManager
 * setters.
 */
public class Authentication {
    /**
     * Carries all transport and session state: transmit sends the APDUs, and the setters receive
     * host mode, counters and keys after a successful handshake.
     */
    private final SamManager samManager;
    private static Logger LOGGER;

    /**
     * create an authentication handler for SAM management
     *
     * @param sessionManager the session manager to work on
     */
    public Authentication(SamManager sessionManager) {
        this.samManager = sessionManager;
    }

    /**
     * Authenticate with AES secrets
     *
     * @param key                  a key with size of 16, 24 or 32 byte
     * @param keyReferenceNumber   key reference of the key
     * @param keyVersion           key version of the key
     * @param hostCommunicationMode MAC-ed or encrypted
     * @throws SamException                   exception regarding the sam management
     * @throws NfcReaderCommunicationException exception regarding the NFC reader itself
     */
    public void authenticateWithAES(byte[] key, byte keyReferenceNumber, byte keyVersion, SamManagerBase.HostMode hostCommunicationMode) throws SamException, NfcReaderCommunicationException {
        // The first step asks the SAM to start AES authentication for the given key reference and
        // version. The host mode byte sent here is also placed in both CMAC loads below, so the
        // same value must be used throughout.
        ApduCommand apduCommand = new ApduCommand(AuthLockUnlockCommands.authenticateAesKeyApduCommand(keyReferenceNumber, keyVersion, hostCommunicationMode.getValue()));
        // Sent with SM00 because no session keys exist yet; the response data is taken as the
        // SAM's challenge.
        ApduResponse apduResponse = samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM00);

        byte[] challangeFromSam = apduResponse.getData();
        // The CMAC input is challenge, then the host mode byte, then three zero bytes; for
        // example, a 12-byte challenge gives a 16-byte load.
        byte[] cmacLoad = ByteHelper.concat(challangeFromSam, new byte[]{hostCommunicationMode.getValue()}, new byte[]{0x00, 0x00, 0x00});
        byte[] cmac = CMACHelper.getCMAC(key, cmacLoad, false);

        // generate a random challenge of the same length as the SAM's
        byte[] randomA = ByteHelper.randomByteArray(challangeFromSam.length);

        // The second step sends the host's CMAC followed by its own random. The reply is read as 8
        // CMAC bytes followed by the SAM's encrypted challenge.
        ApduCommand secondApduCommand = new ApduCommand(AuthLockUnlockCommands.authenticateAesKeyApduCommand(ByteHelper.concat(cmac, randomA)));
        ApduResponse secondApduResponse = samManager.transmit(secondApduCommand, SamManagerBase.HostSecureMessagingProperties.SM00);

        // The SAM's proof is checked by MACing the host random with the same layout used for the
        // first CMAC.
        byte[] secondCmacLoad = ByteHelper.concat(randomA, new byte[] {hostCommunicationMode.getValue()}, new byte[]{0x00, 0x00, 0x00});
        byte[] secondCmac = CMACHelper.getCMAC(key, secondCmacLoad, false);

        // Compares the hex form of the computed CMAC with the hex form of the first 8 reply bytes.
        // Any mismatch throws before any key is derived or any manager state is changed.
        if (!(ByteHelper.byteArrayToHexString(secondCmac).equals(ByteHelper.byteArrayToHexString(ByteHelper.subArray(secondApduResponse.getData(), 0, 8)))))
            throw new SamException("Cmacs do not match.");

        // Kxe depends on both randoms, so it can only be derived after the second exchange. Its
        // length follows the key length: 16, 24 or 32 bytes.
        byte[] kxe = getKxe(key, randomA, challangeFromSam);

        // The reply bytes from offset 8 to the end are the SAM's encrypted challenge, decrypted
        // here with Kxe.
        byte[] samChallange =  AESHelper.decrypt(ByteHelper.subArray(secondApduResponse.getData(), 8, secondApduResponse.getData().length - 8), kxe);

        // The host proves it decrypted the challenge by returning it with rotLeft applied twice.
        byte[] randomB = ByteHelper.rotLeft(ByteHelper.rotLeft(samChallange));

        // A fresh 16-byte host random is used for the third step. This value, not randomA, later
        // feeds the session key derivation.
        byte[] randomNumbersToSend = ByteHelper.randomByteArray(16);

        byte[] randomNumbersToSendToSam = ByteHelper.concat(randomNumbersToSend, randomB);
        // The host random followed by the rotated SAM challenge is encrypted under Kxe as the
        // third-step payload.
        byte[] randomNumbersToSendToSamEncrypted = AESHelper.encrypt(randomNumbersToSendToSam, kxe);

        ApduCommand thirdApduCommand = new ApduCommand(AuthLockUnlockCommands.authenticateAesKeyApduCommand(randomNumbersToSendToSamEncrypted));
        ApduResponse thirdApduResponse = samManager.transmit(thirdApduCommand, SamManagerBase.HostSecureMessagingProperties.SM00);

        // The SAM's answer must equal the third-step host random with rotLeft applied twice,
        // mirroring what the host did to the SAM challenge.
        byte[] calculatedRandomA = ByteHelper.rotLeft(ByteHelper.rotLeft(randomNumbersToSend));

        // Decrypts the third reply with Kxe and requires an exact byte match. On failure it
        // throws, and no session state has been written yet.
        if(!Arrays.equals(calculatedRandomA, AESHelper.decrypt(thirdApduResponse.getData(), kxe)))
            throw new SamException("Host failed to confirm authenticity.");

        // Session state is written only after both the CMAC check and the random check have
        // passed.
        samManager.setHostMode(hostCommunicationMode);
        samManager.setCommandCounter((short) 0x00);

        // Session keys come from the third-step host random and the decrypted SAM challenge.
        // keys[0] becomes the host session key and keys[1] the host session MAC key.
        byte[][] keys = getHostSessionKeys(key, randomNumbersToSend, samChallange);
        samManager.setHostSessionKey(keys[0]);
        samManager.setHostSessionMacKey(keys[1]);
        // setCommandCounter and setHostCommandCounter are separate setters, and both are reset to
        // zero for the new session.
        samManager.setHostCommandCounter(0x00);

        LOGGER.debug("Authentication successful.");
    }

    /**
     * generates the Kxe authentication key based on the incoming randoms
     *
     * @param key        the key to use
     * @param randomA    generated random of the host (not rotated)
     * @param challenge incoming random of the SAM
     * @return the Kxe key
     */
    private byte[] getKxe(byte[] key, byte[] randomA, byte[] challenge) throws SamException {
        byte[] kxe;
        // Picks the derivation by key length; any length other than 16, 24 or 32 throws before
        // anything is encrypted.
        switch (key.length) {
            case 16:
                // Builds a 16-byte vector from randomA bytes 7 to 11, challenge bytes 7 to 11, the
                // XOR of their bytes 0 to 4, and a constant byte. One AES encryption under key
                // yields a 16-byte Kxe. Both arrays need at least 12 bytes.
                byte[] sv1 = ByteHelper.concat(
                        ByteHelper.subArray(randomA, 7, 5),
                        ByteHelper.subArray(challenge, 7, 5),
                        ByteHelper.xorArrays(
                                ByteHelper.subArray(randomA, 0, 5),
                                ByteHelper.subArray(challenge, 0, 5)
                        ),
                        new byte[]{(byte) 0x91}
                );
                kxe = AESHelper.encrypt(sv1, key);
                break;
            case 24:
                // For 24-byte keys two vectors are built: the second uses offsets 6 and 1 instead
                // of 7 and 0, and has its own constant byte.
                byte[] sv1a = ByteHelper.concat(
                        ByteHelper.subArray(randomA, 7, 5),
                        ByteHelper.subArray(challenge, 7, 5),
                        ByteHelper.xorArrays(
                                ByteHelper.subArray(randomA, 0, 5),
                                ByteHelper.subArray(challenge, 0, 5)
                        ),
                        new byte[]{(byte) 0x93}
                );
                byte[] sv1b = ByteHelper.concat(
                        ByteHelper.subArray(randomA, 6, 5),
                        ByteHelper.subArray(challenge, 6, 5),
                        ByteHelper.xorArrays(
                                ByteHelper.subArray(randomA, 1, 5),
                                ByteHelper.subArray(challenge, 1, 5)
                        ),
                        new byte[]{(byte) 0x94}
                );
                byte[] kxea = AESHelper.encrypt(sv1a, key);
                byte[] kxeb = AESHelper.encrypt(sv1b, key);
                // Merges the two 16-byte blocks into 24 bytes: the first half of kxea, then kxea's
                // second half XOR kxeb's first half, then the second half of kxeb.
                kxe = ByteHelper.concat(
                        ByteHelper.subArray(kxea, 0, 8),
                        ByteHelper.xorArrays(
                                ByteHelper.subArray(kxea, 8, 8),
                                ByteHelper.subArray(kxeb, 0, 8)
                        ),
                        ByteHelper.subArray(kxeb, 8, 8)
                );
                break;
            case 32:
                sv1a = ByteHelper.concat(
                        ByteHelper.subArray(randomA, 7, 5),
                        ByteHelper.subArray(challenge, 7, 5),
                        ByteHelper.xorArrays(
                                ByteHelper.subArray(randomA, 0, 5),
                                ByteHelper.subArray(challenge, 0, 5)
                        ),
                        new byte[]{(byte) 0x95}
                );
                sv1b = ByteHelper.concat(
                        ByteHelper.subArray(randomA, 6, 5),
                        ByteHelper.subArray(challenge, 6, 5),
                        ByteHelper.xorArrays(
                                ByteHelper.subArray(randomA, 1, 5),
                                ByteHelper.subArray(challenge, 1, 5)
                        ),
                        new byte[]{(byte) 0x96}
                );
                byte[] kxea32 = AESHelper.encrypt(sv1a, key);
                byte[] kxeb32 = AESHelper.encrypt(sv1b, key);
                // For 32-byte keys the two 16-byte blocks are concatenated without any XOR.
                kxe = ByteHelper.concat(kxea32, kxeb32);
                break;
            default:
                throw new SamException("Key has wrong length.");
        }
        return kxe;
    }

    /**
     * creates the usable session keys
     *
     * @param key        key material
     * @param randomA    cryptographic relevant random A (not rotated)
     * @param challenge cryptographic relevant random B (not rotated)
     * @return the session keys
     * @throws SamException in case of an error
     */
    private byte[][] getHostSessionKeys(byte[] key, byte[] randomA, byte[] challenge) throws SamException {
        byte[] ke;
        byte[] km;
        byte[][] keys = new byte[2][];
        // Uses the same length switch as getKxe. Each case builds the sv1 vectors for the
        // encryption key and the sv2 vectors for the MAC key, each with its own constant byte.
        switch (key.length) {
            case 16:
                // Reads randomA and challenge at offsets 11 and 4 (5 bytes each), so both arrays
                // need at least 16 bytes.
                byte[] sv1 = ByteHelper.concat(
                        ByteHelper.subArray(randomA, 11, 5),
                        ByteHelper.subArray(challenge, 11, 5),
                        ByteHelper.xorArrays(
                                ByteHelper.subArray(randomA, 4, 5),
                                ByteHelper.subArray(challenge, 4, 5)
                        ),
                        new byte[]{(byte) 0x81}
                );
                // Uses the same byte layout as the 16-byte Kxe vector but a different constant, so
                // the MAC key differs from Kxe.
                byte[] sv2 = ByteHelper.concat(
                        ByteHelper.subArray(randomA, 7, 5),
                        ByteHelper.subArray(challenge, 7, 5),
                        ByteHelper.xorArrays(
                                ByteHelper.subArray(randomA, 0, 5),
                                ByteHelper.subArray(challenge, 0, 5)
                        ),
                        new byte[]{(byte) 0x82}
                );
                ke = AESHelper.encrypt(sv1, key);
                km = AESHelper.encrypt(sv2, key);

                break;
            case 24:
                // The 24-byte case takes the encryption vectors at offsets 11/4 and 10/5.
                byte[] sv1a = ByteHelper.concat(
                        ByteHelper.subArray(randomA, 11, 5),
                        ByteHelper.subArray(challenge, 11, 5),
                        ByteHelper.xorArrays(
                                ByteHelper.subArray(randomA, 4, 5),
                                ByteHelper.subArray(challenge, 4, 5)
                        ),
                        new byte[]{(byte) 0x83}
                );
                byte[] sv1b = ByteHelper.concat(
                        ByteHelper.subArray(randomA, 10, 5),
                        ByteHelper.subArray(challenge, 10, 5),
                        ByteHelper.xorArrays(
                                ByteHelper.subArray(randomA, 5, 5),
                                ByteHelper.subArray(challenge, 5, 5)
                        ),
                        new byte[]{(byte) 0x84}
                );
                byte[] sv2a = ByteHelper.concat(
                        ByteHelper.subArray(randomA, 7, 5),
                        ByteHelper.subArray(challenge, 7, 5),
                        ByteHelper.xorArrays(
                                ByteHelper.subArray(randomA, 0, 5),
                                ByteHelper.subArray(challenge, 0, 5)
                        ),
                        new byte[]{(byte) 0x85}
                );
                byte[] sv2b = ByteHelper.concat(
                        ByteHelper.subArray(randomA, 6, 5),
                        ByteHelper.subArray(challenge, 6, 5),
                        ByteHelper.xorArrays(
                                ByteHelper.subArray(randomA, 6, 5),
                                ByteHelper.subArray(challenge, 6, 5)
                        ),
                        new byte[]{(byte) 0x86}
                );
                byte[] kea = AESHelper.encrypt(sv1a, key);
                byte[] keb = AESHelper.encrypt(sv1b, key);
                byte[] kma = AESHelper.encrypt(sv2a, key);
                byte[] kmb = AESHelper.encrypt(sv2b, key);
                // Merges the blocks as in getKxe: 8 bytes, then an 8-byte XOR of the middle
                // halves, then 8 bytes, giving 24-byte keys.
                ke = ByteHelper.concat(
                        ByteHelper.subArray(kea, 0, 8),
                        ByteHelper.xorArrays(
                                ByteHelper.subArray(kea, 8, 8),
                                ByteHelper.subArray(keb, 0, 8)
                        ),
                        ByteHelper.subArray(keb, 8, 8)
                );
                km = ByteHelper.concat(
                        ByteHelper.subArray(kma, 0, 8),
                        ByteHelper.xorArrays(
                                ByteHelper.subArray(kma, 8, 8),
                                ByteHelper.subArray(kmb, 0, 8)
                        ),
                        ByteHelper.subArray(kmb, 8, 8)
                );
                break;
            case 32:
                // The 32-byte case uses the same offsets as the 32-byte Kxe vectors, with the
                // constants changed.
                byte[] sv1a32 = ByteHelper.concat(
                        ByteHelper.subArray(randomA, 7, 5),
                        ByteHelper.subArray(challenge, 7, 5),
                        ByteHelper.xorArrays(
                                ByteHelper.subArray(randomA, 0, 5),
                                ByteHelper.subArray(challenge, 0, 5)
                        ),
                        new byte[]{(byte) 0x87}
                );
                byte[] sv1b32 = ByteHelper.concat(
                        ByteHelper.subArray(randomA, 6, 5),
                        ByteHelper.subArray(challenge, 6, 5),
                        ByteHelper.xorArrays(
                                ByteHelper.subArray(randomA, 1, 5),
                                ByteHelper.subArray(challenge, 1, 5)
                        ),
                        new byte[]{(byte) 0x88}
                );
                byte[] sv2a32 = ByteHelper.concat(
                        ByteHelper.subArray(randomA, 7, 5),
                        ByteHelper.subArray(challenge, 7, 5),
                        ByteHelper.xorArrays(
                                ByteHelper.subArray(randomA, 0, 5),
                                ByteHelper.subArray(challenge, 0, 5)
                        ),
                        new byte[]{(byte) 0x89}
                );
                byte[] sv2b32 = ByteHelper.concat(
                        ByteHelper.subArray(randomA, 6, 5),
                        ByteHelper.subArray(challenge, 6, 5),
                        ByteHelper.xorArrays(
                                ByteHelper.subArray(randomA, 6, 5),
                                ByteHelper.subArray(challenge, 6, 5)
                        ),
                        new byte[]{(byte) 0x8A}
                );
                byte[] kea32 = AESHelper.encrypt(sv1a32, key);
                byte[] keb32 = AESHelper.encrypt(sv1b32, key);
                byte[] kmAa32 = AESHelper.encrypt(sv2a32, key);
                byte[] kmBb32 = AESHelper.encrypt(sv2b32, key);
                // Each 32-byte key is the plain concatenation of two AES blocks.
                ke = ByteHelper.concat(kea32, keb32);
                km = ByteHelper.concat(kmAa32, kmBb32);
                break;
            default:
                throw new SamException("Key has wrong length.");
        }
        // The result order is fixed: authenticateWithAES reads index 0 as the encryption key and
        // index 1 as the MAC key.
        keys[0] = ke;
        keys[1] = km;
        return keys;
    }

    /**
     * authenticate with TDEA
     *
     * @param key                  key material
     * @param keyReferenceNumber   key reference number
     * @param keyVersion           key versions
     * @throws SamException                   in case of an error, e.g. when the random numbers do not match
     * @throws NfcReaderCommunicationException exception regarding the NFC reader itself
     */

    public void authenticateWithTdea(byte[] key, byte keyReferenceNumber, byte keyVersion) throws SamException, NfcReaderCommunicationException {
        // The first TDEA step returns the SAM's random encrypted under the given TDEA key.
        ApduCommand apduCommand = new ApduCommand(AuthLockUnlockCommands.authenticateTdeaKeyApduCommand(keyReferenceNumber, keyVersion));
        ApduResponse apduResponse = samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM00);
        byte[] decryptedRandomNumbers = TDEAHelper.decrypt(apduResponse.getData(), key);
        // The host's proof of decryption is the SAM random with rotLeft applied once.
        byte[] randomBCrt = ByteHelper.rotLeft(decryptedRandomNumbers);

        // The host random has the same length as the decrypted SAM random.
        byte[] randomA = ByteHelper.randomByteArray(decryptedRandomNumbers.length);
        byte[] randomAB = ByteHelper.concat(randomA, randomBCrt);
        TDEAHelper.encrypt(randomAB, key);

        // Sends the host random followed by the rotated SAM random, TDEA-encrypted, in a single
        // command.
        ApduCommand apduSecondCommand = new ApduCommand(AuthLockUnlockCommands.authenticateTdeaKeyApduCommand(TDEAHelper.encrypt(randomAB, key)));
        ApduResponse newApduResponse = samManager.transmit(apduSecondCommand, SamManagerBase.HostSecureMessagingProperties.SM00);

        // rotRight is applied to the decrypted reply so it can be compared directly with the
        // original host random.
        byte[] decryptedNewResponse = ByteHelper.rotRight(TDEAHelper.decrypt(newApduResponse.getData(), key));

        // On a mismatch it throws, and the manager's session key, mode and counter are left
        // unchanged.
        if (!Arrays.equals(randomA, decryptedNewResponse))
            throw new SamException("Received and calculated random number are not the same!");
        else {

            // Builds the session key from the first 4 bytes of randomA, then the first 4 bytes of
            // the SAM random, with that 8-byte sequence repeated once; for example, this gives 16
            // bytes whose two 8-byte halves are equal.
            byte[] samKey = ByteHelper.concat(
                    ByteHelper.subArray(randomA, 0, 4),
                    ByteHelper.subArray(decryptedRandomNumbers, 0, 4),
                    ByteHelper.subArray(randomA, 0, 4),
                    ByteHelper.subArray(decryptedRandomNumbers, 0, 4)
            );

            samManager.setSessionKey(samKey);
            // TDEA authentication always sets PLAIN host mode and resets the command counter. It
            // does not set the host session key or MAC key.
            samManager.setHostMode(SamManagerBase.HostMode.PLAIN);
            samManager.setCommandCounter((short) 0x00);
            LOGGER.debug("Authentication successful.");
        }
    }

    /**
     * kill all authentications or only the PICC
     *
     * @param piccOnly the PICC only flag
     * @throws SamException                   Invalid session state
     * @throws NfcReaderCommunicationException exception regarding the NFC reader itself
     */
    public void killAuthentication(boolean piccOnly) throws SamException, NfcReaderCommunicationException {
        ApduCommand apduCommand;
        // A true piccOnly selects the PICC-only kill command; false selects the command that kills
        // any authentication.
        if (piccOnly) {
            apduCommand = new ApduCommand(AuthLockUnlockCommands.killPiccAuthenticationApduCommand());
        } else {
            apduCommand = new ApduCommand(AuthLockUnlockCommands.killAnyAuthenticationApduCommand());
        }
        // Sent with SM0A, unlike the SM00 used during authentication. The response is not
        // inspected, so failures surface only as exceptions from transmit.
        samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0A);
        LOGGER.debug("Authentication killed.");
    }

}
