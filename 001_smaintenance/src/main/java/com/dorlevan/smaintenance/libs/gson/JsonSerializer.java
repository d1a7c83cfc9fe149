/*
 * Converts a T value into a JSON element, using context.
 */
package com.dorlevan.smaintenance.libs.gson;

import java.lang.reflect.Type;

public interface JsonSerializer<T> {

    JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
  }
