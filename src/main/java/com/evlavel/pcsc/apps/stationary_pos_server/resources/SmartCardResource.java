/*
 * Exposes a bearer-authenticated JAX-RS API under /smartcard that drives a SAM module and a
 * contactless card (PICC) through the object returned by SmartCard.getInstance(). Each endpoint
 * makes one SmartCard call and gets back a ResponseEnum constant. OK becomes HTTP 200, sometimes
 * with the payload read from that constant. Any other value is passed to returnResponse, which
 * turns it into a custom status between 440 and 458 carrying the enum's status message, or 400 for
 * anything unmapped. The resource keeps no state of its own, so which operations may run in what
 * order is decided by SmartCard. That includes the 440 "pending operation" answer.
 */
package com.evlavel.pcsc.apps.stationary_pos_server.resources;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.apps.stationary_pos_server.configuration.security.smartcard.SmartCard;
import com.evlavel.pcsc.apps.stationary_pos_server.configuration.security.smartcard.SmartCardEnums.ResponseEnum;
import com.evlavel.pcsc.apps.stationary_pos_server.resources.dtos.CreditEpurseDto;
import com.evlavel.pcsc.apps.stationary_pos_server.resources.dtos.InitializePersonalizedCardDto;
import com.evlavel.pcsc.apps.stationary_pos_server.resources.dtos.IssuePersonalizedCardDto;
import com.evlavel.pcsc.apps.stationary_pos_server.resources.dtos.LoadEpurseContractDto;
import com.evlavel.pcsc.apps.stationary_pos_server.resources.dtos.WriteCardDataDto;
import com.evlavel.webbase.security.Auth;
import com.evlavel.webbase.security.AuthType;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/smartcard")
@Auth(types = AuthType.BEARER)
public class SmartCardResource extends ResourceBase {
  /**
   * Shared by all instances; only the card-data read, write and commit endpoints log, at debug
   * level.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(SmartCardResource.class);

  @Context
  SecurityContext securityContext;

  @Inject
  public SmartCardResource() {
  }

  /**
   * Never touches SmartCard, so a 200 here only shows the HTTP layer and authentication work, not
   * that a reader, SAM or card is reachable.
   */
  @GET
  @Path("ping")
  @Produces(MediaType.APPLICATION_JSON)
  public Response ping() {
    // The body is the fixed text "good job", serialised as JSON.
    return Response.ok("good job").build();
  }


  /**
   * The Swagger annotations declare codes like 441 and 445, but the real code for each failure
   * comes from the mapping in returnResponse.
   */
  @GET
  @Path("getSamSerial")
  @Operation(
    summary = "Get SAM serial nuber (UID)",
    description = "Getting SAM serial number (UID).",
    responses = {
      @ApiResponse(responseCode = "200", description = "SAM key successfuly set."),
      @ApiResponse(responseCode = "404", description = "Settting SAM key failed."),
      @ApiResponse(responseCode = "440", description = "Pending operation still in progress."),
      @ApiResponse(responseCode = "441", description = "SAM connect failed."),
      @ApiResponse(responseCode = "445", description = "SAM get serial failed.")
    }
  )
  @Produces(MediaType.APPLICATION_JSON)
  public Response getSamSerial() {
    // Every endpoint fetches the SmartCard object anew on each request instead of keeping it in a
    // field.
    SmartCard smartCard = SmartCard.getInstance();
    ResponseEnum cardResponse = smartCard.getSamSerial();
    if (cardResponse == ResponseEnum.OK) {
      // Unlike most endpoints, success returns the enum's status message rather than
      // getResponseData(). The serial is only in the body if SmartCard placed it in that message.
      return Response.status(Response.Status.OK).entity(cardResponse.getStatusMessage()).build();
    } else {
      // Failures such as SAM_CONNECT_FAILED (441) or SAM_GET_VERSION_FAILED (445) are translated
      // by returnResponse. An unmapped constant yields 400.
      return returnResponse(cardResponse);
    }
  }

  /**
   * A GET that changes state. The key travels in the URL path, although the Swagger block
   * describes it as a JSON request body.
   */
  @GET
  @Path("setSamAuthenticationKey/{key}")
  @Operation(
    summary = "Set SAM authentication key",
    description = "Setting SAM authentication key.",
    requestBody = @RequestBody(
      required = true,
      content = @Content(
        mediaType = MediaType.APPLICATION_JSON,
        schema = @Schema(
          type = "String",
          format = "hexString format",
          description = "Key value in HEX string.",
          example = "YOUR_SAM_AUTH_KEY_HEX",
          required = true
        )
      )
    ),
    responses = {
      @ApiResponse(responseCode = "200", description = "SAM key successfuly set."),
      @ApiResponse(responseCode = "404", description = "Settting SAM key failed."),
      @ApiResponse(responseCode = "440", description = "Pending operation still in progress.")
    }
  )
  @Produces(MediaType.APPLICATION_JSON)
  public Response setSamAuthenticationKey(@PathParam("key") String samAuthKey) {
    // The {key} path segment reaches sendKey as the raw hex string. No decoding or length check
    // happens in this class, so a malformed key is reported only through whatever ResponseEnum
    // sendKey returns.
    SmartCard smartCard = SmartCard.getInstance();
    ResponseEnum cardResponse = smartCard.sendKey(samAuthKey);
    if (cardResponse == ResponseEnum.OK) {
      // Success carries no body; the caller learns only that the key was accepted.
      return Response.status(Response.Status.OK).build();
    } else {
      return returnResponse(cardResponse);
    }
  }


  /**
   * Per its description, this endpoint drops the stored host key and ends the SAM authentication
   * session. Later card operations may then fail with 444 until setSamAuthenticationKey is called
   * again.
   */
  @GET
  @Path("removeSamAuthenticationKey")
  @Operation(
    summary = "Remove SAM authentication key.",
    description = "Removes SAM authentication key and kills SAM authentication session.",
    responses = {
      @ApiResponse(responseCode = "200", description = "Removing SAM authentication key was successful."),
      @ApiResponse(responseCode = "404", description = "Removing SAM authentication key failed."),
      @ApiResponse(responseCode = "440", description = "Pending operation still in progress."),
      @ApiResponse(responseCode = "441", description = "SAM connect failed."),
      @ApiResponse(responseCode = "442", description = "SAM Authenticate failed."),
      @ApiResponse(responseCode = "443", description = "SAM kill authentication failed."),
      @ApiResponse(responseCode = "444", description = "SAM host authentication key missing.")
    }
  )
  @Produces(MediaType.APPLICATION_JSON)
  public Response removeSamAuthenticationKey() {
    SmartCard smartCard = SmartCard.getInstance();
    // removeKey can report connect (441), authenticate (442), kill-auth (443) or missing-key (444)
    // failures, and returnResponse maps each to its own code.
    ResponseEnum cardResponse = smartCard.removeKey();
    if (cardResponse == ResponseEnum.OK) {
      return Response.status(Response.Status.OK).build();
    } else {
      return returnResponse(cardResponse);
    }
  }

  /**
   * The JSON body is deserialised into InitializePersonalizedCardDto by the JAX-RS provider before
   * this method runs, and the DTO is passed to SmartCard unchanged.
   */
  @POST
  @Path("initializePersonalizedCard")
  @Operation(
    summary = "Initializing personalized card.",
    description = "Writing initial values for card format.",
    requestBody = @RequestBody(
      required = true,
      content = @Content(
        mediaType = MediaType.APPLICATION_JSON,
        schema = @Schema(implementation = InitializePersonalizedCardDto.class)
      )
    ),
    responses = {
      @ApiResponse(responseCode = "200", description = "Initialize was successful."),
      @ApiResponse(responseCode = "404", description = "Initialize general fail."),
      @ApiResponse(responseCode = "440", description = "Pending operation still in progress."),
      @ApiResponse(responseCode = "441", description = "SAM connect failed."),
      @ApiResponse(responseCode = "442", description = "SAM Authenticate failed."),
      @ApiResponse(responseCode = "444", description = "SAM host authentication key missing."),
      @ApiResponse(responseCode = "450", description = "PICC connection failed."),
      @ApiResponse(responseCode = "451", description = "PICC initialization failed.")
    }
  )
  @Produces(MediaType.APPLICATION_JSON)
  public Response initializePersonalizedCard(InitializePersonalizedCardDto initializePersonalizedCardDto) {
    SmartCard smartCard = SmartCard.getInstance();
    // The result data travels on the returned enum constant itself. Because an enum constant is
    // one object per JVM, getResponseData() shows whatever SmartCard last stored on OK.
    ResponseEnum cardResponse = smartCard.piccInitializePersonalizedCard(initializePersonalizedCardDto);
    if (cardResponse == ResponseEnum.OK) {
      // The null check picks the response shape. No data gives an empty 200, and any data is sent
      // as the 200 body. Clients must accept both.
      if (cardResponse.getResponseData() == null) {
        return Response.status(Response.Status.OK).build();
      } else {
        return Response.status(Response.Status.OK).entity(cardResponse.getResponseData()).build();
      }
    } else {
      return returnResponse(cardResponse);
    }
  }


  /**
   * Follows the same call-then-map pattern as initializePersonalizedCard, with 452 as its own
   * failure code.
   */
  @POST
  @Path("issuePersonalizedCard")
  @Operation(
    summary = "Issuing personalized card.",
    description = "Writing initial values for issuing card format.",
    requestBody = @RequestBody(
      required = true,
      content = @Content(
        mediaType = MediaType.APPLICATION_JSON,
        schema = @Schema(implementation = IssuePersonalizedCardDto.class)
      )
    ),
    responses = {
      @ApiResponse(responseCode = "200", description = "Issuing was successful."),
      @ApiResponse(responseCode = "404", description = "Issuing general fail."),
      @ApiResponse(responseCode = "440", description = "Pending operation still in progress."),
      @ApiResponse(responseCode = "441", description = "SAM connect failed."),
      @ApiResponse(responseCode = "442", description = "SAM Authenticate failed."),
      @ApiResponse(responseCode = "444", description = "SAM host authentication key missing."),
      @ApiResponse(responseCode = "450", description = "PICC connection failed."),
      @ApiResponse(responseCode = "452", description = "PICC issuing personalized card failed.")
    }
  )
  @Produces(MediaType.APPLICATION_JSON)
  public Response issuePersonalizedCard(IssuePersonalizedCardDto issuePersonalizedCardDto) {
    SmartCard smartCard = SmartCard.getInstance();
    // piccIssuePersonalizedCard gets the DTO as received; field validation, if any, happens inside
    // SmartCard.
    ResponseEnum cardResponse = smartCard.piccIssuePersonalizedCard(issuePersonalizedCardDto);
    if (cardResponse == ResponseEnum.OK) {
      // Optional payload as in initializePersonalizedCard: null data means an empty 200, otherwise
      // the data becomes the body.
      if (cardResponse.getResponseData() == null) {
        return Response.status(Response.Status.OK).build();
      } else {
        return Response.status(Response.Status.OK).entity(cardResponse.getResponseData()).build();
      }
    } else {
      return returnResponse(cardResponse);
    }
  }

  /**
   * Writes e-purse contract data to the card; its specific failure,
   * PICC_LOAD_EPURSE_CONTRACT_FAILED, maps to 453.
   */
  @POST
  @Path("loadEpurseContract")
  @Operation(
    summary = "Loading EPurse contract.",
    description = "Writing EPurse contract data to card.",
    requestBody = @RequestBody(
      required = true,
      content = @Content(
        mediaType = MediaType.APPLICATION_JSON,
        schema = @Schema(implementation = LoadEpurseContractDto.class)
      )
    ),
    responses = {
      @ApiResponse(responseCode = "200", description = "Loading EPurse was successful."),
      @ApiResponse(responseCode = "404", description = "Loading EPurse general fail."),
      @ApiResponse(responseCode = "440", description = "Pending operation still in progress."),
      @ApiResponse(responseCode = "441", description = "SAM connect failed."),
      @ApiResponse(responseCode = "442", description = "SAM Authenticate failed."),
      @ApiResponse(responseCode = "444", description = "SAM host authentication key missing."),
      @ApiResponse(responseCode = "450", description = "PICC connection failed."),
      @ApiResponse(responseCode = "453", description = "PICC loading EPurse contract failed.")
    }
  )
  @Produces(MediaType.APPLICATION_JSON)
  public Response loadEpurseContract(LoadEpurseContractDto loadEpurseContractDto) {
    SmartCard smartCard = SmartCard.getInstance();
    // All SAM and card errors from this call, such as 441, 442, 444 or 450, go through
    // returnResponse without being changed.
    ResponseEnum cardResponse = smartCard.piccLoadEpurseContract(loadEpurseContractDto);
    if (cardResponse == ResponseEnum.OK) {
      // Success may or may not carry data, so the same null check decides between an empty 200 and
      // a 200 with a body.
      if (cardResponse.getResponseData() == null) {
        return Response.status(Response.Status.OK).build();
      } else {
        return Response.status(Response.Status.OK).entity(cardResponse.getResponseData()).build();
      }
    } else {
      return returnResponse(cardResponse);
    }
  }

  /**
   * Adds an amount to the e-purse; its own failure, PICC_CREDIT_EPURSE_FAILED, maps to 454.
   */
  @POST
  @Path("creditEpurse")
  @Operation(
    summary = "EPurse credit",
    description = "Load additional amount to EPurse.",
    requestBody = @RequestBody(
      required = true,
      content = @Content(
        mediaType = MediaType.APPLICATION_JSON,
        schema = @Schema(implementation = CreditEpurseDto.class)
      )
    ),
    responses = {
      @ApiResponse(responseCode = "200", description = "EPurse credit was successful."),
      @ApiResponse(responseCode = "404", description = "EPurse credit general fail."),
      @ApiResponse(responseCode = "440", description = "Pending operation still in progress."),
      @ApiResponse(responseCode = "441", description = "SAM connect failed."),
      @ApiResponse(responseCode = "442", description = "SAM Authenticate failed."),
      @ApiResponse(responseCode = "444", description = "SAM host authentication key missing."),
      @ApiResponse(responseCode = "450", description = "PICC connection failed."),
      @ApiResponse(responseCode = "454", description = "PICC credit EPurse failed.")
    }
  )
  @Produces(MediaType.APPLICATION_JSON)
  public Response creditEpurse(@RequestBody CreditEpurseDto creditEpurseDto) {
    // The @RequestBody on the parameter is the Swagger annotation, not a JAX-RS one. The JAX-RS
    // runtime still treats the unannotated-by-JAX-RS parameter as the entity body.
    SmartCard smartCard = SmartCard.getInstance();
    ResponseEnum cardResponse = smartCard.piccCreditEpurse(creditEpurseDto);
    if (cardResponse == ResponseEnum.OK) {
      // Null data gives an empty 200; otherwise whatever SmartCard attached to OK is returned as
      // the body.
      if (cardResponse.getResponseData() == null) {
        return Response.status(Response.Status.OK).build();
      } else {
        return Response.status(Response.Status.OK).entity(cardResponse.getResponseData()).build();
      }
    } else {
      return returnResponse(cardResponse);
    }
  }

  /**
   * Reads the whole card without a selector, in contrast to the {code} overload below, which asks
   * for a single item.
   */
  @GET
  @Path("getPiccCardData")
  @Operation(
    summary = "Dump PICC card data",
    description = "Dumping all PICC card data with last inserts in topup and usage log.",
    responses = {
      @ApiResponse(responseCode = "200", description = "Getting PICC card data was successful."),
      @ApiResponse(responseCode = "404", description = "GetPiccCardData general fail."),
      @ApiResponse(responseCode = "440", description = "Pending operation still in progress."),
      @ApiResponse(responseCode = "441", description = "SAM connect failed."),
      @ApiResponse(responseCode = "442", description = "SAM Authenticate failed."),
      @ApiResponse(responseCode = "444", description = "SAM host authentication key missing."),
      @ApiResponse(responseCode = "450", description = "PICC connection failed."),
      @ApiResponse(responseCode = "455", description = "PICC reading data failed.")
    }
  )
  @Produces(MediaType.APPLICATION_JSON)
  public Response getPiccCardData() {
    SmartCard smartCard = SmartCard.getInstance();
    // On success the body is getResponseData() with no null check. If SmartCard attached nothing,
    // JAX-RS sends a 200 with no body.
    ResponseEnum cardResponse = smartCard.readCardData();
    if (cardResponse == ResponseEnum.OK) {
      return Response.status(Response.Status.OK).entity(cardResponse.getResponseData()).build();
    } else {
      return returnResponse(cardResponse);
    }
  }

  /**
   * Java overload of getPiccCardData told apart by path: getPiccCardData alone matches the method
   * above, while getPiccCardData/CardId lands here with code set to "CardId".
   */
  @GET
  @Path("getPiccCardData/{code}")
  @Operation(
    summary = "Get PICC card data according to code.",
    description = "Getting single PICC card data according to provided String code.",
    requestBody = @RequestBody(
      required = true,
      content = @Content(
        mediaType = MediaType.APPLICATION_JSON,
        schema = @Schema(
          type = "String",
          format = "String",
          description = "Code for desired data",
          example = "CardId",
          required = true
        )
      )
    ),
    responses = {
      @ApiResponse(responseCode = "200", description = "Getting PICC card data was successful."),
      @ApiResponse(responseCode = "404", description = "GetPiccCardData general fail."),
      @ApiResponse(responseCode = "440", description = "Pending operation still in progress."),
      @ApiResponse(responseCode = "441", description = "SAM connect failed."),
      @ApiResponse(responseCode = "442", description = "SAM Authenticate failed."),
      @ApiResponse(responseCode = "444", description = "SAM host authentication key missing."),
      @ApiResponse(responseCode = "450", description = "PICC connection failed."),
      @ApiResponse(responseCode = "455", description = "PICC reading data failed.")
    }
  )
  @Produces(MediaType.APPLICATION_JSON)
  public Response getPiccCardData(@PathParam("code") String code) {
    LOGGER.debug("getPiccCardData");
    SmartCard smartCard = SmartCard.getInstance();
    // The code string is forwarded without checks. An unknown code is reported by readCardData,
    // for example as PICC_READ_DATA_FAILED, which maps to 455.
    ResponseEnum cardResponse = smartCard.readCardData(code);
    if (cardResponse == ResponseEnum.OK) {
      // Success body is the single value from getResponseData(), sent as-is without a null check.
      return Response.status(Response.Status.OK).entity(cardResponse.getResponseData()).build();
    } else {
      return returnResponse(cardResponse);
    }
  }

  /**
   * Writes one item chosen by code. Per its description, commitPiccCardData is the separate step
   * that commits written data, so a client calls this first and commit afterwards.
   */
  @POST
  @Path("writePiccCardData")
  @Operation(
    summary = "Write data to card.",
    description = "Writing data to card according to code.",
    requestBody = @RequestBody(
      required = true,
      content = @Content(
        mediaType = MediaType.APPLICATION_JSON,
        schema = @Schema(implementation = WriteCardDataDto.class)
      )
    ),
    responses = {
      @ApiResponse(responseCode = "200", description = "Writing data to card was successful."),
      @ApiResponse(responseCode = "404", description = "Write data to card general fail."),
      @ApiResponse(responseCode = "440", description = "Pending operation still in progress."),
      @ApiResponse(responseCode = "441", description = "SAM connect failed."),
      @ApiResponse(responseCode = "442", description = "SAM Authenticate failed."),
      @ApiResponse(responseCode = "444", description = "SAM host authentication key missing."),
      @ApiResponse(responseCode = "450", description = "PICC connection failed."),
      @ApiResponse(responseCode = "456", description = "PICC write data to card failed."),
      @ApiResponse(responseCode = "457", description = "PICC converting String to byte[] failed.")
    }
  )
  @Produces(MediaType.APPLICATION_JSON)
  public Response writePiccCardData(@RequestBody WriteCardDataDto writeCardDataDto) {
    LOGGER.debug("WritePiccCardData");
    SmartCard smartCard = SmartCard.getInstance();
    // The hex text is turned into bytes here in the resource rather than in SmartCard, so parse
    // failures get their own code, 457, distinct from write failures, 456.
    byte[] data;
    try {
      // The DTO access is inside the try as well. A missing request body makes writeCardDataDto
      // null, the resulting NullPointerException is caught, and the client gets 457 rather than a
      // server error.
      data = ByteHelper.hexStringToByteArray(writeCardDataDto.data);
    } catch (Exception e) {
      // Any exception from the conversion is answered the same way, so the client cannot tell a
      // null DTO from bad hex text.
      return returnResponse(ResponseEnum.PICC_WRITE_DATA_PARSE_FAILED);
    }
    // A null result from the converter is treated the same as an exception, so writeCardData is
    // only called with a non-null byte array.
    if (data == null) return returnResponse(ResponseEnum.PICC_WRITE_DATA_PARSE_FAILED);
    // writeCardDataDto.code is passed without checks; an unknown code is reported by writeCardData
    // itself.
    ResponseEnum cardResponse = smartCard.writeCardData(writeCardDataDto.code, data);
    if (cardResponse == ResponseEnum.OK) {
      return Response.status(Response.Status.OK).build();
    } else {
      return returnResponse(cardResponse);
    }
  }

  /**
   * A GET that changes card state. It commits what earlier writePiccCardData calls wrote, and a
   * failure maps to 458.
   */
  @GET
  @Path("commitPiccCardData")
  @Operation(
    summary = "Commit written data to card.",
    description = "Commiting entire written data to card.",
    responses = {
      @ApiResponse(responseCode = "200", description = "Commit write data to card was successful."),
      @ApiResponse(responseCode = "404", description = "Commit write data to card general fail."),
      @ApiResponse(responseCode = "440", description = "Pending operation still in progress."),
      @ApiResponse(responseCode = "441", description = "SAM connect failed."),
      @ApiResponse(responseCode = "442", description = "SAM Authenticate failed."),
      @ApiResponse(responseCode = "444", description = "SAM host authentication key missing."),
      @ApiResponse(responseCode = "450", description = "PICC connection failed."),
      @ApiResponse(responseCode = "458", description = "PICC commit failed.")
    }
  )
  @Produces(MediaType.APPLICATION_JSON)
  public Response commitPiccCardData() {
    LOGGER.debug("CommitPiccCardData");
    SmartCard smartCard = SmartCard.getInstance();
    // commitWrite takes no arguments, so whatever is committed is tracked inside SmartCard between
    // requests.
    ResponseEnum cardResponse = smartCard.commitWrite();
    if (cardResponse == ResponseEnum.OK) {
      return Response.status(Response.Status.OK).build();
    } else {
      return returnResponse(cardResponse);
    }
  }

  /**
   * Reads the key usage counter limit from the SAM; a failure, SAM_GET_KUC_FAILED, maps to 446.
   */
  @GET
  @Path("getSamKucLimit")
  @Operation(
    summary = "Get SAM KUC limit",
    description = "Getting key usage counter limit.",
    responses = {
      @ApiResponse(responseCode = "200", description = "SAM KUC successfuly set."),
      @ApiResponse(responseCode = "404", description = "Gettting new SAM KUC resource not found."),
      @ApiResponse(responseCode = "440", description = "Pending operation still in progress."),
      @ApiResponse(responseCode = "446", description = "Getting new KUC failed")
    }
  )
  @Produces(MediaType.APPLICATION_JSON)
  public Response getSamKucLimit() {
    SmartCard smartCard = SmartCard.getInstance();
    ResponseEnum cardResponse = smartCard.getSamKucLimit();
    if (cardResponse == ResponseEnum.OK) {
      // The limit is returned as getResponseData() on the OK constant, in whatever form SmartCard
      // stored it.
      return Response.status(Response.Status.OK).entity(cardResponse.getResponseData()).build();
    } else {
      return returnResponse(cardResponse);
    }
  }

  /**
   * Another state-changing GET. The new limit is an int in the path, so a segment such as "abc" or
   * one beyond the int range fails JAX-RS parameter conversion before this method is called.
   */
  @GET
  @Path("setNewSamKucLimit/{limit}")
  @Operation(
    summary = "Set new SAM KUC limit",
    description = "Setting key usage counter limit.",
    requestBody = @RequestBody(
      required = true,
      content = @Content(
        mediaType = MediaType.APPLICATION_JSON,
        schema = @Schema(
          type = "int",
          format = "hexString format",
          description = "New KUC value as integer.",
          example = "10000",
          required = true
        )
      )
    ),
    responses = {
      @ApiResponse(responseCode = "200", description = "SAM KUC successfuly set."),
      @ApiResponse(responseCode = "404", description = "Settting new SAM KUC failed."),
      @ApiResponse(responseCode = "440", description = "Pending operation still in progress."),
      @ApiResponse(responseCode = "447", description = "Setting new KUC failed")
    }
  )
  @Produces(MediaType.APPLICATION_JSON)
  public Response setNewSamKucLimit(@PathParam("limit") int samKucLimit) {
    SmartCard smartCard = SmartCard.getInstance();
    // The int is handed over without range checks here. For example, 10000 reaches
    // setNewSamKucLimit as is, and a refusal comes back as SAM_SET_KUC_FAILED, mapped to 447.
    ResponseEnum cardResponse = smartCard.setNewSamKucLimit(samKucLimit);
    if (cardResponse == ResponseEnum.OK) {
      // Even a successful set returns getResponseData(), which may be empty if SmartCard stored
      // nothing.
      return Response.status(Response.Status.OK).entity(cardResponse.getResponseData()).build();
    } else {
      return returnResponse(cardResponse);
    }
  }


  /**
   * Ends the contactless card connection. Only the pending-operation code 440 is documented; any
   * other failure follows the general mapping.
   */
  @GET
  @Path("disconnectPicc")
  @Operation(
    summary = "Disconnect PICC",
    description = "Disconnecting contactless card (PICC).",
    responses = {
      @ApiResponse(responseCode = "200", description = "PICC successfuly disconnected."),
      @ApiResponse(responseCode = "404", description = "PICC disconnect resource not found."),
      @ApiResponse(responseCode = "440", description = "Pending operation still in progress."),
    }
  )
  @Produces(MediaType.APPLICATION_JSON)
  public Response disconnectPicc() {
    SmartCard smartCard = SmartCard.getInstance();
    // disconnectPicc takes no arguments, so the card to drop is the one SmartCard currently holds.
    ResponseEnum cardResponse = smartCard.disconnectPicc();
    if (cardResponse == ResponseEnum.OK) {
      return Response.status(Response.Status.OK).build();
    } else {
      return returnResponse(cardResponse);
    }
  }

  /**
   * Maps each non-OK ResponseEnum to a fixed status code and uses the enum's status message as the
   * HTTP reason phrase. The 44x codes cover SAM and pending-operation errors, and the 45x codes
   * cover card errors.
   */
  private Response returnResponse(ResponseEnum response) {
    // Adding a new ResponseEnum constant without a case here makes it fall to the default branch
    // and be returned as 400.
    switch (response) {
      case PROCESSING:
        // 440 is what any endpoint returns while SmartCard reports a previous operation still
        // running; clients should retry later rather than treat it as a hard error.
        return Response.status(440, response.getStatusMessage()).build();
      case SAM_CONNECT_FAILED:
        return Response.status(441, response.getStatusMessage()).build();
      case SAM_AUTHENTICATE_FAILED:
        return Response.status(442, response.getStatusMessage()).build();
      case SAM_KILL_AUTH_FAILED:
        return Response.status(443, response.getStatusMessage()).build();
      case SAM_HOST_AUTH_KEY_MISSING:
        return Response.status(444, response.getStatusMessage()).build();
      case SAM_GET_VERSION_FAILED:
        // SAM_GET_VERSION_FAILED is what getSamSerial produces when reading the serial fails,
        // which is why the serial endpoint documents 445.
        return Response.status(445, response.getStatusMessage()).build();
      case SAM_GET_KUC_FAILED:
        return Response.status(446, response.getStatusMessage()).build();
      case SAM_SET_KUC_FAILED:
        return Response.status(447, response.getStatusMessage()).build();
      case PICC_CONNECT_FAILED:
        // 450 is shared by every card endpoint, because each one must reach the card before doing
        // its own work.
        return Response.status(450, response.getStatusMessage()).build();
      case PICC_INITIALIZE_PERSONALIZED_CARD_FAILED:
        return Response.status(451, response.getStatusMessage()).build();
      case PICC_ISSUE_PERSONALIZED_CARD_FAILED:
        return Response.status(452, response.getStatusMessage()).build();
      case PICC_LOAD_EPURSE_CONTRACT_FAILED:
        return Response.status(453, response.getStatusMessage()).build();
      case PICC_CREDIT_EPURSE_FAILED:
        return Response.status(454, response.getStatusMessage()).build();
      case PICC_READ_DATA_FAILED:
        return Response.status(455, response.getStatusMessage()).build();
      case PICC_WRITE_DATA_FAILED:
        return Response.status(456, response.getStatusMessage()).build();
      case PICC_WRITE_DATA_PARSE_FAILED:
        // This constant is created in writePiccCardData rather than by SmartCard, which keeps
        // bad-input errors apart from device errors.
        return Response.status(457, response.getStatusMessage()).build();
      case PICC_COMMIT_FAILED:
        return Response.status(458, response.getStatusMessage()).build();
      // Covers OK and any other constant without its own case. For example, OK passed in by
      // mistake would become 400 with OK's status message, though every caller in this class
      // handles OK before calling here.
      default:
        // The numeric code comes from Response.Status.BAD_REQUEST, so this is 400 and not the 404
        // shown in the Swagger annotations.
        return Response.status(Response.Status.BAD_REQUEST.getStatusCode(), response.getStatusMessage()).build();
    }
  }

}
