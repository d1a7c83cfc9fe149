package com.dorlevan.smaintenance.libs.kyori.examination;

import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A visitor that "examines" values for debug purposes.
 *
 * @param <R> the result type
 * @see Examinable to have an object's properties examined
 * @see ExaminableProperty to examine object properties
 */
public interface Examiner<R> {
  /**
   * Examines an object.
   *
   * @param object the object
   * @return the result
   */
  @NotNull R examine(final @Nullable Object object);

  /**
   * Examines a boolean value.
   *
   * @param value the boolean value
   * @return the result
   */
  @NotNull R examine(final boolean value);

  /**
   * Examines an array of boolean values.
   *
   * @param values the array of boolean values
   * @return the result
   */
  @NotNull R examine(final boolean @Nullable[] values);

  /**
   * Examines a byte value.
   *
   * @param value the byte value
   * @return the result
   */
  @NotNull R examine(final byte value);

  /**
   * Examines an array of byte values.
   *
   * @param values the array of byte values
   * @return the result
   */
  @NotNull R examine(final byte @Nullable [] values);

  /**
   * Examines a char value.
   *
   * @param value the char value
   * @return the result
   */
  @NotNull R examine(final char value);

  /**
   * Examines an array of char values.
   *
   * @param values the array of char values
   * @return the result
   */
  @NotNull R examine(final char @Nullable [] values);

  /**
   * Examines a double value.
   *
   * @param value the double value
   * @return the result
   */
  @NotNull R examine(final double value);

  /**
   * Examines an array of double values.
   *
   * @param values the array of double values
   * @return the result
   */
  @NotNull R examine(final double @Nullable [] values);

  /**
   * Examines a float value.
   *
   * @param value the float value
   * @return the result
   */
  @NotNull R examine(final float value);

  /**
   * Examines an array of float values.
   *
   * @param values the array of float values
   * @return the result
   */
  @NotNull R examine(final float @Nullable [] values);

  /**
   * Examines a int value.
   *
   * @param value the int value
   * @return the result
   */
  @NotNull R examine(final int value);

  /**
   * Examines an array of int values.
   *
   * @param values the array of int values
   * @return the result
   */
  @NotNull R examine(final int @Nullable [] values);

  /**
   * Examines a long value.
   *
   * @param value the long value
   * @return the result
   */
  @NotNull R examine(final long value);

  /**
   * Examines an array of long values.
   *
   * @param values the array of long values
   * @return the result
   */
  @NotNull R examine(final long @Nullable [] values);

  /**
   * Examines a short value.
   *
   * @param value the short value
   * @return the result
   */
  @NotNull R examine(final short value);

  /**
   * Examines an array of short values.
   *
   * @param values the array of short values
   * @return the result
   */
  @NotNull R examine(final short @Nullable [] values);

  /**
   * Examines a String value.
   *
   * @param value the String value
   * @return the result
   */
  @NotNull R examine(final @Nullable String value);

  /**
   * Examines a String as {@code key} along with properties as its values.
   *
   * @param key the String
   * @param properties the properties
   * @return the result
   */
  @NotNull R examine(final @NotNull String key, final @NotNull Stream<? extends ExaminableProperty> properties);

  /**
   * Examines the properties of the {@link Examinable}.
   *
   * @param examinable the examinable
   * @return the result
   */
  default @NotNull R examine(final @NotNull Examinable examinable) {
    // Uses examinableName() as the key and examinableProperties() as the property stream. The
    // result is therefore the same as calling the two-argument overload with those values, and an
    // examiner that overrides that overload changes this path too. Java picks the overload by
    // static type: an Examinable held in an Object variable goes to examine(Object), not here.
    // Likewise, a boxed Integer typed as Object does not reach examine(int). The stream is handed
    // over unread, so how much of it is consumed is up to the overload that receives it.
    return this.examine(examinable.examinableName(), examinable.examinableProperties());
  }
}
