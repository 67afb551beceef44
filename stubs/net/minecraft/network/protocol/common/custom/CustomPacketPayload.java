// Stand-in of the host (net.minecraft.network.protocol.common.custom): generated skeleton.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    default CustomPacketPayload.Type<?> type() { return null; }
    public static class Type<T> {
        public Type() {}
        public Type(Identifier a0) {}
    }
}
