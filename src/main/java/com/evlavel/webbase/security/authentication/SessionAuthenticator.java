/*
 * Resolves a principal from a session access token that may be absent.
 */
package com.evlavel.webbase.security.authentication;

import com.evlavel.webbase.security.UserPrincipal;

import java.util.Optional;

public interface SessionAuthenticator {

  UserPrincipal authenticate(Optional<String> maybeAccessToken);
}
