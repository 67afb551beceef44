// Stand-in of the host (net.neoforged.fml.common): generated skeleton.
package net.neoforged.fml.common;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface Mod {
    String value();
    net.neoforged.api.distmarker.Dist[] dist() default {};
}
