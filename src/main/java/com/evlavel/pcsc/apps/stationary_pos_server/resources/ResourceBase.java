package com.evlavel.pcsc.apps.stationary_pos_server.resources;

/**
 * Common base of the server's REST resources.
 */
public abstract class ResourceBase {
}
