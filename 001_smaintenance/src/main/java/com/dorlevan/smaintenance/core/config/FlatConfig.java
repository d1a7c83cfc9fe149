package com.dorlevan.smaintenance.core.config;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The flat YAML subset that config.yml and the lang files use: top-level {@code key: value}
 * lines, {@code #} comments, quoted values, and lists written as {@code - item} lines under an
 * empty key or inline as {@code [a, b]}.
 */
public final class FlatConfig implements ConfigView {

    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, List<String>> lists = new LinkedHashMap<>();

    public static FlatConfig parse(String text) {
        FlatConfig c = new FlatConfig();
        String listKey = null;
        for (String line : text.split("\r?\n")) {
            String t = line.trim();
            if (t.isEmpty() || t.startsWith("#")) continue;
            if (t.startsWith("- ") || t.equals("-")) {
                // An item belongs to the last key that had no value of its own.
                if (listKey != null) c.lists.get(listKey).add(scalar(t.substring(1).trim()));
                continue;
            }
            int colon = t.indexOf(':');
            if (colon <= 0) continue;
            String key = t.substring(0, colon).trim();
            String value = t.substring(colon + 1).trim();
            listKey = null;
            if (value.isEmpty()) {
                listKey = key;
                c.lists.put(key, new ArrayList<>());
            } else if (value.startsWith("[") && value.endsWith("]")) {
                List<String> items = new ArrayList<>();
                for (String item : value.substring(1, value.length() - 1).split(",")) {
                    if (!item.trim().isEmpty()) items.add(scalar(item.trim()));
                }
                c.lists.put(key, items);
            } else {
                c.values.put(key, scalar(value));
            }
        }
        return c;
    }

    /** Reads UTF-8 text; a null stream (a missing resource) gives an empty config. */
    public static FlatConfig read(InputStream in) throws IOException {
        if (in == null) return new FlatConfig();
        try (InputStream s = in) {
            return parse(new String(s.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Quoted values lose their quotes ('' and \" \n \\ escapes apply); plain ones lose a trailing comment. */
    private static String scalar(String v) {
        if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
            return v.substring(1, v.length() - 1).replace("''", "'");
        }
        if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
            StringBuilder sb = new StringBuilder();
            String s = v.substring(1, v.length() - 1);
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                if (ch == '\\' && i + 1 < s.length()) {
                    char next = s.charAt(++i);
                    sb.append(next == 'n' ? '\n' : next);
                } else {
                    sb.append(ch);
                }
            }
            return sb.toString();
        }
        int comment = v.indexOf(" #");
        return comment >= 0 ? v.substring(0, comment).trim() : v;
    }

    @Override
    public String getString(String key, String def) {
        String v = values.get(key);
        return v == null ? def : v;
    }

    @Override
    public int getInt(String key, int def) {
        try {
            return Integer.parseInt(getString(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    @Override
    public boolean getBoolean(String key, boolean def) {
        String v = getString(key, "").trim();
        if (v.equalsIgnoreCase("true")) return true;
        if (v.equalsIgnoreCase("false")) return false;
        return def;
    }

    /** The list under key, or an empty list. */
    public List<String> getList(String key) {
        List<String> l = lists.get(key);
        return l == null ? Collections.emptyList() : new ArrayList<>(l);
    }

    /** Copies every value and list of other over this one's. */
    public void putAll(FlatConfig other) {
        values.putAll(other.values);
        lists.putAll(other.lists);
    }

    /** Every plain value by key. */
    public Map<String, String> strings() {
        return new LinkedHashMap<>(values);
    }
}
