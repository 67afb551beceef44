/*
 * Crossfade maths: smoothed fade-in and fade-out gains and the clamped fade length.
 */
package de.dallelia.clublights;

public final class MixEnvelope {
 /**
  * Smoothstep over the clamped input. For example, 0.25 gives 0.15625 and 0.5 gives 0.5.
  */
 public static double smooth(double v){v=Math.clamp(v,0,1);return v*v*(3-2*v);}
 /**
  * Zero outside [start, start+length) or when start is Long.MAX_VALUE. An in of 0 means full
  * volume at once, and the fade-out multiplies in from outStart.
  */
 public static double gain(double now,long start,int length,int in,long outStart,int out){if(start==Long.MAX_VALUE||now<start||now>=start+length)return 0;double gain=in==0?1:smooth((now-start)/(double)in);if(out>0&&outStart!=Long.MAX_VALUE)gain*=1-smooth((now-outStart)/(double)out);return gain;}
 /**
  * At most half of each song and at least 1. For example, requested 10 with lengths 12 and 30
  * gives min(10, 6, 15) = 6.
  */
 public static int duration(int requested,int first,int second){return Math.max(1,Math.min(requested,Math.min(first/2,second/2)));}
 public static long planned(long start,int length,int fade){return start+length-fade;}
}
