package com.dorlevan.smaintenance.libs.kyori.adventure.translation;

import org.jetbrains.annotations.NotNull;

/**
 * Something that has a translation key.
 */
public interface Translatable {
  /**
   * Gets the translation key.
   *
   * @return the translation key
   */
  @NotNull
  String translationKey();
}
