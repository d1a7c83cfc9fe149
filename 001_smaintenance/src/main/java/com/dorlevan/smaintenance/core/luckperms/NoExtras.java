/*
 * Inert Extras used when LuckPerms is absent: every check is false, prefix and suffix are empty,
 * and the other calls do nothing.
 */
package com.dorlevan.smaintenance.core.luckperms;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public final class NoExtras implements Extras {
	public boolean available() { return false; }
	public void preload(UUID id) {}
	public boolean inBypassGroup(UUID id) { return false; }
	public boolean hasPermission(UUID id, String node) { return false; }
	public String prefix(UUID id) { return ""; }
	public String suffix(UUID id) { return ""; }
	/**
	 * Returns null instead of a future, so callers must check for null before chaining.
	 */
	public CompletableFuture<UUID> lookup(String name) { return null; }
	public void contextChanged(Object subject) {}
	public void close() {}
}
