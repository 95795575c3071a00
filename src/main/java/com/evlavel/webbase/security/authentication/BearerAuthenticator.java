/*
 * Resolves a principal from a bearer token that may be absent.
 */
package com.evlavel.webbase.security.authentication;

import com.evlavel.webbase.security.UserPrincipal;

import java.util.Optional;

public interface BearerAuthenticator {

  UserPrincipal authenticate(Optional<String> maybeBearer);

}
