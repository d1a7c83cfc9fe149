package com.dorlevan.smaintenance.core.proxy;

import com.dorlevan.smaintenance.core.luckperms.Extras;
import com.dorlevan.smaintenance.libs.gson.JsonObject;
import com.dorlevan.smaintenance.libs.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * Resolves a typed player name on the executor: through LuckPerms when it is there, else (or when
 * LuckPerms does not know the name) through the Mojang profile API.
 */
public final class MojangUuidResolver implements ProxyCommandHandler.UuidResolver {

    /** The API base; the system property smaintenance.profile-api points it elsewhere. */
    private static final String API = System.getProperty("smaintenance.profile-api", "https://api.mojang.com");

    private final Executor executor;
    private final Extras extras;

    public MojangUuidResolver(Executor executor, Extras extras) {
        this.executor = executor;
        this.extras = extras;
    }

    @Override
    public void resolve(String name, Callback cb) {
        executor.execute(() -> {
            if (extras.available()) {
                UUID id = null;
                try {
                    id = extras.lookup(name).join();
                } catch (Exception ignored) {
                    // falls through to the web API
                }
                if (id != null) {
                    cb.done(id, name);
                    return;
                }
            }
            webLookup(name, cb);
        });
    }

    private static void webLookup(String name, Callback cb) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(API + "/users/profiles/minecraft/"
                    + URLEncoder.encode(name, "UTF-8")).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            // 204 or 404 means no such player.
            if (c.getResponseCode() != 200) {
                cb.done(null, name);
                return;
            }
            JsonObject o;
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                o = JsonParser.parseReader(in).getAsJsonObject();
            }
            // The API gives the id as 32 hex digits without dashes.
            String hex = o.get("id").getAsString();
            UUID id = UUID.fromString(hex.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"));
            cb.done(id, o.get("name").getAsString());
        } catch (Exception e) {
            cb.done(null, name);
        }
    }
}
