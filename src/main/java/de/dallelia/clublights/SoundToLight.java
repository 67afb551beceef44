/*
 * Persists per-network music-mode settings as world saved data and turns the analysed song on a
 * network's audio channel into fixture values for each tick. Only the settings map goes through
 * the codec; loaded analyses, cached frames and motion state live in memory only. sample is the
 * per-tick path: it resolves the channel's music source and the song analysis for that network,
 * builds live settings with the current speed, runs generate, then passes the result through the
 * network's MusicMotion. Methods that change settings call setDirty so the map is saved.
 */
package de.dallelia.clublights;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class SoundToLight extends SavedData {
    /**
     * Keyed by network name; this is the only map written by CODEC.
     */
    private final Map<String, Settings> settings = new HashMap<>();
    /**
     * Per network, the analysis future together with the song id and analysis generation it was
     * started for.
     */
    private final Map<String, Loaded> loaded = new HashMap<>();
    /**
     * Last output per network, so a second sample call in the same tick with an equal fallback
     * returns the stored list.
     */
    private final Map<String, Frame> frames = new HashMap<>();
    /**
     * Created on first sample and kept across ticks; only suspend removes an entry.
     */
    private final Map<String, MusicMotion> motion = new HashMap<>();
    public static final Codec<SoundToLight> CODEC = Codec.unboundedMap(Codec.STRING, Settings.CODEC)
            .xmap(SoundToLight::new, light -> light.settings);
    public static final SavedDataType<SoundToLight> TYPE = new SavedDataType<>(Identifier.fromNamespaceAndPath("clublights", "sound_to_light"), SoundToLight::new, CODEC);

    public SoundToLight() {
    }

    private SoundToLight(Map<String, Settings> values) {
        settings.putAll(values);
    }

    /**
     * Always reads the overworld's storage, so every level of the server shares one instance.
     */
    public static SoundToLight get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public void suspend(String net) {
        settings.remove(net); frames.remove(net); loaded.remove(net); motion.remove(net); setDirty();
    }

    /**
     * True when no enabled network listens on this channel; otherwise it asks the media server to
     * prepare the song and reports whether that future has finished, exceptionally or not.
     */
    public boolean ready(ServerLevel level, int channel, String id) {
        return settings.values().stream().noneMatch(s -> s.enabled && s.channel == channel) || analysis(level,id).isDone();
    }

    public Settings settings(String net) { return settings.get(net); }

    public boolean active(String net) { return settings.containsKey(net)&&settings.get(net).enabled; }

    public void configure(String net, Settings cfg) {
        // The fixture string is parsed before anything is stored, so if parsing throws the old
        // settings stay. The cached frame is dropped so the next sample recomputes; the analysis
        // is kept unless music mode is switched off.
        Programmer.selection(cfg.fixtures); settings.put(net,cfg); frames.remove(net); if(!cfg.enabled)loaded.remove(net); setDirty();
    }

    /**
     * With fog set this flips fog, otherwise it flips strobe. A network with no settings first
     * gets disabled defaults from its patched fixture list (channel 1, intensity 75, speed 40,
     * palette 0); an empty list throws.
     */
    public void toggle(ServerLevel level, DeskEntity desk, boolean fog) {
        Settings s=settings.get(desk.network);
        if(s==null){
            String fixtures=LightingData.get(level).fixtureList(desk.network,level.getServer().overworld().getGameTime());
            if(fixtures.isEmpty())throw new IllegalArgumentException("Keine gepatchten Geraete geladen.");
            s=new Settings(false,1,fixtures,false,false,75,40,0);
        }
        configure(desk.network,new Settings(s.enabled,s.channel,s.fixtures,fog?s.strobe:!s.strobe,fog?!s.fog:s.fog,s.intensity,s.speed,s.palette,s.co2,s.fire));
    }

    public String info(ServerLevel level, String net) {
        Settings s=settings.get(net); if(s==null||!s.enabled)return "Musikmodus aus";
        // A missing source also drops the cached analysis, so a later song starts fresh.
        MusicBus.Source source=MusicBus.get(level).source(level,s.channel,net); if(source==null){loaded.remove(net);return "Musikmodus: MP3 starten";}
        var value=forNetwork(level,net,source.id()); if(!value.isDone())return "Songanalyse / Showplanung laeuft"; if(value.isCompletedExceptionally())return "Songanalyse fehlgeschlagen";
        // Playback time is clamped into the energy array; elapsed 500 on a 300-entry song reads
        // index 299.
        SongShow.Features features=SongShow.features(value.join()); int at=Math.clamp(source.elapsed(),0,features.energy().length-1);
        int cue=features.cueAt()[at]; SongShow.Cue scene=features.plan().cues().get(cue); String part=switch(scene.kind()){case"BUILD"->"Aufbau";case"BREAK"->"Break";case"DROP"->"Drop";default->"Drive";};
        return Math.round(scene.bpm())+" BPM (geschaetzt) / "+part+" / Cue "+(cue+1)+"/"+features.plan().cues().size();
    }

    /**
     * Reuses the cached future unless the song id or the media server's generation for it changed;
     * a re-analysed song gets a new generation and so a new future.
     */
    private CompletableFuture<AudioAnalysis.Profile> forNetwork(ServerLevel level, String net, String id) {
        Loaded current=loaded.get(net); long generation=MediaServer.get(level.getServer()).analysisGeneration(id);
        if(current==null||!current.id.equals(id)||current.generation!=generation){current=new Loaded(id,generation,analysis(level,id));loaded.put(net,current);}
        return current.future;
    }

    private CompletableFuture<AudioAnalysis.Profile> analysis(ServerLevel level, String id) { return MediaServer.get(level.getServer()).prepare(id).thenApply(PreparedSongs.Prepared::profile); }

    /**
     * Disabled or unknown networks get the fallback back untouched.
     */
    public List<Integer> sample(ServerLevel level, String net, long tick, List<Integer> fallback) { Settings s=settings.get(net); if(s==null||!s.enabled)return fallback;
        // Profile stays null until the future has completed normally, so generate falls back to
        // its default pose and colour.
        Frame cached=frames.get(net); if(cached!=null&&cached.tick==tick&&cached.fallback.equals(fallback))return cached.output; AudioAnalysis.Profile profile=null; long elapsed=0; if(s.enabled){MusicBus.Source source=MusicBus.get(level).source(level,s.channel,net); if(source!=null){var value=forNetwork(level,net,source.id()); if(value.isDone()&&!value.isCompletedExceptionally()){profile=value.join();elapsed=source.elapsed();}}else loaded.remove(net);}
        // Speed is scaled by the live percentage and kept in 1..100; speed 40 at 150 gives 60.
        Settings live=new Settings(s.enabled,s.channel,s.fixtures,s.strobe,s.fog,s.intensity,Math.clamp(s.speed*LiveShow.speed(level.getServer(),net)/100,1,100),s.palette,s.co2,s.fire);
        // The flag tells MusicMotion whether the profile covers the current playback position.
        List<Integer> result=generate(live,profile,elapsed,fallback,0); result=motion.computeIfAbsent(net,n->new MusicMotion()).sample(result,Programmer.selection(s.fixtures),tick,profile!=null&&elapsed>=0&&elapsed<profile.energy().length); frames.put(net,new Frame(tick,fallback,result)); return result; }

    /**
     * Looks at the current entry and the three before it; tick 10 checks 7..10.
     */
    private static boolean recentBeat(AudioAnalysis.Profile p,int tick){for(int i=Math.max(0,tick-3);i<=tick;i++)if(p.beats()[i])return true;return false;}

    /**
     * Checks the first 20 entries of the current 900-entry window for energy above 100; tick 1000
     * checks 900..919.
     */
    private static boolean fogWindow(AudioAnalysis.Profile p,int tick){int start=tick-tick%900;for(int i=start;i<Math.min(p.energy().length,start+20);i++)if(p.energy()[i]>100)return true;return false;}
    public static List<Integer> generate(Settings s, AudioAnalysis.Profile p, long elapsed, List<Integer> fallback) { return generate(s,p,elapsed,fallback,0); }
    /**
     * Output starts as a copy of the fallback so unlisted channels keep their values. The ordinal
     * counts only bar and head fixtures, since effect and fog fixtures continue before it is
     * incremented.
     */
    public static List<Integer> generate(Settings s, AudioAnalysis.Profile p, long elapsed, List<Integer> fallback, long runSeed){ List<Integer>out=new ArrayList<>(fallback); boolean ready=p!=null&&elapsed>=0&&elapsed<p.energy().length; int ordinal=0;
        for(Programmer.Fixture f:Programmer.selection(s.fixtures)){ List<Programmer.Fixture> one=List.of(f); boolean on=s.enabled&&ready;
            // CO2 ('c') uses the co2 flag, any other effect the fire flag; it fires only on a
            // recent beat with energy above 190 and within the first 20 of every 160 entries.
            if(f.effect()){ boolean trigger=(f.type()=='c'?s.co2:s.fire)&&on&&recentBeat(p,(int)elapsed)&&p.energy()[(int)elapsed]>190&&elapsed%160<20;
                Programmer.applyInPlace(out,one,"fx_output",trigger?100:0);Programmer.applyInPlace(out,one,"fx_height",75);Programmer.applyInPlace(out,one,"fx_angle",f.type()=='e'?Math.sin(elapsed/35.0+f.address())*55:0); continue;}
            // Intensity 1..100 maps to 0..255 for bars, so 75 becomes 191; when disabled the bar
            // channel gets a raw 255 or 0 from strobe.
            if(f.bar()){ if(s.enabled) BarEffects.music(out,f.address(),ordinal,ready?p:null,(int)elapsed,s.speed,on?(int)Math.round(s.intensity*2.55):0,s.palette,s.strobe&&ready&&recentBeat(p,(int)elapsed)); else out.set(f.address(),s.strobe?255:0); ordinal++; continue;}
            // Fog off gives 0; fog on while disabled holds 50; enabled gives 55 only in the first
            // 160 entries of a 900-entry window whose start had an energy spike.
            if(f.fog()){ Programmer.applyInPlace(out,one,"fog",s.fog?(s.enabled?(ready&&elapsed%900<160&&fogWindow(p,(int)elapsed)?55:0):50):0); continue;}
            // Floor and laser fixtures use prefixed attribute names; other heads use the plain
            // ones.
            String prefix=f.floor()?"floor_":f.laser()?"laser_":"";
            if(f.groundFog()) Programmer.applyInPlace(out,one,"ground_fog",s.fog?50:0);
            // Inside this branch on equals ready, so the dimmer stays at 0 until analysis is
            // available; before that the pose is the default one and the colour is fixed at 100,
            // 8, 4.
            if(s.enabled){ double brightness=on?s.intensity:0; AutoMotion.Pose motion=ready?AutoMotion.pose(p,(int)elapsed,s.speed,ordinal,!f.laser(),runSeed):new AutoMotion.Pose(0,0,0,0,40,9); SongColor.RGB rgb=ready?SongColor.sample(p,(int)elapsed,s.palette,ordinal):new SongColor.RGB(100,8,4); double[]color={rgb.red(),rgb.green(),rgb.blue()};
                Programmer.applyInPlace(out,one,prefix+"dimmer",brightness); for(int c=0;c<3;c++)Programmer.applyInPlace(out,one,prefix+new String[]{"red","green","blue"}[c],color[c]);
                // Lasers alternate colour set 1 and 2 by ordinal parity.
                if(f.laser()){Programmer.applyInPlace(out,one,"laser_x",motion.x()*45);Programmer.applyInPlace(out,one,"laser_y",motion.y()*40);Programmer.applyInPlace(out,one,"laser_width",motion.width());Programmer.applyInPlace(out,one,"laser_count",motion.count());Programmer.applyInPlace(out,one,"laser_roll",motion.roll());Programmer.applyInPlace(out,one,"laser_range",64);Programmer.applyInPlace(out,one,"laser_pattern",ready?SpotPatterns.musicPattern(p,(int)elapsed,ordinal,true):0);Programmer.applyInPlace(out,one,"laser_colors",ordinal%2==0?1:2);}
                else if(!f.floor()){Programmer.applyInPlace(out,one,"pan",Math.clamp(270+motion.x()*270,0,540));Programmer.applyInPlace(out,one,"tilt",Math.clamp(motion.y()*90,-90,90));Programmer.applyInPlace(out,one,"zoom",35+motion.width()*.4);if(f.spot()){Programmer.applyInPlace(out,one,"spot_pattern",ready?SpotPatterns.musicPattern(p,(int)elapsed,ordinal,false):0);Programmer.applyInPlace(out,one,"spot_rotation",ready?SpotPatterns.musicRotation(p,(int)elapsed,ordinal):0);}}
            }
            // When disabled, strobe follows the flag alone; when enabled it fires only on a recent
            // beat once a profile is ready.
            Programmer.applyInPlace(out,one,prefix+"strobe",s.strobe&&(!s.enabled||(ready&&recentBeat(p,(int)elapsed)))?255:0); ordinal++;
        } return List.copyOf(out);
    }

    /**
     * Ranges (channel 1..512, intensity and speed 1..100, palette 0..2) are enforced only when
     * decoding; co2 and fire are optional and decode as false when absent.
     */
    public record Settings(boolean enabled,int channel,String fixtures,boolean strobe,boolean fog,int intensity,int speed,int palette,boolean co2,boolean fire){
        public Settings(boolean enabled,int channel,String fixtures,boolean strobe,boolean fog,int intensity,int speed,int palette){
            this(enabled,channel,fixtures,strobe,fog,intensity,speed,palette,false,false);
        }
        static final Codec<Settings> CODEC=RecordCodecBuilder.create(i->i.group(Codec.BOOL.fieldOf("enabled").forGetter(Settings::enabled),Codec.intRange(1,512).fieldOf("channel").forGetter(Settings::channel),Codec.STRING.fieldOf("fixtures").forGetter(Settings::fixtures),Codec.BOOL.fieldOf("strobe").forGetter(Settings::strobe),Codec.BOOL.fieldOf("fog").forGetter(Settings::fog),Codec.intRange(1,100).fieldOf("intensity").forGetter(Settings::intensity),Codec.intRange(1,100).fieldOf("speed").forGetter(Settings::speed),Codec.intRange(0,2).fieldOf("palette").forGetter(Settings::palette),Codec.BOOL.optionalFieldOf("co2",false).forGetter(Settings::co2),Codec.BOOL.optionalFieldOf("fire",false).forGetter(Settings::fire)).apply(i,Settings::new)); }
    private record Loaded(String id,long generation,CompletableFuture<AudioAnalysis.Profile>future){}
    /**
     * Holds the fallback as well as the tick because the cache only applies when both match.
     */
    private record Frame(long tick,List<Integer>fallback,List<Integer>output){}
}
