/*
 * Runs MIFARE DESFire card operations through a SAM: card commands come from PiccManagerDesFire
 * and are sent by it, while SamManager handles the keys, MACs and cryptograms. A typical operation
 * builds the command, passes it to applySecureMessaging for a MAC or cryptogram, sends it to the
 * card, then gives the status byte and response data to removeSecureMessaging for checking or
 * decryption. The authentication methods record the mode (NATIVE, EV1 or EV2) and an authenticated
 * flag on the card manager. Every later secure-messaging call reads that mode to pick EV2
 * handling, so authentication must come before the other commands. Many methods clear the mode and
 * flag on any exception, which forces a new authentication.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.helper.helpers.crypto.TDEAHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.DesFireException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.PiccManagerDesFire;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.PiccManagerDesFireBase;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu.ApduResponse;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu.CommandHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.authentication.Authentication;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.filemanagement.FileManagerHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.filemanagement.FileManagerProperties.FileNumber;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.keymanagement.KeyManagerProperties.EncryptionType;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.keymanagement.KeyManagerProperties.KeyNumber;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.keymanagement.KeyManagerProperties.KeySet;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.keymanagement.KeyManagerProperties.KeySetMaxKeySize;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.keymanagement.KeyManagerProperties.NumberOfApplicationKeys;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.keymanagement.KeyManagerProperties.NumberOfKeySets;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.PiccCommandHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.desfire.SecureMessaging.CommunicationMode;
import com.evlavel.pcsc.modules.pcsc_core.tools.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.time.StopWatch;

public class CommunicationManagerDesFire {
    private static Logger LOGGER;
    /**
     * Holds the SAM-side session state that later calls rely on: the AV2 EV2 path stores the
     * session keys, transaction identifier and command counter here.
     */
    private final SamManager samManager;
    /**
     * Sends the frames and stores the authentication mode and authenticated flag; the SM calls
     * below read the mode on every call, and the error handlers reset both.
     */
    private final PiccManagerDesFire piccManagerDesFire;
    public CommunicationManagerDesFire(SamManager samManager, PiccManagerDesFire piccManagerDesFire) {
        this.samManager = samManager;
        this.piccManagerDesFire = piccManagerDesFire;
    }

    /**Authenticate card and SAM with AES key - EV1*/
    public byte[] authenticateEv1PiccWithAesKey(KeyNumber keyNumberOnPicc, byte keyNumberOnSam, byte keyVersionOnSam,
                                                byte[] pcdCap2, byte[] diversificationInput) throws SamException, DesFireException, NfcReaderCommunicationException {
        // EV1 AES handshake: the card's challenge goes to the SAM with the EV2 flag false, the
        // SAM's answer goes back to the card, and the card's reply finishes the exchange in the
        // SAM. The pcdCap2 argument plays no part in this flow.
        ApduResponse piccChallenge = piccManagerDesFire.authenticateEv1FirstPart1(keyNumberOnPicc);
        byte[] samResponse = this.samManager.authenticateDesFirePicc(false, keyNumberOnSam, keyVersionOnSam,
                piccChallenge.getData(), diversificationInput, true);
        // The EV2 "following" frame also carries the second round of the EV1 handshake, so both
        // protocols share one continuation method.
        ApduResponse piccResponse = this.piccManagerDesFire.authenticateEv2Following(samResponse);
        samResponse = this.samManager.authenticateDesFirePiccPart2(false, piccResponse.getData());
        // Mode and flag are set only after the SAM accepted the card's reply; if any earlier step
        // throws, the card manager keeps its previous state.
        this.piccManagerDesFire.setAuthenticationMode(Authentication.AuthMode.EV1);
        this.piccManagerDesFire.setIsAuthenticated(true);
        return samResponse;
    }

    /**Authenticate with AES key EV2 - AV3*/
    private byte[] authenticateEv2PiccWithAesKeyOnAv3(KeyNumber keyNumberOnPicc, byte keyNumberOnSam,
                                                      byte keyVersionOnSam, byte[] pcdCap2, byte[] diversificationInput) throws SamException, DesFireException, NfcReaderCommunicationException {
        // AV3 variant of the first EV2 authentication: the SAM runs the whole key exchange itself
        // (EV2 flag true), so no session keys are derived in this class. The method returns
        // whatever the SAM's part-2 call produced.
        ApduResponse piccChallenge = piccManagerDesFire.authenticateEv2FirstPart1(keyNumberOnPicc,
                pcdCap2);
        // The last argument is true here and in the other first-authentication calls, and false in
        // the non-first AV3 path.
        byte[] samResponse = samManager.authenticateDesFirePicc(true, keyNumberOnSam, keyVersionOnSam,
                piccChallenge.getData(), diversificationInput, true);
        ApduResponse piccResponse = piccManagerDesFire.authenticateEv2Following(samResponse);
        samResponse = samManager.authenticateDesFirePiccPart2(true, piccResponse.getData());
        piccManagerDesFire.setAuthenticationMode(Authentication.AuthMode.EV2);
        piccManagerDesFire.setIsAuthenticated(true);
        return samResponse;
    }
    /**Authenticate card and SAM with AES key EV2 - AV2*/
    private byte[] authenticateEv2PiccWithAesKeyOnAv2(KeyNumber keyNumberOnPicc, byte keyNumberOnSam,
                                                      byte keyVersionOnSam, byte[] pcdCap2, byte[] diversificationInput) throws SamException, DesFireException, NfcReaderCommunicationException {
        // AV2 variant: the SAM does only offline decrypt, encrypt and MAC work with the activated
        // key. This method runs the challenge-response itself and derives the EV2 session keys
        // from RndA and RndB.
        ApduResponse piccChallenge = this.piccManagerDesFire.authenticateEv2FirstPart1(keyNumberOnPicc,
                pcdCap2);
        // Loads the SAM key (diversified if input is given) for the offline decrypt, encrypt and
        // MAC calls that follow; later offline calls in this method depend on this activation.
        this.samManager.activateOffline(keyNumberOnSam, keyVersionOnSam, diversificationInput);
        byte[] randomB = this.samManager.decryptOffline(piccChallenge.getData(), true);
        // The card expects RndB rotated with rotLeft; the same rotation is undone on RndA with
        // rotRight when the card's reply is checked.
        byte[] randomBrot = ByteHelper.rotLeft(randomB);
        byte[] randomA = ByteHelper.randomByteArray(16);
        byte[] encAB = this.samManager.encryptOffline(ByteHelper.concat(randomA, randomBrot), true);
        // The second handshake frame is a single 0xAF byte followed by E(RndA || RndB'),
        // ISO-wrapped and sent raw instead of through a secure-messaging helper.
        piccChallenge = this.piccManagerDesFire.transmit(CommandHelper.isoWrap(
                ByteHelper.concat(new byte[]{(byte) 0xAF}, encAB)));
        byte[] samResponse = this.samManager.decryptOffline(piccChallenge.getData(), true);
        // In the decrypted reply, bytes 0..3 are taken as the transaction identifier and bytes
        // 4..19, rotated back, must equal the RndA sent. A mismatch throws before any session
        // state is changed.
        if (!Arrays.equals(randomA,
                ByteHelper.rotRight(ByteHelper.subArray(samResponse, 4, 16)))) {
            throw new SamException("Authentication failed. RndA not equal.");
        }
        this.samManager.setTrasactionIdentifier(ByteHelper.subArray(samResponse, 0, 4));
        // 6 bytes: RndA[2..7] XOR RndB[0..5].
        byte[] xor = ByteHelper.xorArrays(ByteHelper.subArray(randomA, 2, 6),
                ByteHelper.subArray(randomB, 0, 6));
        // Session vector of 32 bytes: a 6-byte constant prefix, RndA[0..1] (2), the XOR (6),
        // RndB[6..15] (10) and RndA[8..15] (8). The encryption vector below differs only in its
        // prefix.
        byte[] macSessionVector = ByteHelper.concat(
                ByteHelper.hexStringToByteArray("5AA500010080"),
                ByteHelper.subArray(randomA, 0, 2),
                xor,
                ByteHelper.subArray(randomB, 6, 10),
                ByteHelper.subArray(randomA, 8, 8));
        byte[] encSessionVector = ByteHelper.concat(
                ByteHelper.hexStringToByteArray("A55A00010080"),
                ByteHelper.subArray(randomA, 0, 2),
                xor,
                ByteHelper.subArray(randomB, 6, 10),
                ByteHelper.subArray(randomA, 8, 8));
        // Each session key is a 16-byte MAC over its vector, computed with the key activated
        // above. The MAC key and encryption key must come from their own vectors, or the card
        // rejects later MACs.
        samManager.setSessionKey(samManager.generateMac(
                true, false, (byte) 16, encSessionVector));
        samManager.setSessionKeyMac(samManager.generateMac(
                true, false, (byte) 16, macSessionVector));
        // A fresh EV2 session starts counting commands at zero; the SAM uses this counter in every
        // later MAC and cryptogram.
        samManager.setCommandCounter((short) 0);
        this.piccManagerDesFire.setAuthenticationMode(Authentication.AuthMode.EV2);
        this.piccManagerDesFire.setIsAuthenticated(true);
        // Returns the decrypted reply after byte 20, that is, after the identifier and RndA, so
        // the result is empty if the reply is exactly 20 bytes.
        return ByteHelper.subArray(samResponse, 20, samResponse.length - 20);
    }

    /**
     * Derives the two AV2 session keys from fixed RndA and RndB values, using the same vector
     * layout as authenticateEv2PiccWithAesKeyOnAv2, and logs them in hex. Nothing is sent to a
     * card; any exception is only logged, never thrown.
     */
    private void test(byte keyNumberOnSam, byte keyVersionOnSam) {
        try {
            byte[] diversificationInput = ByteHelper.hexStringToByteArray("04125D2A347080");
            this.samManager.activateOffline(keyNumberOnSam, keyVersionOnSam, diversificationInput);
            byte[] testRndA = ByteHelper.hexStringToByteArray("876D85B7FC717073AFBF564834F98F1E");
            byte[] testRndB = ByteHelper.hexStringToByteArray("C8DA85E13285999E87E94B27E92E79D7");
            byte[] testXor = ByteHelper.xorArrays(ByteHelper.subArray(testRndA, 2, 6),
                    ByteHelper.subArray(testRndB, 0, 6));
            byte[] testMacSessionVector = ByteHelper.concat(
                    ByteHelper.hexStringToByteArray("5AA500010080"),
                    ByteHelper.subArray(testRndA, 0, 2),
                    testXor,
                    ByteHelper.subArray(testRndB, 6, 10),
                    ByteHelper.subArray(testRndA, 8, 8));
            byte[] testEncSessionVector = ByteHelper.concat(
                    ByteHelper.hexStringToByteArray("A55A00010080"),
                    ByteHelper.subArray(testRndA, 0, 2),
                    testXor,
                    ByteHelper.subArray(testRndB, 6, 10),
                    ByteHelper.subArray(testRndA, 8, 8));
            byte[] encSessionKey = this.samManager.generateMac(true, false, (byte) 16, testEncSessionVector);
            byte[] macSessionKey = this.samManager.generateMac(true, false, (byte) 16, testMacSessionVector);
            LOGGER.debug("encSessionKey: {}", ByteHelper.byteArrayToHexString(encSessionKey));
            LOGGER.debug("macSessionKey: {}", ByteHelper.byteArrayToHexString(macSessionKey));
        } catch (Exception ex) {
            LOGGER.debug("Error {}", ex.getMessage());
        }
    }
    /**Authenticate card and SAM with AES key in EV2 mode*/
    public byte[] authenticateEv2PiccWithAesKey(KeyNumber keyNumberOnPicc, byte keyNumberOnSam,
                                                byte keyVersionOnSam, byte[] pcdCap2, byte[] diversificationInput) throws SamException, DesFireException, NfcReaderCommunicationException {
        // The null check must come first: a Java switch on a null enum throws NullPointerException
        // instead of reaching the default branch.
        if (null == this.samManager.getSamVersion()) {
            throw new SamException("SAM version not supported.");
        }
        // Only AV3 and AV2 SAMs are handled: AV3 lets the SAM run the EV2 exchange, while AV2
        // needs the offline key derivation done here.
        switch (this.samManager.getSamVersion()) {
            case AV3:
                return authenticateEv2PiccWithAesKeyOnAv3(keyNumberOnPicc, keyNumberOnSam, keyVersionOnSam,
                        pcdCap2, diversificationInput);
            case AV2:
                return authenticateEv2PiccWithAesKeyOnAv2(keyNumberOnPicc, keyNumberOnSam, keyVersionOnSam,
                        pcdCap2, diversificationInput);
            default:
                throw new SamException("SAM version not supported.");
        }
    }
    /**Authenticate card and SAM with AES key any time except the first*/
    private byte[] authenticateEv2PiccWithAesKeyNonFirstAv3(KeyNumber keyNumberOnPicc, byte keyNumberOnSam,
                                                            byte keyVersionOnSam, byte[] diversificationInput) throws SamException, DesFireException, NfcReaderCommunicationException {
        // Re-authentication within an existing EV2 session on an AV3 SAM. Authentication mode and
        // flag are not written here; they keep the values from the earlier first authentication.
        ApduResponse piccChallenge = piccManagerDesFire.authenticateEv2NonFirstPart1(keyNumberOnPicc);
        byte[] samResponse = samManager.authenticateDesFirePicc(true, keyNumberOnSam, keyVersionOnSam,
                        piccChallenge.getData(), diversificationInput, false);
        ApduResponse piccResponse = piccManagerDesFire.authenticateEv2Following(samResponse);
        samResponse = samManager.authenticateDesFirePiccPart2(true, piccResponse.getData());
        return samResponse;
    }
    /**Authenticate card and SAM with AES key any time except the first*/
    private byte[] authenticateEv2PiccWithAesKeyNonFirstAv2(KeyNumber keyNumberOnPicc, byte keyNumberOnSam,
                                                            byte keyVersionOnSam, byte[] diversificationInput) throws SamException, DesFireException, NfcReaderCommunicationException {
        // AV2 re-authentication, the same offline exchange as the first one. The decrypted reply
        // is compared at bytes 0..15 (no identifier in front), and the transaction identifier and
        // command counter are left as they were.
        ApduResponse piccChallenge = this.piccManagerDesFire.authenticateEv2NonFirstPart1(keyNumberOnPicc);
        this.samManager.activateOffline(keyNumberOnSam, keyVersionOnSam, diversificationInput);
        byte[] randomB = this.samManager.decryptOffline(piccChallenge.getData(), true);
        byte[] randomBrot = ByteHelper.rotLeft(randomB);
        byte[] randomA = ByteHelper.randomByteArray(16);
        byte[] encAB = this.samManager.encryptOffline(ByteHelper.concat(randomA, randomBrot), true);
        piccChallenge = this.piccManagerDesFire.transmit(CommandHelper.isoWrap(
                ByteHelper.concat(new byte[]{(byte) 0xAF}, encAB)));
        byte[] samResponse = this.samManager.decryptOffline(piccChallenge.getData(), true);
        if (!Arrays.equals(randomA,
                ByteHelper.rotRight(ByteHelper.subArray(samResponse, 0, 16)))) {
            throw new SamException("Authentication failed. RndA not equal.");
        }
        byte[] xor = ByteHelper.xorArrays(ByteHelper.subArray(randomA, 2, 6),
                ByteHelper.subArray(randomB, 0, 6));
        byte[] macSessionVector = ByteHelper.concat(
                ByteHelper.hexStringToByteArray("5AA500010080"),
                ByteHelper.subArray(randomA, 0, 2),
                xor,
                ByteHelper.subArray(randomB, 6, 10),
                ByteHelper.subArray(randomA, 8, 8));
        byte[] encSessionVector = ByteHelper.concat(
                ByteHelper.hexStringToByteArray("A55A00010080"),
                ByteHelper.subArray(randomA, 0, 2),
                xor,
                ByteHelper.subArray(randomB, 6, 10),
                ByteHelper.subArray(randomA, 8, 8));
        // New session keys replace the old ones, derived with the same 32-byte vector layout as in
        // the first authentication.
        this.samManager.setSessionKey(this.samManager.generateMac(true, false, (byte) 16, encSessionVector));
        this.samManager.setSessionKeyMac(this.samManager.generateMac(true, false, (byte) 16, macSessionVector));
        this.piccManagerDesFire.setAuthenticationMode(Authentication.AuthMode.EV2);
        this.piccManagerDesFire.setIsAuthenticated(true);
        // This path returns null; callers receive no SAM output from an AV2 re-authentication.
        return null;
    }
    /**
     * Same dispatch as authenticateEv2PiccWithAesKey, including the null check that must come
     * before the switch.
     */
    public byte[] authenticateEv2PiccWithAesKeyNonFirst(KeyNumber keyNumberOnPicc, byte keyNumberOnSam,
                                                        byte keyVersionOnSam, byte[] diversificationInput) throws SamException, DesFireException, NfcReaderCommunicationException {
        if (null == this.samManager.getSamVersion()) {
            throw new SamException("SAM version not supported.");
        }
        switch (this.samManager.getSamVersion()) {
            case AV3:
                return authenticateEv2PiccWithAesKeyNonFirstAv3(keyNumberOnPicc, keyNumberOnSam, keyVersionOnSam,
                        diversificationInput);
            case AV2:
                return authenticateEv2PiccWithAesKeyNonFirstAv2(keyNumberOnPicc, keyNumberOnSam, keyVersionOnSam,
                        diversificationInput);
            default:
                throw new SamException("SAM version not supported.");
        }
    }
    /**Authenticate card and SAM with TDEA key*/
    public void authenticatePiccWithTdeaKey(KeyNumber keyNumberOnPicc, byte piccKeyNumberOnSam, byte piccKeyVersionOnSam) throws SamException, DesFireException, NfcReaderCommunicationException {
        // Native (legacy) authentication with a TDEA key stored in the SAM: no diversification
        // input is passed, the EV2 flag is false, and the SAM's part-2 output is not returned.
        ApduResponse piccChallenge = this.piccManagerDesFire.authenticateNative(keyNumberOnPicc);
        byte[] samResponse = this.samManager.authenticateDesFirePicc(false, piccKeyNumberOnSam, piccKeyVersionOnSam,
                piccChallenge.getData(), null, true);
        ApduResponse piccResponse = this.piccManagerDesFire.authenticateEv2Following(samResponse);
        this.samManager.authenticateDesFirePiccPart2(false, piccResponse.getData());
        this.piccManagerDesFire.setAuthenticationMode(Authentication.AuthMode.NATIVE);
        this.piccManagerDesFire.setIsAuthenticated(true);
    }
    /**Authenticate card and SAM with TDEA key*/
    public void authenticatePiccWithTdeaKey(KeyNumber keyNumberOnPicc,
                                            byte[] key) throws SamException, DesFireException, NfcReaderCommunicationException {
        // Software variant of the native TDEA handshake: the key is given in plain and encryption
        // runs on this host through TDEAHelper, so the SAM is not involved.
        ApduResponse piccChallenge = piccManagerDesFire.authenticateNative(keyNumberOnPicc);
        // Only status 90 00 continues; any other status throws with the status in hex before the
        // key is used.
        if (!Arrays.equals(piccChallenge.getStatus(),
                new byte[]{(byte) 0x90, (byte) 0x00})) {
            throw new DesFireException("Authentication part 1 failed. Response: "
                    + ByteHelper.byteArrayToHexString(piccChallenge.getStatus()));
        }
        // expand a 16 byte two-key TDEA key to the three-key form
        if (key.length == 16) {
            // A 16-byte key K1||K2 becomes the 24-byte K1||K2||K1. Keys of any other length are
            // passed to TDEAHelper unchanged.
            key = ByteHelper.concat(key, ByteHelper.subArray(key, 0, 8));
        }
        // The first data byte of the challenge is skipped and the rest decrypted to RndB. RndA is
        // then drawn at the same length, so both halves of the reply match.
        byte[] randomB = TDEAHelper.decrypt(ByteHelper.subArray(piccChallenge.getData(), 1,
                piccChallenge.getData().length - 1), key);
        byte[] randomBcrtica = ByteHelper.rotLeft(randomB);
        byte[] randomA = ByteHelper.randomByteArray(randomB.length);
        byte[] randomAB = ByteHelper.concat(randomA, randomBcrtica);
        // The still-encrypted challenge serves as IV for encrypting RndA || rotated RndB, chaining
        // the host's cryptogram onto the card's.
        byte[] encryptedRndAb = TDEAHelper.encrypt(
                randomAB, key, ByteHelper.subArray(piccChallenge.getData(),
                        1, piccChallenge.getData().length - 1));
        ApduResponse piccResponse = piccManagerDesFire.authenticateEv2Following(encryptedRndAb);
        // The IV for the card's reply is the 8 bytes at offset 8 of the host cryptogram, which for
        // a 16-byte cryptogram is its last block.
        byte[] iV = ByteHelper.subArray(encryptedRndAb, 8, 8);
        // The card's reply (first byte skipped) decrypts to a rotated RndA; rotRight undoes the
        // rotation so it can be compared with the RndA sent.
        byte[] recvRandomA = ByteHelper.rotRight(TDEAHelper.decrypt(ByteHelper.subArray(piccResponse.getData(),
                        1, piccResponse.getData().length - 1),
                key, iV));
        if (!Arrays.equals(randomA, recvRandomA)) {
            throw new DesFireException("Received and calculated random number are not the same!");
        }
        this.piccManagerDesFire.setAuthenticationMode(Authentication.AuthMode.NATIVE);
        this.piccManagerDesFire.setIsAuthenticated(true);
    }
    /**Select application with given applicationId*/
    public void selectApplication(byte[] applicationId) throws SamException, DesFireException, NfcReaderCommunicationException {
        // Builds the select command with no second application identifier.
        byte[] selectAppCommand = this.piccManagerDesFire.getSelectApplicationCommand(applicationId, null);
        // With no session, the SAM is still told to treat the next exchange as plain (offset 0,
        // flag 1), which keeps its secure-messaging state in step with the card. If a session
        // exists, this step is skipped.
        if(!this.piccManagerDesFire.isIsAuthenticated()) {
            this.samManager.applySecureMessaging(this.piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV2,
                    CommunicationMode.PLAIN, (byte) 0, (byte) 1, null);
        }
        this.piccManagerDesFire.transmitPlainSecureMessage(selectAppCommand, false, true);
    }

    /**Get application IDs*/
    public byte[] getApplicationIds() throws SamException, DesFireException, NfcReaderCommunicationException {
        // Reads every application identifier, following continuation frames. The MAC is checked
        // once over the joined data and stripped before return.
        byte[] getAppIdsCommand = piccManagerDesFire.getApplicationIdsCommand();
        ApduResponse result;
        StopWatch stopWatch = new StopWatch();
        LOGGER.debug("get application command: "+ByteHelper.byteArrayToHexString(getAppIdsCommand));
        stopWatch.start();
        // The MAC over the command is requested under every mode, but it is sent only when the
        // mode is not EV1.
        byte[] cmac = samManager.applySecureMessaging(piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV2,
                                                            CommunicationMode.CMAC, (byte) 0x06, (byte) 0, getAppIdsCommand);
        stopWatch.stop();
        LOGGER.debug("getApplication IDs CMAC: {} ns", stopWatch.getNanoTime());
        // Under EV1 the command goes out without a MAC; any other mode, including null, takes the
        // CMAC branch.
        if (piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV1) {
            result = piccManagerDesFire.transmitPlainSecureMessage(getAppIdsCommand, false, true);
        } else {
            result = piccManagerDesFire.transmitCmacSecureMessage(getAppIdsCommand, cmac, false, true);
        }

        // More IDs follow while the card answers 91 AF. The MAC ends the last frame, so the SAM
        // checks the joined data once, after the last frame's second status byte.
        byte[] apps = result.getData();
        while (Arrays.equals(result.getStatus(), new byte[]{(byte) 0x91, (byte) 0xAF})) {
            result = piccManagerDesFire.transmitPlainSecureMessage(new byte[]{(byte) 0xAF}, false, true);
            apps = ByteHelper.concat(apps, result.getData());
        }
        stopWatch.reset();
        stopWatch.start();
        // The SAM receives the final status byte followed by all collected data; for a single
        // frame ending 91 00 that is 00 || data || MAC.
        samManager.removeSecureMessaging(piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV2,
                                            CommunicationMode.CMAC, ByteHelper.concat(new byte[]{result.getStatus()[1]}, apps));
        stopWatch.stop();
        LOGGER.debug("getApplication IDs CMAC on response: {} ns", stopWatch.getNanoTime());
        // The joined data must carry at least the 8 MAC bytes.
        return ByteHelper.subArray(apps, 0, apps.length - 8);
    }

    /**Create application*/
    public void createApplication(byte[] applicationId, KeyNumber changeKey, boolean changeableAppKeySettingsEnabled,
                                  boolean createFileByMasterKeyDisabled, boolean getAccessConfigByMasterKeyDisabled,
                                  boolean changeMasterKeyEnabled, EncryptionType keyType, boolean isoFileIdentifiersEnabled,
                                  boolean keySett3Enabled, NumberOfApplicationKeys numberOfApplicationKeys,
                                  boolean applicationSpecificCapabilitiesEnabled,
                                  boolean applicationSpecificVcKeysEnabled, boolean applicationKeySetsEnabled, byte aksVersion, NumberOfKeySets numberOfKeySets,
                                  KeySetMaxKeySize maxKeySize, KeyNumber rollKeyNumber, byte[] isoFileId, byte[] isoDfName,
                                  CommunicationMode communicationMode) throws SamException,
                                DesFireException, NfcReaderCommunicationException {
        // Packs the boolean and enum options into the three key-setting bytes and the key-set
        // settings byte. All four are computed before the key-set check, so invalid flag
        // combinations surface from FileManagerHelper first.
        byte keySett1 = FileManagerHelper.getKeySett1(changeKey, changeableAppKeySettingsEnabled, createFileByMasterKeyDisabled,
                                                        getAccessConfigByMasterKeyDisabled, changeMasterKeyEnabled);
        byte keySett2 = FileManagerHelper.getKeySett2(keyType, isoFileIdentifiersEnabled,
                                                        keySett3Enabled, numberOfApplicationKeys);
        byte keySett3 = FileManagerHelper.getKeySett3(applicationSpecificCapabilitiesEnabled,
                                                            applicationSpecificVcKeysEnabled, applicationKeySetsEnabled);
        byte applicationKeySetSettings = FileManagerHelper.getAppKeySetSettings(rollKeyNumber);
        // Rejects a key-set count greater than the number of KeySet constants before anything is
        // sent to the card.
        if(numberOfKeySets.getValue() > KeySet.values().length) {
            throw new DesFireException("Number of Key sets is to big.");
        }
        ApduResponse result;
        // EV1 builds the command without key-set count and maximum key size (both null) and
        // transmits it plain. Other modes include both fields and append the SAM's MAC or
        // cryptogram.
        if (piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV1) {
            byte[] createAppCommand = piccManagerDesFire.getCreateApplicationCommand(applicationId, keySett1, keySett2,
                    keySett3, aksVersion, null, null, applicationKeySetSettings, isoFileId, isoDfName);
            samManager.applySecureMessaging(piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV2,
                    communicationMode, (byte) 0x06, (byte) 0, createAppCommand);
            result = piccManagerDesFire.transmitPlainSecureMessage(createAppCommand, false, true);
        } else {
            byte[] createAppCommand = piccManagerDesFire.getCreateApplicationCommand(applicationId, keySett1, keySett2, keySett3, aksVersion, numberOfKeySets,
                    maxKeySize, applicationKeySetSettings, isoFileId, isoDfName);
            byte[] createAppSmCommand = samManager.applySecureMessaging(piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV2,
                    communicationMode, (byte) 0x06, (byte) 0, createAppCommand);
            result = piccManagerDesFire.transmitCmacSecureMessage(createAppCommand, createAppSmCommand, false, true);
        }
        // The response check puts a zero byte in front of the data, where other methods put the
        // second status byte. It runs under both modes with the caller's communicationMode.
        samManager.removeSecureMessaging(piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV2,
                communicationMode, ByteHelper.concat(new byte[]{0}, result.getData()));
    }

    /**Delete application*/
    public void deleteApplication(byte[] applicationId, CommunicationMode communicationMode) throws SamException, DesFireException, NfcReaderCommunicationException {
        // Deletes an application using the caller's communication mode for both the outgoing SAM
        // output and the check of the response, which is prefixed with a zero byte.
        byte[] deleteAppCommand = piccManagerDesFire.getDeleteApplicationCommand(applicationId);
        byte[] createAppSmCommand = samManager.applySecureMessaging(piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV2,
                communicationMode, (byte) 0x06, (byte) 0, deleteAppCommand);
        ApduResponse result = piccManagerDesFire.transmitCmacSecureMessage(deleteAppCommand, createAppSmCommand, false, true);
        samManager.removeSecureMessaging(piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV2,
                communicationMode, ByteHelper.concat(new byte[]{0}, result.getData()));
    }

    /**Get file DF names*/
    public List<byte[]> getDfNames() throws SamException, DesFireException, NfcReaderCommunicationException {
        // Collects DF names frame by frame: each continuation frame is one list entry, and the
        // final frame carries the trailing 8 MAC bytes.
        byte[] getDfNamesCommand = piccManagerDesFire.getDfNamesCommand();
        byte[] cmac = samManager.applySecureMessaging(piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV2,
                CommunicationMode.CMAC, (byte) 0x00, (byte) 0, getDfNamesCommand);
        ApduResponse result = piccManagerDesFire.transmitCmacSecureMessage(getDfNamesCommand, cmac, false, true);
        List<byte[]> dfNames = new ArrayList<>();
        byte[] files = new byte[0];
        // Each 91 AF frame is stored both as its own entry and in the running concatenation before
        // the next frame is requested with a single 0xAF byte.
        while (Arrays.equals(result.getStatus(), new byte[]{(byte) 0x91, (byte) 0xAF})) {
            files = ByteHelper.concat(files, result.getData());
            dfNames.add(result.getData());
            result = piccManagerDesFire.transmitPlainSecureMessage(new byte[]{(byte) 0xAF}, false, true);
        }
        // Example: frames D1 (91 AF) then D2||MAC (91 00) give the list [D1, D2]; the SAM checks
        // 00 || D1 || D2 || MAC.
        if (Arrays.equals(result.getStatus(), new byte[]{(byte) 0x91, (byte) 0x00})) {
            dfNames.add(ByteHelper.subArray(result.getData(), 0, result.getData().length - 8));
            samManager.removeSecureMessaging(piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV2,
                    CommunicationMode.CMAC, ByteHelper.concat(new byte[]{result.getStatus()[1]},
                            ByteHelper.concat(files, result.getData())));
        } else {
            // Any final status other than 91 00 returns null instead of a list, and the SAM never
            // sees the response.
            return null;
        }
        return dfNames;
    }

    /**Create standard data file or backup data file*/
    public void createUnstructedFile(boolean backupEnabled, FileNumber fileId, byte[] isoFileId,
                                     PiccManagerDesFireBase.COMMUNICATION_MODE_ENUM communicaionMode, boolean secondaryApplicationEnabled,
                                     boolean additionalAccessRightsEnabled, KeyNumber readAccess, KeyNumber writeAccess,
                                     KeyNumber readWriteAccess, KeyNumber changeAccess, byte[] fileSize) throws SamException,
                                        DesFireException, NfcReaderCommunicationException {
        // Builds the standard or backup data file command (backupEnabled selects which), MACs it
        // through the SAM and sends it. The card's response is not passed back to the SAM and
        // nothing is returned.
        byte[] createFileCommand = piccManagerDesFire.getCreateUnstructedFileCommand(backupEnabled, fileId, isoFileId,
                secondaryApplicationEnabled,additionalAccessRightsEnabled, communicaionMode, readAccess,
                writeAccess, readWriteAccess, changeAccess, fileSize);
        byte[] cmac = samManager.applySecureMessaging(piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV2,
                CommunicationMode.CMAC, (byte) 0x00, (byte) 0, createFileCommand);
        piccManagerDesFire.transmitCmacSecureMessage(createFileCommand, cmac, false, true);
    }

    /**Create cyclic record file*/
    public void createCyclicRecordFile(byte fileId, byte[] isoFileId, PiccManagerDesFireBase.COMMUNICATION_MODE_ENUM communicaionMode, boolean secondaryApplicationEnabled,
                                       boolean additionalAccessRightsEnabled, KeyNumber readAccess,
                                       KeyNumber writeAccess, KeyNumber readWriteAccess, KeyNumber changeAccess,
                                       byte[] recordSize, byte[] maxNumberOfRecords) throws SamException,
                                        DesFireException, NfcReaderCommunicationException {
        // Same build, MAC and send sequence as the other create-file methods, but for a cyclic
        // record file sized by record size and maximum record count.
        byte[] createCyclicRecordFile = piccManagerDesFire.getCreateCyclicRecordFileCommand(fileId, isoFileId, secondaryApplicationEnabled,
              additionalAccessRightsEnabled, communicaionMode, readAccess, writeAccess, readWriteAccess,
              changeAccess, recordSize, maxNumberOfRecords);
        byte[] cmac = samManager.applySecureMessaging(piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV2,
                CommunicationMode.CMAC, (byte) 0x00, (byte) 0, createCyclicRecordFile);
        piccManagerDesFire.transmitCmacSecureMessage(createCyclicRecordFile, cmac, false, true);
    }

    /**Create linear record file*/
    public void createLinearRecordFile(byte fileId, byte[] isoFileId, PiccManagerDesFireBase.COMMUNICATION_MODE_ENUM communicaionMode, boolean secondaryApplicationEnabled,
                                       boolean additionalAccessRightsEnabled, KeyNumber readAccess,
                                       KeyNumber writeAccess, KeyNumber readWriteAccess, KeyNumber changeAccess,
                                       byte[] recordSize, byte[] maxNumberOfRecords) throws SamException,
                                        DesFireException, NfcReaderCommunicationException {
        // Linear record file counterpart of createCyclicRecordFile, using the same argument order.
        byte[] createLinearRecordFile = this.piccManagerDesFire.getCreateLinearRecordFileCommand(fileId, isoFileId, secondaryApplicationEnabled,
                additionalAccessRightsEnabled, communicaionMode, readAccess, writeAccess, readWriteAccess, changeAccess,
                recordSize, maxNumberOfRecords);
        byte[] cmac = this.samManager.applySecureMessaging(this.piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV2,
                CommunicationMode.CMAC, (byte) 0x00, (byte) 0, createLinearRecordFile);
        this.piccManagerDesFire.transmitCmacSecureMessage(createLinearRecordFile, cmac, false, true);
    }

    /**Delete file*/
    public void deleteFile(FileNumber fileNumber, boolean secondaryApplicationEnabled) throws
                                                DesFireException, SamException, NfcReaderCommunicationException, Exception {
        // Deletes a file with a MAC from the SAM; the card's response is not checked through the
        // SAM.
        byte[] deleteFileCommand = piccManagerDesFire.getDeleteFileCommand(fileNumber, secondaryApplicationEnabled);
        byte[] cmac = samManager.applySecureMessaging(piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV2,
                CommunicationMode.CMAC,
                (byte) 0x00,
                (byte) 0, deleteFileCommand);
        piccManagerDesFire.transmitCmacSecureMessage(deleteFileCommand, cmac, false, true);
    }

    /**Get file IDs*/
    public byte[] getFileIds() throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        // The file ID list is returned with its trailing 8 MAC bytes cut off, without a SAM check.
        // The response must therefore hold at least 8 bytes.
        byte[] getFileIdsCommand = piccManagerDesFire.getFileIdsCommand();
        byte[] cmac = samManager.applySecureMessaging(piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV2,
                CommunicationMode.CMAC, (byte) 0x00, (byte) 0, getFileIdsCommand);
        ApduResponse response = piccManagerDesFire.transmitCmacSecureMessage(getFileIdsCommand, cmac, false, true);
        return ByteHelper.subArray(response.getData(), 0, response.getData().length - 8);
    }

    /**Get file settings*/
    public byte[] getFileSettings(FileNumber fileNumber, boolean secondaryApplicationEnabled) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        // Unlike getFileIds, the response MAC is checked by the SAM (final status byte || data)
        // before the 8 MAC bytes are removed from the returned settings.
        byte[] getFileSettingsCommand = piccManagerDesFire.getFileSettingsCommand(fileNumber, secondaryApplicationEnabled);
        byte[] cmac = samManager.applySecureMessaging(piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV2,
                CommunicationMode.CMAC, (byte) 0x00, (byte) 0, getFileSettingsCommand);
        ApduResponse response = piccManagerDesFire.transmitCmacSecureMessage(getFileSettingsCommand, cmac, false, true);
        samManager.removeSecureMessaging(piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV2,
                CommunicationMode.CMAC, ByteHelper.concat(new byte[]{response.getStatus()[1]}, response.getData()));
        return ByteHelper.subArray(response.getData(), 0, response.getData().length - 8);
    }

    /**Change file settings*/
    public byte[] changeFileSettings(FileNumber fileNumber, boolean secondaryApplicationEnabled,
                                     CommunicationMode commMode, KeyNumber readKey,
                                     KeyNumber writeKey, KeyNumber rwKey, KeyNumber changeKey) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        // The new settings are sent fully protected: only the first 2 command bytes travel in
        // clear, so the value 2 given to the SAM matches that header length, as in write, which
        // passes header.length in the same place.
        byte[] getFileChangeSettingsCommand = piccManagerDesFire.getFileChangeSettingsCommand(fileNumber, secondaryApplicationEnabled,
                commMode, readKey, writeKey, rwKey, changeKey);
        byte[] encCommand = samManager.applySecureMessaging(piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV2,
                CommunicationMode.FULL_PROTECTION, (byte) 0x02, (byte) 1, getFileChangeSettingsCommand);
        ApduResponse response = piccManagerDesFire.transmitFullSecureMessage(ByteHelper.subArray(getFileChangeSettingsCommand, 0, 2),
                encCommand, false, true);
        // The response is checked in CMAC mode, and the SAM's output from that check is what the
        // caller gets back.
        return samManager.removeSecureMessaging(piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV2,
                CommunicationMode.CMAC, ByteHelper.concat(new byte[]{response.getStatus()[1]}, response.getData()));
    }

    /**Update ATS*/
    public void updateAts(byte cardVersion) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        // The settings are a fixed byte prefix followed by the caller's card version byte, sent as
        // configuration option 0x02.
        byte[] settings = ByteHelper.concat(ByteHelper.hexStringToByteArray("077577810280"),
                new byte[]{cardVersion});
        byte[] getUpdateAtsCommand = piccManagerDesFire.getSetCardConfigurationSettingsCommand((byte) 0x02, settings);
        // As with changeFileSettings, the 2-byte header stays in clear and the rest of the command
        // is encrypted by the SAM.
        byte[] encCommand = samManager.applySecureMessaging(piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV2,
                CommunicationMode.FULL_PROTECTION, (byte) 0x02, (byte) 1, getUpdateAtsCommand);
        ApduResponse response = piccManagerDesFire.transmitFullSecureMessage(ByteHelper.subArray(getUpdateAtsCommand, 0, 2),
                encCommand, false, true);
        samManager.removeSecureMessaging(piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV2,
                CommunicationMode.CMAC, ByteHelper.concat(new byte[]{response.getStatus()[1]}, response.getData()));
    }

    /**Change DesFire card key*/
    public void changeDesFirePiccKey(boolean isEv2Enabled,
                                     boolean isTargetKeyEv2,
                                     byte oldPiccKeyNumberOnSam,
                                     byte oldPiccKeyVersionOnSam,
                                     byte newPiccKeyNumberOnSam,
                                     byte newPiccKeyVersionOnSam,
                                     KeyNumber keyNumberOnPicc,
                                     Byte piccKeySetNumber,
                                     boolean isAesKey4PiccMasterKey,
                                     boolean av2DiversificationMethodEnabled,
                                     boolean oneRoundEncryptionOldKeyEnabled,
                                     boolean oneRoundEncryptionNewKeyEnabled,
                                     boolean diversificationCurrentKeyEnabled,
                                     boolean diversificationNewKeyEnabled,
                                     boolean includeKeyTypeEnabled,
                                     boolean piccTargetEqualPiccAuthenticated,
                                     byte[] diversificationInput) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        try {
            // Only when neither EV2 flag is set is the diversification input right-padded with
            // zeros to 16 bytes. Example: 7 bytes gain 9 zero bytes. Input longer than 16 makes
            // the array size negative, throwing NegativeArraySizeException, which the catch below
            // turns into a reset.
            if(!isEv2Enabled && !isTargetKeyEv2) {
                if(diversificationInput != null && diversificationInput.length != 16) {
                    diversificationInput = ByteHelper.concat(diversificationInput, new byte[16-diversificationInput.length]);
                }
            }

            // The SAM builds the whole change-key cryptogram from the old and new SAM keys and the
            // diversification options; this class only adds the command header.
            byte[] samResponse = this.samManager.changeDesFirePiccKey(oldPiccKeyNumberOnSam, oldPiccKeyVersionOnSam, newPiccKeyNumberOnSam, newPiccKeyVersionOnSam,
                    keyNumberOnPicc.getValue(), piccKeySetNumber, av2DiversificationMethodEnabled, oneRoundEncryptionOldKeyEnabled, oneRoundEncryptionNewKeyEnabled,
                    diversificationCurrentKeyEnabled, diversificationNewKeyEnabled, includeKeyTypeEnabled, piccTargetEqualPiccAuthenticated, diversificationInput);
            byte bKeyNumberOnPicc = keyNumberOnPicc.getValue();
            if (isAesKey4PiccMasterKey) {
                // Byte arithmetic wraps: 0x81 is -127 as a byte, and -127 - 0x80 = -255 narrows
                // back to 0x01, so 0x80 to 0x8F map to 0x00 to 0x0F.
                bKeyNumberOnPicc -= 0x80;
            }
            byte piccKeyNumberReference;
            // A null key-set number means key set 0 in the EV2 header.
            if (piccKeySetNumber == null) {
                piccKeyNumberReference = 0x00;
            }
            else {
                piccKeyNumberReference = piccKeySetNumber;
            }
            ApduResponse piccResponse;
            // Without EV2 the header is C4 and the key number; with EV2 it is C6, the key-set
            // reference and the key number. The SAM cryptogram follows in both cases.
            if(!isEv2Enabled) {
                LOGGER.debug("change picc key apdu: {}", ByteHelper.byteArrayToHexString(ByteHelper.concat(new byte[]{(byte) 0xC4, bKeyNumberOnPicc}, samResponse)));
                piccResponse = this.piccManagerDesFire.transmitFullSecureMessage(new byte[]{(byte) 0xC4, bKeyNumberOnPicc}, samResponse, false, true);
            } else {
                LOGGER.debug("change picc key apdu: {}", ByteHelper.byteArrayToHexString(ByteHelper.concat(new byte[]{(byte) 0xC6, piccKeyNumberReference, bKeyNumberOnPicc}, samResponse)));
                piccResponse = this.piccManagerDesFire.transmitFullSecureMessage(new byte[]{(byte) 0xC6, piccKeyNumberReference, bKeyNumberOnPicc}, samResponse, false, true);
            }
            LOGGER.debug("Change picc key response: " + ByteHelper.byteArrayToHexString(piccResponse.getStatus()));
        } catch(DesFireException | SamException ex) {
            // On any failure the session is no longer usable, so the mode and flag are cleared
            // before rethrowing; the second catch arm does the same for every other exception.
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        } catch (Exception ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        }
    }

    /**Read data from file*/
    public byte[] readDataDesFire(CommunicationMode communicationMode, boolean isoChainingEnabled,
                                  boolean isoWrapEnabled, FileNumber fileNumber,
                                  boolean secondaryApplicationEnabled, byte[] offset, byte[] length) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        // Builds the read command and leaves transmission, frame collection and SM handling to
        // read().
        byte[] getReadDataCommand = piccManagerDesFire.getReadDataCommand(isoChainingEnabled, fileNumber,
                secondaryApplicationEnabled, offset, length);
        return read(communicationMode, getReadDataCommand, isoChainingEnabled, isoWrapEnabled);
    }

    /**Write data to file*/
    public void writeDataDesFire(CommunicationMode communicationMode, boolean isoChainingEnabled,
                                 boolean isoWrapEnabled, FileNumber fileNumber,
                                 boolean secondaryApplicationEnabled, byte[] offset, byte[] length,
                                 byte[] data) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        // Times the whole build-and-write and logs the file number, length and elapsed
        // milliseconds. Unlike writeRecord, errors here are not caught in this method, though
        // write() itself resets the session.
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        byte[] getWriteDataCommand = piccManagerDesFire.getWriteDataCommand(isoChainingEnabled, fileNumber,
                secondaryApplicationEnabled, offset, length, data);
        write(communicationMode, getWriteDataCommand, isoChainingEnabled, isoWrapEnabled);
        stopWatch.stop();
        LOGGER.debug("writing file: "+fileNumber.getValue()+"("+ByteHelper.byteArrayToHexString(length)+") -> "+stopWatch.getTime());
    }

    /**Commit transaction*/
    public byte[] commitTransaction(boolean returnTmcAndTmv) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        try {
            // The returnTmcAndTmv flag is passed to the command builder, and the method returns
            // the response data without its last 8 bytes. Those bytes must therefore be present.
            byte[] commitTransactionCommand = piccManagerDesFire.getCommitTransactionCommand(returnTmcAndTmv);
            byte[] cmac = samManager.applySecureMessaging(piccManagerDesFire.getAuthenticationMode() ==  Authentication.AuthMode.EV2,
                    CommunicationMode.CMAC, (byte) 0x06, (byte) 0, commitTransactionCommand);
            ApduResponse response;
            // Same EV1 rule as getApplicationIds: plain under EV1, MAC appended otherwise; the
            // response MAC is not checked here.
            if (piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV1) {
                response = piccManagerDesFire.transmitPlainSecureMessage(commitTransactionCommand, false, true);
            } else {
                response = piccManagerDesFire.transmitCmacSecureMessage(commitTransactionCommand, cmac, false, true);
            }
            return ByteHelper.subArray(response.getData(), 0, response.getData().length - 8);
        } catch(DesFireException | SamException ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        } catch (Exception ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        }
    }

    /**Abort transaction*/
    public void abortTransaction() throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        try {
            // Aborts the transaction with a MAC appended in every mode, including EV1, and resets
            // the session on failure.
            byte[] getAbortTransacionCommand = piccManagerDesFire.getAbortTransactionCommand();
            byte[] cmac = samManager.applySecureMessaging(piccManagerDesFire.getAuthenticationMode() ==  Authentication.AuthMode.EV2,
                    CommunicationMode.CMAC, (byte) 0x06, (byte) 0, getAbortTransacionCommand);
            piccManagerDesFire.transmitCmacSecureMessage(getAbortTransacionCommand, cmac, false, true);
        } catch(DesFireException | SamException ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        } catch (Exception ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        }
    }

    /**Create transaction mac file*/
    public void createTransactionMacFile(byte keyNumberOnSam, byte keyVersionOnSam,
                                         FileNumber fileNumber,
                                         PiccManagerDesFireBase.COMMUNICATION_MODE_ENUM fileOptions,
                                         KeyNumber readAccessKey, KeyNumber readWriteAccessKey,
                                         KeyNumber changeAccessKey, byte[] diversificationInput) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        try {
            // The access-rights bytes are packed once and used both in the SAM cryptogram and in
            // the command header, so both agree.
            byte[] accessRights = PiccCommandHelper.getCreateTransactionMacFileAccessRights(readAccessKey,
                    readWriteAccessKey, changeAccessKey);
            // The SAM produces the protected part from its key, the file number, options and
            // access rights; the card manager builds the plain header, and
            // transmitFullSecureMessage joins them.
            byte[] cryptogram = this.samManager.createTransactionMacFile(keyNumberOnSam, keyVersionOnSam,
                    fileNumber.getValue(), fileOptions, accessRights, diversificationInput);
            byte[] createTransactionMacFileCommand = this.piccManagerDesFire.getCreateTransactionMacFileCommand(fileNumber, fileOptions, accessRights);
            LOGGER.debug("Create Transaction mac file command: " + ByteHelper.byteArrayToHexString(createTransactionMacFileCommand));
            ApduResponse piccResponse = this.piccManagerDesFire.transmitFullSecureMessage(
                    createTransactionMacFileCommand, cryptogram, false, true);
            LOGGER.debug("Create Transaction mac file response: " + ByteHelper.byteArrayToHexString(piccResponse.getStatus()));
            // Waits 5 ms after the card answers before returning.
            Thread.sleep(5);
        } catch(DesFireException | SamException ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        } catch (Exception ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        }
    }

    /**Commit reader id*/
    public void commitReaderId() throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        try {
            // Two-part exchange: the SAM's first output becomes the command data, and the card's
            // answer goes back to the SAM as its second part.
            byte[] samResponse = this.samManager.commitReaderIdPart1(null);
            byte[] commitReaderIdCommand = this.piccManagerDesFire.getCommitReaderIdCommand(samResponse);
            ApduResponse response;
            // If the card rejects the command, the SAM still gets the native status byte so its
            // part 2 completes before the exception is rethrown.
            try {
                response = this.piccManagerDesFire.transmitPlainSecureMessage(commitReaderIdCommand, false, true);
            } catch(DesFireException e) {
                this.samManager.commitReaderIdPart2(new byte[]{e.getNativeResponseStatus()});
                throw e;
            }
            // On success the SAM receives the second status byte followed by the response data.
            this.samManager.commitReaderIdPart2(ByteHelper.concat(new byte[]{response.getStatus()[1]},
                    response.getData()));
        } catch(DesFireException | SamException ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        } catch (Exception ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        }
    }

    /**Read record*/
    public byte[] readRecords(CommunicationMode communicationMode, boolean isoChainingEnabled,
                              boolean isoWrapEnabled, FileNumber fileNumber,
                              boolean secondaryApplicationEnabled, byte[] recordNumber, byte[] recordCount) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        try {
            // Builds a read-records command from record number and count and reads it through the
            // same path as readDataDesFire; unlike that method it resets the session on errors.
            byte[] getReadRecordsCommand = piccManagerDesFire.getReadRecordsCommand(isoChainingEnabled, fileNumber,
                    secondaryApplicationEnabled, recordNumber, recordCount);
            return read(communicationMode, getReadRecordsCommand, isoChainingEnabled, isoWrapEnabled);
        } catch(DesFireException | SamException ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        } catch (Exception ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        }
    }


    private byte[] read(CommunicationMode communicationMode, byte[] command,
                        boolean isoChainingEnabled, boolean isoWrapEnabled) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        // Shared reader for the three communication modes. A null mode throws NullPointerException
        // from the switch, which the generic catch turns into a session reset.
        try {
            byte[] result;
            ApduResponse response;
            byte[] cmac, decryptedData;
            StopWatch secureMessagingStopWatch = new StopWatch();
            StopWatch transmitStopWatch = new StopWatch();
            switch (communicationMode) {
                case PLAIN:
                    // Plain read: the SAM is told to treat this exchange as plain, then frames are
                    // collected while the card answers 91 AF.
                    this.samManager.applySecureMessaging(piccManagerDesFire.getAuthenticationMode() ==  Authentication.AuthMode.EV2,
                            CommunicationMode.PLAIN, (byte) 0, (byte) 1, null);
                    response = piccManagerDesFire.transmitPlainSecureMessage(command, isoChainingEnabled, isoWrapEnabled);
                    result = response.getData();
                    while (Arrays.equals(response.getStatus(), new byte[]{(byte) 0x91, (byte) 0xAF})) {
                        response = piccManagerDesFire.transmitPlainSecureMessage(new byte[]{(byte) 0xAF},
                                                                                    isoChainingEnabled, isoWrapEnabled);
                        result = ByteHelper.concat(result, response.getData());
                    }
                    // Under EV1 the joined data still ends with 8 MAC bytes, which are cut off
                    // without a check; other modes return the data whole.
                    if (piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV1) {
                        result = ByteHelper.subArray(result, 0, result.length - 8);
                    }
                    return result;
                case CMAC:
                    // The SM stopwatch is suspended while the card is contacted, so its total
                    // covers only SAM work; the transmit stopwatch times only the first frame.
                    secureMessagingStopWatch.start();
                    cmac = this.samManager.applySecureMessaging(piccManagerDesFire.getAuthenticationMode() ==  Authentication.AuthMode.EV2,
                            CommunicationMode.CMAC, (byte) 0, (byte) 0, command);
                    secureMessagingStopWatch.suspend();
                    transmitStopWatch.start();
                    // EV1 sends the command without the MAC; other modes append the SAM's MAC.
                    if (piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV1) {
                        response = piccManagerDesFire.transmitPlainSecureMessage(command, isoChainingEnabled, isoWrapEnabled);
                    } else {
                        response = piccManagerDesFire.transmitCmacSecureMessage(command, cmac, isoChainingEnabled, isoWrapEnabled);
                    }
                    transmitStopWatch.stop();
                    result = response.getData();
                    // read the following frames
                    while (Arrays.equals(response.getStatus(), new byte[]{(byte) 0x91, (byte) 0xAF})) {
                        response = piccManagerDesFire.transmitPlainSecureMessage(new byte[]{(byte) 0xAF},
                                                                            isoChainingEnabled, isoWrapEnabled);
                        result = ByteHelper.concat(result, response.getData());
                    }
                    // The SAM verifies the final status byte followed by every frame's data,
                    // including the trailing 8 MAC bytes, which are removed from the return value
                    // only after the check.
                    byte[] tmpResult =  ByteHelper.concat(new byte[]{response.getStatus()[1]}, result);
                    secureMessagingStopWatch.resume();
                    this.samManager.removeSecureMessaging(piccManagerDesFire.getAuthenticationMode() ==  Authentication.AuthMode.EV2,
                            communicationMode, tmpResult);
                    secureMessagingStopWatch.stop();
                    LOGGER.debug("SecureMessaging time: {}ms | {}ns",
                            secureMessagingStopWatch.getTime(), secureMessagingStopWatch.getNanoTime());
                    LOGGER.debug("Transmit time: {} ms | {} ns",
                            transmitStopWatch.getTime(), transmitStopWatch.getNanoTime());
                    return ByteHelper.subArray(result, 0, result.length - 8);
                case FULL_PROTECTION:
                    // Full protection: the SAM output for the command is sent with it, and the SAM
                    // later decrypts the joined response and returns the plain data.
                    byte[] encryptedData = this.samManager.applySecureMessaging(piccManagerDesFire.getAuthenticationMode() ==  Authentication.AuthMode.EV2,
                            communicationMode, (byte) 8, (byte) 0, command);
                    response = piccManagerDesFire.transmitFullSecureMessage(command, encryptedData, isoChainingEnabled, isoWrapEnabled);
                    // Byte 0 holds the status byte so the whole buffer can be handed to the SAM as
                    // status || data.
                    result = ByteHelper.concat(new byte[]{response.getStatus()[1]}, response.getData());
                    while (Arrays.equals(response.getStatus(), new byte[]{(byte) 0x91, (byte) 0xAF})) {
                        response = piccManagerDesFire.transmitPlainSecureMessage(new byte[]{(byte) 0xAF},
                                                                        isoChainingEnabled, isoWrapEnabled);
                        result = ByteHelper.concat(result, response.getData());
                        // Byte 0 is overwritten by each new frame's status, so it ends as the last
                        // frame's status. Example: statuses 91 AF, 91 AF, 91 00 leave 0x00.
                        result[0] = response.getStatus()[1];
                    }
                    decryptedData = this.samManager.removeSecureMessaging(piccManagerDesFire.getAuthenticationMode() ==  Authentication.AuthMode.EV2,
                                                                            communicationMode, result);
                    return decryptedData;
                default:
                    // Reached only for a mode outside PLAIN, CMAC and FULL_PROTECTION; the catch
                    // below then also resets the session.
                    throw new DesFireException("Wrong communication mode.");
            }
        } catch(DesFireException | SamException ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        } catch (Exception ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        }
    }

    /**Write record*/
    public void writeRecord(CommunicationMode communicationMode, boolean isoChainingEnabled,
                            boolean isoWrapEnabled, FileNumber fileNumber, boolean secondaryApplicationEnabled,
                            byte[] offset, byte[] length, byte[] data) throws DesFireException, SamException,
                                                                        NfcReaderCommunicationException, Exception {
        try {
            StopWatch stopWatch = new StopWatch();
            stopWatch.start();
            // Builds the write-record command with offset, length and data, sends it through
            // write(), and logs the elapsed time.
            byte[] getWriteRecordCommand = this.piccManagerDesFire.getWriteRecordCommand(isoChainingEnabled, fileNumber,
                    secondaryApplicationEnabled, offset, length, data);
            write(communicationMode, getWriteRecordCommand, isoChainingEnabled, isoWrapEnabled);
            stopWatch.stop();
            LOGGER.debug("writing file: "+fileNumber.getValue()+"("+ ByteHelper.byteArrayToHexString(length)+") -> "+stopWatch.getTime());
        } catch(DesFireException | SamException ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        } catch (Exception ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        }
    }

    /**Update record*/
    public void updateRecord(CommunicationMode communicationMode, boolean isoChainingEnabled,
                             boolean isoWrapEnabled, FileNumber fileNumber, boolean secondaryApplicationEnabled,
                             byte[] recordNumber, byte[] offset, byte[] length,
                             byte[] data) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        try {
            StopWatch stopWatch = new StopWatch();
            stopWatch.start();
            // Update-record counterpart of writeRecord, adding the record number to the command.
            byte[] getUpdateRecordCommand = this.piccManagerDesFire.getUpdateRecordCommand(isoChainingEnabled, fileNumber,
                    secondaryApplicationEnabled, recordNumber, offset, length, data);
            write(communicationMode, getUpdateRecordCommand, isoChainingEnabled, isoWrapEnabled);
            stopWatch.stop();
            LOGGER.debug("updating record file: "+fileNumber.getValue()+"("+ ByteHelper.byteArrayToHexString(length)+") -> "+stopWatch.getTime());
        } catch(DesFireException | SamException ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        } catch (Exception ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        }
    }

    private void write(CommunicationMode communicationMode, byte[] command, boolean isoChainingEnabled,
                       boolean isoWrapEnabled) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        try {
            // Limits each frame sent to the card; every frame's header plus data chunk is kept
            // within it.
            int cardBufferSize = piccManagerDesFire.getCardBufferSize();
            byte[] plainHeader, plainData, plainDataPart;
            int plainPartLength, encryptedPartLength;
            StopWatch secureMessagingStopWatch = new StopWatch();
            StopWatch transmitStopWatch = new StopWatch();
            switch (communicationMode) {
                case PLAIN:
                    // As in read(), the SAM is told about the plain exchange before anything is
                    // sent.
                    this.samManager.applySecureMessaging(piccManagerDesFire.getAuthenticationMode() ==  Authentication.AuthMode.EV2,
                            CommunicationMode.PLAIN, (byte) 0, (byte) 1, null);
                    // The first 8 command bytes form the header of the first frame. A command with
                    // no bytes after the header sends no frame at all.
                    plainHeader = ByteHelper.subArray(command, 0, 8);
                    plainData = ByteHelper.subArray(command, 8, command.length - 8);
                    // send the data in frames that fit the card buffer
                    while (plainData.length > 0) {
                        // Example with buffer 60 and 100 data bytes: 8 + 100 > 60 sends 52 bytes;
                        // the header then shrinks to 1 byte, and 1 + 48 ≤ 60 sends the last 48
                        // bytes.
                        plainPartLength = ((plainHeader.length + plainData.length) > cardBufferSize) ?
                                                                    (cardBufferSize - plainHeader.length) : plainData.length;
                        plainDataPart = ByteHelper.subArray(plainData, 0, plainPartLength);
                        piccManagerDesFire.transmitPlainSecureMessage(ByteHelper.concat(plainHeader,
                                                    plainDataPart), isoChainingEnabled, isoWrapEnabled);
                        plainData = ByteHelper.subArray(plainData, plainPartLength, plainData.length - plainPartLength);
                        plainHeader = new byte[]{(byte) 0xAF};
                    }
                    break;
                case CMAC:
                    secureMessagingStopWatch.start();
                    // CMAC write sends the whole command with its MAC in one call, with no
                    // splitting by card buffer size.
                    byte[] mac = this.samManager.applySecureMessaging(piccManagerDesFire.getAuthenticationMode() ==  Authentication.AuthMode.EV2,
                            communicationMode, (byte) 0, (byte) 1, command);
                    secureMessagingStopWatch.suspend();
                    transmitStopWatch.start();
                    ApduResponse response2 =  piccManagerDesFire.transmitCmacSecureMessage(command, mac, isoChainingEnabled, isoWrapEnabled);
                    // With ISO wrapping the status is two bytes; it is cut to its second byte so
                    // the SAM gets status || data in the same one-byte form as the other paths.
                    if(isoWrapEnabled) {
                        response2.setStatus(new byte[]{response2.getStatus()[1]});
                    }
                    transmitStopWatch.stop();
                    secureMessagingStopWatch.resume();
                    this.samManager.removeSecureMessaging(piccManagerDesFire.getAuthenticationMode() ==  Authentication.AuthMode.EV2,
                            communicationMode, ByteHelper.concat(response2.getStatus(), response2.getData()));
                    secureMessagingStopWatch.stop();
                    LOGGER.debug("SecureMessaging time: {}ms | {}ns",
                            secureMessagingStopWatch.getTime(), secureMessagingStopWatch.getNanoTime());
                    LOGGER.debug("Transmit time: {} ms | {} ns",
                            transmitStopWatch.getTime(), transmitStopWatch.getNanoTime());
                    break;
                case FULL_PROTECTION:
                    // The 8-byte header stays in clear; the SAM is told its length so it protects
                    // only what follows.
                    byte[] header = ByteHelper.subArray(command, 0, 8);
                    byte[] encryptedData = this.samManager.applySecureMessaging(piccManagerDesFire.getAuthenticationMode() ==  Authentication.AuthMode.EV2,
                            communicationMode, (byte) header.length, (byte) 1, command);
                    while (encryptedData.length > 0) {
                        // Same splitting as the plain case, but over the SAM's encrypted output.
                        // Example with buffer 64 and 96 bytes: 56 bytes after the 8-byte header,
                        // then 40 after 0xAF.
                        encryptedPartLength = ((header.length + encryptedData.length) > cardBufferSize) ?
                                (cardBufferSize - header.length) : encryptedData.length;
                        byte[] encryptedDataPart = ByteHelper.subArray(encryptedData, 0, encryptedPartLength);
                        piccManagerDesFire.transmitFullSecureMessage(header,
                                encryptedDataPart, isoChainingEnabled, isoWrapEnabled);
                        encryptedData = ByteHelper.subArray(encryptedData,
                                encryptedPartLength, encryptedData.length - encryptedPartLength);
                        header = new byte[]{(byte) 0xAF};
                    }
                    break;
            }
        } catch(DesFireException | SamException ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        } catch (Exception ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        }
    }

    /**Initialize Key Set*/
    public void initilizeKeySet(boolean lastMessage, KeySet keySetNumber, boolean secondApplicationEnabled,
                                EncryptionType keySetType) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        try {
            // The lastMessage argument is not used in building the command; the command is MACed
            // through the SAM and sent, and its response is not checked.
            byte[] getInitializeKeySetCommand = this.piccManagerDesFire.getInitializeKeySetCommand(keySetNumber, secondApplicationEnabled, keySetType);
            byte[] cmac = this.samManager.applySecureMessaging(this.piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV2,
                    CommunicationMode.CMAC, (byte) 0x00, (byte) 0, getInitializeKeySetCommand);
            this.piccManagerDesFire.transmitCmacSecureMessage(getInitializeKeySetCommand, cmac, false, true);
        } catch(DesFireException | SamException ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        } catch (Exception ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        }
    }

    /**Finalize key set*/
    public void finalizeKeySet(boolean lastMessage, KeySet keySetNumber, boolean secondApplicationEnabled, byte keySetVersion) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        try {
            // Mirror of initilizeKeySet with the key-set version in the command.
            byte[] getFinaizeKeySetCommand = this.piccManagerDesFire.getFinalizeKeySetCommand(keySetNumber, secondApplicationEnabled, keySetVersion);
            byte[] cmac = this.samManager.applySecureMessaging(this.piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV2,
                    CommunicationMode.CMAC, (byte) 0x00, (byte) 0, getFinaizeKeySetCommand);
            this.piccManagerDesFire.transmitCmacSecureMessage(
                    getFinaizeKeySetCommand, cmac, false, true);
        } catch(DesFireException | SamException ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        } catch (Exception ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        }
    }

    /**Roll key set*/
    public void rollKeySet(KeySet keySetNumber) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        try {
            // Sends the roll command for the given key set with a MAC; the response is not checked
            // through the SAM.
            byte[] getRollKeySetCommand = this.piccManagerDesFire.getRollKeySetCommand(keySetNumber);
            byte[] cmac = this.samManager.applySecureMessaging(this.piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV2,
                    CommunicationMode.CMAC, (byte) 0x00, (byte) 0, getRollKeySetCommand);
            this.piccManagerDesFire.transmitCmacSecureMessage(getRollKeySetCommand, cmac, false, true);
        } catch(DesFireException | SamException ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        } catch (Exception ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        }
    }

    /**Increase Card buffer configuration*/
    public void increaseCardBufferConfiguration() throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        try {
            // The parsed constant has its second byte replaced by 0x76 before use, so the bytes
            // sent differ from the literal at that position.
            byte[] settings = ByteHelper.hexStringToByteArray("067577810280");
            settings[1] = (byte) 0x76;
            byte[] getCardConfigSettings = this.piccManagerDesFire.getSetCardConfigurationSettingsCommand( (byte) 0x02, settings);
            // The EV2 flag is passed as true regardless of the current authentication mode.
            byte[] encData = this.samManager.applySecureMessaging(true, CommunicationMode.FULL_PROTECTION, (byte) 0x02, (byte) 1, getCardConfigSettings);
            this.piccManagerDesFire.transmitFullSecureMessage(
                    ByteHelper.subArray(getCardConfigSettings, 0, 2), encData, false, true);
        } catch(DesFireException | SamException ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        } catch (Exception ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        }
    }

    /**Calculate CMAC offline*/
    public byte[] getCmacOffline(byte macSize, byte keyNumberOnSam, byte keyVersionOnSam, boolean mfpTruncate,
                                 byte[] diversificationInput, byte[] inputData) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        try {
            // Delegates to getCmac with the caller's key number and version; the diversification
            // input is not passed on.
            return getCmac(macSize, keyNumberOnSam, keyVersionOnSam, mfpTruncate, inputData);
        } catch(DesFireException | SamException ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        } catch (Exception ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        }
    }

    /**Calculate CMAC*/
    public byte[] getCmac(byte macSize, byte keyNumberOnSam, byte keyVersionOnSam, boolean mfpTruncate,
                          byte[] inputData) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        try {
            // The SAM takes at most 255 bytes per call: 600 bytes go as 255 and 255 with the first
            // flag false, then the last 90 with it true. Empty input skips the loop and sends one
            // empty final call.
            while (inputData.length > 255 && inputData.length > 0) {
                samManager.generateMac(false, mfpTruncate, macSize, ByteHelper.subArray(inputData, 0, 255));
                inputData = ByteHelper.subArray(inputData, 255, inputData.length - 255);
            }
            return samManager.generateMac(true, mfpTruncate, macSize, inputData);
        } catch(Exception ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        }
    }

    /**Encrypt data offline using data encryption key*/
    public byte[] encryptDataOffline(byte keyNumberOnSam, byte keyVersionOnSam,
                                     byte[] diversificationInput, byte[] inputData) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        try {
            // Activates the SAM key with the diversification input before delegating to
            // encryptData.
            this.samManager.activateOffline(keyNumberOnSam, keyVersionOnSam, diversificationInput);
            return encryptData(keyNumberOnSam, keyVersionOnSam, inputData);
        } catch(DesFireException | SamException ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        } catch (Exception ex) {
            this.piccManagerDesFire.setAuthenticationMode(null);
            this.piccManagerDesFire.setIsAuthenticated(false);
            throw ex;
        }
    }

    /**Encrypt data using data encryption key*/
    public byte[] encryptData(byte keyNumberOnSam, byte keyVersionOnSam, byte[] inputData) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        throw new DesFireException("Not yet implemented.");
    }

    /**Format Card*/
    public void formatCard(byte piccCardMasterKeyNumberOnSam,
                                    byte piccCardMasterKeyVersionOnSam,
                                    byte defaultCardKeyNumberOnSam,
                                    byte defaultCardKeyVersionOnSam) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        // Formatting comes first, then the card master key is changed back to the default key,
        // both within the current session.
        formatCardMemory();
        changeMasterKey2Default(piccCardMasterKeyNumberOnSam, piccCardMasterKeyVersionOnSam,
                defaultCardKeyNumberOnSam, defaultCardKeyVersionOnSam);
    }

    /**Format card memory*/
    private void formatCardMemory() throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        try {
            // Formats the card with a MAC appended and checks the response through the SAM.
            byte[] formatCmd = this.piccManagerDesFire.getFormatCardCommand();
            byte[] cmac = this.samManager.applySecureMessaging(this.piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV2,
                    CommunicationMode.CMAC, (byte) 0x00, (byte) 0, formatCmd);
            ApduResponse response = this.piccManagerDesFire.transmitCmacSecureMessage(formatCmd, cmac, false, true);
            // The status is cut to its second byte before the SAM check, as in write's ISO-wrapped
            // case; this assumes a two-byte status.
            response.setStatus(new byte[]{response.getStatus()[1]});
            this.samManager.removeSecureMessaging(this.piccManagerDesFire.getAuthenticationMode() == Authentication.AuthMode.EV2,
                    CommunicationMode.CMAC, ByteHelper.concat(response.getStatus(), response.getData()));
        } catch(DesFireException | SamException ex) {
        this.piccManagerDesFire.setAuthenticationMode(null);
        this.piccManagerDesFire.setIsAuthenticated(false);
        throw ex;
    } catch (Exception ex) {
        this.piccManagerDesFire.setAuthenticationMode(null);
        this.piccManagerDesFire.setIsAuthenticated(false);
        throw ex;
    }
    }

    /**Change master key to default*/
    private void changeMasterKey2Default(byte oldPiccKeyNumberOnSam,
                                         byte oldPiccKeyVersionOnSam,
                                         byte newPiccKeyNumberOnSam,
                                         byte newPiccKeyVersionOnSam) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        // Fixed options for restoring the default master key: EV2 header with key set 0, key 0, no
        // diversification, key type included. Because isEv2Enabled is true, the zero-padding
        // branch in changeDesFirePiccKey is skipped.
        byte piccKeySet = (byte)0x00;
        byte[] diversificationInput = null;
        boolean av2DiversificationMethodEnabled = false;
        boolean oneRoundEncryptionOldKeyEnabled = false;
        boolean oneRoundEncryptionNewKeyEnabled = false;
        boolean diversificationCurrentKeyEnabled = false;
        boolean diversificationNewKeyEnabled = false;
        boolean includeKeyTypeEnabled = true;
        boolean isAesKey4PiccMasterKey = false;
        boolean isEv2Enabled = true;
        boolean isTargetKeyEv2 = false;
        boolean piccTargetEqualPiccAuthenticated = true;


        try {
            changeDesFirePiccKey(isEv2Enabled, isTargetKeyEv2, oldPiccKeyNumberOnSam, oldPiccKeyVersionOnSam, newPiccKeyNumberOnSam, newPiccKeyVersionOnSam,
                    KeyNumber.KEY_0_OR_MASTER, piccKeySet, isAesKey4PiccMasterKey, av2DiversificationMethodEnabled, oneRoundEncryptionOldKeyEnabled,
                    oneRoundEncryptionNewKeyEnabled, diversificationCurrentKeyEnabled, diversificationNewKeyEnabled, includeKeyTypeEnabled, piccTargetEqualPiccAuthenticated, diversificationInput);
            LOGGER.debug("PICC key changed.");
        } catch (DesFireException e) {
            // The error is logged with the ISO and native status bytes and the decoded error
            // string, then rethrown. changeDesFirePiccKey has already cleared the session state.
            LOGGER.error("PICC manager error: " + e.getMessage() + " | response code: " +
                    ByteHelper.byteToHexString(e.getIso7816ResponseStatus())+
                    ByteHelper.byteToHexString(e.getNativeResponseStatus())+"->"+e.getErrorCodeString(e.getNativeResponseStatus()));
            throw e;
        } catch (SamException e) {
            LOGGER.error("SAM manager error: " + e.getMessage() + " | response code: " +
                    ByteHelper.byteArrayToHexString(e.getResponseStatus())+"->"+e.getErrorCodeString(e.getResponseStatus()));
            throw e;
        } catch (Exception e) {
            LOGGER.debug(e.getMessage());
            throw e;
        }
    }
}
