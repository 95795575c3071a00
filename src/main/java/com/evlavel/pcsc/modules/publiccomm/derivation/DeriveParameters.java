package com.evlavel.pcsc.modules.publiccomm.derivation;

/**
 * The derivation inputs stored beside a DeriveEncryptedData value. Nothing reads its contents yet.
 */
public class DeriveParameters {
}
