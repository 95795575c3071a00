/*
 * Holds the settings of one application: its key references, key counts, ISO identifiers,
 * description and a map of file descriptions. The main constructor turns the given DesfireAppType
 * into a DesfireAppProperties snapshot and does not store the type itself. After construction only
 * the app master key can be replaced. Jackson ignores unknown properties when it reads this class
 * from JSON.
 */
package com.evlavel.pcsc.modules.privatecomm.picc.desfire.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.evlavel.pcsc.modules.privatecomm.enums.DesfireAppCipherType;
import com.evlavel.pcsc.modules.privatecomm.enums.DesfireAppType;
import com.evlavel.pcsc.modules.privatecomm.picc.desfire.key.DesfireKeyDto;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DesfireAppDto {
    private Integer id;
    /**
     * Primitive, so the no-argument constructor leaves it at 0 while id stays null.
     */
    private int appId;
    private DesfireAppCipherType keyType;
    private Integer numberOfApplicationKeys;
    private Integer numberOfKeySets;
    private Integer aksVersion;
    private String isoFileId;
    private String isoDfName;
    private String description;
    private DesfireAppProperties appProperties;
    private DesfireKeyDto changeKey;
    private DesfireKeyDto rollKey;
    private DesfireKeyDto appMasterKey;
    /**
     * The constructor stores the caller's map reference, and getDesfireFiles returns that same
     * reference, so a change made through either one is seen by both.
     */
    private Map<Short, DesfireFileDto> desfireFiles;

    /**
     * Leaves appId at 0 and every reference field null, including appProperties, because
     * properties are built from an app type only in the other constructor.
     */
    @Deprecated
    public DesfireAppDto(){ }

    /**
     * The three DesfireKeyDto parameters come in the order master, change, roll, which differs
     * from the field order. They share a type, so a swapped argument still compiles.
     */
    public DesfireAppDto(Integer id,
                          int appId,
                          DesfireKeyDto appMasterKey,
                          DesfireKeyDto changeKey,
                          DesfireKeyDto rollKey,
                          DesfireAppCipherType keyType,
                          Integer numberOfApplicationKeys,
                          Integer numberOfKeySets,
                          DesfireAppType appType,
                          Integer aksVersion,
                          String isoFileId,
                          String isoDfName,
                          String description,
                          Map<Short, DesfireFileDto> desfireFiles) {
        this.id = id;
        this.appId = appId;
        this.appMasterKey = appMasterKey;
        this.changeKey = changeKey;
        this.rollKey = rollKey;
        this.keyType = keyType;
        this.numberOfApplicationKeys = numberOfApplicationKeys;
        this.numberOfKeySets = numberOfKeySets;
        // Only the flags derived from appType are kept. A null appType throws NullPointerException
        // inside DesfireAppProperties.
        this.appProperties = new DesfireAppProperties(appType);
        this.aksVersion = aksVersion;
        this.isoFileId = isoFileId;
        this.isoDfName = isoDfName;
        this.description = description;
        this.desfireFiles = desfireFiles;
    }

    public int getAppId() {
        return appId;
    }

    public Integer getId() {
        return id;
    }

    public DesfireKeyDto getChangeKey() {
        return changeKey;
    }

    public DesfireAppCipherType getKeyType() {
        return keyType;
    }

    public Integer getNumberOfApplicationKeys() {
        return numberOfApplicationKeys;
    }

    public Integer getNumberOfKeySets() {
        return numberOfKeySets;
    }

    public DesfireAppProperties getAppProperties() {
        return appProperties;
    }

    public DesfireKeyDto getRollKey() {
        return rollKey;
    }

    public Integer getAksVersion() {
        return aksVersion;
    }

    public String getIsoFileId() {
        return isoFileId;
    }

    public String getIsoDfName() {
        return isoDfName;
    }

    public String getDescription() {
        return description;
    }

    public Map<Short, DesfireFileDto> getDesfireFiles() {
        return desfireFiles;
    }

    public DesfireKeyDto getAppMasterKey() {
        return appMasterKey;
    }

    /**
     * This is the only setter, so the master key is the one field that can change after
     * construction.
     */
    public void setAppMasterKey(DesfireKeyDto appMasterKey) {
        this.appMasterKey = appMasterKey;
    }
}
