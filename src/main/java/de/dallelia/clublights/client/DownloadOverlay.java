/*
 * Each call to tick shows music and video download progress as the HUD overlay message, or clears
 * it once neither reports a download, meaning both values are negative.
 */
package de.dallelia.clublights.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Shows compact media download progress in the HUD overlay. */
public final class DownloadOverlay {
    private static boolean shown;
    private static Object connection;

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // A new or lost connection resets shown, so a message from the previous session is not
        // cleared later.
        if (connection != mc.getConnection()) {
            connection = mc.getConnection();
            shown = false;
        }
        if (connection == null || mc.player == null) return;
        int music = MediaClient.downloadProgress();
        int video = VideoClient.downloadProgress();
        if (music < 0 && video < 0) {
            if (shown) mc.gui.hud.setOverlayMessage(Component.empty(), false);
            shown = false;
            return;
        }
        // With music 40 and video -1 the text is just 40%; when both are non-negative it shows the
        // Music and Video pair.
        String progress = music >= 0 && video >= 0 ? "Music " + music + "% | Video " + video + "%"
                : ((music >= 0 ? music : video) + "%");
        boolean checking = MediaClient.verifyingDownload() || VideoClient.verifyingDownload();
        mc.gui.hud.setOverlayMessage(Component.literal("Download in progress - " + progress
                + (checking ? " (verifying)" : "")), false);
        shown = true;
    }
}
