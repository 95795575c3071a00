/*
 * Runs the server's card endpoints in a fixed order through @Order, so card state carries from one
 * test to the next: initialization, issuing, contract load, credits, reads, then staged writes
 * that persist only after commitPiccCardData. A single test run alone can fail, because each one
 * relies on the state the earlier ones left.
 */
package com.evlavel.pcsc.apps.stationary_pos_server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The card jobs in a user's order on the one stand-in card: it starts blank, so each step builds
 * on the one before.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CardJobsTest extends ServerTestBase {

  /**
   * String.format fills injectKeys with true or false, and every other field stays fixed; the
   * cardId here is the value the later CardId reads first expect.
   */
  private static final String INITIALIZE = "{\"injectKeys\": %s, \"riderTypeExternalId\": 0, \"preferredLanguage\": \"6573\","
      + " \"cardExpirationTimestamp\": 1939281274, \"cardId\": \"01020304050607\", \"cardType\": 0, \"cardVersion\": 0,"
      + " \"issuerId\": 7, \"currencyCode\": \"E401\"}";
  /**
   * The %d takes the amount to credit; contract 1 is the one loadEpurseContract loads.
   */
  private static final String CREDIT = "{\"contractId\": 1, \"amount\": %d, \"terminalType\": 10, \"terminalId\": 0,"
      + " \"merchantId\": 1, \"ptoReference\": 0}";

  /**
   * Any status but 200 fails with the response body as the message, so the server's error text
   * shows in the report; the body is returned for further checks.
   */
  private static String ok(HttpResponse<String> response) {
    assertEquals(200, response.statusCode(), response.body());
    return response.body();
  }

  @Test
  @Order(1)
  void initializeWithKeyInjectionBuildsTheCard() {
    // The host key that SamJobsTest also uses is set, and the KUC limit read, before the
    // initialization that injects keys; that call answers with an empty body.
    ok(get("setSamAuthenticationKey/404142434445464748494A4B4C4D4E4F"));
    ok(get("getSamKucLimit"));
    assertEquals("", ok(post("initializePersonalizedCard", String.format(INITIALIZE, true))));
  }

  @Test
  @Order(2)
  void initializeWithoutInjectionWritesTheInitialValues() {
    // Without injection the answer lists the written values as little-endian hex: issuerId 7
    // becomes 0700, and the stored value starts at zero, which the credits build on.
    String body = ok(post("initializePersonalizedCard", String.format(INITIALIZE, false)));
    assertTrue(body.contains("\"CardId\":\"01020304050607\"") && body.contains("\"IssuerId\":\"0700\"")
        && body.contains("\"StoredValue\":\"00000000\""), body);
  }

  @Test
  @Order(3)
  void issuePersonalizedCard() {
    String body = ok(post("issuePersonalizedCard", "{\"riderTypeExpirationTimestamp\": 1939281274, \"riderTypeExternalId\": 0,"
        + " \"preferredLanguage\": \"6465\", \"refundableDeposit\": 1000, \"terminalId\": 0, \"merchantId\": 1, \"ptoReference\": 0}"));
    // A deposit of 1000 is 0x03E8, written little-endian as E8030000; the transaction counter
    // reads 1 after issuing.
    assertTrue(body.contains("\"RefundableDeposit\":\"E8030000\"") && body.contains("\"TransactionCounter\":\"01000000\""), body);
  }

  @Test
  @Order(4)
  void loadEpurseContract() {
    String body = ok(post("loadEpurseContract", "{\"contractId\": 1, \"instanceId\": \"0102030405\", \"terminalId\": 0,"
        + " \"merchantId\": 1, \"ptoReference\": 0}"));
    // Contract 1 lands in the first contract slot as 01000000, and the instance id comes back as
    // sent.
    assertTrue(body.contains("\"ContractId1\":\"01000000\"") && body.contains("\"InstanceId1\":\"0102030405\""), body);
  }

  @Test
  @Order(5)
  void creditAddsToTheStoredValue() {
    // Credits add up: 0 + 1000 gives E8030000, then 1000 + 234 = 1234 = 0x04D2 gives D2040000.
    assertTrue(ok(post("creditEpurse", String.format(CREDIT, 1000))).contains("\"StoredValue\":\"E8030000\""));
    assertTrue(ok(post("creditEpurse", String.format(CREDIT, 234))).contains("\"StoredValue\":\"D2040000\""));
  }

  @Test
  @Order(6)
  void readAllDataAndOneItem() {
    String body = ok(get("getPiccCardData"));
    // The whole-card read includes the top-up log fields, while a read by one code returns just
    // that item, still 1234 from the credits.
    assertTrue(body.contains("\"TopupLogAmountCredited\"") && body.contains("\"currentValue\":\"EA000000\""), body);
    assertTrue(ok(get("getPiccCardData/StoredValue")).contains("D2040000"));
  }

  @Test
  @Order(7)
  void writtenDataReachesTheCardOnlyWithCommit() {
    // A write without a commit is lost once the card is disconnected, so the old CardId reads
    // back; the same write followed by a commit survives the disconnect.
    ok(post("writePiccCardData", "{\"code\": \"CardId\", \"data\": \"0A0B0C0D0E0F10\"}"));
    ok(get("disconnectPicc"));
    assertTrue(ok(get("getPiccCardData/CardId")).contains("01020304050607"));

    ok(post("writePiccCardData", "{\"code\": \"CardId\", \"data\": \"0A0B0C0D0E0F10\"}"));
    ok(get("commitPiccCardData"));
    ok(get("disconnectPicc"));
    assertTrue(ok(get("getPiccCardData/CardId")).contains("0A0B0C0D0E0F10"));
  }

  @Test
  @Order(8)
  void nonHexDataIsRefused() {
    // Data that is not hex is refused with status 457.
    assertEquals(457, post("writePiccCardData", "{\"code\": \"CardId\", \"data\": \"XY\"}").statusCode());
  }

  @Test
  @Order(9)
  void aReadBeforeTheCommitKeepsThePendingWrite() {
    // The disconnect comes first so no earlier state is left; reading another item between the
    // write and the commit must not drop the staged CardId.
    ok(get("disconnectPicc"));
    ok(post("writePiccCardData", "{\"code\": \"CardId\", \"data\": \"11121314151617\"}"));
    ok(get("getPiccCardData/CardType"));
    ok(get("commitPiccCardData"));
    ok(get("disconnectPicc"));
    assertTrue(ok(get("getPiccCardData/CardId")).contains("11121314151617"));
  }
}
