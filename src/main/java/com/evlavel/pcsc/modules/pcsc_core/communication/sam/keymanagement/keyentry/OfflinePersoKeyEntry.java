/*
 * Builds a key entry of type OFFLINEPERSOKEY. The caller sets dumping, diversification,
 * personalization and internal-host options. Keep-IV, forced session usage and all four
 * operation-disable slots are fixed to false.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.keyentry;

import com.evlavel.pcsc.modules.privatecomm.enums.SamKeyUsageCounterLocation;

public class OfflinePersoKeyEntry extends KeyEntry{

    public OfflinePersoKeyEntry(byte keyEntry, byte[] keyA, byte keyAVersion, byte[] keyB, byte keyBVersion, byte[] keyC, byte keyCVersion, byte[] desfireAppId, byte desfireKeyNumber, byte changeKeyNumber, byte changeKeyVersion, SamKeyUsageCounterLocation counterReferenceNumber, boolean dumpSessionKeyEnabled, EncryptionType encryption, boolean keyEntryDisabled, boolean dumpKeyEnabled, boolean diversificationEnabled, boolean samPersonalizationEnabled, boolean forceUsageByInternalHostEnabled, boolean forceChangeByInternalHostEnabled, boolean dumpSecretKeyByInternalHostEnabled, boolean dumpSessionKeyByInternalHostEnabled, byte accessKeyNumber, byte accessKeyVersion) {
        // The six false literals after keyEntryDisabled cover the 19th to 24th arguments, the
        // slots where PiccKeyEntry passes writeKey2PiccDisabled and its encryption and MAC disable
        // flags.
        super(keyEntry,keyA,keyAVersion,keyB,keyBVersion,keyC,keyCVersion,desfireAppId,desfireKeyNumber,changeKeyNumber,changeKeyVersion,counterReferenceNumber,dumpSessionKeyEnabled,false,encryption,false,false,keyEntryDisabled,false,false,false,false,false,false,KeyType.OFFLINEPERSOKEY,dumpKeyEnabled,diversificationEnabled,samPersonalizationEnabled,forceUsageByInternalHostEnabled,forceChangeByInternalHostEnabled,false,dumpSecretKeyByInternalHostEnabled,dumpSessionKeyByInternalHostEnabled,accessKeyNumber,accessKeyVersion);
    }
}
