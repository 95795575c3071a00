/*
 * Serializes an ExtractPublicKeyDto to JSON and URL-safe Base64 text, and parses such text back,
 * turning checked mapper errors into IllegalArgumentException.
 */
package com.evlavel.pcsc.modules.publiccomm.apidtos;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.evlavel.helper.JsonObjectMapper;
import com.evlavel.helper.helpers.Base64Helper;

import java.io.IOException;

public class ExtractPublicKeyDtoConverter {

    public static String convertToBase64(ExtractPublicKeyDto data){
        try {
            var byteData = JsonObjectMapper.getMapper().writeValueAsBytes(data);
            return Base64Helper.urlSafeEncode(byteData);
        } catch (JsonProcessingException ex) {
            throw new IllegalArgumentException("Unable to serialize to byte array ", ex);
        }
    }

    public static ExtractPublicKeyDto convertToObject(String base64Data){
        try {
            var byteData = Base64Helper.urlSafeDecode(base64Data);
            // The deprecated no-argument constructor of ExtractPublicKeyDto is what lets the
            // mapper create the instance here before it sets keyId.
            return JsonObjectMapper.getMapper().readValue(byteData, ExtractPublicKeyDto.class);
        } catch (IOException ex) {
            throw new IllegalArgumentException("Unable to deserialize byte array ", ex);
        }
    }
}
