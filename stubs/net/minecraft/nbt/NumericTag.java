// Stand-in of the host (net.minecraft.nbt): a tag holding a number.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number box();
}
