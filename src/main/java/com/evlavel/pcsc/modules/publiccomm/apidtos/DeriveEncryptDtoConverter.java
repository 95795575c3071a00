package com.evlavel.pcsc.modules.publiccomm.apidtos;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.evlavel.helper.JsonObjectMapper;
import com.evlavel.helper.helpers.Base64Helper;

import java.io.IOException;

public class DeriveEncryptDtoConverter {

    /**
     * Serialize.
     * @param data Derive encrypt data transfer object.
     * @return String base64 format ready to use for service/rest api call as parameter.
     */
    public static String convertToBase64(DeriveEncryptDto data) {
        try {
            // Writes JSON, then Base64. The read side reverses this order, so both must share the
            // mapper and the matching urlSafe pair.
            byte[] byteData = JsonObjectMapper.getMapper().writeValueAsBytes(data);
            return Base64Helper.urlSafeEncode(byteData);
        } catch (JsonProcessingException ex) {
            // Rethrown unchecked with the cause kept, so callers need no throws clause.
            throw new IllegalArgumentException("Unable to serialize to byte array ", ex);
        }
    }

    /**
     * Deserialize.
     * @param base64Data the object in base64 format.
     * @return Derive encrypt data transfer object.
     */
    public static DeriveEncryptDto convertToObject(String base64Data) {
        try {
            byte[] byteData = Base64Helper.urlSafeDecode(base64Data);
            return JsonObjectMapper.getMapper().readValue(byteData, DeriveEncryptDto.class);
        } catch (IOException ex) {
            // IOException also covers JsonProcessingException, so malformed JSON and read errors
            // both arrive here.
            throw new IllegalArgumentException("Unable to deserialize byte array ", ex);
        }
    }
}
