/*
 * Admin monitor that lists songs 12 per page with import and analysis progress, offering per-row
 * and bulk reanalysis. It sends an ADMIN_REQUEST with the current query and offset on build, on
 * search changes, on paging, when a batch arrives and every 20 ticks. Replies arrive through
 * accept, which replaces the rows and updates which row buttons are shown and clickable. The
 * static current holds the instance from buildGui until onClose or removed.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.AnalysisMonitor;
import de.dallelia.clublights.MediaPacket;
import de.dallelia.clublights.PreparedSongs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public final class AnalysisScreen extends AdaptiveScreen {
	public static AnalysisScreen current;
	public final BlockPos pos;
	private EditBox search;
	/**
	 * x and y are the top-left of the 920×550 panel. bulkCooldown counts ticks until the bulk
	 * button is usable again.
	 */
	private int x, y, offset, total, parallel = 1, counter, bulkCooldown;
	private String query = "";
	private Button all;
	private PreparedSongs.Batch batch;
	private List<AnalysisMonitor.Row> rows = List.of();
	private final List<Button> buttons = new ArrayList<>();

	public AnalysisScreen(BlockPos pos) {
		super(Component.translatable("block.clublights.analysis_monitor"), 940, 570);
		this.pos = pos.immutable();
	}

	/**
	 * Keeps the batch summary shown at the bottom and refreshes the list.
	 */
	public void acceptBatch(PreparedSongs.Batch value) { batch = value; request(); }

	private void request() { MediaClient.send(MediaPacket.message(MediaPacket.ADMIN_REQUEST, pos, "", query, 0, offset)); }

	public void accept(AnalysisMonitor.Page page) {
		// A null page or null rows is ignored, and the previous list stays visible.
		if (page == null || page.rows() == null) return;
		rows = page.rows();
		total = page.total();
		offset = page.offset();
		parallel = page.parallel();
		for (int i = 0; i < buttons.size(); i++) {
			Button b = buttons.get(i);
			b.visible = i < rows.size();
			// A row's button is hidden past the end of the list. It is disabled when the song is
			// unavailable or its analysis is in the analysis, planning or waiting state.
			b.active = b.visible && rows.get(i).available() && !Set.of("analysis", "planning", "waiting").contains(rows.get(i).analysisState());
		}
	}

	@Override
	protected void buildGui() {
		current = this;
		x = (width - 920) / 2;
		y = (height - 550) / 2;
		// buildGui runs again on every resize, so clearing the list keeps only the 12 newly
		// created row buttons in it.
		buttons.clear();
		search = addRenderableWidget(new EditBox(font, x + 12, y + 40, 505, 22, Component.translatable("clublights.analysis.search")));
		search.setMaxLength(120);
		// Restores the search text after a rebuild.
		search.setValue(query);
		// Each edit jumps back to the first page and requests again.
		search.setResponder(value -> {
			query = value;
			offset = 0;
			request();
		});
		addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose()).bounds(x + 780, y + 40, 125, 22).build());
		all = addRenderableWidget(Button.builder(Component.translatable("clublights.analysis.again_all"), button -> {
			MediaClient.send(MediaPacket.message(MediaPacket.ADMIN_REANALYSE_ALL, pos, "", "", 0, 0));
			// Disabled for 40 ticks. tick turns it back on when the count reaches 0.
			bulkCooldown = 40;
			button.active = false;
		}).bounds(x + 530, y + 40, 238, 22).build());
		all.setTooltip(Tooltip.create(Component.translatable("clublights.analysis.again_all_hint")));
		for (int i = 0; i < 12; i++) {
			int row = i;
			Button b = addRenderableWidget(Button.builder(Component.translatable("clublights.analysis.again"), rowButton -> {
				// Guard because the row list may have shrunk since this button was shown.
				if (row < rows.size()) {
					MediaClient.send(MediaPacket.message(MediaPacket.ADMIN_REANALYSE, pos, rows.get(row).id(), "", 0, 0));
					// Stays disabled until the next accept recomputes it from the row state.
					rowButton.active = false;
				}
			}).bounds(x + 780, y + 100 + i * 33, 125, 24).build());
			b.visible = false;
			buttons.add(b);
		}
		addRenderableWidget(Button.builder(Component.literal("<"), button -> {
			offset = Math.max(0, offset - 12);
			request();
		}).bounds(x + 12, y + 505, 60, 24).build());
		addRenderableWidget(Button.builder(Component.literal(">"), button -> {
			// Advances only when another page exists. With total 30, offset 24 stays 24, but a
			// request is still sent.
			if (offset + 12 < total) offset += 12;
			request();
		}).bounds(x + 80, y + 505, 60, 24).build());
		request();
	}

	@Override
	public void tick() {
		super.tick();
		if (bulkCooldown > 0) bulkCooldown--;
		// Recomputed every tick, so the cooldown alone controls this button.
		if (all != null) all.active = bulkCooldown == 0;
		// Polls every 20 ticks, which is once a second at the normal tick rate.
		if (++counter % 20 == 0) request();
	}

	private String t(String key) { return Component.translatable("clublights.analysis." + key).getString(); }

	@Override
	protected void drawGui(GuiGraphicsExtractor g, int mx, int my, float partial) {
		g.fill(x, y, x + 920, y + 550, 0xF018202C);
		g.text(font, UiText.t(title), x + 12, y + 12, -1);
		g.text(font, UiText.t(t("song")), x + 12, y + 80, 0xFF55DDEB);
		g.text(font, UiText.t(t("import")), x + 360, y + 80, 0xFF55DDEB);
		g.text(font, UiText.t(t("analysis")), x + 515, y + 80, 0xFF55DDEB);
		// No more than 12 rows are drawn, matching the 12 buttons.
		for (int i = 0; i < rows.size() && i < 12; i++) {
			AnalysisMonitor.Row r = rows.get(i);
			int yy = y + 106 + i * 33;
			g.fill(x + 10, yy - 5, x + 908, yy + 23, i % 2 == 0 ? 0xFF243140 : 0xFF202B38);
			g.text(font, UiText.t(font.plainSubstrByWidth(r.title(), 335)), x + 14, yy, -1);
			// The percentage guards against zero bytes: 3000 of 12000 gives 25 %. The state string
			// is used as a translation key suffix.
			String imported = r.importState().equals("complete") ? t("complete") : t(r.importState()) + " " + (r.bytes() == 0L ? 0L : r.imported() * 100L / r.bytes()) + " %";
			g.text(font, UiText.t(imported), x + 360, yy, 0xFFB7DEDA);
			// The percent is appended only strictly between 0 and 100.
			String analysis = t(r.analysisState()) + (r.analysisPercent() > 0 && r.analysisPercent() < 100 ? " " + r.analysisPercent() + " %" : "");
			g.text(font, UiText.t(analysis), x + 515, yy, r.analysisState().equals("error") ? 0xFFFF7777 : 0xFFB7DEDA);
			// The hovered row shows its full message in the status line.
			if (mx >= x + 10 && mx < x + 770 && my >= yy - 5 && my < yy + 23) g.text(font, UiText.t(font.plainSubstrByWidth(r.message(), 890)), x + 12, y + 493, 0xFFFFCC66);
		}
		if (batch != null) g.text(font, Component.translatable("clublights.analysis.batch_result", batch.scheduled(), batch.existing(), parallel), x + 12, y + 537, 0xFF83D6C1, false);
		// With offset 12 and total 30 this shows 13–24 / 30. An empty list shows 0–0 / 0.
		g.text(font, UiText.t((total == 0 ? 0 : offset + 1) + "–" + Math.min(total, offset + 12) + " / " + total + " | " + t("parallel") + ": " + parallel), x + 165, y + 513, 0xFFCBD5DF);
		renderWidgets(g, mx, my, partial);
	}

	@Override public void onClose() { current = null; super.onClose(); }
	@Override public void removed() { current = null; super.removed(); }
	@Override public boolean isPauseScreen() { return false; }
}
