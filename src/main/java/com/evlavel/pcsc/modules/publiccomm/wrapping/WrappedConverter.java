/*
 * Turns a WrappedData into a URL-safe Base64 string and back again, using the shared JSON mapper
 * for the bytes in between. Failures in either direction come back to the caller as an unchecked
 * IllegalArgumentException.
 */
package com.evlavel.pcsc.modules.publiccomm.wrapping;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.evlavel.helper.JsonObjectMapper;
import com.evlavel.helper.helpers.Base64Helper;

import java.io.IOException;

public class WrappedConverter {

  public static String convertToBase64(WrappedData wrappedData) {
    try {
      byte[] bytes = JsonObjectMapper.getMapper().writeValueAsBytes(wrappedData);
      return Base64Helper.urlSafeEncode(bytes);

    } catch (JsonProcessingException ex) {
      // Rethrows the checked Jackson error as unchecked and keeps it as the cause.
      throw new IllegalArgumentException("Unable to serialize to byte array ", ex);
    }
  }

  public static WrappedData convertToObject(String strBase64Data) {
    try {

      byte[] bytes = Base64Helper.urlSafeDecode(strBase64Data);
      return JsonObjectMapper.getMapper().readValue(bytes, WrappedData.class);

    } catch (IOException ex) {
      // The IOException raised by the JSON read is wrapped the same way, so callers handle a
      // single unchecked exception type.
      throw new IllegalArgumentException("Unable to deserialize byte array ", ex);
    }
  }
}
