/*
 * Runs a paged onboarding in which a ViewPager2 shows one fragment per walkthrough model, and the
 * tabs act as position dots. The single button moves forward one page. On position 4, the last of
 * the five models, it records the walkthrough as seen and opens the main screen, so the splash
 * skips the walkthrough on later launches.
 */
package com.fenvolia.ui.walkthrough;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.fenvolia.R;
import com.fenvolia.databinding.ActivityWalkthroughBinding;
import com.fenvolia.ui.main.MainActivity;
import com.fenvolia.utils.SharedPrefUtils;

public class WalkThroughActivity extends AppCompatActivity {

    Button btnWalkthroughSkip;
    ViewPager2 mViewPager;
    TabLayout tabLayout;
    ActivityWalkthroughBinding mBinding;
    private Context context;

    public static void start(Context context) {
        Intent intent = new Intent(context, WalkThroughActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityWalkthroughBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        context = this;
        init();
    }

    private void init() {
        btnWalkthroughSkip = mBinding.actWalkthroughBtnSkip;
        mViewPager = mBinding.actWalkthroughViewPager;
        tabLayout = mBinding.actWalkthroughTabLayout;

        WalkthroughPagerAdapter adapter = new WalkthroughPagerAdapter(this, WalkthroughModel.getModelList(context));
        mViewPager.setAdapter(adapter);

        // The configurator is empty, so the tabs carry no text or icon and only track the pager
        // position.
        new TabLayoutMediator(tabLayout, mViewPager, (tab, position) -> {


        }).attach();

        btnWalkthroughSkip.setOnClickListener(v -> {
            if (mViewPager.getCurrentItem() == 4) {
                gotoNextActivity();
            } else {
                // On any earlier page the button advances one page with animation instead of
                // leaving.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1), true);

            }
        });

        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {

                // Fires for swipes as well as button presses. The last page shows the start text
                // and every other page shows next.
                if (position == 4) {

                    btnWalkthroughSkip.setText(context.getString(R.string.hint_lets_start));

                } else {
                    btnWalkthroughSkip.setText(context.getString(R.string.next));
                }
            }
        });
    }

    private void gotoNextActivity() {

        // Saved before leaving so that later launches from the splash go straight to the main
        // screen.
        SharedPrefUtils.setSplashCheckForWalkthrough(context, true);
        MainActivity.start(context);
        finish();

    }


}
