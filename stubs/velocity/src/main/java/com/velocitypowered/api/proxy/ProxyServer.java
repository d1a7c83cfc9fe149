// Stand-in for the Velocity API (not served): only the members this plugin and bStats call.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.plugin.PluginManager;
import com.velocitypowered.api.proxy.config.ProxyConfig;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.scheduler.Scheduler;
import com.velocitypowered.api.util.ProxyVersion;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

/**
 * Unlike Velocity's ProxyServer, this interface does not extend Adventure's Audience, so a server
 * instance cannot be sent messages directly.
 */
public interface ProxyServer {
    Scheduler getScheduler();
    EventManager getEventManager();
    CommandManager getCommandManager();
    PluginManager getPluginManager();
    Collection<RegisteredServer> getAllServers();
    Optional<RegisteredServer> getServer(String name);
    Optional<Player> getPlayer(UUID id);
    Collection<Player> getAllPlayers();
    int getPlayerCount();
    ConsoleCommandSource getConsoleCommandSource();
    ProxyConfig getConfiguration();
    ProxyVersion getVersion();
}
