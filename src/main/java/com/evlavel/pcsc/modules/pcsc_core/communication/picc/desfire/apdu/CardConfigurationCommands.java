package com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu;

import com.evlavel.helper.helpers.ByteHelper;

public class CardConfigurationCommands {

    private static final byte[] SET_CARD_CONFIGURATION_CMD = new byte[]{0x5C};
    private static final byte[] FORMAT_CMD = new byte[]{(byte) 0xFC};

    /**
     * @param option   The option to set
     * @param settings The parameters associated to the option
     */
    public static byte[] getSetCardConfigurationCommand(byte option, byte[] settings) {
        // The option byte comes straight after the command code, then the settings as given, with
        // no length byte in between.
        return ByteHelper.concat(SET_CARD_CONFIGURATION_CMD, new byte[]{option}, settings);
    }


    public static byte[] getFormatCommand() {
        // This returns the shared static array, so modifying it alters every later format command.
        return FORMAT_CMD;
    }
}
