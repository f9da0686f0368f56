/*
 * Checks that the StartApp start, run once from an emptied data folder, reaches the home screen.
 * It expects a non-empty database file, a date header reading Today, and six entries in the home
 * grid.
 */
package com.velrevio.checkbookwiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.velrevio.checkbookwiz.ui.activity.home.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The start (StartApp) reaches the home screen from a clean first run. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void firstRun() throws Exception {
        StartApp.firstRun();
    }

    @Test
    public void firstRunReachesTheHomeScreen() throws Exception {
        MainActivity main = StartApp.launch();
        // firstRun deleted the database, so a non-empty file proves the launch itself copied it.
        assertTrue(new File(TestDb.DB).length() > 0);
        assertEquals(main.getString(R.string.Today), ((TextView) main.findViewById(R.id.tv_home_time)).getText().toString());
        assertEquals(6, ((GridView) main.findViewById(R.id.gv_home)).getAdapter().getCount());
    }
}
