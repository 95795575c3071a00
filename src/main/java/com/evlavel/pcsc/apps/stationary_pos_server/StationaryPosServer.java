/*
 * Builds and runs the terminal's REST server on Grizzly through Jersey. main takes port and base
 * path from Config, then calls init, start and shutdownHook in that order. init builds the
 * ResourceConfig that start hands to the server factory. start binds on all interfaces and turns
 * an IOException into IllegalStateException. The hook calls stop when the JVM shuts down. server
 * stays null until start runs, which stop checks before shutting down.
 */
package com.evlavel.pcsc.apps.stationary_pos_server;

import com.evlavel.pcsc.apps.stationary_pos_server.configuration.Config;
import com.evlavel.pcsc.apps.stationary_pos_server.configuration.security.authentication.AppBearerAuthenticator;
import com.evlavel.pcsc.apps.stationary_pos_server.resources.SmartCardResource;
import com.evlavel.webbase.Application;
import com.evlavel.webbase.security.authentication.AppAuthenticationDynamicFeature;
import com.evlavel.webbase.security.authentication.AppRequestFilter;
import com.evlavel.webbase.security.authentication.SessionAuthenticator;
import com.evlavel.webbase.security.authorization.AppAuthorizationDynamicFeature;

import java.io.IOException;
import java.net.URI;
import java.util.logging.Level;

import javax.ws.rs.core.UriBuilder;

import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.jersey.grizzly2.httpserver.GrizzlyHttpServerFactory;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.logging.LoggingFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the REST server of the point-of-sale terminal: the smart card resource behind Bearer
 * authentication, on server.http.port under webapp.basepath.
 */
public class StationaryPosServer implements Application {

  private static final Logger LOGGER = LoggerFactory.getLogger(StationaryPosServer.class);

  /**
   * This server has no session login: no session is ever known, so a request without a Bearer
   * token is refused by the authorization filter.
   */
  private static final SessionAuthenticator NO_SESSION = maybeAccessToken -> null;

  private final int port;
  private final String basePath;
  private ResourceConfig resourceConfig;
  private HttpServer server;

  public StationaryPosServer(int port, String basePath) {
    this.port = port;
    this.basePath = basePath;
  }

  public static void main(String[] args) {
    StationaryPosServer application = new StationaryPosServer(Config.get().port(), Config.get().basePath());
    // init must come first, because start passes resourceConfig to the server factory.
    application.init();
    application.start();
    application.shutdownHook();
  }

  @Override
  public void init() {
    // Besides the resource, this registers Jackson for JSON bodies, the authentication filter
    // built from NO_SESSION and the Bearer authenticator, and the authorization feature that acts
    // on its result.
    resourceConfig = new ResourceConfig()
        .register(SmartCardResource.class)
        .register(JacksonFeature.class)
        .register(new AppAuthenticationDynamicFeature(new AppRequestFilter(NO_SESSION, AppBearerAuthenticator.getInstance())))
        .register(AppAuthorizationDynamicFeature.class);
    // When enabled, request and response headers, without bodies, are logged at INFO to the
    // java.util.logging logger of Jersey's LoggingFeature.
    if (Config.get().httpLogging()) {
      resourceConfig.register(new LoggingFeature(java.util.logging.Logger.getLogger(LoggingFeature.DEFAULT_LOGGER_NAME),
          Level.INFO, LoggingFeature.Verbosity.HEADERS_ONLY, null));
    }
  }

  @Override
  public void start() {
    URI uri = UriBuilder.fromUri("http://0.0.0.0/").port(port).path(basePath).build();
    // false creates the server without starting it, so a start failure surfaces below as an
    // IOException that is wrapped with the port.
    server = GrizzlyHttpServerFactory.createHttpServer(uri, resourceConfig, false);
    try {
      server.start();
    } catch (IOException e) {
      throw new IllegalStateException("Server start failed on port " + port, e);
    }
    LOGGER.info("Server started on {}", uri);
  }

  @Override
  public void stop() {
    if (server != null) {
      // shutdownNow stops the server at once rather than shutting down gracefully.
      server.shutdownNow();
    }
  }

  @Override
  public void shutdownHook() {
    // Each call registers another hook thread, and each hook runs stop when the JVM exits.
    Runtime.getRuntime().addShutdownHook(new Thread(this::stop));
  }
}
