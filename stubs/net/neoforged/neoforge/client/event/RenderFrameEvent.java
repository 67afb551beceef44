// Stand-in of the host (net.neoforged.neoforge.client.event): generated skeleton.
package net.neoforged.neoforge.client.event;

public class RenderFrameEvent extends net.neoforged.bus.api.Event {
    public RenderFrameEvent() {}
    public static class Pre extends RenderFrameEvent {
        public Pre() {}
    }
}
