/*
 * Serializes a DeriveEncryptRawDto to JSON bytes and then to text through Base64Helper's URL-safe
 * encoder, and reverses both steps, so the output of convertToBase64 is the input convertToObject
 * expects.
 */
package com.evlavel.pcsc.modules.publiccomm.apidtos;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.evlavel.helper.JsonObjectMapper;
import com.evlavel.helper.helpers.Base64Helper;

import java.io.IOException;

public class DeriveEncryptRawDtoConverter {
    public static String convertToBase64(DeriveEncryptRawDto data){
        try {
            var byteData = JsonObjectMapper.getMapper().writeValueAsBytes(data);
            return Base64Helper.urlSafeEncode(byteData);
        } catch (JsonProcessingException ex) {
            throw new IllegalArgumentException("Unable to serialize to byte array ", ex);
        }
    }

    public static DeriveEncryptRawDto convertToObject(String base64Data){
        try {
            var byteData = Base64Helper.urlSafeDecode(base64Data);
            return JsonObjectMapper.getMapper().readValue(byteData, DeriveEncryptRawDto.class);
        } catch (IOException ex) {
            throw new IllegalArgumentException("Unable to deserialize byte array ", ex);
        }
    }

}
