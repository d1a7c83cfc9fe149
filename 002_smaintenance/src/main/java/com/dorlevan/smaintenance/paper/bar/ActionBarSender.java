package com.dorlevan.smaintenance.paper.bar;

import com.dorlevan.smaintenance.libs.kyori.adventure.text.Component;
import com.dorlevan.smaintenance.paper.text.TextSender;

import org.bukkit.entity.Player;

/** The countdown on the action bar, where there is no boss bar; progress is not shown. */
public final class ActionBarSender implements BarSender {
    private final TextSender text;

    public ActionBarSender(TextSender text) {
        this.text = text;
    }

    @Override
    public void show(Player player, Component c, float progress) {
        text.actionBar(player, c);
    }

    @Override
    public void clear(Player player) {
        text.actionBar(player, Component.empty());
    }
}
