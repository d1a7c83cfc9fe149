/*
 * Connects Velocity's command API to the shared command handler. Each execution or tab completion
 * wraps the Velocity source in the handler's own source interface and passes the argument array
 * through unchanged, while Velocity itself gates the command on a single permission node.
 */
package com.dorlevan.smaintenance.velocity;

import com.dorlevan.smaintenance.core.proxy.ProxyCommandHandler;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;

import java.util.List;

import net.kyori.adventure.text.Component;

/** Velocity adapter for the plugin command. */
public final class VelocityCommand implements SimpleCommand {

    private final ProxyCommandHandler handler;

    public VelocityCommand(ProxyCommandHandler handler) {
        this.handler = handler;
    }

    private ProxyCommandHandler.CommandSource wrap(final CommandSource s) {
        return new ProxyCommandHandler.CommandSource() {
            public String name() {
                // Players are named by username; every other source, such as the console, reports
                // "CONSOLE".
                return s instanceof Player ? ((Player) s).getUsername() : "CONSOLE";
            }
            public boolean has(String node) {
                return s.hasPermission(node);
            }
            public void send(Component c) {
                s.sendMessage(c);
            }
        };
    }

    @Override
    public void execute(Invocation invocation) {
        handler.execute(wrap(invocation.source()), invocation.arguments());
    }

    @Override
    public List<String> suggest(Invocation invocation) {
        return handler.complete(wrap(invocation.source()), invocation.arguments());
    }

    @Override
    public boolean hasPermission(Invocation invocation) {
        // Velocity checks this before execute or suggest run, so the handler only sees sources
        // holding smaintenance.command.
        return invocation.source().hasPermission("smaintenance.command");
    }
}
