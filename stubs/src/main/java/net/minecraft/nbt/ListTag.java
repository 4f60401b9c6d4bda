// Stand-in for Minecraft's ListTag: a list of tags of one type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();

    @Override
    public Tag get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /**
     * Accepts any tag type, while Minecraft's ListTag throws when the type differs from the
     * list's.
     */
    @Override
    public void add(int index, Tag tag) {
        items.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return items.remove(index);
    }

    public CompoundTag m_128728_(int index) {
        return index < items.size() && items.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String m_128778_(int index) {
        return index < items.size() && items.get(index) instanceof StringTag s ? s.getAsString() : "";
    }

    int elementType() {
        return items.isEmpty() ? 0 : items.get(0).getId();
    }

    @Override
    public byte getId() {
        return 9;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        // Writes a type byte for each item, while Minecraft writes one element type before the
        // count.
        out.writeInt(items.size());
        for (Tag tag : items) {
            out.writeByte(tag.getId());
            tag.write(out);
        }
    }

    static ListTag read(DataInput in) throws IOException {
        ListTag list = new ListTag();
        int size = in.readInt();
        for (int i = 0; i < size; i++) list.add(Tag.read(in.readByte(), in));
        return list;
    }
}
