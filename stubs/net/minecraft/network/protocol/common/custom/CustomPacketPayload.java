// Stand-in of the host (net.minecraft.network.protocol.common.custom): a mod's own packet and its type id.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T>(Identifier id) {}
}
