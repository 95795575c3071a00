package com.evlavel.pcsc.modules.publiccomm.apidtos;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.evlavel.helper.JsonObjectMapper;
import com.evlavel.helper.helpers.Base64Helper;

import java.io.IOException;

public class DecryptDtoConverter {

    /**
     * Serialize.
     * @param data Decrypt data transfer object.
     * @return String base64 format ready to use for service/rest api call as parameter.
     */
    public static String convertToBase64(DecryptDto data) {
        try {
            // Writes JSON, then Base64. convertToObject must use the same mapper and the matching
            // decoder to read it back.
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
     * @return decrypt data transfer object.
     */
    public static DecryptDto convertToObject(String base64Data) {
        try {
            byte[] byteData = Base64Helper.urlSafeDecode(base64Data);
            return JsonObjectMapper.getMapper().readValue(byteData, DecryptDto.class);
        } catch (IOException ex) {
            // IOException also covers JsonProcessingException, so bad JSON and read errors both
            // end here.
            throw new IllegalArgumentException("Unable to deserialize byte array ", ex);
        }
    }
}
