/*
 * Runtime annotation on classes or methods listing the accepted auth types; an empty list falls
 * back to class-level types.
 */
package com.evlavel.webbase.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Auth {
  AuthType[] types() default {};
}
