/*
 * Backs up a world's ClubLights data files before a storage format change. On server start, backup
 * looks for a marker file under clublights-show-backups. If the marker already names the current
 * format, nothing happens. Otherwise it copies every .dat or .dat_old file whose path under data
 * contains "clublights" into a new folder with a README, and only then writes the marker. Any
 * IOException stops server start with an IllegalStateException.
 */
package de.dallelia.clublights;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

/** Copies a world's existing ClubLights data files once per storage format. */
public final class ShowBackups {
  public static final String FORMAT = "1";
  private ShowBackups() {}

  public static void starting(ServerAboutToStartEvent event) {
    try {
      backup(event.getServer().getWorldPath(LevelResource.ROOT), FORMAT);
    } catch (IOException ex) {
      throw new IllegalStateException(
          "ClubLights Show-Sicherung fehlgeschlagen. Speicherstand bleibt unveraendert.", ex);
    }
  }

  public static Path backup(Path world, String format) throws IOException {
    Path root = world.resolve("clublights-show-backups");
    Path marker = root.resolve("storage-format.txt");
    // Trimming tolerates a trailing newline in the marker. A null return means the backup already
    // ran.
    if (Files.exists(marker) && Files.readString(marker).trim().equals(format)) return null;

    List<Path> files = new ArrayList<>();
    Path data = world.resolve("data");
    if (Files.isDirectory(data))
      try (Stream<Path> paths = Files.walk(data)) {
        paths
            .filter(Files::isRegularFile)
            .filter(
                p -> {
                  // Separators are normalized, so the name test behaves alike on Windows paths.
                  String s = data.relativize(p).toString().replace('\\', '/');
                  return s.contains("clublights")
                      && (s.endsWith(".dat") || s.endsWith(".dat_old"));
                })
            .forEach(files::add);
      }

    Files.createDirectories(root);
    Path backup = null;
    if (!files.isEmpty()) {
      // A temp directory gets a unique suffix, so repeated backups never overwrite one another.
      backup = Files.createTempDirectory(root, "before-format-" + format + "-");
      for (Path file : files) {
        // Files keep their subfolder layout relative to data, so copying them back restores the
        // original paths.
        Path target = backup.resolve(data.relativize(file));
        Files.createDirectories(target.getParent());
        Files.copy(file, target, StandardCopyOption.COPY_ATTRIBUTES);
      }
      Files.writeString(
          backup.resolve("README.txt"),
          "ClubLights: Sicherung vor Speicherformat "
              + format
              + ". Wiederherstellung nur bei gestopptem Spiel/Server: Dateien in den data-Ordner zurueckkopieren.\n");
    }
    // The marker is written last, so any failed copy leaves it unwritten and the next start
    // retries. It is written even when no files matched.
    Files.writeString(
        marker,
        format,
        StandardOpenOption.CREATE,
        StandardOpenOption.TRUNCATE_EXISTING);
    return backup;
  }
}
