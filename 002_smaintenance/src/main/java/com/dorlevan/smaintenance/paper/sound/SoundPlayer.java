package com.dorlevan.smaintenance.paper.sound;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Plays the first candidate sound name that exists on this server version. Everything is
 * resolved reflectively and memoized, so this class never references {@code org.bukkit.Sound}
 * directly.
 */
public final class SoundPlayer {

    private static Class<?> soundClass;
    private static Method valueOf;
    private static Method playSound;
    /**
     * Set once the sound API can't be resolved and never reset, so later calls return immediately.
     */
    private static boolean failed;

    private SoundPlayer() {}

    /** Try each candidate name in order; silently ignore ones this version lacks. */
    public static void play(Player p, String... candidates) {
        if (failed) return;
        try {
            // Resolved on first use, then reused for every later call.
            if (soundClass == null) {
                soundClass = Class.forName("org.bukkit.Sound");
                valueOf = soundClass.getMethod("valueOf", String.class);
                playSound = Player.class.getMethod("playSound", Location.class, soundClass, float.class, float.class);
            }
            for (String name : candidates) {
                try {
                    // Enum valueOf throws IllegalArgumentException for an unknown name, which
                    // reflection wraps in InvocationTargetException.
                    Object sound = valueOf.invoke(null, name);
                    playSound.invoke(p, p.getLocation(), sound, 1f, 1f);
                    // Stop at the first sound that plays, at volume and pitch 1.
                    return;
                } catch (InvocationTargetException miss) {
                    // Name doesn't exist on this version — try the next candidate.
                }
            }
        } catch (Throwable t) {
            failed = true; // Sound API unavailable entirely — stop trying for this session.
        }
    }
}
