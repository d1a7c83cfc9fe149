// Stand-in for the Velocity API (not served): only the members this plugin and bStats call.
package com.velocitypowered.api.command;

public interface CommandManager {
    CommandMeta.Builder metaBuilder(String alias);
    void register(CommandMeta meta, Command command);
}
