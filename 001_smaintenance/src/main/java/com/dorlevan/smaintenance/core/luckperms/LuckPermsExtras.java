/*
 * Passes every Extras call straight to a LuckPermsHook. Constructing it registers the maintenance
 * context calculator at once, and close unregisters it, so each instance pairs one registration
 * with one close.
 */
package com.dorlevan.smaintenance.core.luckperms;

import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

public final class LuckPermsExtras implements Extras {

	private final LuckPermsHook hook;

	public LuckPermsExtras(BypassGroups groups,
			BooleanSupplier enabled, Supplier<Collection<String>> scopes) {
		this.hook = new LuckPermsHook(groups);
		hook.registerContexts(enabled, scopes);
	}

	public boolean available() { return true; }
	public void preload(UUID id) { hook.preload(id); }
	public boolean inBypassGroup(UUID id) { return hook.inBypassGroup(id); }
	public boolean hasPermission(UUID id, String node) { return hook.hasPermission(id, node); }
	public String prefix(UUID id) { return hook.prefix(id); }
	public String suffix(UUID id) { return hook.suffix(id); }
	public CompletableFuture<UUID> lookup(String name) { return hook.lookup(name); }
	/**
	 * Any exception from signalling a context update is swallowed, so callers never see a failure
	 * from this call.
	 */
	public void contextChanged(Object subject) {
		try {
			hook.signalContextUpdate(subject);
		} catch (Exception ignored) {
		}
	}
	public void close() { hook.unregister(); }
}
