/*
 * Lets custom deserializers hand nested elements back to Gson.
 */
package com.dorlevan.smaintenance.libs.gson;

import java.lang.reflect.Type;

public interface JsonDeserializationContext {

    <T> T deserialize(JsonElement json, Type typeOfT) throws JsonParseException;
  }
