/*
 * Creates the server configuration once at class load through Owner's ConfigFactory; get() returns
 * that shared instance.
 */
package com.evlavel.pcsc.apps.stationary_pos_server.configuration;

import org.aeonbits.owner.ConfigFactory;

public class Config {
  private static final StationaryPosServerConfiguration STATIONARY_POS_SERVER_CONFIG = ConfigFactory.create(StationaryPosServerConfiguration.class);

  public static StationaryPosServerConfiguration get() {
    return STATIONARY_POS_SERVER_CONFIG;
  }
}
