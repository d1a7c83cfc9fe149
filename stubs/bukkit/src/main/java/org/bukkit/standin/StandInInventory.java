// Stand-in for the Paper server (not served): a chest inventory that prints its title and items.
package org.bukkit.standin;

import java.util.StringJoiner;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

final class StandInInventory implements Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        // Any size is taken; Bukkit's createInventory requires a multiple of 9 up to 54.
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override public int getSize() { return items.length; }
    @Override public InventoryHolder getHolder() { return holder; }
    @Override public ItemStack getItem(int slot) { return items[slot]; }
    @Override public void setItem(int slot, ItemStack item) { items[slot] = item; }
    @Override public void clear() { java.util.Arrays.fill(items, null); }

    @Override
    public String toString() {
        StringJoiner j = new StringJoiner(", ", StandInServer.plain(title) + " [", "]");
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) j.add(i + ": " + StandInServer.plain(items[i].getItemMeta().getDisplayName()));
        }
        return j.toString();
    }
}
