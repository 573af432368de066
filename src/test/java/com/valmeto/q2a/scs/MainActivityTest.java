/*
 * Checks with Robolectric that MainActivity opens on three tabs titled Recent, New and All, in
 * that order, and that the study and challenge buttons are both in its view tree; Device.reset()
 * runs before the test.
 */
package com.valmeto.q2a.scs;

import android.support.design.widget.TabLayout;

import com.valmeto.q2a.scs.Activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    @Test
    public void opensOnTheThreeTabsWithTheNewTabsButtons() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Recent", tabs.getTabAt(0).getText());
        assertEquals("New", tabs.getTabAt(1).getText());
        assertEquals("All", tabs.getTabAt(2).getText());
        // findViewById searches the whole view tree, so these checks prove the buttons exist but
        // not that they are visible on the page shown.
        assertNotNull(main.findViewById(R.id.study_button));
        assertNotNull(main.findViewById(R.id.challenge_button));
    }
}
