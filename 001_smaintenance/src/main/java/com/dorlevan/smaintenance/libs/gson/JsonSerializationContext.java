/*
 * Lets custom serializers turn nested objects into JSON elements.
 */
package com.dorlevan.smaintenance.libs.gson;

import java.lang.reflect.Type;

public interface JsonSerializationContext {

    JsonElement serialize(Object src);

    JsonElement serialize(Object src, Type typeOfSrc);
  }
