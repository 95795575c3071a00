package com.evlavel.pcsc.modules.card_format.desfire;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.card_optimization.desfire.DesfireCard;
import com.evlavel.pcsc.modules.pcsc_core.card_optimization.parameters.CardConfig;
import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.DesFireException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.PiccManagerDesFire;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManager;
import com.evlavel.pcsc.modules.pcsc_core.tools.Logger;
import com.evlavel.pcsc.modules.privatecomm.KeyDataDefinition;
import com.evlavel.pcsc.modules.privatecomm.picc.desfire.data.DesfireDataDto;
import com.evlavel.pcsc.modules.privatecomm.picc.desfire.data.DesfireExtendedDataDto;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class with methods for initializing and formatting a Desfire EV1 SmartCard
 */
public class DesfireCardFormat {
    private static Logger LOGGER;

    /**
     * Either built by the first constructor or handed in by the second. A shared instance carries
     * its state across every helper that uses it.
     */
    private final DesfireCard desfireCard;
    private final KeyDataDefinition dataDefinition;
    private Random rnd = new Random();

    /**
     * Constructor
     *
     * @param samManager       Instance of SamManager
     * @param piccManager      Instance of piccManagerDesFire
     * @param dataDefinition   KeyDataDefinition Instance
     * @param isoChaining      True if need to use ISO chaining algorithm
     * @throws NoSuchAlgorithmException              NoSuchAlgorithmExcerption
     * @throws NoSuchProviderException               NoSuchProviderExcerption
     * @throws DesFireException                      Exception thrown by Desfire communication
     * @throws SamException                          Exception thrown by SAM communication
     * @throws NfcReaderCommunicationException       Exception thrown by NFC Reader communication
     * @throws Exception                             Others exceptions
     */
    public DesfireCardFormat(SamManager samManager, PiccManagerDesFire piccManager, KeyDataDefinition dataDefinition, boolean isoChaining) throws NoSuchAlgorithmException, NoSuchProviderException, DesFireException, SamException, NfcReaderCommunicationException, Exception {
        // Builds a dedicated DesfireCard from the SAM and PICC managers, so this object shares no
        // card state with other helpers.
        this.dataDefinition = dataDefinition;
        desfireCard = new DesfireCard(samManager, piccManager, dataDefinition, isoChaining);
    }

    /**
     * Constructor
     *
     * @param desfireCard      DesfireCard Instance
     * @param samManager       Instance of SamManager
     * @param piccManager      Instance of piccManagerDesFire
     * @param dataDefinition   KeyDataDefinition Instance
     * @param isoChaining      True if need to use ISO chaining algorithm
     * @throws NoSuchAlgorithmException              NoSuchAlgorithmExcerption
     * @throws NoSuchProviderException               NoSuchProviderExcerption
     * @throws DesFireException                      Exception thrown by Desfire communication
     * @throws SamException                          Exception thrown by SAM communication
     * @throws NfcReaderCommunicationException       Exception thrown by NFC Reader communication
     * @throws Exception                             Others exceptions
     */
    public DesfireCardFormat(DesfireCard desfireCard, SamManager samManager, PiccManagerDesFire piccManager, KeyDataDefinition dataDefinition, boolean isoChaining) throws NoSuchAlgorithmException, NoSuchProviderException, DesFireException, SamException, NfcReaderCommunicationException, Exception {
        // Reuses the given DesfireCard, so reads and writes here act on the same instance the
        // caller holds.
        this.dataDefinition = dataDefinition;
        this.desfireCard = desfireCard;
    }

    /**
     * Format the card
     *
     * @param presonalize               True if need to personalize the card
     * @param cardConfigurationData     Card Configuration Data Structure
     * @throws DesFireException                      Exception thrown by Desfire communication
     * @throws SamException                          Exception thrown by SAM communication
     * @throws NfcReaderCommunicationException       Exception thrown by NFC Reader communication
     * @throws Exception                             Others exceptions
     */
    public void initCard( boolean presonalize, CardConfig cardConfigurationData) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        // Straight delegation: presonalize and the config pass through unchanged.
        desfireCard.initializeCardStructure( presonalize, cardConfigurationData);
    }

    /**
     * Read all data from SmartCard
     *
     * @return       Map with Data Structures to read all data
     * @throws DesFireException                      Exception thrown by Desfire communication
     * @throws SamException                          Exception thrown by SAM communication
     * @throws NfcReaderCommunicationException       Exception thrown by NFC Reader communication
     * @throws Exception                             Others exceptions
     */
    public Map<String, DesfireExtendedDataDto> readAllCardData() throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        // read card ID
        desfireCard.readData("CardId", true);

        // read all other data from card
        Map<String, DesfireExtendedDataDto> map = new ConcurrentHashMap<>();
        // Every entry of the data definition is read with the read/write key flag set. The first
        // failing read throws, and no partial map is returned.
        for (DesfireDataDto desfireDataDto : dataDefinition.getDesfireDatas().values()) {
            // Each value is kept as a hex string of the raw bytes read.
            String currentValue =  ByteHelper.byteArrayToHexString(desfireCard.readData(desfireDataDto.getCode(), true));

            DesfireExtendedDataDto desfireExtendedDataDto = new DesfireExtendedDataDto(desfireDataDto, currentValue );

            // Entries are keyed by code, so a repeated code keeps only the last value read.
            // ConcurrentHashMap rejects null keys and values, so a null code or hex string throws
            // NullPointerException.
            map.put(desfireDataDto.getCode(), desfireExtendedDataDto);
        }

        // A new map is built on each call and reflects only the reads made above.
        return map;
    }
}
