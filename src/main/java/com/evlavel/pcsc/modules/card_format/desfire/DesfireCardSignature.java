/*
 * Computes an offline CMAC over top-up log data using a key held in the card's SAM. It picks the
 * OFFLINE_CRYPTO key table matching the SAM version (AV2 or AV3) and finds the entry coded
 * "TopupAuthKey" to get its slot byte. It takes the key version from entry 5 of the Desfire app
 * definitions. Both values and the data then go to the card's offline CMAC generation.
 */
package com.evlavel.pcsc.modules.card_format.desfire;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.card_optimization.CardException;
import com.evlavel.pcsc.modules.pcsc_core.card_optimization.desfire.DesfireCard;
import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamException;
import com.evlavel.pcsc.modules.privatecomm.KeyDataDefinition;
import com.evlavel.pcsc.modules.privatecomm.enums.SamKeyType;
import com.evlavel.pcsc.modules.privatecomm.sam.SamKeyDto;

import java.util.Map;

public class DesfireCardSignature {
    private final DesfireCard desfireCard;
    private final KeyDataDefinition dataDefinition;

    public DesfireCardSignature(DesfireCard desfireCard, KeyDataDefinition dataDefinition) {
        this.desfireCard = desfireCard;
        this.dataDefinition = dataDefinition;
    }

    public byte[] signTopupLog(byte[] data) throws CardException, SamException, NfcReaderCommunicationException, Exception {
        Map<Integer, SamKeyDto> keyMap;
        switch (desfireCard.getSamManager().getSamVersion()) {
            case AV2 ->
                    keyMap = dataDefinition.getSamAV2Keys().get(SamKeyType.OFFLINE_CRYPTO);
            case AV3 -> keyMap = dataDefinition.getSamAV3Keys().get(SamKeyType.OFFLINE_CRYPTO);
            // Any other SAM version fails here, before any key lookup or card call.
            default -> throw new SamException("Unsupported SAM version");
        }
        // The slot comes from the key's hex location string, not from the map's integer key.
        byte keyNumberOnSam = getKeyLocationOnSam(keyMap, "TopupAuthKey");
        // The version byte is read from the app definition, not from the SAM key entry, so the two
        // must be kept in step.
        byte keyVersionOnSam = (byte) (dataDefinition.getDesfireApps().get(5).getAksVersion() & 0xFF);
        return desfireCard.generateCmacOffline(keyNumberOnSam, keyVersionOnSam,
                (byte) 0x04, null, data);
    }

    private byte getKeyLocationOnSam(Map<Integer, SamKeyDto> keyMap, String keyCode) throws CardException, SamException, NfcReaderCommunicationException, Exception {
        for (var entry : keyMap.entrySet()) {
            if (entry.getValue().getCode().equals(keyCode)) {
                // key location must be an even number of characters
                String keyLocation = entry.getValue().getKeyLocation().length() % 2 == 1 ? "0" + entry.getValue().getKeyLocation() : entry.getValue().getKeyLocation();
                // Only the first byte of the decoded location is used, e.g. "A" is padded to "0A"
                // and gives 0x0A, while "1A2" becomes "01A2" and gives 0x01.
                return ByteHelper.hexStringToByteArray(keyLocation)[0];
            }
        }
        // Also reached when the map is empty.
        throw new CardException(CardException.ErrorCode.SAM_KEY_NOT_FOUND);
    }
}
