// Stand-in for Mojang's authlib GameProfile: a player's id and name (not the real code).
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
