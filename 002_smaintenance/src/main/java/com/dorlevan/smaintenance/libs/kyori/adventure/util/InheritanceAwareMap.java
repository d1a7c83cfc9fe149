/*
 * Declares a map keyed by class types, plus a builder for assembling one. empty() returns one
 * shared instance whatever the type arguments are. Because with and without are marked
 * @CheckReturnValue, callers are expected to keep the map those methods return.
 */
package com.dorlevan.smaintenance.libs.kyori.adventure.util;

import com.dorlevan.smaintenance.libs.kyori.adventure.builder.AbstractBuilder;

import org.jetbrains.annotations.CheckReturnValue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface InheritanceAwareMap<C, V> {
   @NotNull
   static <K, E> InheritanceAwareMap<K, E> empty() {
      return InheritanceAwareMapImpl.EMPTY;
   }

   @NotNull
   static <K, E> InheritanceAwareMap.Builder<K, E> builder() {
      return new InheritanceAwareMapImpl.BuilderImpl<>();
   }

   @NotNull
   static <K, E> InheritanceAwareMap.Builder<K, E> builder(final InheritanceAwareMap<? extends K, ? extends E> existing) {
      // The new builder is filled through putAll. The wildcards on existing let a map with
      // narrower key or value types fill a builder with wider ones.
      return new InheritanceAwareMapImpl.BuilderImpl<K, E>().putAll(existing);
   }

   boolean containsKey(@NotNull final Class<? extends C> type);

   @Nullable
   V get(@NotNull final Class<? extends C> type);

   @CheckReturnValue
   @NotNull
   InheritanceAwareMap<C, V> with(@NotNull final Class<? extends C> type, @NotNull final V value);

   @CheckReturnValue
   @NotNull
   InheritanceAwareMap<C, V> without(@NotNull final Class<? extends C> type);

   public interface Builder<C, V> extends AbstractBuilder<InheritanceAwareMap<C, V>> {
      @NotNull
      InheritanceAwareMap.Builder<C, V> strict(final boolean strict);

      @NotNull
      InheritanceAwareMap.Builder<C, V> put(@NotNull final Class<? extends C> type, @NotNull final V value);

      @NotNull
      InheritanceAwareMap.Builder<C, V> remove(@NotNull final Class<? extends C> type);

      @NotNull
      InheritanceAwareMap.Builder<C, V> putAll(@NotNull final InheritanceAwareMap<? extends C, ? extends V> existing);
   }
}
