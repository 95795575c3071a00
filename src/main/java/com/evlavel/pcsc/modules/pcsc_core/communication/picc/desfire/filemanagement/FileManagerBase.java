/*
 * Implements FileManager by passing every argument unchanged to
 * FileManagementCommands.createApplicationCommand and returning the bytes it builds. Neither
 * method transmits anything to the card. The PiccManagerDesFire is stored at construction. The
 * packed key setting bytes these methods take can be produced with FileManagerHelper.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.filemanagement;

import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.DesFireException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.PiccManagerDesFire;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu.FileManagementCommands;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.keymanagement.KeyManagerProperties;
import com.evlavel.pcsc.modules.pcsc_core.tools.Logger;

public class FileManagerBase implements FileManager {
    private static Logger LOGGER;

    private PiccManagerDesFire piccManager;

    public FileManagerBase(PiccManagerDesFire piccManager) {
        this.piccManager = piccManager;

    }

    /**
     * Unlike the extended overload, this one declares no DesFireException, so a caller holding a
     * FileManagerBase reference needs no checked handler for it.
     */
    @Override
    public byte[] createApplication(byte[] applicationIdentifier,
                                byte keySett1,
                                byte keySett2,
                                byte[] isoFileIdentifier,
                                byte[] isoDfName) {
        return FileManagementCommands.createApplicationCommand(applicationIdentifier,
                keySett1,
                keySett2,
                isoFileIdentifier,
                isoDfName);
    }

    @Override
    public byte[] createApplication(byte[] applicationIdentifier,
                                byte keySett1,
                                byte keySett2,
                                byte keySett3,
                                byte applicationKeySetSettingsVersion,
                                KeyManagerProperties.NumberOfKeySets numberOfKeySets,
                                KeyManagerProperties.KeySetMaxKeySize keySetMaxKeySize,
                                byte applicationKeySetSettings,
                                byte[] isoFileIdentifier,
                                byte[] isoDfName) throws DesFireException {

        // Arguments are forwarded in the order received. Most of them are plain bytes, so swapping
        // two of them, such as keySett2 and keySett3, still compiles but produces a different
        // command.
        return FileManagementCommands.createApplicationCommand(applicationIdentifier,
                keySett1,
                keySett2,
                keySett3,
                applicationKeySetSettingsVersion,
                numberOfKeySets,
                keySetMaxKeySize,
                applicationKeySetSettings,
                isoFileIdentifier,
                isoDfName);
    }
}
