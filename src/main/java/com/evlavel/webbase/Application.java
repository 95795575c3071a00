/*
 * Lifecycle contract for an application: init, start, stop, and shutdown hook.
 */
package com.evlavel.webbase;

public interface Application {

  void init();

  void start();

  void stop();

  void shutdownHook();
}
