/*
 * A client screen stores, recalls and deletes named scene snapshots for one network of a desk. It
 * sends "scene <action> <network> <name>" through ConsoleClient together with the control revision
 * it last saw. The name field survives widget rebuilds, ">" cycles through the desk's
 * comma-separated sceneNames, and overwriting or deleting a snapshot needs confirmation.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.ClubText;
import de.dallelia.clublights.DeskEntity;

import java.util.Arrays;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;

public final class SnapshotScreen extends AdaptiveScreen {
    /**
     * revision starts as the desk's controlRevision at the moment the screen opens.
     */
    private final DeskEntity desk; private final String network; private long revision; private EditBox name; private int x,y;
    public SnapshotScreen(DeskEntity desk,String network){super(ClubText.component("CLUBLIGHTS / SNAPSHOT POOL"),360,150);this.desk=desk;this.network=network;revision=desk.controlRevision;}
    /**
     * An invalid name or a missing connection makes this silently do nothing. Otherwise it sends
     * the revision seen so far and then adopts the desk's current value for the next command.
     */
    private void command(String action){if(name.getValue().matches("[a-z0-9_-]{1,24}")&&minecraft.getConnection()!=null){ConsoleClient.send(desk,"scene "+action+" "+network+" "+name.getValue(),revision);revision=desk.controlRevision;}}
    private void button(String label,int dx,int dy,int w,Runnable action){addRenderableWidget(Button.builder(ClubText.component(label),b->action.run()).bounds(x+dx,y+dy,w,20).build());}
    /**
     * Cycling wraps around, and a name missing from the list jumps to the first entry; an empty
     * sceneNames leaves the field unchanged.
     */
    protected void buildGui(){String old=name==null?"szene1":name.getValue(); x=width/2-160;y=height/2-60;name=addRenderableWidget(new EditBox(font,x,y+25,280,20,ClubText.component("Name")));name.setMaxLength(24);name.setValue(old);button(">",290,25,30,()->{if(!desk.sceneNames.isEmpty()){String[]a=desk.sceneNames.split(",");name.setValue(a[(Arrays.asList(a).indexOf(name.getValue())+1)%a.length]);}});
        // Store asks first only when the name already exists; Recall sends immediately.
        button("Store",0,55,100,()->{if(Arrays.asList(desk.sceneNames.split(",")).contains(name.getValue()))ConfirmAction.ask(this,"Snapshot "+name.getValue()+" ueberschreiben?",()->command("save"));else command("save");});button("Recall",110,55,100,()->command("load"));button("Delete",220,55,100,()->ConfirmAction.ask(this,"Snapshot "+name.getValue()+" loeschen?",()->command("delete")));button("Zurueck",0,85,320,()->minecraft.gui.setScreen(new DeskScreen(desk)));}
    protected void drawGui(GuiGraphicsExtractor g,int mx,int my,float p){g.fill(x-10,y-10,x+330,y+120,0xF018202C);g.text(font,UiText.t(title),x,y,0xFFF1D978);renderWidgets(g,mx,my,p);}
    public boolean isPauseScreen(){return false;}
}
