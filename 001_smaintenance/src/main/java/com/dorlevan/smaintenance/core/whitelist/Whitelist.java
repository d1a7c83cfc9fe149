/*
 * Wraps a map passed in by the caller, keyed by UUID text with the last known name as value, so
 * every change lands directly in that map; each method locks on this object.
 */
package com.dorlevan.smaintenance.core.whitelist;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** UUID keyed whitelist kept as a map of uuid -> last known name. */
public final class Whitelist {
    private final Map<String, String> backing;

    public Whitelist(Map<String, String> backing) {
        this.backing = backing;
    }

    /**
     * An id already present returns false and keeps its stored name.
     */
    public synchronized boolean add(UUID id, String name) {
        String key = id.toString();
        if (backing.containsKey(key)) {
            return false;
        }
        backing.put(key, name);
        return true;
    }

    public synchronized boolean remove(UUID id) {
        return backing.remove(id.toString()) != null;
    }

    /**
     * Returns the first entry whose name matches ignoring case, in the map's iteration order, or
     * null when none match or name is null.
     */
    public synchronized UUID findByName(String name) {
        for (Map.Entry<String, String> e : backing.entrySet()) {
            if (e.getValue() != null && e.getValue().equalsIgnoreCase(name)) {
                return UUID.fromString(e.getKey());
            }
        }
        return null;
    }

    public synchronized UUID removeByName(String name) {
        UUID id = findByName(name);
        if (id != null) {
            backing.remove(id.toString());
        }
        return id;
    }

    public synchronized boolean contains(UUID id) {
        return backing.containsKey(id.toString());
    }

    /**
     * Returns a new map; a key that is not valid UUID text makes UUID.fromString throw.
     */
    public synchronized Map<UUID, String> entries() {
        Map<UUID, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : backing.entrySet()) {
            out.put(UUID.fromString(e.getKey()), e.getValue());
        }
        return out;
    }

    public synchronized void clear() {
        backing.clear();
    }

    public synchronized int size() {
        return backing.size();
    }
}
