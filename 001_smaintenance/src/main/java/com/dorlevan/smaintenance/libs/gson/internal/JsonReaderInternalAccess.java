/*
 * Exposes a reader operation through one shared instance kept in a public volatile static field.
 */
package com.dorlevan.smaintenance.libs.gson.internal;

import com.dorlevan.smaintenance.libs.gson.stream.JsonReader;

import java.io.IOException;

public abstract class JsonReaderInternalAccess {

    public static volatile JsonReaderInternalAccess INSTANCE;

    public abstract void promoteNameToValue(JsonReader reader) throws IOException;
  }
