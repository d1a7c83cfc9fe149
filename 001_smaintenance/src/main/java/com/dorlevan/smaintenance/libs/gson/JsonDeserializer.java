/*
 * Converts a JSON element into T; nested parts go through context.
 */
package com.dorlevan.smaintenance.libs.gson;

import java.lang.reflect.Type;

public interface JsonDeserializer<T> {

    T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException;
  }
