/*
 * Holds the texts and images for one walkthrough page, and builds the fixed list of five pages in
 * display order from string and drawable resources. List order sets each page's pager position, so
 * the last entry here is the page that the walkthrough screen treats as final, at index 4.
 */
package com.fenvolia.ui.walkthrough;

import android.content.Context;

import com.fenvolia.R;

import java.util.ArrayList;
import java.util.List;

public class WalkthroughModel {
    public String textPrimaryWalkthrough;
    public String textSecondaryWalkthrough;
    /**
     * Drawable resource ids that the page fragment sets as image resources, the foreground picture
     * and its background.
     */
    public int imgWalkthroughId;
    public int imgWalkthroughBgId;

    public WalkthroughModel(String textPrimaryWalkthrough, String textSecondaryWalkthrough, int imgWalkthroughId, int imgWalkthroughBgId) {
        this.textPrimaryWalkthrough = textPrimaryWalkthrough;
        this.textSecondaryWalkthrough = textSecondaryWalkthrough;
        this.imgWalkthroughId = imgWalkthroughId;
        this.imgWalkthroughBgId = imgWalkthroughBgId;
    }

    /**
     * Resolves the strings through the given context on each call, so the text follows that
     * context's current resources. Every call builds a new list.
     */
    public static List<WalkthroughModel> getModelList(Context context) {

        List<WalkthroughModel> walkthroughModels = new ArrayList<>();

        walkthroughModels.add(new WalkthroughModel(context.getString(R.string.walkthroughPrimary1), context.getString(R.string.walkthroughSecondary1), R.drawable.attendance, R.drawable.ic_walkthrough1bg));
        walkthroughModels.add(new WalkthroughModel(context.getString(R.string.walkthroughPrimary2), context.getString(R.string.walkthroughSecondary2), R.drawable.leaves, R.drawable.ic_walkthrough2bg));
        walkthroughModels.add(new WalkthroughModel(context.getString(R.string.walkthroughPrimary3), context.getString(R.string.walkthroughSecondary3), R.drawable.expenses, R.drawable.ic_walkthrough3bg));
        walkthroughModels.add(new WalkthroughModel(context.getString(R.string.walkthroughPrimary4), context.getString(R.string.walkthroughSecondary4), R.drawable.helpdesk, R.drawable.ic_walkthrough4bg));
        walkthroughModels.add(new WalkthroughModel(context.getString(R.string.walkthroughPrimary5), context.getString(R.string.walkthroughSecondary5), R.drawable.engagement, R.drawable.ic_walkthrough5bg));

        return walkthroughModels;
    }

}
