/*
 * Turns maintenance transitions into an audit log line and, when Discord is enabled in the current
 * config, a webhook embed posted on the async executor. Each public method writes its log line
 * first and then builds the embed description from labelled fields. Labels come from
 * Messages.plain with English fallbacks. The config and messages suppliers are read again on every
 * call, so reloaded values take effect without rebuilding this object. Webhook failures are passed
 * to warn instead of being thrown to the caller.
 */
package com.dorlevan.smaintenance.core.notify;

import com.dorlevan.smaintenance.core.config.ConfigView;
import com.dorlevan.smaintenance.core.message.Messages;
import com.dorlevan.smaintenance.core.state.MaintenanceState;
import com.dorlevan.smaintenance.core.time.TimeFormatter;

import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class Notifier {

    private final Executor async;
    private final Consumer<String> warn;
    private final AuditLog log;
    private final Supplier<ConfigView> config;
    /**
     * Null when the four-argument constructor is used; t then always returns the fallback label.
     */
    private final Supplier<Messages> messages;

    public Notifier(Executor async, Consumer<String> warn, AuditLog log,
                    Supplier<ConfigView> config) {
        this(async, warn, log, config, null);
    }

    public Notifier(Executor async, Consumer<String> warn, AuditLog log,
                    Supplier<ConfigView> config, Supplier<Messages> messages) {
        this.async = async;
        this.warn = warn;
        this.log = log;
        this.config = config;
        this.messages = messages;
    }

    /**
     * Returns the fallback when there is no supplier, when it yields null, or when the key is
     * absent; otherwise it returns the template with tags stripped, because embed text is plain.
     */
    private String t(String key, String fallback) {
        Messages m = messages == null ? null : messages.get();
        return m == null ? fallback : m.plain(key, fallback);
    }

    /** A translated field label followed by its value. */
    private String field(String key, String fallback, String value) {
        return t(key, fallback) + ": " + value;
    }

    public void enabled(String scope, MaintenanceState s) {
        // Shows the time still remaining until endAt, not the original length; an endAt of zero or
        // less means no end and shows "-".
        String duration = s.getEndAt() > 0 ? TimeFormatter.format(s.getEndAt() - System.currentTimeMillis()) : "-";
        String line = "ENABLED scope=" + scope + " by=" + s.getEnabledBy()
                + " duration=" + duration + " reason=" + s.getReason();
        record(line);
        embed("discord-color-on",
                t("discord-title-enabled", "Maintenance enabled"),
                field("discord-field-server", "Server", scope) + "\n"
                        + field("discord-field-by", "Enabled by", String.valueOf(s.getEnabledBy())) + "\n"
                        + field("discord-field-duration", "Duration", duration) + "\n"
                        + field("discord-field-reason", "Reason", reason(s.getReason())));
    }

    public void disabled(String scope, boolean automatic, String by) {
        // Automatic disables log "timer" as the actor and ignore by.
        record("DISABLED scope=" + scope + " by=" + (automatic ? "timer" : by));
        embed("discord-color-off",
                t("discord-title-disabled", "Maintenance disabled"),
                field("discord-field-server", "Server", scope) + "\n"
                        + field("discord-field-by-off", "Disabled by",
                        automatic ? t("discord-timer", "timer") : String.valueOf(by)));
    }

    public void scheduled(String scope, MaintenanceState s) {
        // Can be negative if the start has already passed; it goes to TimeFormatter unchanged.
        long in = s.getScheduledStart() - System.currentTimeMillis();
        record("SCHEDULED scope=" + scope + " by=" + s.getScheduledBy()
                + " in=" + TimeFormatter.format(in) + " reason=" + s.getScheduledReason());
        embed("discord-color-schedule",
                t("discord-title-scheduled", "Maintenance scheduled"),
                field("discord-field-server", "Server", scope) + "\n"
                        + field("discord-field-starts-in", "Starts in", TimeFormatter.format(in)) + "\n"
                        + field("discord-field-reason", "Reason", reason(s.getScheduledReason())));
    }

    /**
     * Only the embed uses this; the log lines keep the raw reason, which can print as "null".
     */
    private String reason(String r) {
        return (r == null || r.isEmpty()) ? "-" : r;
    }

    private void record(String line) {
        log.write(line);
    }

    private void embed(String colorKey, String title, String description) {
        final ConfigView c = config.get();
        // The audit line has already been written, so logging does not depend on Discord settings.
        if (!c.getBoolean("discord-enabled", false)) return;
        final String url = c.getString("discord-url", "");
        if (url.isEmpty()) return;
        // A missing colour key falls back to the default string; bad values are absorbed by
        // parseColor.
        final int color = parseColor(c.getString(colorKey, "0x2ecc71"));
        final String heading = c.getString("discord-title", "sMaintenance") + ": " + title;
        final String json = DiscordWebhook.buildJson(heading, description, color,
                c.getString("discord-role-id", ""));
        // The config reads and JSON building happen on the calling thread; only the HTTP post runs
        // on the executor, which is why its inputs are captured as final locals.
        async.execute(new Runnable() {
            @Override public void run() {
                try {
                    DiscordWebhook.post(url, json);
                } catch (Exception e) {
                    warn.accept("Discord webhook failed: " + e.getMessage());
                }
            }
        });
    }

    /** Accepts 0xRRGGBB / #RRGGBB / decimal. */
    static int parseColor(String raw) {
        // Examples: "0xFF0000" gives 16711680, " #3498db " gives 0x3498DB after trimming, "255"
        // gives 255, and "red" fails to parse and returns the default 0x2ECC71.
        try {
            String t = raw.trim();
            if (t.startsWith("0x") || t.startsWith("0X")) return Integer.parseInt(t.substring(2), 16);
            if (t.startsWith("#")) return Integer.parseInt(t.substring(1), 16);
            return Integer.parseInt(t);
        } catch (NumberFormatException e) {
            return 0x2ECC71;
        }
    }
}
