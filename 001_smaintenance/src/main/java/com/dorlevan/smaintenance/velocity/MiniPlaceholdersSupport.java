/*
 * Registers an "smaint" expansion of global placeholders whose optional first argument names the
 * scope, with "global" used when it is absent. The enabled, scheduled and starts_in placeholders
 * ask the scope's manager directly. The text ones go through value(), which builds the plugin's
 * placeholder map from a snapshot and picks one key. Every result is plain text inserted as a
 * component.
 */
package com.dorlevan.smaintenance.velocity;

import com.dorlevan.smaintenance.core.state.MaintenanceState;
import com.dorlevan.smaintenance.core.time.TimeFormatter;

import io.github.miniplaceholders.api.Expansion;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.Tag;

public final class MiniPlaceholdersSupport {

    private MiniPlaceholdersSupport() {}

    private static Tag text(String s) {
        // A self-closing inserting tag, so the placeholder needs no closing tag.
        return Tag.selfClosingInserting(Component.text(s));
    }

    /** Registers the placeholders, each accepting an optional scope argument. */
    public static void enable(SMaintenanceVelocity plugin) {
        Expansion.builder("smaint")
                .globalPlaceholder("enabled", (q, ctx) -> {
                    String scope = q.hasNext() ? q.pop().value() : "global";
                    return text(String.valueOf(plugin.pm().manager(scope).isEnabled()));
                })
                .globalPlaceholder("reason", (q, ctx) ->
                        text(value(plugin, q.hasNext() ? q.pop().value() : "global", "reason")))
                .globalPlaceholder("time_left", (q, ctx) ->
                        text(value(plugin, q.hasNext() ? q.pop().value() : "global", "time_left")))
                .globalPlaceholder("end_time", (q, ctx) ->
                        text(value(plugin, q.hasNext() ? q.pop().value() : "global", "end_time")))
                .globalPlaceholder("enabled_by", (q, ctx) ->
                        text(value(plugin, q.hasNext() ? q.pop().value() : "global", "enabled_by")))
                .globalPlaceholder("scheduled", (q, ctx) -> {
                    String scope = q.hasNext() ? q.pop().value() : "global";
                    // True only while startsIn() is positive; zero or below counts as not
                    // scheduled.
                    return text(String.valueOf(plugin.pm().manager(scope).startsIn() > 0));
                })
                .globalPlaceholder("starts_in", (q, ctx) -> {
                    String scope = q.hasNext() ? q.pop().value() : "global";
                    long in = plugin.pm().manager(scope).startsIn();
                    // Shows "-" when startsIn() is not positive, otherwise the formatted remaining
                    // time.
                    return text(in > 0 ? TimeFormatter.format(in) : "-");
                })
                .build()
                .register();
    }

    private static String value(SMaintenanceVelocity plugin, String scope, String key) {
        MaintenanceState s = plugin.pm().manager(scope).snapshot();
        Map<String, String> ph = plugin.pm().placeholders(scope, s);
        String v = ph.get(key);
        // A key missing from the map renders as an empty string, never "null".
        return v == null ? "" : v;
    }
}
