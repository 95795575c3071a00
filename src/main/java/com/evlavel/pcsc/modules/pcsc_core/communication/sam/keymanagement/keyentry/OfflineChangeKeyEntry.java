/*
 * Builds a key entry of type OFFLINECHANGEKEY. It forwards the keys, versions, DESFire data,
 * change key, counter slot, encryption, the disable and personalization flags, both forced
 * internal-host flags and the access key to the superclass. Every other option is passed as false.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.keyentry;

import com.evlavel.pcsc.modules.privatecomm.enums.SamKeyUsageCounterLocation;

public class OfflineChangeKeyEntry extends KeyEntry{

    public OfflineChangeKeyEntry(byte keyEntry,
                                 byte[] keyA, byte keyAVersion,
                                 byte[] keyB, byte keyBVersion,
                                 byte[] keyC, byte keyCVersion,
                                 byte[] desfireAppId,
                                 byte desfireKeyNumber,
                                 byte changeKeyNumber,
                                 byte changeKeyVersion,
                                 SamKeyUsageCounterLocation counterReferenceNumber,
                                 EncryptionType encryption,
                                 boolean keyEntryDisabled,
                                 boolean samPersonalizationEnabled,
                                 boolean forceUsageByInternalHostEnabled,
                                 boolean forceChangeByInternalHostEnabled,
                                 byte accessKeyNumber,
                                 byte accessKeyVersion) {
        // Arguments are positional and many neighbours are booleans, so swapping two of them still
        // compiles. Each flag sits in the slot where PiccKeyEntry passes its flag of the same
        // name; for example, keyEntryDisabled is the 18th argument and KeyType the 25th.
        super(keyEntry,keyA,keyAVersion,keyB,keyBVersion,keyC,keyCVersion,desfireAppId,desfireKeyNumber,changeKeyNumber,changeKeyVersion,counterReferenceNumber,false,false,encryption,false,false,keyEntryDisabled,false,false,false,false,false,false,KeyType.OFFLINECHANGEKEY,false,false,samPersonalizationEnabled,forceUsageByInternalHostEnabled,forceChangeByInternalHostEnabled,false,false,false,accessKeyNumber,accessKeyVersion);
    }
}
