/*
 * Turns stored MiniMessage templates, looked up by key, into Adventure components or into tag-free
 * text. Each render looks the template up and can pass it through a caller's preprocessing
 * function. It then replaces {name} placeholders with tag-escaped values and deserializes the
 * result; get prepends the configured prefix and raw does not. An unknown key yields a red
 * "missing message" component rather than an exception.
 */
package com.dorlevan.smaintenance.core.message;

import com.dorlevan.smaintenance.libs.kyori.adventure.text.Component;
import com.dorlevan.smaintenance.libs.kyori.adventure.text.format.NamedTextColor;
import com.dorlevan.smaintenance.libs.kyori.adventure.text.minimessage.MiniMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

/** Renders MiniMessage strings with {placeholder} substitution. */
public final class Messages {
    private final Map<String, String> templates;
    private final String prefix;
    private final MiniMessage mini = MiniMessage.miniMessage();

    public Messages(Map<String, String> templates, String prefix) {
        this.templates = templates;
        this.prefix = prefix == null ? "" : prefix;
    }

    /**
     * Builds a placeholder map from alternating key and value arguments, so ph("player", "Steve",
     * "count", "3") gives two entries. An odd trailing key is dropped because the loop needs i + 1
     * in range, and a repeated key keeps its last value.
     */
    public static Map<String, String> ph(String... kv) {
        Map<String, String> out = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) out.put(kv[i], kv[i + 1]);
        return out;
    }

    /** Renders with prefix prepended. */
    public Component get(String key, Map<String, String> placeholders, UnaryOperator<String> pre) {
        String t = templates.get(key);
        if (t == null) return missing(key);
        // The preprocessor sees the template before substitution, so it can still see and rewrite
        // the {placeholders} but never the inserted values.
        String raw = pre.apply(t);
        return mini.deserialize(prefix + fill(raw, placeholders));
    }

    /** Renders WITHOUT prefix. */
    public Component raw(String key, Map<String, String> placeholders, UnaryOperator<String> pre) {
        String t = templates.get(key);
        if (t == null) return missing(key);
        return mini.deserialize(fill(pre.apply(t), placeholders));
    }

    public Component get(String key, Map<String, String> placeholders) {
        String t = templates.get(key);
        if (t == null) return missing(key);
        return mini.deserialize(prefix + fill(t, placeholders));
    }

    public Component raw(String key, Map<String, String> placeholders) {
        String t = templates.get(key);
        if (t == null) return missing(key);
        return mini.deserialize(fill(t, placeholders));
    }

    /** Tag-free plain-text version of a template, or the fallback if the key is missing. */
    public String plain(String key, String fallback) {
        String t = templates.get(key);
        if (t == null) return fallback;
        return mini.stripTags(t);
    }

    private Component missing(String key) {
        return Component.text("missing message: " + key, NamedTextColor.RED);
    }

    /**
     * Replaces each {key} literally, in the map's iteration order, and turns null values into
     * empty strings. Escaping means a value such as "<red>" shows up as visible text instead of
     * changing the colour.
     */
    private String fill(String template, Map<String, String> placeholders) {
        String out = template;
        for (Map.Entry<String, String> e : placeholders.entrySet()) {
            String value = e.getValue() == null ? "" : e.getValue();
            // Escape so placeholder values cannot inject MiniMessage tags.
            out = out.replace("{" + e.getKey() + "}", mini.escapeTags(value));
        }
        return out;
    }
}
