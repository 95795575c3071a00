/*
 * Acts as a JAX-RS request filter that runs at authorization priority and aborts requests through
 * WebApplicationException. filter first answers 401 when the request has no security context. It
 * then reads that context's auth type. It asks the inherited hasAccessForType, given the injected
 * resource info, whether the matched resource allows that type. A denied or unknown type gets a
 * plain-text 403. Requests that pass continue unchanged.
 */
package com.evlavel.webbase.security.authorization;

import com.evlavel.webbase.security.AuthType;
import com.evlavel.webbase.security.FilterBase;
import com.evlavel.webbase.security.authentication.AppSecurityContext;

import javax.annotation.Priority;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AUTHORIZATION priority (2000) runs after filters at AUTHENTICATION priority (1000), so any
 * security context set at that stage is already present here.
 */
@Priority(javax.ws.rs.Priorities.AUTHORIZATION)
public class AppAuthorizationFilter extends FilterBase implements ContainerRequestFilter {

    private final Logger LOGGER = LoggerFactory.getLogger(AppAuthorizationFilter.class);

    /**
     * The JAX-RS runtime injects the matched resource class and method for the current request,
     * and the access checks below rely on it.
     */
    @Context
    protected ResourceInfo resourceInfo;

    @Override
    public void filter(final ContainerRequestContext requestContext) {
        // The order matters because hasAccess casts and dereferences the context without a null
        // check.
        isAuthenticated(requestContext);
        hasAccess(requestContext);
    }

    private void isAuthenticated(final ContainerRequestContext requestContext) {
        AppSecurityContext securityContext = (AppSecurityContext) requestContext.getSecurityContext();
        if (securityContext == null) {
            throw new WebApplicationException(Response.status(Response.Status.UNAUTHORIZED)
                    .type(MediaType.TEXT_PLAIN_TYPE).entity("Not authenticated!").build());
        }
    }

    private void hasAccess(final ContainerRequestContext requestContext) {
        AppSecurityContext securityContext = (AppSecurityContext) requestContext.getSecurityContext();
        AuthType authType = securityContext.getAuthType();
        // Only SESSION and BEARER reach a per-type check, and every other type is refused.
        switch (authType) {
            case SESSION:
                hasAccessForSessionAuthenticationScheme();
                break;
            case BEARER:
                hasAccessForBearerAuthenticationScheme();
                break;
            default:
                throw new WebApplicationException(Response.status(Response.Status.FORBIDDEN)
                        .type(MediaType.TEXT_PLAIN_TYPE).entity("No access!").build());
        }
    }

    private void hasAccessForSessionAuthenticationScheme() {
        // A false result aborts with 403. A true result logs and lets the request through.
        if (!hasAccessForType(AuthType.SESSION, resourceInfo)) {
            throw new WebApplicationException(Response.status(Response.Status.FORBIDDEN)
                    .type(MediaType.TEXT_PLAIN_TYPE).entity("No access!").build());
        }
        LOGGER.info("Has access for SESSION! Grant access");
    }

    private void hasAccessForBearerAuthenticationScheme() {
        // This mirrors the session check, but the resource must allow BEARER.
        if (!hasAccessForType(AuthType.BEARER, resourceInfo)) {
            throw new WebApplicationException(Response.status(Response.Status.FORBIDDEN)
                    .type(MediaType.TEXT_PLAIN_TYPE).entity("No access!").build());
        }
        LOGGER.info("Has access for BEARER! Grant access");
    }

}
