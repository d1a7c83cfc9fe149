/*
 * Switches text processing to PlaceholderAPI and registers the smaint expansion, so that later
 * uses of rt.texts fill in PlaceholderAPI placeholders for the given player.
 */
package com.dorlevan.smaintenance.paper.papi;

import com.dorlevan.smaintenance.paper.PaperRuntime;
import com.dorlevan.smaintenance.paper.integration.TextHook;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public final class PapiSupport {

    private PapiSupport() {}

    /** Point the text facade at PlaceholderAPI and register the {@code %smaint_*%} expansion. */
    public static void enable(PaperRuntime rt) {
        // This replaces whatever hook the runtime held before.
        rt.texts = new TextHook() {
            @Override
            public String apply(Player p, String text) {
                return PlaceholderAPI.setPlaceholders(p, text);
            }
        };
        new SMaintExpansion(rt).register();
    }
}
