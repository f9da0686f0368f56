package com.velrevio.checkbookwiz;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.viewpager2.widget.ViewPager2;

import com.velrevio.checkbookwiz.ui.activity.home.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Issue 11: the home screen's day list and grid, and the help pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeTest {
    @Test
    public void helpShowsTheGuideTab() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.tv_help_guide).performClick();
        assertEquals(1, ((ViewPager2) help.findViewById(R.id.vp_help_info)).getCurrentItem());
    }
}
