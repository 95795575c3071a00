/*
 * Holds the values kept on one card for a Shamir-split key: the KEK type, map id, split ratio and
 * owner name, plus the parts of the validation text, KEK key and authentication PIN. These line up
 * with the CardSectors entries. Fields are private with getters only, so values are fixed once the
 * full constructor sets them.
 */
package com.evlavel.pcsc.modules.privatecomm.shamir;

import java.io.Serializable;

public class KmsCardDataDto implements Serializable {

    private KekType kekType;
    private Integer shamirMapId;
    private String shamirSplitRatio;
    private String cardOwnerName;
    private String validationTextPart;
    private String kmsKekKeyPart;
    private String hsmAuthenticationPinPart;

    /**
     * Leaves every field null, and no method in this class can fill them afterwards.
     */
    @Deprecated
    public KmsCardDataDto() {
    }

    public KmsCardDataDto(KekType kekType,
                          Integer shamirMapId,
                          String shamirSplitRatio,
                          String cardOwnerName,
                          String validationTextPart,
                          String kmsKekKeyPart,
                          String HSMAuthenticationPinPart) {
        this.kekType = kekType;
        this.shamirMapId = shamirMapId;
        this.shamirSplitRatio = shamirSplitRatio;
        this.cardOwnerName = cardOwnerName;
        this.validationTextPart = validationTextPart;
        this.kmsKekKeyPart = kmsKekKeyPart;
        // The capitalized parameter is stored in the camel-case field that
        // getHSMAuthenticationPinPart() returns.
        this.hsmAuthenticationPinPart = HSMAuthenticationPinPart;
    }

    public KekType getKekType() {
        return kekType;
    }

    public Integer getShamirMapId() {
        return shamirMapId;
    }

    public String getShamirSplitRatio() {
        return shamirSplitRatio;
    }

    public String getCardOwnerName() {
        return cardOwnerName;
    }

    public String getValidationTextPart() {
        return validationTextPart;
    }

    public String getKmsKekKeyPart() {
        return kmsKekKeyPart;
    }

    public String getHSMAuthenticationPinPart() {
        return hsmAuthenticationPinPart;
    }
}
