/*
 * Converts DeriveEncryptedData to URL-safe Base64 text of its JSON form and back, through the
 * shared JsonObjectMapper. Both directions rethrow a Jackson failure as an unchecked
 * IllegalArgumentException that keeps the cause.
 */
package com.evlavel.pcsc.modules.publiccomm.derivation;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.evlavel.helper.JsonObjectMapper;
import com.evlavel.helper.helpers.Base64Helper;

import java.io.IOException;

/**
 * DeriveEncryptedData converter to/from URL-safe Base64 JSON.
 */
public class DerivedEncryptionConverter {
    public static String convertToBase64(DeriveEncryptedData data) {
        try {
            byte[] byteData = JsonObjectMapper.getMapper().writeValueAsBytes(data);
            // Encoded with urlSafeEncode, so the text must be read with the matching urlSafeDecode
            // in convertToObject; EncryptionConverter uses the other Base64Helper pair.
            return Base64Helper.urlSafeEncode(byteData);
        } catch (JsonProcessingException ex) {
            throw new IllegalArgumentException("Unable to serialize to byte array ", ex);
        }
    }

    public static DeriveEncryptedData convertToObject(String base64Data) {
        try {
            byte[] byteData = Base64Helper.urlSafeDecode(base64Data);
            // Malformed or mismatched JSON surfaces from readValue as an IOException.
            return JsonObjectMapper.getMapper().readValue(byteData, DeriveEncryptedData.class);
        } catch (IOException ex) {
            throw new IllegalArgumentException("Unable to deserialize byte array ", ex);
        }
    }
}
