/*
 * Converts an EncryptDto to JSON bytes and then to URL-safe Base64 text, decodes such text back
 * into an EncryptDto, and wraps mapper failures in IllegalArgumentException.
 */
package com.evlavel.pcsc.modules.publiccomm.apidtos;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.evlavel.helper.JsonObjectMapper;
import com.evlavel.helper.helpers.Base64Helper;

import java.io.IOException;

public class EncryptDtoConverter {

    public static String convertToBase64(EncryptDto data){
        try {
            var byteData = JsonObjectMapper.getMapper().writeValueAsBytes(data);
            return Base64Helper.urlSafeEncode(byteData);
        } catch (JsonProcessingException ex) {
            throw new IllegalArgumentException("Unable to serialize to byte array ", ex);
        }
    }
    
    public static EncryptDto convertToObject(String base64Data){
        try {
            var byteData = Base64Helper.urlSafeDecode(base64Data);
            return JsonObjectMapper.getMapper().readValue(byteData, EncryptDto.class);
        } catch (IOException ex) {
            throw new IllegalArgumentException("Unable to deserialize byte array ", ex);
        }
    }
}
