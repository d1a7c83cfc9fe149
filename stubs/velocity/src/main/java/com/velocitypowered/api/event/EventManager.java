// Stand-in for the Velocity API (not served): only the members this plugin and bStats call.
package com.velocitypowered.api.event;

public interface EventManager {
    void register(Object plugin, Object listener);
}
