// Stand-in for the Bukkit/Spigot/Paper API (not served): only the members this plugin, bStats and adventure-platform-bukkit call.
package com.destroystokyo.paper;

import net.md_5.bungee.api.chat.BaseComponent;

public final class Title {
    private final BaseComponent[] title;
    private final BaseComponent[] subtitle;

    private Title(BaseComponent[] title, BaseComponent[] subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public BaseComponent[] getTitle() { return title; }
    public BaseComponent[] getSubtitle() { return subtitle; }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private BaseComponent[] title = new BaseComponent[0];
        private BaseComponent[] subtitle = new BaseComponent[0];

        public Builder title(BaseComponent... c) { this.title = c; return this; }
        public Builder subtitle(BaseComponent... c) { this.subtitle = c; return this; }
        /**
         * The tick counts are ignored in this stub, while Paper's builder keeps them in the built
         * Title.
         */
        public Builder fadeIn(int ticks) { return this; }
        public Builder stay(int ticks) { return this; }
        public Builder fadeOut(int ticks) { return this; }
        public Title build() { return new Title(title, subtitle); }
    }
}
