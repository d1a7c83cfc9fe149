/*
 * Blocks interactions of frozen players, meaning maintenance is enabled, view-only mode is on and
 * the player has no bypass. Each handler goes through frozen. Most just cancel the event through
 * block, while movement is reset and damage is cancelled directly. All handlers run at LOWEST
 * priority, so they act before handlers at higher priorities see the event.
 */
package com.dorlevan.smaintenance.paper.listener;

import com.dorlevan.smaintenance.paper.PaperRuntime;
import com.dorlevan.smaintenance.paper.gui.GuiHolder;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;

/** View-only maintenance: block interactions for non-bypass players server-wide. */
public final class FreezeListener implements Listener {

    private final PaperRuntime rt;

    public FreezeListener(PaperRuntime rt) {
        this.rt = rt;
    }

    /**
     * Reads the live state on every event, so toggling maintenance or view-only takes effect
     * without re-registering the listener.
     */
    private boolean frozen(Player p) {
        return rt.manager.isEnabled() && rt.viewOnly() && !rt.hasBypass(p);
    }

    private void block(Player p, Cancellable e) {
        if (frozen(p)) {
            e.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onBreak(BlockBreakEvent e) {
        block(e.getPlayer(), e);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlace(BlockPlaceEvent e) {
        block(e.getPlayer(), e);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onInteract(PlayerInteractEvent e) {
        block(e.getPlayer(), e);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onDrop(PlayerDropItemEvent e) {
        block(e.getPlayer(), e);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPickup(PlayerPickupItemEvent e) {
        block(e.getPlayer(), e);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent e) {
        block(e.getPlayer(), e);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onMove(PlayerMoveEvent e) {
        if (!frozen(e.getPlayer())) {
            return;
        }
        // Only a change in x, y or z is undone. A pure head turn changes only yaw or pitch and is
        // allowed, so frozen players can still look around.
        if (e.getFrom().getX() != e.getTo().getX()
                || e.getFrom().getZ() != e.getTo().getZ()
                || e.getFrom().getY() != e.getTo().getY()) {
            e.setTo(e.getFrom());
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onDamage(EntityDamageEvent e) {
        // Covers every damage cause, so a frozen player cannot be hurt while held in place.
        if (e.getEntity() instanceof Player && frozen((Player) e.getEntity())) {
            e.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onInventory(InventoryClickEvent e) {
        // Menus owned by GuiHolder are skipped here, because GuiMenu's own handler cancels those
        // clicks.
        if (e.getWhoClicked() instanceof Player && !(e.getInventory().getHolder() instanceof GuiHolder)) {
            block((Player) e.getWhoClicked(), e);
        }
    }
}
