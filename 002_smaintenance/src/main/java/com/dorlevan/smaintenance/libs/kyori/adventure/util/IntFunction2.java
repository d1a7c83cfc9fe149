package com.dorlevan.smaintenance.libs.kyori.adventure.util;

/**
 * Represents a function that accepts two int arguments and produces a result.
 *
 * <p>This is the {@code int}-consuming primitive type specialization of {@link java.util.function.Function}.</p>
 *
 * <p>This is a functional interface whose functional method is {@link #apply(int, int)}.</p>
 *
 * @param <R> The type of the result of the function.
 */
@FunctionalInterface
public interface IntFunction2<R> {

  /**
   * Applies this function to the arguments.
   *
   * @param value1 The first function argument.
   * @param value2 The second function argument.
   * @return The function result.
   */
  R apply(final int value1, final int value2);

}
