/*
 * Keeps a directory of media files named by content id, with a JSON index of their metadata. The
 * constructor loads index.json and keeps only entries whose id, size, extension and file check
 * out; install verifies an uploaded temp file against its id and size, probes it, moves it into
 * place and rewrites the index. The in-memory map is guarded by the instance lock, shared by list,
 * find, capacity and the commit step of install.
 */
package de.dallelia.clublights;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class VideoFiles {
	private final Path root;
	private final Map<String, Entry> entries = new LinkedHashMap<>();
	/**
	 * A missing or empty index leaves the library empty.
	 */
	public VideoFiles(Path root) throws IOException {
		this.root = root;
		Files.createDirectories(root);
		Path index = root.resolve("index.json");
		if (!Files.isRegularFile(index)) return;
		try (BufferedReader reader = Files.newBufferedReader(index)) {
			Entry[] data = MediaLibrary.JSON.fromJson(reader, Entry[].class);
			if (data == null) return;
			// Keep only coherent metadata; missing files are ignored instead of crashing startup.
			for (Entry e : data) if (Mp3Info.validId(e.id()) && e.bytes() > 0L && e.bytes() <= VideoPacket.MAX_BYTES && validExtension(e.extension()) && Files.isRegularFile(file(e.id()))) entries.put(e.id(), e);
		}
	}
	public Path root() {return root;}
	/**
	 * The id is validated before it is joined to the root path; files are stored as id plus
	 * ".media".
	 */
	public Path file(String id) {
		if (!Mp3Info.validId(id)) throw new IllegalArgumentException("video.error.id");
		return root.resolve(id + ".media");
	}
	/**
	 * Sorted case-insensitively by title; install writes the index in this same order.
	 */
	public synchronized List<Entry> list() {return entries.values().stream().sorted(Comparator.comparing(Entry::title, String.CASE_INSENSITIVE_ORDER)).toList();}
	public synchronized Entry find(String id) {return entries.get(id);}
	/**
	 * "Clip.MP4" gives "mp4"; a title without a dot gives "".
	 */
	public static String extension(String title) {
		int dot = title.lastIndexOf('.');
		return dot < 0 ? "" : title.substring(dot + 1).toLowerCase(Locale.ROOT);
	}
	public static boolean validExtension(String ext) {return Set.of("mp4", "gif", "png", "jpg", "jpeg").contains(ext);} 
	public synchronized void capacity(long bytes) throws IOException {
		// Passes the bytes already stored and the incoming size to MediaLibrary.fits and fails
		// with video.error.library_full when it refuses.
		if (!MediaLibrary.fits(entries.values().stream().mapToLong(Entry::bytes).sum(), bytes)) throw new IOException("video.error.library_full");
	}
	public Entry install(Path temp, String id, String title, long size) throws IOException {
		// Size and hash checks run outside the lock: the file's hash must equal the id it is
		// installed under.
		if (!Mp3Info.validId(id) || size < 1L || size > VideoPacket.MAX_BYTES || Files.size(temp) != size || !Mp3Info.hash(temp).equals(id)) throw new IOException("video.error.checksum");
		String ext = extension(title);
		if (!validExtension(ext)) throw new IOException("video.error.format");
		VideoProbe.Info info = VideoProbe.inspect(temp, ext);
		// Control characters are removed before the title is processed, then it is trimmed and
		// capped at 120 characters.
		String safe = AnalysisMonitor.title(title.replaceAll("\\p{Cntrl}", "")).strip();
		if (safe.length() > 120) safe = safe.substring(0, 120);
		Entry entry = new Entry(id, safe, ext, size, info.seconds(), info.width(), info.height());
		synchronized (this) {
			Entry old = entries.get(id);
			// A duplicate upload returns the stored entry and discards the temp file.
			if (old != null) {
				Files.deleteIfExists(temp);
				return old;
			}
			// Checked under the same lock as the insert, so two uploads cannot both pass against
			// the same total.
			capacity(size);
			Files.move(temp, file(id), StandardCopyOption.REPLACE_EXISTING);
			entries.put(id, entry);
			try {
				// Publish the new index atomically; on failure remove the media file too so the
				// server never advertises an entry whose metadata was not durably recorded.
				Path index = root.resolve("index.json.tmp");
				Files.writeString(index, MediaLibrary.JSON.toJson(list()));
				Files.move(index, root.resolve("index.json"), StandardCopyOption.REPLACE_EXISTING);
				return entry;
			} catch (IOException ex) {
				entries.remove(id);
				Files.deleteIfExists(file(id));
				throw ex;
			}
		}
	}
	public record Entry(String id, String title, String extension, long bytes, double seconds, int width, int height) {}
}
