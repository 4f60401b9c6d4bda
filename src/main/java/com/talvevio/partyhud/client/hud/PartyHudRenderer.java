/*
 * Keeps a stable, capped list of favourite party members and draws one HUD row each, stacked from
 * a corner, edge or centre of the screen. Each frame, render narrows the party to members other
 * than the local player who are favourites and have health data with a positive max HP. It then
 * merges them into the static ORDERED_PARTY list and lays out the first eight. The layout size
 * comes from the bar-scale setting and is placed by computeBasePos. renderPartyEntry resolves each
 * member's display name and status entries and hands drawing to the overlay class for the chosen
 * style.
 */
package com.talvevio.partyhud.client.hud;

import com.talvevio.partyhud.client.PartyHudClientState;
import com.talvevio.partyhud.client.PartyHudFavoritesClient;
import com.talvevio.partyhud.client.PartyHudHealthRegistry;
import com.talvevio.partyhud.client.PartyHudPlayerRegistry;
import com.talvevio.partyhud.client.hud.styles.CompactHudOverlay;
import com.talvevio.partyhud.client.hud.styles.ModernHudOverlay;
import com.talvevio.partyhud.client.hud.styles.RpgHudOverlay;
import com.talvevio.partyhud.client.hud.styles.StandardHudOverlay;
import com.talvevio.partyhud.client.status.PartyHudExternalStatusEntry;
import com.talvevio.partyhud.client.status.PartyHudExternalStatusRail;
import com.talvevio.partyhud.client.status.PartyHudExternalStatuses;
import com.talvevio.partyhud.config.ClientConfig;
import com.talvevio.partyhud.config.OverlayPosition;
import com.talvevio.partyhud.config.OverlayStyle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public class PartyHudRenderer {
    /**
     * Rows beyond this count are not drawn, but those members stay in ORDERED_PARTY and move up
     * into view when earlier members drop out.
     */
    private static final int MAX_VISIBLE_PARTY_MEMBERS = 8;

    // Stable ordering so players do not jump around each tick.
    // Only favorite party members are kept in the visible list.
    private static final List<UUID> ORDERED_PARTY = new ArrayList<>();

    /**
     * Set on the first render call and never reset here, so the external statuses are initialised
     * at most once per run.
     */
    private static boolean externalStatusesInitialized = false;

    public static void render(GuiGraphics graphics, float partialTicks, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer local = mc.f_91074_;
        if (local == null) return;

        ensureExternalStatusesInitialized();

        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        // Clearing the order when there is no party or no favourites means a later party starts
        // with a fresh order rather than leftover entries.
        if (state == null || state.members() == null || state.members().isEmpty()) {
            ORDERED_PARTY.clear();
            return;
        }

        Set<UUID> favorites = PartyHudFavoritesClient.getFavorites();
        if (favorites == null || favorites.isEmpty()) {
            ORDERED_PARTY.clear();
            return;
        }

        // The copy keeps the party's order while dropping duplicate UUIDs, and removing the local
        // UUID keeps the player's own row off the HUD.
        Set<UUID> partyMembers = new LinkedHashSet<>(state.members());
        partyMembers.remove(local.m_20148_());

        // Sync ordered list: Only include favorite party members that have live data.
        Set<UUID> validMembers = new LinkedHashSet<>();
        for (UUID id : partyMembers) {
            if (!favorites.contains(id)) continue;
            PartyHudHealthRegistry.PlayerHudData data = PartyHudHealthRegistry.getData(id);
            // Writing the test as !(maxHp > 0) also rejects a NaN max HP, which a plain maxHp <= 0
            // check would let through.
            if (data == null || !(data.maxHp > 0.0F)) continue;
            validMembers.add(id);
        }

        // Add new members at the END to preserve order of existing ones
        for (UUID id : validMembers) {
            // New members go at the end and existing ones keep their slots, so the rows do not
            // reshuffle as members join.
            if (!ORDERED_PARTY.contains(id)) {
                ORDERED_PARTY.add(id);
            }
        }

        // Remove members who are no longer valid
        ORDERED_PARTY.removeIf(id -> !validMembers.contains(id));

        // Build the list of currently visible members, respecting the order.
        List<UUID> visibleUuids = new ArrayList<>();
        // Members are walked in ORDERED_PARTY order and collection stops at eight, so the
        // earliest-added valid members win the visible slots.
        for (UUID id : ORDERED_PARTY) {
            if (visibleUuids.size() >= MAX_VISIBLE_PARTY_MEMBERS) break;
            PartyHudHealthRegistry.PlayerHudData data = PartyHudHealthRegistry.getData(id);
            if (data == null || !(data.maxHp > 0.0F)) continue;
            visibleUuids.add(id);
        }

        if (visibleUuids.isEmpty()) return;

        // ---- Far HUD layout ----
        float barScale = ClientConfig.BAR_SCALE.get() / 100.0F;
        int baseFrameHeight = 16;
        // baseAvatarSize is round(16 * 1.25) = 20; at a bar scale of 150 the avatar becomes 30,
        // the frame 30 + 96 = 126 wide and the gap round(6) = 6.
        int baseAvatarSize = Math.round(baseFrameHeight * 1.25f);
        int avatarSize = Math.round(baseAvatarSize * barScale);
        int barWidth = 96;
        int frameWidth = avatarSize + barWidth;
        int height = avatarSize;

        int baseGap = 4;
        // The gap never shrinks below 2 pixels; at scale 25, round(4 * 0.25) = 1 is raised to 2.
        int gap = Math.max(2, Math.round(baseGap * barScale));

        OverlayPosition pos = ClientConfig.OVERLAY_POSITION.get();
        OverlayStyle style = ClientConfig.OVERLAY_STYLE.get();

        int[] base = computeBasePos(pos, screenWidth, screenHeight, frameWidth, height, visibleUuids.size(), gap);
        int baseX = base[0];
        int baseY = base[1];

        for (int i = 0; i < visibleUuids.size(); i++) {
            UUID uuid = visibleUuids.get(i);
            int x = baseX;
            // Rows are spaced by the avatar height plus the gap, e.g. 30 + 6 = 36 pixels apart,
            // matching the total height computeBasePos assumed.
            int y = baseY + i * (height + gap);
            renderPartyEntry(graphics, uuid, x, y, frameWidth, baseFrameHeight, style);
        }
    }

    private static void ensureExternalStatusesInitialized() {
        if (externalStatusesInitialized) return;
        externalStatusesInitialized = true;
        PartyHudExternalStatuses.init();
    }

    private static void renderPartyEntry(GuiGraphics g, UUID uuid, int x, int y, int width, int height,
                                         OverlayStyle style) {
        PartyHudHealthRegistry.PlayerHudData data = PartyHudHealthRegistry.getData(uuid);
        if (data == null || data.maxHp <= 0) return;

        // The name comes from the party state first, then the player registry, then a translated
        // placeholder; an empty string counts as missing at each step.
        String name = null;
        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        if (state != null && state.names() != null) {
            name = state.names().get(uuid);
        }
        if (name == null || name.isEmpty()) {
            name = PartyHudPlayerRegistry.getName(uuid);
        }
        if (name == null || name.isEmpty()) {
            name = Component.m_237115_("partyhud.player.unknown").getString();
        }

        float hp = data.hp;
        float maxHp = data.maxHp;
        // The ratio is not clamped here, so any hp above maxHp or below zero is passed to the
        // style as is.
        float ratio = maxHp > 0 ? (hp / maxHp) : 0f;

        List<PartyHudExternalStatusEntry> statuses = PartyHudExternalStatusRail.collect(uuid);

        switch (style) {
            case MODERN -> ModernHudOverlay.renderFar(g, uuid, name, data, x, y, width, height, ratio, statuses);
            case COMPACT -> CompactHudOverlay.renderFar(g, uuid, name, data, x, y, width, height, ratio, statuses);
            case STANDARD -> StandardHudOverlay.renderFar(g, uuid, name, data, x, y, width, height, ratio, statuses);
            case RPG -> RpgHudOverlay.renderFar(g, uuid, name, data, x, y, width, height, ratio, statuses);
        }
    }

    private static int[] computeBasePos(OverlayPosition pos, int screenWidth, int screenHeight, int frameWidth,
                                        int frameHeight, int frameCount, int gap) {
        // Three frames 30 high with a gap of 6 span 3 * 30 + 2 * 6 = 102 pixels; frameCount is at
        // least 1 when called from render.
        int totalHeight = frameCount * frameHeight + (frameCount - 1) * gap;
        int x = 0;
        int y = 0;

        // Edge placements keep a 10-pixel margin, and centred placements use integer division, so
        // an odd leftover pixel falls on the right or bottom.
        switch (pos) {
            case TOP_LEFT:
                x = 10;
                y = 10;
                break;
            case TOP_RIGHT:
                x = screenWidth - frameWidth - 10;
                y = 10;
                break;
            case BOTTOM_LEFT:
                x = 10;
                y = screenHeight - totalHeight - 10;
                break;
            case BOTTOM_RIGHT:
                x = screenWidth - frameWidth - 10;
                y = screenHeight - totalHeight - 10;
                break;
            case CENTER_LEFT:
                x = 10;
                y = (screenHeight - totalHeight) / 2;
                break;
            case CENTER_RIGHT:
                x = screenWidth - frameWidth - 10;
                y = (screenHeight - totalHeight) / 2;
                break;
            case TOP_CENTER:
                x = (screenWidth - frameWidth) / 2;
                y = 10;
                break;
            case BOTTOM_CENTER:
                x = (screenWidth - frameWidth) / 2;
                y = screenHeight - totalHeight - 10;
                break;
        }
        return new int[]{x, y};
    }
}
