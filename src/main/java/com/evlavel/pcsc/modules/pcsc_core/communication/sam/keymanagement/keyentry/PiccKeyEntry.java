/*
 * Builds a key entry of type PICCKEY, the widest of these constructors. It forwards a caller value
 * for every argument except the fixed type and three false literals. These include write-to-PICC
 * blocking and forced session usage by the internal host, which every offline type here passes as
 * false.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.keyentry;

import com.evlavel.pcsc.modules.privatecomm.enums.SamKeyUsageCounterLocation;

public class PiccKeyEntry extends KeyEntry{

    public PiccKeyEntry(byte keyEntry,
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
                        boolean keepIvEnabled,
                        EncryptionType encryption,
                        boolean keyEntryDisabled,
                        boolean writeKey2PiccDisabled,
                        boolean decryptionDisabled,
                        boolean encryptionDisabled,
                        boolean veryfyMacDisabled,
                        boolean generateMacDisabled,
                        boolean dumpKeyEnabled,
                        boolean diversificationEnabled,
                        boolean samPersonalizationEnabled,
                        boolean forceUsageByInternalHostEnabled,
                        boolean forceChangeByInternalHostEnabled,
                        boolean forceSessionUsageByInternalHost,
                        boolean dumpSecretKeyByInternalHostEnabled,
                        boolean dumpSessionKeyByInternalHostEnabled,
                        byte accessKeyNumber,
                        byte accessKeyVersion) {
        // The 16th, 17th and 19th arguments are false here, as in the four offline entry types, so
        // no caller of these classes can set them. Adjacent booleans such as decryptionDisabled
        // and encryptionDisabled can be swapped without a compile error, which would silently
        // change the entry's permissions.
        super(keyEntry,keyA,keyAVersion,keyB,keyBVersion,keyC,keyCVersion,desfireAppId,desfireKeyNumber,changeKeyNumber,changeKeyVersion,counterReferenceNumber,dumpSessionKeyEnabled,keepIvEnabled,encryption,false,false,keyEntryDisabled,false,writeKey2PiccDisabled,decryptionDisabled,encryptionDisabled,veryfyMacDisabled,generateMacDisabled,KeyType.PICCKEY,dumpKeyEnabled,diversificationEnabled,samPersonalizationEnabled,forceUsageByInternalHostEnabled,forceChangeByInternalHostEnabled,forceSessionUsageByInternalHost,dumpSecretKeyByInternalHostEnabled,dumpSessionKeyByInternalHostEnabled,accessKeyNumber,accessKeyVersion);
    }

}
