/*
 * Declares two ways to produce a create-application command, each returning the command bytes and
 * allowed to throw DesFireException. The basic form takes two key setting bytes plus an ISO file
 * identifier and DF name. The extended form adds a third key setting byte and key set parameters:
 * version, number of key sets, maximum key size and key set settings.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.filemanagement;

import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.DesFireException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.keymanagement.KeyManagerProperties;

public interface FileManager {

    byte[] createApplication(byte[] applicationIdentifier, byte keySett1, byte keySett2, byte[] isoFileIdentifier, byte[] isoDfName) throws DesFireException;

    byte[] createApplication(byte[] applicationIdentifier,
                                    byte keySett1,
                                    byte keySett2,
                                    byte keySett3,
                                    byte applicationKeySetSettingsVersion,
                                    KeyManagerProperties.NumberOfKeySets numberOfKeySets,
                                    KeyManagerProperties.KeySetMaxKeySize keySetMaxKeySize,
                                    byte applicationKeySetSettings,
                                    byte[] isoFileIdentifier,
                                    byte[] isoDfName) throws DesFireException;

}
