package com.evlavel.pcsc.modules.pcsc_core.communication.sam.authentication;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.helper.helpers.crypto.AESHelper;
import com.evlavel.helper.helpers.crypto.CMACHelper;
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
 * Lock, unlock and activation of the SAM. Only activate performs an exchange. lock and unLock
 * always throw.
 */
public class LockUnlock {
    private final SamManager samManager;
    private static Logger LOGGER;

    /**
     * create a lock/unlock handler for SAM management
     *
     * @param sessionManager the session manager to work on
     */
    public LockUnlock(SamManager sessionManager) {
        this.samManager = sessionManager;
    }

    /**
     * locks the SAM again
     *
     * @param key first locking key
     * @param keyReferenceNumber key reference number
     * @param keyVersion key version
     * @throws SamException always, not implemented
     */
    public void lock(byte[] key, byte keyReferenceNumber, byte keyVersion) throws SamException {
        throw new SamException("Not yet implemented");
    }

    /**
     * unlocks the sam
     *
     * @param key first locking key
     * @param keyReferenceNumber key reference number
     * @param keyVersion key version
     * @throws SamException always, not implemented
     */
    public void unLock(byte[] key, byte keyReferenceNumber, byte keyVersion) throws SamException {
        throw new SamException("Not yet implemented");
    }

    /**
     * activates the SAM by a mutual AES authentication with the default key reference
     *
     * @param key            the AES key
     * @param maxChainBlocks maximum chain blocks, part of the CMAC load
     * @throws SamException                   if the CMACs or the random numbers do not match
     * @throws NfcReaderCommunicationException exception regarding the NFC reader itself
     */
    public void activate(byte[] key, byte[] maxChainBlocks) throws SamException, NfcReaderCommunicationException {
        ApduCommand apduCommand = new ApduCommand(AuthLockUnlockCommands.activateSamApduCommand());
        ApduResponse apduResponse = samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM00);

        byte[] challangeFromSam = apduResponse.getData();
        // Unlike Authentication, the MAC input uses the fixed byte 0x03 followed by the caller's
        // maxChainBlocks in place of three zero bytes. The SAM's check must see the same bytes.
        byte[] cmacLoad = ByteHelper.concat(challangeFromSam, new byte[]{0x03}, maxChainBlocks);
        byte[] cmac = CMACHelper.getCMAC(key, cmacLoad, false);

        // generate a random challenge of the same length as the SAM's
        byte[] randomA = ByteHelper.randomByteArray(challangeFromSam.length);

        AuthLockUnlockCommands.unlockWithDefaultKeyReferenceApduCommand(ByteHelper.concat(cmac, randomA));

        ApduCommand secondApduCommand = new ApduCommand(AuthLockUnlockCommands.unlockWithDefaultKeyReferenceApduCommand(ByteHelper.concat(cmac, randomA)));
        ApduResponse secondApduResponse = samManager.transmit(secondApduCommand, SamManagerBase.HostSecureMessagingProperties.SM00);
        LOGGER.debug("secondResponse: " + ByteHelper.byteArrayToHexString(secondApduResponse.getData()));

        byte[] secondCmacLoad = ByteHelper.concat(randomA, new byte[] {0x03}, maxChainBlocks);
        byte[] secondCmac = CMACHelper.getCMAC(key, secondCmacLoad, false);
        LOGGER.debug("cmac2: " + ByteHelper.byteArrayToHexString(secondCmac));
        LOGGER.debug("camc2 from SAM: " + ByteHelper.byteArrayToHexString(ByteHelper.subArray(secondApduResponse.getData(), 0, 8)));

        if (!(ByteHelper.byteArrayToHexString(secondCmac).equals(ByteHelper.byteArrayToHexString(ByteHelper.subArray(secondApduResponse.getData(), 0, 8)))))
            throw new SamException("Cmacs do not match.");

        // Same layout and tag byte as the 16-byte case of Authentication.getKxe: one 16-byte input
        // block encrypted under the key.
        byte[] SV1 = ByteHelper.concat(
                ByteHelper.subArray(randomA, 7, 5),
                ByteHelper.subArray(challangeFromSam, 7, 5),
                ByteHelper.xorArrays(
                        ByteHelper.subArray(randomA, 0, 5),
                        ByteHelper.subArray(challangeFromSam, 0, 5)
                ),
                new byte[]{(byte) 0x91}
        );

        LOGGER.debug("SV1: " + ByteHelper.byteArrayToHexString(SV1));

        byte[] Kxe = AESHelper.encrypt(SV1, key);

        byte[] samChallange =  AESHelper.decrypt(ByteHelper.subArray(secondApduResponse.getData(), 8, secondApduResponse.getData().length - 8), Kxe);
        byte[] randomB = ByteHelper.rotLeft(ByteHelper.rotLeft(samChallange));

        // Here the original randomA is sent with the rotated SAM random. The final check therefore
        // expects randomA rotated left twice.
        byte[] randomNumbers = ByteHelper.concat(randomA, randomB);

        byte[] randomNumberEnc = AESHelper.encrypt(randomNumbers, Kxe);

        ApduCommand thirdApduCommand = new ApduCommand(AuthLockUnlockCommands.unlockWithDefaultKeyReferenceApduCommand(randomNumberEnc));
        ApduResponse thirdApduResponse = samManager.transmit(thirdApduCommand, SamManagerBase.HostSecureMessagingProperties.SM00);

        // randomA is overwritten with its rotated form, because the unrotated value is not used
        // after this point.
        randomA = ByteHelper.rotLeft(ByteHelper.rotLeft(randomA));
        LOGGER.debug("RandomA: " + ByteHelper.byteArrayToHexString(randomA));

        LOGGER.debug("Decrypted random A: " + ByteHelper.byteArrayToHexString(AESHelper.decrypt(thirdApduResponse.getData(), Kxe)));

        // Success stores no session key, mode or counter on the SamManager. Only the mutual check
        // is performed.
        if(!Arrays.equals(randomA, AESHelper.decrypt(thirdApduResponse.getData(), Kxe)))
            throw new SamException("Host failed to confirm authenticity.");
    }
}
