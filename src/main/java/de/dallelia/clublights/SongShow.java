/*
 * Plans and compiles a light show from an audio analysis. plan estimates tempo, splits the
 * timeline into cues by section kind and novelty, and gives each cue a pattern, colour, width and
 * count, reusing looks for sections that sound alike. compile turns a plan into per-tick features:
 * the cue index, smoothed energy and two accumulated phases. features builds and caches these on
 * first use, while prepare validates a supplied plan and replaces the cached entry. Randomness is
 * seeded from the analysis arrays, so the same profile always yields the same plan.
 */
package de.dallelia.clublights;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SplittableRandom;
import java.util.WeakHashMap;

public final class SongShow {
    public static final int VERSION = 3;
    public record Tempo(double bpm, double confidence) {}
    public record Cue(int start,int end,String kind,int pattern,int color,int width,int count,double bpm) {}
    public record Plan(int version,int ticks,double bpm,double confidence,List<Cue> cues) {}
    public record Features(double[] phase,double[] headPhase,double[] energy,int[] cueAt,Plan plan,long seed) {}
    /**
     * Weak keys let an entry go once its profile is unreachable; computeIfAbsent runs compile
     * while holding the map's lock.
     */
    private static final Map<AudioAnalysis.Profile,Features> CACHE =
        Collections.synchronizedMap(new WeakHashMap<>());

    public static Features features(AudioAnalysis.Profile p) {
        return CACHE.computeIfAbsent(p, k->compile(p, plan(p)));
    }

    /**
     * The plan is checked against the energy length so that cueAt covers every tick.
     */
    public static void prepare(AudioAnalysis.Profile p,Plan plan) {
        if (!valid(plan,p.energy().length)) throw new IllegalArgumentException("Invalid song show");
        CACHE.put(p,compile(p,plan));
    }

    /**
     * Cues must tile 0 to ticks with no gaps or overlaps, and their fields must lie in the ranges
     * plan produces. With 100 ticks, cues [0,40) and [40,100) pass, while [0,40) and [41,100)
     * fail.
     */
    public static boolean valid(Plan p,int ticks) {
        if (p==null||p.version<1||p.version>VERSION||p.ticks!=ticks||p.cues==null||p.cues.isEmpty()
            ||!Double.isFinite(p.bpm)||p.bpm<60||p.bpm>180) return false;
        int cursor=0;
        for (var c:p.cues) {
            if (c==null||c.start!=cursor||c.end<=cursor||c.end>ticks||c.pattern<0||c.pattern>=12
                ||c.color<0||c.color>3||c.width<20||c.width>65||c.count<5||c.count>16
                ||!Double.isFinite(c.bpm)||c.bpm<60||c.bpm>180
                ||!Set.of("BREAK","BUILD","DRIVE","DROP").contains(c.kind)) return false;
            cursor=c.end;
        }
        return cursor==ticks;
    }

    private static double[] energy(AudioAnalysis.Profile p) {
        int n=p.energy().length;
        double[] sum=new double[n+1],out=new double[n];
        for (int i=0;i<n;i++) sum[i+1]=sum[i]+(p.energy()[i]*.75+p.bass()[i]*.25)/255;
        // Moving average over a window of up to 41 ticks via prefix sums
        for (int i=0;i<n;i++) {
            int a=Math.max(0,i-20),b=Math.min(n,i+21);
            out[i]=(sum[b]-sum[a])/(b-a);
        }
        return out;
    }

    /**
     * Novelty is built from rises in bass and energy, beat flags and optional flux. Windows
     * shorter than 80 ticks, or near-silent ones, fall back to 120 bpm with zero confidence.
     */
    public static Tempo tempo(AudioAnalysis.Profile p,int start,int end) {
        int n=p.energy().length;
        start=Math.max(0,start); end=Math.min(n,end);
        if (end-start<80) return new Tempo(120,0);
        double[] novelty=new double[end-start]; double norm0=0;
        for (int i=start;i<end;i++) {
            double bass=i==0?0:Math.max(0,p.bass()[i]-p.bass()[i-1])/255d;
            double energy=i==0?0:Math.max(0,p.energy()[i]-p.energy()[i-1])/255d;
            double value=.7*bass+.3*energy+(p.beats()[i]?.15:0)
                +(p.detail()==null?0:p.detail().flux()[i]/255d*.45);
            novelty[i-start]=value; norm0+=value*value;
        }
        if (norm0<.0001) return new Tempo(120,0);
        // Score each candidate tempo by autocorrelation at its beat period, slightly favouring 120 bpm
        double best=0,bestBpm=120;
        for (double bpm=60;bpm<=180;bpm+=.5) {
            // The period is in ticks per beat, which assumes 20 ticks per second.
            double period=1200/bpm,sum=0,norm=0;
            for (int i=(int)Math.ceil(period);i<novelty.length;i++) {
                // A fractional lag interpolates between neighbours: a period of 9.23 at i=10 mixes
                // 0.23 of novelty[0] with 0.77 of novelty[1].
                double x=i-period; int a=(int)x;
                double lag=novelty[a]*(1-(x-a))+novelty[Math.min(novelty.length-1,a+1)]*(x-a);
                sum+=novelty[i]*lag; norm+=novelty[i]*novelty[i];
            }
            sum/=Math.max(.00001,norm);
            // Each octave away from 120 costs 2.5%, so 60 and 240 bpm are scaled by 0.975.
            sum*=1-.025*Math.abs(Math.log(bpm/120)/Math.log(2));
            if (sum>best) { best=sum; bestBpm=bpm; }
        }
        return new Tempo(bestBpm,Math.clamp(best,0,1));
    }

    private record Motif(String kind,int length,double[] fingerprint,int pattern,int color,int width,int count) {}

    public static Plan plan(AudioAnalysis.Profile p) {
        int n=p.energy().length;
        if (n==0||p.bass().length!=n||p.beats().length!=n)
            throw new IllegalArgumentException("Incomplete audio analysis");
        // The global tempo uses at most the first 1200 ticks.
        var global=tempo(p,0,Math.min(n,60*20));
        var structure=MusicalStructure.analyse(p,global.bpm());
        var kinds=structure.kind();
        var r=new SplittableRandom(Arrays.hashCode(p.energy())^((long)Arrays.hashCode(p.bass())<<32));
        var out=new ArrayList<Cue>(); var motifs=new ArrayList<Motif>(); int last=-1,start=0;
        double bpm=global.bpm; int lastBlock=-1;
        while (start<n) {
            int block=start/400;
            // Tempo is re-estimated once per 400-tick block; a low-confidence estimate keeps the
            // previous bpm.
            if (block!=lastBlock) {
                var local=tempo(p,Math.max(0,start-100),Math.min(n,start+400));
                if (local.confidence>.18) bpm=local.bpm;
                lastBlock=block;
            }
            double beat=1200/bpm;
            String kind=kinds[start];
            // At 120 bpm, a DRIVE cue spans at most 16 beats, which is 160 ticks.
            int bars=kind.equals("BREAK")?32:kind.equals("DROP")?8:16;
            int end=Math.min(n,start+Math.max(1,(int)Math.round(bars*beat)));
            int minimum=Math.max(20,(int)Math.round(2*beat));
            for (int i=start+1;i<end;i++) {
                if (!kinds[i].equals(kind)) {
                    end=i;
                    break;
                }
            }
            // Long cues split at the first strong novelty peak after the minimum length. Stopping
            // 20 ticks short keeps i+10 in range.
            if (end-start>minimum+40) {
                for (int i=start+minimum;i<end-20;i++) {
                    if (structure.novelty()[i]>.13&&structure.novelty()[i+10]>.07) {
                        end=i;
                        break;
                    }
                }
            }
            int[] pool=switch(kind){case "BUILD"->new int[]{2,5,7,11};case "DROP"->new int[]{3,4,8,9};case "BREAK"->new int[]{1,2,6,8};default->new int[]{0,1,2,3,4,5,6,7,8,9,10,11};};
            // Each pool holds at least two patterns, so this loop ends while avoiding the previous
            // pattern.
            int pat; do pat=pool[r.nextInt(pool.length)]; while(pat==last);
            int width=kind.equals("BREAK")?25+r.nextInt(15):35+r.nextInt(30);
            int color=r.nextInt(4);
            int count=5+r.nextInt(12);
            var fingerprint=MusicalStructure.fingerprint(p,start,end,bpm);
            // Reuse the look of an earlier section that sounds alike
            Motif repeat=null; double distance=.085;
            // Only sections of 40 ticks or more are matched or stored, and only against motifs of
            // the same kind whose length ratio lies between 0.7 and 1.4.
            if (end-start>=40) {
                for (var item:motifs) {
                    double ratio=(end-start)/(double)item.length();
                    if (!item.kind().equals(kind)||ratio<.7||ratio>1.4) continue;
                    double value=MusicalStructure.distance(fingerprint,item.fingerprint());
                    if (value<distance) { distance=value; repeat=item; }
                }
            }
            if (repeat!=null) {
                // A repeated pattern equal to the last one is dropped, and the random choice is
                // kept instead.
                if (repeat.pattern()!=last) pat=repeat.pattern();
                color=repeat.color();
                width=Math.clamp(repeat.width()+r.nextInt(-3,4),20,65);
                count=Math.clamp(repeat.count()+r.nextInt(-1,2),5,16);
            } else if (p.detail()!=null) {
                // Colour comes from the pitch at the section midpoint: a pitch of 950 gives tone 9
                // and colour 3.
                int tone=p.detail().pitch()[(start+end)/2]/100;
                color=Math.floorMod(tone/3,4);
                if (fingerprint[5]>.43) width=Math.max(20,width-8);
            }
            if (repeat==null&&end-start>=40) {
                // The motif list is capped at 256, and the oldest motif is dropped first.
                if (motifs.size()>=256) motifs.removeFirst();
                motifs.add(new Motif(kind,end-start,fingerprint,pat,color,width,count));
            }
            last=pat;
            out.add(new Cue(start,end,kind,pat,color,width,count,bpm)); start=end;
        }
        // The plan records the global tempo, while each cue keeps its local tempo.
        return new Plan(VERSION,n,global.bpm,global.confidence,List.copyOf(out));
    }

    private static Features compile(AudioAnalysis.Profile p,Plan plan) {
        double[] energy=energy(p),phase=new double[energy.length],head=new double[energy.length];
        int[] cues=new int[energy.length];
        int c=0; double rate=0,headRate=0;
        for (int i=0;i<energy.length;i++) {
            while (c+1<plan.cues.size()&&i>=plan.cues.get(c).end) c++;
            cues[i]=c; energy[i]=MixEnvelope.smooth(energy[i]);
            double period=1200/plan.cues.get(c).bpm;
            // At 0.5 energy and 120 bpm, the target is 0.302/10 = 0.0302 phase per tick. Rates
            // ease 8% per tick toward their targets, so phase never jumps.
            double target=(.072+.46*energy[i])/period;
            rate+=(target-rate)*.08;
            // The head phase keeps a floor of 0.176 per beat even when energy is low.
            double headTarget=Math.max(.176,.072+.46*energy[i])/period;
            headRate+=(headTarget-headRate)*.08;
            phase[i]=(i==0?0:phase[i-1])+rate;
            head[i]=(i==0?0:head[i-1])+headRate;
        }
        // The seed uses the same hash formula as plan's random generator.
        return new Features(phase,head,energy,cues,plan,Arrays.hashCode(p.energy())^((long)Arrays.hashCode(p.bass())<<32));
    }
}
