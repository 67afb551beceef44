// Stand-in of the host (net.minecraft.network.codec): generated skeleton.
package net.minecraft.network.codec;

public class ByteBufCodecs {
    public static StreamCodec<io.netty.buffer.ByteBuf,Integer> VAR_INT;
    public ByteBufCodecs() {}
}
