package com.fenvolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenvolia.R;

/**
 * View binding for activity_main.xml, as the binding generator would write it.
 */
public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout parentLayout;
    @NonNull
    public final WebView webView;

    private ActivityMainBinding(@NonNull ConstraintLayout parentLayout, @NonNull WebView webView) {
        this.parentLayout = parentLayout;
        this.webView = webView;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return parentLayout;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_main, null, false);
        return new ActivityMainBinding((ConstraintLayout) root, root.findViewById(R.id.webView));
    }
}
