// Stand-in of the host (net.minecraft.world.phys.shapes): a block shape as a list of boxes in block-local units.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape() { this(List.of()); }

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB bounds = boxes.getFirst();
        for (AABB box : boxes) bounds = bounds.minmax(box);
        return bounds;
    }

    public List<AABB> toAabbs() { return boxes; }
}
