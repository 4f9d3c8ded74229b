/*
 * Names the bundle entries a mode screen saves, so that a recreated screen can restart its
 * vibration.
 */
package com.taltezo.vibratez.constants;

/**
 * Keys of the saved instance state of the mode screens.
 */
public class StateKeys {
    public static final String KEY_VIBRATING = "vibrating";
    public static final String KEY_VIBRATE_LENGTH = "vibrate_length";
    public static final String KEY_PAUSE_LENGTH = "pause_length";
}
