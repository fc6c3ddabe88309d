/*
 * Runs MainActivity against the local test server with a saved city, to check the recommended-apps
 * screens and the drawer's dot. setUp waits until the activity has filled appCategories, so both
 * tests start with data. One test walks from the category list to an app list, opens an app's link
 * and goes back. The other watches the dot clear once the list is opened, then asks
 * Recommend.CheckDate with the server stopped.
 */
package com.lorlatia.zt.qibla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlatia.zt.recommendation.Recommend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

/** The maker's other apps and the drawer's dot (job 14). */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.saveCity(1);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // waitFor keeps running the main looper; without it, categories fetched off the main
        // thread would not be in place before the tests read them.
        TestSupport.waitFor(() -> !activity.appCategories.isEmpty());
    }

    /**
     * Reads the name text of the row at a position. findViewHolderForAdapterPosition gives null
     * for a row that is not laid out, so the caller idles the looper first.
     */
    String row(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void categoriesOpenTheirApps() {
        activity.MainMenuClick(13);
        RecyclerView categories = activity.getSupportFragmentManager().findFragmentByTag("appHomeFragment").getView().findViewById(R.id.itemList);
        // Idling lets the RecyclerView lay out, so that row holders exist for row().
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, categories.getAdapter().getItemCount());
        assertEquals("مذهبی", row(categories, 0));

        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        View page = activity.getSupportFragmentManager().findFragmentByTag("appListFragment").getView();
        RecyclerView apps = page.findViewById(R.id.itemList);
        // The app list fills asynchronously, so the test waits for both the adapter and the first
        // laid-out holder.
        TestSupport.waitFor(() -> apps.getAdapter() != null && apps.findViewHolderForAdapterPosition(0) != null);
        assertEquals("ابزار", ((TextView) page.findViewById(R.id.backBtn)).getText().toString());
        assertEquals(2, apps.getAdapter().getItemCount());
        assertEquals("ماشین حساب", row(apps, 0));

        apps.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping an app starts an activity whose intent data is the app's link. Robolectric
        // records that intent instead of launching anything.
        assertEquals("https://example.com/apps/calc", shadowOf(activity).getNextStartedActivity().getDataString());
        // Back leaves the app list, and after idling, the category fragment is visible again.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("appHomeFragment").isVisible());
    }

    @Test
    public void dotShowsUntilListIsOpenedAndNotWhenServerIsDown() throws Exception {
        TestSupport.waitFor(() -> activity.showDot);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menuIcon).getVisibility());
        // Drawer row 6 carries the dot, shown together with the menu icon's mark.
        assertEquals(View.VISIBLE, activity.mDrawerList.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.dot).getVisibility());

        activity.MainMenuClick(13);
        TestSupport.waitFor(() -> !activity.showDot);
        assertEquals(View.GONE, activity.findViewById(R.id.menuIcon).getVisibility());

        // This removes RECOMMEND_SEEN from the default preferences file (package name plus
        // _preferences, mode 0). With that key gone, the false answer below is checked with no
        // seen mark stored.
        activity.getSharedPreferences(activity.getPackageName() + "_preferences", 0).edit().remove("RECOMMEND_SEEN").commit();
        StandInServer.stop();
        try {
            // The callback may come from another thread, so the answer is held in an
            // AtomicReference. null means there is no answer yet.
            AtomicReference<Boolean> answer = new AtomicReference<>();
            new Recommend().CheckDate(activity, answer::set);
            TestSupport.waitFor(() -> answer.get() != null);
            assertFalse(answer.get());
        } finally {
            StandInServer.start();
        }
    }
}
