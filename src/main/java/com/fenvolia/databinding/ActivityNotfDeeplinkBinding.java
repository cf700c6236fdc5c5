package com.fenvolia.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.fenvolia.R;

/**
 * View binding for activity_notf_deeplink.xml, as the binding generator would write it.
 */
public final class ActivityNotfDeeplinkBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private ActivityNotfDeeplinkBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityNotfDeeplinkBinding inflate(@NonNull LayoutInflater inflater) {
        return new ActivityNotfDeeplinkBinding(inflater.inflate(R.layout.activity_notf_deeplink, null, false));
    }
}
