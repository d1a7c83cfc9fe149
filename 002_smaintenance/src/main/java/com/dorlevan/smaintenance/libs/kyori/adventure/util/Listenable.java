package com.dorlevan.smaintenance.libs.kyori.adventure.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * A listenable object to which instances of type {@code L} might be added.
 *
 * @param <L> listener type
 */
public abstract class Listenable<L> {
  /**
   * A copy-on-write list lets a listener add or remove listeners while forEachListener runs. The
   * loop keeps seeing the list as it was when it started.
   */
  private final List<L> listeners = new CopyOnWriteArrayList<>();

  protected final void forEachListener(final @NotNull Consumer<L> consumer) {
    for (final L listener : this.listeners) {
      consumer.accept(listener);
    }
  }

  protected final void addListener0(final @NotNull L listener) {
    this.listeners.add(listener);
  }

  protected final void removeListener0(final @NotNull L listener) {
    this.listeners.remove(listener);
  }
}
