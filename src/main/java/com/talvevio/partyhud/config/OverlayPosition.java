/*
 * Screen anchors for the party HUD overlay; ClientConfig defaults to CENTER_LEFT.
 */
package com.talvevio.partyhud.config;

public enum OverlayPosition {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    CENTER_LEFT,
    CENTER_RIGHT,
    TOP_CENTER,
    BOTTOM_CENTER
}
