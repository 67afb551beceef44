// Stand-in of the host (net.neoforged.fml): generated skeleton.
package net.neoforged.fml;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    public ModContainer() {}
    public ModContainer(String modId) {}
    public net.neoforged.neoforgespi.language.IModInfo getModInfo() { return null; }
    public void registerConfig(ModConfig.Type a0, ModConfigSpec a1) {}
    public <T> void registerExtensionPoint(Class<T> a0, T a1) {}
}
