// Stand-in of the host (net.neoforged.neoforge.client.event): generated skeleton.
package net.neoforged.neoforge.client.event;

public class ClientTickEvent extends net.neoforged.bus.api.Event {
    public ClientTickEvent() {}
    public static class Post extends ClientTickEvent {
        public Post() {}
    }
}
