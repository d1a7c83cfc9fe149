/*
 * Decides logins on PlayerLoginEvent when maintenance is on and not view-only. Bypass players get
 * in unless LoginListener reports the bypass limit reached. Everyone else is refused with the kick
 * message and reported through LoginListener.notifyAttempt, which limits admin alerts to one per
 * player per cooldown. At HIGHEST priority it runs after lower-priority handlers.
 */
package com.dorlevan.smaintenance.paper.listener;

import com.dorlevan.smaintenance.core.message.Messages;
import com.dorlevan.smaintenance.paper.PaperRuntime;

import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

/** Login gate on the legacy PlayerLoginEvent (String kick message). */
public final class LegacyLoginListener implements Listener {

    private final PaperRuntime rt;
    private final LoginListener login;

    public LegacyLoginListener(PaperRuntime rt, LoginListener login) {
        this.rt = rt;
        this.login = login;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onLogin(PlayerLoginEvent e) {
        if (!rt.manager.isEnabled()) {
            return;
        }
        // In view-only mode everyone may join, and FreezeListener then blocks their interactions.
        if (rt.viewOnly()) {
            return;
        }
        Player p = e.getPlayer();
        if (rt.hasBypass(p)) {
            // The limit counts bypass players already online, so with bypass-limit 2 and two of
            // them online, a third bypass player is refused.
            if (login.bypassLimitReached()) {
                e.disallow(PlayerLoginEvent.Result.KICK_OTHER, rt.text.legacyKick(rt.messages.raw("bypass-limit", Messages.ph())));
                rt.debug("bypass limit reached for " + p.getName());
            }
            return;
        }
        rt.debug("denied " + p.getName());
        Map<String, String> ph = rt.placeholders(rt.manager.snapshot());
        e.disallow(PlayerLoginEvent.Result.KICK_OTHER, rt.text.legacyKick(rt.kickMessage("kick-blocked", p, ph)));
        login.notifyAttempt(p.getUniqueId(), p.getName());
    }
}
