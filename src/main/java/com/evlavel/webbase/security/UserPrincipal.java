package com.evlavel.webbase.security;

import java.security.Principal;

/**
 * The caller that an authenticator accepted; sessionId is null for bearer callers.
 */
public class UserPrincipal implements Principal {

  private final String name;
  private final String sessionId;

  public UserPrincipal(String name, String sessionId) {
    this.name = name;
    this.sessionId = sessionId;
  }

  @Override
  public String getName() {
    return name;
  }

  public String getSessionId() {
    return sessionId;
  }
}
