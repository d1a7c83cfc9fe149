// Stand-in for the Velocity API (not served): only the members this plugin and bStats call.
package com.velocitypowered.api.plugin;

import java.util.Optional;

public interface PluginManager {
    Optional<PluginContainer> fromInstance(Object instance);
    boolean isLoaded(String id);
}
