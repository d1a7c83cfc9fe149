/*
 * Holds group names case-insensitively by storing them lowercased with Locale.ROOT in a
 * copy-on-write list, so reads take no lock. add and remove run the onChange callback only when
 * the list really changed, and adding a name already present is ignored.
 */
package com.dorlevan.smaintenance.core.luckperms;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BypassGroups {

	private final List<String> groups = new CopyOnWriteArrayList<>();
	private final Runnable onChange;

	public BypassGroups(List<String> initial, Runnable onChange) {
		// Initial names go through addSilently, so onChange is not fired. onChange is not assigned
		// yet at this point.
		for (String g : initial) addSilently(g);
		this.onChange = onChange;
	}

	private boolean addSilently(String g) {
		String n = g.toLowerCase(Locale.ROOT);
		if (groups.contains(n)) return false;
		groups.add(n);
		return true;
	}

	public boolean add(String g) {
		boolean changed = addSilently(g);
		if (changed) onChange.run();
		return changed;
	}

	public boolean remove(String g) {
		boolean changed = groups.remove(g.toLowerCase(Locale.ROOT));
		if (changed) onChange.run();
		return changed;
	}

	public boolean contains(String g) {
		return groups.contains(g.toLowerCase(Locale.ROOT));
	}

	/**
	 * Returns a separate copy, so callers cannot change the groups except through add or remove.
	 */
	public List<String> list() {
		return new ArrayList<>(groups);
	}
}
