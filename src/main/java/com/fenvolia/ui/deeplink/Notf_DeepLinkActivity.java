/*
 * Trampoline activity opened by notification taps or deep link URIs. It stores a JSON payload
 * describing what was opened in shared preferences, starts the splash screen on a cold start or
 * brings MainActivity forward if it is running, and always finishes itself. It extends
 * AppCompatActivity, not BaseActivity, so opening it does not set hasAppStarted.
 */
package com.fenvolia.ui.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvolia.databinding.ActivityNotfDeeplinkBinding;
import com.fenvolia.ui.base.BaseActivity;
import com.fenvolia.ui.main.MainActivity;
import com.fenvolia.ui.splash.SplashActivity;
import com.fenvolia.utils.AppUtils;
import com.fenvolia.utils.SharedPrefUtils;

import org.json.JSONObject;

public class Notf_DeepLinkActivity extends AppCompatActivity {

    ActivityNotfDeeplinkBinding mBinding;

    String deep_link = "";
    String title;
    String text;
    String subType;
    String category;
    String for_admin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityNotfDeeplinkBinding.inflate(getLayoutInflater());
        View view = mBinding.getRoot();
        setContentView(view);

        // Extras are read only here; handleNotfDeepLink uses the passed intent only for its data
        // URI.
        title = getIntent().getStringExtra("title");
        text = getIntent().getStringExtra("text");
        subType = getIntent().getStringExtra("sub_type");
        category = getIntent().getStringExtra("category");
        for_admin = getIntent().getStringExtra("for_admin");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on resume, but since handling always ends in finish, it effectively runs once per
        // launch.
        handleNotfDeepLink(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotfDeepLink(intent);
    }

    public void handleNotfDeepLink(Intent intent) {
        try {

            JSONObject json = new JSONObject();

            // A data URI marks a deep link, and the payload then holds only link_type and
            // deep_link; an empty URI string leaves the payload as "{}".
            Uri data = intent.getData();
            if (data != null) {
                deep_link = data.toString();
                if (!deep_link.isEmpty()) {
                    json.put("link_type", "deep_link");
                    json.put("deep_link", deep_link);
                }
            } else {
                // Nulls become empty strings, so a notification payload always contains all five
                // keys.
                json.put("title", AppUtils.emptyIfNull(title));
                json.put("text", AppUtils.emptyIfNull(text));
                json.put("sub_type", AppUtils.emptyIfNull(subType));
                json.put("category", AppUtils.emptyIfNull(category));
                json.put("for_admin", AppUtils.emptyIfNull(for_admin));

                json.put("link_type", "notf");
            }

            // Each call overwrites any payload stored earlier.
            SharedPrefUtils.setNotfDeepLinkPayload(this, json.toString());

            // With neither flag set, the process has no activity yet, so the splash screen starts.
            // If only hasAppStarted is set, nothing is started and the payload is just stored.
            if (!BaseActivity.hasAppStarted && !BaseActivity.hasMainActivityStarted) {
                startActivity(new Intent(this, SplashActivity.class));
            }

            if (BaseActivity.hasMainActivityStarted) {
                Intent newIntent = new Intent(this, MainActivity.class);
                // REORDER_TO_FRONT brings an existing MainActivity forward instead of creating
                // another instance.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(newIntent);
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
        finally {
            // The finally block finishes the activity even after an error.
            finish();
        }
    }
}
