/*
 * Produces a TypeAdapter for a given type token, with Gson access.
 */
package com.dorlevan.smaintenance.libs.gson;

import com.dorlevan.smaintenance.libs.gson.reflect.TypeToken;

public interface TypeAdapterFactory {
    <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
  }
