package de.dallelia.clublights;

/** Macht aus einem Dateipfad einen Titel ohne Verzeichnis und bekannte Medien-Endung. */
public final class RecordTitles {
    private RecordTitles() {
    }

    /**
     * "C:\\music\\Set.MP3" gives "Set". A name without a slash is kept whole. Only one listed
     * extension at the very end is removed, ignoring case, so "a.mp3.wav" gives "a.mp3".
     */
    public static String title(String name) {
        name = name.replace('\\', '/');
        name = name.substring(name.lastIndexOf('/') + 1);
        return name.replaceFirst("(?i)\\.(mp3|wav|ogg|flac|mp4|m4a)$", "");
    }
}
