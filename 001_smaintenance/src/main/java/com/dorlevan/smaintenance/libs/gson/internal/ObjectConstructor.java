/*
 * Creates a new instance of T with no arguments, on demand.
 */
package com.dorlevan.smaintenance.libs.gson.internal;

public interface ObjectConstructor<T> {

    T construct();
  }
