/*
 * Holds the accepted principal, whether the request came over a secure connection, and how the
 * caller was authenticated, and answers the JAX-RS SecurityContext queries from those three
 * values.
 */
package com.evlavel.webbase.security.authentication;

import com.evlavel.webbase.security.AuthType;
import com.evlavel.webbase.security.UserPrincipal;

import javax.ws.rs.core.SecurityContext;

/**
 * The security context AppRequestFilter leaves on a request: who was authenticated, and how.
 */
public class AppSecurityContext implements SecurityContext {

  private final UserPrincipal principal;
  private final boolean secure;
  private final AuthType authType;

  public AppSecurityContext(UserPrincipal principal, boolean secure, AuthType authType) {
    this.principal = principal;
    this.secure = secure;
    this.authType = authType;
  }

  @Override
  public UserPrincipal getUserPrincipal() {
    return principal;
  }

  @Override
  public boolean isUserInRole(String role) {
    // Every role check answers false, whatever role is asked for.
    return false;
  }

  @Override
  public boolean isSecure() {
    return secure;
  }

  @Override
  public String getAuthenticationScheme() {
    // The scheme is the name of the AuthType constant, so a null authType throws here.
    return authType.name();
  }

  public AuthType getAuthType() {
    return authType;
  }
}
