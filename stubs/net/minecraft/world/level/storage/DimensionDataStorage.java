// Stand-in of the host (net.minecraft.world.level.storage): a level's saved data, read from and written to <folder>/<id namespace>/<id path>.dat under the key "data".
package net.minecraft.world.level.storage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Path folder;
    private final Map<SavedDataType<?>, SavedData> loaded = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder) { this.folder = folder; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        SavedData data = loaded.get(type);
        if (data == null) {
            data = read(type);
            if (data == null) data = type.constructor().get();
            loaded.put(type, data);
        }
        return (T) data;
    }

    private Path file(SavedDataType<?> type) { return folder.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".dat"); }

    private <T extends SavedData> T read(SavedDataType<T> type) {
        Path file = file(type);
        if (!Files.isRegularFile(file)) return null;
        // Reads only uncompressed NBT and applies no data fixing, whereas the game also accepts
        // gzip files and upgrades old data by their version.
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            Tag value = NbtIo.read(in).get("data");
            if (value == null) throw new IOException("no data key");
            return type.codec().parse(NbtOps.INSTANCE, value).getOrThrow();
        } catch (IOException | RuntimeException e) {
            System.err.println("Could not read saved data " + file + ": " + e);
            return null;
        }
    }

    public void saveAll() {
        loaded.forEach((type, data) -> {
            if (data.isDirty()) write(type, data);
        });
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void write(SavedDataType<T> type, SavedData data) {
        Path file = file(type);
        try {
            // The file keeps the codec's value under "data", so a value of any kind saves.
            CompoundTag tag = new CompoundTag();
            // Writes uncompressed NBT with no data version entry, whereas the game gzips these
            // files and tags them with a data version.
            tag.put("data", type.codec().encodeStart(NbtOps.INSTANCE, (T) data).getOrThrow());
            Files.createDirectories(file.getParent());
            Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(temp)))) {
                NbtIo.write(tag, out);
            }
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            data.setDirty(false);
        } catch (IOException | RuntimeException e) {
            System.err.println("Could not save " + file + ": " + e);
        }
    }
}
