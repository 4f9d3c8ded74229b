/*
 * Gives the splash and mode screens one set of helpers: logging that doubles as event tracking,
 * screen starts, window and view tweaks, stopping the vibration, and the update info read from the
 * remote config. A screen calls applyConfig with the fetched "vz_config" text and later reads
 * getUpdateInfo, so the one UpdateInfo field is the only state kept here. Pro status is never
 * cached: isPro asks Billing each time, and refreshScreen rebuilds the menu so that a change
 * shows.
 */
package com.taltezo.vibratez;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import billing.Billing;

/**
 * Shared base of the splash and the three mode screens.
 */
public class BaseActivity extends Activity {

    /**
     * Null until applyConfig parses a value; a later failed parse keeps the earlier value.
     */
    private UpdateInfo updateInfo;

    //region Logging and Tracking
    public void log(String message) {
        // The tag is the runtime subclass name, so a call from CustomActivity logs under
        // "CustomActivity", which is the tag the tests filter by.
        Log.d(getClass().getSimpleName(), message);
    }

    // The analytics stand-in: each event is one log line.
    public void trackEvent(String category, String event) {
        log("trackEvent: " + category + " " + event);
    }

    public void trackValue(String category, String event, String value) {
        log("trackValue: " + category + " " + event + " " + value);
    }
    //endregion

    //region Navigation
    public void openActivity(Class<?> activity) {
        startActivity(new Intent(this, activity));
    }

    // ActivityNotFoundException reaches the caller when no store app takes the link.
    public void openAppPage(int appId) {
        // appId is a string resource id, and its text becomes the package in the store link.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getString(appId))));
    }
    //endregion

    //region Window and Views
    // A window feature must be requested before setContentView.
    public void configureWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void configureLayout() {
        // Hides the status bar; unlike the title feature, this flag can still be added after the
        // content is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void setScreenTitle(String title) {
        setTitle(title);
    }

    // The options menu is built again, so it follows isPro().
    public void refreshScreen() {
        invalidateOptionsMenu();
    }

    public void showMessage(int message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    // A short press bounce: scale down, then back.
    public void setViewBounce(View view) {
        // Each half takes 80 ms, and withEndAction starts the rise only after the shrink ends, so
        // one press takes 160 ms in all.
        view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(80)
                .withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(80));
    }

    public void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void completeSetup() {
        log("completeSetup: screen is set up");
    }
    //endregion

    //region Vibration, Config and Billing
    public void handleVibrationStop(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
    }

    /**
     * Reads the "vz_config" JSON into the update info. A value that does not parse leaves it
     * unset.
     */
    public void applyConfig(String config) {
        try {
            JSONObject json = new JSONObject(config);
            // A missing key, or a supportVersion or latestVersion that is not a number, throws
            // JSONException before the assignment, so updateInfo changes only when all four values
            // read.
            updateInfo = new UpdateInfo(json.getInt("supportVersion"), json.getInt("latestVersion"),
                    json.getString("message"), json.getString("changelog"));
        } catch (JSONException e) {
            log("applyConfig: " + e.getMessage());
        }
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public boolean isPro() {
        return Billing.isProOwned();
    }
    //endregion
}
