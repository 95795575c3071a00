/*
 * Moves an ExtractEncryptKeyDto to and from text: JSON bytes from the mapper are URL-safe Base64
 * encoded, and decoding reverses that order, with mapper failures rethrown as
 * IllegalArgumentException.
 */
package com.evlavel.pcsc.modules.publiccomm.apidtos;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.evlavel.helper.JsonObjectMapper;
import com.evlavel.helper.helpers.Base64Helper;

import java.io.IOException;

public class ExtractEncryptKeyDtoConverter {

    public static String convertToBase64(ExtractEncryptKeyDto data){
        try {
            var byteData = JsonObjectMapper.getMapper().writeValueAsBytes(data);
            return Base64Helper.urlSafeEncode(byteData);
        } catch (JsonProcessingException ex) {
            throw new IllegalArgumentException("Unable to serialize to byte array ", ex);
        }
    }

    public static ExtractEncryptKeyDto convertToObject(String base64Data){
        try {
            // Decoding runs before parsing, so text the helper cannot decode fails at this step,
            // before the mapper sees any bytes.
            var byteData = Base64Helper.urlSafeDecode(base64Data);
            return JsonObjectMapper.getMapper().readValue(byteData, ExtractEncryptKeyDto.class);
        } catch (IOException ex) {
            throw new IllegalArgumentException("Unable to deserialize byte array ", ex);
        }
    }
}
