/*
 * Shows a no-connection screen where the user can retry the network check, close every activity in
 * the task, or flip a live/dev flag in shared preferences through a hidden tap counter. Two launch
 * extras decide how the screen exits. With from_splash set, a successful retry restarts the splash
 * in a fresh task; without it, the screen simply finishes. With should_kill_app set, a confirmed
 * back press closes the whole task instead of taking the default back path.
 */
package com.fenvolia.ui.noconnection;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import com.google.android.material.snackbar.Snackbar;
import com.fenvolia.R;
import com.fenvolia.ui.base.BaseActivity;
import com.fenvolia.ui.splash.SplashActivity;
import com.fenvolia.utils.AppUtils;
import com.fenvolia.utils.SharedPrefUtils;

import java.util.Objects;

public class NoConnectionActivity extends BaseActivity {

    public static final String EXTRA_SHOULD_KILL_APP = "extra_should_kill_app";
    public static final String EXTRA_FROM_SPLASH = "extra_from_splash";
    /**
     * Set in onCreate. It is cleared in onDestroy only if it still points at this instance, so a
     * newer instance keeps its reference when an older one is destroyed after it.
     */
    public static NoConnectionActivity noInternetActivity;
    Button btnClose;
    Button btnDev;
    FrameLayout parent_layout;
    boolean should_kill_app = false;
    boolean from_splash = false;

    boolean doubleBackToExitPressedOnce = false;


    public static void start(
            Context context,
            boolean from_splash,
            boolean should_kill_app
    ) {
        Intent intent = new Intent(context, NoConnectionActivity.class);
        intent.putExtra(EXTRA_FROM_SPLASH, from_splash);
        intent.putExtra(EXTRA_SHOULD_KILL_APP, should_kill_app);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connection);

        noInternetActivity = NoConnectionActivity.this;

        should_kill_app = getIntent().getBooleanExtra(EXTRA_SHOULD_KILL_APP, false);
        from_splash = getIntent().getBooleanExtra(EXTRA_FROM_SPLASH, false);
        Button btnRetry = findViewById(R.id.actNoConnection_btn);
        parent_layout = findViewById(R.id.parent_layout);
        btnClose = findViewById(R.id.btnClose);
        btnDev = findViewById(R.id.actNoConnection_btnDev);

        btnRetry.setOnClickListener(v -> toCheckInternetConnection());

        btnClose.setOnClickListener(v -> finishAffinity());

        // A one-element array lets the lambda change the count. It is created in each onCreate, so
        // it restarts at zero whenever the activity is recreated.
        final int[] clickCount = {0}; // to count clicks

        btnDev.setOnClickListener(v -> {
            clickCount[0]++;
            // On the seventh tap there are two cases. If live mode is on, the passcode dialog must
            // be passed to turn it off. If it is off, it turns on with no check. The count then
            // resets either way, so the next switch needs seven more taps.
            if (clickCount[0] == 7) {
                if (SharedPrefUtils.getIsLive(NoConnectionActivity.this)) {
                    showKeyDialog();
                } else {
                    Toast.makeText(NoConnectionActivity.this, R.string.live_mode_activated, Toast.LENGTH_SHORT).show();
                    SharedPrefUtils.setIsLive(NoConnectionActivity.this, true);
                }
                clickCount[0] = 0; // reset click count
            }
        });

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // A second press within two seconds either finishes the whole task or disables
                // this callback and dispatches again. Disabling first makes the dispatcher fall
                // through to the default back handling instead of landing back here.
                if (doubleBackToExitPressedOnce) {
                    if (should_kill_app) {
                        finishAffinity();
                    } else {
                        // To continue with default behaviour just disable this callback
                        this.setEnabled(false);
                        getOnBackPressedDispatcher().onBackPressed();
                    }
                    return;
                }
                doubleBackToExitPressedOnce = true;
                Snackbar.make(
                        parent_layout,
                        getResources().getString(R.string.press_back_to_exit),
                        Snackbar.LENGTH_SHORT
                ).show();
                // After two seconds the flag clears, so the next back press only shows the
                // snackbar again.
                new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (noInternetActivity == this) noInternetActivity = null;
    }

    public void toCheckInternetConnection() {
        if (AppUtils.isInternetConnected(NoConnectionActivity.this)) {
            showToastAndFinish();
        } else {
            Toast.makeText(this, R.string.still_no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToastAndFinish() {
        // Waits one second before leaving. If launched from the splash, it restarts the splash;
        // otherwise it finishes and reveals whatever lies beneath.
        new Handler().postDelayed(() -> {
            if (from_splash) {
                gotoHomePage();
            } else {
                finish();
            }
        }, 1000);
    }

    public void gotoHomePage() {
        Intent intent = new Intent(NoConnectionActivity.this, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity in the current task, so the splash runs
        // alone and repeats its connection check.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void showKeyDialog() {
        final Dialog dialog = new Dialog(NoConnectionActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_key);
        dialog.setCancelable(true);
        // Copies the dialog window's current attributes so that only width and height change, to
        // wrap content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        final EditText edittext = dialog.findViewById(R.id.edt_key);
        View bt_cancel = dialog.findViewById(R.id.bt_cancel);
        View bt_submit = dialog.findViewById(R.id.bt_submit);
        bt_cancel.setOnClickListener(v -> dialog.dismiss());
        bt_submit.setOnClickListener(v -> {
            // Empty input gets its own toast. Otherwise the text must equal the stored dev
            // password exactly, case included, to switch live mode off.
            if (!edittext.getText().toString().isEmpty()) {
                if (edittext.getText().toString().equals(SharedPrefUtils.getDevPassword(NoConnectionActivity.this))) {
                    SharedPrefUtils.setIsLive(NoConnectionActivity.this, false);
                    dialog.dismiss();
                    Toast.makeText(NoConnectionActivity.this, R.string.dev_mode_activated, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(NoConnectionActivity.this, R.string.wrong_passcode, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(NoConnectionActivity.this, R.string.enter_something, Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();

        // Applied after show(), so the sizing takes effect on the displayed window.
        dialog.getWindow().setAttributes(lp);
    }

}
