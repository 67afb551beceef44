/*
 * A client screen edits and plays one named show on one network of a desk. Text fields hold the
 * show name, the step number, and the fade and hold times in seconds. Each button turns those
 * values into a "show <action> <network> <name> …" command and sends it through ConsoleClient,
 * after the name check in send. buildGui rebuilds every widget from the previous field values, so
 * typed text survives a resize. Replacing or removing a step, loading the demo, deleting the show
 * and emptying an existing show each go through ConfirmAction first.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.ClubText;
import de.dallelia.clublights.DeskEntity;

import java.util.Arrays;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;

public final class ShowScreen extends AdaptiveScreen {
    private final DeskEntity desk;
    private final String network;
    /**
     * These fields stay null until the first buildGui, which tests them for null to pick defaults
     * or carry the old text over.
     */
    private EditBox name,index,fade,hold;
    private int left,top;
    /**
     * Feedback line drawn at the bottom of the panel, overwritten by send, step and indexed.
     */
    private String status="";
    public ShowScreen(DeskEntity desk,String network){super(ClubText.component("ClubLights · Show-Programmierung"),380,280);this.desk=desk;this.network=network;}
    /**
     * The initial text t doubles as the box's message, and input is capped at 24 characters, which
     * matches the name pattern in send.
     */
    private EditBox field(int x,int y,int w,String t){EditBox e=new EditBox(font,x,y,w,20,ClubText.component(t));e.setMaxLength(24);e.setValue(t);return addRenderableWidget(e);} private void button(String t,int x,int y,int w,Runnable r){addRenderableWidget(Button.builder(ClubText.component(t),b->r.run()).bounds(x,y,w,20).build());}
    /**
     * A name must be 1 to 24 characters from lowercase a–z, digits, underscore and hyphen, or
     * nothing is sent. The command goes out only while a server connection exists. extra is
     * appended verbatim after the name and must bring its own leading space.
     */
    private void send(String a,String extra){if(!name.getValue().matches("[a-z0-9_-]{1,24}")){status="Showname a-z/0-9/_/-, maximal 24 Zeichen.";return;}if(minecraft.getConnection()!=null)ConsoleClient.send(desk,"show "+a+" "+network+" "+name.getValue()+extra);status="Anfrage gesendet; Rueckmeldung im Chat.";}
    /**
     * Appending always sends index 0 and skips the index check. Seconds become ticks by ×20 and
     * rounding, so fade "3" and hold "2.5" send " 0 60 50". NumberFormatException extends
     * IllegalArgumentException, so unparsable text lands in the same catch as NaN, infinity and
     * out-of-range values.
     */
    private void step(boolean append){try{int i=append?0:Integer.parseInt(index.getValue());double f=Double.parseDouble(fade.getValue()),h=Double.parseDouble(hold.getValue());if(!Double.isFinite(f)||!Double.isFinite(h)||f<0||f>600||h<0.05||h>600||(!append&&(i<1||i>64)))throw new IllegalArgumentException();send("step"," "+i+" "+Math.round(f*20)+" "+Math.round(h*20));}catch(IllegalArgumentException ignored){status="Uebergang 0..600 s; Halt 0.05..600 s; Schritt 1..64.";}}
    /**
     * Shared by load and remove: the step number must parse and lie in 1..64, otherwise only the
     * status text changes.
     */
    private void indexed(String a){try{int i=Integer.parseInt(index.getValue());if(i<1||i>64)throw new IllegalArgumentException();send(a," "+i);}catch(IllegalArgumentException e){status="Schrittnummer 1..64 erforderlich.";}}
    /**
     * The panel is 340 pixels wide, centred, and its top is never above y=5. ">" acts only when
     * the desk's network equals this screen's network. It moves to the next comma-separated show
     * name, and an unknown name gives indexOf -1 and so the first entry; for "a,b,c" and current
     * "c", (2+1)%3 picks "a". "Neue Show" asks for confirmation only when the name is already
     * listed.
     */
    protected void buildGui(){String old=name==null?"show1":name.getValue(),oldIndex=index==null?"1":index.getValue(),oldFade=fade==null?"3":fade.getValue(),oldHold=hold==null?"2":hold.getValue();left=width/2-170;top=Math.max(5,height/2-120);name=field(left,top+30,170,old);button(">",left+175,top+30,25,()->{if(desk.network.equals(network)&&!desk.showNames.isEmpty()){String[]x=desk.showNames.split(",");name.setValue(x[(Arrays.asList(x).indexOf(name.getValue())+1)%x.length]);}});button("Neue Show",left+210,top+30,130,()->{if(Arrays.asList(desk.showNames.split(",")).contains(name.getValue()))ConfirmAction.ask(this,"Show leeren?",()->send("new",""));else send("new","");});index=field(left,top+76,70,oldIndex);fade=field(left+90,top+76,100,oldFade);hold=field(left+210,top+76,130,oldHold);
        // Append and load send at once; replace and remove wait for a confirmation.
        button("Schritt anhaengen",left,top+105,165,()->step(true));button("Schritt ersetzen",left+175,top+105,165,()->ConfirmAction.ask(this,"Schritt ersetzen?",()->step(false)));button("Schritt laden",left,top+130,165,()->indexed("load"));button("Schritt entfernen",left+175,top+130,165,()->ConfirmAction.ask(this,"Schritt entfernen?",()->indexed("remove")));
        button("Einmal starten",left,top+155,105,()->send("once",""));button("Schleife",left+115,top+155,105,()->send("loop",""));button("Stopp",left+230,top+155,110,()->send("stop",""));
        button("Demo-Show erstellen",left,top+180,165,()->ConfirmAction.ask(this,"Show mit Demo ersetzen?",()->send("demo","")));button("Show loeschen",left+175,top+180,165,()->ConfirmAction.ask(this,"Ganze Show loeschen?",()->send("delete","")));button("Zurueck zum Pult",left,top+205,340,()->minecraft.gui.setScreen(new DeskScreen(desk)));}
    /**
     * The background is filled first and the widgets are drawn last, so the buttons and boxes sit
     * on top of the panel and labels.
     */
    protected void drawGui(GuiGraphicsExtractor g,int mx,int my,float p){g.fill(left-10,top-5,left+350,top+254,0xF018202C);g.text(font,UiText.t(title),left,top,0xFFFFFFFF);g.text(font,UiText.t("Netzwerk: "+network+" · "+desk.showInfo),left,top+16,0xFFAACCDD);g.text(font,UiText.t("Schritt Nr."),left,top+63,0xFFB8CDD9);g.text(font,UiText.t("Uebergang (s)"),left+90,top+63,0xFFB8CDD9);g.text(font,UiText.t("Halten (s)"),left+210,top+63,0xFFB8CDD9);g.text(font,UiText.t("Schritte speichern das am Pult eingestellte Netzwerk."),left,top+232,0xFFAACCDD);g.text(font,UiText.t(status),left,top+244,0xFFFFCC77);renderWidgets(g,mx,my,p);}
    /**
     * Returning false keeps the game running while this screen is open.
     */
    public boolean isPauseScreen(){return false;}}
