/*
 * Supplies byte frames for reading and changing reader settings, each taken from a fixed template.
 * Information queries, get queries and action frames return their template array directly. Every
 * enable, disable and set method instead goes through one of three helpers that copy a template
 * and write a single byte near its end, so the constants keep their original bytes. The templates
 * come in three shapes: 14-byte information queries, 16-byte get templates paired with 17-byte set
 * templates, and 14-byte action frames for applying settings, restoring defaults or rebooting.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.readers.omnikey.apdu;

public class ReaderConfigurationCommands {

    /**
     * The information query templates from here through FIRMWARE_LABEL are 14 bytes long and
     * identical except at index 11, the third byte from the end, which is the only byte that tells
     * one query from another.
     */
    private final static byte[] TLV_VERSION = {
            -1, 112, 7, 107, 8, -94, 6, -96, 4, -96, 2, -128, 0, 0
    };
    private final static byte[] DEVICE_ID = {
            -1, 112, 7, 107, 8, -94, 6, -96, 4, -96, 2, -127, 0, 0
    };
    private final static byte[] PRODUCT_NAME = {
            -1, 112, 7, 107, 8, -94, 6, -96, 4, -96, 2, -126, 0, 0
    };
    private final static byte[] PRODUCT_PLATFORM = {
            -1, 112, 7, 107, 8, -94, 6, -96, 4, -96, 2, -125, 0, 0
    };
    private final static byte[] ENABLED_CL_FEATURES = {
            -1, 112, 7, 107, 8, -94, 6, -96, 4, -96, 2, -124, 0, 0
    };
    private final static byte[] FIRMWARE_VERSION = {
            -1, 112, 7, 107, 8, -94, 6, -96, 4, -96, 2, -123, 0, 0
    };
    private final static byte[] HF_CONTROLLER_VERSION = {
            -1, 112, 7, 107, 8, -94, 6, -96, 4, -96, 2, -120, 0, 0
    };
    private final static byte[] HARDWARE_VERSION = {
            -1, 112, 7, 107, 8, -94, 6, -96, 4, -96, 2, -119, 0, 0
    };
    private final static byte[] HOST_INTERFACE_FLAGS = {
            -1, 112, 7, 107, 8, -94, 6, -96, 4, -96, 2, -118, 0, 0
    };
    private final static byte[] NUMBER_OF_CONTACT_SLOTS = {
            -1, 112, 7, 107, 8, -94, 6, -96, 4, -96, 2, -117, 0, 0
    };
    private final static byte[] NUMBER_OF_CONTACTLESS_SLOTS = {
            -1, 112, 7, 107, 8, -94, 6, -96, 4, -96, 2, -116, 0, 0
    };
    private final static byte[] NUMBER_OF_ANTENNAS = {
            -1, 112, 7, 107, 8, -94, 6, -96, 4, -96, 2, -115, 0, 0
    };
    private final static byte[] HUMAN_INTERFACES = {
            -1, 112, 7, 107, 8, -94, 6, -96, 4, -96, 2, -114, 0, 0
    };
    private final static byte[] VENDOR_NAME = {
            -1, 112, 7, 107, 8, -94, 6, -96, 4, -96, 2, -113, 0, 0
    };
    private final static byte[] EXCHANGE_LEVEL = {
            -1, 112, 7, 107, 8, -94, 6, -96, 4, -96, 2, -111, 0, 0
    };
    private final static byte[] SERIAL_NUMBER = {
            -1, 112, 7, 107, 8, -94, 6, -96, 4, -96, 2, -110, 0, 0
    };
    private final static byte[] HF_CONTROLLER_TYPE = {
            -1, 112, 7, 107, 8, -94, 6, -96, 4, -96, 2, -109, 0, 0
    };
    private final static byte[] SIZE_OF_USER_EEPROM = {
            -1, 112, 7, 107, 8, -94, 6, -96, 4, -96, 2, -108, 0, 0
    };
    private final static byte[] FIRMWARE_LABEL = {
            -1, 112, 7, 107, 8, -94, 6, -96, 4, -96, 2, -106, 0, 0
    };

    /**
     * Get templates are 16 bytes long. The matching set template is 17 bytes, differs from it in
     * several earlier bytes and adds the byte 1 at index 14 before its two trailing zeros, while
     * both keep the same byte at index 13.
     */
    private final static byte[] GET_VOLTAGE_SEQUENCE = {
            -1, 112, 7, 107, 10, -94, 8, -96, 6, -93, 4, -96, 2, -126, 0, 0
    };

    /**
     * The helpers write at length minus 2, which is index 15 in this shape, the first of the two
     * trailing zeros. A set template must keep exactly this length and layout for the value to
     * land there.
     */
    private final static byte[] SET_VOLTAGE_SEQUENCE = {
            -1, 112, 7, 107, 11, -94, 9, -95, 7, -93, 5, -96, 3, -126, 1, 0, 0
    };

    private final static byte[] GET_OPERATING_MODE = {
            -1, 112, 7, 107, 10, -94, 8, -96, 6, -93, 4, -96, 2, -125, 0, 0
    };

    private final static byte[] SET_OPERATING_MODE = {
            -1, 112, 7, 107, 11, -94, 9, -95, 7, -93, 5, -96, 3, -125, 1, 0, 0
    };

    private final static byte[] CONTACT_SLOT_ENABLED = {
            -1, 112, 7, 107, 10, -94, 8, -96, 6, -93, 4, -96, 2, -123, 0, 0
    };

    private final static byte[] CONTACT_SLOT_ENABLE = {
            -1, 112, 7, 107, 11, -94, 9, -95, 7, -93, 5, -96, 3, -123, 1, 0, 0
    };

    /**
     * From here on, the get and set pairs hold -92 instead of -93 at index 9, and from
     * ISO14443A_ENABLED onward index 11 changes too. For example, ISO14443A_ENABLED and
     * IS_ISO14443B_ENABLED share -128 at index 13 and differ only at index 11.
     */
    private final static byte[] EMD_SUPPRESSION_ENABLED = {
            -1, 112, 7, 107, 10, -94, 8, -96, 6, -92, 4, -96, 2, -121, 0, 0
    };

    private final static byte[] EMD_SUPRESSION_ENABLE = {
            -1, 112, 7, 107, 11, -94, 9, -95, 7, -92, 5, -96, 3, -121, 1, 0, 0
    };

    private final static byte[] POLLING_RF_MODULE_ENABLED = {
            -1, 112, 7, 107, 10, -94, 8, -96, 6, -92, 4, -96, 2, -118, 0, 0
    };

    private final static byte[] POLLING_RF_MODULE_ENABLE = {
            -1, 112, 7, 107, 11, -94, 9, -95, 7, -92, 5, -96, 3, -118, 1, 0, 0
    };

    private final static byte[] SLEEP_MODE_CARD_DETECTION_ENABLED = {
            -1, 112, 7, 107, 10, -94, 8, -96, 6, -92, 4, -96, 2, -114, 0, 0
    };

    private final static byte[] SLEEP_MODE_CARD_DETECTION_ENABLE = {
            -1, 112, 7, 107, 11, -94, 9, -95, 7, -92, 5, -96, 3, -114, 1, 0, 0
    };

    private final static byte[] GET_SLEEP_MODE_POLLING_FREQUENCY = {
            -1, 112, 7, 107, 10, -94, 8, -96, 6, -92, 4, -96, 2, -115, 0, 0
    };

    private final static byte[] SET_SLEEP_MODE_POLLING_FREQUENCY = {
            -1, 112, 7, 107, 11, -94, 9, -95, 7, -92, 5, -96, 3, -115, 1, 0, 0
    };

    private final static byte[] ISO14443A_ENABLED = {
            -1, 112, 7, 107, 10, -94, 8, -96, 6, -92, 4, -94, 2, -128, 0, 0
    };

    private final static byte[] ISO14443A_ENABLE = {
            -1, 112, 7, 107, 11, -94, 9, -95, 7, -92, 5, -94, 3, -128, 1, 0, 0
    };

    private final static byte[] GET_ISO14443A_BAUDRATE = {
            -1, 112, 7, 107, 10, -94, 8, -96, 6, -92, 4, -94, 2, -127, 0, 0
    };

    private final static byte[] SET_ISO14443A_BAUDRATE = {
            -1, 112, 7, 107, 11, -94, 9, -95, 7, -92, 5, -94, 3, -127, 1, 0, 0
    };

    private final static byte[] IS_MIFARE_KEY_CACHED_ENABLED = {
            -1, 112, 7, 107, 10, -94, 8, -96, 6, -92, 4, -94, 2, -125, 0, 0
    };

    private final static byte[] MIFARE_KEY_CACHED_ENABLE = {
            -1, 112, 7, 107, 11, -94, 9, -95, 7, -92, 5, -94, 3, -125, 1, 0, 0
    };

    private final static byte[] IS_MIFARE_PREFERED_ENABLED = {
            -1, 112, 7, 107, 10, -94, 8, -96, 6, -92, 4, -94, 2, -124, 0, 0
    };

    private final static byte[] MIFARE_PREFERED_ENABLE = {
            -1, 112, 7, 107, 11, -94, 9, -95, 7, -92, 5, -94, 3, -124, 1, 0, 0
    };

    private final static byte[] IS_ISO14443B_ENABLED = {
            -1, 112, 7, 107, 10, -94, 8, -96, 6, -92, 4, -93, 2, -128, 0, 0
    };

    private final static byte[] ISO14443B_ENABLE = {
            -1, 112, 7, 107, 11, -94, 9, -95, 7, -92, 5, -93, 3, -128, 1, 0, 0
    };

    private final static byte[] GET_ISO14443B_BAUDRATE = {
            -1, 112, 7, 107, 10, -94, 8, -96, 6, -92, 4, -93, 2, -127, 0, 0
    };

    private final static byte[] SET_ISO14443B_BAUDRATE = {
            -1, 112, 7, 107, 11, -94, 9, -95, 7, -92, 5, -93, 3, -127, 1, 0, 0
    };

    /**
     * The action templates share the 14-byte shape of the information queries but differ at
     * indexes 7 and 9. They have no value byte to fill and are returned unchanged.
     */
    private final static byte[] APPLY_SETTINGS = {
            -1, 112, 7, 107, 8, -94, 6, -95, 4, -87, 2, -128, 0, 0
    };

    private final static byte[] RESTORE_FACTORY_DEFAULTS = {
            -1, 112, 7, 107, 8, -94, 6, -95, 4, -87, 2, -127, 0, 0
    };

    private final static byte[] REBOOT_DEVICE = {
            -1, 112, 7, 107, 8, -94, 6, -95, 4, -87, 2, -125, 0, 0
    };

    /**
     * Copies the template before writing, so each caller gets its own array. Writing into the
     * shared constant would let a later disable or set call change an array that an earlier caller
     * still holds. For a 17-byte set template the 1 lands at index 15.
     */
    private static byte[] genericEnable(byte[] command) {
        byte[] cmd = new byte[command.length];
        System.arraycopy(command, 0, cmd, 0, command.length);
        cmd[cmd.length-2] = (byte) 1;
        return cmd;
    }

    /**
     * Writes 0 at length minus 2. Every ENABLE template passed here already holds 0 at that
     * position, so the result is a fresh byte-for-byte copy of the template.
     */
    private static byte[] genericDisable(byte[] command) {
        byte[] cmd = new byte[command.length];
        System.arraycopy(command, 0, cmd, 0, command.length);
        cmd[cmd.length-2] = (byte) 0;
        return cmd;
    }

    /**
     * Follows the same copy-and-write step with a byte chosen by the caller, and accepts any value
     * from -128 to 127 without checks. Example: SET_SLEEP_MODE_POLLING_FREQUENCY with 5 gives the
     * 17 template bytes with index 15 set to 5.
     */
    private static byte[] genericSetter(byte[] command, byte value) {
        byte[] cmd = new byte[command.length];
        System.arraycopy(command, 0, cmd, 0, command.length);
        cmd[cmd.length-2] = value;
        return cmd;
    }

    /**
     * Getters like this one return the shared static array itself, not a copy, so a caller that
     * writes into the result changes it for every later caller.
     */
    public static byte[] enabledClFeaturesCommand() {
        return ENABLED_CL_FEATURES;
    }

    public static byte[] tlvVersionCommand() {
        return TLV_VERSION;
    }
    public static byte[] deviceIdCommand() {
        return DEVICE_ID;
    }
    public static byte[] productNameCommand() {
        return PRODUCT_NAME;
    }
    public static byte[] productPlatformCommand() {
        return PRODUCT_PLATFORM;
    }
    public static byte[] firmwareVersionCommand() {
        return FIRMWARE_VERSION;
    }
    public static byte[] hfControllerVersionCommand() {
        return HF_CONTROLLER_VERSION;
    }
    public static byte[] hardwareVersionCommand() {
        return HARDWARE_VERSION;
    }
    public static byte[] hostInterfaceFlagsCommand() {
        return HOST_INTERFACE_FLAGS;
    }
    public static byte[] numberOfContactSlotsCommand() {
        return NUMBER_OF_CONTACT_SLOTS;
    }
    public static byte[] numberOfContactlessSlotsCommand() {
        return NUMBER_OF_CONTACTLESS_SLOTS;
    }
    public static byte[] numberOfAntennasCommand() {
        return NUMBER_OF_ANTENNAS;
    }
    public static byte[] humanInterfacesCommand() {
        return HUMAN_INTERFACES;
    }
    public static byte[] vendorNameCommand() {
        return VENDOR_NAME;
    }
    public static byte[] exchangeLevelCommand() {
        return EXCHANGE_LEVEL;
    }
    public static byte[] serialNumberCommand() {
        return SERIAL_NUMBER;
    }
    public static byte[] hfControllerTypeCommand() {
        return HF_CONTROLLER_TYPE;
    }
    public static byte[] sizeOfUserEepromCommand() {
        return SIZE_OF_USER_EEPROM;
    }
    public static byte[] firmwareLabelCommand() {
        return FIRMWARE_LABEL;
    }


    /**
     * Returns the 16-byte get template as is; its set counterpart is built separately from the
     * 17-byte SET_VOLTAGE_SEQUENCE.
     */
    public static byte[] getVoltageSequenceCommand() {
        return GET_VOLTAGE_SEQUENCE;
    }

    /**
     * Returns a copy of SET_VOLTAGE_SEQUENCE with voltage at index 15; the other 16 bytes are the
     * template's own.
     */
    public static byte[] setVoltageSequenceCommand(byte voltage) {
        return genericSetter(SET_VOLTAGE_SEQUENCE, voltage);
    }

    public static byte[] getOperatingModeCommand() {
        return GET_OPERATING_MODE;
    }

    /**
     * Works like setVoltageSequenceCommand but starts from SET_OPERATING_MODE; the parameter named
     * voltage is simply the byte written at index 15.
     */
    public static byte[] setOperatingModeCommand(byte voltage) {
        return genericSetter(SET_OPERATING_MODE, voltage);
    }



    /**
     * Returns the shared 16-byte get template, which differs from GET_OPERATING_MODE only at index
     * 13.
     */
    public static byte[] isContactSlotEnabled() {
        return CONTACT_SLOT_ENABLED;
    }
    /**
     * Each enable and disable pair below builds from one 17-byte ENABLE template, and the two
     * results differ only at index 15, 1 against 0.
     */
    public static byte[] enableContactSlotCommand() {
        return genericEnable(CONTACT_SLOT_ENABLE);
    }
    public static byte[] disableContactSlotCommand() {
        return genericDisable(CONTACT_SLOT_ENABLE);
    }

    public static byte[] isEmdSupressionEnabledCommand() {
        return EMD_SUPPRESSION_ENABLED;
    }
    public static byte[] enableEmdSupressionCommand() {
        return genericEnable(EMD_SUPRESSION_ENABLE);
    }
    public static byte[] disableEmdSupressionCommand() {
        return genericDisable(EMD_SUPRESSION_ENABLE);
    }

    /**
     * POLLING_RF_MODULE_ENABLED shares -92 at index 9 and -96 at index 11 with the EMD and
     * sleep-mode queries, and only -118 at index 13 sets it apart.
     */
    public static byte[] ispollingRfModuleEnabledCommand() {
        return POLLING_RF_MODULE_ENABLED;
    }
    public static byte[]  enablePollingRfModuleCommand() {
        return genericEnable(POLLING_RF_MODULE_ENABLE);
    }
    public static byte[] disablePollingRfModuleCommand() {
        return genericDisable(POLLING_RF_MODULE_ENABLE);
    }

    public static byte[] isSleepModeCardDetectionEnabledCommand() {
        return SLEEP_MODE_CARD_DETECTION_ENABLED;
    }
    public static byte[] enableSleepModeCardDetectionCommand() {
        return genericEnable(SLEEP_MODE_CARD_DETECTION_ENABLE);
    }
    public static byte[] disableSleepModeCardDetectionCommand() {
        return genericDisable(SLEEP_MODE_CARD_DETECTION_ENABLE);
    }

    public static byte[] getSleepModePollingFrequencyCommand() {
        return GET_SLEEP_MODE_POLLING_FREQUENCY;
    }
    /**
     * frequency is placed at index 15 of a fresh copy with no range check in this class.
     */
    public static byte[] setSleepModePollingFrequencyCommand(byte frequency) {
        return genericSetter(SET_SLEEP_MODE_POLLING_FREQUENCY, frequency);
    }

    /**
     * Returns the shared ISO14443A_ENABLED template, not a copy.
     */
    public static byte[] isIso14443aEnabledCommand() {
        return ISO14443A_ENABLED;
    }
    public static byte[] enableIso14443aCommand() {
        return genericEnable(ISO14443A_ENABLE);
    }
    public static byte[] disableIso14443aCommand() {
        return genericDisable(ISO14443A_ENABLE);
    }


    public static byte[] getIso14443aBaudRateCommand() {
        return GET_ISO14443A_BAUDRATE;
    }

    /**
     * The parameter named frequency is the byte placed at index 15 of a copy of
     * SET_ISO14443A_BAUDRATE.
     */
    public static byte[] setIso14443aBaudRateCommand(byte frequency) {
        return genericSetter(SET_ISO14443A_BAUDRATE, frequency);
    }

    /**
     * This template shares its index 9 and index 11 bytes with the ISO14443A queries and differs
     * from them only by -125 at index 13.
     */
    public static byte[] isMifareKeyCachedEnabledCommand() {
        return IS_MIFARE_KEY_CACHED_ENABLED;
    }
    public static byte[] enableMifareKeyCachedCommand() {
        return genericEnable(MIFARE_KEY_CACHED_ENABLE);
    }
    public static byte[] disableMifareKeyCachedCommand() {
        return genericDisable(MIFARE_KEY_CACHED_ENABLE);
    }

    public static byte[] isMifarePreferedEnabledCommand() {
        return IS_MIFARE_PREFERED_ENABLED;
    }
    /**
     * The enable frame is a copy of MIFARE_PREFERED_ENABLE with 1 at index 15; the disable frame
     * below holds 0 there.
     */
    public static byte[] enableMifarePreferCommand() {
        return genericEnable(MIFARE_PREFERED_ENABLE);
    }
    public static byte[] disableMifarePreferCommand() {
        return genericDisable(MIFARE_PREFERED_ENABLE);
    }

    public static byte[] isIso14443bEnabledCommand() {
        return IS_ISO14443B_ENABLED;
    }
    public static byte[] enableIso14443bCommand() {
        return genericEnable(ISO14443B_ENABLE);
    }
    public static byte[] disableIso14443bCommand() {
        return genericDisable(ISO14443B_ENABLE);
    }

    public static byte[] getIso14443bBaudRateCommand() {
        return GET_ISO14443B_BAUDRATE;
    }
    /**
     * Builds the same way as the ISO14443A setter, starting from SET_ISO14443B_BAUDRATE, which
     * holds -93 at index 11.
     */
    public static byte[] setIso14443bBaudRateCommand(byte frequency) {
        return genericSetter(SET_ISO14443B_BAUDRATE, frequency);
    }


    /**
     * The action frames take no argument and return the same shared bytes on every call.
     */
    public static byte[] applySettingsCommand() {
        return APPLY_SETTINGS;
    }

    public static byte[] restoreFactoryDefaultsCommand() {
        return RESTORE_FACTORY_DEFAULTS;
    }

    /**
     * Like the other action getters, this returns the constant itself, so callers must not modify
     * it.
     */
    public static byte[] rebootDeviceCommand() {
        return REBOOT_DEVICE;
    }
}
