package com.evlavel.pcsc.apps.stationary_pos_server;

import com.evlavel.pcsc.apps.stationary_pos_server.configuration.Config;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;

/**
 * Starts the real server once per test JVM on a free port, with the device stand-ins of stubs/,
 * and calls it over HTTP with the configured Bearer token.
 */
public abstract class ServerTestBase {

  protected static final String TOKEN = Config.get().bearerToken();
  // HTTP/1.1: Grizzly leaves a request with a body unanswered when the client asks to upgrade to h2c.
  private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
  private static String baseUri;

  @BeforeAll
  static synchronized void startServer() throws IOException {
    if (baseUri == null) {
      int port;
      try (ServerSocket socket = new ServerSocket(0)) {
        port = socket.getLocalPort();
      }
      StationaryPosServer server = new StationaryPosServer(port, Config.get().basePath());
      server.init();
      server.start();
      baseUri = "http://localhost:" + port + Config.get().basePath().replaceFirst("/?$", "/") + "smartcard/";
    }
  }

  protected static HttpResponse<String> request(String method, String path, String jsonBody, String token) {
    HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(baseUri + path))
        .method(method, jsonBody == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(jsonBody))
        .header("Content-Type", "application/json");
    if (token != null) {
      builder.header("Authorization", "Bearer " + token);
    }
    try {
      return CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofString());
    } catch (IOException | InterruptedException e) {
      throw new IllegalStateException(e);
    }
  }

  protected static HttpResponse<String> get(String path) {
    return request("GET", path, null, TOKEN);
  }

  protected static HttpResponse<String> post(String path, String jsonBody) {
    return request("POST", path, jsonBody, TOKEN);
  }
}
