/*
 * Checks the three vibration modes end to end under Robolectric: what each mode starts on the
 * shadow vibrator, how the buttons and bars change, how the titles switch modes, what state
 * survives recreation, and how the title and menu follow Billing's pro flag. Every test builds
 * fresh activities with setup. The shadow vibrator and the billing flag are shared, so unpaid
 * resets the flag after each test. Some checks read the log lines that trackEvent and trackValue
 * write.
 */
package com.taltezo.vibratez;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.taltezo.vibratez.activity.CustomActivity;
import com.taltezo.vibratez.activity.ExpertActivity;
import com.taltezo.vibratez.activity.NormalActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.util.List;

import billing.Billing;
import ir.neo.stepbarview.StepBarView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModesTest {

    /**
     * Index i of MODES matches index i of the three id arrays; custom and expert share the custom_
     * layout ids, so their entries repeat.
     */
    private static final List<Class<? extends Activity>> MODES =
            List.of(NormalActivity.class, CustomActivity.class, ExpertActivity.class);
    private static final int[] TITLES = {R.id.menu_title_normal, R.id.menu_title_custom, R.id.menu_title_expert};
    private static final int[] VIBRATE_BUTTONS = {R.id.main_button_vibrate, R.id.custom_button_vibrate, R.id.custom_button_vibrate};
    private static final int[] PAUSE_BUTTONS = {R.id.main_button_pause, R.id.custom_button_pause, R.id.custom_button_pause};

    /** Records which menu resource an activity inflates, as both menus are empty. */
    @Implements(MenuInflater.class)
    public static class RecordingMenuInflater {
        /**
         * Static so the test can read it after the activity returns; it holds only the last
         * inflation.
         */
        static int inflated;

        @Implementation
        protected void inflate(int menuRes, Menu menu) {
            inflated = menuRes;
        }
    }

    @After
    public void unpaid() {
        // Billing's flag is static, so without this reset a pro test would leave later screens
        // pro.
        Billing.setProOwned(false);
    }

    /**
     * This is the same system service the activities use, so its state shows their calls.
     */
    private static ShadowVibrator vibrator() {
        return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
    }

    private static <T extends Activity> T open(Class<T> mode) {
        // setup runs create, start, postCreate, resume and visible, so the screen is ready to
        // click.
        return Robolectric.buildActivity(mode).setup().get();
    }

    private static void typeLengths(Activity custom, String vibrateLength, String pauseLength) {
        ((EditText) custom.findViewById(R.id.main_long)).setText(vibrateLength);
        ((EditText) custom.findViewById(R.id.main_pause)).setText(pauseLength);
    }

    private static void touch(StepBarView bar, float fraction) {
        // Sends a single ACTION_DOWN at the given share of the bar's width, with y = 1; the expert
        // test expects 0.25 to pick 150 ms and 0.45 to pick 500 ms.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() * fraction, 1, 0));
    }

    private static void assertVibrating(long... pattern) {
        assertTrue(vibrator().isVibrating());
        assertArrayEquals(pattern, vibrator().getPattern());
        // Repeat index 0 loops the whole pattern until it is cancelled, so {0, 1000, 0} buzzes
        // without a gap.
        assertEquals(0, vibrator().getRepeat());
    }

    @Test
    public void normalVibratesContinuouslyUntilStopped() {
        NormalActivity normal = open(NormalActivity.class);
        normal.findViewById(R.id.main_button_vibrate).performClick();
        // No delay, 1000 ms on and 0 ms off, repeated, which gives a continuous buzz.
        assertVibrating(0, 1000, 0);
        assertEquals(View.GONE, normal.findViewById(R.id.main_button_vibrate).getVisibility());
        normal.findViewById(R.id.main_button_pause).performClick();
        assertFalse(vibrator().isVibrating());
        assertEquals(View.VISIBLE, normal.findViewById(R.id.main_button_vibrate).getVisibility());
        assertEquals(View.GONE, normal.findViewById(R.id.main_button_pause).getVisibility());
    }

    @Test
    public void customRepeatsAndTracksTheTypedLengths() {
        CustomActivity custom = open(CustomActivity.class);
        typeLengths(custom, "300", "700");
        custom.findViewById(R.id.custom_button_vibrate).performClick();
        assertVibrating(0, 300, 700);
        // The tag is the subclass name taken by log; "300:700" is the vibrate length, a colon,
        // then the pause length.
        assertTrue(ShadowLog.getLogsForTag("CustomActivity").stream().anyMatch(
                item -> item.msg.equals("trackValue: custom custom 300:700")));
    }

    @Test
    public void customWithAnEmptyFieldShowsAToastAndStaysStopped() {
        CustomActivity custom = open(CustomActivity.class);
        typeLengths(custom, "300", "");
        custom.findViewById(R.id.custom_button_vibrate).performClick();
        assertEquals("Please insert the fields to continue", ShadowToast.getTextOfLatestToast());
        // An empty field must block the start and leave the vibrate button visible.
        assertFalse(vibrator().isVibrating());
        assertEquals(View.VISIBLE, custom.findViewById(R.id.custom_button_vibrate).getVisibility());
    }

    @Test
    public void expertVibratesWithTheStepsPickedOnTheBars() {
        ExpertActivity expert = open(ExpertActivity.class);
        StepBarView vibrateBar = expert.findViewById(R.id.main_step_long);
        StepBarView pauseBar = expert.findViewById(R.id.main_step_pause);
        touch(vibrateBar, 0.25f);
        touch(pauseBar, 0.45f);
        expert.findViewById(R.id.custom_button_vibrate).performClick();
        assertVibrating(0, 150, 500);
        // Both bars show colorRed while vibrating and go back to colorButton after the pause
        // press.
        assertEquals(expert.getColor(R.color.colorRed), vibrateBar.getStepsReachedColor());
        assertEquals(expert.getColor(R.color.colorRed), pauseBar.getStepsReachedColor());
        expert.findViewById(R.id.custom_button_pause).performClick();
        assertFalse(vibrator().isVibrating());
        assertEquals(expert.getColor(R.color.colorButton), vibrateBar.getStepsReachedColor());
        assertEquals(expert.getColor(R.color.colorButton), pauseBar.getStepsReachedColor());
    }

    @Test
    public void modeTitlesOpenTheirModeOrOnlyTrackTheCurrentOne() {
        // Covers all 9 pairs, each with a fresh screen, so one pair's finish never affects the
        // next.
        for (int from = 0; from < MODES.size(); from++) {
            for (int to = 0; to < MODES.size(); to++) {
                Activity mode = open(MODES.get(from));
                mode.findViewById(TITLES[to]).performClick();
                Intent next = shadowOf(mode).getNextStartedActivity();
                // Tapping the current mode's title starts nothing and keeps the screen; any other
                // title starts that mode and finishes this one.
                if (from == to) {
                    assertNull(next);
                    assertFalse(mode.isFinishing());
                } else {
                    assertEquals(MODES.get(to).getName(), next.getComponent().getClassName());
                    assertTrue(mode.isFinishing());
                }
            }
        }
        // Going from normal to expert logs category "menu" with event "menu_expert", the values in
        // EventKeys.
        assertTrue(ShadowLog.getLogsForTag("NormalActivity").stream().anyMatch(
                item -> item.msg.equals("trackEvent: menu menu_expert")));
    }

    @Test
    public void theNextLaunchReopensTheModeUsedLast() {
        for (Class<? extends Activity> mode : MODES) {
            open(mode);
            // Opening a mode records it, and the splash helper idles past the timer to read which
            // mode the splash starts.
            assertEquals(mode.getName(), SplashActivityTest.opened(SplashActivityTest.launch()));
        }
    }

    @Test
    public void aRecreatedScreenRestartsTheSavedVibration() {
        ActivityController<CustomActivity> custom = Robolectric.buildActivity(CustomActivity.class).setup();
        typeLengths(custom.get(), "300", "700");
        custom.get().findViewById(R.id.custom_button_vibrate).performClick();
        // recreate saves the instance state and hands it to a new instance, which must restart the
        // vibration and refill the fields.
        custom.recreate();
        assertVibrating(0, 300, 700);
        assertEquals("300", ((EditText) custom.get().findViewById(R.id.main_long)).getText().toString());
        assertEquals("700", ((EditText) custom.get().findViewById(R.id.main_pause)).getText().toString());

        ActivityController<ExpertActivity> expert = Robolectric.buildActivity(ExpertActivity.class).setup();
        expert.get().findViewById(R.id.custom_button_vibrate).performClick();
        expert.recreate();
        // With untouched bars, the expert pattern is 50 ms on and 50 ms off.
        assertVibrating(0, 50, 50);

        ActivityController<NormalActivity> normal = Robolectric.buildActivity(NormalActivity.class).setup();
        normal.get().findViewById(R.id.main_button_vibrate).performClick();
        normal.recreate();
        assertVibrating(0, 1000, 0);
    }

    @Test
    public void withoutAVibratorTheButtonsAreDisabled() {
        // Set before any screen opens, so every screen sees no vibrator during setup.
        vibrator().setHasVibrator(false);
        for (int i = 0; i < MODES.size(); i++) {
            Activity mode = open(MODES.get(i));
            // Each setup shows its own alert, so the latest dialog belongs to the mode just
            // opened.
            assertEquals(mode.getString(R.string.text_not_support_more),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            Button vibrate = mode.findViewById(VIBRATE_BUTTONS[i]);
            assertEquals(mode.getString(R.string.text_not_support), vibrate.getText().toString());
            assertFalse(vibrate.isEnabled());
            assertFalse(mode.findViewById(PAUSE_BUTTONS[i]).isEnabled());
        }
    }

    @Test
    @Config(shadows = RecordingMenuInflater.class)
    public void titleAndMenuFollowPro() {
        String[] names = {"Normal", "Custom", "Expert"};
        for (int i = 0; i < MODES.size(); i++) {
            // The flag is set before open because the title is read right after setup.
            Billing.setProOwned(false);
            Activity free = open(MODES.get(i));
            // Called by hand so RecordingMenuInflater records which menu the current pro state
            // picks.
            free.onCreateOptionsMenu(new RoboMenu(free));
            assertEquals("Vibrator: " + names[i], free.getTitle().toString());
            assertEquals(R.menu.menu_main, RecordingMenuInflater.inflated);

            Billing.setProOwned(true);
            Activity pro = open(MODES.get(i));
            pro.onCreateOptionsMenu(new RoboMenu(pro));
            assertEquals("Vibrator Pro: " + names[i], pro.getTitle().toString());
            assertEquals(R.menu.menu_main_pro, RecordingMenuInflater.inflated);
        }
    }

    @Test
    public void backOrLeavingAModeStopsTheVibration() {
        CustomActivity custom = open(CustomActivity.class);
        typeLengths(custom, "300", "700");
        custom.findViewById(R.id.custom_button_vibrate).performClick();
        // Back must cancel the vibration as well as finish the screen.
        custom.onBackPressed();
        assertFalse(vibrator().isVibrating());
        assertTrue(custom.isFinishing());

        ExpertActivity expert = open(ExpertActivity.class);
        expert.findViewById(R.id.custom_button_vibrate).performClick();
        expert.onBackPressed();
        assertFalse(vibrator().isVibrating());

        ActivityController<NormalActivity> normal = Robolectric.buildActivity(NormalActivity.class).setup();
        normal.get().findViewById(R.id.main_button_vibrate).performClick();
        // A full teardown without back must also leave the vibrator off.
        normal.pause().stop().destroy();
        assertFalse(vibrator().isVibrating());
    }
}
