package com.fenvolia.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.fenvolia.R;

/**
 * Data binding for fragment_walkthrough.xml, as the binding generator would write it.
 */
public class FragmentWalkthroughBinding extends ViewDataBinding {
    @NonNull
    public final ImageView fragWalkthroughImg;
    @NonNull
    public final ImageView fragWalkthroughImgBg;
    @NonNull
    public final TextView fragWalkthroughTextPrimary;
    @NonNull
    public final TextView fragWalkthroughTextSecondary;

    protected FragmentWalkthroughBinding(@NonNull View root) {
        super(root);
        fragWalkthroughImg = root.findViewById(R.id.frag_walkthrough_img);
        fragWalkthroughImgBg = root.findViewById(R.id.frag_walkthrough_img_bg);
        fragWalkthroughTextPrimary = root.findViewById(R.id.frag_walkthrough_text_primary);
        fragWalkthroughTextSecondary = root.findViewById(R.id.frag_walkthrough_text_secondary);
    }

    @NonNull
    public static FragmentWalkthroughBinding bind(@NonNull View view) {
        return new FragmentWalkthroughBinding(view);
    }
}
