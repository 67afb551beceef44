// Stand-in of the host (net.minecraft): text styles of chat components.
package net.minecraft;

public enum ChatFormatting {
    GRAY;
}
