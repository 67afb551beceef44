// Stand-in of the host (FML): marks a mod entry class, constructed by the launcher with the mod bus and container.
package net.neoforged.fml.common;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface Mod {
    String value();
    net.neoforged.api.distmarker.Dist[] dist() default {};
}
