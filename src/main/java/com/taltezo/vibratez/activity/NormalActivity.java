/*
 * Runs the normal vibration mode: one button starts a fixed repeating pattern and a second button
 * stops it. onCreate hides the custom block of the shared layout, looks up the main buttons and
 * wires their listeners. setVibrating is the single place where the buttons are swapped and the
 * vibrator is started or cancelled. Only the vibrating flag is saved across recreation because the
 * pattern never changes.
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
import android.widget.TextView;

import com.taltezo.vibratez.R;
import com.taltezo.vibratez.BaseActivity;
import com.taltezo.vibratez.constants.EventKeys;
import com.taltezo.vibratez.constants.StateKeys;

import d.a.a.a.h.g;

public class NormalActivity extends BaseActivity {

    private Button vibrateButton;
    private Button pauseButton;
    private Vibrator vibrator;
    /**
     * Matches whichever of the two buttons is visible. It is the only value saved in the instance
     * state.
     */
    private boolean vibrating;

    //region Main Methods
    private void setVibrating(boolean isVibrating) {
        // Showing exactly one of the buttons keeps the screen in step with the flag. Stopping
        // cancels the repeating pattern.
        vibrating = isVibrating;
        if (isVibrating) {
            pauseButton.setVisibility(View.VISIBLE);
            vibrateButton.setVisibility(View.GONE);
            // {0, 1000, 0} means no delay, 1000 ms on and no pause. Repeating from index 0 gives
            // one-second cycles with no gap between them.
            vibratePattern(0, 1000, 0);
        } else {
            pauseButton.setVisibility(View.GONE);
            vibrateButton.setVisibility(View.VISIBLE);
            vibrator.cancel();
        }
    }

    private void vibratePattern(long intervalBefore, long vibrateLength, long intervalAfter) {
        vibrate(new long[]{intervalBefore, vibrateLength, intervalAfter});
    }

    private void vibrate(long[] pattern) {
        if (vibrator != null) {
            // Repeat index 0 keeps the pattern looping until cancel. When there is no vibrator
            // service nothing happens.
            vibrator.vibrate(pattern, 0);
        }
    }
    //endregion

    //region UI Listeners
    private void onPauseClick(View view) {
        setViewBounce(pauseButton);
        // Here handleVibrationStop is called before setVibrating(false), the reverse of the other
        // modes.
        handleVibrationStop(this);
        setVibrating(false);
    }

    private void onVibrateClick(View view) {
        setViewBounce(vibrateButton);
        try {
            setVibrating(true);
        } catch (NumberFormatException e) {
            showToast("Please insert the fields to continue");
            setVibrating(false);
        }
    }
    //endregion

    //region System Events
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        g.g("state", "menu_normal");

        TextView modeTitle = findViewById(R.id.menu_title_normal);
        modeTitle.setTextColor(Color.WHITE);
        modeTitle.setTypeface(null, Typeface.BOLD);

        pauseButton = findViewById(R.id.main_button_pause);
        vibrateButton = findViewById(R.id.main_button_vibrate);

        // Hiding the custom block leaves the main block of the shared layout with its own buttons.
        findViewById(R.id.main_custom).setVisibility(View.GONE);

        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }

        if (vibrator != null) {
            if (vibrator.hasVibrator()) {
                log("Can Vibrate: YES");

            } else {
                log("Can Vibrate: NO");
                // Without a motor the buttons are disabled and the vibrate button's text is
                // replaced. If the service is null, the buttons stay enabled.
                showMessage(R.string.text_not_support_more);
                vibrateButton.setEnabled(false);
                vibrateButton.setText(getString(R.string.text_not_support));
                pauseButton.setEnabled(false);
            }
        }

        pauseButton.setOnClickListener(this::onPauseClick);
        vibrateButton.setOnClickListener(this::onVibrateClick);

        // Replays the saved flag, so a screen recreated while vibrating starts the fixed pattern
        // again.
        if (savedInstanceState != null) {
            vibrating = savedInstanceState.getBoolean(StateKeys.KEY_VIBRATING);
            setVibrating(vibrating);
        } else {
            // A fresh start is idle, which also calls cancel on the vibrator.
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
        // Cancels any running pattern before the activity goes away.
        vibrator.cancel();
        super.onDestroy();
    }

    public void onMenuClick(View view) {

        Class<?> modeActivity;

        // This mode's own title only tracks an event. Custom and expert open their activity and
        // finish this one.
        switch (view.getId()) {
            case R.id.menu_title_normal:
                trackEvent(EventKeys.S_CAT_MAIN, EventKeys.S_EVENT_NORMAL);
                return;
            case R.id.menu_title_custom:
                trackEvent(EventKeys.S_CAT_MAIN, EventKeys.S_EVENT_MAIN);
                modeActivity = CustomActivity.class;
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
            // In pro builds the app name in the title is swapped for the pro app name.
            setScreenTitle(getString(R.string.menu_normal).replace(getString(R.string.app_name), getString(R.string.app_name_pro)));
        } else {
            setScreenTitle(getString(R.string.menu_normal));
        }
        refreshScreen();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the flag is saved because the pattern is fixed.
        outState.putBoolean(StateKeys.KEY_VIBRATING, vibrating);
        super.onSaveInstanceState(outState);
    }
    //endregion
}
