/*
 * Editor screen for a motor block entity, with two layouts chosen by m.kind(). Kind 1 gets a
 * 900x600 show console with a scene pool, a paged cue list, a cue programmer, music settings and
 * playback keys. Any other kind gets a 520x310 panel with group, travel and speed fields plus
 * manual and attach keys. Actions check the text fields and send a MotorControl packet to the
 * server: the entity's position, a numeric action code, two numbers and a string. The console
 * edits local copies of the eight scenes and labels, taken from m.show once; rows holds the parsed
 * cues of the current slot, and remember() encodes them back before a slot switch, a rebuild or a
 * store.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.MotorControl;
import de.dallelia.clublights.MotorEntity;
import de.dallelia.clublights.MotorShow;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class MotorScreen extends AdaptiveScreen {
  private final MotorEntity m;
  private EditBox gr;
  private EditBox tv;
  private EditBox sp;
  private EditBox hd;
  private EditBox defv;
  private EditBox spn;
  private EditBox songMax;
  private EditBox songCh;
  private int x;
  private int y;
  private int slot;
  /**
   * -1 means no cue is selected; edit(false) then appends at the end and parallel() uses the last
   * row.
   */
  private int cue = -1;
  /**
   * Pages of nine rows: visible key i shows rows[page * 9 + i].
   */
  private int page;
  private String status = "rig.console.help";
  /**
   * Set after the first build so the copy from m.show happens only once; later rebuilds, such as
   * on resize, keep local edits.
   */
  private boolean open;
  /**
   * True while the current slot's draft differs from what was last stored; play() refuses to start
   * while it is set.
   */
  private boolean dirty;
  private Key song;
  private final List<MotorShow.Cue> rows = new ArrayList<>();
  private final List<Key> choices = new ArrayList<>();
  private final List<Key> visible = new ArrayList<>();
  /**
   * Encoded cue text per slot, indexed 0..7, while packets carry slot + 1.
   */
  private final String[] scenes = new String[8];
  private final String[] labels = new String[8];

  public MotorScreen(MotorEntity m) {
    super(
        Component.translatable(m.kind() == 0 ? "block.clublights.chain_hoist" : "rig.console.title"),
        m.kind() == 1 ? 900 : 520,
        m.kind() == 1 ? 600 : 310);
    this.m = m;
  }

  private Component t(String key) {
    return Component.translatable(key);
  }

  private String tr(String key) {
    return t(key).getString();
  }

  private Key key(String l, int px, int py, int w, int accent, Runnable r) {
    return addRenderableWidget(new Key(tr(l), px, py, w, accent, r));
  }

  private EditBox field(String l, int px, int py, int w, String value) {
    EditBox e = addRenderableWidget(new EditBox(font, x + px, y + py, w, 22, t(l)));
    // Scene names allow 40 characters; every other field allows 12.
    e.setMaxLength(l.equals("rig.scene.name") ? 40 : 12);
    e.setValue(value);
    return e;
  }

  @Override
  protected void buildGui() {
    // Widgets are recreated below, so the current rows and label are saved first; this is skipped
    // on the first build because rows is not loaded yet.
    if (open && m.kind() == 1) remember();
    // Centres the panel, e.g. a console on a 1280-wide screen gets x = (1280 - 900) / 2 = 190; Key
    // widgets read x and y when built, so this must come before them.
    x = (width - (m.kind() == 1 ? 900 : 520)) / 2;
    y = (height - (m.kind() == 1 ? 600 : 310)) / 2;
    if (!open) {
      System.arraycopy(m.show.scenes, 0, scenes, 0, 8);
      System.arraycopy(m.show.names, 0, labels, 0, 8);
      rows.addAll(MotorShow.parse(scenes[0]));
      open = true;
    }
    // A rebuild adds fresh keys, so the old references are dropped.
    choices.clear();
    visible.clear();
    if (m.kind() == 1) console();
    else motor();
  }

  private void motor() {
    gr = field("rig.group", 12, 77, 150, "" + m.group);
    tv = field("rig.travel", 180, 77, 150, "" + m.travel);
    sp = field("rig.speed", 348, 77, 160, "" + m.speed);
    key("rig.save", 12, 108, 496, 0xFF4DCBC2, this::settings);
    key("rig.up", 12, 148, 156, 0xFF43D969, () -> manual(1));
    key("rig.stop", 182, 148, 156, 0xFFEC5555, () -> manual(3));
    key("rig.down", 352, 148, 156, 0xFF459BED, () -> manual(2));
    key("rig.attach", 12, 188, 240, 0xFFD7B459, () -> packet(4));
    key("rig.release", 268, 188, 240, 0xFFD7B459, () -> packet(5));
    key("gui.done", 384, 274, 124, 0xFF77818B, this::onClose);
  }

  private void console() {
    key("gui.done", 804, 12, 84, 0xFF77818B, this::onClose);
    // On a rebuild, a field keeps its typed text; on the first build it starts from the entity's
    // values.
    sp = field("rig.speed", 704, 44, 98, sp == null ? "" + m.speed : sp.getValue());
    key("rig.save", 812, 44, 76, 0xFF4DCBC2, this::settings);

    for (int i = 0; i < 8; i++) {
      int s = i;
      choices.add(key("rig.scene", 20, 110 + i * 30, 138, 0xFF4DCBC2, () -> choose(s)));
    }
    spn = field("rig.scene.name", 190, 82, 260, labels[slot]);
    key("rig.scene.rename", 460, 82, 118, 0xFF4DCBC2, () -> {
      labels[slot] = spn.getValue();
      dirty = true;
    });

    for (int i = 0; i < 9; i++) {
      int row = i;
      // The index is computed at click time, so paging changes which cue the same key picks
      // without a rebuild.
      visible.add(key("rig.cue", 190, 146 + i * 25, 388, 0xFF8E88D9, () -> select(page * 9 + row)));
    }
    key("rig.previous", 190, 383, 76, 0xFF77818B, () -> {
      if (page > 0) page--;
    });
    key("rig.next", 274, 383, 76, 0xFF77818B, () -> {
      // Advances only while rows remain past this page: with 10 rows, page 0 moves to 1 (9 < 10),
      // and page 1 stops (18 < 10 is false).
      if ((page + 1) * 9 < rows.size()) page++;
    });
    key("rig.cue.up", 364, 383, 102, 0xFF8E88D9, () -> move(-1));
    key("rig.cue.down", 474, 383, 104, 0xFF8E88D9, () -> move(1));

    gr = field("rig.group", 616, 115, 260, gr == null ? "" + m.group : gr.getValue());
    tv = field("rig.travel", 616, 162, 260, tv == null ? "" + m.travel : tv.getValue());
    defv = field("rig.global", 616, 209, 260, defv == null ? "0" : defv.getValue());
    hd = field("rig.hold", 616, 256, 260, hd == null ? "0" : hd.getValue());
    key("rig.add", 616, 292, 126, 0xFF4DCBC2, () -> edit(false));
    key("rig.update", 750, 292, 126, 0xFF8E88D9, () -> edit(true));
    key("rig.parallel.add", 616, 322, 126, 0xFF4DCBC2, this::parallel);
    key("rig.delete", 750, 322, 126, 0xFFEC5555, this::delete);
    key("rig.store", 616, 352, 260, 0xFFD7B459, this::store);

    songMax = field("rig.music.max", 160, 439, 100, songMax == null ? "" + m.music.maximum[1] : songMax.getValue());
    songCh = field("rig.music.channel", 400, 439, 90, songCh == null ? "" + m.music.channel : songCh.getValue());
    // The label is fixed text; tick() recolours the accent from the entity's music state.
    song = addRenderableWidget(new Key("Music mode", 620, 439, 256, m.music.globalEnabled() ? 0xFF43D969 : 0xFFEC5555,
        () -> music(!m.music.globalEnabled())));

    key("rig.play", 20, 526, 140, 0xFF43D969, () -> play(false));
    key("rig.loop", 170, 526, 140, 0xFF4DCBC2, () -> play(true));
    key("rig.stop.show", 320, 526, 140, 0xFFEC5555, () -> {
      send(9, slot + 1, 0, 0, "");
      status = "rig.status.stopped";
    });
    key("rig.up", 530, 526, 106, 0xFF43D969, () -> manual(1));
    key("rig.stop", 650, 526, 106, 0xFFEC5555, () -> manual(3));
    key("rig.down", 770, 526, 106, 0xFF459BED, () -> manual(2));
  }

  /**
   * Channel must be 1..512 and the maximum 0..MAX_DROP; action 14 carries the maximum as travel, 1
   * or 0 as speed for on or off, and the channel as text. Parse failures are
   * NumberFormatException, which extends IllegalArgumentException, so they land in the same catch.
   */
  private void music(boolean on) {
    try {
      int c = integer(songCh);
      double v = number(songMax);
      if (c < 1 || c > 512 || !Double.isFinite(v) || v < 0 || v > MotorEntity.MAX_DROP) throw new IllegalArgumentException();
      send(14, 0, v, on ? 1 : 0, "" + c);
      status = "rig.status.sent";
    } catch (IllegalArgumentException e) {
      status = "rig.error.input";
    }
  }

  private int integer(EditBox e) {
    return Integer.parseInt(e.getValue());
  }

  private double number(EditBox e) {
    // Accepts a comma as the decimal mark, so "1,5" reads as 1.5.
    return Double.parseDouble(e.getValue().replace(',', '.'));
  }

  private void send(int action, int number, double travel, double speed, String show) {
    ClientPacketDistributor.sendToServer(new MotorControl(
        m.getBlockPos(), action, number, travel, speed, show));
  }

  /**
   * Group must be 1..32, travel 0..MAX_DROP, and speed 0.1..2; it sends action 0 and returns false
   * on bad input so callers stop before sending their own action.
   */
  private boolean settings() {
    try {
      int g = integer(gr);
      double tr = number(tv);
      double sd = number(sp);
      if (g < 1 || g > 32 || !Double.isFinite(tr) || tr < 0 || tr > MotorEntity.MAX_DROP
          || !Double.isFinite(sd) || sd < 0.1 || sd > 2) throw new IllegalArgumentException();
      send(0, g, tr, sd, "");
      status = "rig.status.sent";
      return true;
    } catch (IllegalArgumentException e) {
      status = "rig.error.input";
      return false;
    }
  }

  private void manual(int action) {
    // Stop sends action 12 with only the group, so it still works when the travel or speed fields
    // hold invalid text.
    if (action == 3) {
      try {
        int g = integer(gr);
        if (g < 1 || g > 32) throw new IllegalArgumentException();
        send(12, g, 0, 0, "");
        status = "rig.status.stopped";
      } catch (IllegalArgumentException e) {
        status = "rig.error.input";
      }
      return;
    }
    // Up and down first push the settings, then send action 1 or 2 with the same values.
    if (!settings()) return;
    send(action, integer(gr), number(tv), number(sp), "");
  }

  private void packet(int action) {
    if (!settings()) return;
    send(action, integer(gr), number(tv), number(sp), "");
  }

  private String encode() {
    return MotorShow.encode(rows);
  }

  /**
   * In the non-console layout spn is null and only the scene text is saved.
   */
  private void remember() {
    scenes[slot] = encode();
    if (spn != null) labels[slot] = spn.getValue();
  }

  /**
   * The current slot is saved first so switching does not lose its edits; dirty is then recomputed
   * against the strings the entity holds for the new slot.
   */
  private void choose(int next) {
    remember();
    slot = next;
    rows.clear();
    rows.addAll(MotorShow.parse(scenes[slot]));
    spn.setValue(labels[slot]);
    cue = -1;
    page = 0;
    dirty = !scenes[slot].equals(m.show.scenes[slot]) || !labels[slot].equals(m.show.names[slot]);
    status = "rig.console.help";
  }

  /**
   * Hold is kept in ticks and shown in seconds, e.g. hold 40 appears as "2.0".
   */
  private void select(int index) {
    if (index < 0 || index >= rows.size()) return;
    cue = index;
    MotorShow.Cue c = rows.get(index);
    gr.setValue("" + c.group());
    tv.setValue("" + c.height());
    defv.setValue("" + c.speed());
    hd.setValue("" + c.hold() / 20.0);
  }

  /**
   * Hold seconds become ticks, rounded: 1.26 s gives 25.2, then 25; more than 600 s is rejected.
   * Group, height and speed are only parsed here.
   */
  private MotorShow.Cue input(boolean parallel) {
    double h = number(hd);
    if (!Double.isFinite(h) || h < 0 || h > 600) throw new IllegalArgumentException();
    return new MotorShow.Cue(integer(gr), number(tv), number(defv), (int)Math.round(h * 20), parallel);
  }

  /**
   * If parse throws, rows is untouched, because it is replaced only after the check.
   */
  private void replaceDraft(List<MotorShow.Cue> next, int selected) {
    // Round-trip through the show format to validate the draft before applying it
    MotorShow.parse(MotorShow.encode(next));
    rows.clear();
    rows.addAll(next);
    cue = selected;
    // The page follows the selection: cue 20 gives page 2, and cue -1 gives -1 / 9 = 0 in Java
    // integer division.
    page = Math.max(0, cue / 9);
    dirty = true;
    // Keeps scenes[slot] in step with rows at once, so choose() and store() see the edit.
    remember();
    status = "rig.unsaved";
  }

  private void edit(boolean replace) {
    try {
      List<MotorShow.Cue> next = new ArrayList<>(rows);
      if (replace) {
        // Update with no valid selection is reported as an input error.
        if (cue < 0 || cue >= rows.size()) throw new IllegalArgumentException();
        // Keeps the replaced cue's parallel flag so its place in a parallel block does not change.
        next.set(cue, input(rows.get(cue).parallel()));
        replaceDraft(next, cue);
      } else {
        // New cues go at MotorShow.end for the selected cue, or after the last row when none is
        // selected.
        int at = cue < 0 ? rows.size() : MotorShow.end(rows, cue);
        next.add(at, input(false));
        replaceDraft(next, at);
      }
    } catch (IllegalArgumentException e) {
      status = "rig.error.input";
    }
  }

  private void parallel() {
    try {
      if (rows.isEmpty()) throw new IllegalArgumentException();
      // With nothing selected the new parallel cue attaches to the last row; with no rows at all
      // there is nothing to attach to, so it fails first.
      int base = MotorShow.end(rows, cue < 0 ? rows.size() - 1 : cue);
      List<MotorShow.Cue> next = new ArrayList<>(rows);
      next.add(base, input(true));
      replaceDraft(next, base);
    } catch (IllegalArgumentException e) {
      status = "rig.error.parallel";
    }
  }

  private void delete() {
    if (cue < 0 || cue >= rows.size()) return;
    List<MotorShow.Cue> next = new ArrayList<>(rows);
    boolean primary = !next.get(cue).parallel();
    next.remove(cue);
    // When a non-parallel cue is deleted and the next row is parallel, that row loses its flag, so
    // the remaining block still starts with a non-parallel cue.
    if (primary && cue < next.size() && next.get(cue).parallel()) {
      MotorShow.Cue first = next.get(cue);
      next.set(cue, new MotorShow.Cue(first.group(), first.height(), first.speed(), first.hold(), false));
    }
    // The selection stays at the same index, clamped: 5 rows with cue 4 leave 4 rows and cue 3,
    // and deleting the only row leaves -1.
    replaceDraft(next, Math.min(cue, next.size() - 1));
    // Refills the programmer fields from whichever cue now holds the selection.
    if (cue >= 0) select(cue);
  }

  private void move(int direction) {
    if (cue < 0) return;
    // The whole block from MotorShow.first to MotorShow.end moves together, so parallel cues stay
    // with their leading cue.
    int start = MotorShow.first(rows, cue);
    int stop = MotorShow.end(rows, cue);
    if (direction < 0 && start == 0 || direction > 0 && stop == rows.size()) return;
    List<MotorShow.Cue> next = new ArrayList<>(rows);
    List<MotorShow.Cue> block = new ArrayList<>(next.subList(start, stop));
    next.subList(start, stop).clear();
    // The target comes from the unshortened rows list, less the block length when moving down:
    // block [3,5) with end(rows, 5) = 7 goes to 7 - 2 = 5, after the following block.
    int insert = direction < 0 ? MotorShow.first(rows, start - 1)
        : MotorShow.end(rows, stop) - (stop - start);
    next.addAll(insert, block);
    // The selected cue keeps its offset inside the moved block.
    replaceDraft(next, insert + cue - start);
  }

  private void store() {
    remember();
    // The label is sent as action 11, then the scene as action 6, each with the 1-based slot
    // number.
    send(11, slot + 1, 0, 0, labels[slot]);
    send(6, slot + 1, 0, 0, scenes[slot]);
    dirty = false;
    status = "rig.status.sent";
  }

  /**
   * Playback needs the stored scene to match the draft; it pushes the settings first, then sends 8
   * to loop or 7 to play once.
   */
  private void play(boolean loop) {
    if (dirty) {
      status = "rig.unsaved";
      return;
    }
    if (settings()) send(loop ? 8 : 7, slot + 1, 0, 0, "");
  }

  @Override
  public void tick() {
    super.tick();
    if (song != null) song.accent = m.music.globalEnabled() ? 0xFF43D969 : 0xFFEC5555;
    for (int i = 0; i < choices.size(); i++) {
      Key b = choices.get(i);
      b.chosen = i == slot;
      // A blank label falls back to the generic scene text, e.g. slot index 2 shows "03  " plus
      // that text.
      b.setMessage(Component.literal(String.format(Locale.ROOT, "%02d  %s",
          i + 1,
          labels[i].isBlank() ? tr("rig.scene") : labels[i])));
    }
    for (int i = 0; i < visible.size(); i++) {
      int index = page * 9 + i;
      Key b = visible.get(i);
      b.active = index < rows.size();
      b.chosen = cue == index;
      if (index >= rows.size()) {
        b.setMessage(Component.literal(""));
        continue;
      }
      MotorShow.Cue c = rows.get(index);
      // A speed of 0.0 is shown with the short global label instead of a number.
      String speed = c.speed() == 0.0 ? tr("rig.global.short") : String.format(Locale.ROOT, "%.1f", c.speed());
      // A "+" marks a parallel cue; hold ticks are shown as seconds.
      b.setMessage(Component.literal(String.format(Locale.ROOT, "%02d%s G%02d      %5.2f m       %s       %.1f s",
          MotorShow.step(rows, index), c.parallel() ? "+" : " ", c.group(), c.height(), speed, c.hold() / 20.0)));
    }
  }

  /**
   * Button drawn with an accent underline and a highlight for the selected scene or cue.
   */
  private class Key extends Button {
    int accent;
    boolean chosen;

    Key(String l, int px, int py, int w, int color, Runnable r) {
      super(x + px, y + py, w, 22, Component.literal(l), b -> r.run(), DEFAULT_NARRATION);
      accent = color;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float pt) {
      // The background is chosen in order: inactive, then chosen, then hovered, then plain.
      g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), !active ? 0xFF20242C
          : chosen ? 0xFF515329 : isHovered() ? 0xFF454B56 : 0xFF2A303A);
      g.fill(getX(), getY() + 20, getX() + getWidth(), getY() + 22, accent);
      // The label is cut to fit the width less 8 pixels; hovering shows the full text as a
      // tooltip.
      g.text(font, Component.literal(font.plainSubstrByWidth(getMessage().getString(), getWidth() - 8)),
          getX() + 4, getY() + 6, active ? 0xFFE5EAF0 : 0xFF777F8C);
      if (isHovered()) g.setTooltipForNextFrame(font, List.of(getMessage()), Optional.empty(), ItemStack.EMPTY, mx, my);
    }
  }

  private void text(GuiGraphicsExtractor g, String key, int px, int py, int color) {
    g.text(font, t(key), x + px, y + py, color);
  }

  private void panel(GuiGraphicsExtractor g, int px, int py, int w, int h) {
    g.fill(x + px, y + py, x + px + w, y + py + h, 0xFF202630);
  }

  @Override
  protected void drawGui(GuiGraphicsExtractor g, int mx, int my, float pt) {
    if (m.kind() != 1) {
      g.fill(x, y, x + 520, y + 310, 0xF018202C);
      g.text(font, title, x + 12, y + 14, 0xFFFFFFFF);
      text(g, "rig.group", 12, 60, 0xFFDDEEFF);
      text(g, "rig.travel", 180, 60, 0xFFDDEEFF);
      text(g, "rig.speed", 348, 60, 0xFFDDEEFF);
      g.text(font, Component.translatable("rig.height",
          String.format(Locale.ROOT, "%.2f", m.drop)), x + 12, y + 230, 0xFF88DDAA);
      text(g, status, 12, 248, 0xFFFFBB66);
      renderWidgets(g, mx, my, pt);
      return;
    }

    g.fill(x, y, x + 900, y + 600, 0xF0141820);
    g.fill(x + 8, y + 8, x + 892, y + 36, 0xFF303944);
    g.text(font, title, x + 16, y + 17, 0xFFFFFFFF);
    text(g, "rig.speed", 532, 51, 0xFF9EC9D5);
    g.text(font, Component.translatable("rig.group.height",
        String.format(Locale.ROOT, "%.2f", m.groupHeight), m.groupCount), x + 20, y + 51, 0xFF88DDAA);

    panel(g, 12, 76, 154, 330);
    panel(g, 180, 76, 410, 330);
    panel(g, 604, 76, 284, 330);
    text(g, "rig.scene.pool", 20, 87, 0xFF4DCBC2);
    text(g, "rig.programmer", 616, 87, 0xFF4DCBC2);
    text(g, "rig.group", 616, 100, 0xFFE5EAF0);
    text(g, "rig.travel", 616, 147, 0xFFE5EAF0);
    text(g, "rig.global", 616, 194, 0xFFE5EAF0);
    text(g, "rig.hold", 616, 241, 0xFFE5EAF0);
    text(g, "rig.cue.header", 190, 128, 0xFF9EC9D5);
    g.text(font, Component.translatable("rig.steps", rows.size()), x + 20, y + 362, 0xFFAABBCC);

    panel(g, 12, 414, 876, 76);
    text(g, "rig.music.max", 20, 445, 0xFF9EC9D5);
    text(g, "rig.music.channel", 285, 445, 0xFF9EC9D5);
    g.text(font, Component.literal("43°"), x + 520, y + 445, 0xFF88DDAA);
    // Unsaved edits take priority over the last status message.
    g.text(font, Component.literal(font.plainSubstrByWidth(tr(dirty ? "rig.unsaved" : status), 850)), x + 20, y + 473,
        0xFFEFC779);

    panel(g, 12, 498, 876, 88);
    text(g, "rig.executor", 20, 509, 0xFF4DCBC2);
    text(g, "rig.manual", 530, 509, 0xFF9EC9D5);
    if (m.show.playing) {
      // Shows the playing slot as 1-based, the step of the current index within the entity's
      // stored scene, and the wait converted from ticks to seconds.
      g.text(font, Component.translatable("rig.playback",
          m.show.slot + 1,
          m.show.playing ? MotorShow.step(MotorShow.parse(m.show.scenes[m.show.slot]), m.show.index) : 0,
          m.show.wait / 20.0), x + 20, y + 565, 0xFF88DDAA);
    } else {
      g.text(font, Component.literal(font.plainSubstrByWidth(tr(m.status), 850)), x + 20, y + 565, 0xFF9CA6B3);
    }
    renderWidgets(g, mx, my, pt);
  }

  @Override
  public boolean isPauseScreen() {
    return false;
  }
}
