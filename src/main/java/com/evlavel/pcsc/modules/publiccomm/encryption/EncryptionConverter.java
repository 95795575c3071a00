/*
 * Converts EncryptedData to Base64 text of its JSON form and back, through the shared
 * JsonObjectMapper, rethrowing JSON failures as IllegalArgumentException with the cause kept.
 */
package com.evlavel.pcsc.modules.publiccomm.encryption;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.evlavel.helper.JsonObjectMapper;
import com.evlavel.helper.helpers.Base64Helper;

import java.io.IOException;

public class EncryptionConverter {
    public static String convertToBase64(EncryptedData data) {
        try {
            byte[] byteData = JsonObjectMapper.getMapper().writeValueAsBytes(data);
            // Uses Base64Helper.encode rather than the URL-safe pair used by
            // DerivedEncryptionConverter, so this text must be read back with convertToObject
            // here.
            return Base64Helper.encode(byteData);
        } catch (JsonProcessingException ex) {
            throw new IllegalArgumentException("Unable to serialize to byte array ", ex);
        }
    }

    public static EncryptedData convertToObject(String base64Data) {
        try {
            byte[] byteData = Base64Helper.decode(base64Data);
            // readValue declares IOException, which covers malformed JSON or JSON that does not
            // fit EncryptedData.
            return JsonObjectMapper.getMapper().readValue(byteData, EncryptedData.class);
        } catch (IOException ex) {
            throw new IllegalArgumentException("Unable to deserialize byte array ", ex);
        }
    }
}
