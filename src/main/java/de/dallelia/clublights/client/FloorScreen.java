/*
 * Lets a player mark a rectangular dance floor by two corner blocks and a group name, then patch
 * it or apply a named floor pattern with tempo, dimmer, strobe, fog and a channel. Buttons check
 * the fields, build a "floor patch" or "floor apply" text command and pass it to
 * ConsoleClient.send with the last seen control revision. Field contents are saved per Desk in a
 * static map on every send and on close, so reopening the screen for the same Desk restores them.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.ClubText;
import de.dallelia.clublights.DeskEntity;
import de.dallelia.clublights.FloorPatterns;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;

/** Direct-input screen for patching a dance floor and applying floor patterns to it. */
public final class FloorScreen extends AdaptiveScreen {
    private final DeskEntity desk;
    /**
     * Control revision sent with each command; taken from the Desk when the screen opens and
     * re-read from it after every send.
     */
    private long revision;
    private EditBox group; private EditBox channel; private final EditBox[] corners = new EditBox[6];
    private final EditBox[] settings = new EditBox[4]; private String pattern = "wave";
    private String status = "Zuerst Boden bauen, zwei Ecken eintragen und PATCH druecken.";
    /**
     * FORMS maps key() to thirteen strings in the order remember() writes them: group, six corner
     * coordinates, four settings, pattern name, channel.
     */
    private int left, top; private static final Map<String, String[]> FORMS = new HashMap<>();

    public FloorScreen(DeskEntity desk) { super(ClubText.component("CLUBLIGHTS / TANZFLAECHE"), 424, 400); this.desk = desk; revision = desk.controlRevision; }
    /**
     * Combines dimension identifier and block position, so Desks at equal coordinates in different
     * dimensions keep separate saved forms.
     */
    private String key(){ return desk.getLevel().dimension().identifier()+":"+desk.getBlockPos(); }
    private EditBox field(int x, int y, int w, String value, int length){ EditBox e=addRenderableWidget(new EditBox(font,x,y,w,20,ClubText.component(value))); e.setMaxLength(length); e.setValue(value); return e; }

    @Override protected void buildGui() {
        left=width/2-205; top=Math.max(6,height/2-190); String[] f=FORMS.get(key());
        group=field(left+120,top+30,270,f==null?"dance":f[0],20);
        // Only offer a group that really belongs to this Desk; otherwise the first usable choice appears automatically.
        var groups = desk.floorGroups.isEmpty() ? List.<String>of() : Arrays.asList(desk.floorGroups.split(","));
        if (!groups.isEmpty() && !groups.contains(group.getValue())) group.setValue(groups.getFirst());
        // Index i/3 picks the corner row and i%3 picks X, Y or Z. With no saved form both corners
        // default to the block under the Desk, e.g. a Desk at 10 64 -3 fills both rows with 10 63
        // -3.
        BlockPos p=desk.getBlockPos(); for(int i=0;i<6;i++) corners[i]=field(left+120+i%3*90,top+62+i/3*30,82,f==null?""+(i%3==0?p.getX():i%3==1?p.getY()-1:p.getZ()):f[i+1],12);
        // Integer.parseInt throws NumberFormatException, a subclass of IllegalArgumentException,
        // so a bad coordinate and a bad group name reach the same catch.
        addRenderableWidget(Button.builder(ClubText.component("PATCH / automatisch adressieren"),b->{try{int[] c=new int[6];for(int k=0;k<6;k++)c[k]=Integer.parseInt(corners[k].getValue());validGroup();send("floor patch "+c[0]+" "+c[1]+" "+c[2]+" "+c[3]+" "+c[4]+" "+c[5]+" "+group.getValue());}catch(IllegalArgumentException ex){status="Gruppenname und sechs Blockkoordinaten pruefen.";}}).bounds(left+12,top+120,378,20).build());
        addRenderableWidget(Button.builder(ClubText.component("Gruppe wechseln"),b->{
            var names=desk.floorGroups.isEmpty()?List.<String>of():Arrays.asList(desk.floorGroups.split(","));
            // Unknown current value has index -1 and wraps to the first group; with groups a,b,c
            // and c selected, (2+1) mod 3 picks a.
            if(!names.isEmpty()) group.setValue(names.get(Math.floorMod(names.indexOf(group.getValue())+1,names.size())));
        }).bounds(left+12,top+287,150,20).build());
        channel=field(left+285,top+287,105,f!=null&&f.length>12?f[12]:"1",3);
        if(f!=null)pattern=f[11];
        String[] labels={"Manuell","Musik","Welle","Ringe","Schachbrett","Streifen","Zufallsfarben","Regenbogen"};
        // Button n stores FloorPatterns.NAMES.get(n), so the label order must follow that list;
        // the choice is only sent by START.
        for(int i=0;i<labels.length;i++){int n=i;addRenderableWidget(Button.builder(ClubText.component(labels[i]),b->{pattern=FloorPatterns.NAMES.get(n);status="Muster: "+labels[n]+". Mit START anwenden.";}).bounds(left+12+i%4*96,top+150+i/4*24,90,20).build());}
        String[] defaults={"40","100","0","0"}; for(int i=0;i<4;i++) settings[i]=field(left+12+i*96,top+223,90,f==null?defaults[i]:f[i+7],3);
        // The result of FloorPatterns.color is discarded; calling it with the entered settings
        // lets any IllegalArgumentException it raises land in the catch together with parse errors
        // and a channel outside 1..512.
        addRenderableWidget(Button.builder(ClubText.component("START / anwenden"),b->{try{validGroup();int tempo=Integer.parseInt(settings[0].getValue()),dim=Integer.parseInt(settings[1].getValue()),strobo=Integer.parseInt(settings[2].getValue()),nebel=Integer.parseInt(settings[3].getValue());FloorPatterns.color(pattern,0,0,1,1,0,tempo,dim,strobo,nebel);int ch=Integer.parseInt(channel.getValue());if(ch<1||ch>512)throw new IllegalArgumentException();send("floor apply "+group.getValue()+" "+pattern+" "+tempo+" "+dim+" "+strobo+" "+nebel+" "+ch);}catch(IllegalArgumentException ex){status="Tempo 1..100, Dimmer/Nebel 0..100, Strobo 0..255.";}}).bounds(left+12,top+260,185,20).build());
        // Returns the group to the manual pattern with the default settings 40 100 0 0 and the
        // current channel text.
        addRenderableWidget(Button.builder(ClubText.component("STOP / manuelle Steuerung"),b->{try{validGroup();send("floor apply "+group.getValue()+" manual 40 100 0 0 "+channel.getValue());}catch(IllegalArgumentException ex){status="Gruppennamen pruefen.";}}).bounds(left+205,top+260,185,20).build());
        addRenderableWidget(Button.builder(ClubText.component("Zurueck zum Lichtpult"),b->onClose()).bounds(left+12,top+320,378,20).build());
    }
    /**
     * Allows 1 to 20 lowercase letters, digits, underscores or hyphens, matching the 20-character
     * limit of the group field.
     */
    private void validGroup(){ if(!group.getValue().matches("[a-z0-9_-]{1,20}"))throw new IllegalArgumentException(); }
    /**
     * The form is saved and the status set even without a connection, when nothing was sent.
     */
    private void send(String c){ if(minecraft.getConnection()!=null){ ConsoleClient.send(desk,c,revision); revision=desk.controlRevision; } remember(); status="Gesendet. Erfolg oder Fehler steht im Chat."; }
    private void remember(){ String[] f=new String[13]; f[0]=group.getValue(); for(int i=0;i<6;i++)f[i+1]=corners[i].getValue(); for(int i=0;i<4;i++)f[i+7]=settings[i].getValue(); f[11]=pattern; f[12]=channel.getValue(); FORMS.put(key(),f); }
    @Override public void onClose(){ remember(); minecraft.gui.setScreen(new DeskScreen(desk)); }
    public boolean isPauseScreen(){ return false; }
    @Override protected void drawGui(GuiGraphicsExtractor g,int mx,int my,float pt){ g.fill(left,top,left+404,top+379,0xF0141922); g.text(font,UiText.t(title),left+12,top+10,0xFFF1D978); g.text(font,UiText.t("Gruppe"),left+12,top+36,0xFFFFFFFF); g.text(font,UiText.t("Ecke 1 (X Y Z)"),left+12,top+68,0xFFB3BDC9); g.text(font,UiText.t("Ecke 2 (X Y Z)"),left+12,top+98,0xFFB3BDC9); g.text(font,UiText.t("Muster: "+pattern),left+12,top+201,0xFFF1D978); String[] hint={"Tempo %","Dimmer %","Strobo 0..255","Bodennebel %"}; for(int i=0;i<4;i++) g.text(font,UiText.t(hint[i]),left+12+i*96,top+211,0xFFB3BDC9); g.text(font,UiText.t("Musik: XLR-Kanal am Musikpult"),left+166,top+313,0xFFB3BDC9); g.text(font,UiText.t("Nur Sonderkacheln erzeugen Bodennebel."),left+12,top+245,0xFFB3BDC9); g.text(font,UiText.t(font.plainSubstrByWidth(status,380)),left+12,top+350,0xFFFFCC77); g.text(font,UiText.t("Rechteck bis 64x64; reserviert eigene DMX-Netzwerke."),left+12,top+364,0xFFB3BDC9); renderWidgets(g,mx,my,pt); }
}
