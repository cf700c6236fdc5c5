/*
 * Renders one walkthrough page. newInstance copies one model's two texts and two image resource
 * ids into the fragment arguments. onCreate reads them back into fields, and onCreateView binds
 * them into the data-binding layout. Because the values live in the arguments rather than in a
 * held model, the system can recreate the fragment with the same page content.
 */
package com.fenvolia.ui.walkthrough;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.fenvolia.R;
import com.fenvolia.databinding.FragmentWalkthroughBinding;

import java.util.List;

public class WalkthroughFragment extends Fragment {
    private static final String ARG_TEXT_PRIMARY = "arg_text_primary";
    private static final String ARG_TEXT_SECONDARY = "arg_text_secondary";
    private static final String ARG_IMAGE_ID = "arg_image_id";
    private static final String ARG_IMAGE_BG_ID = "arg_image_bg_id";
    private String mWalkthroughTextPrimary;
    private String mWalkthroughTextSecondary;
    private int mWalkthroughImageId;
    private int mWalkthroughImageBgId;


    /**
     * position must be a valid index into models, or get throws. The pager asks only for positions
     * below the list size.
     */
    public static WalkthroughFragment newInstance(List<WalkthroughModel> models, int position) {

        WalkthroughFragment fragment = new WalkthroughFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE_ID, models.get(position).imgWalkthroughId);
        args.putInt(ARG_IMAGE_BG_ID, models.get(position).imgWalkthroughBgId);
        args.putString(ARG_TEXT_PRIMARY, models.get(position).textPrimaryWalkthrough);
        args.putString(ARG_TEXT_SECONDARY, models.get(position).textSecondaryWalkthrough);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Depends on arguments set by newInstance. A fragment built any other way has null
        // arguments, and these calls fail.
        mWalkthroughTextPrimary = getArguments().getString(ARG_TEXT_PRIMARY);
        mWalkthroughTextSecondary = getArguments().getString(ARG_TEXT_SECONDARY);
        mWalkthroughImageId = getArguments().getInt(ARG_IMAGE_ID);
        mWalkthroughImageBgId = getArguments().getInt(ARG_IMAGE_BG_ID);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment's root view is attached to the
        // container by the fragment system.
        FragmentWalkthroughBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_walkthrough, container, false);

        binding.fragWalkthroughImg.setImageResource(mWalkthroughImageId);
        binding.fragWalkthroughImgBg.setImageResource(mWalkthroughImageBgId);
        binding.fragWalkthroughTextSecondary.setText(mWalkthroughTextSecondary);
        binding.fragWalkthroughTextPrimary.setText(mWalkthroughTextPrimary);
        return binding.getRoot();
    }
}
