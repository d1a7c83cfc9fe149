// Stand-in for the Velocity API (not served): only the members this plugin and bStats call.
package com.velocitypowered.api.event;

import java.util.Optional;

import net.kyori.adventure.text.Component;

public interface ResultedEvent<R> {
    R getResult();
    void setResult(R result);

    final class ComponentResult {
        private static final ComponentResult ALLOWED = new ComponentResult(null);
        private final Component reason;

        private ComponentResult(Component reason) {
            this.reason = reason;
        }

        public boolean isAllowed() { return reason == null; }
        public Optional<Component> getReasonComponent() { return Optional.ofNullable(reason); }

        public static ComponentResult allowed() { return ALLOWED; }
        /**
         * denied(null) gives an allowed result in this stub, unlike Velocity, which rejects a null
         * reason.
         */
        public static ComponentResult denied(Component reason) { return new ComponentResult(reason); }
    }
}
