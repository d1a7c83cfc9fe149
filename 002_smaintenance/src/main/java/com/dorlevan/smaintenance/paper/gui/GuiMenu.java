/*
 * Shows a three-row admin inventory with maintenance status and actions. open creates the
 * inventory under a GuiHolder, fills it through render and shows it. onClick recognises the
 * inventory by that holder type, cancels the click, acts on the raw slot, then renders again so
 * the icons match the new state. onDrag cancels drags into the same inventories.
 */
package com.dorlevan.smaintenance.paper.gui;

import com.dorlevan.smaintenance.core.message.Messages;
import com.dorlevan.smaintenance.paper.PaperRuntime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Admin GUI: status + actions. */
public final class GuiMenu implements Listener {

    /**
     * Slots 11 and 13 to 15 lie in the middle row and 22 in the bottom row. Raw slots 0 to 26
     * belong to this 27-slot inventory, so clicks in the player's own inventory never match any of
     * these.
     */
    private static final int SLOT_TOGGLE = 11;
    private static final int SLOT_EXTEND_SHORT = 13;
    private static final int SLOT_EXTEND_LONG = 14;
    private static final int SLOT_STATUS = 15;
    private static final int SLOT_WHITELIST = 22;

    private final PaperRuntime rt;

    public GuiMenu(PaperRuntime rt) {
        this.rt = rt;
    }

    /**
     * Returns the first name that is a Material constant, so material("CLOCK", "WATCH") gives
     * CLOCK where that constant exists and WATCH otherwise. If no name resolves, STONE is
     * returned.
     */
    private static Material material(String... names) {
        for (String n : names) {
            try {
                return Material.valueOf(n);
            } catch (IllegalArgumentException ignored) {
                // try next
            }
        }
        return Material.STONE;
    }

    /**
     * Builds a single-item icon whose display name is the message for key, filled with
     * placeholders ph and converted to legacy text.
     */
    private ItemStack item(Material m, String key, Map<String, String> ph) {
        ItemStack it = new ItemStack(m, 1);
        ItemMeta meta = it.getItemMeta();
        meta.setDisplayName(rt.text.legacyKick(rt.messages.raw(key, ph)));
        it.setItemMeta(meta);
        return it;
    }

    public void open(Player p) {
        GuiHolder holder = new GuiHolder();
        String title = rt.text.legacyKick(rt.messages.raw("gui-title", Messages.ph()));
        // Keeps the title to at most 32 characters, so a 40-character title is cut to its first
        // 32.
        if (title.length() > 32) {
            title = title.substring(0, 32);
        }
        Inventory inv = Bukkit.createInventory(holder, 27, title);
        holder.setInventory(inv);
        render(inv);
        p.openInventory(inv);
    }

    private void render(Inventory inv) {
        boolean on = rt.manager.isEnabled();
        inv.clear();
        inv.setItem(SLOT_TOGGLE, on
                ? item(material("REDSTONE_BLOCK"), "gui-disable", Messages.ph())
                : item(material("EMERALD_BLOCK"), "gui-enable", Messages.ph()));
        inv.setItem(SLOT_EXTEND_SHORT, item(material("CLOCK", "WATCH"), "gui-extend", Messages.ph("time", "10m")));
        inv.setItem(SLOT_EXTEND_LONG, item(material("CLOCK", "WATCH"), "gui-extend", Messages.ph("time", "1h")));
        inv.setItem(SLOT_STATUS, item(material("PAPER"), "gui-status", Messages.ph("state", on ? "ON" : "OFF")));
        inv.setItem(SLOT_WHITELIST, item(material("BOOK"), "gui-whitelist",
                Messages.ph("count", String.valueOf(rt.whitelist.size()))));
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getInventory().getHolder() instanceof GuiHolder)) {
            return;
        }
        // Cancelling before any other check keeps every click in the menu from moving items,
        // including clicks by players without permission.
        e.setCancelled(true);
        if (!(e.getWhoClicked() instanceof Player)) {
            return;
        }
        Player p = (Player) e.getWhoClicked();
        int slot = e.getRawSlot();

        if (slot == SLOT_TOGGLE) {
            // Without the toggle permission the method returns here and skips the re-render. The
            // extend buttons check the same permission but still re-render.
            if (!p.hasPermission("smaintenance.command.toggle")) {
                return;
            }
            if (rt.manager.isEnabled()) {
                rt.tryDisable(p.getName());
            } else {
                rt.tryEnable(p.getName(), 0L, "");
            }
        } else if (slot == SLOT_EXTEND_SHORT || slot == SLOT_EXTEND_LONG) {
            if (p.hasPermission("smaintenance.command.toggle")) {
                // 600_000 ms is 10 minutes and 3_600_000 ms is one hour, matching the "10m" and
                // "1h" labels set in render.
                rt.manager.extend(slot == SLOT_EXTEND_SHORT ? 600_000L : 3_600_000L);
            }
        } else if (slot == SLOT_WHITELIST) {
            List<String> names = new ArrayList<>(rt.whitelist.entries().values());
            StringBuilder sb = new StringBuilder();
            for (String n : names) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(n);
            }
            // An empty whitelist shows "-" as the list, with a count of 0.
            rt.text.message(p, rt.messages.get("whitelist-list", Messages.ph("count", String.valueOf(names.size()),
                    "list", names.isEmpty() ? "-" : sb.toString())));
        }
        render(e.getInventory());
    }

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        if (e.getInventory().getHolder() instanceof GuiHolder) {
            e.setCancelled(true);
        }
    }
}
