package com.dorlevan.smaintenance.core.message;

import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;

/** Renders configured templates as MiniMessage {@link Component}. */
public final class Messages {

    private final Map<String, String> templates;
    private final String prefix;
    private final MiniMessage mini = MiniMessage.miniMessage();

    public Messages(Map<String, String> templates, String prefix) {
        this.templates = templates;
        this.prefix = prefix == null ? "" : prefix;
    }

    /** Helper to build a placeholder map from alternating key,value varargs. */
    public static Map<String, String> ph(String... kv) {
        Map<String, String> out = new HashMap<>();
        // An odd trailing key with no value is ignored, so ph("a","1","b") yields {a=1} and ph()
        // yields an empty map. A repeated key keeps its last value.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            out.put(kv[i], kv[i + 1]);
        }
        return out;
    }

    /** Rendered message with the prefix; template passed through pre first, placeholders escaped. */
    public Component get(String key, Map<String, String> placeholders, UnaryOperator<String> pre) {
        String template = templates.get(key);
        if (template == null) return missing(key);
        // pre runs on the raw template before placeholders are filled, so it never sees player
        // values. The prefix is joined before parsing, so its tags style the whole line.
        return mini.deserialize(prefix + fill(pre.apply(template), placeholders));
    }

    public Component raw(String key, Map<String, String> placeholders, UnaryOperator<String> pre) {
        String template = templates.get(key);
        if (template == null) return missing(key);
        return mini.deserialize(fill(pre.apply(template), placeholders));
    }

    /** Rendered message with the prefix; placeholders escaped (safe for player input). */
    public Component get(String key, Map<String, String> placeholders) {
        String template = templates.get(key);
        if (template == null) return missing(key);
        return mini.deserialize(prefix + fill(template, placeholders));
    }

    /** Rendered message without the prefix; placeholders escaped. */
    public Component raw(String key, Map<String, String> placeholders) {
        String template = templates.get(key);
        if (template == null) return missing(key);
        return mini.deserialize(fill(template, placeholders));
    }

    /** Plain-text message (tags stripped) without the prefix, or the fallback when missing. */
    public String plain(String key, String fallback) {
        String template = templates.get(key);
        if (template == null) return fallback;
        // Tags are stripped from the raw template, so any {placeholder} tokens stay literal.
        return mini.stripTags(template);
    }

    /**
     * An unknown key renders as visible red text without the prefix, not as an exception.
     */
    private Component missing(String key) {
        return Component.text("missing message: " + key, NamedTextColor.RED);
    }

    private String fill(String template, Map<String, String> placeholders) {
        String out = template;
        for (Map.Entry<String, String> e : placeholders.entrySet()) {
            // A null value renders as an empty string rather than "null".
            String value = e.getValue() == null ? "" : e.getValue();
            // Values are tag-escaped, so player-typed text cannot inject formatting. Every
            // occurrence of {key} is replaced.
            out = out.replace("{" + e.getKey() + "}", mini.escapeTags(value));
        }
        return out;
    }
}
