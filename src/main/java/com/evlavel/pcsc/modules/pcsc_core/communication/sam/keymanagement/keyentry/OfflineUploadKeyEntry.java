/*
 * Builds a key entry of type OFFLINEUPLOADKEY. Unlike the other offline types it takes a keep-IV
 * flag. It passes false for dumping, diversification and forced usage by the internal host.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.keyentry;

import com.evlavel.pcsc.modules.privatecomm.enums.SamKeyUsageCounterLocation;

public class OfflineUploadKeyEntry extends KeyEntry{

    public OfflineUploadKeyEntry(byte keyEntry,
                                 byte[] keyA,
                                 byte keyAVersion,
                                 byte[] keyB,
                                 byte keyBVersion,
                                 byte[] keyC,
                                 byte keyCVersion,
                                 byte[] desfireAppId,
                                 byte desfireKeyNumber,
                                 byte changeKeyNumber,
                                 byte changeKeyVersion,
                                 SamKeyUsageCounterLocation counterReferenceNumber,
                                 boolean keppIvEnabled,
                                 EncryptionType encryption,
                                 boolean keyEntryDisabled,
                                 boolean samPersonalizationEnabled,
                                 boolean forceChangeByInternalHostEnabled,
                                 byte accessKeyNumber,
                                 byte accessKeyVersion) {
        // keppIvEnabled goes in the 14th argument, the slot PiccKeyEntry fills with keepIvEnabled.
        // forceChangeByInternalHostEnabled is the 30th argument, while the 29th, forced usage,
        // stays false.
        super(keyEntry,keyA,keyAVersion,keyB,keyBVersion,keyC,keyCVersion,desfireAppId,desfireKeyNumber,changeKeyNumber,changeKeyVersion,counterReferenceNumber,false,keppIvEnabled,encryption,false,false,keyEntryDisabled,false,false,false,false,false,false,KeyType.OFFLINEUPLOADKEY,false,false,samPersonalizationEnabled,false,forceChangeByInternalHostEnabled,false,false,false,accessKeyNumber,accessKeyVersion);
    }
}
