/*
 * Optional permission-plugin features behind one interface, so callers need not check whether
 * LuckPerms is loaded; NoExtras is the inert fallback.
 */
package com.dorlevan.smaintenance.core.luckperms;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public interface Extras {

	boolean available();
	void preload(UUID id);
	boolean inBypassGroup(UUID id);
	boolean hasPermission(UUID id, String node);
	String prefix(UUID id);
	String suffix(UUID id);
	CompletableFuture<UUID> lookup(String name);
	void contextChanged(Object subject);
	void close();
}
