package com.dorlevan.smaintenance.paper.integration;

import org.bukkit.entity.Player;

/** Post-processes final text for a player before display. */
public interface TextHook {

    /**
     * Returns the text to display; it is called once per receiving player.
     */
    String apply(Player player, String text);
}
