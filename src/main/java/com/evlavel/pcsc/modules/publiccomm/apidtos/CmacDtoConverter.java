package com.evlavel.pcsc.modules.publiccomm.apidtos;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.evlavel.helper.JsonObjectMapper;
import com.evlavel.helper.helpers.Base64Helper;

import java.io.IOException;

public class CmacDtoConverter {

    /**
     * Serialize.
     * @param data CMAC data transfer object.
     * @return String base64 format ready to use for service/rest api call as parameter.
     */
    public static String convertToBase64(CmacDto data) {
        try {
            // Writes JSON first, then Base64. convertToObject undoes these in reverse, so both
            // must keep the same mapper and the same urlSafe helper pair.
            byte[] byteData = JsonObjectMapper.getMapper().writeValueAsBytes(data);
            return Base64Helper.urlSafeEncode(byteData);
        } catch (JsonProcessingException ex) {
            // Wrapped as unchecked so callers need no throws clause; the cause is kept.
            throw new IllegalArgumentException("Unable to serialize to byte array ", ex);
        }
    }

    /**
     * Deserialize.
     * @param base64Data the object in base64 format.
     * @return CMAC data transfer object.
     */
    public static CmacDto convertToObject(String base64Data) {
        try {
            byte[] byteData = Base64Helper.urlSafeDecode(base64Data);
            return JsonObjectMapper.getMapper().readValue(byteData, CmacDto.class);
        } catch (IOException ex) {
            // JsonProcessingException extends IOException, so malformed JSON lands here too.
            throw new IllegalArgumentException("Unable to deserialize byte array ", ex);
        }
    }
}
