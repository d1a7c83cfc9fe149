/*
 * Kinds of token a streaming JSON reader can report next.
 */
package com.dorlevan.smaintenance.libs.gson.stream;

public enum JsonToken {

  BEGIN_ARRAY,

  END_ARRAY,

  BEGIN_OBJECT,

  END_OBJECT,

  NAME,

  STRING,

  NUMBER,

  BOOLEAN,

  NULL,

  END_DOCUMENT,
}
