/*
 * A generic form of the per-type converters: any object goes to JSON bytes and then to URL-safe
 * Base64 text, and such text goes back into the class the caller names.
 */
package com.evlavel.pcsc.modules.publiccomm.apidtos;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.evlavel.helper.JsonObjectMapper;
import com.evlavel.helper.helpers.Base64Helper;

import java.io.IOException;

public class DtoBase64Converter {
    public static <T> String convertToBase64(T data){
        try {
            var byteData = JsonObjectMapper.getMapper().writeValueAsBytes(data);
            return Base64Helper.urlSafeEncode(byteData);
        } catch (JsonProcessingException ex) {
            throw new IllegalArgumentException("Unable to serialize to byte array ", ex);
        }
    }

    /**
     * The class argument is required because the type parameter is erased at runtime; it tells the
     * mapper which type to build from the decoded bytes.
     */
    public static <T> T convertToObject(Class<T> clazz, String base64Data){
        try {
            var byteData = Base64Helper.urlSafeDecode(base64Data);
            return JsonObjectMapper.getMapper().readValue(byteData, clazz);
        } catch (IOException ex) {
            throw new IllegalArgumentException("Unable to deserialize byte array ", ex);
        }
    }
}
