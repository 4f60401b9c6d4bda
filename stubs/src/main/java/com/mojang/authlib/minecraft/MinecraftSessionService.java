// Stand-in for Mojang authlib's MinecraftSessionService, a sign-in service: there is no session
// server here, so a profile comes back as it was given.
package com.mojang.authlib.minecraft;

import com.mojang.authlib.GameProfile;

public interface MinecraftSessionService {
    GameProfile fillProfileProperties(GameProfile profile, boolean requireSecure);
}
