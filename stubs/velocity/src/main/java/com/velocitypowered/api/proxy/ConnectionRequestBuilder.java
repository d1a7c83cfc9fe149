// Stand-in for the Velocity API (not served): only the members this plugin and bStats call.
package com.velocitypowered.api.proxy;

public interface ConnectionRequestBuilder {
    void fireAndForget();
}
