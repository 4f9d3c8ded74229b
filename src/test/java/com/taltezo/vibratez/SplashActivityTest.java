/*
 * Checks the splash screen's timed hand-off and its update prompt under Robolectric. Each test
 * either publishes a "vz_config" value on the config server or leaves it empty. It then builds the
 * splash with setup, so the fetch runs at once, advances the main looper past the timer, and reads
 * the intent the splash started or the dialog it showed. ModesTest also uses launch and opened.
 */
package com.taltezo.vibratez;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ProgressBar;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.taltezo.vibratez.activity.CustomActivity;
import com.taltezo.vibratez.activity.ExpertActivity;
import com.taltezo.vibratez.activity.NormalActivity;
import com.taltezo.vibratez.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import d.a.a.a.h.g;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The section the dialog adds after the message when the changelog is not empty, here for
     * "Faster buzz".
     */
    private static final String CHANGELOG = "\n---------------\nChangelog:\nFaster buzz";

    @After
    public void clearConfigServer() {
        // The published store is static, so leaving it filled would make the next test's fetch
        // succeed.
        FirebaseRemoteConfig.clearPublished();
    }

    static SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 2700 ms, because the first test shows the timer fires after 2600 ms and by 2700 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2700));
        return splash;
    }

    static String opened(Activity activity) {
        // Throws NullPointerException when nothing was started, and consumes the intent it reads.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static SplashActivity launchWith(String config) {
        FirebaseRemoteConfig.publish("vz_config", config);
        return launch();
    }

    private static String update(int supportVersion, int latestVersion, String message, String changelog) {
        // The message and changelog are inserted as they are, so they must hold no quote or
        // backslash for the JSON to parse.
        return "{\"supportVersion\": " + supportVersion + ", \"latestVersion\": " + latestVersion
                + ", \"message\": \"" + message + "\", \"changelog\": \"" + changelog + "\"}";
    }

    private static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the work the click posted, such as starting the next screen.
        shadowOf(getMainLooper()).idle();
    }

    private static String message(int text) {
        return RuntimeEnvironment.getApplication().getString(text);
    }

    @Test
    public void launchOpensTheModeUsedLastWhenTheTimerEnds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2600));
        // At 2600 ms nothing has started; 100 ms more ends the timer with the bar at 100.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(NormalActivity.class.getName(), opened(splash));
        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.splash_load)).getProgress());
        assertTrue(splash.isFinishing());

        // Writes the store key the splash reads: "menu_main" leads to CustomActivity,
        // "menu_expert" to ExpertActivity, and an unwritten key to NormalActivity.
        g.g("state", "menu_main");
        assertEquals(CustomActivity.class.getName(), opened(launch()));
        g.g("state", "menu_expert");
        assertEquals(ExpertActivity.class.getName(), opened(launch()));

        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        // Leaving before the timer ends must keep the timer from starting a mode later.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2700));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void failedFetchIsLoggedAndTheLaunchGoesOn() {
        SplashActivity splash = launch();
        // With nothing published the fetch fails, and the log still shows the default value, whose
        // supportVersion is 0.
        assertTrue(ShadowLog.getLogsForTag("SplashActivity").stream().anyMatch(
                item -> item.msg.startsWith("setRemoteConfig: getDefault {\"supportVersion\": 0")));
        assertTrue(ShadowLog.getLogsForTag("SplashActivity").stream().anyMatch(
                item -> item.msg.startsWith("setRemoteConfig: onFailure")));
        assertEquals(NormalActivity.class.getName(), opened(splash));
    }

    @Test
    public void belowTheSupportVersionTheUpdateIsForced() {
        // Support 18 forces the update, while 17 in the optional case below does not, so the app's
        // version is at least 17 and below 18.
        SplashActivity splash = launchWith(update(18, 20, "Please update", "Faster buzz"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please update" + CHANGELOG, shadowOf(dialog).getMessage().toString());
        // A forced update has no negative button and ignores back, so the launch never goes on.
        assertFalse(dialog.getButton(BUTTON_NEGATIVE).isShown());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void belowTheLatestVersionTheUpdateIsOptional() {
        SplashActivity later = launchWith(update(17, 18, "Please update", ""));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The optional dialog shows text_update_more, not the published message.
        assertEquals(message(R.string.text_update_more), shadowOf(dialog).getMessage().toString());
        tap(dialog, BUTTON_NEGATIVE);
        assertEquals(NormalActivity.class.getName(), opened(later));

        SplashActivity back = launchWith(update(17, 18, "", "Faster buzz"));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message(R.string.text_update_more) + CHANGELOG, shadowOf(dialog).getMessage().toString());
        // Back dismisses the optional dialog, and the launch goes on as if the update were
        // declined.
        dialog.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(NormalActivity.class.getName(), opened(back));
    }

    @Test
    public void atTheLatestVersionOrWithAnUnreadableValueNoUpdateIsOffered() {
        assertEquals(NormalActivity.class.getName(), opened(launchWith(update(17, 17, "Please update", ""))));
        // Unreadable JSON leaves no update info, so the launch goes straight on.
        assertEquals(NormalActivity.class.getName(), opened(launchWith("no update here")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updateNowOpensTheStorePage() {
        SplashActivity splash = launchWith(update(18, 18, "", ""));
        tap(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The id is the app's package name, taken from the string resource that openAppPage gets.
        assertEquals("market://details?id=com.taltezo.vibratez", store.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void updateNowWithoutAStoreAppShowsTheUpdateText() {
        // Makes startActivity throw when no activity takes the intent, as when no store app is
        // installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SplashActivity splash = launchWith(update(18, 18, "Please update", "Faster buzz"));
        tap(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // The splash catches that failure, shows text_update_more in a new dialog and stays open.
        assertEquals(message(R.string.text_update_more), shadowOf(shown).getMessage().toString());
        assertFalse(splash.isFinishing());
    }
}
