/*
 * A type adapter that can report which other adapter performs its serialization.
 */
package com.dorlevan.smaintenance.libs.gson.internal.bind;

import com.dorlevan.smaintenance.libs.gson.TypeAdapter;

public abstract class SerializationDelegatingTypeAdapter<T> extends TypeAdapter<T> {

    public abstract TypeAdapter<T> getSerializationDelegate();
  }
