package com.dorlevan.smaintenance.core.proxy;

/** Permission probe injected by a plugin. */
public interface PermissionChecker {
    /**
     * True when the subject holds the given permission node.
     */
    boolean has(String permission);
}
