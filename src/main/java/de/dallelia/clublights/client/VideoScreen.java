/*
 * Settings screen for a video device, laid out one way for receivers (kind 1) and another for
 * other devices. Receivers edit only a channel and brightness; the others also set a channel
 * range, a music channel, a visual toggle and a style cycle. buildGui places widgets relative to a
 * centred panel origin that drawGui reuses, apply validates the fields and sends them as JSON
 * through VideoClient.control, and tick refreshes button labels from the device.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.MediaLibrary;
import de.dallelia.clublights.VideoEntity;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public final class VideoScreen extends AdaptiveScreen {
    /**
     * x and y are the panel's top-left corner, set in buildGui; last, music, visualButton and
     * styleButton stay null for receivers, which apply and tick check for.
     */
    private final VideoEntity device; private int x,y; private EditBox first,last,music,brightness; private boolean visual; private Button visualButton,styleButton; private String message="";
    /**
     * visual starts from the device's flag and is then toggled locally until sent.
     */
    public VideoScreen(VideoEntity device){ super(Component.translatable(device.kind()==1?"video.receiver_title":"video.title"), device.kind()==1?430:800, device.kind()==1?300:430); this.device=device; visual=device.visual; }
    private Component t(String k){ return Component.translatable(k); }
    private Button button(String key,int ox,int oy,int w,Runnable a){ return addRenderableWidget(Button.builder(t(key), b -> a.run()).bounds(x+ox,y+oy,w,20).build()); }
    /**
     * Fields accept at most five characters and start from the device's current value.
     */
    private EditBox field(String key,int ox,int oy,int w,int value){ var box=addRenderableWidget(new EditBox(font,x+ox,y+oy,w,20,t(key))); box.setValue(value+""); box.setMaxLength(5); return box; }
    /**
     * The panel is centred but kept at least 5 pixels from the top, so a short window clips the
     * bottom rather than the title.
     */
    @Override protected void buildGui(){ boolean receiver=device.kind()==1; int w=receiver?410:780,h=receiver?280:410; x=(width-w)/2; y=Math.max(5,(height-h)/2);
        button("gui.done",w-100,10,88,this::onClose);
        first=field("video.channel_first",18,111,112,device.first); brightness=field("video.brightness",18,167,112,device.brightness);
        // Receivers stop here with one wide save button.
        if(receiver){ button("video.save",148,167,240,this::apply); return; }
        last=field("video.channel_last",148,111,130,device.last); music=field("video.music_channel",18,223,112,device.music);
        // Toggling visual sends the whole config at once, so any unsaved field edits go out with
        // it.
        button("video.save",148,167,130,this::apply); visualButton=button("video.visual",18,263,260,()->{visual=!visual; apply();});
        // Style is sent directly as control 9 with the next value, cycling 0, 1, 2; its label
        // follows in tick once the device reports the new style.
        styleButton=button("video.style0",18,293,260,()->VideoClient.control(device.getBlockPos(),9,"","",(device.visualStyle+1)%3));
    }
    /**
     * For receivers, last falls back to first and music to the device's channel. Accepted: 1 <=
     * first <= last <= 512, music 1 to 512, brightness 0 to 100; a parse error or bound failure
     * shows the config error, e.g. first 10 with last 5. The saved message is set once the request
     * is sent, with no reply awaited.
     */
    private void apply(){ try { int a=Integer.parseInt(first.getValue()), b=last==null?a:Integer.parseInt(last.getValue()), m=music==null?device.music:Integer.parseInt(music.getValue()), light=Integer.parseInt(brightness.getValue()); if(a<1||b<a||b>512||m<1||m>512||light<0||light>100) throw new IllegalArgumentException(); VideoClient.control(device.getBlockPos(),0,"",MediaLibrary.JSON.toJson(new VideoEntity.Config(a,b,m,light,0,true,visual,true)),0); message="video.saved"; } catch(Exception ex){ message="video.error.config"; } }
    /**
     * Labels refresh every tick, only when the non-receiver buttons exist; the visual label joins
     * translated text with on or off.
     */
    @Override public void tick(){ if(styleButton!=null){ styleButton.setMessage(t("video.style"+device.visualStyle)); visualButton.setMessage(Component.literal(t("video.visual").getString()+": "+t(visual?"video.on":"video.off").getString())); } }
    /**
     * Width and height must match buildGui so the background lines up with the widgets.
     */
    @Override protected void drawGui(GuiGraphicsExtractor g,int mx,int my,float pt){ boolean receiver=device.kind()==1; int w=receiver?410:780,h=receiver?280:410;
        g.fill(x,y,x+w,y+h,0xFF101923); g.fill(x+8,y+8,x+w-8,y+37,0xFF263B4B); g.text(font,t(receiver?"video.receiver_title":"video.title"),x+18,y+18,0xFFE0EFF6,false);
        g.text(font,t(device.on?"video.switch_on":"video.switch_off"),x+18,y+53,device.on?0xFFE66565:0xFF9DB6C8,false); g.text(font,t("video.switch_hint"),x+18,y+69,0xFF91AABC,false);
        // Non-receivers get a settings column on the left and a wide info pane on the right.
        if(!receiver){ g.fill(x+8,y+88,x+289,y+333,0xFF192B39); g.fill(x+302,y+49,x+w-12,y+333,0xFF070B10); g.text(font,t("video.available"),x+18,y+335,0xFF59CDB6,false); g.textWithWordWrap(font,t("video.visual_help"),x+317,y+367,430,0xFFA3BFCA);
            g.text(font,t("video.future_media"),x+320,y+68,0xFF4D5966,false); g.text(font,t("video.coming_soon"),x+465,y+145,0xFF718393,false);
            String[] soon={"video.future_import","video.future_playback","video.future_library"}; for(int i=0;i<soon.length;i++){ g.fill(x+327,y+193+i*35,x+w-38,y+219+i*35,0xFF101720); g.text(font,t(soon[i]),x+343,y+202+i*35,0xFF46515E,false);}
            g.text(font,t("video.range_to"),x+148,y+96,0xFFB2D1DC,false); g.text(font,t("video.music_channel"),x+18,y+208,0xFFB2D1DC,false); }
        // An empty status shows the no-panels text, any other status is used as a translation key;
        // the footer shows wall size in tiles and power draw in FE per tick, placed lower for
        // non-receivers.
        g.text(font,t(receiver?"video.receiver_channel":"video.range_from"),x+18,y+96,0xFFB2D1DC,false); g.text(font,t("video.brightness"),x+18,y+152,0xFFB2D1DC,false); if(device.status.isEmpty()) g.textWithWordWrap(font,t("video.no_panels"),x+18,y+(receiver?207:349),260,0xFF62D4C7); else g.textWithWordWrap(font,t(device.status),x+18,y+(receiver?207:349),260,0xFF62D4C7); g.text(font,Component.literal(device.wallWidth+" x "+device.wallHeight+" / "+device.power.consumed+" FE/t"),x+18,y+(receiver?227:373),0xFF9BB1C1,false); g.text(font,t(message),x+18,y+(receiver?250:393),0xFFE8BC70,false);
        // Widgets are drawn last so they sit above the panels.
        renderWidgets(g,mx,my,pt); }
    /**
     * Returning false keeps the game running while the screen is open.
     */
    @Override public boolean isPauseScreen(){ return false; }
}
