/*
 * Drives the client screen for two machines that share one menu type. When menu.kind is 0 it shows
 * the coal-and-slime blank recipe; otherwise it shows a record press with a searchable, paged song
 * list. buildGui creates the widgets for the current layout. containerTick re-filters the server
 * catalog or the local file list on every tick and relabels a fixed set of row buttons. The draw
 * methods only read menu state and MediaClient status. The chosen song id is kept in selected and
 * reaches the server through select(), which the press button calls before its inventory click.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.ClubText;
import de.dallelia.clublights.FabricationMenu;
import de.dallelia.clublights.InfrastructureControl;
import de.dallelia.clublights.MediaLibrary;
import de.dallelia.clublights.UtilityEntity;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** Blank maker and record press: server catalog, import progress and analysis status. */
public final class FabricationScreen extends AdaptiveContainerScreen<FabricationMenu> {
    /**
     * Both boxes stay null for the blank maker, and containerTick treats a null search as the
     * signal to skip all list logic.
     */
    private EditBox search, label;
    private net.minecraft.client.gui.components.Button start;
    /**
     * A fixed pool of row buttons is reused for every page, and only their text, tooltip and
     * active flag change.
     */
    private net.minecraft.client.gui.components.Button[] songs=new net.minecraft.client.gui.components.Button[0];
    private int listWidth, pageY;
    private List<MediaLibrary.Song> matches=List.of();
    private List<java.nio.file.Path> files=List.of(), localMatches=List.of();
    /**
     * local switches the list between the server catalog and the files returned by
     * MediaClient.localFiles(). page counts from zero.
     */
    private boolean local; private int page; private String selected="";
    public FabricationScreen(final FabricationMenu menu,final Inventory inv,final Component title){
        // The press (kind 1) gets a 680 by 380 panel to fit the song list, and the blank maker
        // gets 380 by 288.
        super(menu,inv,title,menu.kind==1?680:380,menu.kind==1?380:288); inventoryLabelY=194;
    }
    private net.minecraft.client.gui.components.Button button(final String text,final int x,final int y,final int w,final Runnable action){
        return addRenderableWidget(net.minecraft.client.gui.components.Button.builder(ClubText.component(text),b->action.run()).bounds(leftPos+x,topPos+y,w,20).build());
    }
    private EditBox field(final String title,final int x,final int y,final int w,final String value){
        final EditBox box=addRenderableWidget(new EditBox(font,leftPos+x,topPos+y,w,20,Component.literal(title))); box.setMaxLength(80); box.setValue(value); return box;
    }

    @Override protected void buildGui(){
        // Rows fill the height left under the list, with at least two. A height of 380 gives
        // (380-245)/22 = 6 rows, so pageY = 83+132+6 = 221 and listWidth = 680-202 = 478.
        listWidth=imageWidth-202; songs=new net.minecraft.client.gui.components.Button[Math.max(2,(imageHeight-245)/22)]; pageY=83+songs.length*22+6;
        initContainer();
        if(menu.kind==1){
            final BlockEntity blockEntity=minecraft.level.getBlockEntity(menu.pos);
            // Values already typed are carried into the rebuilt boxes, so only the first build
            // reads the title stored in the block entity.
            final String title=label==null?blockEntity instanceof UtilityEntity u?u.label:"":label.getValue(), query=search==null?"":search.getValue();
            if(selected.isEmpty()&&blockEntity instanceof UtilityEntity u) selected=u.selected;
            label=field("Plattentitel",8,39,160,title);
            // Editing the query returns to the first page so that matches are not hidden on a
            // later one.
            search=field("Titel suchen",190,31,listWidth,query); search.setHint(ClubText.component("Titel oder Ordner suchen ...")); search.setResponder(v->page=0);
            // Each toggle re-reads the local files so that newly added ones appear.
            button("Server / Lokal",190,56,84,()->{local=!local; files=MediaClient.localFiles(); page=0;});
            button("Alle importieren",280,56,listWidth-90,()->MediaClient.importAll(menu.pos));
            for(int i=0;i<songs.length;i++){
                final int row=i; songs[i]=button("",190,83+i*22,listWidth,()->{
                    // at maps the visible row to an index in the filtered list. For example, page
                    // 2 with 6 rows makes row 1 entry 13.
                    final int at=page*songs.length+row;
                    // Importing a local file switches back to the server view, while picking a
                    // server song sends the choice at once.
                    if(local){ if(at<localMatches.size()){MediaClient.importFile(menu.pos,localMatches.get(at)); local=false; page=0;}}
                    else if(at<matches.size()){selected=matches.get(at).id(); select();}
                });
            }
            // The forward button has no upper bound, and containerTick pulls page back to the last
            // page that has entries.
            button("<",190,pageY,35,()->page=Math.max(0,page-1)); button(">",190+listWidth-35,pageY,35,()->page++);
            button("Musikordner",190,imageHeight-24,Math.max(70,listWidth/2-3),()->Util.getPlatform().openPath(MediaClient.imports()));
            button("Import abbrechen",193+listWidth/2,imageHeight-24,Math.max(70,listWidth/2-3),MediaClient::cancelImport);
            // Both of these buttons answer a pending duplicate prompt first, and only otherwise
            // act on the analysis of the selected song.
            button("Ja / erneut",190,pageY+24,Math.max(70,listWidth/2-3),()->{ if(MediaClient.duplicatePending()) MediaClient.confirmDuplicate(true); else if(!selected.isEmpty()) MediaClient.retryAnalysis(menu.pos,selected);});
            button("Nein / Analyse stoppen",193+listWidth/2,pageY+24,Math.max(70,listWidth/2-3),()->{ if(MediaClient.duplicatePending()) MediaClient.confirmDuplicate(false); else if(!selected.isEmpty()) MediaClient.cancelAnalysis(menu.pos,selected);});
            MediaClient.library(menu.pos);
        }
        // For the press, the selection is sent before button id 0 is clicked, so the server has
        // the current song and title.
        start=button(menu.kind==0?"Rohling herstellen":"Platte pressen",14,120,146,()->{if(menu.kind==1)select(); if(minecraft.gameMode!=null)minecraft.gameMode.handleInventoryButtonClick(menu.containerId,0);});
    }
    @Override public boolean keyPressed(final KeyEvent event){
        // Keys other than Escape (256) and Tab (258) go straight to the focused search or title
        // box and are consumed, so typing is not handled as a screen shortcut.
        if(event.key()!=256&&event.key()!=258&&getFocused() instanceof EditBox box&&(box==search||box==label)&&box.isFocused()){box.keyPressed(event);return true;}
        return super.keyPressed(event);
    }
    /**
     * Packs the song id and the title into one string separated by a newline. label exists only on
     * the press, which is the only screen that reaches this call.
     */
    private void select(){if(!selected.isEmpty())ClientPacketDistributor.sendToServer(new InfrastructureControl(menu.pos,3,0,0,selected+"\n"+label.getValue()));}
    @Override protected void containerTick(){
        // Start is enabled only when the machine is idle, the input slot is filled and the output
        // slot is empty. It also needs the second ingredient on the blank maker, or a chosen song
        // on the press.
        start.active=!menu.running()&&!menu.slots.get(0).getItem().isEmpty()&&menu.slots.get(2).getItem().isEmpty()&&(menu.kind==0?!menu.slots.get(1).getItem().isEmpty():!selected.isEmpty());
        if(search==null)return;
        // Analysis status is polled once every 40 game ticks rather than on every tick.
        if(minecraft.level.getGameTime()%40==0)MediaClient.pollAnalysis(menu.pos,selected);
        final String q=search.getValue().toLowerCase(Locale.ROOT);
        // Both filters are case-insensitive substring matches rebuilt on every tick, so catalog
        // changes appear without reopening the screen.
        matches=MediaClient.catalog.stream().filter(s->s.title().toLowerCase(Locale.ROOT).contains(q)).toList();
        localMatches=files.stream().filter(p->p.toString().toLowerCase(Locale.ROOT).contains(q)).toList();
        final int count=local?localMatches.size():matches.size();
        // Clamps page to the last page with entries. For example, 13 entries with 6 rows gives
        // (13-1)/6 = 2, and an empty list gives 0 because -1/6 truncates to 0.
        page=Math.min(page,Math.max(0,(count-1)/songs.length));
        for(int i=0;i<songs.length;i++){
            final int at=page*songs.length+i; songs[i].active=at<count;
            // Rows past the end are blank and inactive. The selected server song gets a leading ">
            // ", and local files show "+ " followed by their path relative to the imports folder.
            final String title=at>=count?"":local?"+ "+MediaClient.imports().relativize(localMatches.get(at)):(matches.get(at).id().equals(selected)?"> ":"")+matches.get(at).title();
            // The label is cut to the button width minus 12 pixels, and the full title is kept as
            // a tooltip.
            songs[i].setMessage(Component.literal(font.plainSubstrByWidth(title,listWidth-12))); songs[i].setTooltip(title.isEmpty()?null:Tooltip.create(Component.literal(title)));
        }
    }
    @Override protected void drawBackground(GuiGraphicsExtractor g,int mx,int my,float partial){
        baseBackground(g,mx,my,partial);final int x=leftPos,y=topPos;g.fill(x,y,x+imageWidth,y+imageHeight,0xff202b38);g.fill(x+5,y+5,x+imageWidth-5,y+23,0xff314455);
        g.fill(x+180,y+27,x+imageWidth-6,y+imageHeight-7,0xff17212d);slot(g,x+26,y+75);if(menu.kind==0)slot(g,x+62,y+75);slot(g,x+138,y+75);
        for(int row=0;row<3;row++)for(int col=0;col<9;col++)slot(g,x+8+col*18,y+206+row*18);for(int col=0;col<9;col++)slot(g,x+8+col*18,y+264);
        // The bar width scales progress onto 150 pixels, so 100 of 200 ticks fills 75.
        g.fill(x+12,y+99,x+164,y+108,0xff111820);g.fill(x+13,y+100,x+13+menu.progress()*150/menu.duration(),y+107,0xff4dcbc2);
    }
    /**
     * Draws a dark one-pixel border around a grey 16 by 16 slot face.
     */
    private void slot(final GuiGraphicsExtractor g,final int x,final int y){g.fill(x-1,y-1,x+17,y+17,0xff10161d);g.fill(x,y,x+16,y+16,0xff46515f);}
    protected void extractLabels(GuiGraphicsExtractor g,int mx,int my){
        g.text(font,UiText.t(menu.kind==0?"CLUBLIGHTS / ROHLINGMASCHINE":"CLUBLIGHTS / PLATTENPRESSE"),8,10,0xffffffff,false);
        if(menu.kind==0){g.text(font,UiText.t("Kohle"),17,63,0xffdddddd,false);g.text(font,UiText.t("Schleim"),52,63,0xffdddddd,false);}else g.text(font,UiText.t("Rohling"),17,63,0xffdddddd,false);g.text(font,UiText.t("Ausgabe"),125,63,0xffdddddd,false);g.text(font,UiText.t("->"),101,80,0xff73d8d1,false);
        // Shows a percentage while the machine runs with power, a pause note without power, and
        // otherwise whether output is waiting.
        g.text(font,UiText.t(menu.running()?(menu.powered()?"Arbeitet: "+menu.progress()*100/menu.duration()+"%":"Pausiert / kein Strom"):(menu.slots.get(2).hasItem()?"Fertig / Ausgabe entnehmen":"Bereit")),8,146,0xffffc978,false);
        g.text(font,UiText.t(menu.energy()+" / 40.000 FE"),8,161,0xff71ded6,false);g.text(font,UiText.t(menu.powered()?"Versorgung: OK":"Versorgung: kein Strom"),8,176,menu.powered()?0xff71ded6:0xffffa544,false);
        g.text(font,UiText.t("Inventar"),8,194,0xffdddddd,false);
        if(menu.kind==0){
            g.text(font,UiText.t("1 Kohle + 1 Schleimball"),190,41,0xffdddddd,false);g.text(font,UiText.t("= 1 Plattenrohling"),190,58,0xff71ded6,false);g.text(font,UiText.t("Dauer: 10 Sekunden"),190,90,0xffb8c4ce,false);g.text(font,UiText.t("Strom: 30 FE/Tick"),190,107,0xffb8c4ce,false);g.text(font,UiText.t("Danach in die Presse legen."),190,146,0xffb8c4ce,false);
        }else{
            // While a duplicate is pending, the status line shows that prompt instead of the
            // analysis status.
            g.text(font,UiText.t("Plattentitel (optional)"),8,27,0xffb8c4ce,false);g.text(font,UiText.t(local?"Lokale Musik":"Server-Musik"),228,pageY+6,0xffb8c4ce,false);g.text(font,UiText.t(font.plainSubstrByWidth(MediaClient.duplicatePending()?"Doppelte Datei: oben bestaetigen":MediaClient.analysisStatus(selected),listWidth)),190,pageY+49,0xff71ded6,false);
            final List<FormattedCharSequence> lines=font.split(ClubText.component(MediaClient.importStatus()),listWidth);
            // Hovering the import status area shows the full status together with the error text.
            if(mx>=leftPos+190&&my>=topPos+pageY+62&&my<topPos+imageHeight-25)g.setTooltipForNextFrame(font,List.of(ClubText.component(MediaClient.importStatus()),ClubText.component(MediaClient.errors())),java.util.Optional.empty(),ItemStack.EMPTY,mx,my);
            // Only the first three wrapped lines of the import status are drawn under the list.
            for(int i=0;i<Math.min(3,lines.size());i++)g.text(font,UiText.t(lines.get(i)),190,pageY+62+i*11,0xffffc978,false);
        }
    }
}
