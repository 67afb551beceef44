// Stand-in of the host (net.neoforged.api.distmarker): generated skeleton.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT;
}
