/*
 * Decides which Number type a JSON number token is read as.
 */
package com.dorlevan.smaintenance.libs.gson;

import com.dorlevan.smaintenance.libs.gson.stream.JsonReader;

import java.io.IOException;

public interface ToNumberStrategy {

    Number readNumber(JsonReader in) throws IOException;
}
