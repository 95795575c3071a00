/*
 * Checks that ping answers only a caller who presents the configured Bearer token.
 */
package com.evlavel.pcsc.apps.stationary_pos_server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTestBase {

  @Test
  void pingAnswersOnlyTheConfiguredBearerToken() {
    assertEquals(200, get("ping").statusCode());
    int withoutToken = request("GET", "ping", null, null).statusCode();
    // A missing token may give either 401 or 403, so both pass; a wrong token must give 401.
    assertTrue(withoutToken == 401 || withoutToken == 403, "without a token: " + withoutToken);
    assertEquals(401, request("GET", "ping", null, "wrong-" + TOKEN).statusCode());
  }
}
