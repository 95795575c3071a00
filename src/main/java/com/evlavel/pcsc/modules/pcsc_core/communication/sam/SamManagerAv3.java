/*
 * Routes this AV3 SAM manager's operations to helper objects bound to it: a KeyManagerAv3 for key
 * entries, a SecureMessaging for wrapping and unwrapping card traffic, and a
 * DesFirePiccAuthentication for PICC authentication and reader-ID commits. The constructor builds
 * all three once and passes each of them this manager. As a result, part 1 and part 2 of an
 * authentication, and both reader-ID commit steps, reach the same helper instance. The ev2Enabled
 * flag decides whether secure messaging takes the AV3 path or the AV2 path.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam;

import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.authentication.LockUnlock;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.KeyManagerAv3;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.keyentry.KeyEntry;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.desfire.DesFirePiccAuthentication;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.desfire.SecureMessaging;

public abstract class SamManagerAv3 extends SamManagerBase {

    /**
     * Built once in the constructor and reused for every apply and remove call; EV2 traffic uses
     * its AV3 methods and all other traffic uses its AV2 methods.
     */
    private final SecureMessaging secureMessaging;
    /**
     * Shared by both authentication steps and both reader-ID commit steps, so every one of those
     * calls reaches the same instance.
     */
    private final DesFirePiccAuthentication authentication;

    public SamManagerAv3(boolean cryptoEnabled, boolean cmacEnabled) {
        super(cryptoEnabled, cmacEnabled);

        // The key manager is installed only after super returns, so the base constructor runs
        // before any key manager is set here.
        setKeyManagement(new KeyManagerAv3(this));
        secureMessaging = new SecureMessaging(this);
        authentication = new DesFirePiccAuthentication(this);
    }

    @Override
    public SamVersionEnum getSamVersion() {
        return SamVersionEnum.AV3;
    }

    @Override
    public void activate(byte[] key, byte[] maxChainBlocks) throws SamException, NfcReaderCommunicationException {
        // Each call builds a fresh LockUnlock bound to this manager and passes it the key and
        // maxChainBlocks unchanged.
        LockUnlock lockUnlock = new LockUnlock(this);
        lockUnlock.activate(key, maxChainBlocks);
    }

    @Override
    public byte[] authenticateDesFirePicc(boolean ev2Enabled, byte keyEntryNumber, byte keyEntryVersion, byte[] piccChallenge, byte[] diversificationInput, boolean authenticateFirst) throws SamException, NfcReaderCommunicationException {
       // The leading true is fixed for every call from this class; the caller's other arguments
       // pass through unchanged.
       return authentication.authenticatePicc(true, ev2Enabled, keyEntryNumber, keyEntryVersion, piccChallenge, diversificationInput, authenticateFirst);
    }

    @Override
    public byte[] authenticateDesFirePiccPart2(boolean ev2Enabled, byte[] chanllenge) throws SamException, NfcReaderCommunicationException {
        return authentication.authenticatePiccPart2(ev2Enabled, chanllenge);
    }

    @Override
    public void changeKeyEntry(KeyEntry keyEntry) throws SamException, NfcReaderCommunicationException {
        // Dispatches on the entry's key type to the matching change method of the key manager
        // installed in the constructor; any key type without a case here ends in a SamException
        // and reaches no key manager method.
        switch (keyEntry.getKeyType()) {
            case HOSTKEY:
                getKeyManagement().changeHostKeyEntry(keyEntry);
                break;
            case OFFLINECHANGEKEY:
                getKeyManagement().changeOfflineChangeKeyEntry(keyEntry);
                break;
            case OFFLINECRYPTOKEY:
                getKeyManagement().changeOfflineCryptoKeyEntry(keyEntry);
                break;
            case OFFLINEPERSOKEY:
                getKeyManagement().changeOfflinePersoKeyEntry(keyEntry);
                break;
            case OFFLINEUPLOADKEY:
                getKeyManagement().changeOfflineUploadKeyEntry(keyEntry);
                break;
            case PICCKEY:
                getKeyManagement().changePiccKeyEntry(keyEntry);
                break;
            default:
                throw new SamException("Wrong encription argument.");
        }
    }

    @Override
    public byte[] applySecureMessaging(boolean ev2Enabled, SecureMessaging.CommunicationMode communicationMode, byte offset, byte counterIncrement, byte[] data) throws SamException, NfcReaderCommunicationException {
        // EV2 sessions use the AV3 secure messaging, all others fall back to AV2
        if (ev2Enabled) {
            return secureMessaging.applySecureMessagingAv3(communicationMode, offset, counterIncrement, data);
        }
        // Reached only when ev2Enabled is false, so the AV2 method always receives false as its
        // first argument.
        return secureMessaging.applySecureMessagingAv2(ev2Enabled, communicationMode, offset, counterIncrement, data);
    }

    @Override
    public byte[] removeSecureMessaging(boolean ev2Enabled, SecureMessaging.CommunicationMode communicationMode, byte[] data) throws SamException, NfcReaderCommunicationException {
        if (ev2Enabled) {
            return secureMessaging.removeSecureMessagingAv3(communicationMode, data);
        }
        // As in applySecureMessaging, the AV2 path receives ev2Enabled only when it is false.
        return secureMessaging.removeSecureMessagingAv2(ev2Enabled, communicationMode, data);
    }

    @Override
    public byte[] commitReaderIdPart1(byte[] blockNumber) throws SamException, NfcReaderCommunicationException {
        // Only a null blockNumber is accepted, and it starts the reader-ID commit through the
        // shared authentication helper; any non-null value, even an empty array, throws
        // SamException.
        if (blockNumber == null) {
            return authentication.commitReaderIdPart1();
        }
        throw new SamException("Not supported.");
    }

    @Override
    public byte[] commitReaderIdPart2(byte[] piccReasponse) throws SamException, NfcReaderCommunicationException {
        // Second step of the reader-ID commit; it goes to the same helper instance as part 1 and
        // hands it the card's response.
        return authentication.commitReaderIdPart2(piccReasponse);
    }


    @Override
    public byte[] authenticateUltralightPiccPart2(byte[] chanllenge) throws SamException, NfcReaderCommunicationException {
        // Ultralight part 2 reuses the DesFire part-2 path with ev2Enabled forced to true,
        // whatever mode part 1 used.
        return authenticateDesFirePiccPart2(true, chanllenge);
    }
}
