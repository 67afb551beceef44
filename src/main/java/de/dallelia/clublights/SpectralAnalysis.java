/*
 * Turns a stream of audio samples into per-frame spectral features and a whole-song key estimate.
 * sample low-pass filters and resamples into a 2048-entry ring at 11025 Hz, frame records one
 * feature row per call, and finish spreads those rows over the requested length and estimates the
 * key from chroma summed over every analysed frame.
 */
package de.dallelia.clublights;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class SpectralAnalysis {
    private static final int N=2048; private final double[] ring=new double[N], previous=new double[N/2],chroma=new double[12]; private int cursor,filled,frame; private double clock,filtered,rate=11_025; private final List<int[]> data=new ArrayList<>(); private int[] last={0,0,0,0,0,0};

    // One-pole low-pass at 4500 Hz, then resampled into the ring at 11025 Hz
    void sample(double v,double sourceRate){ filtered+=(1-Math.exp(-2*Math.PI*4500/sourceRate))*(v-filtered); clock+=11_025./sourceRate; if(clock>=1){clock-=1;ring[cursor]=filtered;cursor=(cursor+1)%N;filled=Math.min(N,filled+1);} }

    /**
     * Analyses only every second call and only once the ring is full; other calls repeat the
     * previous row, which is all zeros before the first analysis.
     */
    void frame(){ if((frame++&1L)==0&&filled==N) last=analyse(); data.add(last.clone()); }

    /**
     * The ring is read oldest-first from the cursor and Hann-windowed before the FFT.
     */
    private int[] analyse(){ double[] re=new double[N],im=new double[N]; for(int i=0;i<N;i++)re[i]=ring[(cursor+i)%N]*(.5-.5*Math.cos(Math.PI*2*i/(N-1))); fft(re,im);
        // Each bin spans 11025/2048, about 5.38 Hz; the strongest bin between 70 and 1400 Hz
        // becomes the pitch.
        double total=0,centroid=0,flux=0,voice=0,high=0,strongest=0;int peak=0; for(int k=1;k<N/2;k++){double mag=Math.hypot(re[k],im[k]),hz=k*rate/N;total+=mag;centroid+=mag*hz;if(hz>=250&&hz<=3500)voice+=mag;if(hz>3500)high+=mag;if(hz>=70&&hz<=1400&&mag>strongest){strongest=mag;peak=k;}
            if(hz>=65&&hz<=2500){int note=(int)Math.round(69+12*Math.log(hz/440)/Math.log(2));chroma[Math.floorMod(note,12)]+=mag*mag;} }
        for(int i=1;i<N/2;i++){flux+=Math.max(0,Math.hypot(re[i],im[i])-previous[i]);previous[i]=Math.hypot(re[i],im[i]);}
        // Pitch is a MIDI note times 100, so a 440 Hz peak gives 6900; vocal needs both a
        // voice-band share above 0.35 and a dominant peak.
        int pitch=peak==0?0:(int)Math.round((69+12*Math.log(peak*rate/N/440)/Math.log(2))*100);double harmonic=strongest/Math.max(1e-9,total);int vocal=(int)Math.round(255*Math.clamp((voice/Math.max(1e-9,total)-.35)*1.5,0,1)*Math.clamp(harmonic*16,0,1));
        return new int[]{pitch,Math.clamp(Math.round(centroid/Math.max(1e-9,total)/5000*255),0,255),Math.clamp(Math.round(flux/Math.max(1e-9,total)*255),0,255),vocal,Math.clamp(Math.round(voice/Math.max(1e-9,total)*255),0,255),Math.clamp(Math.round(high/Math.max(1e-9,total)*255),0,255)}; }

    AudioAnalysis.Detail finish(int length){ int[] pitch=new int[length],bright=new int[length],flux=new int[length],vocal=new int[length],bands=new int[length],high=new int[length];
        // Frames past the recorded rows repeat the last row.
        for(int i=0;i<length;i++){int[]a=data.get(Math.min(i,data.size()-1));pitch[i]=a[0];bright[i]=a[1];flux[i]=a[2];vocal[i]=a[3];bands[i]=a[4];high[i]=a[5];} double sum=Arrays.stream(chroma).sum();double[]c=chroma.clone();if(sum>0)for(int i=0;i<12;i++)c[i]/=sum;
        // Key estimate: correlate the chroma profile with major and minor key profiles
        double[]maj={6.35,2.23,3.48,2.33,4.38,4.09,2.52,5.19,2.39,3.66,2.29,2.88};double[]min={6.33,2.68,3.52,5.38,2.6,3.53,2.54,4.75,3.98,2.69,3.34,3.17};String[]names={"C","C#","D","D#","E","F","F#","G","G#","A","A#","B"};double best=-2,second=-2;String result="Unknown";
        for(int mode=0;mode<2;mode++)for(int tonic=0;tonic<12;tonic++){double score=correlate(c,mode==0?maj:min,tonic);if(score>best){second=best;best=score;result=names[tonic]+(mode==0?" major":" minor");}else second=Math.max(second,score);}
        // Confidence is three times the gap between the two best scores; a gap of 0.02 gives 0.06,
        // below 0.08, so the key is marked uncertain.
        double confidence=sum==0?0:Math.clamp((best-second)*3,0,1);return new AudioAnalysis.Detail(pitch,bright,flux,vocal,bands,high,c,confidence<.08?"Uncertain ("+result+")":result,confidence); }

    private static double correlate(double[] a,double[] b,int offset){ double ma=Arrays.stream(a).average().orElse(0),mb=Arrays.stream(b).average().orElse(0),n=0,x=0,y=0;
        // Pearson correlation of the chroma, rotated so the tonic lines up with index 0, against
        // the key profile.
        for(int i=0;i<12;i++){double u=a[(i+offset)%12]-ma,v=b[i]-mb;n+=u*v;x+=u*u;y+=v*v;} return n/Math.max(1e-9,Math.sqrt(x*y)); }

    /**
     * In-place iterative radix-2 FFT: a bit-reversal swap, then butterflies whose twiddle factor
     * is advanced by one rotation per step; the length must be a power of two.
     */
    static void fft(double[]re,double[]im){ int n=re.length; for(int i=1,j=0;i<n;i++){int bit=n>>1;for(;(j&bit)!=0;bit>>=1)j^=bit;j^=bit;if(i<j){double t=re[i];re[i]=re[j];re[j]=t;}}
        for(int len=2;len<=n;len<<=1){double angle=-2*Math.PI/len;for(int start=0;start<n;start+=len){double wr=1,wi=0;for(int k=0;k<len/2;k++){int a=start+k,b=a+len/2;double tr=wr*re[b]-wi*im[b],ti=wr*im[b]+wi*re[b];re[b]=re[a]-tr;im[b]=im[a]-ti;re[a]+=tr;im[a]+=ti;double r=wr*Math.cos(angle)-wi*Math.sin(angle);wi=wr*Math.sin(angle)+wi*Math.cos(angle);wr=r;}}} }
}
