/*
 * Checks BaseViewModel.getNextTime(period type, number of steps, start) against noon timestamps
 * from Fixture.day. It covers day and week periods, the twice-a-month type, and month and year
 * steps that must clamp to a shorter month's last day.
 */
package com.velrevio.checkbookwiz.viewmodel;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NextTimeTest {

    @Test
    public void nextTimeForEachPeriodType() throws Exception {
        // Only the constructor runs, so there is a fresh, empty database; standard() is not called
        // and no entries are written.
        new Fixture();
        BaseViewModel viewModel = new BaseViewModel();
        long jan10 = Fixture.day(2024, 1, 10);
        // 0 day, 1 week, 2 two weeks, 3 four weeks
        assertEquals(Fixture.day(2024, 1, 13), viewModel.getNextTime(0, 3, jan10));
        assertEquals(Fixture.day(2024, 1, 24), viewModel.getNextTime(1, 2, jan10));
        assertEquals(Fixture.day(2024, 2, 7), viewModel.getNextTime(2, 2, jan10));
        assertEquals(Fixture.day(2024, 2, 7), viewModel.getNextTime(3, 1, jan10));
        // 4 twice a month: a start on the 10th keeps its day, then the 15th, the 1st, the 15th
        assertEquals(jan10, viewModel.getNextTime(4, 0, jan10));
        assertEquals(Fixture.day(2024, 1, 15), viewModel.getNextTime(4, 1, jan10));
        assertEquals(Fixture.day(2024, 2, 1), viewModel.getNextTime(4, 2, jan10));
        assertEquals(Fixture.day(2024, 2, 15), viewModel.getNextTime(4, 3, jan10));
        // One step from December 15 lands on the 1st of the next year's January.
        assertEquals(Fixture.day(2025, 1, 1), viewModel.getNextTime(4, 1, Fixture.day(2024, 12, 15)));
        // 5, 6, 7, 8: 1, 2, 3, 6 months, the 31st kept to the month's last day; 9 a year
        long jan31 = Fixture.day(2024, 1, 31);
        // 2024 is a leap year, so one month from January 31 clamps to February 29. Three months
        // give April 30, since April has 30 days.
        assertEquals(Fixture.day(2024, 2, 29), viewModel.getNextTime(5, 1, jan31));
        assertEquals(Fixture.day(2024, 3, 31), viewModel.getNextTime(6, 1, jan31));
        assertEquals(Fixture.day(2024, 4, 30), viewModel.getNextTime(7, 1, jan31));
        assertEquals(Fixture.day(2024, 7, 31), viewModel.getNextTime(8, 1, jan31));
        assertEquals(Fixture.day(2025, 1, 31), viewModel.getNextTime(9, 1, jan31));
    }
}
