/*
 * Produces a random token from 20 random bytes, encoded as text by Base64Helper.encode.
 */
package com.evlavel.webbase.helpers;

import com.evlavel.helper.helpers.Base64Helper;
import com.evlavel.helper.helpers.RandomHelper;

public class TokenHelper {

  public static String generateTokenForShardId() {
    byte[] adminToken = new byte[20];
    RandomHelper.get().nextBytes(adminToken);
    return Base64Helper.encode(adminToken);
  }


}
