/*
 * Visual styles for the overlay, chosen by overlayStyle; ClientConfig defaults to COMPACT.
 */
package com.talvevio.partyhud.config;

public enum OverlayStyle {
    STANDARD,
    MODERN,
    COMPACT,
    RPG
}
