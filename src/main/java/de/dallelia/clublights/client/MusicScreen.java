/*
 * A Minecraft client screen for an audio device block entity. It sets the device's XLR channel,
 * and on a music desk it also drives playback, automix and fade settings, a filtered and paged
 * song catalog, and importing of local MP3 files. init computes the layout from the window size
 * and stores the geometry in fields that extractRenderState reuses every frame. Each frame, the
 * render pass refreshes button labels, highlight and active flags and song rows from the desk
 * state and from MediaClient and MusicClient. Commands leave as AudioControl or MixControl packets
 * or as MediaClient calls; speakers get only the channel field, SET, WIRE and a close button.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.AudioControl;
import de.dallelia.clublights.AudioDeviceEntity;
import de.dallelia.clublights.ClubText;
import de.dallelia.clublights.MediaLibrary;
import de.dallelia.clublights.MixControl;
import de.dallelia.clublights.MusicDeskEntity;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Util;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** DJ console and XLR speaker screen with library browser and local MP3 import. */
public final class MusicScreen extends Screen {
  private static final int CYAN = 0xFF4DCCEC;
  private static final int ORANGE = 0xFFFFAE55;
  private static final int MUTED = 0xFF99A6B9;
  private final AudioDeviceEntity device;
  private EditBox channel;
  private EditBox search;
  private String query = "";
  /**
   * The catalog cache is compared by reference with MediaClient.catalog. Filtering therefore
   * reruns only when that list object is replaced or the query text changes.
   */
  private String cachedQuery = "";
  private List<MediaLibrary.Song> cachedCatalog = List.of();
  private List<MediaLibrary.Song> filtered = List.of();
  private int left;
  private int top;
  private int panelWidth;
  private int panelHeight;
  /**
   * Zero-based page into filtered; songs() clamps it to the last existing page.
   */
  private int page;
  private int localIndex;
  private int deckHeight;
  private int transportY;
  private int rowTop;
  /**
   * Y offset from top just below the last song row; the pager and the import controls are placed
   * relative to it.
   */
  private int tail;
  private String status = "";
  /**
   * System.nanoTime of the last library request; it throttles the requests made while rendering to
   * one per two seconds.
   */
  private long lastShowPoll;
  private boolean compact;
  private List<Path> local = List.of();
  private DJButton[] rows;
  private DJButton localButton;
  private DJButton allButton;
  private DJButton mixButton;
  private DJButton fadeButton;
  private DJButton previousPage;
  private DJButton nextPage;

  /**
   * The accent and selected fields are mutable, so the render pass can recolour song rows and the
   * automix button each frame without rebuilding widgets.
   */
  private final class DJButton extends Button {
    int accent;
    boolean selected;

    DJButton(String text, int x, int y, int w, int accent, Runnable action) {
      super(x, y, w, 20, ClubText.component(text), press -> action.run(), DEFAULT_NARRATION);
      this.accent = accent;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float delta) {
      int x = getX();
      int y = getY();
      int w = getWidth();
      int h = getHeight();
      boolean hover = isHoveredOrFocused();
      // An inactive button always gets the darkest fill; for an active one, selected takes
      // precedence over hover.
      g.fill(x, y, x + w, y + h, active ? (selected ? 0xFF273C50 : (hover ? 0xFF354253 : 0xFF222C3B)) : 0xFF181F2A);
      g.fill(x, y, x + 2, y + h, active ? accent : 0xFF394252);
      g.fill(x + 2, y, x + w, y + 1, hover ? accent : 0xFF465267);
      setFGColor(active ? (selected ? accent : 0xFFE2E9F3) : 0xFF657184);
      extractDefaultLabel(g.textRendererForWidget(this, GuiGraphicsExtractor.HoveredTextEffects.NONE));
    }
  }

  private DJButton button(String text, int x, int y, int w, int accent, Runnable action) {
    // Widths are floored at 16, so formulas such as (w - 158) / 2 that shrink or go negative in
    // narrow windows still yield clickable buttons.
    return addRenderableWidget(new DJButton(text, x, y, Math.max(16, w), accent, action));
  }

  public MusicScreen(AudioDeviceEntity device) {
    super(ClubText.component(device instanceof MusicDeskEntity ? "CLUBLIGHTS  /  DJ CONSOLE" : "CLUBLIGHTS  /  XLR SPEAKER"));
    this.device = device;
  }

  /**
   * Action codes used by this screen are 0 for SET, 1 for play/next, 2 for stop and 3 for eject.
   * The channel text must parse to a number from 1 to 512.
   */
  private void send(int action) {
    try {
      int channelNumber = Integer.parseInt(channel.getValue());
      if (channelNumber < 1 || channelNumber > 512) {
        // NumberFormatException extends IllegalArgumentException, so text like "abc", an empty
        // field or a value like 600 all land in the same catch, and no packet is sent.
        throw new IllegalArgumentException();
      }
      ClientPacketDistributor.sendToServer(
          new AudioControl(device.getBlockPos(), channelNumber, action));
      status = action == 1 ? "Wiedergabe angefordert." : "Gesendet.";
    } catch (IllegalArgumentException exception) {
      status = "XLR-Kanal muss 1..512 sein.";
    }
  }

  /**
   * Shows the path relative to the import folder with backslashes turned into slashes, e.g.
   * sets\intro.mp3 becomes sets/intro.mp3.
   */
  private String localName() {
    return local.isEmpty() ? "Keine MP3 gefunden"
        : MediaClient.imports().relativize(local.get(localIndex)).toString().replace('\\', '/');
  }

  private void scan() {
    local = MediaClient.localFiles();
    // Resetting to 0 keeps localIndex inside the new list, which may be shorter than the old one.
    localIndex = 0;
    status = local.size() + " lokale MP3 gefunden (inkl. Unterordner).";
  }

  /**
   * The query is lowercased and split on whitespace. A song passes only if its lowercased title
   * contains every term, in any order, so "deep house" matches "House of Deep". A blank query
   * gives no terms, so every song passes.
   */
  private List<MediaLibrary.Song> songs() {
    if (cachedCatalog != MediaClient.catalog || !cachedQuery.equals(query)) {
      cachedCatalog = MediaClient.catalog;
      cachedQuery = query;
      String normal = query.strip().toLowerCase(Locale.ROOT);
      String[] terms = normal.isEmpty() ? new String[0] : normal.split("\\s+");
      filtered = cachedCatalog.stream().filter(song -> {
        String title = song.title().toLowerCase(Locale.ROOT);
        for (String term : terms) {
          if (!title.contains(term)) {
            return false;
          }
        }
        return true;
      }).toList();
    }
    // Clamps page to the last page; with 7 rows and 15 songs, (15 - 1) / 7 = 2. With no songs, (0
    // - 1) / 7 truncates to 0 in Java. This depends on rows already being allocated by init.
    page = Math.min(page, Math.max(0, (filtered.size() - 1) / rows.length));
    return filtered;
  }

  @Override
  protected void init() {
    boolean musicDesk = device instanceof MusicDeskEntity;
    // The desk panel is up to 760 wide and the speaker panel 360, both capped at the window width
    // minus a 20px margin.
    panelWidth = Math.min(musicDesk ? 760 : 360, width - 20);
    left = (width - panelWidth) / 2;
    compact = height < 430;
    deckHeight = height < 320 ? 32 : compact ? 54 : 84;
    transportY = 51 + deckHeight + 6;
    rowTop = transportY + 51;
    // Fits 22px rows between rowTop and the window bottom, less a 16px margin and 97px for the
    // pager and import block, then clamps to 1..7. For a window height of 480: deckHeight 84,
    // transportY 141, rowTop 192, and (480 - 16 - 192 - 97) / 22 = 7 rows.
    int visibleRows = Math.clamp((height - 16 - rowTop - 97) / 22, 1, 7);
    rows = new DJButton[visibleRows];
    tail = rowTop + visibleRows * 22 + 3;
    panelHeight = musicDesk ? tail + 94 : 168;
    top = Math.max(4, (height - panelHeight) / 2);
    int w = panelWidth;
    button("WIRE", left + w - 68, top + 5, 60, CYAN,
        () -> minecraft.gui.setScreen(new InfrastructureScreen(device)));
    channel = addRenderableWidget(new EditBox(font, left + 40, top + 26, 42, 18,
        ClubText.component("XLR-Kanal")));
    channel.setMaxLength(3);
    channel.setValue(Integer.toString(device.channel));
    button("SET", left + 88, top + 25, 42, CYAN, () -> send(0));
    // Speakers return here, so the desk-only widget fields stay null. extractRenderState touches
    // them only inside its MusicDeskEntity branch.
    if (!musicDesk) {
      button("Schliessen", left + 8, top + 100, w - 16, CYAN, this::onClose);
      return;
    }
    // Sends the inverted automix flag with the current fade time. The label is updated later from
    // the desk state, not here.
    mixButton = button("AUTOMIX", left + 138, top + 25, Math.max(65, (w - 158) / 2), CYAN, () -> {
      MusicDeskEntity desk = (MusicDeskEntity) device;
      ClientPacketDistributor.sendToServer(new MixControl(device.getBlockPos(), !desk.autoMix, desk.mixSeconds));
    });
    fadeButton = button("FADE", left + 144 + (w - 158) / 2, top + 25, (w - 158) / 2, ORANGE, () -> {
      MusicDeskEntity desk = (MusicDeskEntity) device;
      // Fade steps through this table and wraps from 30 back to 2, e.g. 8 becomes 12. A value that
      // is not in the table leaves next at 0, which sends 2.
      int[] times = {2, 4, 8, 12, 20, 30};
      int next = 0;
      for (int index = 0; index < times.length; index++) {
        if (times[index] == desk.mixSeconds) {
          next = (index + 1) % times.length;
        }
      }
      ClientPacketDistributor.sendToServer(new MixControl(device.getBlockPos(), desk.autoMix, times[next]));
    });
    // Four transport buttons share the panel width minus 34px: 8px margins on both sides plus
    // three 6px gaps.
    int buttonWidth = (w - 34) / 4;
    button("PLAY / NEXT", left + 8, top + transportY, buttonWidth, CYAN, () -> send(1));
    button("STOP", left + 14 + buttonWidth, top + transportY, buttonWidth, 0xFFED697C, () -> send(2));
    button("VINYL", left + 20 + buttonWidth * 2, top + transportY, buttonWidth, ORANGE,
        () -> MediaClient.select(device.getBlockPos(), ""));
    button("EJECT", left + 26 + buttonWidth * 3, top + transportY, buttonWidth, ORANGE, () -> send(3));
    search = addRenderableWidget(new EditBox(font, left + 8, top + rowTop - 25, w - 58, 20,
        ClubText.component("Musik suchen")));
    search.setMaxLength(120);
    search.setHint(ClubText.component("LIBRARY  /  Titel oder Ordner suchen ..."));
    search.setValue(query);
    // Each edit returns to page 0 and refilters at once.
    search.setResponder(value -> { query = value; page = 0; songs(); });
    button("X", left + w - 44, top + rowTop - 25, 36, MUTED, () -> search.setValue(""));
    for (int row = 0; row < rows.length; row++) {
      int rowIndex = row;
      rows[row] = button("", left + 8, top + rowTop + row * 22, w - 16, CYAN, () -> {
        // The clicked row is mapped to an absolute index and rechecked against the current list,
        // which may have changed since the row was drawn.
        int songIndex = page * rows.length + rowIndex;
        List<MediaLibrary.Song> shown = songs();
        if (songIndex < shown.size()) {
          MediaClient.select(device.getBlockPos(), shown.get(songIndex).id());
        }
      });
    }
    previousPage = button("<", left + 8, top + tail, 28, MUTED, () -> page = Math.max(0, page - 1));
    nextPage = button(">", left + 42, top + tail, 28, MUTED,
        () -> { if ((page + 1) * rows.length < songs().size()) page++; });
    button("REFRESH", left + 76, top + tail, 76, MUTED,
        () -> MediaClient.library(device.getBlockPos()));
    // Scans before the local-file button is built, so its label and active state are valid on the
    // first frame.
    scan();
    int importWidth = Math.min(126, w / 3);
    localButton = button("", left + 8, top + tail + 36, w - importWidth - 22, MUTED, () -> {
      if (!local.isEmpty()) localIndex = (localIndex + 1) % local.size();
    });
    button("IMPORT MP3", left + w - importWidth - 8, top + tail + 36, importWidth, ORANGE,
        () -> { if (!local.isEmpty()) MediaClient.importFile(device.getBlockPos(), local.get(localIndex)); });
    button("ORDNER", left + 8, top + tail + 60, buttonWidth, MUTED,
        () -> Util.getPlatform().openFile(MediaClient.imports().toFile()));
    button("SCAN", left + 14 + buttonWidth, top + tail + 60, buttonWidth, MUTED, this::scan);
    allButton = button("IMPORT ALL", left + 20 + buttonWidth * 2, top + tail + 60, buttonWidth, ORANGE,
        () -> MediaClient.importAll(device.getBlockPos()));
    button("CLOSE", left + 26 + buttonWidth * 3, top + tail + 60, buttonWidth, MUTED, this::onClose);
    // Requests the library once when the screen opens; later requests come from the two-second
    // poll.
    MediaClient.library(device.getBlockPos());
  }

  private void text(GuiGraphicsExtractor graphics, String value, int x, int y, int width, int color) {
    // Text is clipped to the given pixel width; a negative width is treated as 0.
    graphics.text(font, UiText.t(font.plainSubstrByWidth(value, Math.max(0, width))), x, y, color);
  }

  /**
   * Linear search of the catalog by id; the fallback covers ids not in the catalog, such as
   * records.
   */
  private String titleFor(String id, String fallback) {
    return MediaClient.catalog.stream().filter(song -> song.id().equals(id))
        .map(MediaLibrary.Song::title).findFirst().orElse(fallback);
  }

  private static String time(double seconds) {
    // Negative times show as 00:00, and fractions are truncated, e.g. 125.7 gives 02:05.
    int whole = (int) Math.max(0, seconds);
    return String.format(Locale.ROOT, "%02d:%02d", whole / 60, whole % 60);
  }

  /**
   * Each filled circle is drawn one scanline at a time, with half-width sqrt(r² - dy²): an outer
   * rim, a dark face 2px smaller, and a centre label of radius/3 (at least 3). The marker dot
   * circles at radius - 5 with angle seconds × π, so it makes one turn per two seconds of
   * playback.
   */
  private void disc(GuiGraphicsExtractor graphics, int cx, int cy, int radius, int color, double seconds) {
    for (int dy = -radius; dy <= radius; dy++) {
      int dx = (int) Math.sqrt(radius * radius - dy * dy);
      graphics.fill(cx - dx, cy + dy, cx + dx + 1, cy + dy + 1, 0xFF465369);
    }
    for (int dy = -radius + 2; dy <= radius - 2; dy++) {
      int dx = (int) Math.sqrt((radius - 2) * (radius - 2) - dy * dy);
      graphics.fill(cx - dx, cy + dy, cx + dx + 1, cy + dy + 1, 0xFF141C28);
    }
    int centre = Math.max(3, radius / 3);
    for (int dy = -centre; dy <= centre; dy++) {
      int dx = (int) Math.sqrt(centre * centre - dy * dy);
      graphics.fill(cx - dx, cy + dy, cx + dx + 1, cy + dy + 1, color);
    }
    double angle = seconds * Math.PI;
    int dotX = cx + (int) (Math.sin(angle) * (radius - 5));
    int dotY = cy - (int) (Math.cos(angle) * (radius - 5));
    graphics.fill(dotX - 1, dotY - 1, dotX + 2, dotY + 2, 0xFFF1F6FB);
  }

  private void deck(GuiGraphicsExtractor graphics, int x, int y, int w, int h, String name,
      String title, MusicClient.Playback playback, int accent, String status) {
    graphics.fill(x, y, x + w, y + h, 0xFF101722);
    graphics.fill(x, y, x + w, y + 2, accent);
    // A turntable is drawn only on decks at least 50 high and wider than 200. Its diameter is h -
    // 8, and the text column moves right by that amount.
    int disk = h >= 50 && w > 200 ? h - 8 : 0;
    if (disk > 0) {
      disc(graphics, x + disk / 2 + 5, y + h / 2, disk / 2 - 3, accent, playback == null ? 0 : playback.seconds());
    }
    int textX = x + 8 + disk;
    int textW = w - 16 - disk;
    text(graphics, name, textX, y + 6, textW, accent);
    text(graphics, title, textX, y + 18, textW, 0xFFEAF0F8);
    if (h >= 50) {
      text(graphics, playback == null ? status : time(playback.seconds()) + " / " + time(playback.duration()), textX, y + 31, textW, MUTED);
    }
    if (h >= 75) {
      text(graphics, status, textX, y + 47, textW, MUTED);
    }
    int pathY = y + h - 5;
    graphics.fill(textX, pathY, x + w - 8, pathY + 2, 0xFF354356);
    if (playback != null && playback.duration() > 0) {
      // The progress bar fills the share of textW given by seconds / duration, clamped to 0..1; 90
      // s of 180 fills half.
      graphics.fill(textX, pathY, textX + (int) (textW * Math.clamp(playback.seconds() / playback.duration(), 0.0, 1.0)), pathY + 2, accent);
    }
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    int w = panelWidth;
    graphics.fill(left - 2, top - 2, left + w + 2, top + panelHeight + 2, 0xFF3D485D);
    graphics.fill(left, top, left + w, top + panelHeight, 0xF50D131D);
    graphics.fill(left, top, left + w, top + 21, 0xFF202A39);
    text(graphics, title.getString(), left + 8, top + 7, w - 16, 0xFFE9F2FC);
    text(graphics, "XLR", left + 8, top + 31, 30, MUTED);
    if (device instanceof MusicDeskEntity desk) {
      // While a desk screen is open, the library is requested again every two seconds.
      if (System.nanoTime() - lastShowPoll > 2_000_000_000L) {
        lastShowPoll = System.nanoTime();
        MediaClient.library(device.getBlockPos());
      }
      mixButton.setMessage(ClubText.component("AUTOMIX " + (desk.autoMix ? "ON" : "OFF")));
      mixButton.selected = desk.autoMix;
      fadeButton.setMessage(ClubText.component("FADE  " + desk.mixSeconds + " s"));
      // The first entry on the channel is treated as the live track, and a second entry as the
      // track being mixed in.
      List<MusicClient.Playback> channels = MusicClient.playback(device.channel);
      MusicClient.Playback live = channels.isEmpty() ? null : channels.getFirst();
      MusicClient.Playback next = channels.size() > 1 ? channels.get(1) : null;
      // With no selected media, the B deck shows the inserted disc's name, or a placeholder if
      // there is none. Otherwise it shows the catalog title.
      String selected = desk.selectedMedia.isEmpty()
          ? desk.disc.isEmpty() ? "Kein Titel geladen" : desk.disc.getHoverName().getString()
          : titleFor(desk.selectedMedia, "MP3 geladen");
      String liveName = live == null ? "Kein Titel spielt" : titleFor(live.id(), "Schallplatte");
      int deckWidth = (w - 22) / 2;
      deck(graphics, left + 8, top + 51, deckWidth, deckHeight, "A  /  LIVE",
          liveName, live, CYAN, MusicClient.state(device.channel));
      deck(graphics, left + 14 + deckWidth, top + 51, deckWidth, deckHeight,
          next == null ? "B  /  AUSWAHL" : "B  /  MIX",
          next == null ? selected : titleFor(next.id(), "Schallplatte"), next, ORANGE,
          next == null ? (desk.selectedMedia.isEmpty() ? "Schallplattenmodus"
              : MediaClient.songShows.getOrDefault(desk.selectedMedia, "Songshow wird vorbereitet")) : "Uebergang aktiv");
      // songs() also clamps page before the pager flags are computed from it.
      List<MediaLibrary.Song> shown = songs();
      previousPage.active = page > 0;
      nextPage.active = (page + 1) * rows.length < shown.size();
      // The page count is a ceiling division with a minimum of 1: 15 songs in 7 rows give 3 pages.
      text(graphics, "LIBRARY  " + shown.size() + " / " + MediaClient.catalog.size() + "   |   " + (page + 1) + " / " + Math.max(1, (shown.size() + rows.length - 1) / rows.length), left + 160, top + tail + 6, w - 168, MUTED);
      if (shown.isEmpty()) {
        text(graphics, query.isBlank() ? "Noch keine Lieder importiert." : "Keine passenden Lieder gefunden.", left + 12, top + rowTop + 5, w - 24, MUTED);
      }
      for (int row = 0; row < rows.length; row++) {
        int index = page * rows.length + row;
        // Rows past the end of the filtered list are hidden rather than removed.
        rows[row].visible = index < shown.size();
        if (rows[row].visible) {
          MediaLibrary.Song song = shown.get(index);
          boolean isNext = song.id().equals(desk.selectedMedia);
          boolean isLive = live != null && song.id().equals(live.id());
          rows[row].selected = isNext || isLive;
          // A song that is both live and selected gets the live accent and prefix.
          rows[row].accent = isLive ? CYAN : isNext ? ORANGE : MUTED;
          String prefix = isLive ? "LIVE  " : isNext ? "NEXT  " : "      ";
          // Song length is stored in ticks; dividing by 20 ticks per second gives seconds.
          String row_text = prefix + song.title() + "   |   " + time(song.ticks() / 20.0);
          rows[row].setMessage(ClubText.component(font.plainSubstrByWidth(row_text, w - 32)));
        }
      }
      text(graphics, "LOCAL IMPORT  /  Dateiname anklicken zum Wechseln", left + 8, top + tail + 24, w - 16, MUTED);
      localButton.setMessage(ClubText.component(font.plainSubstrByWidth(localName(), localButton.getWidth() - 12)));
      localButton.active = !local.isEmpty();
      allButton.active = !local.isEmpty() && !MediaClient.importing();
      // A non-empty MediaClient status takes precedence over this screen's own status line.
      text(graphics, MediaClient.status.isEmpty() ? status : MediaClient.importStatus(), left + 8, top + tail + 84, w - 16, MUTED);
      super.extractRenderState(graphics, mouseX, mouseY, delta);
      return;
    }
    text(graphics, "Derselbe XLR-Kanal wie am Musikpult.", left + 8, top + 70, w - 16, MUTED);
    text(graphics, status, left + 8, top + 128, w - 16, MUTED);
    super.extractRenderState(graphics, mouseX, mouseY, delta);
  }

  @Override
  public boolean isPauseScreen() {
    // Returning false keeps a singleplayer game running while the screen is open.
    return false;
  }
}
