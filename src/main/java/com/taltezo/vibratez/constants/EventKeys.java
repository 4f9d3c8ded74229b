/*
 * Names the categories and events that screens pass to trackEvent and trackValue, which log each
 * as one line.
 */
package com.taltezo.vibratez.constants;

/**
 * Category and event names handed to trackEvent and trackValue.
 */
public class EventKeys {
    public static final String S_CAT_MAIN = "menu";
    public static final String S_CAT_CUSTOM = "custom";
    public static final String S_EVENT_NORMAL = "menu_normal";
    /**
     * "menu_main" names the custom mode, and the tests also store it as the last mode used.
     */
    public static final String S_EVENT_MAIN = "menu_main";
    public static final String S_EVENT_EXPERT = "menu_expert";
    public static final String S_EVENT_LONG = "vibrate_length";
    public static final String S_EVENT_PAUSE = "pause_length";
}
