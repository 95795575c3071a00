/*
 * Dynamic feature that registers an already-built authentication filter instance on resources
 * requiring SESSION or BEARER.
 */
package com.evlavel.webbase.security.authentication;

import com.evlavel.webbase.security.AppDynamicFeature;

import javax.ws.rs.container.ContainerRequestFilter;

public class AppAuthenticationDynamicFeature extends AppDynamicFeature {

  public AppAuthenticationDynamicFeature(ContainerRequestFilter authFilter) {
    super(authFilter);
  }
}
