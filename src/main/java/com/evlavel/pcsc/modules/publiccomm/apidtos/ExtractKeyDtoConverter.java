/*
 * Turns an ExtractKeyDto into URL-safe Base64 of its JSON and back again, wrapping checked mapper
 * errors in IllegalArgumentException.
 */
package com.evlavel.pcsc.modules.publiccomm.apidtos;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.evlavel.helper.JsonObjectMapper;
import com.evlavel.helper.helpers.Base64Helper;

import java.io.IOException;

public class ExtractKeyDtoConverter {

    public static String convertToBase64(ExtractKeyDto data){
        try {
            var byteData = JsonObjectMapper.getMapper().writeValueAsBytes(data);
            return Base64Helper.urlSafeEncode(byteData);
        } catch (JsonProcessingException ex) {
            // The cause is kept on the unchecked exception, so the original serialization error
            // stays in the stack trace.
            throw new IllegalArgumentException("Unable to serialize to byte array ", ex);
        }
    }

    public static ExtractKeyDto convertToObject(String base64Data){
        try {
            var byteData = Base64Helper.urlSafeDecode(base64Data);
            // The mapper builds the object through the no-argument constructor and then sets
            // targetKeyId and samId from the JSON.
            return JsonObjectMapper.getMapper().readValue(byteData, ExtractKeyDto.class);
        } catch (IOException ex) {
            throw new IllegalArgumentException("Unable to deserialize byte array ", ex);
        }
    }
}
