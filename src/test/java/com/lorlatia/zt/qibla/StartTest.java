/*
 * Starts MainActivity with city 1 saved and waits for the current prayer time to load. It then
 * checks the first screen: the two tab titles, the pager on page 1, seven drawer rows, eight
 * cities in cityList, the chosen city's name, the ad view left GONE, and the qibla angle label on
 * the pager.
 */
package com.lorlatia.zt.qibla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensOnCompassPageWithTabsDrawerAndCity() throws Exception {
        TestSupport.startServer();
        TestSupport.saveCity(1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The times arrive from the server off the main thread. Without this wait, the city text
        // and the pager's contents could be read before they are filled.
        TestSupport.waitFor(() -> activity.currentPrayerTime != null);

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("اوقات شرعی", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tabTitle)).getText().toString());
        assertEquals("قبله نما", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tabTitle)).getText().toString());
        // Page 1 is the second tab, so the app opens on the qibla page rather than on the times
        // page.
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals(7, activity.mDrawerList.getAdapter().getItemCount());
        assertEquals(8, activity.cityList.size());
        assertEquals("تهران", activity.chooseLocationText.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        // Passing the gathered texts as the message shows what the pager did display when the
        // label is missing.
        assertTrue(TestSupport.texts(activity.pager).toString(), TestSupport.texts(activity.pager).toString().contains("زاویه قبله"));
    }
}
