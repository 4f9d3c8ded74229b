/*
 * Shows a splash screen with a progress bar for 2.7 seconds while a remote config fetch runs
 * alongside it. When the timer ends, checkUpdate uses getUpdateInfo to choose between three
 * outcomes: a required update dialog, an optional one, or going straight on. Going on means
 * opening the mode chosen by the string g.d returns for "state", then finishing the splash. The
 * optional dialog's later button and cancel both lead to that same next screen. The update button
 * opens the app page instead.
 */
package com.taltezo.vibratez.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ProgressBar;

import c.a.b.a.e.h;

import com.taltezo.vibratez.R;
import com.taltezo.vibratez.BaseActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import d.a.a.a.h.g;

public class SplashActivity extends BaseActivity {

    FirebaseRemoteConfig remoteConfig;

    /**
     * Key of the remote config value that is logged and passed to applyConfig.
     */
    private final String configKey = "vz_config";

    private CountDownTimer splashTimer;

    //region Main Methods
    // Reopens the mode that was used last; anything else falls back to the normal mode
    private void openNextScreen() {
        Class<?> modeActivity;
        // The cases match the strings the mode activities pass to g.g with "state". Custom mode
        // uses "menu_main".
        switch (g.d("state")) {
            case "menu_main":
                modeActivity = CustomActivity.class;
                break;
            case "menu_expert":
                modeActivity = ExpertActivity.class;
                break;
            default:
                modeActivity = NormalActivity.class;
                break;
        }
        openActivity(modeActivity);
        // Finishing keeps the splash out of the back stack.
        finish();
    }

    public void loadRemoteConfig() {
        log("setRemoteConfig: Initiated");
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().d(3600L).build();
        remoteConfig.r(configSettings);
        remoteConfig.s(R.xml.config);

        // Logs the value before the fetch, when only defaults are set.
        log("setRemoteConfig: getDefault " + remoteConfig.f(configKey));
        log("setRemoteConfig: fetchAndActivate");
        remoteConfig.c()
                .d(this, this::onConfigFailure)
                .b(this, this::onConfigComplete);
    }

    private void onConfigFailure(Exception e) {
        log("setRemoteConfig: onFailure " + e.getLocalizedMessage());
        log("setRemoteConfig: END is NOT Successful");
    }

    private void onConfigComplete(h task) {
        log("setRemoteConfig: onComplete " + task.o());
        // Only when task.o() is true is the fetched string passed to applyConfig. Otherwise the
        // result is just logged.
        if (task.o()) {
            log("setRemoteConfig: getConfig " + remoteConfig.f(configKey));
            applyConfig(remoteConfig.f(configKey));
            log("setRemoteConfig: END is Successful");
        } else {
            log("setRemoteConfig: END is NOT Successful");
        }
    }

    private void checkUpdate() {
        // This runs at the end of the timer. A null result from getUpdateInfo goes straight to the
        // mode screen.
        if (getUpdateInfo() == null) {
            openNextScreen();
        } else {
            log("setRemoteConfig: getSupport 17 < " + getUpdateInfo().getSupportVersion());
            log("setRemoteConfig: getVersion 17 < " + getUpdateInfo().getLatestVersion());
            // Remote text carries the two characters backslash and n, and these are turned into
            // real line breaks.
            String message = getUpdateInfo().getMessage().replace("\\n", "\n");
            String changelog = getUpdateInfo().getChangelog().replace("\\n", "\n");
            // A support version above 17 forces the dialog. Otherwise a latest version above 17
            // offers an optional one. Example: support 15 and latest 20 give the optional dialog,
            // while support 18 gives the required one whatever the latest is.
            if (17 < getUpdateInfo().getSupportVersion()) {
                showUpdateDialog(true, message, changelog);
            } else if (17 < getUpdateInfo().getLatestVersion()) {
                showUpdateDialog(false, message, changelog);
            } else {
                openNextScreen();
            }
        }
    }

    private void showUpdateDialog(boolean isRequired, String message, String changelog) {
        log("setRemoteConfig: loadUpdate Initiated");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.text_update));
        builder.setPositiveButton(getString(R.string.text_update_now), this::onUpdateClick);
        // The message is shown only together with a changelog. If only the message is set,
        // the generic update text replaces it.
        if (!message.isEmpty() && !changelog.isEmpty()) {
            builder.setMessage(message + "\n---------------\nChangelog:\n" + changelog);
        } else if (!changelog.isEmpty()) {
            builder.setMessage(getString(R.string.text_update_more) + "\n---------------\nChangelog:\n" + changelog);
        } else {
            builder.setMessage(getString(R.string.text_update_more));
        }
        // An optional dialog continues to the next screen on the later button or on back. A
        // required one cannot be cancelled and offers only the update button.
        if (!isRequired) {
            builder.setNegativeButton(getString(R.string.text_update_later), this::onLaterClick);
            builder.setOnCancelListener(this::onUpdateCancel);
        } else {
            builder.setCancelable(false);
        }
        log("setRemoteConfig: loadUpdate is Created");
        AlertDialog dialog = builder.create();
        log("setRemoteConfig: loadUpdate is Show");
        dialog.show();
    }

    private void onUpdateClick(DialogInterface dialog, int which) {
        try {
            // On success the splash finishes. If no activity can show the page, a message is shown
            // instead and the splash is not finished.
            openAppPage(R.string.app_id);
            finish();
        } catch (android.content.ActivityNotFoundException anfe) {
            showMessage(R.string.text_update_more);
        }
    }

    private void onUpdateCancel(DialogInterface dialog) {
        openNextScreen();
    }

    private void onLaterClick(DialogInterface dialog, int which) {
        openNextScreen();
    }

    private void startSplashTimer() {
        ProgressBar progressBar = findViewById(R.id.splash_load);
        // A 2700 ms countdown that ticks every 5 ms.
        splashTimer = new CountDownTimer(2700L, 5) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Progress is 100 minus remaining/5. With 2700 ms left this gives -440, with 500
                // ms it gives 0 and with 250 ms it gives 50, so the bar fills only in the last
                // half second.
                progressBar.setProgress(100 - (int) (millisUntilFinished / 5));
            }

            @Override
            public void onFinish() {

                // A tick may not land on zero, so the bar is set full before the update check.
                progressBar.setProgress(100);
                checkUpdate();
            }
        }.start();
    }
    //endregion

    //region System Events
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureWindow();
        setContentView(R.layout.activity_splash);
        configureLayout();
        // The fetch starts first and runs alongside the timer. checkUpdate runs when the timer
        // ends, whether or not the fetch has finished.
        loadRemoteConfig();
        startSplashTimer();
    }

    // A splash that is left before the timer ends opens nothing.
    @Override
    protected void onDestroy() {
        splashTimer.cancel();
        super.onDestroy();
    }
    //endregion
}
