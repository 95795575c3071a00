/*
 * Checks a request's bearer token against the single token read from configuration. It refuses
 * with a 401 plain-text response when the token is absent or differs, and otherwise returns a
 * principal with an empty name. getInstance creates one shared instance on first call and returns
 * it afterwards. The nested Bearer class only wraps a token string.
 */
package com.evlavel.pcsc.apps.stationary_pos_server.configuration.security.authentication;

import com.evlavel.pcsc.apps.stationary_pos_server.configuration.Config;
import com.evlavel.webbase.security.UserPrincipal;
import com.evlavel.webbase.security.authentication.BearerAuthenticator;

import java.util.Optional;

import javax.inject.Singleton;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class AppBearerAuthenticator implements BearerAuthenticator {

  private static final Logger LOGGER = LoggerFactory.getLogger(AppBearerAuthenticator.class);
  private static AppBearerAuthenticator INSTANCE;
  private static final int MAX_ELEMENTS = 1000;
  private static final int EXPIRY_TIME = 12;
  /**
   * Captured once when the class loads, so every later authenticate call compares against this
   * same value and never re-reads Config.
   */
  private static final String BEARER_TOKEN = Config.get().bearerToken();

  private AppBearerAuthenticator() {
    super();
  }

  public static AppBearerAuthenticator getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new AppBearerAuthenticator();
    }
    return INSTANCE;
  }

  @Override
  public UserPrincipal authenticate(Optional<String> bearerToken) {
    // A missing token and a wrong one both give 401, but with different plain-text messages. The
    // match is exact and case-sensitive, through String.equals.
    if (!bearerToken.isPresent()) {
      throw new WebApplicationException(Response.status(Response.Status.UNAUTHORIZED).type(MediaType.TEXT_PLAIN_TYPE).entity("No bearer token!").build());
    } else if (!bearerToken.get().equals(BEARER_TOKEN)) {
      throw new WebApplicationException(Response.status(Response.Status.UNAUTHORIZED).type(MediaType.TEXT_PLAIN_TYPE).entity("Bearer token not known!").build());
    } else {
      // A matching token is the only check made; the principal it yields carries an empty name and
      // no per-client identity.
      return new UserPrincipal("", null);
    }
  }

  public static class Bearer {
    private final String token;

    public Bearer(String token) {
      this.token = token;
    }

    public String getId() {
      return token;
    }
  }
}
