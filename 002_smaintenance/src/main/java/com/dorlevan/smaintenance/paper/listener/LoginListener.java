package com.dorlevan.smaintenance.paper.listener;

import com.dorlevan.smaintenance.core.message.Messages;
import com.dorlevan.smaintenance.libs.kyori.adventure.text.Component;
import com.dorlevan.smaintenance.paper.Features;
import com.dorlevan.smaintenance.paper.PaperRuntime;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/** The gate: denies non-bypass async pre-login when maintenance is on. */
public final class LoginListener implements Listener {

    private final PaperRuntime rt;
    /**
     * Holds one last-notified time per denied UUID. It is concurrent because notifyAttempt is
     * called from the async pre-login thread as well as the main-thread login event.
     */
    private final Map<UUID, Long> lastNotify = new ConcurrentHashMap<UUID, Long>();

    public LoginListener(PaperRuntime rt) {
        this.rt = rt;
    }

    /**
     * LOWEST runs before onPreLoginCheck at HIGHEST, so the preload starts before the gate
     * decides.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPreLogin(AsyncPlayerPreLoginEvent e) {
        // Preload the player's extras data off the main thread while maintenance is on.
        if (rt.extras.available() && rt.manager.isEnabled()) {
            rt.extras.preload(e.getUniqueId());
        }
    }

    /** Deny the async pre-login of non-bypass players when maintenance is on and not view-only. */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPreLoginCheck(AsyncPlayerPreLoginEvent e) {
        // When the async-login feature is off, LegacyLoginListener does the gating. A login
        // already denied by another handler is left alone.
        if (!Features.asyncLogin() || e.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            return;
        }
        if (!rt.manager.isEnabled() || rt.viewOnly()) {
            return;
        }
        // Bypass is checked by UUID because no Player exists yet at pre-login.
        if (rt.hasBypass(e.getUniqueId())) {
            if (bypassLimitReached()) {
                e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, rt.text.legacyKick(rt.messages.raw("bypass-limit", Messages.ph())));
                rt.debug("bypass limit reached for " + e.getName());
            }
            return;
        }
        rt.debug("denied " + e.getName());
        Map<String, String> ph = rt.placeholders(rt.manager.snapshot());
        // The player argument is null because there is no Player object at this stage.
        e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, rt.text.legacyKick(rt.kickMessage("kick-blocked", null, ph)));
        notifyAttempt(e.getUniqueId(), e.getName());
    }

    /** {@code bypass-limit}: true when the online bypass count is at/over the limit (limit<=0 = unlimited). */
    boolean bypassLimitReached() {
        int limit = rt.plugin.getConfig().getInt("bypass-limit", 0);
        // With a limit of 5 and 5 bypass players online, this returns true. A limit of 0 or below
        // never returns true.
        return limit > 0 && bypassOnline() >= limit;
    }

    /** Online players that individually bypass: permission, whitelist, or an extras-defined bypass group. */
    private int bypassOnline() {
        int n = 0;
        for (Player o : rt.plugin.getServer().getOnlinePlayers()) {
            // Each player is counted once, even when several conditions match.
            if (o.hasPermission("smaintenance.bypass") || rt.whitelist.contains(o.getUniqueId())
                    || rt.extras.inBypassGroup(o.getUniqueId())) {
                n++;
            }
        }
        return n;
    }

    /** Tells players with the notify permission about an available update on join. */
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // The field is read once, so the null check and the message use the same value.
        String latest = rt.updateLatest;
        if (latest != null && e.getPlayer().hasPermission("smaintenance.notify")) {
            rt.text.message(e.getPlayer(), rt.messages.get("update-available",
                    Messages.ph("latest", latest, "current", rt.plugin.getDescription().getVersion())));
        }
    }

    /** Notify-on-attempt: tell online admins about a denied login, at most once per cooldown per player. */
    void notifyAttempt(UUID id, String name) {
        long now = System.currentTimeMillis();
        // Converts seconds to milliseconds: the default of 30 gives 30000.
        long cooldown = rt.plugin.getConfig().getLong("notify-cooldown-seconds", 30L) * 1000L;
        Long last = lastNotify.get(id);
        // With a 30 s cooldown, a second denial 10 s after the first sends no notice.
        if (last != null && now - last < cooldown) {
            return;
        }
        lastNotify.put(id, now);
        final Component c = rt.messages.get("notify-attempt",
                Messages.ph("player", name, "player_prefix", rt.extras.prefix(id), "player_suffix", rt.extras.suffix(id)));
        // The message is built on the calling thread and delivered on the main thread.
        rt.tasks.runMain(new Runnable() {
            @Override
            public void run() {
                for (Player p : rt.plugin.getServer().getOnlinePlayers()) {
                    if (p.hasPermission("smaintenance.notify")) {
                        rt.text.message(p, c);
                    }
                }
            }
        });
    }
}
