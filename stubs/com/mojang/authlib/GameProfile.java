// Stand-in of the host (com.mojang.authlib): a player's id and name.
package com.mojang.authlib;

public record GameProfile(java.util.UUID id, String name) {
}
