/*
 * Walks through the five walkthrough pages with the single bottom button and checks the result.
 * Four presses move the pager from page 0 to page 4 while the button reads Next. The last press,
 * under "Let's start", marks the walkthrough as seen, opens main and finishes the screen.
 */
package com.fenvolia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.fenvolia.R;
import com.fenvolia.ui.main.MainActivity;
import com.fenvolia.ui.walkthrough.WalkThroughActivity;
import com.fenvolia.utils.SharedPrefUtils;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WalkThroughActivityTest {

    @Test
    public void fivePagesThenLetsStartOpensMain() {
        WalkThroughActivity activity = Robolectric.buildActivity(WalkThroughActivity.class).setup().get();
        // Idling lets the pager lay out its first page, so the first page's primary text can be
        // read.
        ShadowLooper.idleMainLooper();
        ViewPager2 pager = activity.findViewById(R.id.act_walkthrough_view_pager);
        Button button = activity.findViewById(R.id.act_walkthrough_btn_skip);
        assertEquals(5, ((TabLayout) activity.findViewById(R.id.act_walkthrough_tab_layout)).getTabCount());
        assertEquals("Attendance", ((TextView) activity.findViewById(R.id.frag_walkthrough_text_primary)).getText().toString());

        // Each press moves one page, and idling after it lets the pager and the button text
        // settle. Four presses take the pager from page 0 to page 4.
        for (int page = 0; page < 4; page++) {
            assertEquals("Next", button.getText().toString());
            button.performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(4, pager.getCurrentItem());
        assertEquals("Let's start", button.getText().toString());
        // The seen flag is still unset on the last page, so only the final press writes it.
        assertFalse(SharedPrefUtils.getSplashCheckForWalkthrough(activity));

        button.performClick();
        assertTrue(SharedPrefUtils.getSplashCheckForWalkthrough(activity));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
