package com.dorlevan.smaintenance.core.update;

import com.dorlevan.smaintenance.libs.gson.JsonArray;
import com.dorlevan.smaintenance.libs.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Asks the Modrinth API for the newest published version of a project. */
public final class UpdateChecker {

    /** The API base; the system property smaintenance.update-api points it elsewhere. */
    private static final String API = System.getProperty("smaintenance.update-api", "https://api.modrinth.com");

    private UpdateChecker() {}

    /** The newest version number of the slug, or null when it can't be had. */
    public static String fetchLatest(String slug) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(API + "/v2/project/" + slug + "/version").openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            c.setRequestProperty("User-Agent", "sMaintenance");
            if (c.getResponseCode() != 200) return null;
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                // The API lists versions newest first.
                JsonArray versions = JsonParser.parseReader(in).getAsJsonArray();
                return versions.isEmpty() ? null : versions.get(0).getAsJsonObject().get("version_number").getAsString();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Compares dotted versions part by part as numbers, ignoring anything but digits in a part, so
     * 0.1.10 is newer than 0.1.9. A null latest is never newer.
     */
    public static boolean isNewer(String current, String latest) {
        if (latest == null || current == null) return false;
        String[] a = current.split("\\.");
        String[] b = latest.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? number(a[i]) : 0;
            long y = i < b.length ? number(b[i]) : 0;
            if (x != y) return y > x;
        }
        return false;
    }

    private static long number(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) return 0;
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
