/*
 * Works out which auth types a JAX-RS resource method accepts by reading the Auth annotation
 * through reflection. Auth types on the method take precedence over those on the class. The class
 * annotation is consulted only when the method declares no types at all. An element without the
 * annotation counts as declaring none.
 */
package com.evlavel.webbase.security;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ws.rs.container.ResourceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterBase {

  private final Logger LOGGER = LoggerFactory.getLogger(FilterBase.class);

  /**
   * Example: class with Auth(types = SESSION) and method with Auth(types = BEARER) gives true for
   * BEARER and false for SESSION. A method marked Auth() with no types uses the class's SESSION.
   */
  protected boolean hasAccessForType(final AuthType authType, final ResourceInfo resourceInfo) {

    Set<AuthType> methodAccessTypes = getMethodAccessTypes(resourceInfo);

    if (!methodAccessTypes.isEmpty()) {
      //  Look at the method access type only
      return methodAccessTypes.contains(authType);
    }

    //  No method access type supplied, check the class access type
    Set<AuthType> classAccessTypes = getClassAccessTypes(resourceInfo);
    return classAccessTypes.contains(authType);
  }

  @SuppressWarnings("Duplicates")
  private Set<AuthType> getMethodAccessTypes(final ResourceInfo resourceInfo) {

    final Method resourceMethod = resourceInfo.getResourceMethod();
    return extractAccessTypes(resourceMethod);

  }

  @SuppressWarnings("Duplicates")
  private Set<AuthType> getClassAccessTypes(final ResourceInfo resourceInfo) {

    final Class<?> resourceClass = resourceInfo.getResourceClass();
    return extractAccessTypes(resourceClass);

  }

  @SuppressWarnings("Duplicates")
  private Set<AuthType> extractAccessTypes(final AnnotatedElement annotatedElement) {

    final List<AuthType> accessTypes = getAccessTypes(annotatedElement);
    // Copies into a set, so duplicate entries in the annotation collapse and lookup does not
    // depend on order.
    return new HashSet<>(accessTypes);

  }

  @SuppressWarnings("Duplicates")
  private List<AuthType> getAccessTypes(final AnnotatedElement annotatedElement) {

    if (!annotatedElement.isAnnotationPresent(Auth.class)) {
      // Returns the shared immutable empty list; the raw type makes this an unchecked conversion.
      return Collections.EMPTY_LIST;
    }

    final Auth auth = annotatedElement.getAnnotation(Auth.class);
    // Arrays.asList gives a fixed-size view of the annotation's array, which is only read before
    // being copied into a set.
    return Arrays.asList(auth.types());

  }
}
