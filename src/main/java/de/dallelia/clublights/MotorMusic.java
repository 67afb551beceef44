/*
 * Drives up to 32 motor groups from the music playing on a selected channel near the controlling
 * desk motor. Each tick finds the current source and starts an analysis when the song or its
 * analysis generation changes. Once the analysis is done, it asks plan for the current second; a
 * group moves only when its phrase id changes and the plan does not hold. Configuration and
 * pausing send motors back to their drop, and losing the source drives groups to 0. Per-group
 * state lives in arrays indexed 1..32 and is persisted by save and load.
 */
package de.dallelia.clublights;

import java.util.Arrays;
import java.util.HashSet;
import java.util.SplittableRandom;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class MotorMusic {
    public final boolean[] enabled;public final double[] maximum;public int channel=1;
    public boolean paused;
    private final MotorEntity desk;
    /** Groups are indexed 1..32 (index 0 is unused). Assignment is persisted and used directly as group number. */
    public MotorMusic(MotorEntity displayDesk){desk=displayDesk;enabled=new boolean[33];maximum=new double[33];java.util.Arrays.fill(maximum,8);Arrays.fill(phrase,Long.MIN_VALUE);}
    private long analysisGeneration=-1;
    private String song="";private CompletableFuture<PreparedSongs.Prepared>analysis;
    private final long[]phrase=new long[33];private final boolean[]returning=new boolean[33];

    public void configure(int group,double max,int channelValue,boolean active){
        // Any change stops the desk's show. Only turning a group on unpauses. Resetting phrase and
        // returning makes the next tick re-plan the group. Turning it off sends its motors to
        // their drop and clears music control.
        if(group<1||group>32||!Double.isFinite(max)||max<0||max>MotorEntity.MAX_DROP||channelValue<1||channelValue>512)
            throw new IllegalArgumentException("rig.error.input"); desk.show.stop(); enabled[group]=active;maximum[group]=max;channel=channelValue; if(active)paused=false; phrase[group]=Long.MIN_VALUE;returning[group]=false;
        if(!active) for(MotorEntity slave:desk.motors(group)){slave.target=slave.drop;slave.running=false;slave.musicDriven=false;slave.sync();} desk.sync();
    }
    /**
     * True only when all 32 groups are enabled and playback is not paused.
     */
    public boolean globalEnabled(){for(int group=1;group<=32;group++)if(!enabled[group])return false;return !paused;}
    /** Applies the same settings to all 32 groups at once. */
    public void configureAll(double max,int channelValue,boolean active){
        // Unlike configure, this clears paused even when switching everything off.
        if(!Double.isFinite(max)||max<0||max>MotorEntity.MAX_DROP||channelValue<1||channelValue>512)
            throw new IllegalArgumentException("rig.error.input"); desk.show.stop();channel=channelValue;paused=false;
        for(int group=1;group<=32;group++){enabled[group]=active;maximum[group]=max;phrase[group]=Long.MIN_VALUE;returning[group]=false;
            if(!active)for(MotorEntity slave:desk.motors(group)){slave.target=slave.drop;slave.running=false;slave.musicDriven=false;slave.sync();}}
        desk.sync();
    }
    /**
     * Only motors currently under music control are reset, so manually moved motors in enabled
     * groups keep their targets.
     */
    public void pause(){paused=true;for(int group=1;group<=32;group++)if(enabled[group])for(MotorEntity slave:desk.motors(group))if(slave.musicDriven){slave.target=slave.drop;slave.running=false;slave.musicDriven=false;slave.sync();}desk.sync();}

    public record Plan(double fraction,double speed,long phrase,boolean hold){}
    public static Plan plan(AudioAnalysis.Profile profile,long second,int address,double maxSpeed){
        // If the energy array is empty, Math.clamp gets a min of 0 above a max of -1 and throws
        // IllegalArgumentException, which tick handles as a failure.
        SongShow.Features f=SongShow.features(profile);int i=Math.clamp(second,0,f.energy().length-1);
        // The phrase index counts from the cue start. For example, i-start=60 and bpm=1200 give
        // 60*1200/1200/16=3.75, so p=3.
        var cue=f.plan().cues().get(f.cueAt()[i]);long p=(long)Math.floor((i-cue.start())*cue.bpm()/1200.0/16.0);
        // Putting the cue start in the high bits keeps phrase ids from different cues apart. The
        // seed mixes the feature seed, the phrase and the group address, so each group gets its
        // own draw, and that draw repeats for the same phrase.
        long phrase=((long)cue.start()<<32)^p;var r=new SplittableRandom(f.seed()^phrase^address*7919L);double energy=f.energy()[i];
        // On a BREAK cue the || skips the draw, so fraction uses the first random value instead of
        // the second.
        boolean hold=cue.kind().equals("BREAK")||r.nextDouble()<.25;
        // Fraction lies in [0.15, 0.9). For speed, energy 0.5 with maxSpeed 2 gives 0.15+0.65=0.8,
        // which is then clamped to [0.1, maxSpeed].
        return new Plan(.15+.75*r.nextDouble(),Math.max(.1,Math.min(maxSpeed,.15+energy*maxSpeed*.65)),phrase,hold);
    }

    public void tick(){
        // Nothing runs while paused, off the server, during a show, or when no group is enabled.
        if(paused||!(desk.getLevel() instanceof ServerLevel level)||desk.show.playing)return;boolean active=false;for(int group=1;group<=32;group++)active|=enabled[group];if(!active)return;
        var source=MusicBus.get(level).motorSource(level,desk.getBlockPos(),channel);
        /* Content identity and analysis cache generation decide whether a song changed. */
        if(source!=null&&source.elapsed()>=0&&
                (!source.id().equals(song)||analysisGeneration!=MediaServer.get(level.getServer()).analysisGeneration(source.id()))){
            song=source.id();
            analysisGeneration=MediaServer.get(level.getServer()).analysisGeneration(song);
            // An empty id clears the analysis, and a rejected prepare sets the desk's error
            // status. All phrases are reset so every group re-plans against the new analysis.
            try{analysis=song.isEmpty()?null:MediaServer.get(level.getServer()).prepare(song);}catch(IllegalArgumentException failure){analysis=null;desk.status="rig.error.analysis";desk.sync();}java.util.Arrays.fill(phrase,Long.MIN_VALUE);
        }
        for(int group=1;group<=32;group++)if(enabled[group]){var motors=desk.motors(group);if(motors.isEmpty())continue;
            // A music-driven motor reporting a rig.error status pauses all groups and copies its
            // error to the desk.
            for(MotorEntity motor:motors)if(motor.musicDriven&&motor.status.startsWith("rig.error.")){pause();desk.status=motor.status;desk.sync();return;}
            // Without a source, song and analysis are cleared so that a returning source restarts
            // analysis. The returning flag limits the drive to 0 to once per loss.
            if(source==null){song="";analysis=null;if(!returning[group]){try{drive(group,0,Math.min(desk.speed,.5));returning[group]=true;}catch(IllegalArgumentException failure){pause();desk.status=failure.getMessage();return;}}phrase[group]=Long.MIN_VALUE;}
            else{returning[group]=false;if(source.elapsed()>=0&&analysis!=null&&analysis.isDone()&&!analysis.isCompletedExceptionally()){try{follow(group,analysis.join().profile(),source.elapsed());}catch(IllegalArgumentException failure){pause();desk.status=failure.getMessage();return;}}}
        }
    }

    /**
     * The same phrase means nothing to do, and a holding phrase is recorded without moving. Target
     * example: maximum 8 with fraction 0.5 gives 4.
     */
    void follow(int group,AudioAnalysis.Profile profile,long second){var next=plan(profile,second,group,desk.speed);if(phrase[group]==next.phrase())return;phrase[group]=next.phrase();if(!next.hold())drive(group,maximum[group]*next.fraction(),next.speed());}
    /**
     * Motors that were already moving under music keep their velocity; others start from zero.
     * Each motor's cap is the larger of its drop and the group maximum.
     */
    private void drive(int group,double target,double speed){var motors=desk.motors(group);HashSet<MotorEntity>moving=new HashSet<>();for(MotorEntity slave:motors)if(slave.musicDriven&&slave.running)moving.add(slave);desk.move(group,target,speed,false);
        for(MotorEntity slave:motors){if(!moving.contains(slave))slave.velocity=0;slave.musicCap=Math.max(slave.drop,maximum[group]);slave.musicDriven=true;slave.sync();}}
    /**
     * Each field of each group gets its own key, suffixed with the group number. Song and analysis
     * are not saved, so after loading, a source with a non-empty id starts a new analysis.
     */
    public void save(ValueOutput out){out.putInt("motorMusicChannel",channel);out.putBoolean("motorMusicPaused",paused);for(int group=1;group<=32;group++){out.putBoolean("motorMusicOn"+group,enabled[group]);out.putDouble("motorMusicMax"+group,maximum[group]);out.putLong("motorMusicPhrase"+group,phrase[group]);out.putBoolean("motorMusicHome"+group,returning[group]);}}
    /**
     * Defaults match the constructor, and channel and maximum are clamped to the same ranges that
     * configure enforces.
     */
    public void load(ValueInput in){channel=Math.clamp(in.getIntOr("motorMusicChannel",1),1,512);paused=in.getBooleanOr("motorMusicPaused",false);for(int group=1;group<=32;group++){enabled[group]=in.getBooleanOr("motorMusicOn"+group,false);maximum[group]=Math.clamp(in.getDoubleOr("motorMusicMax"+group,8),0,MotorEntity.MAX_DROP);phrase[group]=in.getLongOr("motorMusicPhrase"+group,Long.MIN_VALUE);returning[group]=in.getBooleanOr("motorMusicHome"+group,false);}}
}
