/*
 * Holds the client's current party as an immutable PartyState snapshot, kept beside a mutable list
 * of per-member client records. setPartyState checks its input and then either replaces the
 * snapshot or clears everything. It also trims MEMBERS so that list never keeps anyone who has
 * left the party.
 */
package com.talvevio.partyhud.client;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public class PartyHudClientState {

    public record PartyState(
        UUID partyId,
        String partyDisplayName,
        UUID leaderId,
        List<UUID> members,
        Map<UUID, String> names
    ) {}

    private static PartyState CURRENT_PARTY = null;

    public static PartyState getPartyState() {
        return CURRENT_PARTY;
    }

    /**
     * Returns false when there is no local player, no party, or no leader id.
     */
    public static boolean isLocalLeader() {
        PartyState state = getPartyState();
        Minecraft mc = Minecraft.m_91087_();

        return mc.f_91074_ != null &&
               state != null &&
               state.leaderId() != null &&
               state.leaderId().equals(mc.f_91074_.m_20148_());
    }

    public static void setPartyState(UUID partyId, String partyDisplayName, UUID leaderId, List<UUID> members, Map<UUID, String> names) {
        // A party with zero members is treated as no party, so both the state and MEMBERS are
        // cleared.
        if (partyId == null || leaderId == null || members == null || members.isEmpty()) {
            clearParty();
            return;
        }

        List<UUID> copyMembers = List.copyOf(members);
        // Map.copyOf and List.copyOf throw on null keys, values or elements, so a null member id
        // or name makes this call fail.
        Map<UUID, String> copyNames = names != null ? Map.copyOf(new HashMap<>(names)) : Map.of();

        CURRENT_PARTY = new PartyState(
            partyId,
            partyDisplayName == null || partyDisplayName.isBlank() ? "Party" : partyDisplayName,
            leaderId,
            copyMembers,
            copyNames
        );

        // Removes records for players who are no longer listed, for example someone who just left
        // the party.
        MEMBERS.removeIf(member -> !copyMembers.contains(member.uuid()));
    }

    public static void clearParty() {
        CURRENT_PARTY = null;
        MEMBERS.clear();
    }

    // ================= PER-MEMBER DATA =================

    // Optional richer client member record (UUID + GameProfile + last known position + distance)
    public record PartyMemberClient(
        UUID uuid,
        GameProfile profile,
        Vec3 pos,
        double distance
    ) {}

    /**
     * getMembers returns this live list, so callers can change it.
     */
    private static final List<PartyMemberClient> MEMBERS = new ArrayList<>();

    public static List<PartyMemberClient> getMembers() {
        return MEMBERS;
    }

    /** Clear everything (member list and party state). */
    public static void clear() {
        MEMBERS.clear();
        clearParty();
    }
}
