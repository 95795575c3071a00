/*
 * Each constant's string equals its own name, so getKekType() returns the same text as name().
 */
package com.evlavel.pcsc.modules.privatecomm.shamir;

public enum KekType {
    PERSO_KEK("PERSO_KEK"),
    KMS_KEK("KMS_KEK"),
    PERSO_KMS_KEK("PERSO_KMS_KEK");

    private final String kekType;

    KekType(String kekType) {
        this.kekType = kekType;
    }

    public String getKekType() {
        return kekType;
    }
}
