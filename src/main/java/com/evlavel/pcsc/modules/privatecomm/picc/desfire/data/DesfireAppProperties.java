/*
 * Keeps nine boolean permission and capability flags for an application, copied once from a
 * DesfireAppType and then read only through getters. Nothing can change them later, so a different
 * type needs a new instance.
 */
package com.evlavel.pcsc.modules.privatecomm.picc.desfire.data;

import com.evlavel.pcsc.modules.privatecomm.enums.DesfireAppType;

public class DesfireAppProperties {
    private boolean changeableAppKeySettings;
    private boolean createFileByMasterKey;
    private boolean getAccessConfigByMasterKey;
    private boolean changeMasterKey;
    private boolean isoFileIdentifiers;
    private boolean keySett3;
    private boolean applicationSpecificCapabilities;
    private boolean applicationSpecificVcKeys;
    private boolean applicationKeySets;

    /**
     * Leaves all nine flags false.
     */
    @Deprecated
    public DesfireAppProperties(){ }

    /**
     * Each flag is read from the matching accessor of appType. A null appType throws
     * NullPointerException on the first line, before any field is set.
     */
    public DesfireAppProperties(DesfireAppType appType) {
        this.changeableAppKeySettings = appType.isChangeableAppKeySettings();
        this.createFileByMasterKey = appType.isCreateFileByMasterKey();
        this.getAccessConfigByMasterKey = appType.isGetAccessConfigByMasterKey();
        this.changeMasterKey = appType.isChangeMasterKey();
        this.isoFileIdentifiers = appType.isIsoFileIdentifiers();
        this.keySett3 = appType.isKeySett3();
        this.applicationSpecificCapabilities = appType.isApplicationSpecificCapabilities();
        this.applicationSpecificVcKeys = appType.isApplicationSpecificVcKeys();
        this.applicationKeySets = appType.isApplicationKeySets();
    }

    public boolean isChangeableAppKeySettings() {
        return changeableAppKeySettings;
    }

    public boolean isCreateFileByMasterKey() {
        return createFileByMasterKey;
    }

    public boolean isGetAccessConfigByMasterKey() {
        return getAccessConfigByMasterKey;
    }

    public boolean isChangeMasterKey() {
        return changeMasterKey;
    }

    public boolean isIsoFileIdentifiers() {
        return isoFileIdentifiers;
    }

    public boolean isKeySett3() {
        return keySett3;
    }

    public boolean isApplicationSpecificCapabilities() {
        return applicationSpecificCapabilities;
    }

    public boolean isApplicationSpecificVcKeys() {
        return applicationSpecificVcKeys;
    }

    public boolean isApplicationKeySets() {
        return applicationKeySets;
    }
}
