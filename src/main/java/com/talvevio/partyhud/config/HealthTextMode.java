/*
 * Choices for the client healthTextMode setting; VALUE is the default.
 */
package com.talvevio.partyhud.config;

public enum HealthTextMode {
    NONE,
    VALUE,
    PERCENT
}
