/*
 * Lets Gson skip chosen fields or whole classes when converting.
 */
package com.dorlevan.smaintenance.libs.gson;

public interface ExclusionStrategy {

    boolean shouldSkipField(FieldAttributes f);

    boolean shouldSkipClass(Class<?> clazz);
  }
