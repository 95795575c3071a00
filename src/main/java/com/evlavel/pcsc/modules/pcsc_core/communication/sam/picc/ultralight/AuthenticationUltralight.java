/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.ultralight;

public class AuthenticationUltralight {}
