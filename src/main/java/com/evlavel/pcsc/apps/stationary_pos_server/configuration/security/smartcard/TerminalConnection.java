/*
 * Opens PC/SC connections to two readers: a contact reader holding a SAM and a contactless reader
 * holding a DESFire card. Each channel is wrapped in a manager whose sendAndReceive carries raw
 * APDUs. Readers are recognised by substrings of their names. While no contactless index is
 * recorded, either connect method scans the terminal list and stores both indexes, and later calls
 * reuse them. connectSam reads the SAM version to choose an AV2 or AV3 manager, while connect
 * always builds an EV2 PICC manager. Both methods log failures and return false instead of
 * throwing, and the getters expose the managers, channels and ATRs afterwards.
 */
package com.evlavel.pcsc.apps.stationary_pos_server.configuration.security.smartcard;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.PiccManagerDesFire;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.PiccManagerDesFireEv2;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManagerAv2;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManagerAv3;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManagerBase;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamVersion;

import java.nio.ByteBuffer;
import java.security.NoSuchProviderException;
import java.util.List;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TerminalConnection {

    private static final Logger LOGGER = LoggerFactory.getLogger(TerminalConnection.class);

    /**
     * Each constant holds two substrings, and a reader name matches only if it contains both.
     */
    public enum TerminalEnum {
        IDENTIVE_CL(0, new String[]{"Identive CLOUD", "Contactless"}),
        IDENTIVE_SAM(1, new String[]{"Identive CLOUD", "SAM"}),
        OMNIKEY_CL(2, new String[]{"HID Global OMNIKEY", "5422CL"}),
        /**
         * "5422" is also contained in "5422CL", so a contactless OMNIKEY name maps to OMNIKEY_CL
         * only because that constant is checked earlier.
         */
        OMNIKEY_SAM(3, new String[]{"HID Global OMNIKEY", "5422"}),
        ACS_CL(4, new String[]{"ACS", "CL"}),
        /**
         * Every name contains the empty second substring, so this catches any name containing
         * "ACS" that lacked "CL". It must stay after ACS_CL.
         */
        ACS_SAM(5, new String[]{"ACS", ""}),
        IDENTIVE4711_CL(6, new String[]{"Identiv uTrust", "CL"}),
        IDENTIVE4711_SAM(7, new String[]{"Identiv uTrust", "SAM"});

        private int id;
        private String[] names;

        TerminalEnum(int id, String[] names) {
            this.id = id;
            this.names = names;
        }

        public int getId() {
            return id;
        }

        public String[] getNames() {
            return names;
        }

        /**
         * Returns the first constant in declaration order whose two substrings both occur in the
         * name, or null if none do. A null name throws NullPointerException from contains.
         */
        public static TerminalEnum getTerminalType(String name) {
            for (TerminalEnum terminal : TerminalEnum.values()) {
                if (name.contains(terminal.getNames()[0]) && name.contains(terminal.getNames()[1])) {
                    return terminal;
                }
            }
            return null;
        }
    }

    /**
     * The fields without a suffix hold the SAM side (reader, card, channel); the Cl-suffixed
     * fields hold the contactless PICC side.
     */
    private CardTerminal cardTerminal;
    private CardTerminal cardTerminalCl;
    private Card card;
    private Card cardCl;
    private CardChannel cardChannel;
    private CardChannel cardChannelCl;
    private PiccManagerDesFire piccManager;
    private SamManager samManager;
    private TerminalFactory tf;
    private ATR contactAtr;
    private ATR contactlessAtr;
    /**
     * No method of this class assigns these flags, so both are false when passed to every manager
     * constructor.
     */
    private boolean cryptoEnabled;
    private boolean cmacEnabled;
    /**
     * The value -1 means not yet found. If an index is still -1 when it is used, terminals.get
     * throws, and the connect methods turn that into false.
     */
    private int samTerminalIndex = -1, piccTerminalIndex = -1;

    public TerminalConnection() {
        // Uses the platform's default PC/SC factory; the list of terminals is fetched on each
        // connect call, not here.
        tf = TerminalFactory.getDefault();
    }

    /**
     * Connects to the SAM on the reader identified as SAM terminal
     *
     * @return true if connected, false otherwise
     */
    public boolean connectSam() {
        try {
            List<CardTerminal> terminals = tf.terminals().list();
            LOGGER.debug("Terminals: " + terminals);
            // The scan runs only while the contactless index is unset. Both indexes come from that
            // one scan, so once a contactless reader is found, the SAM index keeps whatever the
            // scan left, possibly -1.
            if (piccTerminalIndex == -1) {
                setTerminalIndexes(terminals);
            }
            cardTerminal = terminals.get(samTerminalIndex);
            LOGGER.debug("Selected terminal: " + cardTerminal.getName());
            LOGGER.debug("Is SAM card present: " + cardTerminal.isCardPresent());
            // Requests protocol T=1; a reader or card that cannot use it throws, and the catch
            // below returns false.
            card = cardTerminal.connect("T=1");
            LOGGER.debug("Connected to SAM: " + card);
            cardChannel = card.getBasicChannel();
            contactAtr = card.getATR();
            LOGGER.debug("SAM ATR: " + ByteHelper.byteArrayToHexString(contactAtr.getBytes()));
            LOGGER.debug("SAM ATR historical bytes: " + ByteHelper.byteArrayToHexString(contactAtr.getHistoricalBytes()));
            // Get SAM card version to determine communication details
            SamManagerBase.SamVersionEnum samVersion = getSamVersion();
            // A failed version read returns null, and switching on null throws
            // NullPointerException, which the outer catch turns into false. NONE falls to the
            // default branch.
            switch (samVersion) {
                case AV3:
                    // The anonymous subclass supplies the transport: each command goes over the
                    // SAM's basic channel and returns the full response, including the two status
                    // bytes, or null if transmit throws.
                    samManager = new SamManagerAv3(cryptoEnabled, cmacEnabled) {
                        @Override
                        public byte[] sendAndReceive(byte[] apduCommand) {
                            try {
                                CommandAPDU apduCmd = new CommandAPDU(apduCommand);
                                ResponseAPDU responseApdu = cardChannel.transmit(apduCmd);
                                return responseApdu.getBytes();
                            } catch (Exception e) {
                                LOGGER.error("Failed sendAndReceive: ", e);
                                return null;
                            }
                        }
                    };
                    break;
                case AV2:
                    // Same transport as the AV3 case; only the manager class differs.
                    samManager = new SamManagerAv2(cryptoEnabled, cmacEnabled) {
                        @Override
                        public byte[] sendAndReceive(byte[] apduCommand) {
                            try {
                                CommandAPDU apduCmd = new CommandAPDU(apduCommand);
                                ResponseAPDU responseApdu = cardChannel.transmit(apduCmd);
                                return responseApdu.getBytes();
                            } catch (Exception e) {
                                LOGGER.error("Failed sendAndReceive: ", e);
                                return null;
                            }
                        }
                    };
                    break;
                default:
                    // Thrown only to reach the catch below. An unrecognised SAM therefore ends in
                    // false, with the card still connected and samManager keeping its previous
                    // value.
                    throw new NoSuchProviderException("Sam card not recognized.");
            }
        } catch (Exception e) {
            LOGGER.error("Failed connect to SAM: ", e);
            return false;
        }
        return true;
    }

    /**
     * Connects to PICC (Contactless card) on the reader identified as contactless terminal
     *
     * @return true if connected, false otherwise
     */
    public boolean connect() {
        try {
            List<CardTerminal> terminals = tf.terminals().list();
            // Same one-time scan as in connectSam, keyed on the contactless index.
            if (piccTerminalIndex == -1) {
                setTerminalIndexes(terminals);
            }
            cardTerminalCl = terminals.get(piccTerminalIndex);
            LOGGER.debug("Selected contactless terminal: " + cardTerminalCl.getName());
            LOGGER.debug("Is contactless card present: " + cardTerminalCl.isCardPresent());
            // Measures only the connect and ATR read; getTime reports milliseconds.
            StopWatch stopWatch = new StopWatch();
            stopWatch.start();
            cardCl = cardTerminalCl.connect("T=1");
            LOGGER.debug("Connected to contactless: " + cardCl);
            cardChannelCl = cardCl.getBasicChannel();
            contactlessAtr = cardCl.getATR();
            stopWatch.stop();
            LOGGER.debug("Contactless ATR: " + ByteHelper.byteArrayToHexString(contactlessAtr.getBytes()));
            LOGGER.debug("Contactless ATR historical bytes: " + ByteHelper.byteArrayToHexString(contactlessAtr.getHistoricalBytes()));
            LOGGER.debug("Connection time: " + stopWatch.getTime());

            // Always an EV2 manager, whatever card is present; the ATR is only logged.
            piccManager = new PiccManagerDesFireEv2(cryptoEnabled, cmacEnabled) {
                @Override
                public byte[] sendAndReceive(byte[] apduCommand) {
                    try {
                        // 300 bytes covers a short response of 256 data bytes plus the two status
                        // bytes.
                        ByteBuffer buffOut = ByteBuffer.allocate(300);
                        ByteBuffer buffIn = ByteBuffer.wrap(apduCommand);

                        cardChannelCl.transmit(buffIn, buffOut);
                        // transmit advances buffOut's position by the response length, so the
                        // position is the byte count. clear resets the position to 0 without
                        // erasing the data, letting get copy from the start. For example, an
                        // 18-byte reply leaves the position at 18, and result receives bytes 0 to
                        // 17.
                        int buffOutLen = buffOut.position();

                        byte[] result = new byte[buffOutLen];
                        buffOut.clear();
                        buffOut.get(result, 0, result.length);

                        return result;
                    } catch (Exception e) {
                        LOGGER.error("Failed sendAndReceive: ", e);
                        return null;
                    }
                }
            };
        } catch (Exception e) {
            LOGGER.error("Failed connect: ", e);
            return false;
        }
        return true;
    }

    /**
     * Gets SAM version to determine communication
     *
     * @return Enum of SamVersionEnum, null if the version could not be read
     */
    private SamManagerBase.SamVersionEnum getSamVersion() {
        // Before connectSam has opened a channel, this reports NONE without sending anything.
        if (cardChannel == null) {
            return SamManagerBase.SamVersionEnum.NONE;
        }
        try {
            CommandAPDU apduCmd = new CommandAPDU(SamManager.getVersionCommand());
            byte[] response = cardChannel.transmit(apduCmd).getBytes();
            // Drops the trailing two-byte status word before parsing the version data.
            SamVersion samVersion = new SamVersion(ByteHelper.subArray(response, 0, response.length - 2));
            // Only the AV mode byte decides the result: 0xA2 gives AV2, 0xA3 gives AV3, and any
            // other value gives NONE.
            switch (samVersion.getAvMode()) {
                case (byte) 0xA2:
                    return SamManagerBase.SamVersionEnum.AV2;
                case (byte) 0xA3:
                    return SamManagerBase.SamVersionEnum.AV3;
                default:
                    return SamManagerBase.SamVersionEnum.NONE;
            }
        } catch (Exception e) {
            LOGGER.error("Failed initial get SAM version: ", e);
            return null;
        }
    }

    /**
     * Sets terminal indexes so the connection knows which is Contactless and which is SAM reader
     *
     * @param terminals List of CardTerminal objects
     */
    private void setTerminalIndexes(List<CardTerminal> terminals) {
        if (terminals == null) {
            return;
        }
        // A later reader of the same kind overwrites an earlier one, so with two SAM readers
        // attached, the one listed last is used.
        for (int i = 0; i < terminals.size(); i++) {
            TerminalEnum terminalType = TerminalEnum.getTerminalType(terminals.get(i).getName());
            if (terminalType == null) {
                // Unknown reader, skip it
                continue;
            }
            // Each non-null constant falls into one of the two groups, so every recognised reader
            // sets one index.
            switch (terminalType) {
                case ACS_SAM:
                case IDENTIVE_SAM:
                case OMNIKEY_SAM:
                case IDENTIVE4711_SAM:
                    samTerminalIndex = i;
                    break;
                case ACS_CL:
                case IDENTIVE_CL:
                case OMNIKEY_CL:
                case IDENTIVE4711_CL:
                    piccTerminalIndex = i;
                    break;
            }
        }
    }

    /**
     * These getters return null until the matching connect method has reached the point where the
     * value is set.
     */
    public PiccManagerDesFire getPiccManager() {
        return piccManager;
    }

    public SamManager getSamManager() {
        return samManager;
    }

    public CardChannel getSamCardChannel() {
        return cardChannel;
    }

    public CardChannel getPiccCardChannel() {
        return cardChannelCl;
    }

    /**
     * contactAtr is null until connectSam has read the ATR, so calling this earlier throws
     * NullPointerException.
     */
    public byte[] getContactAtr() {
        return contactAtr.getBytes();
    }

    /**
     * As with the contact ATR, calling this before connect has read the contactless ATR throws
     * NullPointerException.
     */
    public byte[] getContactlessAtr() {
        return contactlessAtr.getBytes();
    }
}
