/*
 * Drives one launch under Robolectric and prints what happened instead of asserting. It resolves
 * the launcher activity from the manifest and runs it past the splash timer. It then reports any
 * dialog that is showing, and builds whatever screen the splash started so it can print that
 * screen's title.
 */
package com.taltezo.vibratez;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the app as the launcher does and prints the screen that the launch opened. A value given
 * with -Dvz_config is published on the config server first.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        // Publishing must come before the splash is set up, because the splash's fetch runs during
        // setup.
        if (System.getProperty("vz_config") != null) {
            FirebaseRemoteConfig.publish("vz_config", System.getProperty("vz_config"));
        }
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Launched: " + launcher.getSimpleName());
        // 2800 ms passes the splash timer, which the splash tests show fires by 2700 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2800));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Null when a dialog held the launch back, as a forced update does.
        if (next != null) {
            Class<? extends Activity> mode = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The started intent is only recorded, so the screen is built here to read its title.
            Activity screen = Robolectric.buildActivity(mode, next).setup().get();
            System.out.println("Opened: " + mode.getSimpleName() + ", title \"" + screen.getTitle() + "\"");
        }
    }
}
