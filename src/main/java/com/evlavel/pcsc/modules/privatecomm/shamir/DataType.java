/*
 * Kinds of data; CardSectors assigns seven of them to sectors.
 */
package com.evlavel.pcsc.modules.privatecomm.shamir;

public enum DataType {

    MAP_KEY,
    SPLIT_RATIO,
    KEK_TYPE,
    OWNER_NAME_KEY,
    VALIDATION_TEXT,
    KMS_PIN,
    KEK_KEY,
    KEY_128b,
    KEY_256b,

    ;

}
