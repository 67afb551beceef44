/*
 * Shows a paged diagnostics report for one block position and can save it to disk. buildGui
 * registers the screen in current and asks the server for the current page. Text later given to
 * accept replaces the report, which drawGui paints. The arrow and Refresh buttons resend the
 * request, and closing clears current and reopens the parent screen.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.ClubText;
import de.dallelia.clublights.InfrastructureControl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public final class DiagnosticScreen extends AdaptiveScreen {
    /**
     * Set in buildGui and reset in onClose, so it points at this screen only while it is open.
     */
    public static DiagnosticScreen current;
    private final net.minecraft.core.BlockPos pos;
    private final Screen parent;
    private String report = "Loading...", notice = "";
    private int page, x, y;

    public DiagnosticScreen(net.minecraft.core.BlockPos pos, Screen parent) { super(Component.translatable("clublights.diagnostics"), 800, 480); this.pos = pos; this.parent = parent; }

    public void accept(String text) {
        // Each token such as block.clublights.example becomes its translated name.
        // quoteReplacement stops a dollar sign or backslash in a translation from being read as a
        // group reference.
        report = Pattern.compile("block\\.[a-z0-9_.]+").matcher(text).replaceAll(m -> Matcher.quoteReplacement(Component.translatable(m.group()).getString()));
    }

    private void request() { ClientPacketDistributor.sendToServer(new InfrastructureControl(pos, 11, page, 0, ""), new CustomPacketPayload[0]); }

    @Override protected void buildGui() {
        current = this;
        // Centres the 780 by 460 panel; all button and text positions are offsets from x and y.
        x = (width - 780) / 2; y = (height - 460) / 2;
        request();
        // Back stops at page 0; forward sets no upper bound here.
        button("<", 10, () -> { page = Math.max(0, page - 1); request(); });
        button(">", 70, () -> { page++; request(); });
        button("Refresh", 130, this::request);
        button("Export", 270, this::export);
        button("Effects", 410, () -> minecraft.gui.setScreen(new EffectsScreen(this)));
        button("Close", 640, this::onClose);
    }

    private void button(String label, int dx, Runnable action) {
        // All buttons share the row 425 pixels down. Offsets under 100, which are the two arrow
        // buttons, get width 50 and the rest get 125.
        addRenderableWidget(Button.builder(ClubText.component(label), b -> action.run()).bounds(x + dx, y + 425, dx < 100 ? 50 : 125, 20).build());
    }

    private void export() {
        try {
            Path folder = FMLPaths.GAMEDIR.get().resolve("clublights-diagnostics");
            java.nio.file.Files.createDirectories(folder);
            Path file = folder.resolve("report-" + System.currentTimeMillis() + ".txt");
            // A missing mod container or any I/O failure lands in the catch, which shows only the
            // exception class name.
            ArtifactVersion version = ModList.get().getModContainerById("clublights").orElseThrow().getModInfo().getVersion();
            String header = "ClubLights " + version + "\nMinecraft 26.2 / Java " + System.getProperty("java.version") + "\n";
            String errors = "";
            Path log = FMLPaths.GAMEDIR.get().resolve("logs/latest.log");
            if (Files.exists(log)) try (Stream<String> lines = Files.lines(log)) {
                ArrayDeque<String> recent = new ArrayDeque<>();
                // Keeps lines that mention clublights in any case and contain ERROR or WARN in
                // capitals. The deque keeps only the last 80 such lines, each cut to 500
                // characters, so a long log adds a bounded amount.
                lines.filter(s -> s.toLowerCase(Locale.ROOT).contains("clublights") && (s.contains("ERROR") || s.contains("WARN"))).forEach(s -> { if (recent.size() == 80) recent.removeFirst(); recent.addLast(s.length() > 500 ? s.substring(0, 500) : s); });
                errors = String.join("\n", recent);
            }
            Files.writeString(file, header + report + "\nRelevant recent warnings/errors:\n" + errors);
            notice = file.getFileName().toString();
        } catch (Exception ex) { notice = "Export failed: " + ex.getClass().getSimpleName(); }
    }

    @Override protected void drawGui(GuiGraphicsExtractor g, int mx, int my, float partial) {
        g.fill(x, y, x + 780, y + 460, -266854356);
        g.text(font, UiText.t(title), x + 10, y + 10, -1);
        int line = 0;
        // Draws at most 33 lines, 11 pixels apart, so the last one sits above the notice at y+405.
        // Each line is clipped to 755 pixels, not wrapped.
        for (String text : report.split("\n")) { if (line >= 33) break; g.text(font, UiText.t(font.plainSubstrByWidth(text, 755)), x + 10, y + 30 + line++ * 11, -4464675); }
        g.text(font, UiText.t(notice), x + 10, y + 405, 0xFFFFCC66);
        renderWidgets(g, mx, my, partial);
    }

    @Override public void onClose() { current = null; minecraft.gui.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }
}
