package de.dallelia.clublights;

import java.util.List;

public final class AnalysisMonitor {
    public record Row(String id, String title, long imported, long bytes, String importState,
                      String analysisState, int analysisPercent, String message, boolean available) {}
    public record Page(List<Row> rows, int total, int offset, int parallel) {}

    /** Returns the last component of a path as its display title. */
    public static String title(String path) {
        // Backslashes are unified first so both separator styles split. Without a separator the
        // whole string is returned, and with a trailing slash an empty one.
        String s = path.replace('\\', '/');
        return s.substring(s.lastIndexOf('/') + 1);
    }
}
