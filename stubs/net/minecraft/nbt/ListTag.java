// Stand-in of the host (net.minecraft.nbt): a list tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public ListTag() {}

    @Override public Tag get(int index) { return list.get(index); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int index, Tag tag) { return list.set(index, Objects.requireNonNull(tag)); }
    @Override public void add(int index, Tag tag) { list.add(index, Objects.requireNonNull(tag)); }
    @Override public Tag remove(int index) { return list.remove(index); }

    public CompoundTag getCompoundOrEmpty(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    @Override public byte getId() { return 9; }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) copy.add(tag.copy());
        return copy;
    }

    // A list of mixed element types is written as compounds that wrap each element under "".
    byte elementId() {
        if (list.isEmpty()) return 0;
        byte id = list.getFirst().getId();
        for (Tag tag : list) if (tag.getId() != id) return 10;
        return id;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        byte id = elementId();
        out.writeByte(id);
        out.writeInt(list.size());
        for (Tag tag : list) {
            // A compound whose only key is "" is written bare, so NbtIo.read unwraps it to its
            // inner tag; the host wraps such a compound once more.
            if (id == 10 && !(tag instanceof CompoundTag)) {
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("", tag);
                wrapper.write(out);
            } else {
                tag.write(out);
            }
        }
    }

    @Override public String toString() { return list.stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]")); }
}
