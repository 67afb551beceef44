// Stand-in of the host (net.neoforged.neoforge.network.handling): generated skeleton.
package net.neoforged.neoforge.network.handling;

public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
