/*
 * Provides a SAM manager for a remote SAM that reports itself as AV3. It carries out only DesFire
 * and Ultralight PICC authentication and secure messaging; most other operations throw
 * SamException, and a few throw UnsupportedOperationException instead. Unlike the AV3 manager, it
 * holds no helper fields. Each supported call builds a fresh DesFirePiccAuthentication or
 * SecureMessaging bound to this manager, so no helper object survives between part 1 and part 2
 * within this class.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam;

import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.PiccManagerDesFireBase;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.KeyManagerBase;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.keyentry.KeyEntry;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.keyentry.KucEntry;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.desfire.DesFirePiccAuthentication;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.desfire.DesFirePiccKeyManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.desfire.SecureMessaging;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.mfplus.MfPlusPiccAuthentication;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.mfplus.MfPlusPiccDataManager;
import com.evlavel.pcsc.modules.privatecomm.enums.SamKeyUsageCounterLocation;

public abstract class SamManagerRemoteSam extends SamManagerBase {

    /**
     * Passes both flags straight to the base class and adds no state of its own.
     */
    public SamManagerRemoteSam(boolean cryptoFlag, boolean cmacFlag) {
        super(cryptoFlag, cmacFlag);
    }

    @Override
    public void changeMasterKeyTdea2Aes(KeyEntry keyEntry) throws SamException, NfcReaderCommunicationException {
        // Throws on every call, whatever the key entry, so a master-key conversion cannot be
        // routed through a remote SAM.
        throw new SamException("This operation is not supported by remote SAM.");
    }

    @Override
    public byte[] getVersion() throws SamException, NfcReaderCommunicationException {
        // Because this throws, no version bytes can be obtained from a remote SAM through this
        // class.
        throw new SamException("Not yet supported in remote SAM.");
    }

    @Override
    public SamVersionEnum getSamVersion() {
        // Reported as AV3; a caller that picks behaviour by this value alone still meets the
        // exceptions thrown below for most operations.
        return SamVersionEnum.AV3;
    }

    @Override
    public void lock(byte[] key, byte keyReferenceNumber, byte keyVersion) throws SamException {
        // Lock and unlock both throw SamException before any argument is used.
        throw new SamException("Not yet supported in remote SAM.");
    }

    @Override
    public void unlock(byte[] key, byte keyReferenceNumber, byte keyVersion) throws SamException {
        throw new SamException("Not yet supported in remote SAM.");
    }

    @Override
    public KeyEntry getKeyEntry(byte keyEntryNumber) throws SamException, NfcReaderCommunicationException {
        // Key entries cannot be read back from a remote SAM here.
        throw new SamException("Not yet supported in remote SAM.");
    }

    @Override
    public void activate(byte[] key, byte[] maxChainBlocks) throws SamException, NfcReaderCommunicationException {
        // Throws the unchecked UnsupportedOperationException rather than SamException, so a
        // handler that catches only SamException does not stop it; changeKeyEntry and both
        // reader-ID commit methods behave the same way.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void changeKeyEntry(KeyEntry keyEntry) throws SamException, NfcReaderCommunicationException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void changeKucEntry(KucEntry kucEntry) throws SamException, NfcReaderCommunicationException {
        // Key usage counter entries can be neither written nor read here; both methods throw
        // SamException.
        throw new SamException("Not yet supported in remote SAM.");
    }

    @Override
    public KucEntry getKucEntry(SamKeyUsageCounterLocation kucEntry) throws SamException, NfcReaderCommunicationException {
        throw new SamException("Not yet supported in remote SAM.");
    }

    @Override
    public void disableKeyEntry(byte keyEntry) throws SamException, NfcReaderCommunicationException {
        // Disabling a key entry is refused with SamException.
        throw new SamException("Not yet supported in remote SAM.");
    }

    @Override
    public void activateOffline(byte keyNumber, byte keyVersion, byte[] diversificationInput) throws SamException, NfcReaderCommunicationException {
        // Offline activation, offline encryption and decryption, and both offline key-entry
        // changes all throw, so no offline session can be started or used through this class.
        throw new SamException("Not yet supported in remote SAM.");
    }

    @Override
    public byte[] decryptOffline(byte[] data, boolean lastMessage) throws SamException, NfcReaderCommunicationException {
        throw new SamException("Not yet supported in remote SAM.");
    }

    @Override
    public byte[] encryptOffline(byte[] data, boolean lastMessage) throws SamException, NfcReaderCommunicationException {
        throw new SamException("Not yet supported in remote SAM.");
    }

    @Override
    public void changeKeyEntryOffline(byte keyEntryNumber, boolean updateKeyVa, boolean updateKeyVb, boolean updateKeyVc, boolean updateDesfireApp, boolean updateChangeKeyEntry, boolean updateKucKeyEntry, boolean updateSettings, byte[] encryptedData) throws SamException, NfcReaderCommunicationException {
        throw new SamException("Not yet supported in remote SAM.");
    }

    @Override
    public void changeKeyEntryOffline(byte[] encryptedData) throws SamException, NfcReaderCommunicationException {
        throw new SamException("Not yet supported in remote SAM.");
    }

    @Override
    public void verifyMac(boolean lastFrameEnabled, boolean mfpTruncationEnabled, byte macSize, byte[] input, byte[] mac) throws SamException, NfcReaderCommunicationException {
        // MAC verification and MAC generation both throw SamException before any input or MAC byte
        // is looked at.
        throw new SamException("Not yet supported in remote SAM.");
    }

    @Override
    public byte[] generateMac(boolean lastFrameEnabled, boolean mfpTruncationEnabled, byte macSize, byte[] data) throws SamException, NfcReaderCommunicationException {
        throw new SamException("Not yet supported in remote SAM.");
    }

    @Override
    public void deriveKey(byte keyEntryNumber, byte keyVersionNumber, KeyManagerBase.RamKeyEntryNumber deriveKeyEntryNumber, byte[] diversificationInput) throws SamException, NfcReaderCommunicationException {
        // Key derivation into a RAM key entry throws as well, whatever entry is requested.
        throw new SamException("Not yet supported in remote SAM.");
    }

    @Override
    public byte[] authenticateDesFirePicc(boolean ev2Enabled, byte keyEntryNumber, byte keyEntryVersion, byte[] piccChallenge, byte[] diversificationInput, boolean authenticateFirst) throws SamException, NfcReaderCommunicationException {
        // Each call builds a fresh helper given this manager; the leading true and the other
        // arguments are passed just as the AV3 manager passes them.
        DesFirePiccAuthentication authentication = new DesFirePiccAuthentication(this);
        return authentication.authenticatePicc(true, ev2Enabled, keyEntryNumber, keyEntryVersion, piccChallenge, diversificationInput, authenticateFirst);
    }

    @Override
    public byte[] authenticateDesFirePiccPart2(boolean ev2Enabled, byte[] chanllenge) throws SamException, NfcReaderCommunicationException {
        DesFirePiccAuthentication authentication = new DesFirePiccAuthentication(this);
        // Part 2 builds another helper instead of reusing part 1's, so within this class nothing
        // links the two steps beyond this manager itself.
        return authentication.authenticatePiccPart2(ev2Enabled, chanllenge);
    }

    @Override
    public byte[] applySecureMessaging(boolean ev2Enabled, SecureMessaging.CommunicationMode communicationMode, byte offset, byte counterIncrement, byte[] data) throws SamException, NfcReaderCommunicationException {
        SecureMessaging secureMessaging = new SecureMessaging(this);
        // ev2Enabled is ignored: every call, EV2 or not, goes to the remote-SAM variant, which
        // receives only the mode, offset, counter increment and data.
        return secureMessaging.applySecureMessagingRemoteSam( communicationMode, offset, counterIncrement, data);
    }

    @Override
    public byte[] removeSecureMessaging(boolean ev2Enabled, SecureMessaging.CommunicationMode communicationMode, byte[] data) throws SamException, NfcReaderCommunicationException {
        SecureMessaging secureMessaging = new SecureMessaging(this);
        // As with apply, ev2Enabled plays no part; the remote-SAM variant gets only the mode and
        // the data.
        return secureMessaging.removeSecureMessagingRemoteSam( communicationMode, data  );
    }

    @Override
    public byte[] changeDesFirePiccKey(byte oldPiccKeyNumberOnSam, byte oldPiccKeyVersionOnSam, byte newPiccKeyNumberOnSam, byte newPiccKeyVersionOnSam, byte keyNumberOnPicc, Byte keySetNumber, boolean av2DiversificationMethodEnabled, boolean oneRoundEncryptionOldKeyEnabled, boolean oneRoundEncryptionNewKeyEnabled, boolean diversificationCurrentKeyEnabled, boolean diversificationNewKeyEnabled, boolean includeKeyTypeEnabled, boolean piccTargetEqualPiccAuthenticated, byte[] diversificationInput) throws SamException, NfcReaderCommunicationException {

        DesFirePiccKeyManager piccManager = new DesFirePiccKeyManager(this);
        // Every call ends here with SamException, so no DesFire key change is produced by this
        // class.
        throw new SamException("Not yet supported in remote SAM.");
    }

    @Override
    public byte[] createTransactionMacFile(byte keyNumberOnSam, byte keyVersionOnSam, byte fileNumber, PiccManagerDesFireBase.COMMUNICATION_MODE_ENUM fileOptions, byte[] accessRights, byte[] diversificationInput) throws SamException, NfcReaderCommunicationException {
        // Creating a transaction MAC file is refused with SamException.
        throw new SamException("Not yet supported in remote SAM.");
    }


    @Override
    public byte[] commitReaderIdPart1(byte[] blockNumber) throws SamException, NfcReaderCommunicationException {
        // Both reader-ID commit steps throw the unchecked UnsupportedOperationException instead of
        // SamException.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] commitReaderIdPart2(byte[] piccReasponse) throws SamException, NfcReaderCommunicationException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] authenticateMfPlusPiccPart1(byte keyEntryNumber, byte keyEntryVersion, byte[] piccChallenge, byte[] diversificationInput, boolean authenticateFirst, MfPlusPiccAuthentication.SecureLevel secureLevel) throws SamException, NfcReaderCommunicationException {
        // All MIFARE Plus operations (authentication, key change, combined read and combined
        // write) throw SamException, so of the card families handled here only DesFire and
        // Ultralight can be authenticated.
        throw new SamException("Not yet supported in remote SAM.");
    }

    @Override
    public byte[] authenticateMfPlusPiccPart2(byte[] piccResponse) throws SamException, NfcReaderCommunicationException {
        throw new SamException("Not yet supported in remote SAM.");
    }

    @Override
    public byte[] changeMfPlusPiccKeyPart1(byte[] keyNumberOnPicc, byte keyNumberOnSam, byte keyVersionOnSam, byte[] diversification, boolean macOnResponseEnabled) throws SamException, NfcReaderCommunicationException {
        throw new SamException("Not yet supported in remote SAM.");
    }

    @Override
    public byte[] changeMfPlusPiccKeyPart2(byte[] responseChallenge) throws SamException, NfcReaderCommunicationException {
        throw new SamException("Not yet supported in remote SAM.");
    }

    @Override
    public byte[] combinedRead(MfPlusPiccDataManager.CombinedReadType combinedReadType, boolean lastFrameEnabled, byte[] data) throws SamException, NfcReaderCommunicationException {
        throw new SamException("Not yet supported in remote SAM.");
    }

    @Override
    public byte[] combinedWrite(MfPlusPiccDataManager.CombinedWriteType combinedWriteType, boolean skipPlainDataInResponseEnabled, byte[] data) throws SamException, NfcReaderCommunicationException {
        throw new SamException("Not yet supported in remote SAM.");
    }

    @Override
    public byte[] authenticateUltralightPicc(boolean ev2Enabled, byte keyEntryNumber, byte keyEntryVersion, byte[] piccChallenge, byte[] diversificationInput, boolean authenticateFirst) throws SamException, NfcReaderCommunicationException {
        // Ultralight part 1 is DesFire part 1 with the caller's ev2Enabled passed on, so it also
        // builds a fresh authentication helper.
        return authenticateDesFirePicc(ev2Enabled, keyEntryNumber, keyEntryVersion, piccChallenge, diversificationInput, authenticateFirst);
    }

    @Override
    public byte[] authenticateUltralightPiccPart2(byte[] chanllenge) throws SamException, NfcReaderCommunicationException {
        // Part 2 forces ev2Enabled to true, regardless of the value given to part 1.
        return authenticateDesFirePiccPart2(true, chanllenge);
    }
}
