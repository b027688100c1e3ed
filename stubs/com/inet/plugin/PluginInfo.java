// Stand-in for the server's plug-in description, read at run time by whoever loads the plug-in.
package com.inet.plugin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PluginInfo {
    String id();

    String version();

    String dependencies() default "";

    String optionalDependencies() default "";

    String group() default "";

    String icon() default "";
}
