/*
 * Bounded prefetch buffer pairing a playback target time with decoded frames. A player calls
 * request with the current time and poll to take due frames, while a decoder asks next for a time
 * to decode and hands the frame to offer with that ticket; epoch stamps drop frames decoded before
 * a seek or clear. All methods lock on the instance.
 */
package de.dallelia.clublights;

import java.util.ArrayDeque;

public final class VideoFrameQueue {
	public record Ticket(long epoch, double seconds) {}
	private record Sample(double seconds, VideoDecode.Frame frame) {}
	private final ArrayDeque<Sample> frames = new ArrayDeque<>();
	private long epoch;
	private double target = Double.NaN;
	private double next;
	public synchronized void request(double seconds) {
		seconds = Math.max(0.0, seconds);
		// Seek or loop discontinuities discard prefetched frames so old video cannot return.
		if (!Double.isFinite(target) || seconds < target - 0.100 || seconds > target + 0.750) {
			epoch++;
			frames.clear();
			next = seconds;
		}
		target = seconds;
	}
	public synchronized Ticket next(double step) {
		if (!Double.isFinite(target) || frames.size() >= 8 || next > target + 0.300) return null;
		// Never decodes more than 80 ms behind the target: with target 5.0 and next 4.0 the ticket
		// is for 4.92.
		double at = Math.max(next, target - 0.080);
		next = at + step;
		return new Ticket(epoch, at);
	}
	public synchronized void offer(Ticket ticket, VideoDecode.Frame frame) {
		if (ticket.epoch() == epoch && frames.size() < 8) frames.addLast(new Sample(ticket.seconds(), frame));
	}
	public synchronized VideoDecode.Frame poll() {
		VideoDecode.Frame result = null;
		// Coalesce catch-up to the newest frame that is due.
		while (!frames.isEmpty() && frames.getFirst().seconds() <= target + 0.00001) result = frames.removeFirst().frame();
		return result;
	}
	public synchronized void clear() {
		epoch++;
		frames.clear();
		target = Double.NaN;
	}
	public synchronized boolean hasRoom() {return Double.isFinite(target) && frames.size() < 8 && next <= target + 0.300;}
	public synchronized int size() {return frames.size();}
}
