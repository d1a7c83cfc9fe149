package com.dorlevan.smaintenance.core.state;

import com.dorlevan.smaintenance.core.history.HistoryEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One persisted document: current state, whitelist map, history and bypass groups. */
public final class StoredData {
    /**
     * The initialisers give a new document empty sections. StateStore.load re-fills state and
     * whitelist if stored JSON sets them to null.
     */
    public MaintenanceState state = new MaintenanceState();
    public Map<String, String> whitelist = new LinkedHashMap<>();
    public List<HistoryEntry> history = new ArrayList<>();
    public List<String> bypassGroups = new ArrayList<>();
}
