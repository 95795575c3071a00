/*
 * Shared helpers for the session cookie and for the bearer token in the Authorization header. The
 * session filter reads the cookie with extractCookieValue, and subclasses can issue or clear it
 * with createCookie and deleteCookie. The bearer path strips the scheme word from the header
 * value.
 */
package com.evlavel.webbase.security.authentication;

import java.util.Optional;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.NewCookie;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterBase {

  private final Logger LOGGER = LoggerFactory.getLogger(FilterBase.class);

  /**
   * 10 × 365 × 24 × 60 × 60 = 315,360,000 seconds, which still fits in an int.
   */
  private final static int MAX_COOKIE_AGE = 10 * 365 * 24 * 60 * 60;  //  10 years
  public final static String COOKIE_NAME = "SESSIONID";
  public final static String PARAMETER_AUTHORIZATION = "Authorization";
  private static final String BEARER_TOKEN = "Bearer";

  protected NewCookie createCookie(String sessionId) {

    // Path "/" sends the cookie on every request; Secure keeps it off plain HTTP, and HttpOnly
    // keeps page scripts from reading it.
    return new NewCookie(
        COOKIE_NAME,
        sessionId,
        "/",
        null,
        null,
        MAX_COOKIE_AGE,
        true,
        true);
  }

  protected NewCookie deleteCookie() {

    // Same name and path as createCookie, so the browser matches it to the issued cookie, and max
    // age 0 tells the browser to drop it.
    return new NewCookie(
        COOKIE_NAME,
        "",
        "/",
        null,
        null,
        0,
        false,
        true);
  }

  protected Optional<String> extractCookieValue(ContainerRequestContext containerRequestContext) {

    Cookie cookie = containerRequestContext.getCookies().get(COOKIE_NAME);
    // An empty cookie value is treated the same as a missing cookie.
    if (cookie != null && cookie.getValue() != null && !cookie.getValue().isEmpty()) {
      return Optional.of(cookie.getValue());
    }

    return Optional.empty();
  }

  protected Optional<String> getBearerToken(final String authorization) {

    if (authorization == null || authorization.isEmpty()) {
      LOGGER.error("Authorization string is NULL or empty.");
      return Optional.empty();
    }

    // The prefix check is case-sensitive, so "bearer abc" is rejected.
    if (!authorization.startsWith(BEARER_TOKEN)) {
      LOGGER.error("Authorization does not start with 'ApiKey'.");
      return Optional.empty();
    }

    // Example: "Bearer abc123" becomes "abc123"; replaceFirst reads its first argument as a regex,
    // which is harmless here because it has no special characters.
    String token = authorization.replaceFirst(BEARER_TOKEN + " ", "");
    return Optional.ofNullable(token);
  }
}
