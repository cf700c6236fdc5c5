/*
 * Feeds the walkthrough pager. The page count is the model list's size, and each page is a new
 * fragment made from the model at its position. Because the pager requests only positions below
 * getItemCount, newInstance always gets an index in range.
 */
package com.fenvolia.ui.walkthrough;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class WalkthroughPagerAdapter extends FragmentStateAdapter {

    private final List<WalkthroughModel> mWalkthroughModels;

    public WalkthroughPagerAdapter(
            @NonNull FragmentActivity fragmentActivity,
            List<WalkthroughModel> mWalkthroughModels
    ) {
        super(fragmentActivity);
        this.mWalkthroughModels = mWalkthroughModels;

    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return WalkthroughFragment.newInstance(mWalkthroughModels, position);
    }

    @Override
    public int getItemCount() {
        return mWalkthroughModels.size();
    }
}
