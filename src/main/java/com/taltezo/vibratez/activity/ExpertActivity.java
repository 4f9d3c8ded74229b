/*
 * Runs the expert vibration mode, where two step bars pick a vibration length and a pause length
 * from a fixed table of durations. onCreate reuses the shared main layout with the custom block
 * and step bars visible, then wires the pause and vibrate buttons. A vibrate click converts the
 * reached step of each bar into milliseconds and calls setVibrating, which recolours the bars,
 * swaps the buttons and starts a repeating pattern. Pause, back and destroy cancel the pattern.
 * The flag and both lengths are kept in the instance state so a recreated screen restarts the same
 * pattern.
 */
package com.taltezo.vibratez.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taltezo.vibratez.BaseActivity;
import com.taltezo.vibratez.R;
import com.taltezo.vibratez.constants.EventKeys;
import com.taltezo.vibratez.constants.StateKeys;

import d.a.a.a.h.g;

import ir.neo.stepbarview.StepBarView;

public class ExpertActivity extends BaseActivity {

    private Vibrator vibrator;
    private StepBarView vibrateStepBar;
    private StepBarView pauseStepBar;
    private Button vibrateButton;
    private Button pauseButton;
    private long vibrateLength;
    private long pauseLength;
    private boolean vibrating;
    /**
     * Durations in milliseconds indexed by step position. Step n of a bar maps to stepDurations[n
     * - 1], so step 1 gives 50 ms and step 10 gives 15000 ms.
     */
    private int[] stepDurations = new int[]{50, 100, 150, 250, 500, 1000, 2000, 4000, 8000, 15000};

    //region Main Methods
    private void setVibrating(boolean isVibrating) {
        // Only one button is visible at a time and always matches this flag.
        vibrating = isVibrating;
        if (isVibrating) {
            // Context.getColor(int) exists from Android M, so older versions leave the bar colours
            // unchanged. The reached steps turn red while vibrating and switch back to the button
            // colour when stopped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                vibrateStepBar.setStepsReachedColor(getColor(R.color.colorRed));
                pauseStepBar.setStepsReachedColor(getColor(R.color.colorRed));
            }
            pauseButton.setVisibility(View.VISIBLE);
            vibrateButton.setVisibility(View.GONE);
            // Example: vibrate step 5 and pause step 3 give {0, 500, 150}, which repeats until
            // cancelled.
            vibratePattern(0, vibrateLength, pauseLength);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                vibrateStepBar.setStepsReachedColor(getColor(R.color.colorButton));
                pauseStepBar.setStepsReachedColor(getColor(R.color.colorButton));
            }
            pauseButton.setVisibility(View.GONE);
            vibrateButton.setVisibility(View.VISIBLE);
            // cancel also ends a pattern that was started with repeat index 0.
            vibrator.cancel();
        }
    }

    private void vibratePattern(long intervalBefore, long vibrateLength, long intervalAfter) {
        vibrate(new long[]{intervalBefore, vibrateLength, intervalAfter});
    }

    private void vibrate(long[] pattern) {
        if (vibrator != null) {
            // Repeat index 0 loops the pattern from its first element until cancel is called. With
            // no vibrator service nothing happens.
            vibrator.vibrate(pattern, 0);
        }
    }
    //endregion

    //region UI Listeners
    private void onPauseClick(View view) {
        setViewBounce(pauseButton);
        // Stops before handleVibrationStop is called.
        setVibrating(false);
        handleVibrationStop(this);
    }

    private void onVibrateClick(View view) {
        setViewBounce(vibrateButton);
        // The bars are read only at click time. The lengths stored in the saved state come from
        // here.
        vibrateLength = stepDurations[vibrateStepBar.getReachedStep() - 1];
        pauseLength = stepDurations[pauseStepBar.getReachedStep() - 1];
        setVibrating(true);
    }
    //endregion

    //region System Events
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the base back handling so the pattern does not keep repeating once the
        // activity leaves.
        setVibrating(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // "menu_expert" is the string that SplashActivity.openNextScreen maps to this activity.
        g.g("state", "menu_expert");

        TextView modeTitle = findViewById(R.id.menu_title_expert);
        modeTitle.setTextColor(Color.WHITE);
        modeTitle.setTypeface(null, Typeface.BOLD);

        pauseButton = findViewById(R.id.custom_button_pause);
        vibrateButton = findViewById(R.id.custom_button_vibrate);
        vibrateStepBar = findViewById(R.id.main_step_long);
        pauseStepBar = findViewById(R.id.main_step_pause);

        // Only the main block is hidden here, so the step bars shown with the custom block stay
        // visible.
        findViewById(R.id.layout_main).setVisibility(View.GONE);
        findViewById(R.id.main_custom).setVisibility(View.VISIBLE);

        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }

        if (vibrator != null) {
            if (vibrator.hasVibrator()) {
                log("Can Vibrate: YES");

            } else {
                log("Can Vibrate: NO");
                // Without a motor both buttons are disabled and the vibrate button's text is
                // replaced.
                showMessage(R.string.text_not_support_more);
                vibrateButton.setEnabled(false);
                vibrateButton.setText(getString(R.string.text_not_support));
                pauseButton.setEnabled(false);
            }
        }

        pauseButton.setOnClickListener(this::onPauseClick);
        vibrateButton.setOnClickListener(this::onVibrateClick);

        // Replays the saved flag with the saved lengths, so a screen recreated while vibrating
        // starts the same pattern again.
        if (savedInstanceState != null) {
            vibrating = savedInstanceState.getBoolean(StateKeys.KEY_VIBRATING);
            vibrateLength = savedInstanceState.getLong(StateKeys.KEY_VIBRATE_LENGTH);
            pauseLength = savedInstanceState.getLong(StateKeys.KEY_PAUSE_LENGTH);
            setVibrating(vibrating);
        } else {
            // A fresh start has zero lengths and stays idle, which also cancels the vibrator.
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

        // This mode's own title only tracks an event. The other two titles open their mode and
        // finish this activity.
        switch (view.getId()) {
            case R.id.menu_title_normal:
                trackEvent(EventKeys.S_CAT_MAIN, EventKeys.S_EVENT_NORMAL);
                modeActivity = NormalActivity.class;
                break;
            case R.id.menu_title_custom:
                trackEvent(EventKeys.S_CAT_MAIN, EventKeys.S_EVENT_MAIN);
                modeActivity = CustomActivity.class;
                break;
            case R.id.menu_title_expert:
                trackEvent(EventKeys.S_CAT_MAIN, EventKeys.S_EVENT_EXPERT);
                return;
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
            // In pro builds the app name in the title is swapped for the pro app name.
            setScreenTitle(getString(R.string.menu_expert).replace(getString(R.string.app_name), getString(R.string.app_name_pro)));
        } else {
            setScreenTitle(getString(R.string.menu_expert));
        }
        refreshScreen();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both lengths are saved with the flag because onCreate replays them.
        outState.putBoolean(StateKeys.KEY_VIBRATING, vibrating);
        outState.putLong(StateKeys.KEY_VIBRATE_LENGTH, vibrateLength);
        outState.putLong(StateKeys.KEY_PAUSE_LENGTH, pauseLength);
        super.onSaveInstanceState(outState);
    }
    //endregion
}
