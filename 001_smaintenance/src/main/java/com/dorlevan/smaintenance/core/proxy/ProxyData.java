package com.dorlevan.smaintenance.core.proxy;

import com.dorlevan.smaintenance.core.history.HistoryEntry;
import com.dorlevan.smaintenance.core.state.MaintenanceState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Persisted proxy data: every maintenance scope, their whitelist, the history and bypass groups. */
public final class ProxyData {

    /** scope name -> its saved state (including any armed schedule). */
    public Map<String, MaintenanceState> states = new LinkedHashMap<>();
    /** scope name -> (uuid -> name) whitelist for that scope. */
    public Map<String, Map<String, String>> whitelists = new LinkedHashMap<>();
    /** Shared activation/deactivation history across scopes. */
    public List<HistoryEntry> history = new ArrayList<>();
    /** LuckPerms groups whose members bypass the gate, proxy-wide. */
    public List<String> bypassGroups = new ArrayList<>();
}
