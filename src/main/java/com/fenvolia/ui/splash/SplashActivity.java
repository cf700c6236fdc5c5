/*
 * Shows the splash layout for two seconds, then picks the next screen by connectivity and a stored
 * flag. Offline goes to the no-connection screen. Online goes to the walkthrough until it has been
 * completed once, and to the main screen after that. Meanwhile, notification extras on the
 * launching intent are packed into a JSON payload and saved to shared preferences.
 */
package com.fenvolia.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvolia.R;
import com.fenvolia.ui.main.MainActivity;
import com.fenvolia.ui.noconnection.NoConnectionActivity;
import com.fenvolia.ui.walkthrough.WalkThroughActivity;
import com.fenvolia.utils.AppUtils;
import com.fenvolia.utils.SharedPrefUtils;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        startTimer();

        // The timer is already running, so a JSON failure only shows a toast and routing still
        // proceeds.
        try {
            checkForDeepLink();
        } catch (JSONException e) {
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void checkForDeepLink() throws JSONException {

        if (getIntent().getExtras() != null) {

            // Only an intent with extras, no data URI and a non-empty category counts as a
            // notification link. link_type is fixed to notf, and emptyIfNull turns any missing
            // field into an empty string.
            if (getIntent().getData() == null
                    && getIntentData("category") != null
                    && !getIntentData("category").isEmpty()) {

                JSONObject linkObj = new JSONObject();
                linkObj.put("title", AppUtils.emptyIfNull(getIntentData("title")));
                linkObj.put("text", AppUtils.emptyIfNull(getIntentData("text")));
                linkObj.put("sub_type", AppUtils.emptyIfNull(getIntentData("sub_type")));
                linkObj.put("category", AppUtils.emptyIfNull(getIntentData("category")));
                linkObj.put("for_admin", AppUtils.emptyIfNull(getIntentData("for_admin")));
                linkObj.put("link_type", "notf");

                SharedPrefUtils.setNotfDeepLinkPayload(SplashActivity.this, linkObj.toString());

            }
        }
    }

    /**
     * Callers must first confirm that extras exist, because requireNonNull throws otherwise. A
     * missing key yields null.
     */
    private String getIntentData(String value) {
        return Objects.requireNonNull(getIntent()
                .getExtras())
                .getString(value);
    }

    private void startTimer() {
        // Runs two seconds in total with one-second ticks. Only onFinish does any work.
        timer = new CountDownTimer(2000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

                if (AppUtils.isInternetConnected(SplashActivity.this)) {
                    if (!SharedPrefUtils.getSplashCheckForWalkthrough(SplashActivity.this)) {
                        WalkThroughActivity.start(SplashActivity.this);
                    } else {
                        MainActivity.start(SplashActivity.this);
                    }
                } else {
                    // With from_splash set, a successful retry on that screen opens the splash again.
                    NoConnectionActivity.start(SplashActivity.this, true, false);
                }

                // Removes the splash from the back stack on all three routes.
                finish();
            }

        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending onFinish from opening the next screen after the splash is gone, for
        // example when the user leaves during the two seconds.
        timer.cancel();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.e("TAG", "onNewIntent: "+intent);
        super.onNewIntent(intent);
    }
}
