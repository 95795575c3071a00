/*
 * Bundles a DESFire application configuration as an id plus nine boolean flags, each exposed by
 * its own getter. DEFAULT is the only preset.
 */
package com.evlavel.pcsc.modules.privatecomm.enums;

import com.evlavel.helper.IdEnum;

public enum DesfireAppType implements IdEnum<Integer> {
	
	/**
	 * Flags are positional and follow the constructor order. DEFAULT reads: changeable app key
	 * settings true, create file by master key false, get access config by master key false,
	 * change master key true, ISO file identifiers true, keySett3 true, application-specific
	 * capabilities false, application-specific VC keys false, application key sets true. Swapping
	 * two arguments silently swaps two settings.
	 */
	DEFAULT(1, true, false, false, true, true, true, false, false, true);
	
	
	private final int id;
	private final boolean changeableAppKeySettings;
	private final boolean createFileByMasterKey;
	private final boolean getAccessConfigByMasterKey;
	private final boolean changeMasterKey;
	private final boolean isoFileIdentifiers;
	private final boolean keySett3;
	private final boolean applicationSpecificCapabilities;
	private final boolean applicationSpecificVcKeys;
	private final boolean applicationKeySets;
	
	/**
	 * Copies each argument into the matching field, with no validation or rule linking the flags.
	 */
	DesfireAppType(int id, boolean changeableAppKeySettings, boolean createFileByMasterKey,
			boolean getAccessConfigByMasterKey, boolean changeMasterKey, boolean isoFileIdentifiers, boolean keySett3,
			boolean applicationSpecificCapabilities, boolean applicationSpecificVcKeys,
			boolean applicationKeySets) {
		this.id = id;
		this.changeableAppKeySettings = changeableAppKeySettings;
		this.createFileByMasterKey = createFileByMasterKey;
		this.getAccessConfigByMasterKey = getAccessConfigByMasterKey;
		this.changeMasterKey = changeMasterKey;
		this.isoFileIdentifiers = isoFileIdentifiers;
		this.keySett3 = keySett3;
		this.applicationSpecificCapabilities = applicationSpecificCapabilities;
		this.applicationSpecificVcKeys = applicationSpecificVcKeys;
		this.applicationKeySets = applicationKeySets;
	}

	@Override
	public Integer getId() {
		return id;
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
