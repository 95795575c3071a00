/*
 * Checks which terminal type each reader name maps to.
 */
package com.evlavel.pcsc.apps.stationary_pos_server.configuration.security.smartcard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.evlavel.pcsc.apps.stationary_pos_server.configuration.security.smartcard.TerminalConnection.TerminalEnum;

import org.junit.jupiter.api.Test;

class TerminalEnumTest {

  @Test
  void contactlessReaderIsToldFromTheSamReaderOfTheSameModel() {
    // The two OMNIKEY names differ only by CL after the model number: with CL the name must give
    // the contactless type, and without it the SAM type. A name that matches no type gives null.
    assertEquals(TerminalEnum.OMNIKEY_CL, TerminalEnum.getTerminalType("HID Global OMNIKEY 5422CL Smartcard Reader 0"));
    assertEquals(TerminalEnum.OMNIKEY_SAM, TerminalEnum.getTerminalType("HID Global OMNIKEY 5422 Smartcard Reader 0"));
    assertEquals(TerminalEnum.ACS_SAM, TerminalEnum.getTerminalType("ACS ACR1252 1S Dual Reader SAM 0"));
    assertNull(TerminalEnum.getTerminalType("Generic USB Reader"));
  }
}
