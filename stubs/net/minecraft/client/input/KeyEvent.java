// Stand-in of the host (net.minecraft.client.input): generated skeleton.
package net.minecraft.client.input;

public class KeyEvent {
    public KeyEvent() {}
    public boolean hasShiftDown() { return false; }
    public int key() { return 0; }
}
