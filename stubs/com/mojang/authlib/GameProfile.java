// Stand-in of the host (com.mojang.authlib): generated skeleton.
package com.mojang.authlib;

public record GameProfile(java.util.UUID id, String name) {
}
