/*
 * Builds a key entry of type OFFLINECRYPTOKEY. The caller sets session-key and key dumping,
 * diversification, the four operation-disable flags and the internal-host options. The slots
 * PiccKeyEntry fills with keepIvEnabled, writeKey2PiccDisabled, forceSessionUsageByInternalHost
 * and dumpSessionKeyByInternalHostEnabled are passed false here.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.keyentry;

import com.evlavel.pcsc.modules.privatecomm.enums.SamKeyUsageCounterLocation;

public class OfflineCryptoKeyEntry extends KeyEntry{

    public OfflineCryptoKeyEntry(byte keyEntry,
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
                                 boolean dumpSessionKeyEnabled,
                                 EncryptionType encryption,
                                 boolean keyEntryDisabled,
                                 boolean decryptionDisabled,
                                 boolean encryptionDisabled,
                                 boolean veryfyMacDisabled,
                                 boolean generateMacDisabled,
                                 boolean dumpKeyEnabled,
                                 boolean diversificationEnabled,
                                 boolean samPersonalizationEnabled,
                                 boolean forceUsageByInternalHostEnabled,
                                 boolean forceChangeByInternalHostEnabled,
                                 boolean dumpSecretKeyByInternalHostEnabled,
                                 byte accessKeyNumber,
                                 byte accessKeyVersion) {
        // The disable flags fill the 21st to 24th arguments in the order decryption, encryption,
        // MAC verify, MAC generate. Because all four are booleans, reordering them compiles but
        // silently changes which operation is blocked. dumpSecretKeyByInternalHostEnabled is the
        // 32nd argument, after a false 31st.
        super(keyEntry,keyA,keyAVersion,keyB,keyBVersion,keyC,keyCVersion,desfireAppId,desfireKeyNumber,changeKeyNumber,changeKeyVersion,counterReferenceNumber,dumpSessionKeyEnabled,false,encryption,false,false,keyEntryDisabled,false,false,decryptionDisabled,encryptionDisabled,veryfyMacDisabled,generateMacDisabled,KeyType.OFFLINECRYPTOKEY,dumpKeyEnabled,diversificationEnabled,samPersonalizationEnabled,forceUsageByInternalHostEnabled,forceChangeByInternalHostEnabled,false,dumpSecretKeyByInternalHostEnabled,false,accessKeyNumber,accessKeyVersion);
    }
}
