// Stand-in for the Velocity API (not served): only the members this plugin and bStats call.
package com.velocitypowered.api.proxy.server;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

public final class ServerPing {
    private final Version version;
    private final int online;
    private final int max;
    private final List<SamplePlayer> sample;
    private final Component description;

    public ServerPing(Version version, int online, int max, List<SamplePlayer> sample, Component description) {
        this.version = version;
        this.online = online;
        this.max = max;
        this.sample = sample;
        this.description = description;
    }

    public Version getVersion() { return version; }
    public int getOnline() { return online; }
    public int getMax() { return max; }
    public List<SamplePlayer> getSample() { return sample; }
    public Component getDescriptionComponent() { return description; }

    public Builder asBuilder() {
        Builder b = new Builder();
        b.version = version;
        b.online = online;
        b.max = max;
        b.sample.addAll(sample);
        b.description = description;
        return b;
    }

    public static final class Builder {
        private Version version;
        private int online;
        private int max;
        private final List<SamplePlayer> sample = new ArrayList<>();
        private Component description;

        public Builder version(Version v) { this.version = v; return this; }
        public Builder onlinePlayers(int n) { this.online = n; return this; }
        public Builder maximumPlayers(int n) { this.max = n; return this; }
        public Builder clearSamplePlayers() { sample.clear(); return this; }
        public Builder samplePlayers(SamplePlayer... players) { sample.addAll(List.of(players)); return this; }
        public Builder description(Component c) { this.description = c; return this; }
        /**
         * build does not check that a version and a description were set, so either can come out
         * null; Velocity's builder throws IllegalStateException when one of them is missing.
         */
        public ServerPing build() { return new ServerPing(version, online, max, new ArrayList<>(sample), description); }
    }

    public static final class Version {
        private final int protocol;
        private final String name;

        public Version(int protocol, String name) {
            this.protocol = protocol;
            this.name = name;
        }

        public int getProtocol() { return protocol; }
        public String getName() { return name; }
    }

    public static final class SamplePlayer {
        private final String name;
        private final UUID id;

        public SamplePlayer(String name, UUID id) {
            this.name = name;
            this.id = id;
        }

        public String getName() { return name; }
        public UUID getId() { return id; }
    }
}
