/*
 * Gathers key and data configuration in one object: SAM key sets for AV2 and AV3, DESFire keys,
 * applications and data, Plus and Ultralight data, three DESFire master keys and JSON data
 * descriptions. Each collection starts as an empty HashMap, so a fresh instance returns empty maps
 * rather than null. The setters replace whole collections. The getters hand out the stored maps
 * themselves, so callers that put or remove entries change this definition directly. Jackson skips
 * unknown JSON properties when binding it.
 */
package com.evlavel.pcsc.modules.privatecomm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.evlavel.pcsc.modules.privatecomm.enums.SamKeyType;
import com.evlavel.pcsc.modules.privatecomm.picc.desfire.data.DesfireAppDto;
import com.evlavel.pcsc.modules.privatecomm.picc.desfire.data.DesfireDataDto;
import com.evlavel.pcsc.modules.privatecomm.picc.desfire.key.DesfireKeyDto;
import com.evlavel.pcsc.modules.privatecomm.picc.desfire.masterkey.DesfireMasterKeyDto;
import com.evlavel.pcsc.modules.privatecomm.picc.plus.data.PlusDataDto;
import com.evlavel.pcsc.modules.privatecomm.picc.ultralight.data.UltralightDataDto;
import com.evlavel.pcsc.modules.privatecomm.picc.ultralight.key.UltralightKeyDto;
import com.evlavel.pcsc.modules.privatecomm.sam.SamKeyDto;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown=true)
public class KeyDataDefinition {
    /**
     * This is a two-level lookup, first by SamKeyType and then by an Integer. For example,
     * getSamAV2Keys().get(SamKeyType.HOST).get(1) reads one entry, and the inner get throws
     * NullPointerException when no map was stored for HOST.
     */
    private Map<SamKeyType, Map<Integer, SamKeyDto>> samAV2Keys = new HashMap<>();
    private Map<SamKeyType, Map<Integer, SamKeyDto>> samAV3Keys = new HashMap<>();
    private Map<Short, DesfireKeyDto> desfireKeys = new HashMap<>();
    private Map<Integer, DesfireAppDto> desfireApps = new HashMap<>();
    private Map<String, DesfireDataDto> desfireDatas = new HashMap<>();
    private Map<String, PlusDataDto> plusDatas = new HashMap<>();
    /**
     * Starts as a default-constructed UltralightKeyDto rather than null, unlike the three
     * master-key fields below.
     */
    private UltralightKeyDto ultralightKey = new UltralightKeyDto();
    private Map<String, UltralightDataDto> ultralightDatas = new HashMap<>();


    /**
     * These three fields stay null until their setters run, so reading them on a fresh instance
     * yields null.
     */
    private DesfireMasterKeyDto desfireDefaultTdeaCardMasterKey;
    private DesfireMasterKeyDto desfireDefaultAesCardKey;
    private DesfireMasterKeyDto desfireCardMasterKey;

    /**
     * Keyed by an Integer; nothing here ties that key to the stored JsonDataDescription's own id.
     */
    private Map<Integer, JsonDataDescription> jsonDataDescriptions = new HashMap<>();


    public Map<SamKeyType, Map<Integer, SamKeyDto>> getSamAV2Keys() {
        return samAV2Keys;
    }

    public Map<SamKeyType, Map<Integer, SamKeyDto>> getSamAV3Keys() {
        return samAV3Keys;
    }

    public Map<Short, DesfireKeyDto> getDesfireKeys() {
        return desfireKeys;
    }

    public Map<Integer, DesfireAppDto> getDesfireApps() {
        return desfireApps;
    }

    public Map<String, DesfireDataDto>  getDesfireDatas() {
        return this.desfireDatas;
    }

    public Map<String, PlusDataDto> getPlusDatas() {
        return this.plusDatas;

    }

    public UltralightKeyDto getUltralightKey() {
        return ultralightKey;
    }

    public void setUltralightKey(UltralightKeyDto ultralightKey) {
        this.ultralightKey = ultralightKey;
    }

    public Map<String, UltralightDataDto> getUltralightDatas() {
        return ultralightDatas;
    }

    public DesfireMasterKeyDto getDesfireDefaultTdeaCardMasterKey() {
        return desfireDefaultTdeaCardMasterKey;
    }

    public DesfireMasterKeyDto getDesfireDefaultAesCardKey() {
        return desfireDefaultAesCardKey;
    }

    public DesfireMasterKeyDto getDesfireCardMasterKey() {
        return desfireCardMasterKey;
    }

    public Map<Integer, JsonDataDescription> getJsonDataDescriptions() {
        return this.jsonDataDescriptions;
    }

    public void setDesfireDefaultTdeaCardMasterKey(DesfireMasterKeyDto desfireDefaultTdeaCardMasterKey) {
        this.desfireDefaultTdeaCardMasterKey = desfireDefaultTdeaCardMasterKey;
    }

    public void setDesfireDefaultAesCardKey(DesfireMasterKeyDto desfireDefaultAesCardKey) {
        this.desfireDefaultAesCardKey = desfireDefaultAesCardKey;
    }

    public void setDesfireCardMasterKey(DesfireMasterKeyDto desfireCardMasterKey) {
        this.desfireCardMasterKey = desfireCardMasterKey;
    }

    /**
     * Replaces the whole map. Passing null makes getSamAV2Keys return null instead of the initial
     * empty map.
     */
    public void setSamAV2Keys(Map<SamKeyType, Map<Integer, SamKeyDto>> samAV2Keys) {
        this.samAV2Keys = samAV2Keys;
    }

    public void setSamAV3Keys(Map<SamKeyType, Map<Integer, SamKeyDto>> samAV3Keys) {
        this.samAV3Keys = samAV3Keys;
    }

    public void setPlusDatas(Map<String, PlusDataDto> plusDatas) {
        this.plusDatas = plusDatas;
    }

    public void setUltralightDatas(Map<String, UltralightDataDto> ultralightDatas) { this.ultralightDatas = ultralightDatas; }

    public void setDesfireDatas(Map<String, DesfireDataDto> desfireDatas) {
        this.desfireDatas = desfireDatas;
    }

    public void setDesfireApps(Map<Integer, DesfireAppDto> desfireApps) {
        this.desfireApps = desfireApps;
    }

    public void setDesfireKeys(Map<Short, DesfireKeyDto> desfireKeys) {
        this.desfireKeys = desfireKeys;
    }

    /**
     * Stores the given map as is, replacing the initial empty one.
     */
    public void setJsonDataDescriptions(Map<Integer, JsonDataDescription> JsonDataDescriptions) {
        this.jsonDataDescriptions = JsonDataDescriptions;
    }

}
