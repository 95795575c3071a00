/*
 * Authentication kinds that the Auth annotation can name for a resource.
 */
package com.evlavel.webbase.security;

public enum AuthType {
  SESSION,
  BEARER,
  NONE
}
