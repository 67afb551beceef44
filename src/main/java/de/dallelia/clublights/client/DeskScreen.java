/*
 * Runs the light-desk console screen with three columns: a fixture picker on the left, attribute
 * encoders in the middle and a sequence and cue editor on the right. Picking fixtures fills
 * `selected`; `reload` and `programmerLayout` then show only the encoders those devices support
 * and load their current output values. Encoder moves and colour or fog presets collect in
 * `pending` with `dirty` set, until APPLY or a cue store sends them as text commands through
 * `ConsoleClient`, tagged with the revision the edit began from. `tick` polls the desk and the
 * client's `ConsoleView` to refresh the fixture list, the cue list and the encoder readouts while
 * nothing is unsent.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.ClubText;
import de.dallelia.clublights.ConsoleView;
import de.dallelia.clublights.DeskEntity;
import de.dallelia.clublights.Infrastructure;
import de.dallelia.clublights.InfrastructureControl;
import de.dallelia.clublights.LaserPatterns;
import de.dallelia.clublights.Programmer;
import de.dallelia.clublights.SpotPatterns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class DeskScreen extends AdaptiveScreen {
    private final DeskEntity desk;
    private EditBox network, sequence, fade, hold, manual;
    /**
     * Fixture tokens in click order; every path that adds to it stops at 128 entries.
     */
    private final LinkedHashSet<String> selected = new LinkedHashSet<>();
    /**
     * Unsent attribute values keyed by encoder key; `programmerLayout` drops keys the current
     * selection no longer supports.
     */
    private final Map<String, Double> pending = new LinkedHashMap<>();
    /**
     * All encoders keyed by attribute key. The map is rebuilt in `buildGui`, so its entries are
     * only valid after the GUI has been built.
     */
    private final Map<String, Encoder> encoders = new LinkedHashMap<>();
    /**
     * Reusable row buttons for the paged fixture and cue lists, plus the colour and fog preset
     * buttons, which `programmerLayout` shows or hides.
     */
    private final List<ConsoleButton> fixtureRows = new ArrayList<>(), cueRows = new ArrayList<>(), colorButtons = new ArrayList<>(), fogButtons = new ArrayList<>();
    private ConsoleButton applyButton, headTab, laserTab, floorTab;
    /**
     * Page flags pick which encoder group is shown; the has flags record which device kinds the
     * current selection contains.
     */
    private boolean laserPage = false, floorPage = false, hasFloor = false, hasHeads = false, hasLasers = false, hasFog = false;
    /**
     * Split copies of the comma lists held in `lastFixtures` and `lastCues`; each cue entry has
     * the form "fadeTicks:holdTicks".
     */
    private String[] fixtures = new String[0], cues = new String[0];
    /**
     * The last strings seen from the desk or the view. Setting one to "?" forces the next `tick`
     * to treat the list as changed.
     */
    private String lastFixtures = "", lastCues = "", status = "Geraete waehlen, Attribute einstellen, APPLY oder STORE.";
    /**
     * Layout values filled in by `buildGui`: column widths, the x origins of the middle and right
     * columns, the visible rows per list, the page indexes and the 1-based selected cue, where 0
     * means none.
     */
    private int left, top, total, fhPage = 0, cuePage = 0, cue = 0, lw, pw, rw, px, rx, rows;
    private boolean dirty = false;
    /**
     * `draftRevision` is the desk control revision when the current draft began; `cueRevision` is
     * the revision the cue edits are based on. `expectedCueRevision` is the revision a sent cue
     * edit should produce, and -1 means none is awaited.
     */
    private long draftRevision, cueRevision, lastViewRevision = -1L, expectedCueRevision = -1L;

    public DeskScreen(DeskEntity desk) {
        super(ClubText.component("CLUBLIGHTS / SHOW CONTROL"), 900, 540);
        this.desk = desk;
    }

    /**
     * Flat console button with a coloured bottom strip; `chosen` marks a selected row or tab.
     */
    private class ConsoleButton extends Button {
        final int accent;
        boolean chosen;
        ConsoleButton(String label, int x, int y, int w, int color, Runnable r) {
            super(x, y, w, 20, ClubText.component(label), b -> r.run(), DEFAULT_NARRATION);
            accent = color;
        }
        @Override
        protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float d) {
            // Background priority is inactive first, then chosen, then idle, then hovered or
            // focused, so a chosen button keeps its highlight even when hovered.
            int bg = !active ? 0xff20242C : chosen ? 0xff515329 : (!isHovered() && !isFocused()) ? 0xff2A303A : 0xff454B56;
            g.fill(getX(), getY(), getX()+getWidth(), getY()+getHeight(), bg);
            g.fill(getX(), getY()+getHeight()-2, getX()+getWidth(), getY()+getHeight(), accent);
            // Shows the full label as a tooltip, because the drawn text below is cut to the button
            // width.
            if (isHovered() || isFocused()) g.setTooltipForNextFrame(font, List.of(getMessage()), Optional.empty(), ItemStack.EMPTY, mx, my);
            String label = font.plainSubstrByWidth(getMessage().getString(), getWidth()-8);
            g.text(font, UiText.t(label), getX()+4, getY()+6, active ? 0xffE5EAF0 : 0xff777F8C);
        }
    }
    /**
     * Creates a console button and registers it as a widget so it is drawn and receives input.
     */
    private ConsoleButton button(String s,int x,int y,int w,int color,Runnable r){return addRenderableWidget(new ConsoleButton(s,x,y,w,color,r));}
    /**
     * Text field created with `text` as both its narration label and its initial value, limited to
     * 24 characters unless the caller raises the limit.
     */
    private EditBox field(int x,int y,int w,String text){EditBox b=new EditBox(font,x,y,w,20,ClubText.component(text));b.setMaxLength(24);b.setValue(text);return addRenderableWidget(b);}
    /**
     * The status text is set whether or not a connection exists.
     */
    private void send(String command){if(minecraft.getConnection()!=null)ConsoleClient.send(desk, command);status="Gesendet - Serverrueckmeldung im Chat.";}
    /**
     * Builds the universe id from the desk's network prefix (the part before the last "_u", or
     * "c0" if there is none) and the typed number. Any failure, such as a non-numeric entry,
     * yields "", which then fails the pattern in `validNetwork`.
     */
    private String net(){try{return Infrastructure.universe(desk.network.contains("_u")?desk.network.substring(0,desk.network.lastIndexOf("_u")):"c0",Integer.parseInt(network.getValue()));}catch(Exception e){return "";}}
    private boolean validNetwork(){if(!net().matches("[a-z0-9_-]{1,24}")){status="Universum 1..32768.";return false;}return true;}
    /**
     * Sequence names must match the same 1 to 24 character lowercase pattern as network ids.
     */
    private boolean validSequence(){if(!validNetwork())return false;if(!sequence.getValue().matches("[a-z0-9_-]{1,24}")){status="Sequence-Namen pruefen.";return false;}return true;}
    private String pos(){BlockPos p=desk.getBlockPos();return p.getX()+" "+p.getY()+" "+p.getZ();}
    /**
     * Asks for the sequence's cue view and marks the cue list as stale so that `tick` re-reads it
     * when the answer arrives.
     */
    private void view(){if(validSequence()){send("deskview "+pos()+" "+net()+" "+sequence.getValue());lastCues="?";}}
    /**
     * Sends the new universe number for the desk's power lane, then drops the selection, the
     * drafts, the cue state and the paging, because these belong to the old universe, and finally
     * requests a fresh view.
     */
    private void changeNetwork(){if(!validNetwork())return;ClientPacketDistributor.sendToServer(new InfrastructureControl(desk.getBlockPos(),1,desk.power.lane,Integer.parseInt(network.getValue()),"1"));selected.clear();pending.clear();dirty=false;lastFixtures="?";lastCues="?";cue=0;cuePage=0;fhPage=0;fixtures=cues=new String[0];refreshRows();view();}
    /**
     * Steps the box to the next entry of a comma list and wraps around. For "a,b,c" with "b" it
     * gives "c"; an unknown value has index -1 and so gives "a".
     */
    private void cycle(EditBox box,String csv){if(!csv.isEmpty()){String[] a=csv.split(",");box.setValue(a[(Arrays.asList(a).indexOf(box.getValue())+1)%a.length]);}}
    private List<Programmer.Fixture> selectedFixtures(){return selected.isEmpty()?List.of():Programmer.selection(String.join(",",selected));}
    /** Shows only the encoders and buttons the selected devices support. */
    private void programmerLayout(){
        // `attrs` is the set of attribute keys the selected devices support, and it decides which
        // encoders become visible.
        var devices=selectedFixtures(); var attrs=Programmer.attributes(devices);
        hasHeads=devices.stream().anyMatch(Programmer.Fixture::head); hasLasers=devices.stream().anyMatch(Programmer.Fixture::laser); hasFog=devices.stream().anyMatch(Programmer.Fixture::fog); hasFloor=devices.stream().anyMatch(Programmer.Fixture::floor);
        // With only floor devices the floor page is forced on; once no floor device is selected it
        // is forced off.
        if(!hasHeads&&!hasLasers)floorPage=hasFloor;else if(!hasFloor)floorPage=false;
        // Without heads the laser page is forced on, and without lasers it is forced off, so the
        // head page shows when neither kind is present.
        if(!hasHeads)laserPage=true;else if(!hasLasers)laserPage=false;
        if(headTab!=null){headTab.visible=hasHeads;laserTab.visible=hasLasers;floorTab.visible=hasFloor;headTab.chosen=!laserPage&&!floorPage;laserTab.chosen=laserPage&&!floorPage;floorTab.chosen=floorPage;}
        // Hides every encoder first; the loops below re-show only the relevant ones.
        for(Encoder e:encoders.values())e.active=e.visible=false;
        // Lays out the current page's supported encoders in two columns, 22 px apart. The nth
        // shown encoder, for example n=3, goes to column 3%2=1 (x = px+5+pw/2) and row 3/2=1 (y =
        // top+97).
        List<String> focus=floorPage?Stream.concat(Programmer.FLOOR_ATTRIBUTES.stream(),Stream.of("ground_fog")).toList():laserPage?Programmer.LASER_ATTRIBUTES:Stream.concat(Programmer.HEAD_ATTRIBUTES.stream(),Programmer.SPOT_ATTRIBUTES.stream()).toList();int n=0;for(String k:focus){Encoder e=encoders.get(k);if(e==null)continue;e.visible=e.active=attrs.contains(k);e.setX(px+5+n%2*(pw/2));e.setY(top+75+n/2*22);n++;}
        // The three FX encoders show whenever any selected device has an effect. They move up to
        // top+90 when no head, laser or floor device takes the upper area.
        int fxY=top+(!hasHeads&&!hasLasers&&!hasFloor?90:255);for(String k:List.of("fx_output","fx_height","fx_angle")){var e=encoders.get(k);if(e!=null){e.visible=e.active=devices.stream().anyMatch(Programmer.Fixture::effect);e.setX(px+5+(k.equals("fx_height")?pw/2:0));e.setY(fxY+(k.equals("fx_angle")?22:0));}}
        // Fog controls follow the same move-up rule. Finally, draft values for attributes the new
        // selection lacks are discarded, and `dirty` follows whatever remains.
        var fog=encoders.get("fog");if(fog!=null){fog.visible=fog.active=hasFog;fog.setX(px+5);fog.setY(top+(!hasHeads&&!hasLasers&&!hasFloor?90:277));}for(var b:colorButtons){b.visible=b.active=hasHeads||hasLasers||hasFloor;b.setY(top+237);}for(var b:fogButtons){b.visible=b.active=hasFog;b.setY(top+(!hasHeads&&!hasLasers&&!hasFloor?90:277));}if(applyButton!=null)applyButton.active=!devices.isEmpty();pending.keySet().retainAll(attrs);dirty=!pending.isEmpty();
    }
    /**
     * Replaces the selection with fixtures whose first token letter is in `prefixes`, so "hs"
     * takes head and spot tokens, capped at 128.
     */
    private void selectKind(String prefixes){selected.clear();Arrays.stream(fixtures).filter(t->prefixes.indexOf(t.charAt(0))>=0).limit(128).forEach(selected::add);reload();refreshRows();}
    /**
     * Discards the draft, rebases it on the desk's current revision, and sets each encoder from
     * the desk output of the reference device that `Programmer` picks for that key.
     */
    private void reload(){pending.clear();dirty=false;draftRevision=desk.controlRevision;var devices=selectedFixtures();programmerLayout();encoders.forEach((k,e)->Programmer.reference(devices,k).ifPresent(f->e.raw(Programmer.read(desk.output,f,k))));}
    /**
     * Fog presets are sent at once through `apply`; the draft revision is captured only if no edit
     * was already pending.
     */
    private void fogAmount(double amount){if(!hasFog)return;if(!dirty)draftRevision=desk.controlRevision;encoders.get("fog").raw(amount);pending.put("fog",amount);dirty=true;apply();}
    private boolean apply(){
        // Refuses to send until the typed universe is the one actually loaded on the desk, so
        // values never go to a universe other than the one whose fixtures are shown.
        if(!validNetwork())return false;if(selected.isEmpty()){status="Zuerst Geraete im Fixture Sheet auswaehlen.";return false;}if(!net().equals(desk.network)){status="Zuerst Netzwerk mit LOAD laden.";return false;}
        // Each pending value becomes one "attr" line for the whole selection, and all lines go in
        // a single message tagged with `draftRevision`. The draft is cleared even if nothing was
        // pending.
        String set=String.join(",",selected);if(!pending.isEmpty())ConsoleClient.send(desk,String.join("\n",pending.entrySet().stream().map(e->"attr "+net()+" "+e.getKey()+" "+e.getValue()+" "+set).toList()), draftRevision);pending.clear();dirty=false;return true;
    }
    /**
     * Sets red, green and blue plus a full dimmer on the current page's attribute group and sends
     * them. On the laser page, a laser range reading of 0 also loads default geometry (width 30,
     * range 64, count 9), so that the colour becomes visible.
     */
    private void color(double red,double green,double blue){if(!hasHeads&&!hasLasers&&!hasFloor)return;if(!dirty)draftRevision=desk.controlRevision;String prefix=floorPage?"floor_":laserPage?"laser_":"";for(var e:Map.of("red",red,"green",green,"blue",blue,"dimmer",100.0).entrySet()){String k=prefix+e.getKey();encoders.get(k).raw(e.getValue());pending.put(k,e.getValue());}if(!floorPage&&laserPage&&encoders.get("laser_range").numeric()==0)for(var e:Map.of("laser_x",0.0,"laser_y",0.0,"laser_roll",0.0,"laser_width",30.0,"laser_range",64.0,"laser_count",9.0).entrySet()){encoders.get(e.getKey()).raw(e.getValue());pending.put(e.getKey(),e.getValue());}dirty=true;apply();}
    /**
     * Runs a whole-sequence action, then asks for a new view to pick up the result.
     */
    private void show(String action){if(validSequence()){send("show "+action+" "+net()+" "+sequence.getValue());view();}}
    /**
     * Cue actions need a selected cue and are tagged with `cueRevision`. The next revision is
     * awaited so `tick` can adopt it as the new base for further cue edits.
     */
    private void indexed(String action){if(validSequence()&&cue>0){ConsoleClient.send(desk,"show "+action+" "+net()+" "+sequence.getValue()+" "+cue,cueRevision);expectedCueRevision=cueRevision+1;view();}else status="Zuerst eine Cue auswaehlen.";}
    /**
     * Rejects moves past either end; for example, cue 1 moving by -1 would give 0. After sending,
     * `cue` follows the moved entry.
     */
    private void moveCue(int direction){if(!validSequence()||cue<1||cue+direction<1||cue+direction>cues.length){status="Cue waehlen; Rand der Liste erreicht.";return;}ConsoleClient.send(desk,"show move "+net()+" "+sequence.getValue()+" "+cue+" "+(cue+direction),cueRevision);expectedCueRevision=cueRevision+1;cue+=direction;view();}
    /**
     * Times are entered in seconds and sent in ticks at 20 per second, so a fade of 3 becomes 60.
     * Parse errors and out-of-range values both end in the same status message, because
     * `NumberFormatException` is an `IllegalArgumentException`.
     */
    private void cueTiming(){if(!validSequence()||cue<1){status="Zuerst Cue auswaehlen.";return;}try{double f=Double.parseDouble(fade.getValue()),h=Double.parseDouble(hold.getValue());if(!Double.isFinite(f)||!Double.isFinite(h)||f<0||f>600||h<0.05||h>600)throw new IllegalArgumentException();ConsoleClient.send(desk,"show timing "+net()+" "+sequence.getValue()+" "+cue+" "+Math.round(f*20)+" "+Math.round(h*20),cueRevision);expectedCueRevision=cueRevision+1;view();}catch(IllegalArgumentException ex){status="Fade 0..600 s; Hold 0.05..600 s.";}}
    /**
     * Appends a new cue (index 0) or replaces the selected one. Any unsent attribute draft is sent
     * first in the same message, so a separate APPLY is not needed.
     */
    private void store(boolean replace){
        if(!validSequence())return;if(replace&&cue==0){status="Zum UPDATE erst eine Cue auswaehlen.";return;}
        try{double f=Double.parseDouble(fade.getValue()),h=Double.parseDouble(hold.getValue());if(!Double.isFinite(f)||!Double.isFinite(h)||f<0||f>600||h<0.05||h>600)throw new IllegalArgumentException();
        // The revision tag follows what the message changes: the draft's base if values are
        // included, the cue base for a replace, otherwise the desk's current revision. The
        // expected revision is that value plus one, except for a plain append.
        if(dirty&&(selected.isEmpty()||!net().equals(desk.network))){status="Zuerst Universum laden und Geraete auswaehlen.";return;}ArrayList<String>cmd=new ArrayList<>();if(dirty)pending.forEach((k,v)->cmd.add("attr "+net()+" "+k+" "+v+" "+String.join(",",selected)));cmd.add("show step "+net()+" "+sequence.getValue()+" "+(replace?cue:0)+" "+Math.round(f*20)+" "+Math.round(h*20));ConsoleClient.send(desk,String.join("\n",cmd),dirty?draftRevision:replace?cueRevision:desk.controlRevision);expectedCueRevision=dirty?draftRevision+1:replace?cueRevision+1:desk.controlRevision;pending.clear();dirty=false;view();}
        catch(IllegalArgumentException ex){status="Fade 0..600 s; Hold 0.05..600 s (Dezimalpunkt).";}
    }
    /**
     * GO + wraps from the last cue back to cue 1 and moves from no cue (0) to cue 1. GO - stops at
     * cue 1. For example, with 5 cues, cue 5 goes to 1.
     */
    private void go(int direction){if(!validSequence()||cues.length==0){status="Zuerst eine Sequence mit Cues laden.";return;}cue=direction>0?(cue>=cues.length?1:cue+1):Math.max(1,cue-1);send("show goto "+net()+" "+sequence.getValue()+" "+cue);refreshRows();}
    /**
     * Slider mapped linearly onto [min, max]; the base class keeps `value` in 0..1.
     */
    private class Encoder extends AbstractSliderButton{
        final String key,label;final double min,max;final int color;
        /**
         * The initial `raw` call sets the value 0, clamped into the range, and builds the label.
         */
        Encoder(String k,String text,int x,int y,int w,double min,double max,int color){super(x,y,w,22,ClubText.component(text),0);this.key=k;this.label=text;this.min=min;this.max=max;this.color=color;raw(k.equals("tilt")?0:0);}
        /**
         * Converts the slider fraction back to units; with min 0, max 100 and value 0.25 it gives
         * 25.
         */
        double numeric(){return min+value*(max-min);}
        /**
         * Clamps out-of-range values to an end of the slider rather than rejecting them.
         */
        void raw(double v){value=Math.clamp((v-min)/(max-min),0,1);updateMessage();}
        /**
         * Pattern and colour keys show a name from their rounded index; all others show one
         * decimal. The unit suffix is degrees for angle keys, blocks for range, nothing for
         * counts, patterns and strobes, and percent otherwise.
         */
        @Override protected void updateMessage(){setMessage(ClubText.component(label+" "+(key.equals("laser_colors")?LaserPatterns.colorName((int)Math.round(numeric())):key.equals("spot_pattern")?SpotPatterns.name((int)Math.round(numeric())):key.equals("laser_pattern")?LaserPatterns.name((int)Math.round(numeric())):String.format(Locale.ROOT,"%.1f",numeric()))+(key.equals("pan")||key.equals("tilt")||Set.of("laser_x","laser_y","laser_width","laser_roll").contains(key)?" deg":key.equals("laser_range")?" Bloecke":key.equals("laser_colors")||key.endsWith("pattern")||key.equals("spot_rotation")||key.endsWith("strobe")||key.equals("laser_count")||key.equals("laser_narrow")?"":" %")));}
        /**
         * Integer-valued keys snap to the nearest whole number before the value is stored. The
         * first edit of a draft records the desk revision it started from.
         */
        @Override protected void applyValue(){if(!dirty)draftRevision=desk.controlRevision;if(key.equals("laser_count")||key.equals("laser_narrow")||key.endsWith("pattern")||key.equals("laser_colors"))raw(Math.round(numeric()));pending.put(key,numeric());dirty=true;}
        /**
         * Draws a dark track, a colour bar filled up to the value and a 3 px yellow knob at the
         * same position.
         */
        @Override public void extractWidgetRenderState(GuiGraphicsExtractor g,int mx,int my,float partial){g.fill(getX(),getY(),getX()+getWidth(),getY()+getHeight(),0xff1A1E25);g.fill(getX(),getY()+getHeight()-4,getX()+(int)(getWidth()*value),getY()+getHeight(),color);int kx=getX()+(int)((getWidth()-3)*value);g.fill(kx,getY()+getHeight()-7,kx+3,getY()+getHeight(),0xffF5D864);g.text(font,UiText.t(font.plainSubstrByWidth(getMessage().getString(),getWidth()-6)),getX()+3,getY()+5,0xffE5EAF0);}
    }
    @Override
    protected void buildGui(){
        // Keeps the draft and text field values, because rebuilding (for example on resize)
        // creates new widgets and `reload` clears `pending`.
        LinkedHashMap<String,Double> savedDraft=new LinkedHashMap<>(pending); boolean hadDraft=dirty; long savedRevision=draftRevision; String savedSequence=sequence==null?desk.selectedShow:sequence.getValue(), savedFade=fade==null?"3":fade.getValue(), savedHold=hold==null?"2":hold.getValue();
        // Column widths are about 21%, 41% and the remainder of at most 900 px. List rows fit the
        // height but stay between 3 and 8: height 600 gives 190/23 = 8, and height 480 gives 3.
        fixtureRows.clear();cueRows.clear();encoders.clear();colorButtons.clear();fogButtons.clear();total=Math.min(900,width-16);left=(width-total)/2;top=8;lw=Math.max(110,total*21/100);pw=total*41/100;rw=total-lw-pw-16;px=left+lw+8;rx=px+pw+8;rows=Math.max(3,Math.min(8,(height-410)/23));
        // The ">" button loads the next universe number; MUSIK opens only when the typed universe
        // is the loaded one.
        network=field(left+70,top+25,Math.max(40,lw-70),""+desk.power.universe);button(">",px,top+25,24,0xffBCA344,()->{network.setValue(""+(desk.power.universe+1));changeNetwork();});button("LOAD",px+28,top+25,55,0xffBCA344,this::changeNetwork);button("KABEL",px+87,top+25,65,0xffBCA344,()->minecraft.gui.setScreen(new InfrastructureScreen(desk)));button("MUSIK",px+156,top+25,Math.max(45,pw-156),0xff77BD89,()->{if(validNetwork()&&net().equals(desk.network))minecraft.gui.setScreen(new AutoScreen(desk,String.join(",",selected)));else status="Zuerst Netzwerk laden.";});button("SNAPSHOTS",rx,top+25,Math.max(70,rw/2-3),0xff667B92,()->{if(validNetwork())minecraft.gui.setScreen(new SnapshotScreen(desk,net()));});button("BODEN",rx+rw/2+3,top+25,rw/2-3,0xff77BD89,()->minecraft.gui.setScreen(new FloorScreen(desk)));
        // A fixture row toggles its token; it refuses a 129th entry, and rows past the list end do
        // nothing. The manual field accepts up to 640 characters of addresses, and a parse error
        // from `Programmer.selection` is shown as the status.
        for(int i=0;i<rows;i++){int row=i;fixtureRows.add(button("",left+5,top+75+i*23,lw-10,0xff54687A,()->{int idx=fhPage*rows+row;if(idx>=fixtures.length)return;String t=fixtures[idx];if(!selected.remove(t)){if(selected.size()>=128){status="Maximal 128 Geraete pro Auswahl.";return;}selected.add(t);}reload();refreshRows();}));}int fy=top+78+rows*23;button("<",left+5,fy,25,0xff54687A,()->{fhPage=Math.max(0,fhPage-1);refreshRows();});button(">",left+35,fy,25,0xff54687A,()->{if((fhPage+1)*rows<fixtures.length)fhPage++;refreshRows();});button("ALLE",left+65,fy,lw-70,0xffBCA344,()->{selected.clear();selected.addAll(Arrays.stream(fixtures).limit(128).toList());reload();refreshRows();});manual=field(left+5,fy+30,lw-10,"h1,l21,f101");manual.setMaxLength(640);button("ADRESSEN WAEHLEN",left+5,fy+54,lw-10,0xffBCA344,()->{try{List<Programmer.Fixture> f=Programmer.selection(manual.getValue());selected.clear();f.forEach(x->selected.add(x.token()));reload();refreshRows();}catch(IllegalArgumentException e){status=e.getMessage();}});button("HEAD / SPOT",left+5,fy+82,lw/2-8,0xffBCA344,()->selectKind("hs"));button("LASER",left+lw/2+3,fy+82,lw/2-8,0xffBCA344,()->selectKind("l"));button("NEBEL",left+5,fy+106,lw/2-8,0xff77BD89,()->selectKind("f"));button("BODEN",left+lw/2+3,fy+106,lw/2-8,0xff77BD89,()->selectKind("tg"));button("Live / Diagnose",left+5,fy+134,lw-10,0xff55CFC8,()->minecraft.gui.setScreen(new InfrastructureScreen(desk)));
        // `ks` and `nm` are parallel arrays, so an index pairs an attribute key with its label;
        // both must stay the same length and order.
        String[] ks={"dimmer","fog","red","green","blue","zoom","pan","tilt","strobe","laser_dimmer","laser_red","laser_green","laser_blue","laser_x","laser_y","laser_width","laser_roll","laser_range","laser_strobe","laser_count","laser_narrow","floor_dimmer","floor_red","floor_green","floor_blue","floor_strobe","ground_fog","spot_pattern","spot_rotation","laser_pattern","laser_colors","fx_output","fx_height","fx_angle"};String[] nm={"Dimmer","Nebel","Rot","Gruen","Blau","Zoom","Pan","Tilt","Strobe","Laser Dimmer","Laser Rot","Laser Gruen","Laser Blau","Horizontal","Vertikal","Faecherbreite","Drehung","Reichweite","Laser Strobe","Strahlanzahl","Auto verengen","Boden Dimmer","Boden Rot","Boden Gruen","Boden Blau","Boden Strobo","Bodennebel","Spot Muster","Muster Drehung","Laser Muster","Strahlfarben","FX Output","FX Height","FX Angle"};
        // Encoders start in a grid that `programmerLayout` later repositions. Colour presets are
        // percent triples for red, green and blue.
        for(int i=0;i<ks.length;i++){String k=ks[i];int c=k.equals("red")?0xffD05E64:k.equals("green")?0xff77BD89:k.equals("blue")?0xff729CEA:0xffBCA344;var e=new Encoder(k,nm[i],px+5+i%2*(pw/2),top+75+i/2*26,pw/2-10,Programmer.min(k),Programmer.max(k),c);encoders.put(k,addRenderableWidget(e));}headTab=button("HEAD",px+pw-174,top+51,54,0xffBCA344,()->{laserPage=false;floorPage=false;programmerLayout();});laserTab=button("LASER",px+pw-116,top+51,54,0xffBCA344,()->{laserPage=true;floorPage=false;programmerLayout();});floorTab=button("FLOOR",px+pw-58,top+51,54,0xff77BD89,()->{floorPage=true;programmerLayout();});int py=top+277;String[] colorNames={"White","Red","Blue","Warm"};double[][] colors={{100,100,100},{100,0,0},{0,15,100},{100,63,27}};for(int i=0;i<4;i++){int c=i;colorButtons.add(button(colorNames[i],px+5+i*((pw-10)/4),py,(pw-10)/4-3,0xffBCA344,()->color(colors[c][0],colors[c][1],colors[c][2])));}fogButtons.add(button("AUS",px+pw/2+5,top+90,pw/4-8,0xffD05E64,()->fogAmount(0)));fogButtons.add(button("VOLL",px+3*pw/4+5,top+90,pw/4-10,0xff77BD89,()->fogAmount(100)));applyButton=button("ANWENDEN",px+5,py+26,pw/2-10,0xff77BD89,this::apply);button("FOLLOW / VERFOLGUNG",px+5,py+50,pw-10,0xff55CFC8,()->{if(!validNetwork()||!net().equals(desk.network)){status="Zuerst Universum laden.";return;}String heads=String.join(",",selectedFixtures().stream().filter(Programmer.Fixture::head).map(Programmer.Fixture::token).toList());if(heads.isEmpty())status="Zuerst Heads / Spots auswaehlen.";else minecraft.gui.setScreen(new FollowScreen(desk,this,heads));});button("AUSWAHL LEEREN",px+pw/2+5,py+26,pw/2-10,0xffD05E64,()->{selected.clear();pending.clear();dirty=false;refreshRows();status="Auswahl und ungesendete Werte geloescht; Ausgabe bleibt.";});
        // An empty saved sequence name falls back to "show1". Both buttons reset the cue selection
        // before asking for the view.
        sequence=field(rx+5,top+75,rw-73,savedSequence.isEmpty()?"show1":savedSequence);button(">",rx+rw-64,top+75,25,0xffBCA344,()->{cycle(sequence,desk.showNames);cuePage=0;cue=0;view();});button("OK",rx+rw-35,top+75,30,0xffBCA344,()->{cuePage=0;cue=0;view();});
        // Picking a cue row converts its stored ticks to seconds for the timing fields ("60:40"
        // gives 3.00 and 2.00) and takes the desk's current revision as the cue base. Replace and
        // delete go through a confirmation dialog.
        for(int i=0;i<rows;i++){int row=i;cueRows.add(button("",rx+5,top+112+i*23,rw-10,0xff54687A,()->{int idx=cuePage*rows+row;if(idx>=cues.length)return;cue=idx+1;cueRevision=desk.controlRevision;String[] t=cues[idx].split(":");fade.setValue(String.format(Locale.ROOT,"%.2f",Integer.parseInt(t[0])/20.0));hold.setValue(String.format(Locale.ROOT,"%.2f",Integer.parseInt(t[1])/20.0));refreshRows();}));}int cy=top+115+rows*23;button("<",rx+5,cy,25,0xff54687A,()->{cuePage=Math.max(0,cuePage-1);refreshRows();});button(">",rx+35,cy,25,0xff54687A,()->{if((cuePage+1)*rows<cues.length)cuePage++;refreshRows();});button("NEW",rx+65,cy,rw-70,0xffBCA344,()->{if(Arrays.asList(desk.showNames.split(",")).contains(sequence.getValue()))ConfirmAction.ask(this,"Sequence "+sequence.getValue()+" leeren?",()->show("new"));else show("new");});button("HOCH",rx+5,cy+24,rw/3-7,0xff667B92,()->moveCue(-1));button("RUNTER",rx+rw/3+3,cy+24,rw/3-7,0xff667B92,()->moveCue(1));button("DUPLIZIEREN",rx+2*rw/3+1,cy+24,rw/3-7,0xffBCA344,()->indexed("duplicate"));button("ZEITEN UEBERNEHMEN",rx+5,cy+48,rw-10,0xff667B92,this::cueTiming);int by=Math.max(cy+88,height-114);fade=field(rx+5,by,rw/2-10,savedFade);hold=field(rx+rw/2+5,by,rw/2-10,savedHold);button("CUE ANHAENGEN",rx+5,by+26,rw/2-10,0xffBCA344,()->store(false));button("CUE ERSETZEN",rx+rw/2+5,by+26,rw/2-10,0xffBCA344,()->ConfirmAction.ask(this,"Cue "+cue+" mit den aktuellen Werten ueberschreiben?",()->store(true)));button("CUE LADEN",rx+5,by+52,rw/2-10,0xff667B92,()->{indexed("load");pending.clear();dirty=false;});button("CUE LOESCHEN",rx+rw/2+5,by+52,rw/2-10,0xffD05E64,()->ConfirmAction.ask(this,"Cue "+cue+" loeschen?",()->indexed("remove")));int ey=Math.max(py+70,height-62);String[] et={"GO -","GO +","AUTO","LOOP","STOP","BLACKOUT"};Runnable[] er={()->go(-1),()->go(1),()->show("once"),()->show("loop"),()->show("stop"),()->{if(validNetwork())send("blackout "+net());}};int ew=(pw-10)/3;for(int i=0;i<6;i++)button(et[i],px+5+i%3*ew,ey+i/3*24,ew-3,i==5?0xffD05E64:0xff77BD89,er[i]);button("HILFE / F8 ZOOM",left+5,height-72,lw-10,0xff667B92,()->status="F8: Zoom 100/125/150%. Bild auf/ab: Ausschnitt; Shift: horizontal. Tab/Enter: Bedienung.").setTooltip(Tooltip.create(ClubText.component("1. Geraete waehlen. 2. Werte einstellen. 3. ANWENDEN oder CUE ANHAENGEN.\nF8: Zoom; Bild auf/ab: Ausschnitt; Shift: horizontal; Pos1: Anfang.\nTab / Enter: Tastenbedienung. STORE braucht kein vorheriges APPLY.")));
        // LED bar screen button, at a fixed offset in the title bar.
        button("LED",left+280,top,50,0xff77BD89,()->minecraft.gui.setScreen(new BarScreen(desk)));
        // Restores the saved draft after `reload`, keeping its original base revision, so a
        // rebuild does not lose unsent edits.
        lastCues="?";lastFixtures="?";view();reload();if(hadDraft){pending.putAll(savedDraft);savedDraft.forEach((k,v)->{var e=encoders.get(k);if(e!=null)e.raw(v);});dirty=true;draftRevision=savedRevision;}
    }
    private void refreshRows(){
        // A token's first letter picks the type label and the rest is shown as the address; any
        // letter not listed shows as Head. Cue rows show fade and hold in seconds, with 1-based
        // numbering.
        programmerLayout();for(int i=0;i<fixtureRows.size();i++){int n=fhPage*rows+i;var b=fixtureRows.get(i);b.visible=n<fixtures.length;if(b.visible){String t=fixtures[n];b.setMessage(ClubText.component((selected.contains(t)?"[x] ":"[ ] ")+(t.startsWith("c")?"CO2 ":t.startsWith("e")?"Fire ":t.startsWith("s")?"Spot ":t.startsWith("b")?"LED Bar ":t.startsWith("g")?"Floor+Fog ":t.startsWith("t")?"Floor ":t.startsWith("f")?"Fog ":t.startsWith("l")?"Laser ":"Head ")+t.substring(1)));b.chosen=selected.contains(t);}}for(int i=0;i<cueRows.size();i++){int n=cuePage*rows+i;var b=cueRows.get(i);b.visible=n<cues.length;if(b.visible){String[] t=cues[n].split(":");b.setMessage(ClubText.component("Cue "+(n+1)+" | "+String.format(Locale.ROOT,"%.1f / %.1f",Integer.parseInt(t[0])/20.0,Integer.parseInt(t[1])/20.0)));b.chosen=cue==n+1;}}
    }
    /**
     * Skipped entirely while the typed universe is not the loaded one. The page index is clamped
     * when the list shrinks: 10 fixtures at 8 rows allow pages 0 to 1. A view matching the awaited
     * revision becomes the new cue base. Encoders track live output only while no draft is
     * pending.
     */
    @Override public void tick(){super.tick();if(!net().equals(desk.network))return;if(lastViewRevision!=desk.controlRevision){lastViewRevision=desk.controlRevision;view();}if(!lastFixtures.equals(desk.fixtureList)){lastFixtures=desk.fixtureList;fixtures=lastFixtures.isEmpty()?new String[0]:lastFixtures.split(",");fhPage=Math.min(fhPage,Math.max(0,(fixtures.length-1)/rows));refreshRows();}ConsoleView view=ConsoleClient.view(desk);if(view!=null&&view.network().equals(desk.network)&&sequence.getValue().equals(view.show())&&view.revision()==expectedCueRevision){cueRevision=view.revision();expectedCueRevision=-1;}if(view!=null&&view.network().equals(desk.network)&&sequence.getValue().equals(view.show())&&!lastCues.equals(view.cues())){lastCues=view.cues();cues=lastCues.isEmpty()?new String[0]:lastCues.split(",");cue=Math.min(cue,cues.length);cuePage=Math.min(cuePage,Math.max(0,(cues.length-1)/rows));refreshRows();}if(!dirty&&!selected.isEmpty()){var devices=selectedFixtures();encoders.forEach((k,e)->Programmer.reference(devices,k).ifPresent(f->e.raw(Programmer.read(desk.output,f,k))));}}
    /**
     * Draws a column background from under the header down to the screen's bottom margin, with a
     * title strip.
     */
    private void panel(GuiGraphicsExtractor g,int x,int w,String title){g.fill(x,top+55,x+w,height-18,0xEE141922);g.fill(x,top+55,x+w,top+70,0xFF313944);g.text(font,UiText.t(title),x+5,top+58,0xFFF1D978);}
    /**
     * The middle panel title follows the page shown, checking floor, then laser, then heads, then
     * fog. The status line is cut to the console width.
     */
    @Override protected void drawGui(GuiGraphicsExtractor g,int mx,int my,float partial){g.fill(0,0,width,height,0xF0080B10);g.fill(left,top,left+total,top+20,0xff262D37);g.text(font,UiText.t("CLUBLIGHTS / LIVE CONSOLE"),left+6,top+6,0xFFF1D978);g.text(font,UiText.t(font.plainSubstrByWidth(desk.showInfo,250)),left+total-250,top+6,0xff77BD89);g.text(font,UiText.t("UNIVERSUM"),left,top+31,0xffE1E8EF);panel(g,left,lw,"1 / GERAETE AUSWAEHLEN");panel(g,px,pw,hasFloor&&floorPage?"TANZFLAECHE":hasLasers&&laserPage?"LASER":hasHeads?"MOVING HEAD":hasFog?"NEBELMASCHINE":"2 / WERTE EINSTELLEN");panel(g,rx,rw,"3 / CUES UND ZEITEN");if(hasFog)g.text(font,UiText.t("NEBELAUSSTOSS"),px+5,top+(!hasHeads&&!hasLasers&&!hasFloor?77:264),0xffE1E8EF);if(selected.isEmpty())g.text(font,UiText.t("Links Geraete auswaehlen."),px+5,top+90,0xffCED8E4);g.text(font,UiText.t(selected.size()+" Geraete"+(dirty?" / UNGESENDET":" / AKTUELLE AUSGABE")),px+5,top+359,dirty?0xffF1D978:0xffCED8E4);if(fade!=null){g.text(font,UiText.t("Fade (s)"),rx+5,fade.getY()-12,0xffE1E8EF);g.text(font,UiText.t("Hold (s)"),rx+rw/2+5,hold.getY()-12,0xffE1E8EF);}g.text(font,UiText.t(font.plainSubstrByWidth(status,total-10)),left+5,height-12,0xffE1E8EF);renderWidgets(g,mx,my,partial); }
    /**
     * Returning false keeps the game running while the console is open.
     */
    @Override public boolean isPauseScreen(){return false;}
}
