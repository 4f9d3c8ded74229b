/*
 * Holds the four values of one update notice, all fixed at construction, so a screen always reads
 * both version thresholds together with their texts.
 */
package com.taltezo.vibratez;

/**
 * The update described by the "vz_config" remote config value.
 */
public class UpdateInfo {

    private final int supportVersion;
    private final int latestVersion;
    /**
     * Either text may be empty; the splash tests show that an empty changelog adds no changelog
     * section to the dialog.
     */
    private final String message;
    private final String changelog;

    public UpdateInfo(int supportVersion, int latestVersion, String message, String changelog) {
        this.supportVersion = supportVersion;
        this.latestVersion = latestVersion;
        this.message = message;
        this.changelog = changelog;
    }

    // Builds below this version must update.
    public int getSupportVersion() {
        return supportVersion;
    }

    // Builds below this version are offered the update.
    public int getLatestVersion() {
        return latestVersion;
    }

    public String getMessage() {
        return message;
    }

    public String getChangelog() {
        return changelog;
    }
}
