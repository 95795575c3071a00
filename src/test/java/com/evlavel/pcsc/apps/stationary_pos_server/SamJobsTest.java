/*
 * Drives the SAM endpoints over HTTP and checks their status codes: 200 for success, 444 when no
 * host key is set, and 442 when the SAM refuses the key that was set. Each test first clears the
 * key, so results don't depend on the order the tests run in.
 */
package com.evlavel.pcsc.apps.stationary_pos_server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The SAM jobs over HTTP against the stand-in SAM; its UID and host key are in
 * stubs/stub-sam.properties.
 */
class SamJobsTest extends ServerTestBase {

  /**
   * The same host key that CardJobsTest sets before key injection.
   */
  private static final String HOST_KEY = "404142434445464748494A4B4C4D4E4F";

  /**
   * Every test starts without a key and without a SAM session: 200 ends a session, 444 means
   * there was none.
   */
  @BeforeEach
  void noSamSession() {
    int status = get("removeSamAuthenticationKey").statusCode();
    assertTrue(status == 200 || status == 444, "remove key: " + status);
  }

  @Test
  void samSerialIsTheSamUid() {
    HttpResponse<String> response = get("getSamSerial");
    assertEquals(200, response.statusCode());
    // The serial comes back as bare uppercase hex in the body, not wrapped in JSON.
    assertEquals("04536D5A9A3C80", response.body());
  }

  @Test
  void kucLimitReadsWithoutKeyAndNewLimitReadsBack() {
    // Reading the KUC limit needs no key, but setting one does; the reply and a fresh read both
    // carry the new limit, which stays set for later tests in the same JVM.
    assertEquals(200, get("getSamKucLimit").statusCode());
    assertEquals(200, get("setSamAuthenticationKey/" + HOST_KEY).statusCode());
    HttpResponse<String> set = get("setNewSamKucLimit/4242");
    assertEquals(200, set.statusCode());
    assertTrue(set.body().contains("\"limit\":4242"), set.body());
    assertTrue(get("getSamKucLimit").body().contains("\"limit\":4242"));
  }

  @Test
  void removedKeyEndsTheSession() {
    assertEquals(200, get("setSamAuthenticationKey/" + HOST_KEY).statusCode());
    assertEquals(200, get("setNewSamKucLimit/1000").statusCode());
    assertEquals(200, get("removeSamAuthenticationKey").statusCode());
    // Once the key is removed, the next job answers as if no key had ever been set.
    assertEquals(444, get("setNewSamKucLimit/1000").statusCode());
  }

  @Test
  void jobWithoutKeyIs444AndWithWrongKey442() {
    assertEquals(444, get("setNewSamKucLimit/1000").statusCode());
    // Removing a key when none is set also gives 444.
    assertEquals(444, get("removeSamAuthenticationKey").statusCode());
    // A key that the SAM refuses is still stored with 200; the failure shows only on the next job,
    // as 442.
    assertEquals(200, get("setSamAuthenticationKey/00000000000000000000000000000000").statusCode());
    assertEquals(442, get("setNewSamKucLimit/1000").statusCode());
  }

  @Test
  void mistypedKeyIsNotStoredAndLeavesTheServerFree() {
    // A key that isn't hex still answers 200 but is not stored, so the job gets 444; the serial
    // read in between shows the server still answers.
    assertEquals(200, get("setSamAuthenticationKey/XYZ").statusCode());
    assertEquals(200, get("getSamSerial").statusCode());
    assertEquals(444, get("setNewSamKucLimit/100").statusCode());
  }
}
