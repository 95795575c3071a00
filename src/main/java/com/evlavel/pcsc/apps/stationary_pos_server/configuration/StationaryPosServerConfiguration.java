package com.evlavel.pcsc.apps.stationary_pos_server.configuration;

/**
 * Values are read from the file stationaryPosServer.configuration; any key missing there falls
 * back to its DefaultValue, where it has one.
 */
@org.aeonbits.owner.Config.Sources({"file:stationaryPosServer.configuration"})
public interface StationaryPosServerConfiguration extends org.aeonbits.owner.Config {
  @org.aeonbits.owner.Config.Key("server.http.port")
  @DefaultValue("8383")
  int port();

  @org.aeonbits.owner.Config.Key("server.http.logging")
  @DefaultValue("true")
  boolean httpLogging();

  @org.aeonbits.owner.Config.Key("webapp.folder")
  @DefaultValue("tmp/webapp")
  String webAppExtractPath();

  @org.aeonbits.owner.Config.Key("webapp.basepath")
  @DefaultValue("/")
  String basePath();

  // No default: without this key the token is null and every request is refused.
  @org.aeonbits.owner.Config.Key("webapp.bearerToken")
  String bearerToken();

  @org.aeonbits.owner.Config.Key("smartcard.keydefinition.filename")
  @DefaultValue("ExportKeyDataDefinition.json")
  String keyDefinitionFilename();

  // A comma-separated list of field names held in one string. The default is joined with +, so
  // each piece keeps its trailing comma.
  @org.aeonbits.owner.Config.Key("smartcard.picc.standardResponseData")
  @DefaultValue("CardId,CardType,CardVersion,CardIteration,IssuerId,TransactionCounter,BlockTimestamp,BlockStatus,Alic,Alwc," +
          "CardExpirationTimestamp,CurrencyCode,PreferredLanguage,RefundableDeposit,RiderTypeExternalId,StoredValue," +
          "ContractId1,InstanceId1,ContractState1,ContractExpirationTimestamp1,ContractStartTimestamp1")
  String piccStandardResponseData();

  @org.aeonbits.owner.Config.Key("smartcard.sam.kuc.offlineChangeKey")
  @DefaultValue("YOUR_KUC_OFFLINE_CHANGE_KEY")
  String kucOfflineChangeKey();

  // Kept as a String rather than an int, so callers convert it themselves.
  @org.aeonbits.owner.Config.Key("smartcard.sam.kuc.entryNumber")
  @DefaultValue("10")
  String kucEntryNumber();
}
