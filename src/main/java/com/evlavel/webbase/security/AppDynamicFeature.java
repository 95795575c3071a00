/*
 * A JAX-RS DynamicFeature that attaches an authentication filter only to resource methods whose
 * effective Auth types include BEARER or SESSION. The filter is supplied either as an instance or
 * as a class, one per constructor. The runtime calls configure once for each resource method, and
 * the inherited hasAccessForType decides whether that method gets the filter.
 */
package com.evlavel.webbase.security;

import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.DynamicFeature;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.FeatureContext;

public abstract class AppDynamicFeature extends FilterBase implements DynamicFeature {

  /**
   * At most one of these two fields is non-null, depending on which constructor was used.
   */
  private final ContainerRequestFilter authFilter;
  private final Class<? extends ContainerRequestFilter> authFilterClass;

  public AppDynamicFeature(ContainerRequestFilter authFilter) {
    this.authFilter = authFilter;
    this.authFilterClass = null;
  }

  public AppDynamicFeature(Class<? extends ContainerRequestFilter> authFilterClass) {
    this.authFilter = null;
    this.authFilterClass = authFilterClass;
  }

  @Override
  public void configure(ResourceInfo resourceInfo, FeatureContext context) {
    // A method whose only type is NONE, or where neither the method nor its class has Auth, gets
    // no filter.
    if (hasAccessForType(AuthType.BEARER, resourceInfo) || hasAccessForType(AuthType.SESSION, resourceInfo)) {
      registerAuthFilter(context);
    }
  }

  private void registerAuthFilter(FeatureContext context) {

    // The instance takes precedence over the class; if both are null, nothing is registered.
    if (authFilter != null) {
      context.register(authFilter);
    } else if (authFilterClass != null){
      context.register(authFilterClass);
    }
  }
}
