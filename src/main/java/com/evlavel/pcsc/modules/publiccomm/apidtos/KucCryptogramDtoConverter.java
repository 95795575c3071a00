/*
 * Encodes a KucCryptogramDto as URL-safe Base64 of its JSON and decodes such text back, so the ID
 * and new limit can travel as a single string.
 */
package com.evlavel.pcsc.modules.publiccomm.apidtos;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.evlavel.helper.JsonObjectMapper;
import com.evlavel.helper.helpers.Base64Helper;

import java.io.IOException;

public class KucCryptogramDtoConverter {
    public static String convertToBase64(KucCryptogramDto data){
        try {
            var byteData = JsonObjectMapper.getMapper().writeValueAsBytes(data);
            return Base64Helper.urlSafeEncode(byteData);
        } catch (JsonProcessingException ex) {
            throw new IllegalArgumentException("Unable to serialize to byte array ", ex);
        }
    }

    public static KucCryptogramDto convertToObject(String base64Data){
        try {
            var byteData = Base64Helper.urlSafeDecode(base64Data);
            // newLimit is a long, so JSON numbers beyond the int range still fit when the mapper
            // reads them back; errors arrive as IOException and are rethrown unchecked.
            return JsonObjectMapper.getMapper().readValue(byteData, KucCryptogramDto.class);
        } catch (IOException ex) {
            throw new IllegalArgumentException("Unable to deserialize byte array ", ex);
        }
    }
}
