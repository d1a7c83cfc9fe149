/*
 * Reacts to maintenance engine events on the Paper side. Each callback first does work that needs
 * no player access, such as notifier calls, history and saving. It then hands anything touching
 * players to tasks.runMain. Enabling notifies admins and the console, clears bars and signals the
 * extras integration. It then either tells everyone the server is view-only or kicks non-bypass
 * players, optionally after a delay. Disabling, schedule cancellation and warnings follow the same
 * split.
 */
package com.dorlevan.smaintenance.paper.listener;

import com.dorlevan.smaintenance.core.MaintenanceListener;
import com.dorlevan.smaintenance.core.history.HistoryEntry;
import com.dorlevan.smaintenance.core.message.Messages;
import com.dorlevan.smaintenance.core.state.MaintenanceState;
import com.dorlevan.smaintenance.core.time.TimeFormatter;
import com.dorlevan.smaintenance.libs.kyori.adventure.text.Component;
import com.dorlevan.smaintenance.paper.PaperRuntime;
import com.dorlevan.smaintenance.paper.sound.SoundPlayer;

import java.util.ArrayList;
import java.util.Map;

import org.bukkit.entity.Player;

/** React to engine events: broadcast, kick non-bypass players, debug log. */
public final class PaperMaintenanceListener implements MaintenanceListener {

    /**
     * Scope label passed to the notifier and stored in history entries.
     */
    private static final String SCOPE = "server";

    private final PaperRuntime rt;

    public PaperMaintenanceListener(PaperRuntime rt) {
        this.rt = rt;
    }

    @Override
    public void onEnabled(MaintenanceState s) {
        final Map<String, String> ph = rt.placeholders(s);
        rt.notifier.enabled(SCOPE, s);
        // The recorded duration is the time left until endAt, or 0 when endAt is not positive. An
        // endAt five minutes ahead records about 300000 ms.
        rt.history.add(new HistoryEntry(System.currentTimeMillis(),
                SCOPE, s.getEnabledBy(), s.getReason(),
                s.getEndAt() > 0 ? s.getEndAt() - System.currentTimeMillis() : 0));
        rt.debug("enabled by " + s.getEnabledBy());
        rt.tasks.runMain(new Runnable() {
            @Override
            public void run() {
                notifyAdmins(rt.messages.get("enabled", ph));
                clearBars();
                signalContexts();
                if (rt.viewOnly()) {
                    // View-only: players stay online, FreezeListener blocks their interactions.
                    for (Player p : rt.plugin.getServer().getOnlinePlayers()) {
                        rt.text.message(p, rt.messages.get("view-only", Messages.ph()));
                    }
                } else {
                    kickNonBypass(ph, rt.plugin.getConfig().getInt("kick-delay-seconds", 0));
                }
            }
        });
    }

    /** Tell the extras integration that each online player's context changed. */
    private void signalContexts() {
        for (Player p : rt.plugin.getServer().getOnlinePlayers()) {
            rt.extras.contextChanged(p);
        }
    }

    private void kickNonBypass(final Map<String, String> ph, int delaySeconds) {
        // Iterates a copy of the online list, so players leaving while kicks are issued do not
        // disturb the loop.
        for (final Player p : new ArrayList<Player>(rt.plugin.getServer().getOnlinePlayers())) {
            if (rt.hasBypass(p)) {
                continue;
            }
            if (delaySeconds <= 0) {
                kick(p, ph);
            } else {
                // With a delay, each player first gets a warning title. The scheduled task
                // rechecks that the player is online, maintenance is still on and no bypass was
                // gained, and it builds fresh placeholders.
                rt.text.title(p, rt.messages.raw("warning", Messages.ph("time_left", delaySeconds + "s")), Component.empty());
                // The delay is in ticks at 20 per second, so a kick-delay-seconds of 5 waits 100
                // ticks.
                rt.tasks.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if (p.isOnline() && rt.manager.isEnabled() && !rt.hasBypass(p)) {
                            kick(p, rt.placeholders(rt.manager.snapshot()));
                        }
                    }
                }, delaySeconds * 20L);
            }
        }
    }

    private void kick(Player p, Map<String, String> ph) {
        // The kick text is built on the calling thread, and only kickPlayer runs through the
        // player's entity task.
        final String msg = rt.text.legacyKick(rt.kickMessage("kick", p, ph));
        rt.tasks.runEntity(p, new Runnable() {
            @Override
            public void run() {
                p.kickPlayer(msg);
            }
        });
    }

    @Override
    public void onDisabled(MaintenanceState s, boolean automatic, String by) {
        // A null disabler shows as "-", and automatic disables use the disabled-auto message
        // instead of disabled.
        final Map<String, String> ph = Messages.ph("player", by == null ? "-" : by);
        final String key = automatic ? "disabled-auto" : "disabled";
        rt.notifier.disabled(SCOPE, automatic, by);
        rt.tasks.runMain(new Runnable() {
            @Override
            public void run() {
                notifyAdmins(rt.messages.get(key, ph));
                clearBars();
                signalContexts();
            }
        });
    }

    @Override
    public void onScheduled(MaintenanceState s) {
        rt.notifier.scheduled(SCOPE, s);
    }

    @Override
    public void onScheduleCancelled() {
        rt.tasks.runMain(new Runnable() {
            @Override
            public void run() {
                clearBars();
            }
        });
    }

    @Override
    public void onWarning(long remainingMillis) {
        // The remaining time is formatted once and shared by the chat message and the title for
        // every player.
        final Map<String, String> ph = Messages.ph("time_left", TimeFormatter.format(remainingMillis));
        rt.tasks.runMain(new Runnable() {
            @Override
            public void run() {
                for (Player p : rt.plugin.getServer().getOnlinePlayers()) {
                    rt.text.message(p, rt.messages.get("warning", ph));
                    rt.text.title(p, rt.messages.raw("warning", ph), Component.empty());
                    SoundPlayer.play(p, "BLOCK_NOTE_BLOCK_PLING", "BLOCK_NOTE_PLING", "NOTE_PLING");
                }
            }
        });
    }

    @Override
    public void onChanged() {
        // Every state change is persisted through saveAsync.
        rt.saveAsync();
    }

    private void clearBars() {
        for (Player p : rt.plugin.getServer().getOnlinePlayers()) {
            rt.bar.clear(p);
        }
    }

    private void notifyAdmins(Component c) {
        for (Player p : rt.plugin.getServer().getOnlinePlayers()) {
            if (p.hasPermission("smaintenance.notify")) {
                rt.text.message(p, c);
            }
        }
        // The console always receives the message, whatever the players' permissions.
        rt.text.message(rt.plugin.getServer().getConsoleSender(), c);
    }
}
