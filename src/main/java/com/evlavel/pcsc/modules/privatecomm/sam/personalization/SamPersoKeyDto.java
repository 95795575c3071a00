/*
 * Describes one SAM key for personalization. The general key settings go to the SamKeyDto
 * superclass, and this class adds an HSM key id, a cipher type and the key material held per
 * version, with one version marked active. The nested KeyData holds one version's bytes, either as
 * a wrapped value with its IV or as a plain value, depending on which constructor built it.
 */
package com.evlavel.pcsc.modules.privatecomm.sam.personalization;

import com.evlavel.pcsc.modules.privatecomm.enums.KeyCipherType;
import com.evlavel.pcsc.modules.privatecomm.enums.SamKeyType;
import com.evlavel.pcsc.modules.privatecomm.enums.SamKeyUsageCounterLocation;
import com.evlavel.pcsc.modules.privatecomm.enums.SamModelType;
import com.evlavel.pcsc.modules.privatecomm.sam.SamKeyDto;

import java.util.Map;

public class SamPersoKeyDto extends SamKeyDto {
    public Integer hsmKeyId;

    public Map<Integer, KeyData> keysByVersions;

    /**
     * This is a Short, while keysByVersions is keyed by Integer, so a lookup must convert it to
     * int first; a boxed Short never equals an Integer key. It may be null.
     */
    public Short activeVersion;

    public KeyCipherType keyCipherType;


    @Deprecated
    public SamPersoKeyDto() {
    }

    /**
     *  Constructor.
     */
    public SamPersoKeyDto(Integer samKeyId, String code, Integer samTypeKeyId, SamKeyType samKeyType, SamModelType samModelType,
                          String keyLocation, String offlineChangeKeyLocation, short offlineChangeKeyVersion,
                          SamKeyUsageCounterLocation keyUsageCounterLocation, boolean keepIV, boolean writeKey2PiccKey, boolean decryption,
                          boolean encryption, boolean verifyMac, boolean generateMac, boolean dumpKey, boolean diversification,
                          Integer hsmKeyId, KeyCipherType keyCipherType, Map<Integer, KeyData> keysByVersions,
                          Short activeVersion) {
        // Java requires the superclass call to come first; it receives the seventeen shared key
        // settings unchanged.
        super(samKeyId, code, samTypeKeyId, samKeyType, samModelType, keyLocation, offlineChangeKeyLocation, offlineChangeKeyVersion,
                keyUsageCounterLocation, keepIV, writeKey2PiccKey, decryption, encryption, verifyMac, generateMac, dumpKey, diversification);
        this.hsmKeyId = hsmKeyId;
        this.keyCipherType = keyCipherType;
        // The caller's map is stored, not copied, so later changes to it also show through
        // getKeysByVersions().
        this.keysByVersions = keysByVersions;
        this.activeVersion = activeVersion;
    }

    public Short getActiveVersion() {
        return activeVersion;
    }

    public Map<Integer, KeyData> getKeysByVersions() {
        return keysByVersions;
    }



    public static class KeyData {
        private byte[] wrappedValue;
        private byte[] plainValue;

        /** Initialization vector. */
        private byte[] iv;

        @Deprecated
        public KeyData() {
        }

        public KeyData(byte[] wrappedValue, byte[] iv) {
            this.wrappedValue = wrappedValue;
            this.iv = iv;
        }

        /**
         * plainValue has no setter, so within this class only this constructor sets it.
         * wrappedValue and iv stay null here until their setters are called.
         */
        public KeyData(byte[] plainValue) {
            this.plainValue = plainValue;
        }

        public byte[] getWrappedValue() {
            return wrappedValue;
        }

        public byte[] getIv() {
            return iv;
        }

        public void setWrappedValue(byte[] wrappedValue) {
            this.wrappedValue = wrappedValue;
        }

        public void setIv(byte[] iv) {
            this.iv = iv;
        }

        public byte[] getPlainValue() {
            return plainValue;
        }

    }

}
