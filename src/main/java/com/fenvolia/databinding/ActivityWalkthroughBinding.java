package com.fenvolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.fenvolia.R;
import com.google.android.material.tabs.TabLayout;

/**
 * View binding for activity_walkthrough.xml, as the binding generator would write it.
 */
public final class ActivityWalkthroughBinding implements ViewBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final Button actWalkthroughBtnSkip;
    @NonNull
    public final TabLayout actWalkthroughTabLayout;
    @NonNull
    public final ViewPager2 actWalkthroughViewPager;

    private ActivityWalkthroughBinding(@NonNull View rootView) {
        this.rootView = rootView;
        actWalkthroughBtnSkip = rootView.findViewById(R.id.act_walkthrough_btn_skip);
        actWalkthroughTabLayout = rootView.findViewById(R.id.act_walkthrough_tab_layout);
        actWalkthroughViewPager = rootView.findViewById(R.id.act_walkthrough_view_pager);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityWalkthroughBinding inflate(@NonNull LayoutInflater inflater) {
        return new ActivityWalkthroughBinding(inflater.inflate(R.layout.activity_walkthrough, null, false));
    }
}
