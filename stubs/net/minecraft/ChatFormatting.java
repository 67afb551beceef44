// Stand-in of the host (net.minecraft): generated skeleton.
package net.minecraft;

public enum ChatFormatting {
    GRAY;
}
