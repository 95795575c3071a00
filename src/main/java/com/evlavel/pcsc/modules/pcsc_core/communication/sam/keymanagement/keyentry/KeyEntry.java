/*
 * Holds the configuration of one SAM key entry: up to three keys with versions, a DESFire
 * application ID and key number, change and access key references, a usage counter reference, and
 * many usage-control flags. An entry is built from explicit values through the full constructor,
 * which HostKeyEntry uses, or decoded from a byte array in one of two layouts. When decoding, the
 * byte constructor reads fixed fields in order and hands the setting bytes to parseSet and
 * parseExtSet, which split them into flags through the setters. The nested enums map numeric codes
 * to key and encryption types, and toString renders every field as a multi-line report.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.keyentry;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.privatecomm.enums.SamKeyUsageCounterLocation;

public class KeyEntry {

	/**
	 * Key type codes, read from the low three bits of the first extended-setting byte. Codes 3 and
	 * 7 fit those bits but have no constant.
	 */
	public enum KeyType{
		
		HOSTKEY (0),
		PICCKEY (1),
		OFFLINECHANGEKEY (2),
		OFFLINECRYPTOKEY (4),
		OFFLINEUPLOADKEY (5),
		OFFLINEPERSOKEY (6);
		
		private final int value;
		
		KeyType (int value){
			this.value = value;
		}
		
		public int getValue(){
			return value;
		}
		
		/**
		 * Linear search over the constants, with the signed byte widened to int before each
		 * comparison. Negative bytes and unknown codes return null, and callers store that null as
		 * the key type.
		 */
		public static KeyType getEnum (byte value){
			for (KeyType s : values()){
				if (s.value == value) return s;
			}
			return null;
		}
	}
	
	/**
	 * Encryption type codes, decoded from bits 3 to 6 of the first setting byte. Codes 9 to 15 fit
	 * those four bits but have no constant.
	 */
	public enum EncryptionType{
		
		TDEA_NATIVE (0),
		TDEA16 (1),
		MIFARE (2),
		TDEA3Key(3),
		AES128 (4),
		AES192 (5),
		TDEA32 (6),
		AES256 (7),
		AES128LRP (8);
		
		private final int value;
		
		EncryptionType (int value){
			this.value = value;
		}
		
		public int  getValue(){
			return value;
		}
		
		/**
		 * Returns null for any code without a constant. For example, parseSet passes 9 when set[0]
		 * is 0x48, since (0x48 & 0x78) >> 3 = 9, so the encryption field becomes null.
		 */
		public static EncryptionType getEnum (byte value){
			for (EncryptionType s : EncryptionType.values()){
				if (s.value == value) return s;
			}
			return null;
		}
	}
	
	/**
	 * Entry number. Only the full constructor or setKeyEntry assigns it; the byte-array
	 * constructor leaves it at 0.
	 */
	private byte 							keyEntry;
	/**
	 * Key values. The byte-array constructor does not read them, so they stay null there and
	 * toString prints them as empty text.
	 */
	private byte[] 							keyA;
	private byte 							keyAVersion;
	private byte[] 							keyB;
	private byte 							keyBVersion;
	private byte[] 							keyC;
	private byte 							keyCVersion;
	private byte[] 							desfireAppId;
	private byte 							desfireKeyNumber;
	private byte 							changeKeyNumber;
	private byte 							changeKeyVersion;
	
	private SamKeyUsageCounterLocation 		counterReferenceNumber;
	/**
	 * The flags from here through dumpSessionKeyByInternalHostEnabled, together with encryption
	 * and keyType, are filled bit by bit by parseSet and parseExtSet when an entry is decoded from
	 * bytes.
	 */
	private boolean							dumpSessionKeyEnabled;
	private boolean							keepIvEnabled;
	private EncryptionType					encryption;
	private boolean							plKeyEnabled;
	private boolean							authKeyEnabled;
	private boolean							keyEntryDisabled;
	private boolean							lockKeyEnabled;
	private boolean							writeKey2PiccDisabled;
	private boolean							decryptionDisabled;
	private boolean							encryptionDisabled;
	private boolean							veryfyMacDisabled;
	private boolean							generateMacDisabled;
	private KeyType							keyType;
	private boolean							dumpKeyEnabled;
	private boolean							diversificationEnabled;
	private boolean							samPersonalizationEnabled;
	private boolean							forceUsageByInternalHostEnabled;
	private boolean							forceChangeByInternalHostEnabled;
	private boolean							forceSessionUsageByInternalHost;
	private boolean							dumpSecretKeyByInternalHostEnabled;
	private boolean							dumpSessionKeyByInternalHostEnabled;

	/**
	 * Access key reference. In the old byte layout it is fixed to 0xFE with version 0x00 instead
	 * of being read.
	 */
	private byte							accessKeyNumber;
	private byte							accessKeyVersion;
	
	/**
	 * Leaves every field at its Java default (null arrays and enums, zero bytes, false flags) for
	 * the setters to fill.
	 */
	public KeyEntry (){}
	
	/**
	 * Stores each argument as given, with no validation and no copying of arrays, so the caller's
	 * arrays stay shared with this entry.
	 */
	public KeyEntry (	byte keyEntry, byte[] keyA, byte keyAVersion, byte[] keyB, byte keyBVersion, byte[] keyC, byte keyCVersion, 
						byte[] desfireAppId, byte desfireKeyNumber, byte changeKeyNumber, byte changeKeyVersion, 
						SamKeyUsageCounterLocation counterReferenceNumber, boolean dumpSessionKeyEnabled, boolean keppIvEnabled, 
						EncryptionType encryption, boolean plKeyEnabled, boolean authKeyEnabled, 
						boolean keyEntryDisabled, boolean lockKeyEnabled, boolean writeKey2PiccDisabled, boolean decryptionDisabled, 
						boolean encryptionDisabled, boolean veryfyMacDisabled, boolean generateMacDisabled, KeyType keyType, 
						boolean dumpKeyEnabled, boolean diversificationEnabled, boolean samPersonalizationEnabled, 
						boolean forceUsageByInternalHostEnabled, boolean forceChangeByInternalHostEnabled, boolean forceSessionUsageByInternalHost, 
						boolean dumpSecretKeyByInternalHostEnabled, boolean dumpSessionKeyByInternalHostEnabled, byte accessKeyNumber, byte accessKeyVersion) {
		
		this.keyEntry 							= keyEntry;
		this.keyA 								= keyA;
		this.keyAVersion 						= keyAVersion;
		this.keyB 								= keyB;
		this.keyBVersion 						= keyBVersion;
		this.keyC 								= keyC;
		this.keyCVersion 						= keyCVersion;
		this.desfireAppId 						= desfireAppId;
		this.desfireKeyNumber 					= desfireKeyNumber;
		this.changeKeyNumber 					= changeKeyNumber;
		this.changeKeyVersion 					= changeKeyVersion;
		this.counterReferenceNumber 			= counterReferenceNumber;
		this.dumpSessionKeyEnabled 				= dumpSessionKeyEnabled;
		this.keepIvEnabled 						= keppIvEnabled;
		this.encryption 						= encryption;
		this.plKeyEnabled 						= plKeyEnabled;
		this.authKeyEnabled 					= authKeyEnabled;
		this.keyEntryDisabled 					= keyEntryDisabled;
		this.lockKeyEnabled 					= lockKeyEnabled;
		this.writeKey2PiccDisabled 				= writeKey2PiccDisabled;
		this.decryptionDisabled 				= decryptionDisabled;
		this.encryptionDisabled 				= encryptionDisabled;
		this.veryfyMacDisabled 					= veryfyMacDisabled;
		this.generateMacDisabled 				= generateMacDisabled;
		this.keyType 							= keyType;
		this.dumpKeyEnabled 					= dumpKeyEnabled;
		this.diversificationEnabled 			= diversificationEnabled;
		this.samPersonalizationEnabled 			= samPersonalizationEnabled;
		this.forceUsageByInternalHostEnabled 	= forceUsageByInternalHostEnabled;
		this.forceChangeByInternalHostEnabled 	= forceChangeByInternalHostEnabled;
		this.forceSessionUsageByInternalHost 	= forceSessionUsageByInternalHost;
		
		this.dumpSecretKeyByInternalHostEnabled 	= dumpSecretKeyByInternalHostEnabled;
		this.dumpSessionKeyByInternalHostEnabled 	= dumpSessionKeyByInternalHostEnabled;
		this.accessKeyNumber 						= accessKeyNumber;
		this.accessKeyVersion 						= accessKeyVersion;
	}
	
	/**
	 * The data holds neither the entry number nor the key values. newFormat selects the 16-byte
	 * layout with two extended-setting bytes and an access key; otherwise the 13-byte layout with
	 * one extended byte is used. Arrays shorter than a layout's minimum are not checked and fail
	 * when read past their end.
	 */
	public KeyEntry (byte[] data, boolean newFormat){
		
		if(newFormat) {
		
			// New layout: 14 bytes carry only key A's version, 15 add key B's and 16 add key C's,
			// and missing versions stay 0. With 16 bytes: versions at 0-2, app ID 3-5, DESFire key
			// number 6, change key number 7 and version 8, counter 9, settings 10-11, extended
			// settings 12-13, access key 14 and its version 15.
			int ind = 0;
			this.keyAVersion		= data[ind++];
	
			// Each optional version byte shifts every later field by one, so the length checks
			// must run before any later read.
			if(data.length > 14) {
				this.keyBVersion	= data[ind++];
			}
	
			if(data.length > 15) {
				this.keyCVersion	= data[ind++];
			}
			
			// The application ID is taken as a three-byte slice, so the index is advanced by three
			// afterwards.
			this.desfireAppId 			= ByteHelper.subArray(data, ind, 3);
			ind += 3;
					
			this.desfireKeyNumber		= data[ind++];
			this.changeKeyNumber		= data[ind++];
			this.changeKeyVersion		= data[ind++];
			this.counterReferenceNumber	= SamKeyUsageCounterLocation.getEnum(data[ind++]);
			
			// The setting slices are handed off without any index change inside the parsers, which
			// is why the index is stepped explicitly after each one.
			parseSet(ByteHelper.subArray(data, ind, 2));
			ind += 2;
			
			parseExtSet(ByteHelper.subArray(data, ind, 2));
			ind += 2;

			this.accessKeyNumber = data[ind++];
			// Final byte, read without advancing the index because nothing follows it.
			this.accessKeyVersion = data[ind];
		} else {
			
			// Old layout: 11 bytes carry only key A's version, 12 add key B's and 13 add key C's.
			// With 13 bytes: versions at 0-2, app ID 3-5, DESFire key 6, change key number 7 and
			// version 8, counter 9, settings 10-11, extended byte 12.
			int ind = 0;
			this.keyAVersion		= data[ind++];
			
			if(data.length > 11) {
				this.keyBVersion	= data[ind++];
			}
			
			if(data.length > 12) {
				this.keyCVersion	= data[ind++];
			}
		
			this.desfireAppId 			= ByteHelper.subArray(data, ind, 3);
			ind += 3;
			
			this.desfireKeyNumber		= data[ind++];
			this.changeKeyNumber		= data[ind++];
			this.changeKeyVersion		= data[ind++];
			this.counterReferenceNumber	= SamKeyUsageCounterLocation.getEnum(data[ind++]);
			
			parseSet(ByteHelper.subArray(data, ind, 2));
			ind += 2;
			
			// Only one extended byte exists here, so parseExtSet skips its second-byte branch and
			// the five internal-host flags keep their default false.
			parseExtSet(ByteHelper.subArray(data, ind, 1));
			
			// The old layout carries no access key, so fixed values are filled in.
			this.accessKeyNumber = (byte)0xFE;
			this.accessKeyVersion = (byte)0x00;
		}
		
	}
		
	/**
	 * Expects at least two bytes. set[1] holds eight single-bit flags; set[0] holds flags in bits
	 * 7, 2 and 0 plus the encryption code in bits 3 to 6. For example, set[0] = 0x20 gives (0x20 &
	 * 0x78) >> 3 = 4, which is AES128.
	 */
	private void parseSet(byte[] set){
		
		setGenerateMacDisabled((set[1] & 0x80) != 0);
		setVeryfyMacDisabled((set[1] & 0x40) != 0);
		setEncryptionDisabled((set[1] & 0x20) != 0);
		setDecryptionDisabled((set[1] & 0x10) != 0);
		setWriteKey2PiccDisabled((set[1] & 0x08) != 0);
		setLockKeyEnabled((set[1] & 0x04) != 0);
		setKeyEntryDisabled((set[1] & 0x02) != 0);
		setAuthKeyEnabled((set[1] & 0x01) != 0);

		setPlKeyEnabled((set[0] & 0x80) != 0);
		setKeepIvEnabled((set[0] & 0x04) != 0);
		setDumpSessionKeyEnabled((set[0] & 0x01) != 0);
		// Masking with 0x78 before the shift also drops the sign-extended bits of a negative byte,
		// so the code passed on is always 0 to 15.
		setEncryption(EncryptionType.getEnum((byte)((set[0] & 0x78) >> 3)));
	}
	
	/**
	 * extSet[0] is always read for SAM personalization, diversification, dump key and the
	 * three-bit key type. The internal-host flags in extSet[1] are read only when a second byte is
	 * passed, as in the new layout.
	 */
	private void parseExtSet(byte[] extSet) {
		
		if(extSet.length > 1) {
			setDumpSessionKeyByInternalHostEnabled((extSet[1] & 0x10) != 0);
			setDumpSecretKeyByInternalHostEnabled((extSet[1] & 0x08) != 0);
			setForceSessionUsageByInternalHost((extSet[1] & 0x04) != 0);
			setForceChangeByInternalHostEnabled((extSet[1] & 0x02) != 0);
			setForceUsageByInternalHostEnabled((extSet[1] & 0x01) != 0);
		}
		
		setSamPersonalizationEnabled((extSet[0] & 0x20) != 0);
		setDiversificationEnabled((extSet[0] & 0x10) != 0);
		setDumpKeyEnabled((extSet[0] & 0x08) != 0);
		// Bits 0 to 2 give codes 0 to 7. For example, 0x24 sets SAM personalization (0x20) and key
		// type 4, OFFLINECRYPTOKEY, while codes 3 and 7 leave the key type null.
		setKeyType(KeyType.getEnum((byte) (extSet[0] & 0x07)));
	}
	
	/**
	 * Returns the stored array itself, and setKeyA keeps the caller's array. Changes on either
	 * side show up in this entry; the same holds for keys B and C and the application ID.
	 */
	public byte[] getKeyA() {
		return keyA;
	}
	public void setKeyA(byte[] keyA) {
		this.keyA = keyA;
	}
	
	public byte[]  getKeyB() {
		return keyB;
	}
	public void setKeyB(byte[] keyB) {
		this.keyB = keyB;
	}
	
	public byte[] getKeyC() {
		return keyC;
	}
	public void setKeyC(byte[] keyC) {
		this.keyC = keyC;
	}
	
	public byte[] getDesfireAppId() {
		return desfireAppId;
	}
	public void setDesfireAppId(byte[] desfireAppId) {
		this.desfireAppId = desfireAppId;
	}
	
	public SamKeyUsageCounterLocation getCounterReferenceNumber() {
		return counterReferenceNumber;
	}
	public void setCounterReferenceNumber(SamKeyUsageCounterLocation counterReferenceNumber) {
		this.counterReferenceNumber = counterReferenceNumber;
	}
	
	public boolean isDumpSessionKeyEnabled() {
		return dumpSessionKeyEnabled;
	}
	public void setDumpSessionKeyEnabled(boolean dumpSessionKeyEnabled) {
		this.dumpSessionKeyEnabled = dumpSessionKeyEnabled;
	}
	
	public boolean isKeepIvEnabled() {
		return keepIvEnabled;
	}
	public void setKeepIvEnabled(boolean keppIvEnabled) {
		this.keepIvEnabled = keppIvEnabled;
	}
	
	public EncryptionType getEncryption() {
		return encryption;
	}
	public void setEncryption(EncryptionType encryption) {
		this.encryption = encryption;
	}
	
	public boolean isAuthKeyEnabled() {
		return authKeyEnabled;
	}
	public void setAuthKeyEnabled(boolean authKeyEnabled) {
		this.authKeyEnabled = authKeyEnabled;
	}
	
	public boolean isLockKeyEnabled() {
		return lockKeyEnabled;
	}
	public void setLockKeyEnabled(boolean lockKeyEnabled) {
		this.lockKeyEnabled = lockKeyEnabled;
	}
	
	public KeyType getKeyType() {
		return keyType;
	}
	public void setKeyType(KeyType keyType) {
		this.keyType = keyType;
	}
	
	public boolean isDumpKeyEnabled() {
		return dumpKeyEnabled;
	}
	public void setDumpKeyEnabled(boolean dumpKeyEnabled) {
		this.dumpKeyEnabled = dumpKeyEnabled;
	}
	public boolean isDiversificationEnabled() {
		return diversificationEnabled;
	}
	public void setDiversificationEnabled(boolean diversificationEnabled) {
		this.diversificationEnabled = diversificationEnabled;
	}
	
	public boolean isPlKeyEnabled() {
		return plKeyEnabled;
	}
	public void setPlKeyEnabled(boolean plKeyEnabled) {
		this.plKeyEnabled = plKeyEnabled;
	}
	
	public boolean isKeyEntryDisabled() {
		return keyEntryDisabled;
	}
	public void setKeyEntryDisabled(boolean keyEntryDisabled) {
		this.keyEntryDisabled = keyEntryDisabled;
	}
	
	public boolean isWriteKey2PiccDisabled() {
		return writeKey2PiccDisabled;
	}
	public void setWriteKey2PiccDisabled(boolean writeKey2PiccDisabled) {
		this.writeKey2PiccDisabled = writeKey2PiccDisabled;
	}
	
	public boolean isDecryptionDisabled() {
		return decryptionDisabled;
	}
	public void setDecryptionDisabled(boolean decryptionDisabled) {
		this.decryptionDisabled = decryptionDisabled;
	}
	
	public boolean isEncryptionDisabled() {
		return encryptionDisabled;
	}
	public void setEncryptionDisabled(boolean encryptionDisabled) {
		this.encryptionDisabled = encryptionDisabled;
	}
	
	public boolean isVeryfyMacDisabled() {
		return veryfyMacDisabled;
	}
	public void setVeryfyMacDisabled(boolean veryfyMacDisabled) {
		this.veryfyMacDisabled = veryfyMacDisabled;
	}
	
	public boolean isGenerateMacDisabled() {
		return generateMacDisabled;
	}
	public void setGenerateMacDisabled(boolean generateMacDisabled) {
		this.generateMacDisabled = generateMacDisabled;
	}
	public boolean isSamPersonalizationEnabled() {
		return samPersonalizationEnabled;
	}
	public void setSamPersonalizationEnabled(boolean SamPersonalizationEnabled) {
		this.samPersonalizationEnabled = SamPersonalizationEnabled;
	}
	public boolean isForceUsageByInternalHostEnabled() {
		return forceUsageByInternalHostEnabled;
	}
	public void  setForceUsageByInternalHostEnabled(boolean forceUsageByInternalHostEnabled) {
		this.forceUsageByInternalHostEnabled = forceUsageByInternalHostEnabled;
	}
	public boolean isForceChangeByInternalHostEnabled() {
		return forceChangeByInternalHostEnabled;
	}
	public void  setForceChangeByInternalHostEnabled(boolean forcechangeByInternalHostEnabled) {
		this.forceChangeByInternalHostEnabled = forcechangeByInternalHostEnabled;
	}
	public boolean isForceSessionUsageByInternalHost() {
		return forceSessionUsageByInternalHost;
	}
	public void setForceSessionUsageByInternalHost(boolean forceSessionUsageByInternalHost) {
		this.forceSessionUsageByInternalHost = forceSessionUsageByInternalHost;
	}
	public boolean isDumpSecretKeyByInternalHostEnabled() {
		return dumpSecretKeyByInternalHostEnabled;
	}
	public void setDumpSecretKeyByInternalHostEnabled(boolean dumpSecretKeyByInternalHostEnabled) {
		this.dumpSecretKeyByInternalHostEnabled = dumpSecretKeyByInternalHostEnabled;
	}
	public boolean isDumpSessionKeyByInternalHostEnabled() {
		return dumpSessionKeyByInternalHostEnabled;
	}
	public void setDumpSessionKeyByInternalHostEnabled(boolean dumpSessionKeyByInternalHostEnabled) {
		this.dumpSessionKeyByInternalHostEnabled = dumpSessionKeyByInternalHostEnabled;
	}

	/**
	 * Versions are returned as stored; a version absent from a short byte array reads 0.
	 */
	public byte getKeyAVersion() {
		return keyAVersion;
	}

	public void setKeyAVersion(byte keyAVersion) {
		this.keyAVersion = keyAVersion;
	}

	public byte getKeyEntry() {
		return keyEntry;
	}

	public void setKeyEntry(byte keyEntry) {
		this.keyEntry = keyEntry;
	}

	public byte getDesfireKeyNumber() {
		return desfireKeyNumber;
	}

	public void setDesfireKeyNumber(byte desfireKeyNumber) {
		this.desfireKeyNumber = desfireKeyNumber;
	}

	public byte getChangeKeyNumber() {
		return changeKeyNumber;
	}

	public void setChangeKeyNumber(byte changeKeyNumber) {
		this.changeKeyNumber = changeKeyNumber;
	}

	public byte getChangeKeyVersion() {
		return changeKeyVersion;
	}

	public void setChangeKeyVersion(byte changeKeyVersion) {
		this.changeKeyVersion = changeKeyVersion;
	}

	public byte getKeyBVersion() {
		return keyBVersion;
	}

	public void setKeyBVersion(byte keyBVersion) {
		this.keyBVersion = keyBVersion;
	}

	public byte getKeyCVersion() {
		return keyCVersion;
	}

	public void setKeyCVersion(byte keyCVersion) {
		this.keyCVersion = keyCVersion;
	}

	/**
	 * For entries decoded from the old layout this returns 0xFE, and getAccessKeyVersion returns
	 * 0x00.
	 */
	public byte getAccessKeyNumber() {
		return accessKeyNumber;
	}

	public void setAccessKeyNumber(byte accessKeyNumber) {
		this.accessKeyNumber = accessKeyNumber;
	}

	public byte getAccessKeyVersion() {
		return accessKeyVersion;
	}

	public void setAccessKeyVersion(byte accessKeyVersion) {
		this.accessKeyVersion = accessKeyVersion;
	}

	/**
	 * Builds one labelled line per field, each ending in a newline. Bytes and arrays go through
	 * the ByteHelper hex helpers and null arrays print as empty text. Enums and flags are joined
	 * by string concatenation, so a null enum appears as the word null.
	 */
	@Override
	public String toString() {
		
		String message = "";

		message += "Key Entry Number: " + ByteHelper.byteToHexString(this.keyEntry) + "\n";
		message += "Key A: " + (this.keyA == null ? "" : ByteHelper.byteArrayToHexString(this.keyA)) + "\n";
		message += "Version of key A: " + ByteHelper.byteToHexString(this.keyAVersion) + "\n";
		
		message += "Key B: " + (this.keyB == null ? "" : ByteHelper.byteArrayToHexString(this.keyB)) + "\n";
		message += "Version of key B: " + ByteHelper.byteToHexString(this.keyBVersion) + "\n";
		
		message += "Key C: " + (this.keyC == null ? "" : ByteHelper.byteArrayToHexString(this.keyC)) + "\n";
		message += "Version of key C: " + ByteHelper.byteToHexString(this.keyCVersion) + "\n";
		
		message += "DESfire App ID: " + (this.desfireAppId == null ? "" : ByteHelper.byteArrayToHexString(this.desfireAppId)) + "\n";

		message += "DESfire key entry number: " + ByteHelper.byteToHexString(this.desfireKeyNumber) + "\n";

		message += "Change key entry number: " + ByteHelper.byteToHexString(this.changeKeyNumber) + "\n";
		message += "Change key version: " + ByteHelper.byteToHexString(this.changeKeyVersion) + "\n";

		message += "Counter reference entry number: " + this.counterReferenceNumber + "\n";

		message += "Is dump session key enabled: " + this.dumpSessionKeyEnabled + "\n";
		message += "Is keep IV enabled: " + this.keepIvEnabled + "\n";
		message += "Key encription type: " + this.encryption + "\n";
		message += "Is programable logic enabled: " + this.plKeyEnabled + "\n";
		message += "Is authentication enabled: " + this.authKeyEnabled + "\n";
		message += "Is key entry disabled: " + this.keyEntryDisabled + "\n";
		message += "Is lock functionality enabled: " + this.lockKeyEnabled + "\n";
		message += "Is write key to PICC disabled: " + this.writeKey2PiccDisabled + "\n";
		message += "Is decryption disabled: " + this.decryptionDisabled + "\n";
		message += "Is encryption disabled: " + this.encryptionDisabled + "\n";
		message += "Is MAC verification disabled: " + this.veryfyMacDisabled + "\n";
		message += "Is MAC generation disabled: " + this.generateMacDisabled + "\n";
		message += "Key type: " + this.keyType + "\n";
		message += "Is dump key allowed: " + this.dumpKeyEnabled + "\n";
		message += "Is diversification enabled: " + this.diversificationEnabled + "\n";
		message += "Is SAM personalization enabled: " + this.samPersonalizationEnabled + "\n";
		message += "Force usage by internal host: " + this.forceUsageByInternalHostEnabled + "\n";
		message += "Force change by internal host: " + this.forceChangeByInternalHostEnabled + "\n";
		message += "Force session by internal host: " + this.forceSessionUsageByInternalHost + "\n";
		message += "Is dump secret key by internal host allowed: " + this.dumpSecretKeyByInternalHostEnabled + "\n";
		message += "Is dump session key by internal host allowed: " + this.dumpSessionKeyByInternalHostEnabled + "\n";
		message += "Access key entry number: " + ByteHelper.byteToHexString(this.accessKeyNumber) + "\n";
		message += "Access key version: " + ByteHelper.byteToHexString(this.accessKeyVersion) + "\n";
		
		return message;
	}
}
