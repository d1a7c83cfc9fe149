// Stand-in for the Velocity API (not served): only the members this plugin and bStats call.
package com.velocitypowered.api.plugin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Dependency {
    String id();
    boolean optional() default false;
}
