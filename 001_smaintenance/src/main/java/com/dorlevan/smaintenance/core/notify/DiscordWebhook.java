/*
 * Builds a Discord webhook body holding a single embed and posts it over HTTP. buildJson and post
 * do not depend on each other: a caller builds the string first, then passes it to post along with
 * the webhook URL. post reports failure only by throwing.
 */
package com.dorlevan.smaintenance.core.notify;

import com.dorlevan.smaintenance.libs.gson.JsonArray;
import com.dorlevan.smaintenance.libs.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Builds and posts a Discord webhook message holding one embed. */
public final class DiscordWebhook {

    private DiscordWebhook() {}

    /** The embed message; a non-empty role id is mentioned in the message content. */
    public static String buildJson(String title, String description, int color, String roleId) {
        JsonObject embed = new JsonObject();
        embed.addProperty("title", title);
        embed.addProperty("description", description);
        embed.addProperty("color", color);
        JsonArray embeds = new JsonArray();
        embeds.add(embed);
        JsonObject root = new JsonObject();
        // The role mention goes in the message content, not in the embed. A role id of 42 gives
        // "<@&42>", and a null or empty id leaves content out.
        if (roleId != null && !roleId.isEmpty()) root.addProperty("content", "<@&" + roleId + ">");
        root.add("embeds", embeds);
        return root.toString();
    }

    /** Posts the JSON; a connection failure or a non-2xx answer throws. */
    public static void post(String url, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setRequestMethod("POST");
            // With both timeouts at five seconds, an unresponsive webhook host makes post throw
            // rather than hold the caller.
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("User-Agent", "sMaintenance");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = c.getResponseCode();
            if (code < 200 || code >= 300) throw new IOException("HTTP " + code);
        } finally {
            // Reached on success and on the HTTP error alike, so the connection is released either
            // way.
            c.disconnect();
        }
    }
}
