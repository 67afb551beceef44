// Stand-in of the host (net.minecraft.client.input): which mouse button and which modifier bits.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
