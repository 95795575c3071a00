/*
 * Supplies the command builders and the status check shared by ISO 7816 card managers, and leaves
 * the raw exchange, sendAndReceive, to subclasses. The three builder methods forward straight to
 * StandardIso7816Commands. transmit sends a command through sendAndReceive, splits the reply into
 * data and a trailing two-byte status, and throws Iso7816Exception unless that status is 90 00 or
 * 90 AF.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.picc.iso7816;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.iso7816.apdu.ApduResponse;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.iso7816.apdu.StandardIso7816Commands;
import com.evlavel.pcsc.modules.pcsc_core.tools.Logger;

import java.util.Arrays;

/**
 * Class that represents the implementation of a smart card following the ISO 7816 standard.
 */
public abstract class PiccManagerIso7816Imp implements PiccManagerIso7816 {

    /**
     * Logger used by this class
     */
    private static Logger LOGGER;

    public PiccManagerIso7816Imp() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getIsoReadCommand(byte fileId, byte offset) {
        return StandardIso7816Commands.isoReadCommand(fileId, offset);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getIsoUpdateCommnad(byte fileId, byte offset, byte[] data) {
        return StandardIso7816Commands.isoUpdateCommand(fileId, offset, data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getIsoSelectAppCommand(byte[] isoAppId) {
        return StandardIso7816Commands.isoSelectApp(isoAppId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ApduResponse transmit(byte[] apdu) throws Iso7816Exception, NfcReaderCommunicationException {
        // With the flag set to false, ApduResponse takes the last two bytes as the status. A reply
        // shorter than two bytes already throws Iso7816Exception at this point, before any status
        // check.
        ApduResponse apduResponse = new ApduResponse(sendAndReceive(apdu), false);
        // Only two statuses pass. For example, a reply ending 90 00 or 90 AF is returned with its
        // data, while one ending 6A 82 throws an exception that carries those two bytes as its
        // response status.
        if (!Arrays.equals(apduResponse.getStatus(), new byte[] { (byte) 0x90, (byte) 0xaf })
                && !Arrays.equals(apduResponse.getStatus(), new byte[] { (byte) 0x90, (byte) 0x00 })) {
            throw new Iso7816Exception(apduResponse.getStatus(), "Different APDU response as expected: "
                    + ByteHelper.byteArrayToHexString(apduResponse.getStatus()));
        }
        return apduResponse;
    }

}
