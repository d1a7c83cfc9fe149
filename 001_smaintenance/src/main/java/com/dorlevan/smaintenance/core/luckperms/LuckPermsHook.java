/*
 * Wraps the LuckPerms API. Permission, group and prefix or suffix queries read the user's cached
 * data, while a registered context calculator publishes maintenance state as contexts. lp is
 * fetched when the object is built, so building it without LuckPerms loaded fails; present checks
 * that first. Queries for users not loaded in memory return false or an empty string; preload
 * avoids this by loading the user and blocking.
 */
package com.dorlevan.smaintenance.core.luckperms;

import java.util.Collection;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.context.ContextCalculator;
import net.luckperms.api.context.ContextConsumer;
import net.luckperms.api.context.ContextSet;
import net.luckperms.api.context.ImmutableContextSet;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;

public final class LuckPermsHook {

	private final LuckPerms lp = LuckPermsProvider.get();
	private final BypassGroups groups;
	private ContextCalculator<Object> calculator;

	public LuckPermsHook(BypassGroups groups) {
		this.groups = groups;
	}

	/**
	 * A missing class and a provider that is not yet loaded both throw, and either case yields
	 * false.
	 */
	public static boolean present() {
		try {
			Class.forName("net.luckperms.api.LuckPermsProvider");
			LuckPermsProvider.get();
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	public void preload(UUID id) {
		try {
			// join blocks the caller until loading finishes; any failure is ignored and leaves the
			// user unloaded.
			lp.getUserManager().loadUser(id).join();
		} catch (Exception ignored) {
		}
	}

	public boolean hasPermission(UUID id, String node) {
		User user = lp.getUserManager().getUser(id);
		if (user == null) return false;
		return user.getCachedData().getPermissionData(user.getQueryOptions())
				.checkPermission(node).asBoolean();
	}

	public boolean inBypassGroup(UUID id) {
		User user = lp.getUserManager().getUser(id);
		if (user == null) return false;
		// Checks every group the user inherits under the current query options, so membership
		// through a parent group also counts.
		for (Group g : user.getInheritedGroups(user.getQueryOptions())) {
			if (groups.contains(g.getName().toLowerCase(Locale.ROOT))) return true;
		}
		return false;
	}

	public CompletableFuture<UUID> lookup(String name) {
		return lp.getUserManager().lookupUniqueId(name);
	}

	public String prefix(UUID id) { return meta(id, true); }
	public String suffix(UUID id) { return meta(id, false); }

	private String meta(UUID id, boolean prefix) {
		User user = lp.getUserManager().getUser(id);
		if (user == null) return "";
		CachedMetaData data = user.getCachedData().getMetaData();
		String v = prefix ? data.getPrefix() : data.getSuffix();
		return v == null ? "" : v;
	}

	public void registerContexts(final BooleanSupplier enabled, final Supplier<Collection<String>> scopes) {
		calculator = new ContextCalculator<Object>() {
			@Override
			public void calculate(Object target, ContextConsumer consumer) {
				// Each calculation adds maintenance=true or false, plus one maintenance-server
				// context per scope; a null scope collection adds none.
				consumer.accept("maintenance", String.valueOf(enabled.getAsBoolean()));
				Collection<String> s = scopes.get();
				if (s != null) for (String scope : s) consumer.accept("maintenance-server", scope);
			}

			@Override
			public ContextSet estimatePotentialContexts() {
				return ImmutableContextSet.builder()
						.add("maintenance", "true").add("maintenance", "false").build();
			}
		};
		lp.getContextManager().registerCalculator(calculator);
	}

	public void unregister() {
		// Does nothing when registerContexts was never called.
		if (calculator != null) lp.getContextManager().unregisterCalculator(calculator);
	}

	public void signalContextUpdate(Object subject) {
		lp.getContextManager().signalContextUpdate(subject);
	}
}
