/*
 * Runs the custom vibration mode, where the user types a vibration length and a pause length in
 * milliseconds and the device repeats that pair until stopped. onCreate reuses the shared main
 * layout, hides the step bars, shows the two text fields and wires the two buttons. Pressing
 * vibrate parses both fields and hands off to setVibrating, which swaps the visible button, passes
 * the values to trackValue and starts a repeating pattern. Pause, back and destroy cancel it. The
 * flag and both lengths go into the instance state, so a recreated screen resumes the same
 * pattern.
 */
package com.taltezo.vibratez.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taltezo.vibratez.BaseActivity;
import com.taltezo.vibratez.R;
import com.taltezo.vibratez.constants.EventKeys;
import com.taltezo.vibratez.constants.StateKeys;

import d.a.a.a.h.g;

public class CustomActivity extends BaseActivity {

    private Button vibrateButton;
    private Button pauseButton;
    private EditText vibrateLengthField;
    private EditText pauseLengthField;
    private Vibrator vibrator;
    /**
     * Milliseconds the motor runs in each cycle. It is set only from the text field or the saved
     * state, and is 0 on a fresh start.
     */
    private long vibrateLength;
    private long pauseLength;
    /**
     * Matches whichever of the two buttons is visible, and is the flag onSaveInstanceState stores.
     */
    private boolean vibrating;

    //region Main Methods
    private void setVibrating(boolean isVibrating) {
        // Only one button is shown at a time, so the visible one always matches the flag. Starting
        // sends the settings to trackValue before vibrating, so the tracked values are the ones
        // about to play. Stopping calls cancel, which ends the repeating pattern.
        vibrating = isVibrating;
        if (isVibrating) {
            pauseButton.setVisibility(View.VISIBLE);
            vibrateButton.setVisibility(View.GONE);
            saveSettings();
            // Example: vibrate 300 and pause 700 give the pattern {0, 300, 700}, meaning no
            // initial delay, 300 ms on and 700 ms off, then repeat.
            vibratePattern(0, vibrateLength, pauseLength);
        } else {
            pauseButton.setVisibility(View.GONE);
            vibrateButton.setVisibility(View.VISIBLE);
            vibrator.cancel();
        }
    }

    private void saveSettings() {
        // Three reports are made per start: the length, the pause, and both joined as
        // "length:pause", for instance "300:700".
        trackValue(EventKeys.S_CAT_CUSTOM, EventKeys.S_EVENT_LONG, String.valueOf(vibrateLength));
        trackValue(EventKeys.S_CAT_CUSTOM, EventKeys.S_EVENT_PAUSE, String.valueOf(pauseLength));
        trackValue(EventKeys.S_CAT_CUSTOM, EventKeys.S_CAT_CUSTOM, vibrateLength + ":" + pauseLength);
    }

    private void vibratePattern(long intervalBefore, long vibrateLength, long intervalAfter) {
        // Builds the three-element array in the Vibrator's delay, on, off order.
        vibrate(new long[]{intervalBefore, vibrateLength, intervalAfter});
    }

    private void vibrate(long[] pattern) {
        if (vibrator != null) {
            // Repeat index 0 makes the Vibrator loop back to the first element after each cycle,
            // so the pattern runs until cancel is called. When there is no vibrator service,
            // nothing happens.
            vibrator.vibrate(pattern, 0);
        }
    }
    //endregion

    //region UI Listeners
    private void onPauseClick(View view) {
        setViewBounce(pauseButton);
        // Stops the motor and shows the vibrate button again before handleVibrationStop is called.
        setVibrating(false);
        handleVibrationStop(this);
    }

    private void onVibrateClick(View view) {
        setViewBounce(vibrateButton);
        // Runs first, whether or not parsing succeeds.
        hideKeyboard(pauseLengthField);
        try {
            // Long.parseLong throws NumberFormatException for an empty or non-numeric field. If
            // the first field fails, both lengths keep their old values. If only the second fails,
            // vibrateLength already holds the new value.
            vibrateLength = Long.parseLong(vibrateLengthField.getText().toString());
            pauseLength = Long.parseLong(pauseLengthField.getText().toString());
            setVibrating(true);
        } catch (NumberFormatException e) {
            showToast("Please insert the fields to continue");
            // After bad input no pattern keeps running and the vibrate button is shown again.
            setVibrating(false);
        }
    }
    //endregion

    //region System Events
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the base back handling so the repeating pattern is cancelled as the activity
        // leaves.
        setVibrating(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // "menu_main" is the string that SplashActivity.openNextScreen maps to this activity.
        g.g("state", "menu_main");

        TextView modeTitle = findViewById(R.id.menu_title_custom);
        modeTitle.setTextColor(Color.WHITE);
        modeTitle.setTypeface(null, Typeface.BOLD);

        pauseButton = findViewById(R.id.custom_button_pause);
        vibrateButton = findViewById(R.id.custom_button_vibrate);
        vibrateLengthField = findViewById(R.id.main_long);
        pauseLengthField = findViewById(R.id.main_pause);

        // The layout is shared by all modes. Custom mode hides the main block and both step bars,
        // and shows the custom block with its two fields.
        findViewById(R.id.layout_main).setVisibility(View.GONE);
        findViewById(R.id.main_step_long).setVisibility(View.GONE);
        findViewById(R.id.main_step_pause).setVisibility(View.GONE);
        findViewById(R.id.main_custom).setVisibility(View.VISIBLE);
        vibrateLengthField.setVisibility(View.VISIBLE);
        pauseLengthField.setVisibility(View.VISIBLE);

        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }

        if (vibrator != null) {
            if (vibrator.hasVibrator()) {
                log("Can Vibrate: YES");

            } else {
                log("Can Vibrate: NO");
                // Without a motor the buttons are disabled and the vibrate button's text is
                // replaced. If getSystemService returns null, none of this runs.
                showMessage(R.string.text_not_support_more);
                vibrateButton.setEnabled(false);
                vibrateButton.setText(getString(R.string.text_not_support));
                pauseButton.setEnabled(false);
            }
        }

        pauseButton.setOnClickListener(this::onPauseClick);
        vibrateButton.setOnClickListener(this::onVibrateClick);

        // Puts the saved lengths back into the fields and replays the saved flag, so a rotation
        // while vibrating restarts the same pattern. setVibrating(true) also reports the values
        // again here.
        if (savedInstanceState != null) {
            vibrating = savedInstanceState.getBoolean(StateKeys.KEY_VIBRATING);
            vibrateLength = savedInstanceState.getLong(StateKeys.KEY_VIBRATE_LENGTH);
            pauseLength = savedInstanceState.getLong(StateKeys.KEY_PAUSE_LENGTH);
            vibrateLengthField.setText(String.valueOf(vibrateLength));
            pauseLengthField.setText(String.valueOf(pauseLength));
            setVibrating(vibrating);
            hideKeyboard(vibrateLengthField);
        } else {
            // A fresh start uses zero lengths and the idle state, which also calls cancel on the
            // vibrator.
            vibrateLength = 0L;
            pauseLength = 0L;
            setVibrating(false);
        }
        completeSetup();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (isPro()) {
            getMenuInflater().inflate(R.menu.menu_main_pro, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancels any repeating pattern before the activity goes away.
        vibrator.cancel();
        super.onDestroy();
    }

    public void onMenuClick(View view) {
        Class<?> modeActivity;

        // Tapping this mode's own title only tracks an event. The other titles open their mode and
        // finish this activity, so it does not stay behind the new one.
        switch (view.getId()) {
            case R.id.menu_title_custom:
                trackEvent(EventKeys.S_CAT_MAIN, EventKeys.S_EVENT_MAIN);
                return;
            case R.id.menu_title_normal:
                trackEvent(EventKeys.S_CAT_MAIN, EventKeys.S_EVENT_NORMAL);
                modeActivity = NormalActivity.class;
                break;
            case R.id.menu_title_expert:
                trackEvent(EventKeys.S_CAT_MAIN, EventKeys.S_EVENT_EXPERT);
                modeActivity = ExpertActivity.class;
                break;
            default:
                return;
        }
        openActivity(modeActivity);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPro()) {
            // In pro builds the app name inside the title is replaced with the pro app name.
            setScreenTitle(getString(R.string.menu_custom).replace(
                    getString(R.string.app_name), getString(R.string.app_name_pro)));
        } else {
            setScreenTitle(getString(R.string.menu_custom));
        }
        refreshScreen();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both lengths are saved with the flag because onCreate needs them to rebuild the pattern.
        outState.putBoolean(StateKeys.KEY_VIBRATING, vibrating);
        outState.putLong(StateKeys.KEY_VIBRATE_LENGTH, vibrateLength);
        outState.putLong(StateKeys.KEY_PAUSE_LENGTH, pauseLength);
        super.onSaveInstanceState(outState);
    }
    //endregion
}
