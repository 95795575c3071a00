/*
 * Passes the authorization filter class to the shared dynamic-feature base constructor and adds no
 * logic of its own.
 */
package com.evlavel.webbase.security.authorization;

import com.evlavel.webbase.security.AppDynamicFeature;

public class AppAuthorizationDynamicFeature extends AppDynamicFeature {
    public AppAuthorizationDynamicFeature() {
        super(AppAuthorizationFilter.class);
    }
}
