/*
 * Robolectric tests of MainActivity's drawer and menu items, the share intent, back handling and
 * ads, each on an activity built before the test after the TestSupport set-up. Drawer items are
 * clicked through their view holders, and the main looper is idled so the resulting fragment
 * transactions commit. shown() counts a screen as open only when the fragment container and the
 * tagged fragment are both visible. Item positions used are 0 and 2 for pager pages, 1 map, 3
 * settings, 4 share, 5 about and 6 the other-apps list.
 */
package com.lorlatia.zt.qibla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Drawer, about, share, back and ads (jobs 10, 12, 13, 15, 16). */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.saveCity(1);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    void clickItem(int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so only
        // rows on screen can be clicked this way.
        activity.mDrawerList.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The drawer slides as it is drawn, so frames are drawn while the clock runs. */
    void settleDrawer() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        // Thirty steps of 50 ms advance the clock by 1.5 s, with a frame drawn after each step.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    void back() {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    boolean shown(String tag) {
        return activity.findViewById(R.id.fragmentContainer).getVisibility() == View.VISIBLE
                && activity.getSupportFragmentManager().findFragmentByTag(tag).isVisible();
    }

    @Test
    public void menuButtonTogglesDrawerAndItemsOpenTheirScreens() {
        activity.menuBtn.performClick();
        settleDrawer();
        assertTrue(activity.mDrawerLayout.isDrawerOpen(activity.mDrawerHolder));
        activity.menuBtn.performClick();
        settleDrawer();
        assertFalse(activity.mDrawerLayout.isDrawerOpen(activity.mDrawerHolder));

        clickItem(2);
        // Item 2 selects pager page 0 and item 0 selects page 1, so drawer order differs from
        // pager order.
        assertEquals(0, activity.pager.getCurrentItem());
        clickItem(0);
        assertEquals(1, activity.pager.getCurrentItem());
        clickItem(1);
        assertTrue(shown("mapFragment"));
        back();
        clickItem(3);
        assertTrue(shown("settingFragment"));
        back();
        clickItem(6);
        assertTrue(shown("appHomeFragment"));
        // Each back closes the screen just opened, so after the last one the container is hidden.
        back();
        assertEquals(View.GONE, activity.findViewById(R.id.fragmentContainer).getVisibility());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        clickItem(5);
        assertTrue(shown("aboutFragment"));
        String texts = TestSupport.texts(activity.aboutFragment.getView()).toString();
        // The collected texts are passed as the failure message, so a mismatch shows what was on
        // screen. The version is matched as 1.0 written in Persian digits.
        assertTrue(texts, texts.contains("قبله نما") && texts.contains("۱.۰"));
    }

    @Test
    public void shareOpensChooserWithAppLink() {
        clickItem(4);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must end with the app's package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("com.lorlatia.zt.qibla"));
    }

    @Test
    public void backStepsOneScreenThenTwoPressesExit() {
        clickItem(3);
        clickItem(5);
        // About is opened over settings, so one back returns to settings and a second back hides
        // the container.
        back();
        assertTrue(shown("settingFragment"));
        back();
        assertEquals(View.GONE, activity.findViewById(R.id.fragmentContainer).getVisibility());

        back();
        // With nothing left open, the first back only shows the exit toast, and the activity
        // finishes on the second.
        assertEquals(activity.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsStayHiddenAndInterstitialIsSkipped() {
        for (int i = 0; i < 3; i++)
            activity.CountForAd();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        // The check uses at least 3 rather than exactly 3, so counts made during setup do not fail
        // the test.
        assertTrue(activity.calcCount >= 3);
        assertNotNull(activity.findViewById(R.id.pager));
    }
}
