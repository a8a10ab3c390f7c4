// Stands in for the Capacitor Android runtime, which can't be had here.
package com.getcapacitor.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names a plugin class; the JS layer reaches the plugin by this name.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface CapacitorPlugin {
    /**
     * Required here, whereas Capacitor's annotation gives name a default.
     */
    String name();
}
