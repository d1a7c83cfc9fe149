package com.dorlevan.smaintenance.paper.bar;

import com.dorlevan.smaintenance.libs.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

/** Shows the countdown to a player; progress runs from 1 down to 0. */
public interface BarSender {
    void show(Player player, Component text, float progress);
    void clear(Player player);
}
