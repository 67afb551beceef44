// Stand-in of the host (net.neoforged.neoforge.transfer.item): generated skeleton.
package net.neoforged.neoforge.transfer.item;

public class ItemResource {
    public ItemResource() {}
    public static ItemResource of(Object a0) { return null; }
}
