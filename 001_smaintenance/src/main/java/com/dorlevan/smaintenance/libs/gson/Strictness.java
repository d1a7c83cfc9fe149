/*
 * Named levels of JSON syntax strictness, from lenient to strict.
 */
package com.dorlevan.smaintenance.libs.gson;

public enum Strictness {

    LENIENT,

    LEGACY_STRICT,

    STRICT
}
