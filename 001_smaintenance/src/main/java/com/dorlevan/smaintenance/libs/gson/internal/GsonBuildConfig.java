/*
 * Holds the library version string as a constant; never instantiated.
 */
package com.dorlevan.smaintenance.libs.gson.internal;

public final class GsonBuildConfig {
    public static final String VERSION = "2.11.0";

    private GsonBuildConfig() {}
  }
