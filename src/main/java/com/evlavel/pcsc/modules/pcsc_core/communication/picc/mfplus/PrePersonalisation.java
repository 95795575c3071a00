/*
 * Builds personalisation commands that write keys to fixed card addresses, plus the commit
 * command. It also forwards generic session start and close to a GenericSession built from the
 * given manager. Each key method only returns command bytes from PrepersonalisationCommands;
 * nothing here transmits them. Addresses are two bytes, key number then group. Group 0x90 covers
 * the master, configuration, level switch and level 1 keys, 0xA0 the VC and proximity keys, and
 * 0x40 the per-sector AES keys.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.picc.mfplus;

import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.mfplus.mfpluscommands.PrepersonalisationCommands;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.omnikey.GenericSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrePersonalisation {
    private static final Logger LOGGER = LoggerFactory.getLogger(PrePersonalisation.class);

    private PiccManagerMfPlus piccManager;
    /**
     * Created once per PrePersonalisation, so the same session object serves every initialize and
     * close call.
     */
    private GenericSession genericSession;

    public PrePersonalisation(PiccManagerMfPlus piccManager) {
        this.piccManager = piccManager;
        genericSession = new GenericSession(piccManager);
    }

    /**
     * Initializes the generic session.
     */
    public void initializeGenericSession() throws MfPlusException, NfcReaderCommunicationException {
        genericSession.initializeSession();
    }

    /**
     * Closes the generic session.
     */
    public void closeGenericSession() throws MfPlusException, NfcReaderCommunicationException {
        genericSession.closeSession();
    }

    /**
     * Builds the write perso command for a key address.
     * @param keyAddress format: [keyNumber|command group]
     * @param key key to write
     * @return write perso command
     */
    public byte[] writePerso(byte[] keyAddress, byte[] key) throws MfPlusException {
        // The result of this first call is discarded; only the second call's command is returned.
        PrepersonalisationCommands.writePersoCommand(keyAddress, key);
        return PrepersonalisationCommands.writePersoCommand(keyAddress, key);
    }

    public byte[] commitPerso() throws MfPlusException {
        return PrepersonalisationCommands.commitPersoCommand();
    }

    public byte[] writeMasterKey(byte[] key) throws MfPlusException {
        return writePerso(new byte[]{(byte) 0x00, (byte) 0x90}, key);
    }

    public byte[] writeConfigurationKey(byte[] key) throws MfPlusException {
        return writePerso(new byte[]{(byte) 0x01, (byte) 0x90}, key);
    }

    public byte[] writeLevel2SwitchKey(byte[] key) throws MfPlusException {
        return  writePerso(new byte[]{(byte) 0x02, (byte) 0x90}, key);
    }

    public byte[] writeLevel3SwitchKey(byte[] key) throws MfPlusException {
        return writePerso(new byte[]{(byte) 0x03, (byte) 0x90}, key);
    }

    public byte[] writeLevel1AuthenticationKey(byte[] key) throws MfPlusException {
        return writePerso(new byte[]{(byte) 0x04, (byte) 0x90}, key);
    }

    public byte[] writeSelectVcKey(byte[] key) throws MfPlusException {
        return writePerso(new byte[]{(byte) 0x00, (byte) 0xA0}, key);
    }

    public byte[] writeProximityCheckKey(byte[] key) throws MfPlusException {
        return  writePerso(new byte[]{(byte) 0x01, (byte) 0xA0}, key);
    }

    public byte[] writeVcPollingEncryptKey(byte[] key) throws MfPlusException {
        // Key numbers 0x80 and 0x81 share group 0xA0 with the select VC and proximity check keys
        // at 0x00 and 0x01.
        return  writePerso(new byte[]{(byte) 0x80, (byte) 0xA0}, key);
    }

    public byte[] writeVcPollingMacKey(byte[] key) throws MfPlusException {
        return  writePerso(new byte[]{(byte) 0x81, (byte) 0xA0}, key);
    }

    public byte[] writeSectorAesKeyA(byte[] keyA, byte sector) throws MfPlusException {
        // Key A goes to even key number sector*2: sector 3 gives {0x06, 0x40}. The product is cast
        // to byte, so sector 0x40 gives 0x80 and sector 0x80 (-128) wraps to 0x00, the same
        // address as sector 0.
        return  writePerso(new byte[]{(byte) (sector*2), (byte) 0x40}, keyA);
    }

    public byte[] writeSectorAesKeyB(byte[] keyB, byte sector) throws MfPlusException {
        // Key B takes the odd number after key A: sector 3 gives {0x07, 0x40}. Parity keeps the A
        // and B addresses of any one sector distinct.
        return  writePerso(new byte[]{(byte) (sector*2+1), (byte) 0x40}, keyB);
    }
}
