package com.evlavel.pcsc.modules.privatecomm;

import com.evlavel.pcsc.modules.privatecomm.enums.Kek;
import com.evlavel.pcsc.modules.privatecomm.enums.SecurityLevel;

/**
 * <p>
 *     Holds the data for a key lookup. The element Kek is always set while the security level
 *     is optional.
 * </p>
 */
public class KeyLookupWrapper {
    /**
     * Fixed at construction. Neither constructor checks for null.
     */
    private final Kek kek;
    /**
     * Not final, and null when built with the one-argument constructor. It can be filled in later
     * through setSecurityLevel.
     */
    private SecurityLevel securityLevel;

    public KeyLookupWrapper(Kek kek, SecurityLevel securityLevel) {
        this.kek = kek;
        this.securityLevel = securityLevel;
    }

    /**
     * Leaves securityLevel null.
     */
    public KeyLookupWrapper(Kek kek) {
        this.kek = kek;
    }

    public Kek getKek() {
        return kek;
    }

    public SecurityLevel getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(SecurityLevel securityLevel) {
        this.securityLevel = securityLevel;
    }
}
