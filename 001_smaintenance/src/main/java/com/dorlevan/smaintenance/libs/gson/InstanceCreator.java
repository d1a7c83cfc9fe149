/*
 * Supplies a new instance of a requested type during deserialization.
 */
package com.dorlevan.smaintenance.libs.gson;

import java.lang.reflect.Type;

public interface InstanceCreator<T> {

    T createInstance(Type type);
  }
