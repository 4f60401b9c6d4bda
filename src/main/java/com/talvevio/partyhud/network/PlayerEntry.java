/*
 * Immutable pair of a player's UUID and name, carried in the players list packet.
 */
package com.talvevio.partyhud.network;

import java.util.UUID;

public record PlayerEntry(UUID uuid, String name) {
}
