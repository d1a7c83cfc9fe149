// Stand-in for the Bukkit/Spigot/Paper API (not served): only the members this plugin, bStats and adventure-platform-bukkit call.
package com.destroystokyo.paper.profile;

import java.util.UUID;

public interface PlayerProfile {
    UUID getId();
    String getName();
}
