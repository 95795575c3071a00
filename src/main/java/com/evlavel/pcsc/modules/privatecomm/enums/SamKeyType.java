/*
 * Lists SAM key types, each with an id and eight fixed boolean settings exposed by getters. It
 * also parses a constant name back to its type.
 */
package com.evlavel.pcsc.modules.privatecomm.enums;

import com.evlavel.helper.IdEnum;

public enum SamKeyType implements IdEnum<Integer> {
    /**
     * Only HOST sets any flag: authentication and lockKey are true. PICC, OFFLINE_CHANGE and
     * OFFLINE_CRYPTO have all eight flags false. Arguments are positional in constructor order.
     */
    HOST(1, false, true, false, true, false, false, false, false),
    PICC(2, false, false, false, false, false, false, false, false),
    OFFLINE_CHANGE(3, false, false, false, false, false, false, false, false),
    OFFLINE_CRYPTO(4, false, false, false, false, false, false, false, false);

    private final int id;
    private final boolean programmableLogic;
    private final boolean authentication;
    private final boolean keyEntry;
    private final boolean lockKey;
    private final boolean samPersonalization;
    private final boolean dumpSessionKey;
	private final boolean forceUsageByInternalHost;
	private final boolean forceChangeByInternalHost;

    /**
     * Assigns each argument to the field of the same position; no flag is derived from the id.
     */
    SamKeyType(int id, boolean programmableLogic, boolean authentication, boolean keyEntry, boolean lockKey,
	    boolean samPersonalization, boolean dumpSessionKey, boolean forceUsageByInternalHost, boolean forceChangeByInternalHost) {
        this.id = id;
        this.programmableLogic = programmableLogic;
        this.authentication = authentication;
        this.keyEntry = keyEntry;
        this.lockKey = lockKey;
        this.samPersonalization = samPersonalization;
        this.dumpSessionKey = dumpSessionKey;
	    this.forceUsageByInternalHost = forceUsageByInternalHost;
 	    this.forceChangeByInternalHost = forceChangeByInternalHost;
    }

    @Override
    public Integer getId() {
        return id;
    }

    public boolean isProgrammableLogic() {
        return programmableLogic;
    }

    public boolean isAuthentication() {
        return authentication;
    }

    public boolean isKeyEntry() {
        return keyEntry;
    }

    public boolean isLockKey() {
        return lockKey;
    }

    public boolean isSamPersonalization() {
        return samPersonalization;
    }

    public boolean isDumpSessionKey() {
        return dumpSessionKey;
    }

	public boolean isForceUsageByInternalHost() {
		return forceUsageByInternalHost;
	}

	public boolean isForceChangeByInternalHost() {
		return forceChangeByInternalHost;
	}

	/**
	 * Matches only the exact, case-sensitive constant name, so "host" or " HOST" throws
	 * RuntimeException. A null string throws NullPointerException from the switch. For the four
	 * valid names the result equals valueOf.
	 */
	public static SamKeyType getEnum(String stringValue) throws RuntimeException {
		SamKeyType samKeyTypeEnum;

		switch (stringValue) {
			case "HOST":
				samKeyTypeEnum = SamKeyType.HOST;
				break;
			case "OFFLINE_CHANGE":
				samKeyTypeEnum = SamKeyType.OFFLINE_CHANGE;
				break;
			case "OFFLINE_CRYPTO":
				samKeyTypeEnum = SamKeyType.OFFLINE_CRYPTO;
				break;
			case "PICC":
				samKeyTypeEnum = SamKeyType.PICC;
				break;
			// Any other text, including an empty string, ends here rather than returning null.
			default:
				throw new RuntimeException("the data for samKeyType is wrong");
		}

		return samKeyTypeEnum;
	}

}
