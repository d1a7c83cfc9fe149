/*
 * Maps a reflected Java field to its JSON member name.
 */
package com.dorlevan.smaintenance.libs.gson;

import java.lang.reflect.Field;

public interface FieldNamingStrategy {

    String translateName(Field f);
  }
