/*
 * Builds a KeyEntry whose key type is always HOSTKEY, passing the caller's values through
 * unchanged and fixing every option that is not offered as a parameter.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.keyentry;

import com.evlavel.pcsc.modules.privatecomm.enums.SamKeyUsageCounterLocation;

public class HostKeyEntry extends KeyEntry{
	
	public HostKeyEntry(	byte keyEntry, byte[] keyA, byte keyAVersion, byte[] keyB, byte keyBVersion, byte[] keyC, byte keyCVersion, 
							byte[] desfireAppId, byte desfireKeyNumber, byte changeKeyNumber, byte changeKeyVersion, SamKeyUsageCounterLocation 
							counterReferenceNumber, EncryptionType encryption, boolean plKeyEnabled, boolean authKeyEnabled, boolean keyEntryDisabled, 
							boolean lockKeyEnabled, boolean samPersonalizationEnabled, boolean forceChangeByInternalHostEnabled, byte accessKeyNumber, 
							byte accessKeyVersion) {
		// The literal arguments set dump session key, keep IV, the write-to-PICC restriction,
		// decryption, encryption and both MAC restrictions, dump key, diversification, forced
		// usage, forced session and both internal-host dump flags to false. The key type argument
		// is fixed to HOSTKEY.
		super (	keyEntry, keyA, keyAVersion, keyB, keyBVersion, keyC, keyCVersion, desfireAppId, desfireKeyNumber, changeKeyNumber, changeKeyVersion, 
				counterReferenceNumber,  false, false, encryption, plKeyEnabled, authKeyEnabled, keyEntryDisabled, lockKeyEnabled, false, false, false, 
				false, false, KeyType.HOSTKEY, false, false, samPersonalizationEnabled, false, forceChangeByInternalHostEnabled, false, false, false, accessKeyNumber, accessKeyVersion);
	}
}
