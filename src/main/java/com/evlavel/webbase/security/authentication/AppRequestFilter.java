/*
 * A JAX-RS request filter that authenticates each request it is registered on and installs the
 * resulting security context. A well-formed Bearer Authorization header selects the bearer
 * authenticator; otherwise the session cookie is passed to the session authenticator. The chosen
 * auth type, the principal and the original secure flag go into an AppSecurityContext.
 */
package com.evlavel.webbase.security.authentication;

import com.evlavel.webbase.security.AuthType;
import com.evlavel.webbase.security.UserPrincipal;

import java.util.Optional;

import javax.annotation.Priority;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs in the authentication phase, which comes before authorization filters.
 */
@Priority(Priorities.AUTHENTICATION)
public class AppRequestFilter extends FilterBase implements ContainerRequestFilter {

  private final Logger LOGGER = LoggerFactory.getLogger(AppRequestFilter.class);

  private final SessionAuthenticator sa;
  private final BearerAuthenticator ba;

  public AppRequestFilter(final SessionAuthenticator sa, final BearerAuthenticator ba) {
    this.sa = sa;
    this.ba = ba;
  }

  @Override
  public void filter(final ContainerRequestContext containerRequestContext)
      throws NotAuthorizedException {

    // When a bearer token is present, the session cookie is ignored even if it is also sent.
    Optional<String> bearerToken =
        getBearerToken(containerRequestContext.getHeaderString(PARAMETER_AUTHORIZATION));

    AuthType at;
    UserPrincipal principal;
    if (bearerToken.isPresent()) {
      at = AuthType.BEARER;
      principal = ba.authenticate(bearerToken);
    } else {
      at = AuthType.SESSION;
      Optional<String> accessToken = extractCookieValue(containerRequestContext);
      // The Optional may be empty when there is no cookie or its value is blank; the authenticator
      // decides what that means.
      principal = sa.authenticate(accessToken);
    }

    // Keeps the secure flag from the existing context so the replacement does not change how HTTPS
    // is reported.
    containerRequestContext
        .setSecurityContext(new AppSecurityContext(principal, containerRequestContext.getSecurityContext().isSecure(), at));
  }
}
